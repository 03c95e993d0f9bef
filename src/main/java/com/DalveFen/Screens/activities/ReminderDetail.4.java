package com.DalveFen.Screens.activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final List<String> recurringIntervals;
    private Reminder reminder, originalReminder;
    private Vehicle vehicle;
    private long id;
    private ActivityIndicator activityIndicator;
    private ActivityMode activityMode;
    private SessionManager sessionManager;
    private TextView txtRecurringDateIntervalUnit;
    private RequestMaker requestMaker;
    private Dialog dialogRecurringInterval;
    boolean isActivityRunning, isFinish;
    private Intent intent;
    private boolean isDueAdd;
    private Button btnSnoozeUnSnooze, btnPriorityNone, btnPriorityHigh, btnPriorityMedium, btnPriorityLow;

    private void managePriorityLevel() {
        switch (reminder.getReminderPriority()) {
            case NONE:
                btnPriorityNone.setBackgroundResource(R.drawable.btn_none_left_round_dark);
                btnPriorityMedium.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTransparent));
                btnPriorityLow.setBackgroundResource(R.drawable.border_right_top_bottom);
                btnPriorityHigh.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTransparent));

                btnPriorityLow.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityHigh.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityMedium.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityNone.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                break;
            case HIGH:
                btnPriorityNone.setBackgroundResource(R.drawable.btn_none_left_round_up);
                btnPriorityMedium.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTransparent));
                btnPriorityLow.setBackgroundResource(R.drawable.border_right_top_bottom);
                btnPriorityHigh.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityHigh.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                btnPriorityMedium.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityNone.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityLow.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                break;
            case MEDIUM:
                btnPriorityNone.setBackgroundResource(R.drawable.btn_none_left_round_up);
                btnPriorityMedium.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityLow.setBackgroundResource(R.drawable.border_right_top_bottom);
                btnPriorityHigh.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTransparent));
                btnPriorityLow.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityHigh.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityMedium.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                btnPriorityNone.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                break;
            case LOW:
                btnPriorityNone.setBackgroundResource(R.drawable.btn_none_left_round_up);
                btnPriorityMedium.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTransparent));
                btnPriorityLow.setBackgroundResource(R.drawable.border_right_top_bottom_dark);
                btnPriorityHigh.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTransparent));
                btnPriorityLow.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                btnPriorityHigh.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityMedium.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                btnPriorityNone.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray));
                break;

        }
    }

    private void manageSnoozeButton() {
        if (reminder.getSnooze() != null) {
            btnSnoozeUnSnooze.setBackgroundResource(R.drawable.bg_unsnooz_reminder);
            btnSnoozeUnSnooze.setText(getResources().getString(R.string.unsnooze));
        } else {
            btnSnoozeUnSnooze.setBackgroundResource(R.drawable.bg_snooze_reminder);
            btnSnoozeUnSnooze.setText(getResources().getString(R.string.snooze));
        }
    }

    private void showPopupMenu(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_reminder, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemMakeCopy:
                        popup.dismiss();
                        VehicleProvider.totalRecords(sessionManager.getUserId(), records -> {
                            int totalRecord = records.get("TOTAL_RECORD_COUNT");
                            if (totalRecord < sessionManager.getAllowedRecordCount()) {
                                if (hasAddPermission(vehicle)) {
                                    ReminderProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis(), new OnDataListCallBack<Reminder>() {
                                        @Override
                                        public void onItemListLoad(List<Reminder> itemList, int count) {
                                            Reminder reminderNew = itemList.get(0);
                                            id = reminderNew.getId();
                                            try {
                                                Reminder reminderDuplicate = reminder.deepCopy();
                                                reminderDuplicate.setId(id);
                                                reminderDuplicate.setCloudId(-1);
                                                reminderDuplicate.setAttachments(new ArrayList<>());

                                                reminder = reminderDuplicate;
                                                originalReminder = reminderDuplicate.deepCopy();
                                                activityMode = ActivityMode.ADD;
                                                manageActivityMode();
                                                recreate();
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.copy_of_record_created), Toast.LENGTH_LONG).show();

                                            } catch (CopyException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                upgradeAccount();
                            }
                        });
                        break;
                    case R.id.itemEdit:
                        popup.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;
                    case R.id.itemEmail:
                        popup.dismiss();
                        emailRecordDialog(reminder, RecordType.REMINDER, vehicle, activityIndicator);
                        break;
                    case R.id.itemDelete:
                        popup.dismiss();
                        if (hasDeletePermission(vehicle)) {
                            showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), reminder);
                        }
                        break;
                    default:
                        popup.dismiss();
                        break;
                }

                return false;
            }
        });
        popup.show();
    }

    private void selectRecurringInterval() {

        if (dialogRecurringInterval == null) {
            dialogRecurringInterval = new Dialog(this, R.style.datePickerDialogTheme);
            dialogRecurringInterval.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogRecurringInterval.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogRecurringInterval.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialogRecurringInterval.setCancelable(true);
            TextView txtTitle = dialogRecurringInterval.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = dialogRecurringInterval.findViewById(R.id.imgClose);
            txtTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtTitle.setText(R.string.msg_sort_by);
            ListView listViewSpinner = dialogRecurringInterval.findViewById(R.id.listViewSpinner);
            PickerAdapter adapterSpinner = new PickerAdapter(ReminderDetail.this, recurringIntervals);
            listViewSpinner.setAdapter(adapterSpinner);

            int selectedIndex = 1;
            if (reminder.getIntervalType() == IntervalType.DAY) {
                selectedIndex = 0;
            } else if (reminder.getIntervalType() == IntervalType.MONTH) {
                selectedIndex = 1;
            } else {
                selectedIndex = 2;
            }

            adapterSpinner.setSelectedIndex(selectedIndex);

            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (i == 0) {
                        reminder.setIntervalType(IntervalType.DAY);
                    } else if (i == 1) {
                        reminder.setIntervalType(IntervalType.MONTH);
                    } else {
                        reminder.setIntervalType(IntervalType.YEAR);
                    }

                    txtRecurringDateIntervalUnit.setText(recurringIntervals.get(i));

                    dialogRecurringInterval.dismiss();
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRecurringInterval.dismiss();
                }
            });

            dialogRecurringInterval.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogRecurringInterval = null;
                }
            });

            dialogRecurringInterval.show();
        }
    }

    private void parseGetAllPredictive(String response) {
        JSONObject root = null;
        try {
            root = new JSONObject(response);
            int statusCode = root.getInt("status_code");
            String title = root.getString("title");
            String message = root.getString("message");
            String tableName = root.getString("table_name");
            String columnName = root.getString("column_name");
            String customId = root.getString("custom_id");

            if (statusCode == 200) {

                JSONArray resultJsonArray = root.getJSONArray("results");

                if (TextUtils.isEmpty(customId)) {
                    MetaDataProvider.insert(tableName, columnName, toList(resultJsonArray), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(tableName, customId, toList(resultJsonArray), DateUtility.getCurrentTimeInMillis());
                }

            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else if (statusCode == 5014) {
                activityIndicator.dismiss();
                showAlertMessage(getResources().getString(R.string.alert), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<String> toList(JSONArray jsonArray) throws JSONException {

        List<String> words = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            words.add(jsonArray.getString(i));
        }
        return words;
    }

    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                String token = sessionManager.getOAuthToken(false);
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                params.put("search_data", "");
                params.put("table_name", tableName);
                params.put("column_name", columnName);
                params.put("custom_id", "");

                requestMaker.postRequest("searchPredictiveText", null, params, null);
            }
        }
    }

    private void parseAddRecord(JSONObject root) {

        int success = root.optInt("status_code");
        String title = root.optString("title");
        String message = root.optString("message");
        String due_alert_title = root.optString("due_alert_title");
        String due_alert_text = root.optString("due_alert_text");

        if (success == 200) {

            JSONArray reminderJsonArray = root.optJSONArray("reminder");
            JSONArray vehicleExtraInfoJsonArray = root.optJSONArray("vehicle_extra_info");

            if (reminderJsonArray != null) {
                if (reminderJsonArray.length() > 0) {

                    VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfoJsonArray, result -> {

                        JSONObject json = reminderJsonArray.optJSONObject(0);
                        Reminder savedReminder = JsonParser.getReminder(json);
                        savedReminder.setId(id);
                        reminder.setCloudId(savedReminder.getCloudId());
                        notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                        activityIndicator.dismissWithMessage(R.string.saved);

                        if (savedReminder.isDue()) {

                            AlertDialog.Builder dialogRecordSave = new AlertDialog.Builder(ReminderDetail.this);
                            dialogRecordSave.setTitle(due_alert_title).setMessage(due_alert_text).setCancelable(false)
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        ReminderProvider.deleteDuplicateRow();
                                        isDueAdd = true;
                                        dialog.dismiss();
                                        sendReminderNotificationImmediate();
                                    })
                                    .setNegativeButton(R.string.no, (dialog, which) -> {
                                        ReminderProvider.updateByLocalId(sessionManager.getUserId(), savedReminder, FileStatus.SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                                            @Override
                                            public void onResult(int updateResult) {


                                                dialog.dismiss();

                                                ReminderProvider.deleteDuplicateRow();
                                                if (intent != null) {
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    startActivity(intent);
                                                    overridePendingTransition(0, 0);
                                                    finish();
                                                } else {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            notifyContentDataChanged(ActionType.ADD);
                                                        }
                                                    }, 1200);
                                                    getOnBackPressedDispatcher().onBackPressed();
                                                }
                                            }
                                        });
                                    });
                            AlertDialog alert = dialogRecordSave.create();
                            alert.show();
                        } else {

                            if (success == 5014) {
                                activityIndicator.dismiss();
                                showAlertMessage(getResources().getString(R.string.alert), message);
                            } else {
                                if (intent != null) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();

                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            notifyContentDataChanged(ActionType.ADD);

                                            if (isActivityRunning) {
                                                getOnBackPressedDispatcher().onBackPressed();
                                            } else {
                                                isFinish = true;
                                            }
                                        }
                                    }, 1200);
                                }
                            }
                        }
                    });
                }
            }
        } else if (success == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (success == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (success == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else {
            showAlertMessage(title, message);
        }
    }
}
