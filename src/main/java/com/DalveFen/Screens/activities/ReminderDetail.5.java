package com.DalveFen.Screens.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Intent intent;

    private Vehicle vehicle;

    private long id;

    private Reminder reminder, originalReminder;
    private ActivityMode activityMode;
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    private ActivityIndicator activityIndicator;
    private SessionManager sessionManager;
    private RequestMaker requestMaker;

    // Views
    private ImageButton
            imgBtnEditRecord,
            imgBtnBackToRecordList;

    private Button
            btnSaveRecord,
            btnCancelEditedRecord,
            btnAddCustomField,
            btnSaveBottom;

    private EditText
            edTxtReminderDate,
            edTxtReminderTitle,
            edTxtReminderOdometer,
            edTxtRecurringDateInterval,
            edTxtRecurringOdometerInterval,
            edTxtNotes;

    private TextView txtNoteValue;
    private ImageView imgSaveNote, imgCancelNote;

    private View viewEditableNote;

    private void parseUpdateRecord(JSONObject response) {
        int statusCode = response.optInt("status_code");
        String title = response.optString("title");
        String message = response.optString("message");

        String dueAlertTitle = response.optString("due_alert_title");
        String dueAlertText = response.optString("due_alert_text");

        if (statusCode == 200) {
            JSONArray reminders = response.optJSONArray("reminder");
            JSONArray vehicleExtraInfo = response.optJSONArray("vehicle_extra_info");

            if (reminders != null && reminders.length() > 0) {
                VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfo, aLong -> {
                    reminder = JsonParser.getReminder(reminders.optJSONObject(0));
                    reminder.setId(id);
                    try {
                        originalReminder = reminder.deepCopy();
                        long updatedTimeStamp = reminder.getUpdatedDate().getTime();
                        ReminderProvider.updateByLocalId(
                                sessionManager.getUserId(),
                                reminder,
                                FileStatus.SYNCED,
                                updatedTimeStamp,
                                new OnRecordUpdateCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        notifyContentDataChanged(ActionType.UPDATE);
                                        activityIndicator.dismissWithMessage(R.string.saved);
                                        activityMode = ActivityMode.VIEW;

                                        if (customFieldViewMap.size() != 0 && reminder.getCustomFields().size() != 0) {
                                            Map<CustomField, CustomView> updatedCustomFieldViewMap = new LinkedHashMap<>();
                                            List<CustomField> updatedCustomFieldList = reminder.getCustomFields();

                                            for (CustomField customField : customFieldViewDeleted) {
                                                customFieldViewMap.remove(customField);
                                            }

                                            for (int i = 0; i < customFieldViewMap.size(); i++) {
                                                CustomField customField = (CustomField) customFieldViewMap.keySet().toArray()[i];
                                                CustomField updatedCustomField = updatedCustomFieldList.get(i);
                                                CustomView customView = customFieldViewMap.get(customField);
                                                customView.imgBtnRemoveCustomField.setTag(updatedCustomField);
                                                updatedCustomFieldViewMap.put(updatedCustomField, customView);
                                            }

                                            customFieldViewMap = updatedCustomFieldViewMap;
                                        }

                                        setDataOnView();
                                    }
                                }
                        );

                        // show alert message
                        if (reminder.isDue()) setReminderAlert(dueAlertTitle, dueAlertText);
                    } catch (CopyException e) {
                        e.printStackTrace();
                    }

                    notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                });
            }
        } else if (statusCode == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        }
    }

    private void setReminderAlert(String dueAlertTitle, String dueAlertText){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(dueAlertTitle)
                .setMessage(dueAlertText)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,
                        (dialog, id) -> {
                            // Cancel the dialog
                            dialog.dismiss();
                            sendReminderNotificationImmediate();
                        })
                .setNegativeButton(R.string.no,
                        (dialog, id) -> {
                            // Cancel the dialog
                            dialog.dismiss();
                        });

        // Create the alert box
        AlertDialog alertDialog = builder.create();
        // Show the alert box
        alertDialog.show();
    }

    private void sendReminderNotificationImmediate(){
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();

            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("reminder_id", String.valueOf(reminder.getCloudId()));
            params.put("vehicle_id", String.valueOf(sessionManager.getVehicleId()));

            activityIndicator.showWithMessage(getResources().getString(R.string.sending_reminder_notification));
            requestMaker.postRequest("sendDueReminderNotification", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            // OAuth token is not valid
            activityIndicator.dismiss();
        }
    }

    private void parseMarkCompleteReminder(JSONObject response) {
        int statusCode = response.optInt("status_code");
        String title = response.optString("title");
        String message = response.optString("message");

        if (statusCode == 200) {
            JSONArray reminders = response.optJSONArray("reminder");
            JSONArray vehicleExtraInfo = response.optJSONArray("vehicle_extra_info");

            if (reminders != null && reminders.length() > 0) {
                VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfo, aLong -> {
                    reminder = JsonParser.getReminder(reminders.optJSONObject(0));
                    reminder.setId(id);
                    try {
                        originalReminder = reminder.deepCopy();

                        ReminderProvider.updateByLocalId(
                                sessionManager.getUserId(),
                                reminder,
                                FileStatus.SYNCED,
                                DateUtility.getCurrentTimeInRoundedMillis(),
                                new OnRecordUpdateCallback() {
                                    @Override
                                    public void onResult(int result) {
                                        notifyContentDataChanged(ActionType.UPDATE);

                                        activityIndicator.dismissWithMessage(R.string.saved);
                                        activityMode = ActivityMode.VIEW;
                                        setDataOnView();

                                        showCreateNewServiceRecordAlert(
                                                ReminderDetail.this.getResources().getString(R.string.alert),
                                                getResources().getString(R.string.do_you_want_to_create_service)
                                        );
                                    }
                                }
                        );
                    } catch (CopyException e) {
                        e.printStackTrace();
                    }

                    notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                });
            }
        } else if (statusCode == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        }
    }

    private void parseSnoozeUnSnoozeReminder(JSONObject response) {
        int statusCode = response.optInt("status_code");
        String title = response.optString("title");
        String message = response.optString("message");

        if (statusCode == 200) {
            JSONArray reminders = response.optJSONArray("reminder");
            JSONArray vehicleExtraInfo = response.optJSONArray("vehicle_extra_info");

            if (reminders != null && reminders.length() > 0) {
                VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfo, aLong -> {
                    reminder = JsonParser.getReminder(reminders.optJSONObject(0));
                    reminder.setId(id);
                    try {
                        originalReminder = reminder.deepCopy();
                        List<Reminder> reminderSyncList = new ArrayList<>();
                        reminderSyncList.add(reminder);

                        ReminderProvider.syncWithServer(reminderSyncList, sessionManager.getUserId(), FileStatus.SYNCED);
                        notifyContentDataChanged(ActionType.UPDATE);
                        activityIndicator.dismissWithMessage(R.string.saved);
                        activityMode = ActivityMode.VIEW;

                        setDataOnView();

                    } catch (CopyException e) {
                        e.printStackTrace();
                    }

                    notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                });
            }
        } else if (statusCode == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        } else {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        }
    }

    private boolean isAnyChanges() {
        String originalString = originalReminder.getJsonObject().toString();
        String currentString = reminder.getJsonObject().toString();
        return !TextUtils.equals(currentString, originalString);
    }

    private void applyChanges() {
        String reminderTitle = edTxtReminderTitle.getText().toString().trim();
        String notes = txtNoteValue.getText().toString().trim();

        String strNextReminderOdometer = edTxtReminderOdometer.getText().toString();
        String strRecurringInterval = edTxtRecurringDateInterval.getText().toString();
        String strRecurringOdometer = edTxtRecurringOdometerInterval.getText().toString().trim();

        double nextReminderOdometer = 0;
        double recurringOdometer = 0;
        int recurringDateInterval;

        try {
            if (activityMode == ActivityMode.VIEW) {
                // Values shown in view mode carry locale grouping
                NumberFormat format = NumberFormat.getInstance();
                nextReminderOdometer = format.parse(strNextReminderOdometer).doubleValue();
            } else {
                nextReminderOdometer = Double.parseDouble(strNextReminderOdometer);
            }

        } catch (NumberFormatException | ParseException e) {
            e.printStackTrace();
        }

        try {
            recurringDateInterval = Integer.parseInt(strRecurringInterval);
        } catch (NumberFormatException e) {
            recurringDateInterval = 0;
            e.printStackTrace();
        }

        try {
            if (activityMode == ActivityMode.VIEW) {
                NumberFormat format = NumberFormat.getInstance();
                recurringOdometer = format.parse(strRecurringOdometer).doubleValue();
            } else {
                recurringOdometer = Double.parseDouble(strRecurringOdometer);
            }
        } catch (NumberFormatException | ParseException e) {
            e.printStackTrace();
        }

        reminder.setTitle(reminderTitle);
        reminder.setNextReminderOdometer(nextReminderOdometer);
        reminder.setRecurringDateInterval(recurringDateInterval);
        reminder.setRecurringOdometer(recurringOdometer);
        reminder.setNotes(notes);

        List<CustomField> customFieldList = reminder.getCustomFields();

        for (CustomField customField : customFieldList) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
        }
    }

    private void makeViewNonEditable() {
        btnSaveRecord.setVisibility(View.GONE);
        btnSaveBottom.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);

        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);

        edTxtReminderTitle.setFocusableInTouchMode(false);
        edTxtReminderTitle.setFocusable(false);
        edTxtReminderDate.setFocusableInTouchMode(false);
        edTxtReminderDate.setFocusable(false);
        edTxtReminderOdometer.setFocusableInTouchMode(false);
        edTxtReminderOdometer.setFocusable(false);
        edTxtRecurringDateInterval.setFocusableInTouchMode(false);
        edTxtRecurringDateInterval.setFocusable(false);
        edTxtRecurringOdometerInterval.setFocusableInTouchMode(false);
        edTxtRecurringOdometerInterval.setFocusable(false);

        btnAddCustomField.setVisibility(View.GONE);

        formatNumberAndSetValues();
        makeExpandedNoteViewNonEditable();
        makeCustomViewNonEditable();
    }

    private void makeViewEditable() {
        btnSaveRecord.setVisibility(View.VISIBLE);
        btnSaveBottom.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);

        imgBtnBackToRecordList.setVisibility(View.GONE);
        imgBtnEditRecord.setVisibility(View.GONE);

        edTxtReminderTitle.setFocusableInTouchMode(true);
        edTxtReminderTitle.setFocusable(true);
        edTxtReminderDate.setFocusableInTouchMode(false);
        edTxtReminderDate.setFocusable(false);
        edTxtReminderOdometer.setFocusableInTouchMode(true);
        edTxtReminderOdometer.setFocusable(true);
        edTxtRecurringDateInterval.setFocusableInTouchMode(true);
        edTxtRecurringDateInterval.setFocusable(true);
        edTxtRecurringOdometerInterval.setFocusableInTouchMode(true);
        edTxtRecurringOdometerInterval.setFocusable(true);

        btnAddCustomField.setVisibility(View.VISIBLE);

        removeNumberFormatAndSetValues();
        makeExpandedNoteViewEditable();
        makeCustomViewEditable();

        showKeyboard(getApplicationContext(), edTxtReminderTitle);
        edTxtReminderTitle.requestFocus();
        edTxtReminderTitle.setSelection(edTxtReminderTitle.getText().toString().length());
    }

    private void manageCustomViewMode() {
        switch (activityMode) {
            case ADD:
            case EDIT:
                makeCustomViewEditable();
                break;

            case VIEW:
                makeCustomViewNonEditable();
                break;
        }
    }

    private void formatNumberAndSetValues() {
        String formattedString = formatter.formatToDecimal(reminder.getNextReminderOdometer(), "");
        edTxtReminderOdometer.setText(formattedString);

        formattedString = formatter.formatToDecimal(reminder.getRecurringDateInterval(), "");
        edTxtRecurringDateInterval.setText(formattedString);

        formattedString = formatter.formatToDecimal(reminder.getRecurringOdometer(), "");
        edTxtRecurringOdometerInterval.setText(formattedString);
    }

    private void removeNumberFormatAndSetValues() {
        String strReminderOdometer = edTxtReminderOdometer.getText().toString();
        String strRecurringInterval = edTxtRecurringDateInterval.getText().toString();
        String strRecurringOdometer = edTxtRecurringOdometerInterval.getText().toString();

        strReminderOdometer = formatter.removeGrouping(strReminderOdometer);
        strRecurringInterval = formatter.removeGrouping(strRecurringInterval);
        strRecurringOdometer = formatter.removeGrouping(strRecurringOdometer);

        edTxtReminderOdometer.setText(strReminderOdometer);
        edTxtRecurringDateInterval.setText(strRecurringInterval);
        edTxtRecurringOdometerInterval.setText(strRecurringOdometer);
    }

    private void makeCustomViewEditable() {
        for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
            CustomView customView = entry.getValue();
            CustomField customField = entry.getKey();

            if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                customView.edTxtCustomFieldKey.setFocusableInTouchMode(true);
                customView.edTxtCustomFieldKey.setFocusable(true);
                customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_editable);
            } else {
                customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldKey.setFocusable(false);
                customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
            }

            customView.edTxtCustomFieldValue.setFocusableInTouchMode(true);
            customView.edTxtCustomFieldValue.setFocusable(true);

            if (customField.getDataType().equalsIgnoreCase((CustomFieldDataType.DROP_DOWN.toString())))
                customView.imgBtnRemoveCustomField.setVisibility(View.INVISIBLE);
            else
                customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);

            customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
        }
    }

    private void makeCustomViewNonEditable() {
        for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
            CustomView customView = entry.getValue();

            customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
            customView.edTxtCustomFieldKey.setFocusable(false);
            customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
            customView.edTxtCustomFieldValue.setFocusable(false);
            customView.imgBtnRemoveCustomField.setVisibility(View.GONE);

            customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
            customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
        }
    }

    private void makeExpandedNoteViewEditable() {
        edTxtNotes.setFocusable(true);
        edTxtNotes.setFocusableInTouchMode(true);

        String notes = txtNoteValue.getText().toString().trim();
        edTxtNotes.setText(notes);
        edTxtNotes.setSelection(edTxtNotes.getText().length());
        edTxtNotes.requestFocus();

        imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);

        showKeyBoard();
    }

    private void makeExpandedNoteViewNonEditable() {
        edTxtNotes.setFocusable(false);
        edTxtNotes.setFocusableInTouchMode(false);

        imgSaveNote.setImageResource(R.drawable.ic_circular_pencil);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);

        viewEditableNote.setVisibility(View.INVISIBLE);

        dismissKeyBoard();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void saveRecordOffline() {
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();
            ReminderProvider.updateByLocalId(
                    sessionManager.getUserId(),
                    reminder,
                    FileStatus.NOT_SYNCED,
                    DateUtility.getCurrentTimeInRoundedMillis(),
                    new OnRecordUpdateCallback() {
                        @Override
                        public void onResult(int result) {

                            if (activityMode == ActivityMode.ADD) {
                                notifyContentDataChanged(ActionType.ADD);
                                syncEngine.triggerRefresh(2000L);
                                activityIndicator.dismiss();
                                if (intent == null)
                                    getOnBackPressedDispatcher().onBackPressed();
                            } else {
                                notifyContentDataChanged(ActionType.UPDATE);
                                syncEngine.triggerRefresh(2000L);
                                activityIndicator.dismissWithMessage(R.string.saved);
                                try {
                                    originalReminder = reminder.deepCopy();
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
                    }
            );

        }
    }

}
