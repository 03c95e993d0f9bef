package com.DalveFen.Screens.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Reminder reminder;
    private Vehicle vehicle;
    private long id;
    private Dialog markCompleteDialog;
    private boolean isMarkupDialogShow;
    private ActivityIndicator activityIndicator;
    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private Button btnSaveBottom, btnSaveOdometer;
    private CheckBox selectedCheckBoxDate, selectedCheckBoxOdometer;
    // Mark Complete Dialog Box
    private EditText edTxtCurrentOdometer;
    private DatePickerDialog datePickerDialog;
    private CheckBox cbCustomDate;


    private void openMarkCompleteDialog() {
        double recurringDateInterval = reminder.getRecurringDateInterval();
        double recurringOdometer = reminder.getRecurringOdometer();
        if (recurringDateInterval == 0 && recurringOdometer == 0) {
            completeReminder("", "");
        } else {
            if (markCompleteDialog == null) {
                markCompleteDialog = new Dialog(this, R.style.AppTheme);
                markCompleteDialog.setContentView(R.layout.mark_as_complete_layout);
                final Window window = markCompleteDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
                TextView txtCurrentOdometer = (TextView) markCompleteDialog.findViewById(R.id.txtCurrentOdometer);
                TextView txtCustomOdometer = (TextView) markCompleteDialog.findViewById(R.id.txtCustomOdometer);
                TextView txtCustomDate = (TextView) markCompleteDialog.findViewById(R.id.txtCustomDate);
                edTxtCurrentOdometer = (EditText) markCompleteDialog.findViewById(R.id.edTxtCurrentOdometer);
                final EditText edTxtCustomOdometer = (EditText) markCompleteDialog.findViewById(R.id.edTxtCustomOdometer);
                btnSaveOdometer = (Button) markCompleteDialog.findViewById(R.id.btnSaveOdometer);
                cbCustomDate = (CheckBox) markCompleteDialog.findViewById(R.id.cbCustomDate);
                final CheckBox cbCustomOdometer = (CheckBox) markCompleteDialog.findViewById(R.id.cbCustomOdometer);
                final LinearLayout lltCustomDate = (LinearLayout) markCompleteDialog.findViewById(R.id.lltCustomDate);
                TextView txtMarkCompleteMessage1 = (TextView) markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage1);
                TextView txtMarkCompleteMessage2 = (TextView) markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage2);
                final LinearLayout lltMarkCompleteByDate = (LinearLayout) markCompleteDialog.findViewById(R.id.lltMarkCompleteByDate);
                TextView txtMarkCompleteMessage3 = (TextView) markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage3);
                // Date Views
                final LinearLayout lltCompleteByOriginalDate = (LinearLayout) markCompleteDialog.findViewById(R.id.lltCompleteByOriginalDate);
                final CheckBox cbCompleteByOriginalDate = (CheckBox) markCompleteDialog.findViewById(R.id.cbCompleteByOriginalDate);
                TextView txtCompleteByOriginalDate = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByOriginalDate);
                TextView txtCompleteByOriginalDateLabel = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByOriginalDateLabel);
                final CheckBox cbCompleteByTodayDate = (CheckBox) markCompleteDialog.findViewById(R.id.cbCompleteByTodayDate);
                TextView txtCompleteByTodayDate = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByTodayDate);
                TextView txtCompleteByTodayDateLabel = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByTodayDateLabel);
                //Odometer Views
                final LinearLayout lltMarkCompleteByOdometer = (LinearLayout) markCompleteDialog.findViewById(R.id.lltMarkCompleteByOdometer);
                TextView txtMarkCompleteMessage4 = (TextView) markCompleteDialog.findViewById(R.id.txtMarkCompleteMessage4);
                final LinearLayout lltCompleteByOriginalOdometer = (LinearLayout) markCompleteDialog.findViewById(R.id.lltCompleteByOriginalOdometer);
                final CheckBox cbCompleteByOriginalOdometer = (CheckBox) markCompleteDialog.findViewById(R.id.cbCompleteByOriginalOdometer);
                TextView txtCompleteByOriginalOdometer = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByOriginalOdometer);
                TextView txtCompleteByOriginalOdometerLabel = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByOriginalOdometerLabel);
                final CheckBox cbCompleteByCurrentOdometer = (CheckBox) markCompleteDialog.findViewById(R.id.cbCompleteByCurrentOdometer);
                final TextView txtCompleteByCurrentOdometer = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByCurrentOdometer);
                TextView txtCompleteByCurrentOdometerLabel = (TextView) markCompleteDialog.findViewById(R.id.txtCompleteByCurrentOdometerLabel);


                //Buttons
                Button btnCancel = (Button) markCompleteDialog.findViewById(R.id.btnCancel);
                Button btnMarkAsCompleted = (Button) markCompleteDialog.findViewById(R.id.btnMarkAsCompleted);
                //Typeface setting
                Context appContext = this.getApplicationContext();
                Typeface myriadproRegular = Utility.getMyriadProRegular(appContext);
                txtMarkCompleteMessage1.setTypeface(myriadproRegular);
                txtMarkCompleteMessage2.setTypeface(myriadproRegular);
                txtMarkCompleteMessage3.setTypeface(myriadproRegular);
                cbCompleteByOriginalDate.setTypeface(myriadproRegular);
                txtCompleteByOriginalDate.setTypeface(myriadproRegular);
                txtCompleteByOriginalDateLabel.setTypeface(myriadproRegular);
                cbCompleteByTodayDate.setTypeface(myriadproRegular);
                txtCompleteByTodayDate.setTypeface(myriadproRegular);
                txtCompleteByTodayDateLabel.setTypeface(myriadproRegular);
                txtMarkCompleteMessage4.setTypeface(myriadproRegular);
                cbCompleteByOriginalOdometer.setTypeface(myriadproRegular);
                txtCompleteByOriginalOdometer.setTypeface(myriadproRegular);
                txtCompleteByOriginalOdometerLabel.setTypeface(myriadproRegular);
                cbCompleteByCurrentOdometer.setTypeface(myriadproRegular);
                txtCompleteByCurrentOdometer.setTypeface(myriadproRegular);
                txtCompleteByCurrentOdometerLabel.setTypeface(myriadproRegular);
                btnCancel.setTypeface(myriadproRegular);
                btnMarkAsCompleted.setTypeface(myriadproRegular);
                txtCurrentOdometer.setTypeface(myriadproRegular);
                txtCustomOdometer.setTypeface(myriadproRegular);
                txtCustomDate.setTypeface(myriadproRegular);
                edTxtCurrentOdometer.setTypeface(myriadproRegular);
                edTxtCustomOdometer.setTypeface(myriadproRegular);
                cbCustomDate.setTypeface(myriadproRegular);
                cbCustomOdometer.setTypeface(myriadproRegular);


                // Setting Values.
                //Date
                Calendar calendar = Calendar.getInstance();
                Date currentDate = calendar.getTime();
                final String todayDate = DateUtility.formatDate("MMM dd, yyyy", currentDate);
                cbCustomDate.setText(todayDate);

                //Odometer
                String currentOdometer = formatter.formatToDecimal(vehicle.getOdometer(),"");
                edTxtCurrentOdometer.setText(currentOdometer);

                lltCustomDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        datePickerDialog.show();
                        isMarkupDialogShow = true;
                        cbCustomDate.setChecked(true);
                        cbCompleteByOriginalDate.setChecked(false);
                        cbCompleteByTodayDate.setChecked(false);
                    }
                });


                txtCustomDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        datePickerDialog.show();
                        isMarkupDialogShow = true;
                        cbCustomDate.setChecked(true);
                        cbCompleteByOriginalDate.setChecked(false);
                        cbCompleteByTodayDate.setChecked(false);
                    }
                });

                edTxtCustomOdometer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasEditPermission(vehicle)) {
                            cbCustomOdometer.setChecked(true);
                            cbCompleteByCurrentOdometer.setChecked(false);
                            cbCompleteByOriginalOdometer.setChecked(false);
                            edTxtCustomOdometer.setFocusable(true);
                            edTxtCustomOdometer.setFocusableInTouchMode(true);
                            showKeyboard(getApplicationContext(), edTxtCustomOdometer);
                            edTxtCustomOdometer.setSelection(edTxtCustomOdometer.getText().toString().length());
                        }
                    }
                });

                //This One is to make click able/disable of edTxtCurrentOdometer field.
                edTxtCurrentOdometer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (hasEditPermission(vehicle)) {
                            if (btnSaveBottom.getVisibility() == View.VISIBLE) {
                                btnSaveOdometer.setVisibility(View.INVISIBLE);
                                edTxtCurrentOdometer.setBackgroundResource(R.color.colorWhite);
                                edTxtCurrentOdometer.setFocusable(false);
                                edTxtCurrentOdometer.setFocusableInTouchMode(false);
                                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pencil, 0);
                                edTxtCurrentOdometer.setOnClickListener(this);
                                dismissKeyBoard();
                                String odometer = formatter.formatToDecimal(Double.parseDouble(edTxtCurrentOdometer.getText().toString()), "");
                                edTxtCurrentOdometer.setText(odometer);
                            } else {
                                btnSaveOdometer.setVisibility(View.VISIBLE);
                                edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable);
                                edTxtCurrentOdometer.setFocusable(true);
                                edTxtCurrentOdometer.setFocusableInTouchMode(true);
                                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                edTxtCurrentOdometer.setOnClickListener(null);
                                edTxtCurrentOdometer.requestFocus();
                                showKeyBoard();
                                edTxtCurrentOdometer.setText(formatter.removeGrouping(edTxtCurrentOdometer.getText().toString()));
                                edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.getText().length());
                            }
                        }
                    }
                });

                btnSaveOdometer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasAddOrEditPermission(vehicle)) {
                            String odometerStr = edTxtCurrentOdometer.getText().toString();
                            if (btnSaveOdometer.getVisibility() == View.VISIBLE) {
                                btnSaveOdometer.setVisibility(View.INVISIBLE);
                                edTxtCurrentOdometer.setBackgroundResource(R.color.colorWhite);
                                edTxtCurrentOdometer.setFocusable(false);
                                edTxtCurrentOdometer.setFocusableInTouchMode(false);
                                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pencil, 0);
                                edTxtCurrentOdometer.setOnClickListener(this);
                                dismissKeyBoard();
                                String odometer = "";
                                try {
                                    odometer = formatter.formatToDecimal(Double.parseDouble(odometerStr), "");
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                edTxtCurrentOdometer.setText(odometer);
                            } else {
                                btnSaveOdometer.setVisibility(View.VISIBLE);
                                edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable);
                                edTxtCurrentOdometer.setFocusable(true);
                                edTxtCurrentOdometer.setFocusableInTouchMode(true);
                                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                edTxtCurrentOdometer.setOnClickListener(null);
                                edTxtCurrentOdometer.requestFocus();
                                showKeyBoard();
                                edTxtCurrentOdometer.setText(formatter.removeGrouping(odometerStr));
                                edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.getText().length());
                            }

                            if (NumberUtils.isNumber(odometerStr)) {
                                final double odometer = Double.parseDouble(odometerStr);
                                if (vehicle.getOdometer() == odometer) {
                                    return;
                                }

                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                    activityIndicator.showWithMessage(R.string.msg_updating_odometer);
                                    if (sessionManager.isOAuthTokenValid()) {
                                        String token = sessionManager.getOAuthToken(false);

                                        Map<String, String> requestMap = new HashMap<>();
                                        requestMap.put("token", token);
                                        requestMap.put("device_id", sessionManager.getDeviceId());
                                        requestMap.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                                        requestMap.put("odometer", String.valueOf(odometer));

                                        requestMaker.postRequest("updateVehicleOdometer", RequestMaker.ResponseType.JSON, null, requestMap, null, new OnRequestListener() {
                                            @Override
                                            public void onPreRequest(String tag) {

                                            }

                                            @Override
                                            public void onResponse(String tag, String response, Map<String, Object> requestParam) {
                                                try {
                                                    JSONObject object = new JSONObject(response);
                                                    int statusCode = object.optInt("status_code");
                                                    String title = object.optString("title");
                                                    String message = object.optString("message");
                                                    if (statusCode == 200) {
                                                        ReminderProvider.insertAndUpdate(JsonParser.getReminder(object.getJSONArray("reminders")), sessionManager.getUserId(), FileStatus.SYNCED);

                                                        JSONArray vehicleExtraInfJsonArray = object.getJSONArray("vehicle_extra_info");
                                                        VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfJsonArray, extraInfo -> {
                                                            VehicleProvider.updateOdometer(vehicle.getVehicleId(), odometer, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                                                            vehicle.setOdometer(odometer);
                                                            notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);

                                                            if (recurringOdometer > 0) {
                                                                double nextOdometer = vehicle.getOdometer() + recurringOdometer;
                                                                cbCompleteByCurrentOdometer.setText(formatter.formatToDecimal(nextOdometer));
                                                                txtCompleteByCurrentOdometer.setText(String.format("[Based on your current odometer reading which is %s]", formatter.formatToDecimal(vehicle.getOdometer())));
                                                            }
                                                        });

                                                        activityIndicator.dismiss();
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

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    activityIndicator.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onError(String tag, Exception e, Map<String, Object> requestParam) {
                                                activityIndicator.dismiss();
                                            }
                                        });
                                    }
                                } else if (hasOfflinePermission(vehicle)) {
                                    VehicleProvider.updateOdometer(vehicle.getVehicleId(), odometer, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                                    vehicle.setOdometer(odometer);
                                    if (cbCompleteByCurrentOdometer.getVisibility() == View.VISIBLE) {
                                        if (recurringOdometer > 0) {
                                            double nextOdometer = vehicle.getOdometer() + recurringOdometer;
                                            cbCompleteByCurrentOdometer.setText(formatter.formatToDecimal(nextOdometer));
                                            txtCompleteByCurrentOdometer.setText(String.format("[" + getResources().getString(R.string.b1) + " %s]", formatter.formatToDecimal(vehicle.getOdometer())));
                                        }
                                    }
                                    notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                                }
                            }
                        }
                    }
                });

                String numbernext = getResources().getString(R.string.set_next);
                String recurringReminder = getResources().getString(R.string.this_is_recuring_reminder);
                if (recurringDateInterval > 0) {
                    numbernext = numbernext + getResources().getString(R.string.reminder_date);
                    recurringReminder = recurringReminder + getResources().getString(R.string.for_every) + formatter.formatToDecimal(recurringDateInterval) + " " + reminder.getIntervalType().getValue();
                    if (reminder.getNextReminderDate() != null) {
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(reminder.getNextReminderDate());
                        if (reminder.getIntervalType() == IntervalType.DAY) {
                            calendar1.add(Calendar.HOUR_OF_DAY, (int) (24 * recurringDateInterval));
                        } else if (reminder.getIntervalType() == IntervalType.MONTH) {
                            calendar1.add(Calendar.MONTH, (int) recurringDateInterval);
                        } else if (reminder.getIntervalType() == IntervalType.YEAR) {
                            calendar1.add(Calendar.MONTH, (int) (12 * recurringDateInterval));
                        }
                        cbCompleteByOriginalDate.setText(DateUtility.formatDate(calendar1.getTime()));
                        txtCompleteByOriginalDate.setText(formatter.formatToDecimal(recurringDateInterval) + " " + reminder.getIntervalType().getValue() + " from " + DateUtility.formatDate(reminder.getNextReminderDate()));
                        manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                        lltCompleteByOriginalDate.setVisibility(View.VISIBLE);
                    } else {
                        manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                        lltCompleteByOriginalDate.setVisibility(View.GONE);
                    }
                    Calendar calendar2 = Calendar.getInstance();
                    if (reminder.getIntervalType() == IntervalType.DAY) {
                        calendar2.add(Calendar.HOUR_OF_DAY, (int) (24 * recurringDateInterval));
                    } else if (reminder.getIntervalType() == IntervalType.MONTH) {
                        calendar2.add(Calendar.MONTH, (int) recurringDateInterval);
                    } else if (reminder.getIntervalType() == IntervalType.YEAR) {
                        calendar2.add(Calendar.MONTH, (int) (12 * recurringDateInterval));
                    }
                    Date nextDate = calendar2.getTime();
                    Date currentTime = Calendar.getInstance().getTime();
                    cbCompleteByTodayDate.setText(DateUtility.formatDate(nextDate));
                    txtCompleteByTodayDate.setText(formatter.formatToDecimal(recurringDateInterval) + " " + reminder.getIntervalType().getValue() + " from " + DateUtility.formatDate(currentTime));
                    lltMarkCompleteByDate.setVisibility(View.VISIBLE);
                } else {
                    lltMarkCompleteByDate.setVisibility(View.GONE);
                }
                if (recurringOdometer > 0) {
                    if (reminder.getNextReminderOdometer() != 0) {
                        double originalNextOdometer = reminder.getNextReminderOdometer() + recurringOdometer;
                        cbCompleteByOriginalOdometer.setText(formatter.formatToDecimal(originalNextOdometer));
                        txtCompleteByOriginalOdometer.setText(String.format("[" + getResources().getString(R.string.b2) + " %s]", formatter.formatToDecimal(reminder.getNextReminderOdometer())));
                        lltCompleteByOriginalOdometer.setVisibility(View.VISIBLE);
                        manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    } else {
                        lltCompleteByOriginalOdometer.setVisibility(View.GONE);
                        manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    }
                    double currentNextOdometer = vehicle.getOdometer() + recurringOdometer;
                    cbCompleteByCurrentOdometer.setText(formatter.formatToDecimal(currentNextOdometer));
                    txtCompleteByCurrentOdometer.setText(String.format("[" + getResources().getString(R.string.b1) + " %s]", formatter.formatToDecimal(vehicle.getOdometer())));
                    if (recurringDateInterval > 0) {
                        numbernext = numbernext + getResources().getString(R.string.and_odometer);
                        recurringReminder = recurringReminder + getResources().getString(R.string.or_every) + formatter.formatToDecimal(recurringOdometer) + " " + vehicle.getDistanceUnit().name;
                    } else {
                        numbernext = numbernext + getResources().getString(R.string.odometerr);
                        recurringReminder = recurringReminder + getResources().getString(R.string.for_every) + formatter.formatToDecimal(recurringOdometer) + " " + vehicle.getDistanceUnit().name;
                    }
                    lltMarkCompleteByOdometer.setVisibility(View.VISIBLE);
                } else {
                    lltMarkCompleteByOdometer.setVisibility(View.GONE);
                }

                txtMarkCompleteMessage1.setText(numbernext);
                txtMarkCompleteMessage2.setText(recurringReminder);

                cbCustomDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        datePickerDialog.show();
                        isMarkupDialogShow = true;
                        manageCheckBoxForNextRecurringByDate(cbCustomDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                    } else {
                        manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                    }
                });
                cbCompleteByOriginalDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        manageCheckBoxForNextRecurringByDate(cbCompleteByOriginalDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                    } else {
                        manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                    }
                });
                cbCompleteByTodayDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        manageCheckBoxForNextRecurringByDate(cbCompleteByTodayDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                    } else {
                        manageCheckBoxForNextRecurringByDate(selectedCheckBoxDate, cbCompleteByOriginalDate, cbCompleteByTodayDate, cbCustomDate);
                    }
                });
                cbCustomOdometer.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        edTxtCustomOdometer.setFocusable(true);
                        edTxtCustomOdometer.setFocusableInTouchMode(true);
                        edTxtCustomOdometer.setSelection(edTxtCustomOdometer.getText().toString().length());
                        showKeyboard(this, edTxtCustomOdometer);
                        manageCheckBoxForNextRecurringByOdometer(cbCustomOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    } else {
                        manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    }
                });
                cbCompleteByOriginalOdometer.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        manageCheckBoxForNextRecurringByOdometer(cbCompleteByOriginalOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    } else {
                        manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    }
                });
                cbCompleteByCurrentOdometer.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        manageCheckBoxForNextRecurringByOdometer(cbCompleteByCurrentOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    } else {
                        manageCheckBoxForNextRecurringByOdometer(selectedCheckBoxOdometer, cbCompleteByOriginalOdometer, cbCompleteByCurrentOdometer, cbCustomOdometer);
                    }
                });
                //Buttons Function
                btnCancel.setOnClickListener(view -> markCompleteDialog.dismiss());
                btnMarkAsCompleted.setOnClickListener(view -> {
                    markCompleteDialog.dismiss();
                    String reminderDate = "";
                    if (lltMarkCompleteByDate.getVisibility() == View.VISIBLE) {
                        if (cbCompleteByOriginalDate.isChecked()) {
                            reminderDate = cbCompleteByOriginalDate.getText().toString();
                        } else {
                            reminderDate = cbCompleteByTodayDate.getText().toString();
                        }
                        if (cbCustomDate.isChecked()) {
                            reminderDate = cbCustomDate.getText().toString();
                        }
                        String day = DateUtility.englishFormateDate(reminderDate);
                        reminderDate = DateUtility.englishFormateDate(day);
                    }
                    String reminderOdometer = "";
                    if (lltMarkCompleteByOdometer.getVisibility() == View.VISIBLE) {
                        if (cbCompleteByOriginalOdometer.isChecked()) {
                            reminderOdometer = cbCompleteByOriginalOdometer.getText().toString();
                        } else {
                            reminderOdometer = cbCompleteByCurrentOdometer.getText().toString();
                        }
                        if (cbCustomOdometer.isChecked()) {
                            reminderOdometer = edTxtCustomOdometer.getText().toString();
                        }
                    }
                    completeReminder(reminderDate, formatter.removeGrouping(reminderOdometer));
                });
                markCompleteDialog.setOnDismissListener(d -> markCompleteDialog = null);

                markCompleteDialog.show();
            }
        }
    }
}
