package com.DalveFen.Screens.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionIssueResolve;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InspectionDetailes extends BasicDetailActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, OnInspectionTemplateListener {

    private InspectionData inspectionData;
    private Vehicle vehicle;

    private InspectionIssueResolve inspectionIssueResolve;
    private ActivityMode activityMode;

    private DatePickerDialog datePickerDialog;

    private boolean dialogDate;

    private TextView txtDateValue;

    private SessionManager sessionManager;
    private ActivityIndicator activityIndicator;
    private RequestMaker requestMaker;

    private boolean isMarkIssueResolved;
    private boolean isClearForUse;
    private boolean isIssueCheckBox;

    private CheckBox selectedCheckBoxOdometer;
    private long id;
    private Button btnSubmit;

    private void takeActionOpenDialog() {
        final Dialog[] dialog = {new Dialog(this, R.style.AppTheme)};
        dialog[0].setContentView(R.layout.take_action_dialog);

        Window window = dialog[0].getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface regular = Utility.getMyriadProRegular(getApplicationContext());
        Typeface bold = Utility.getMyriadSemiBold(getApplicationContext());

        TextView txtTakeAction = dialog[0].findViewById(R.id.txtTakeAction);
        TextView txtDateIssuesFixed = dialog[0].findViewById(R.id.txtDateIssuesHaveBeenFixed);
        txtDateValue = dialog[0].findViewById(R.id.txtDateValue);
        TextView txtNotes = dialog[0].findViewById(R.id.txtNotes);
        final EditText edTxtNoteValue = dialog[0].findViewById(R.id.edTxtNoteValue);
        TextView txtName = dialog[0].findViewById(R.id.txtName);

        TextView txtSignature = dialog[0].findViewById(R.id.txtSignature);
        txtTakeAction.setTypeface(regular);
        txtDateIssuesFixed.setTypeface(bold);
        txtDateValue.setTypeface(regular);
        txtNotes.setTypeface(regular);
        edTxtNoteValue.setTypeface(regular);
        txtName.setTypeface(regular);
        txtSignature.setTypeface(regular);

        final Date currentDate = Calendar.getInstance().getTime();
        String dueDateStr = DateUtility.formatDate("MMM dd, yyyy", currentDate);
        txtDateValue.setText(dueDateStr);

        final CheckBox cbMarkIssueResolve = dialog[0].findViewById(R.id.cbMarkIssueResolve);
        final CheckBox cbClearForUse = dialog[0].findViewById(R.id.cbClearForUse);
        final CheckBox cbCertify = dialog[0].findViewById(R.id.cbCertify);

        cbMarkIssueResolve.setTypeface(bold);
        cbClearForUse.setTypeface(bold);
        cbCertify.setTypeface(bold);

        cbMarkIssueResolve.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                manageCheckBoxForNextRecurringByOdometer(cbMarkIssueResolve, cbClearForUse, cbMarkIssueResolve);
            } else {
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbClearForUse, cbMarkIssueResolve);
            }

        });
        cbClearForUse.setOnCheckedChangeListener((buttonView, isChecked) -> {


            if (isChecked) {
                manageCheckBoxForNextRecurringByOdometer(cbClearForUse, cbClearForUse, cbMarkIssueResolve);
            } else {
                manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbClearForUse, cbMarkIssueResolve);
            }
        });
        cbCertify.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cbCertify.setChecked(isChecked);
            } else {
                cbCertify.setChecked(isChecked);
            }
        });
        final EditText edTxtName = dialog[0].findViewById(R.id.edTxtName);
        final EditText edElectronicSignature = dialog[0].findViewById(R.id.edElectronicSignature);
        edTxtName.setTypeface(regular);
        edElectronicSignature.setTypeface(regular);
        Button btnCancel = dialog[0].findViewById(R.id.btnCancel);
        Button btnSubmit = dialog[0].findViewById(R.id.btnSubmit);
        btnCancel.setTypeface(regular);
        btnSubmit.setTypeface(regular);
        txtDateValue.setOnClickListener(view -> {
            dialogDate = true;
            datePickerDialog.show();

        });
        btnCancel.setOnClickListener(view -> {
            dialog[0].dismiss();
            dialog[0] = null;
        });
        btnSubmit.setOnClickListener(view -> {
            if (inspectionData.getInspectionStatus() != InspectionStatus.ISSUES_RESOLVED
                    && inspectionData.getInspectionStatus() != InspectionStatus.CLEARED_FOR_USE) {
                if (cbCertify.isChecked()) {
                    if (TextUtils.isEmpty(edTxtNoteValue.getText().toString())) {
                        edTxtNoteValue.setError(getResources().getString(R.string.notes_is_required));
                        return;
                    }

                    if (TextUtils.isEmpty(edTxtName.getText().toString())) {
                        edTxtName.setError(getResources().getString(R.string.name_is_required));
                        return;
                    }

                    if (TextUtils.isEmpty(edElectronicSignature.getText().toString())) {
                        edElectronicSignature.setError(getResources().getString(R.string.signature_is_required));
                        return;
                    }

                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        if (sessionManager.isOAuthTokenValid()) {
                            String oauth_token = sessionManager.getOAuthToken(false);
                            Map<String, String> params = new HashMap<>();
                            params.put("token", oauth_token);
                            params.put("device_id", sessionManager.getDeviceId());

                            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                            params.put("inspection_id", String.valueOf(inspectionData.getCloudId()));
                            params.put("issues_checkbox", "1");

                            params.put("fiexd_issues_date", txtDateValue.getText().toString());
                            params.put("issues_notes", edTxtNoteValue.getText().toString());
                            params.put("name", edTxtName.getText().toString());
                            params.put("issues_electronic_signature", edElectronicSignature.getText().toString());


                            if (cbClearForUse.isChecked()) {
                                inspectionData.setInspectionStatus(InspectionStatus.CLEARED_FOR_USE);
                                params.put("clear_for_use", "1");
                                params.put("inspection_status", InspectionStatus.CLEARED_FOR_USE.getValue());
                            } else {
                                params.put("clear_for_use", "0");
                            }
                            if (cbMarkIssueResolve.isChecked()) {
                                params.put("mark_issues_resolved", "1");
                                inspectionData.setInspectionStatus(InspectionStatus.ISSUES_RESOLVED);
                                params.put("inspection_status", InspectionStatus.ISSUES_RESOLVED.getValue());
                            } else {
                                params.put("mark_issues_resolved", "0");
                            }
                            params.put("lang", sessionManager.getDefaultLanguage());
                            dialog[0].dismiss();
                            dialog[0] = null;
                            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
                            requestMaker.postRequest("inspectionIssuesResolved", RequestMaker.ResponseType.JSON, null, params, null);
                        } else {
                            activityIndicator.dismiss();
                        }
                    }

                } else {
                    showAlertMessage(R.string.alert, R.string.must_certify);
                }
            } else {

                dialog[0].dismiss();
                dialog[0] = null;
            }

        });
        if (inspectionIssueResolve != null) {
            {
                if ("0".equals(inspectionIssueResolve.issueClearForUse) && "0".equals(inspectionIssueResolve.issueMarkIssueResolve)) {
                    isMarkIssueResolved = false;
                    isClearForUse = false;
                    cbMarkIssueResolve.setChecked(true);
                    cbClearForUse.setChecked(false);
                } else if ("0".equals(inspectionIssueResolve.issueClearForUse)) {
                    isMarkIssueResolved = true;
                    isClearForUse = false;
                    cbMarkIssueResolve.setChecked(true);
                    cbClearForUse.setChecked(false);
                } else if ("0".equals(inspectionIssueResolve.issueMarkIssueResolve)) {
                    isMarkIssueResolved = false;
                    isClearForUse = true;
                    cbMarkIssueResolve.setChecked(false);
                    cbClearForUse.setChecked(true);
                }
            }
            if ("0".equals(inspectionIssueResolve.issueResolveCheckbox)) {
                isIssueCheckBox = false;
                cbCertify.setChecked(false);
            } else {
                isIssueCheckBox = true;
                cbCertify.setChecked(true);
            }
            edTxtNoteValue.setText(inspectionIssueResolve.issueResolveNote);
            edTxtName.setText(inspectionIssueResolve.issueRsolveName);
            edElectronicSignature.setText(inspectionIssueResolve.issueResolveSignature);
            txtDateValue.setText(DateUtility.englishFormateDate(inspectionIssueResolve.issueResolvedDateString));

            if (cbClearForUse.isChecked()) {
                selectedCheckBoxOdometer = cbClearForUse;
            } else if (cbMarkIssueResolve.isChecked()) {
                selectedCheckBoxOdometer = cbMarkIssueResolve;
            }

        } else {
            isMarkIssueResolved = true;
            isClearForUse = false;
            isIssueCheckBox = false;
            cbClearForUse.setChecked(false);
            cbMarkIssueResolve.setChecked(true);
            cbCertify.setChecked(false);
            selectedCheckBoxOdometer = cbMarkIssueResolve;

            edTxtNoteValue.setText("");
            edTxtName.setText("");
            edElectronicSignature.setText("");
            if (inspectionIssueResolve != null) {
                txtDateValue.setText(DateUtility.englishFormateDate(inspectionIssueResolve.issueResolvedDateString));
            }

        }
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (inspectionData.getInspectionStatus() == InspectionStatus.ISSUES_RESOLVED) {
                edElectronicSignature.setEnabled(false);
                edTxtName.setEnabled(false);
                edTxtNoteValue.setEnabled(false);
                cbCertify.setClickable(false);
                cbClearForUse.setClickable(false);
                cbMarkIssueResolve.setClickable(false);
                txtDateValue.setEnabled(false);
            } else if (inspectionData.getInspectionStatus() == InspectionStatus.CLEARED_FOR_USE) {
                edElectronicSignature.setEnabled(false);
                edTxtName.setEnabled(false);
                edTxtNoteValue.setEnabled(false);
                cbCertify.setClickable(false);
                cbClearForUse.setClickable(false);
                cbMarkIssueResolve.setClickable(false);
                txtDateValue.setEnabled(false);
            }

            dialog[0].show();
        } else {
            showAlertMessage(R.string.alert, R.string.you_cant_use);
        }

    }

    // Checks whichever of the two boxes matches the selected one and unchecks the other.
    private void manageCheckBoxForNextRecurringByOdometer(CheckBox selectedCheckBox, CheckBox cb1, CheckBox cb2) {
        this.selectedCheckBoxOdometer = selectedCheckBox;
        if (selectedCheckBox.getId() == cb1.getId()) {
            cb1.setChecked(true);
            cb2.setChecked(false);
        } else if (selectedCheckBox.getId() == cb2.getId()) {

            cb1.setChecked(false);
            cb2.setChecked(true);
        }
    }

    private String updateTime(int hours, int mins) {

        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        return hours + ":" + minutes + " " + timeSet;
    }

    @Override
    public void updateTemplate(String title, String message, int tempId) {

        if (this.hasWindowFocus()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (tempId != -1 && activityMode == ActivityMode.ADD) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InspectionDetailes.this);
                        builder.setTitle(title).setMessage(message).setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    onBackPressed();
                                    overridePendingTransition(0, 0);

                                });
                        builder.create().show();
                    } else {
                        showAlertMessage(title, message);

                    }

                }
            });
        }
    }


}
