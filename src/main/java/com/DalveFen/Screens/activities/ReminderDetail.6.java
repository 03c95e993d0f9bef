package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

// ReminderDetail.java — Reminder detail / add / edit screen.

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG;

	private RequestMaker requestMaker;
	private SessionManager sessionManager;
	private ActivityIndicator activityIndicator;

	private Intent intent;
	private ActivityMode activityMode;
	private Vehicle vehicle;
	private Reminder reminder;
	private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
	private long id;

	private Dialog addCustomFieldDialog;

	// Folder information list and selected folder ID used when showing the
	// add-custom-field dialog (populated via getAllFolderInformation).
	private long folderId = 0;
	List<FolderInformation> folderInformationList = new ArrayList<>();

	// =====================================================================
	// saveRecordOnline() — upload attached images before saving to server
	// =====================================================================
	private void saveRecordOnline() {
		if (sessionManager.isOAuthTokenValid()) {
			final String token = sessionManager.getOAuthToken(false);
			final Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("device_id", sessionManager.getDeviceId());
			params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
			params.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
			params.put("cloud_id", "-1");
			params.put("action_type", String.valueOf(RecordType.IMAGE));
			UploadAttachments uploadAttachments = new UploadAttachments();
			activityIndicator.showWithMessage(R.string.uploading_image);

			uploadAttachments.start(reminder.getAttachments(), params, sessionManager.getUserId(), new OnUploadAttachmentListener() {
				@Override
				public void onProgress(int counter, int total) {
					Logger.d(TAG, "Image uploading " + (counter + 1) + " Of " + total);
					activityIndicator.showWithMessage(getResources().getString(R.string.image_uploading) + (counter + 1) + getResources().getString(R.string.of) + total);
				}

				@Override
				public void onCompleted() {
					if (activityMode == ActivityMode.ADD || reminder.getCloudId() == -1) {
						startAddingRecordOnCloud();
					} else {
						startUpdatingRecordOnCloud();
					}
				}
			});

		}
	}

	// =====================================================================
	// startAddingRecordOnCloud() — POST "addReminder" online endpoint
	// =====================================================================
	private void startAddingRecordOnCloud() {
		if (sessionManager.isOAuthTokenValid()) {
			final String token = sessionManager.getOAuthToken(false);
			final Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("device_id", sessionManager.getDeviceId());
			params.put("reminder_id", String.valueOf(reminder.getCloudId()));
			params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
			params.put("title", reminder.getTitle());
			params.put("reminder_date", DateUtility.englishFormateDate(reminder.getNextReminderDate()));
			params.put("reminder_odometer", reminder.getNextReminderOdometer() == 0 ? "" : String.valueOf(reminder.getNextReminderOdometer()));
			params.put("recurring_every", String.valueOf(reminder.getIntervalType()));
			params.put("recurring_days_value", reminder.getRecurringDateInterval() == 0 ? "" : String.valueOf(reminder.getRecurringDateInterval()));
			params.put("recurring_odometer", reminder.getRecurringOdometer() == 0 ? "" : String.valueOf(reminder.getRecurringOdometer()));
			params.put("reminder_priority", String.valueOf(reminder.getReminderPriority()));
			params.put("notes", reminder.getNotes());
			params.put("attachment_ids", reminder.getAttachmentIds());
			params.put("custom_field_json", CustomField.getJsonObject(reminder.getCustomFields()).toString());
			params.put("lang", sessionManager.getDefaultLanguage());
			activityIndicator.showWithMessage(R.string.saving_your_record);
			requestMaker.postRequest("addReminder", RequestMaker.ResponseType.JSON, null, params, null);
		} else {
			activityIndicator.dismiss();
		}
	}

	// =====================================================================
	// startUpdatingRecordOnCloud() — POST "updateReminder" online endpoint
	// =====================================================================
	private void startUpdatingRecordOnCloud() {
		if (sessionManager.isOAuthTokenValid()) {
			final String token = sessionManager.getOAuthToken(false);
			final Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("device_id", sessionManager.getDeviceId());
			params.put("reminder_id", String.valueOf(reminder.getCloudId()));
			params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
			params.put("title", reminder.getTitle());
			params.put("reminder_date", DateUtility.englishFormateDate(reminder.getNextReminderDate()));
			params.put("reminder_odometer", reminder.getNextReminderOdometer() == 0 ? "" : String.valueOf(reminder.getNextReminderOdometer()));
			params.put("recurring_every", String.valueOf(reminder.getIntervalType()));
			params.put("recurring_days_value", reminder.getRecurringDateInterval() == 0 ? "" : String.valueOf(reminder.getRecurringDateInterval()));
			params.put("recurring_odometer", reminder.getRecurringOdometer() == 0 ? "" : String.valueOf(reminder.getRecurringOdometer()));
			params.put("reminder_priority", String.valueOf(reminder.getReminderPriority()));
			params.put("notes", reminder.getNotes());
			params.put("attachment_ids", reminder.getAttachmentIds());
			params.put("custom_field_json", CustomField.getJsonObject(reminder.getCustomFields()).toString());
			params.put("lang", sessionManager.getDefaultLanguage());
			activityIndicator.showWithMessage(R.string.saving_your_record);
			requestMaker.postRequest("updateReminder", RequestMaker.ResponseType.JSON, null, params, null);
		} else {
			activityIndicator.dismiss();
		}
	}

	// =====================================================================
	// completeReminder() — POST "completReminder" online endpoint
	// =====================================================================
	private void completeReminder(String nextReminderDate, String nextReminderOdometer) {
		if (sessionManager.isOAuthTokenValid()) {
			final String token = sessionManager.getOAuthToken(false);
			final Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("device_id", sessionManager.getDeviceId());
			params.put("reminder_id", String.valueOf(reminder.getCloudId()));
			params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
			params.put("next_reminder_date", nextReminderDate);
			params.put("next_reminder_odometer", nextReminderOdometer);
			params.put("lang", sessionManager.getDefaultLanguage());
			activityIndicator.show();
			requestMaker.postRequest("completReminder", RequestMaker.ResponseType.JSON, null, params, null);
		} else {
			activityIndicator.dismiss();
		}
	}

	// =====================================================================
	// snoozeReminder() — POST "snoozeReminder" online endpoint
	// =====================================================================
	private void snoozeReminder(double interval, IntervalType intervalType) {
		if (sessionManager.isOAuthTokenValid()) {
			final String token = sessionManager.getOAuthToken(false);
			final Map params = new HashMap();
			params.put("token", token);
			params.put("device_id", sessionManager.getDeviceId());
			params.put("reminder_id", String.valueOf(reminder.getCloudId()));
			params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
			params.put("snooze_interval", String.valueOf(interval));
			params.put("snooze_unit", intervalType != IntervalType.HOUR ? intervalType.name() : intervalType.name() + "S"); //Appending S for the hour unit (HOURS)
			params.put("lang", sessionManager.getDefaultLanguage());
			activityIndicator.showWithMessage(R.string.saving_your_record);
			requestMaker.postRequest("snoozeReminder", RequestMaker.ResponseType.JSON, null, params, null);
		} else {
			activityIndicator.dismiss();
		}
	}

	// =====================================================================
	// unSnoozeReminder() — POST "unSnoozeReminder" online endpoint
	// =====================================================================
	private void unSnoozeReminder() {
		if (sessionManager.isOAuthTokenValid()) {
			final String token = sessionManager.getOAuthToken(false);
			final Map<String, String> params = new HashMap<>();
			params.put("token", token);
			params.put("device_id", sessionManager.getDeviceId());
			params.put("reminder_id", String.valueOf(reminder.getCloudId()));
			params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
			params.put("lang", sessionManager.getDefaultLanguage());
			activityIndicator.showWithMessage(R.string.saving_your_record);
			requestMaker.postRequest("unSnoozeReminder", RequestMaker.ResponseType.JSON, null, params, null);
		} else {
			activityIndicator.dismiss();
		}
	}

	// =====================================================================
	// getAllFolderInformation() — traverse folder hierarchy recursively
	// to populate folderInformationList for custom field folder spinner
	// =====================================================================
	private void getAllFolderInformation(long folderId) {
		if (folderId == 0) {
			return;
		} else {
			Folder folderInformation = FolderProvider.getFolderInformation(folderId, sessionManager.getUserId());
			if (folderInformation != null) {
				folderInformationList.add(new FolderInformation(folderInformation.getFolderName(), folderInformation.getFolderId()));
				getAllFolderInformation(folderInformation.getParentFolderId());
			}
		}
	}

	// =====================================================================
	// showAddCustomFieldDialog() — folder variant: adds folder spinner
	// support to the custom-field scope selection
	// =====================================================================
	private void showAddCustomFieldDialog() {
		if (addCustomFieldDialog == null) {
			addCustomFieldDialog = new Dialog(this);
			addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
			addCustomFieldDialog.setCancelable(false);
			TextView txtAddCustomFieldOptionHeader = (TextView) addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
			TextView txtCustomFieldNameLabel = (TextView) addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
			TextView txtContactSupportMessage = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
			TextView txtContactSupportMessageLink = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);
			final EditText edTxtCustomFieldName = (EditText) addCustomFieldDialog.findViewById(R.id.edTxtCustomFieldName);
			Button btnCancelAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
			Button btnSaveAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);
			final RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
			final RadioButton rbThisVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
			final RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);
			final RadioButton rbAllVehicleAllFolderRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);
			final Spinner folderSpinner = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
			final RelativeLayout rltFolder = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);
			rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
			if (TextUtils.isEmpty(sessionManager.getFolderCustomFieldObject())) {
				rltFolder.setVisibility(View.GONE);
			} else {
				try {
					rbAllVehicleAllFolderRecord.setVisibility(View.VISIBLE);
					rltFolder.setVisibility(View.VISIBLE);
					Folder folder = JsonParser.getFolderForCustomField(new JSONObject(sessionManager.getFolderCustomFieldObject()));
					folderInformationList.clear();
					folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
					getAllFolderInformation(folder.getParentFolderId());
					ArrayAdapter<FolderInformation> folderInformationArrayAdapter = new ArrayAdapter<>(ReminderDetail.this, R.layout.spinner_list, folderInformationList);
					folderInformationArrayAdapter.setDropDownViewResource(R.layout.spinner_list);
					folderSpinner.setAdapter(folderInformationArrayAdapter);
					folderSpinner.setEnabled(false);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}

			}
			//Setting labels and fonts
			rbAllVehicleAllRecord.setText(R.string.msg_add_custom_field_all_vehicle_in_garage_reminder);
			rbThisVehicleAllRecord.setText(String.format(getResources().getString(R.string.reminder_records_for_just) + " %s", vehicle.getDisplayName()));
			rbThisRecordOnly.setText(getResources().getString(R.string.add_this_custom_field_just_reminder));
			rbAllVehicleAllFolderRecord.setText(getResources().getString(R.string.add_custom_reminder));
			Typeface regularMyriadProTypeFace = Utility.getMyriadProRegular(getApplicationContext());
			txtAddCustomFieldOptionHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
			txtContactSupportMessageLink.setTypeface(regularMyriadProTypeFace);
			txtCustomFieldNameLabel.setTypeface(regularMyriadProTypeFace);
			rbAllVehicleAllFolderRecord.setTypeface(regularMyriadProTypeFace);
			txtContactSupportMessage.setTypeface(regularMyriadProTypeFace);
			rbAllVehicleAllRecord.setTypeface(regularMyriadProTypeFace);
			rbThisVehicleAllRecord.setTypeface(regularMyriadProTypeFace);
			rbThisRecordOnly.setTypeface(regularMyriadProTypeFace);
			edTxtCustomFieldName.setTypeface(regularMyriadProTypeFace);
			btnCancelAddNewCustomField.setTypeface(regularMyriadProTypeFace);
			btnSaveAddNewCustomField.setTypeface(regularMyriadProTypeFace);

			// Default scope is this record only
			rbThisRecordOnly.setChecked(true);
			customFieldScope = CustomFieldScope.CURRENT_RECORD;

			rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					if (checked) {
						customFieldScope = CustomFieldScope.CURRENT_FOLDER_ALL_RECORD;
						folderSpinner.setEnabled(true);
						rbAllVehicleAllRecord.setChecked(false);
						rbThisVehicleAllRecord.setChecked(false);
						rbThisRecordOnly.setChecked(false);
						rltFolder.setBackgroundColor(Color.parseColor("#ffffff"));
						rltFolder.setBackgroundResource(R.drawable.bg_edit_text_editable);
					} else {
						folderSpinner.setEnabled(false);
						rltFolder.setBackgroundColor(Color.parseColor("#DFDBDB"));
						rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
					}
				}
			});

			txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addCustomFieldDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
					intent.putExtra(Intent.EXTRA_TEXT, "");
					try {
						startActivity(Intent.createChooser(intent, "Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(ReminderDetail.this,
								"There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}
				}
			});

			//Adding on checked change listener
			rbAllVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					if (checked) {
						folderId = 0;
						customFieldScope = CustomFieldScope.ALL_VEHICLE_ALL_RECORD;
						rbAllVehicleAllFolderRecord.setChecked(false);
					}
				}
			});
			rbThisVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					if (checked) {
						folderId = 0;
						customFieldScope = CustomFieldScope.CURRENT_VEHICLE_ALL_RECORD;
						rbAllVehicleAllFolderRecord.setChecked(false);
					}
				}
			});
			rbThisRecordOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					if (checked) {
						folderId = 0;
						customFieldScope = CustomFieldScope.CURRENT_RECORD;
						rbAllVehicleAllFolderRecord.setChecked(false);
					}
				}
			});

			btnCancelAddNewCustomField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addCustomFieldDialog.dismiss();
				}
			});

			folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					folderId = folderInformationList.get(i).getFolderId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			btnSaveAddNewCustomField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (customFieldScope == CustomFieldScope.NONE) {
						showAlertMessage(R.string.alert, R.string.please_select_type);
						return;
					}
					String customFieldName = edTxtCustomFieldName.getText().toString();
					if (customFieldName.trim().length() == 0) {
						edTxtCustomFieldName.setError(getResources().getString(R.string.enter_custom_field_name));
						return;
					}
					addNewCustomField(customFieldName, customFieldScope);
				}
			});
			addCustomFieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					addCustomFieldDialog = null;
				}
			});
			addCustomFieldDialog.show();
		}
	}

}
