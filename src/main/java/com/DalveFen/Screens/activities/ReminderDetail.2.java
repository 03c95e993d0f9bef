package com.DalveFen.Screens.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.DecimalDigitsInputFilter;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Reminder reminder, originalReminder;
    private EditText edTxtReminderTitle, edTxtReminderDate, edTxtRecurringDateInterval;
    private TextView txtSnoozedTime, txtDistanceUnit1, txtDistanceUnit2;
    private ImageButton imgBtnEditRecord, imgBtnBackToRecordList;

    private SessionManager sessionManager;
    private Vehicle vehicle;
    private long id;
    private DatePickerDialog datePickerDialog;
    private ActivityIndicator activityIndicator;
    private Button btnSnoozeUnSnooze, btnCompleteReminder, btnReminderTakeAction;
    private Button btnPriorityNone, btnPriorityHigh, btnPriorityLow, btnPriorityMedium;
    private RequestMaker requestMaker;
    private InputFilter filter;
    private boolean isComeFromInspection;
    private ActivityMode activityMode;
    private RelativeLayout rltRoot;
    private String reminderTitle;

    private Button btnAddAttachment, btnAddCustomField, btnCancelEditedRecord, btnSaveBottom, btnSaveRecord;
    private EditText edTxtNotes, edTxtRecurringOdometerInterval, edTxtReminderOdometer;
    private ImageView imgCancelNote, imgExpandNote, imgSaveNote;
    boolean isActivityRunning;
    boolean isFinish;
    private LinearLayout lltCompletedAndSnooze, lltCustomFieldViewGroup;
    private RelativeLayout rltLeftActions, rltRightActions, rltTabBar;
    private TextView txtAndOr1, txtAndOr2, txtNote, txtNoteValue, txtPriority, txtRecordTitle;
    private TextView txtRecurringDateIntervalUnit, txtSetRecurringReminder, txtSetReminder, txtVehicleName;
    private View viewEditableNote;

    private FirebaseAnalytics mFirebaseAnalytics;

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            v.getId();
        }
    };

    private PopupWindow popupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Get instance of sessionManager
        sessionManager = SessionManager.getInstance();
        //request maker for api
        requestMaker = RequestMaker.getInstance();
        //loading indicator
        activityIndicator = new ActivityIndicator(this);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // activity mode
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                // activity id
                id = extras.getLong("KEY_LOCAL_ID");
                //reminder title key
                reminderTitle = extras.getString("KEY_REMINDER_TITLE");

                boolean isComeFromNotification = extras.getBoolean("identifier");
                isComeFromInspection = extras.getBoolean("KEY_INSPECTION");

                if (isComeFromNotification) {
                    Reminder item = ReminderProvider.findReminderLocald(id);
                    if (item == null) {
                        // reminder not found locally when opened from a notification,
                        // so redirect to the reminder list
                        startActivity(new Intent(getApplicationContext(), ReminderList.class));
                    }
                }
            }
        } else {
            //received activity data from previous state
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            reminder = (Reminder) savedInstanceState.get("KEY_REMINDER");
            originalReminder = (Reminder) savedInstanceState.get("KEY_REMINDER_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");

        }

        initTabBar();

        // initialize view
        initView();

        suggestionInitPop();

        // to make edit text not focused by default when view is shown
        if (activityMode == ActivityMode.VIEW) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        rltRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rltRoot.getWindowVisibleDisplayFrame(r);
                int heightDiff = rltRoot.getRootView().getHeight() - (r.bottom);
                if (heightDiff > rltRoot.getRootView().getHeight() * 0.15) {
                    rltTabBar.setVisibility(View.GONE);

                    // dismiss popup while keyboard is shown
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rltTabBar.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });

        // To allow user to enter number followed by single dot only.
        filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                String reg = "[0-9]*+((\\.[0-9]?)?)||(\\.)?";

                // if not same, i.e. text entered does not matches with
                // our set of allowed characters, then return blank

                Pattern pattern = Pattern.compile(reg);

                boolean isMatch = pattern.matcher(dest).matches();

                if (!isMatch) {
                    return "";
                }
                return null;
            }

        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFinish) {
            if (activityMode == ActivityMode.ADD) {
                finish();
            }
        }

        isActivityRunning = true;

        // set listener
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        // set listener
        ReminderProvider.setProviderCallBack(reminderOnDataListCallBack);
        // set listener
        requestMaker.setRequestListener(onRequestListener);

        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            loadRecords();
        }

        recordScreenView();

        int totalBadgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (totalBadgeCount > 0) {
            BadgeUtils.setBadge(this, totalBadgeCount);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    /**
     * to load records
     */
    private void loadRecordOnly() {
        if (reminder == null) {
            if (activityMode == ActivityMode.ADD) {
                // If record does not exist then create new record
                ReminderProvider.insertAsync(
                        -1L,
                        vehicle.getVehicleId(),
                        vehicle.getOwnerUserId(),
                        sessionManager.getUserId(),
                        FileStatus.TEMP_CREATED,
                        DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                ReminderProvider.getRecordById(id, vehicle.getVehicleId(),
                        vehicle.getOwnerUserId(),
                        sessionManager.getUserId());
            }
        }

        String distUnit = vehicle.getDistanceUnit().name;
        if (distUnit.equalsIgnoreCase("Hours")) {
            edTxtReminderOdometer.setHint(distUnit);
        }
    }

    @Override
    public void recordScreenView() {
        String name = this.getClass().getSimpleName();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", name);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        ReminderProvider.removeProviderCallBack(reminderOnDataListCallBack);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        hideSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestMaker.removeRequestListener(onRequestListener);
        if (activityIndicator.isShowing())
            activityIndicator.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        try {
            applyChanges();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_REMINDER", reminder);
        outState.putSerializable("KEY_REMINDER_COPY", originalReminder);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }

    /**
     * to load records
     */
    private void loadRecords() {
        if (reminder == null) {
            if (activityMode == ActivityMode.ADD) {
                // If record does not exist then create new record
                ReminderProvider.insertAsync(
                        -1L,
                        vehicle.getVehicleId(),
                        vehicle.getOwnerUserId(),
                        sessionManager.getUserId(),
                        FileStatus.TEMP_CREATED,
                        DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                ReminderProvider.getRecordById(id, vehicle.getVehicleId(),
                        vehicle.getOwnerUserId(),
                        sessionManager.getUserId());
            }
        } else {
            setDataOnView();
        }

        String distUnit = vehicle.getDistanceUnit().name;
        if (distUnit.equalsIgnoreCase("Hours")) {
            edTxtReminderOdometer.setHint(distUnit);
        }
    }

    private List<String> stringList;
    private SuggestionAdapter suggestionAdapter;

    /**
     *  Set view
     */
    @Override
    public void initView() {
        stringList = new ArrayList<>();

        suggestionAdapter = new SuggestionAdapter(stringList);

        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        rltRoot = (RelativeLayout) findViewById(R.id.rltRoot);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        txtNote = (TextView) findViewById(R.id.txtNote);
        imgExpandNote = (ImageView) findViewById(R.id.imgExpandNote);
        txtNoteValue = (TextView) findViewById(R.id.txtNoteValue);
        lltCustomFieldViewGroup = (LinearLayout) findViewById(R.id.lltCustomFieldViewGroup);
        btnAddCustomField = (Button) findViewById(R.id.btnAddCustomField);
        viewEditableNote = findViewById(R.id.viewEditableNote);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);
        btnAddAttachment = (Button) findViewById(R.id.btnAddAttachment);

        // layout view
        edTxtReminderTitle = (EditText) findViewById(R.id.edTxtReminderTitle);

        // set reminder
        txtSetReminder = (TextView) findViewById(R.id.txtSetReminder);
        edTxtReminderDate = (EditText) findViewById(R.id.edTxtReminderDate);
        txtAndOr1 = (TextView) findViewById(R.id.txtAndOr1);
        txtAndOr2 = (TextView) findViewById(R.id.txtAndOr2);
        edTxtReminderOdometer = (EditText) findViewById(R.id.edTxtReminderOdometer);
        txtDistanceUnit1 = (TextView) findViewById(R.id.txtDistanceUnit1);
        txtDistanceUnit2 = (TextView) findViewById(R.id.txtDistanceUnit2);

        // recurring reminder
        txtSetRecurringReminder = (TextView) findViewById(R.id.txtSetRecurringReminder);
        txtRecurringDateIntervalUnit = (TextView) findViewById(R.id.txtRecurringDateIntervalUnit);
        edTxtRecurringDateInterval = (EditText) findViewById(R.id.edTxtRecurringDateInterval);
        edTxtRecurringOdometerInterval = (EditText) findViewById(R.id.edTxtRecurringOdometerInterval);

        // priority
        txtPriority = (TextView) findViewById(R.id.txtPriority);
        btnPriorityNone = (Button) findViewById(R.id.btnPriorityNone);
        btnPriorityHigh = (Button) findViewById(R.id.btnPriorityHigh);
        btnPriorityMedium = (Button) findViewById(R.id.btnPriorityMedium);
        btnPriorityLow = (Button) findViewById(R.id.btnPriorityLow);

        // optional fields
        lltCompletedAndSnooze = (LinearLayout) findViewById(R.id.lltCompletedAndSnooze);
        btnCompleteReminder = (Button) findViewById(R.id.btnCompleteReminder);
        btnSnoozeUnSnooze = (Button) findViewById(R.id.btnSnoozeUnSnooze);
        btnReminderTakeAction = (Button) findViewById(R.id.btnReminderTakeAction);
        txtSnoozedTime = (TextView) findViewById(R.id.txtSnoozedTime);

        edTxtReminderOdometer.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3)});

        Typeface appFont = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(appFont);
        btnReminderTakeAction.setTypeface(appFont);
        btnPriorityHigh.setTypeface(appFont);
        btnPriorityLow.setTypeface(appFont);
        btnPriorityNone.setTypeface(appFont);
        btnPriorityMedium.setTypeface(appFont);
        txtVehicleName.setTypeface(appFont);
        btnCancelEditedRecord.setTypeface(appFont);
        btnSaveRecord.setTypeface(appFont);
        btnSaveBottom.setTypeface(appFont);
        txtNote.setTypeface(appFont);
        txtNoteValue.setTypeface(appFont);
        btnAddCustomField.setTypeface(appFont);

        edTxtNotes.setTypeface(appFont);
        btnAddAttachment.setTypeface(appFont);
        btnCompleteReminder.setTypeface(appFont);
        btnSnoozeUnSnooze.setTypeface(appFont);
        txtSnoozedTime.setTypeface(appFont);
        txtSetReminder.setTypeface(appFont);
        txtSetRecurringReminder.setTypeface(appFont);
        txtAndOr1.setTypeface(appFont);
        txtAndOr2.setTypeface(appFont);
        edTxtReminderDate.setTypeface(appFont);
        txtPriority.setTypeface(appFont);
        txtDistanceUnit1.setTypeface(appFont);
        txtDistanceUnit2.setTypeface(appFont);
        edTxtReminderDate.setTypeface(appFont);
        edTxtReminderOdometer.setTypeface(appFont);
        txtRecurringDateIntervalUnit.setTypeface(appFont);
        edTxtRecurringDateInterval.setTypeface(appFont);
        edTxtRecurringOdometerInterval.setTypeface(appFont);
        txtDistanceUnit2.setTypeface(appFont);

        //add click listeners
        btnCancelEditedRecord.setOnClickListener(this);
        imgBtnBackToRecordList.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        btnSaveBottom.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        imgSaveNote.setOnClickListener(this);
        imgCancelNote.setOnClickListener(this);
        btnAddAttachment.setOnClickListener(this);
        imgExpandNote.setOnClickListener(this);
        txtNoteValue.setOnClickListener(this);
        btnAddCustomField.setOnClickListener(this);
        btnReminderTakeAction.setOnClickListener(this);
        edTxtReminderTitle.setOnClickListener(this);
        edTxtReminderDate.setOnClickListener(this);
        edTxtReminderOdometer.setOnClickListener(this);
        txtRecurringDateIntervalUnit.setOnClickListener(this);
        edTxtRecurringDateInterval.setOnClickListener(this);
        edTxtRecurringOdometerInterval.setOnClickListener(this);
        btnPriorityNone.setOnClickListener(this);
        btnPriorityHigh.setOnClickListener(this);
        btnPriorityMedium.setOnClickListener(this);
        btnPriorityLow.setOnClickListener(this);
        btnCompleteReminder.setOnClickListener(this);
        btnSnoozeUnSnooze.setOnClickListener(this);

        edTxtReminderTitle.setOnEditorActionListener(onEditorActionListener);
        edTxtReminderOdometer.setOnEditorActionListener(onEditorActionListener);

        // set up focus and text change listeners on edit texts
        edTxtReminderDate.setOnFocusChangeListener(onFocusChangeListener);
        edTxtNotes.addTextChangedListener(notesWatcher);
        edTxtReminderTitle.addTextChangedListener(titleWatcher);


        //set title of screen and attachment button
        txtRecordTitle.setText(getResources().getString(R.string.str_reminder));
        // attachment button title
        if (activityMode == ActivityMode.ADD) {
            btnAddAttachment.setText(getResources().getString(R.string.click_to_attachments));
        } else if (activityMode == ActivityMode.VIEW) {
            //show attachment icon
            btnAddAttachment.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.temp_clip, 0);
            btnAddAttachment.setText(getResources().getString(R.string.view_attachments));
        }
    }

    @Override
    public void setDataOnView() {
        Calendar cal = Calendar.getInstance();
        // set reminder title
        edTxtReminderTitle.setText(reminder.getTitle());

        // set reminder date
        Date date = reminder.getNextReminderDate();
        if (date != null) {
            cal.setTime(date);
            //format reminder date and set in edittext
            String strReminderDt = DateUtility.formatDate("MMM dd, yyyy", reminder.getNextReminderDate());
            edTxtReminderDate.setText(strReminderDt);
        } else {
            edTxtReminderDate.setText("");
        }

        txtRecurringDateIntervalUnit.setText(reminder.getIntervalType().getValue());

        // Init notes
        txtNoteValue.setText(reminder.getNotes());

        //init custom field
        for (CustomField cf : reminder.getCustomFields()) {
            addNewCustomView(cf);
        }

        datePickerDialog = new DatePickerDialog(ReminderDetail.this, R.style.datePickerDialogTheme, datePickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        // Hide snooze time text
        txtSnoozedTime.setVisibility(View.GONE);
        //set time text when reminder mark as snooze
        if (reminder.getCloudId() != -1L) {
            if (reminder.getSnooze() != null) {
                String nextSnoozeTime = DateUtility.formatDate("MMM dd, yyyy hh:mm:ss a", reminder.getSnooze().getNextSnoozeTime());
                String strSnoozed = getResources().getString(R.string.reminder_snoozed) + nextSnoozeTime;
                txtSnoozedTime.setText(strSnoozed);
                txtSnoozedTime.setVisibility(View.VISIBLE);
            }
        }

        formatNumberAndSetValues();

        //set priority level
        managePriorityLevel();

        //manage snooze button state
        manageSnoozeButton();

        manageActivityMode();
    }
}
