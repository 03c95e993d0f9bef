package com.DalveFen.Screens.activities;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.InputFilter;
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
import com.DalveFen.Screens.enums.FillUpType;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Vehicle;

import java.util.ArrayList;

/**
 * Fill-up detail screen: add, view or edit a single fill-up record (fuel volume, cost, odometer,
 * missed fill-up handling, attachments, notes), plus save, cancel and attachment navigation.
 */
public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // Intent
    private Intent intent;

    // Activity mode (Add, Edit and View)
    private ActivityMode activityMode;

    // Logical Objects
    private FillUp fillUp;
    private PopupWindow popupWindow = null;

    // Initialize view
    private View view;

    // FillUp logical data
    private String lastOdometer;

    // Relative Layout declaration
    private RelativeLayout rltLeftActions, rltRightActions;

    // Linear Layout
    private LinearLayout lltAdvanceDetails;


    // Vehicle details
    private Vehicle vehicle;

    // EditText declaration
    private EditText edTxtLastOdometer, edTxtFillUpTitle, edTxtFillUpLocation, edTxtOdometer, edTxtNotes,
            edTxtFuelType, edTxtFuelBrand, edTxtFuelVolume, edTxtFuelRate, edTxtTotalFuelCost;


    // TextView declaration
    private TextView txtMpgValue, txtLabelMpg, txtNoteValue, txtViewAttachment;

    private ImageView imgMissedFillUpIcon, imgTankFullIcon, imgTankPartialFillIcon;

    private RelativeLayout rltMpgWithTrip, rltMpg;

    // View
    private View viewEditableNote;

    // Picker declaration
    private DatePickerDialog datePickerDialog;

    // Input filter applied to the odometer field in add and edit mode
    private InputFilter filter;

    @Override
    public void onClick(View v) {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        switch (v.getId()) {

            case R.id.btnAdvanceDetails:
                if (lltAdvanceDetails.getVisibility() == View.VISIBLE) {
                    lltAdvanceDetails.setVisibility(View.GONE);
                } else {
                    lltAdvanceDetails.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;

            //Validate and save the fill-up record
            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                hideSoftKeyboard(this);
                applyChanges();
                //Title is required
                if (TextUtils.isEmpty(fillUp.getTitle())) {
                    edTxtFillUpTitle.setError(getResources().getString(R.string.title_required));
                } else {
                    // Verify custom label name
                    for (CustomField customField : fillUp.getCustomFields()) {
                        if (TextUtils.isEmpty(customField.getName())) {
                            showAlertMessage(getResources().getString(R.string.alert),
                                    (fillUp.getCustomFields().indexOf(customField) + 1) + " Number of Custom Name " + getResources().getString(R.string.cant_not_be_blank));
                            return;
                        }
                    }
                    if (fillUp.getOdometer() <= fillUp.getLastOdometer()) {
                        //Current Odometer Should be Greater Than Last Odometer Display Alert
                        if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                            showAlertMessage(R.string.alert, R.string.current_hour_should);
                        } else {
                            showAlertMessage(R.string.alert, R.string.current_odometer_should);
                        }
                    } else if (activityMode == ActivityMode.ADD) {
                        View view = getCurrentFocus();
                        if (view != null) {
                            view.clearFocus();
                        }
                        //Is Network Available?
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    } else {
                        //If User Enters Gallons Only
                        if (fillUp.getVolume() != 0 && fillUp.getRate() == 0 && fillUp.getTotalCost() == 0) {
                            showAlertMessage(getResources().getString(R.string.alert), String.format("%s/%s", vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name) + " must be filled out");
                            //If User Enters Rate Only
                        } else if (fillUp.getRate() != 0 && fillUp.getTotalCost() == 0 && fillUp.getVolume() == 0) {
                            showAlertMessage(R.string.alert, R.string.gallon_must_be_filled_out);
                        } else {
                            if (isAnyChanges()) {
                                View view = getCurrentFocus();
                                if (view != null) {
                                    view.clearFocus();
                                }
                                //Is Network Available?
                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                    saveRecordOnline();
                                } else {
                                    saveRecordOffline();
                                }
                            } else {
                                activityMode = ActivityMode.VIEW;
                                manageActivityMode();
                            }
                        }
                    }
                }
                break;

            case R.id.edTxtFillUpDate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    if (hasEditPermission(vehicle)) {
                        datePickerDialog.show();
                    }
                } else {
                    datePickerDialog.show();
                }
                break;

            //Click On Cancel Button
            case R.id.btnCancelEditedRecord:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want), ActivityType.FUEL);
                } else {
                    if (activityMode == ActivityMode.ADD) {
                        getOnBackPressedDispatcher().onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }
                break;

            //Switch to edit mode when clicking the title
            case R.id.edTxtFillUpTitle:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFillUpTitle.requestFocus();
                    edTxtFillUpTitle.setSelection(edTxtFillUpTitle.getText().toString().trim().length());
                }
                break;

            case R.id.edTxtFillUpLocation:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFillUpLocation.requestFocus();
                    edTxtFillUpLocation.setSelection(edTxtFillUpLocation.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFillUpLocation);
                }
                break;

            case R.id.edTxtLastOdometer:
                if (activityMode == ActivityMode.VIEW && fillUp.getFillUpType() != FillUpType.FULL) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtLastOdometer.requestFocus();
                }
                break;

            //Display Keypad When Clicking Odometer
            case R.id.edTxtOdometer:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOdometer.requestFocus();
                    edTxtOdometer.setSelection(edTxtOdometer.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtOdometer);
                }
                break;

            case R.id.edTxtFuelVolume:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelVolume.requestFocus();
                    edTxtFuelVolume.setSelection(edTxtFuelVolume.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelVolume);
                }
                break;

            case R.id.edTxtFuelRate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelRate.requestFocus();
                    edTxtFuelRate.setSelection(edTxtFuelRate.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelRate);
                }
                break;

            case R.id.edTxtTotalFuelCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtTotalFuelCost.requestFocus();
                    edTxtTotalFuelCost.setSelection(edTxtTotalFuelCost.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtTotalFuelCost);
                }
                break;

            case R.id.imgTankFullIcon:
            case R.id.txtTankFull:
                if (activityMode != ActivityMode.VIEW) {
                    fillUp.setFillUpType(FillUpType.FULL);
                    manageFillUpType();
                } else if (activityMode == ActivityMode.VIEW) {
                    //In view mode, switch to edit mode before changing the fill-up type
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    fillUp.setFillUpType(FillUpType.FULL);
                    manageFillUpType();
                }
                break;

            case R.id.imgTankFullInfo:
                popOver(v, getResources().getString(R.string.select_option));
                break;

            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(v);
                break;

            case R.id.imgTankPartialFillIcon:
            case R.id.txtTankPartialFill:
                if (activityMode != ActivityMode.VIEW) {
                    fillUp.setFillUpType(FillUpType.PARTIAL);
                    manageFillUpType();
                } else if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    fillUp.setFillUpType(FillUpType.PARTIAL);
                    manageFillUpType();
                }
                break;

            case R.id.imgTankPartialFillInfo:
                popOver(v, getResources().getString(R.string.select_this_option_tank));
                break;

            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;

            case R.id.imgMissedFillUpIcon:
            case R.id.txtMissedFillUp:
                if (activityMode != ActivityMode.VIEW) {
                    fillUp.setFillUpType(FillUpType.MISSED);
                    manageFillUpType();
                } else if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    fillUp.setFillUpType(FillUpType.MISSED);
                    manageFillUpType();
                }
                break;

            case R.id.imgMissedFillUpInfo:
                popOver(v, getResources().getString(R.string.missed_a_previous_fill_up));
                break;

            case R.id.imgLastOdometerInfo:
            case R.id.txtLastOdometer:
                popOver(v, lastOdometer);
                break;

            case R.id.imgBtnAttachment:
            case R.id.txtViewAttachment:
                dismissKeyBoard();
                Intent intent = new Intent(getApplicationContext(), AttachmentDetail.class);
                intent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList) fillUp.getAttachments());
                intent.putExtra("CURRENT_POSITION", 0);
                intent.putExtra("WILL_IMAGE_ZOOM", false);
                intent.putExtra("PERMISSION", vehicle.getPermission());
                activityResultLauncher.launch(intent);
                break;

            case R.id.edTxtFuelBrand:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelBrand.requestFocus();
                    edTxtFuelBrand.setSelection(edTxtFuelBrand.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelBrand);
                }
                break;

            case R.id.edTxtFuelType:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelType.requestFocus();
                    edTxtFuelType.setSelection(edTxtFuelType.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelType);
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

            case R.id.imgCancelNote:
                dismissKeyBoard();
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;

            case R.id.imgSaveNote:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                    edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtNotes);
                } else {
                    dismissKeyBoard();
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * For managing the Activity mode
     */
    private void manageActivityMode() {
        // For managing the activity modes of the activity
        switch (activityMode) {

            // Add mode
            case ADD:
                edTxtOdometer.setFilters(new InputFilter[]{filter});
                txtViewAttachment.setText(getResources().getString(R.string.add_attachments));
                makeViewEditable();
                rltMpgWithTrip.setVisibility(View.GONE);
                break;

            // Edit mode
            case EDIT:
                if (hasEditPermission(vehicle)) {
                    edTxtOdometer.setFilters(new InputFilter[]{filter});
                    txtViewAttachment.setText(getResources().getString(R.string.edit_attachments));

                    // Edit-able view
                    makeViewEditable();
                    rltMpgWithTrip.setVisibility(View.GONE);
                } else {
                    activityMode = ActivityMode.VIEW;
                }
                break;

            // View mode
            case VIEW:
                txtViewAttachment.setText(getResources().getString(R.string.view_attachments));

                // View mode
                makeViewNonEditable();
                rltMpgWithTrip.setVisibility(View.VISIBLE);
                if (fillUp.getFillUpType() == FillUpType.FULL) {
                    txtMpgValue.setVisibility(View.VISIBLE);
                    txtLabelMpg.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    rltMpg.setVisibility(View.VISIBLE);
                } else {
                    txtMpgValue.setVisibility(View.GONE);
                    txtLabelMpg.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    rltMpg.setVisibility(View.GONE);
                }
                break;
        }
    }

    // Manage the fill-up type for images
    private void manageFillUpType() {
        switch (fillUp.getFillUpType()) {
            case FULL:
                imgTankFullIcon.setImageResource(R.drawable.ic_radio_button_on);
                imgTankPartialFillIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgMissedFillUpIcon.setImageResource(R.drawable.ic_radio_button_off);
                break;
            case PARTIAL:
                imgTankFullIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgTankPartialFillIcon.setImageResource(R.drawable.ic_radio_button_on);
                imgMissedFillUpIcon.setImageResource(R.drawable.ic_radio_button_off);
                break;
            case MISSED:
                imgTankFullIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgTankPartialFillIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgMissedFillUpIcon.setImageResource(R.drawable.ic_radio_button_on);
                break;
        }
        manageLastOdometerViewMode();
    }
}
