package com.DalveFen.Screens.activities;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.WorkOrderProvider;
import com.DalveFen.Screens.support.SessionManager;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Vehicle vehicle;
    private Service service;
    private Intent intent;
    private EditText edTxtServiceTitle, edTxtShop, edTxtTotalCost, edTxtHour;
    private EditText edTxtOdometer, edTxtLabourCost, edTxtPartsCost, edTxtTax, edTxtRate, edTxtNotes, edTxtOtherCost;
    private TextView txtNoteValue;
    private View viewEditableNote;
    private EditText etOtherPartValues;
    private RelativeLayout rltLeftActions, rltRightActions;
    private EditText edTxtTotalCostUpper;
    private TextInputLayout tILTotalCostUpper;
    private ImageView imgArrowPartsInfoLabelRlt;
    private RelativeLayout rltItemize;
    private LinearLayout rltParts;
    private LinearLayout lltLabourInfoHeader;
    private PopupWindow popupWindow = null;
    private DatePickerDialog datePickerDialog;
    private SessionManager sessionManager;
    private ActivityMode activityMode;
    private TextView txtCostLabel;
    private boolean isHideForParts;
    private double totalCostForLabel;


    @Override
    public void onClick(View view) {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.imgBtnBackToRecordList:
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;

            case R.id.txtViewAttachment:
            case R.id.imgBtnAttachment:
            case R.id.lltAttachment:
                dismissKeyBoard();
                Intent intent1 = new Intent(getApplicationContext(), AttachmentDetail.class);
                intent1.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<? extends Parcelable>) service.getAttachments());
                intent1.putExtra("CURRENT_POSITION", 0);
                intent1.putExtra("WILL_IMAGE_ZOOM", false);
                intent1.putExtra("PERMISSION", vehicle.getPermission());
                resultLauncher.launch(intent1);

                break;

            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(view);
                break;

            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                hideSoftKeyboard(this);

                applyChanges();
                if (TextUtils.isEmpty(service.getTitle())) {
                    edTxtServiceTitle.setError(getResources().getString(R.string.title_required));
                } else {
                    boolean isEditTextEnmpty = false;
                    for (OtherPartsCost othrvalues : service.inventoryParts.otherPartsCosts) {
                        if (TextUtils.isEmpty(othrvalues.getKeyName()) || TextUtils.isEmpty(othrvalues.getKeyValue())) {
                            isEditTextEnmpty = true;
                        }
                    }
                    if (isEditTextEnmpty) {
                        showAlertMessage(getResources().getString(R.string.alert), "Parts Name and Parts Cost Can't Be Blank");
                        break;
                    }
                    for (CustomField field : service.getCustomFields()) {
                        if (TextUtils.isEmpty(field.getName())) {
                            showAlertMessage(getResources().getString(R.string.alert), (service.getCustomFields().indexOf(field) + 1) + " Number of Custom Name " + getResources().getString(R.string.cant_not_be_blank));
                            return;
                        }
                    }
                    View viewSiblingFocus = this.getCurrentFocus();
                    if (viewSiblingFocus != null) {
                        viewSiblingFocus.clearFocus();
                    }
                    if (activityMode == ActivityMode.ADD) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            boolean isPartsQuantityZero = false;
                            for (InventoryParts parts : service.inventoryParts.inventories) {
                                if (parts.noOfUnit == 0) {
                                    isPartsQuantityZero = true;
                                }
                            }
                            if (isPartsQuantityZero) {
                                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.parts_quantity_can_be_zero));
                                break;
                            }
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    } else {
                        if (isAnyChanges()) {
                            if (BaseApplication.networkUtility.isNetworkConnected()) {
                                boolean isPartsQuantityZero = false;
                                for (InventoryParts parts : service.inventoryParts.inventories) {
                                    if (parts.noOfUnit == 0) {
                                        isPartsQuantityZero = true;
                                    }
                                }
                                if (isPartsQuantityZero) {
                                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.parts_quantity_can_be_zero));
                                    break;
                                }
                                saveRecordOnline();
                            } else {
                                saveRecordOffline();
                            }
                        } else {
                            if (activityMode == ActivityMode.EDIT) {
                                activityMode = ActivityMode.VIEW;
                                manageActivityMode();
                            }
                            toggleCostItemization();
                        }
                    }
                }
                break;

            case R.id.btnCancelEditedRecord:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want), ActivityType.SERVICE);
                } else {
                    if (activityMode == ActivityMode.ADD) {
                        getOnBackPressedDispatcher().onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        if (activityMode == ActivityMode.EDIT) {
                            activityMode = ActivityMode.VIEW;
                            manageActivityMode();
                        }
                        toggleCostItemization();
                    }
                }
                break;

            case R.id.edTxtServiceDate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOdometer.requestFocus();
                    edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtOdometer);
                } else {
                    datePickerDialog.show();
                }

                break;

            case R.id.edTxtServiceTitle:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtServiceTitle.requestFocus();
                    edTxtServiceTitle.setSelection(edTxtServiceTitle.getText().toString().length());
                }
                break;

            case R.id.edTxtShop:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtShop.requestFocus();
                    edTxtShop.setSelection(edTxtShop.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtShop);
                }
                break;

            case R.id.edTxtTotalCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtTotalCost.requestFocus();
                    edTxtTotalCost.setSelection(edTxtTotalCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtTotalCost);
                }
                break;

            case R.id.edTxtHour:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtHour.requestFocus();
                    edTxtHour.setSelection(edTxtHour.getText().toString().length());
                }
                break;

            case R.id.edTxtOdometer:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOdometer.requestFocus();
                    edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtOdometer);
                }
                break;

            case R.id.edTxtLabourCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtLabourCost.requestFocus();
                    edTxtLabourCost.setSelection(edTxtLabourCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtLabourCost);
                }
                break;

            case R.id.edTxtPartsCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtPartsCost.requestFocus();
                    edTxtPartsCost.setSelection(edTxtPartsCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtPartsCost);
                }
                break;

            case R.id.edTxtOtherCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOtherCost.requestFocus();
                    edTxtOtherCost.setSelection(edTxtOtherCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtOtherCost);
                }
                break;

            case R.id.edTxtTax:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtTax.requestFocus();
                    edTxtTax.setSelection(edTxtTax.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtTax);
                }
                break;

            case R.id.edTxtRate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtRate.requestFocus();
                    edTxtRate.setSelection(edTxtRate.getText().toString().length());
                }
                break;

            case R.id.txtAddPlus:
            case R.id.rltAdd:
                hideSoftKeyboard(this);
                openAddInventoryDialog();
                break;

            case R.id.rltArrowLabel:
                if (!isHideForParts) {
                    imgArrowPartsInfoLabelRlt.setImageResource(R.drawable.ic_double_arrow_top);
                    rltParts.setVisibility(View.VISIBLE);
                    rltItemize.setVisibility(View.GONE);
                    lltLabourInfoHeader.setVisibility(View.VISIBLE);

                    isHideForParts = true;
                    txtCostLabel.setText(getResources().getString(R.string.cost_detailes));
                    txtCostLabel.setVisibility(View.VISIBLE);
                    tILTotalCostUpper.setVisibility(View.GONE);
                } else {
                    imgArrowPartsInfoLabelRlt.setImageResource(R.drawable.ic_double_arrow_down);
                    rltItemize.setVisibility(View.VISIBLE);
                    rltParts.setVisibility(View.GONE);
                    lltLabourInfoHeader.setVisibility(View.GONE);

                    isHideForParts = false;
                    txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));
                    tILTotalCostUpper.setVisibility(View.GONE);
                    txtCostLabel.setVisibility(View.VISIBLE);
                    if (activityMode == ActivityMode.EDIT || activityMode == ActivityMode.ADD) {
                        tILTotalCostUpper.setVisibility(View.VISIBLE);

                        edTxtTotalCostUpper.setText("" + totalCostForLabel);
                        txtCostLabel.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.txtCostLabel:
                if (!isHideForParts) {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        edTxtTotalCostUpper.requestFocus();
                        edTxtTotalCostUpper.setSelection(edTxtTotalCostUpper.getText().toString().length());
                        showKeyBoard();
                    } else {
                        tILTotalCostUpper.setVisibility(View.VISIBLE);
                        txtCostLabel.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.etOtherPartValues:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    etOtherPartValues.requestFocus();
                    etOtherPartValues.setSelection(etOtherPartValues.getText().toString().length());
                    showKeyboard(getApplicationContext(), etOtherPartValues);
                }
                break;

            case R.id.imgBtnDeItemizeCost:
            case R.id.btnItemizeCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                }
                toggleCostItemization();
                break;

            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;

            case R.id.btnAddOtherCostField:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    if (hasEditPermission(vehicle)) {
                        manageActivityMode();
                        addNewCustomField();
                    } else {
                        // no edit permission: stay in view mode
                        activityMode = ActivityMode.VIEW;
                    }
                } else {
                    addNewCustomField();
                }
                break;

            case R.id.txtNoteValue:
            case R.id.imgExpandNote:
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(txtNoteValue.getText());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtNoteValue.getText().toString().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;

            case R.id.imgSaveNote:
                edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                } else {
                    hideSoftKeyboard(this);
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.imgCancelNote:
                hideSoftKeyboard(this);
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;

            case R.id.btnWorkOrderView:
                long workOdLocalId = WorkOrderProvider.getLocalId(service.getWorkOrderId(), vehicle.getVehicleId(), sessionManager.getUserId());
                if (workOdLocalId > 0) {
                    Intent intentWorkOrderDetail = new Intent(getApplicationContext(), WorkOrderDetail.class);
                    intentWorkOrderDetail.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                    intentWorkOrderDetail.putExtra("KEY_LOCAL_ID", workOdLocalId);
                    intentWorkOrderDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentWorkOrderDetail);
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }
}
