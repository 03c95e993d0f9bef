package com.DalveFen.Screens.activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ActivityIndicator activityIndicator;
    private ActivityMode activityMode;

    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    private Intent intent;
    private boolean isComeFromInspection;
    private Reminder originalReminder;
    private Reminder reminder;
    private Vehicle vehicle;
    private long id;
    private EditText edTxtReminderTitle;
    private IntervalType selectedSnoozeIntervalType = IntervalType.HOUR;
    private static final List<String> snoozeIntervals;
    private TextView txtRecurringDateIntervalUnit;
    private CheckBox selectedCheckBoxDate, selectedCheckBoxOdometer;

    private Dialog snoozeDialog;

    private void manageCheckBoxForNextRecurringByDate(CheckBox checkBox, CheckBox checkBoxOdometer,
                                                      CheckBox checkBoxCalender, CheckBox checkBoxTime) {

        selectedCheckBoxDate = checkBox;
        if (checkBox.getId() == checkBoxOdometer.getId()) {
            checkBoxOdometer.setChecked(true);
            checkBoxCalender.setChecked(false);
            checkBoxTime.setChecked(false);
        } else if (checkBox.getId() == checkBoxCalender.getId()) {
            checkBoxOdometer.setChecked(false);
            checkBoxCalender.setChecked(true);
            checkBoxTime.setChecked(false);
        } else if (checkBox.getId() == checkBoxTime.getId()) {
            checkBoxOdometer.setChecked(false);
            checkBoxCalender.setChecked(false);
            checkBoxTime.setChecked(true);
        }
    }

    private void manageCheckBoxForNextRecurringByOdometer(CheckBox checkBox, CheckBox checkBoxOdometer,
                                                          CheckBox checkBoxCalender, CheckBox checkBoxTime) {
        selectedCheckBoxOdometer = checkBox;

        if (checkBox.getId() == checkBoxOdometer.getId()) {
            checkBoxOdometer.setChecked(true);
            checkBoxCalender.setChecked(false);
            checkBoxTime.setChecked(false);
        } else if (checkBox.getId() == checkBoxCalender.getId()) {
            checkBoxOdometer.setChecked(false);
            checkBoxCalender.setChecked(true);
            checkBoxTime.setChecked(false);
        } else if (checkBox.getId() == checkBoxTime.getId()) {
            checkBoxOdometer.setChecked(false);
            checkBoxCalender.setChecked(false);
            checkBoxTime.setChecked(true);
        }
    }


    private void openSnoozeDialog() {
        if (snoozeDialog == null) {
            snoozeDialog = new Dialog(this, R.style.AppTheme);
            snoozeDialog.setContentView(R.layout.snooze_dialog);
            Window window = snoozeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            TextView txtReminder = snoozeDialog.findViewById(R.id.txtReminder);
            TextView txtReminderInfo = snoozeDialog.findViewById(R.id.txtReminderInfo);
            TextView txtSelectSnoozeTime = snoozeDialog.findViewById(R.id.txtSelectSnoozeTime);
            TextView txtRecurringDateIntervalUnit = snoozeDialog.findViewById(R.id.txtRecurringDateIntervalUnit);
            EditText edTxtSnoozeIntervalValue = snoozeDialog.findViewById(R.id.edTxtSnoozeIntervalValue);
            TextView btnCancel = snoozeDialog.findViewById(R.id.btnCancel);
            TextView btnSubmit = snoozeDialog.findViewById(R.id.btnSubmit);

            Typeface myriadSemiBold = Utility.getMyriadSemiBold(getApplicationContext());
            Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

            txtReminder.setTypeface(myriadSemiBold);
            txtReminderInfo.setTypeface(myriadSemiBold);
            txtRecurringDateIntervalUnit.setTypeface(myriadSemiBold);
            txtSelectSnoozeTime.setTypeface(myriadSemiBold);
            edTxtSnoozeIntervalValue.setTypeface(myriadSemiBold);
            btnCancel.setTypeface(myriadProRegular);
            btnSubmit.setTypeface(myriadProRegular);

            if (reminder.getSnooze() != null) {
                selectedSnoozeIntervalType = reminder.getSnooze().getIntervalType();
            }

            txtRecurringDateIntervalUnit.setText(selectedSnoozeIntervalType.getValue());

            txtRecurringDateIntervalUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItemPickerDialog(txtRecurringDateIntervalUnit.getText().toString(),
                            getResources().getString(R.string.selet_distance_unit), snoozeIntervals, txtRecurringDateIntervalUnit);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snoozeDialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = edTxtSnoozeIntervalValue.getText().toString();

                    if (!NumberUtils.isNumber(value)) {
                        edTxtSnoozeIntervalValue.setError(getResources().getString(R.string.this_is_not_a_number));
                        return;
                    }

                    snoozeDialog.dismiss();
                    double snoozeIntervalValue = Double.parseDouble(value);
                    snoozeReminder(snoozeIntervalValue, selectedSnoozeIntervalType);
                    sessionManager.setSyncEnable(false);

                }
            });

            snoozeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    snoozeDialog = null;
                }
            });
            snoozeDialog.show();
        }
    }

    Dialog mSnoozeIntervalDialog = null;

    private void openItemPickerDialog(String selectedValue, String strTitle, List<String> list, TextView txtRecurringDateIntervalUnit) {

        if (mSnoozeIntervalDialog == null) {
            mSnoozeIntervalDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mSnoozeIntervalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSnoozeIntervalDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mSnoozeIntervalDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mSnoozeIntervalDialog.setCancelable(true);

            TextView txtSpinnerTitle = mSnoozeIntervalDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mSnoozeIntervalDialog.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(strTitle);

            final ListView listViewSpinner = mSnoozeIntervalDialog.findViewById(R.id.listViewSpinner);
            final PickerAdapter adapter = new PickerAdapter(this, selectedValue, list);
            listViewSpinner.setAdapter(adapter);
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    mSnoozeIntervalDialog.dismiss();
                    adapter.setSelectedIndex(pos);
                    txtRecurringDateIntervalUnit.setText(snoozeIntervals.get(pos));
                    if (pos == 0) {
                        selectedSnoozeIntervalType = IntervalType.HOUR;
                    } else if (pos == 1) {
                        selectedSnoozeIntervalType = IntervalType.DAY;
                    } else if (pos == 2) {
                        selectedSnoozeIntervalType = IntervalType.MONTH;
                    } else {
                        selectedSnoozeIntervalType = IntervalType.YEAR;
                    }
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSnoozeIntervalDialog.dismiss();
                    mSnoozeIntervalDialog = null;
                }
            });
            mSnoozeIntervalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mSnoozeIntervalDialog = null;
                }
            });
            mSnoozeIntervalDialog.show();
        }

    }

    private void showAlertForUnSnoozeReminder(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> unSnoozeReminder())
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

    private void showAlertForDeleteCustomField(CustomField customField) {
        String alertMessage;
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            alertMessage = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            alertMessage = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            alertMessage = getResources().getString(R.string.current_folder);
        } else {
            alertMessage = getResources().getString(R.string.are_you_sure_reminder_detailes);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alert)
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        removeCustomView(customField);
                    } else {
                        deleteDefaultCustomField(customField);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        alertDialog.create().show();
    }


    private void deleteRecordOffline(Reminder reminder) {
        activityIndicator.show();
        ReminderProvider.updateByLocalId(sessionManager.getUserId(), reminder, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), result -> {
            activityIndicator.dismiss();
            notifyContentDataChanged(ActionType.DELETE);
            syncEngine.triggerRefresh(2000L);
            getOnBackPressedDispatcher().onBackPressed();
        });
    }

    private void deleteRecordOnline(Reminder reminder) {

        if (sessionManager.isOAuthTokenValid()) {
            final String token = sessionManager.getOAuthToken(false);
            Map<String, String> postDataOwn = new HashMap<>();
            postDataOwn.put("token", token);
            postDataOwn.put("device_id", sessionManager.getDeviceId());
            postDataOwn.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postDataOwn.put("reminder_id", String.valueOf(reminder.getCloudId()));
            postDataOwn.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.show();

            requestMaker.postRequest("deleteReminder", RequestMaker.ResponseType.JSON, null, postDataOwn, null, new OnRequestListener() {

                @Override
                public void onPreRequest(String tag) {

                }

                @Override
                public void onResponse(String tag, String response, Map<String, Object> extraParam) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int kStatusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");

                        if (kStatusCode == 200 || kStatusCode == 5013) {
                            JSONArray vehicleExtraInfo = jsonObject.optJSONArray("vehicle_extra_info");
                            VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfo, extra -> {
                                ReminderProvider.deleteById(reminder.getId(), sessionManager.getUserId(), result -> {
                                    notifyContentDataChanged(ActionType.DELETE);
                                    getOnBackPressedDispatcher().onBackPressed();
                                });
                                notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                            });

                        } else if (kStatusCode == 5014) {
                            activityIndicator.dismiss();
                            showAlertMessage(getResources().getString(R.string.alert), message);
                        } else if (kStatusCode == 5012) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (kStatusCode == 5011) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (kStatusCode == 4001) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        activityIndicator.dismiss();
                    }

                }

                @Override
                public void onError(String tag, Exception error, Map<String, Object> extraParam) {
                    activityIndicator.dismiss();
                }
            });

        }
    }

    private void showRecordDeleteAlert(String title, String message, Reminder reminder) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        deleteRecordOnline(reminder);
                    } else if (hasOfflinePermission(vehicle)) {
                        deleteRecordOffline(reminder);
                    }

                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }


    private void showCreateNewServiceRecordAlert(String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        TextView customAlertDialogTitle = new TextView(getApplicationContext());
        customAlertDialogTitle.setPadding(5, 10, 5, 5);
        customAlertDialogTitle.setText(title);
        customAlertDialogTitle.setTextSize(20);
        customAlertDialogTitle.setTextColor(Color.BLACK);
        customAlertDialogTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        alertDialog
                .setCustomTitle(customAlertDialogTitle)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();

                    Intent intent1 = new Intent(getApplicationContext(), ServiceDetail.class);
                    intent1.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                    intent1.putExtra("KEY_SERVICE_TITLE", reminder.getTitle());

                    if (!TextUtils.isEmpty(reminder.getNotes())) {
                        intent1.putExtra("KEY_SERVICE_NOTES", reminder.getNotes());
                    }

                    intent1.putExtra("IS_REMINDER_DETAILES_PAGES", true);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    overridePendingTransition(0, 0);
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    getOnBackPressedDispatcher().onBackPressed();
                });

        alertDialog.create().show();
    }


    private void showAlertForNavigate(String title, String msg, ActivityType activityType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    switch (activityType) {
                        case SERVICE:
                            if (isComeFromInspection) {
                                Intent intent1 = new Intent(getApplicationContext(), ReminderList.class);
                                startActivity(intent1);
                                overridePendingTransition(0, 0);
                            } else {
                                try {
                                    reminder = originalReminder.deepCopy();
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }

                                if (activityMode == ActivityMode.ADD) {
                                    getOnBackPressedDispatcher().onBackPressed();
                                    overridePendingTransition(0, 0);
                                } else {
                                    activityMode = ActivityMode.VIEW;
                                    setDataOnView();
                                    manageActivityMode();
                                }

                            }
                            break;
                    }
                })
                .setNegativeButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(reminder.getTitle())) {
                        edTxtReminderTitle.setError(getResources().getString(R.string.title_required));
                    } else {
                        for (CustomField customField : reminder.getCustomFields()) {
                            if (customField.isMandatory() && TextUtils.isEmpty(customField.getValue())) {
                                String alertMessage = customField.getName() + getResources().getString(R.string.cant_not_be_blank);
                                showAlertMessage(getResources().getString(R.string.alert), alertMessage);
                                return;
                            }
                        }
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    }

                });
        alertDialog.create().show();
    }


}
