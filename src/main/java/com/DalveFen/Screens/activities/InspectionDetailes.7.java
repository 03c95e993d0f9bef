package com.DalveFen.Screens.activities;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.InspectionFormAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFieldTypeOptions;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class InspectionDetailes extends BasicDetailActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnInspectionTemplateListener {

	private ImageButton imgBtnBackToRecordList, imgBtnEditRecord;
	private EditText edTxtNotes;
	private ImageView  imgCancelNote, imgSaveNote;
	private Button btnSaveBottom, btnSaveRecord, btnCancelEditedRecord, btnTakeAction;
	private InspectionData inspectionData;

	private View viewEditableNote;
	private Vehicle vehicle;
	private long id;
	private Intent intent;
	private ActivityMode activityMode;
	
	private InspectionPointArray insPointArray;
	private Dialog dialogSelectSortingType;
	private EditText etElectronicSignature;
	private ActivityIndicator activityIndicator;
	

	private final Map<String, EditText> stringEditTextMap = new LinkedHashMap<>();

	private SessionManager sessionManager;

	
	boolean isActivityRunning;
	private RelativeLayout rltSaveAsDraftSubmit;
	private InspectionData originalInspectionData;
	
	private void makeViewEditable() {
		if (activityMode == ActivityMode.EDIT) {
			btnTakeAction.setVisibility(View.VISIBLE);
			btnSaveBottom.setVisibility(View.VISIBLE);
			rltSaveAsDraftSubmit.setVisibility(View.GONE);
		} else {
			rltSaveAsDraftSubmit.setVisibility(View.VISIBLE);
			btnTakeAction.setVisibility(View.GONE);
			btnSaveBottom.setVisibility(View.GONE);
			
		}
		
		btnSaveRecord.setVisibility(View.VISIBLE);
		btnCancelEditedRecord.setVisibility(View.VISIBLE);

		imgBtnBackToRecordList.setVisibility(View.GONE);
		imgBtnEditRecord.setVisibility(View.GONE);

		etElectronicSignature.setFocusableInTouchMode(true);
		etElectronicSignature.setFocusable(true);

		for (Map.Entry<String, EditText> entry : stringEditTextMap.entrySet()) {
			EditText value = entry.getValue();
			value.setFocusableInTouchMode(true);
			value.setFocusable(true);
			if (entry.getKey().equalsIgnoreCase("Odometer"))
				value.setText(formatter.removeGrouping(value.getText().toString()));

		}
		makeExpandedNoteViewEditable();
		
	}

	private void makeExpandedNoteViewEditable() {
		edTxtNotes.setFocusable(true);
		edTxtNotes.setFocusableInTouchMode(true);
		edTxtNotes.requestFocus();
		imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
		imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
	}

	private void makeExpandedNoteViewNonEditable() {
		edTxtNotes.setFocusable(false);
		edTxtNotes.setFocusableInTouchMode(false);
		imgSaveNote.setImageResource(R.drawable.ic_circular_pencil);
		imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
		viewEditableNote.setVisibility(View.INVISIBLE);
		dismissKeyBoard();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isActivityRunning = false;
		hideSoftKeyboard(this);
		
	}
	
	private void saveRecordOffline() {
		if (hasOfflinePermission(vehicle)) {
			activityIndicator.show();

			InspectionProvider.updateByLocalId(sessionManager.getUserId(), inspectionData, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
				@Override
				public void onResult(int result_code) {

					if (inspectionData.getOdometer() > vehicle.getOdometer()) {
						VehicleProvider.updateOdometer(vehicle.getVehicleId(), inspectionData.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
						notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
					}

					if (activityMode == ActivityMode.ADD) {
						notifyContentDataChanged(ActionType.ADD);
						syncEngine.triggerRefresh(2000L);
						activityIndicator.dismiss();

						if (intent == null)
							onBackPressed();
					} else {
						notifyContentDataChanged(ActionType.UPDATE);
						syncEngine.triggerRefresh(2000L);
						activityIndicator.dismissWithMessage(R.string.saved);
						try {
							originalInspectionData = inspectionData.deepCopy();
							activityMode = ActivityMode.VIEW;
							manageActivityMode();
						} catch (CopyException e) {
							e.printStackTrace();
						}
					}

					if (intent != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				}
			});
		}
	}

	private void showAlertForNavigate(String title, String msg, final ActivityType activityType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title).setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				switch (activityType) {
				case INSPECTION:
					try {
						inspectionData = originalInspectionData.deepCopy();
					} catch (CopyException e) {
						e.printStackTrace();
					}

					if (activityMode == ActivityMode.ADD) {

						onBackPressed();
						overridePendingTransition(0, 0);
					} else {
						activityMode = ActivityMode.VIEW;
						setDataOnView();
						manageActivityMode();
					}

					break;

				default:
					break;
				}
			}
		}).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				if (BaseApplication.networkUtility.isNetworkConnected()) {
					saveRecordOnline();
				} else {
					saveRecordOffline();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	private void selectSortingType(final List<String> inspectionFormValue, final TextView textView) {
		if (dialogSelectSortingType == null) {
			dialogSelectSortingType = new Dialog(this,R.style.datePickerDialogTheme);
			dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
			Window window = dialogSelectSortingType.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			dialogSelectSortingType.setCancelable(true);

			TextView txtSpinnerTitle = (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
			ImageView imgClose = (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);
			txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
			txtSpinnerTitle.setText(R.string.msg_select_options);
			txtSpinnerTitle.setVisibility(View.VISIBLE);

			ListView listViewSpinner = (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);
			InspectionFormAdapter notificationAdapter = new InspectionFormAdapter(InspectionDetailes.this, inspectionFormValue);
			listViewSpinner.setAdapter(notificationAdapter);

			listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialogSelectSortingType.dismiss();
					dialogSelectSortingType = null;

					final String selectedValue = inspectionFormValue.get(position);
					textView.setText(selectedValue);

					if (insPointArray.getInspectionFieldTypeOptions().size() > 0) {
						for (InspectionFieldTypeOptions options : insPointArray.getInspectionFieldTypeOptions()) {
							if (options.name.equalsIgnoreCase(selectedValue)) {
								insPointArray.setProperWorkingOrder(options.name);
								options.isSelected = true;
							} else
								options.isSelected = false;
						}
					} else {
						if (selectedValue.equalsIgnoreCase("N/A"))
							insPointArray.setProperWorkingOrder("-1");
						else if (selectedValue.equalsIgnoreCase("Yes"))
							insPointArray.setProperWorkingOrder("1");
						else if (selectedValue.equalsIgnoreCase("No"))
							insPointArray.setProperWorkingOrder("0");
						else
							insPointArray.setProperWorkingOrder("-1");
					}
					
					if (activityMode == ActivityMode.VIEW) {
						activityMode = ActivityMode.EDIT;
						manageActivityMode();
					}

				}
			});

			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogSelectSortingType.dismiss();
					dialogSelectSortingType = null;
				}
			});

			dialogSelectSortingType.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogSelectSortingType = null;
				}
			});

			dialogSelectSortingType.show();
		}
	}
	
	private void showKeyboard(Context context, final EditText editText) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		if (!editText.hasFocus()) // Should show keyboard
			editText.requestFocus();

		editText.post(new Runnable() {

			@Override
			public void run() {
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void takeActionDialog() {
		final Dialog dialog = new Dialog(this,R.style.DialogSlideAnim);
		WindowManager.LayoutParams lp = null;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Window window = dialog.getWindow();
		if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_take_action);
            lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
		dialog.setCancelable(true);
		
		Button btnIssuesResolved = (Button) dialog.findViewById(R.id.btnIssuesResolved);
		Button btnCreateWorkOrder = (Button) dialog.findViewById(R.id.btnCreateWorkOrder);
		Button btnSaveAsDraftes = (Button) dialog.findViewById(R.id.btnSaveAsDraftes);
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
		btnIssuesResolved.setTypeface(myriadProRegular);
		btnCreateWorkOrder.setTypeface(myriadProRegular);
		btnSaveAsDraftes.setTypeface(myriadProRegular);
		btnSave.setTypeface(myriadProRegular);
		btnCancel.setTypeface(myriadProRegular);

		if (activityMode == ActivityMode.EDIT) {
			btnSaveAsDraftes.setVisibility(View.VISIBLE);
			btnSave.setVisibility(View.VISIBLE);
		}
		if (sessionManager.getEditInspectionPermission() == 0)
			btnSaveAsDraftes.setVisibility(View.GONE);
		
		btnSave.setVisibility(View.GONE);
		
		btnCancel.setOnClickListener(v -> { dialog.dismiss(); });
		

		btnIssuesResolved.setOnClickListener(v -> {
			if (vehicle.getOwnershipType().equals(OwnershipType.FLEET)) {
				dialog.cancel();
				showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
			} else if (inspectionData.getIssues() == 0
					&& (inspectionData.getInspectionStatus() == InspectionStatus.SUBMITTED || inspectionData.getInspectionStatus() == InspectionStatus.SAVED_FOR_DRAFTS)) {
				dialog.cancel();

				showAlertMessage(R.string.alert, R.string.there_are_no_issue);
			} else {
				dialog.cancel();
				if (BaseApplication.networkUtility.isNetworkConnected()) {
					takeActionOpenDialog();
				} else {
					showAlertMessage(R.string.alert, R.string.you_cant_use);
				}
			}

		});
		
		btnCreateWorkOrder.setOnClickListener(v -> {
			dialog.dismiss();
			if (hasEditPermission(vehicle)) {


				if (inspectionData.isWorkOrderCreated()) {
					showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.created_work_order));
				} else {
					// Checking record count against the allowed limit
					VehicleProvider.totalRecords(sessionManager.getUserId(), object -> {
						int recordCount = (int)object.get("TOTAL_RECORD_COUNT");
						
						int currentLocalRecords = recordCount;
						if (currentLocalRecords < sessionManager.getAllowedRecordCount()) {
							List<String> inspectionList = new ArrayList<>();
							String str;
							String serviceResult = "";
							if (inspectionData.getIssues() != 0) {
								for (InspectionSectionDetails inspectionSectionDetails : inspectionData.getFormJsonData()) {
									serviceResult = inspectionSectionDetails.sectionName;


									for (InspectionPointArray inspectionPointArray : inspectionSectionDetails.pointArray) {
										if (inspectionPointArray.properWorkingOrder.equalsIgnoreCase("0") || inspectionPointArray.properWorkingOrder.equalsIgnoreCase("No")) {
											String inspection = inspectionPointArray.name + " - " + inspectionPointArray.comments;
											inspectionList.add(inspection);
										}
									}
								}
							}

							str = StringUtils.join(inspectionList, ",");
							
							Intent intent = new Intent(getApplicationContext(), WorkOrderDetail.class);
							intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
							intent.putExtra("KEY_WORK_ORDER", "");
							intent.putExtra("KEY_INSPECTION", true);
							intent.putExtra("KEY_SERVICE_TITLE", inspectionData.getTitle());
							intent.putExtra("KEY_INSPECTION_ID", inspectionData.getCloudId());
							if (inspectionList.size() == 1)
								intent.putExtra("KEY_SERVICE_TITLE", serviceResult = inspectionList.get(0));
							else
								intent.putExtra("KEY_ADDITIONAL_LIST", str);

							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

							overridePendingTransition(0, 0);
							
						} else {
							upgradeAccount();
						}
					});
				}
			
			}
		});

		btnSaveAsDraftes.setOnClickListener(view -> {
			dialog.dismiss();
			saveAsDraft();

		});

		btnSave.setOnClickListener(view -> {
			dialog.dismiss();
			save();

		});
		
		
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		
	}
	
	
	
}
