package com.DalveFen.Screens.activities;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ReminderDetail.class.getName();
    private FirebaseAnalytics mFirebaseAnalytics;

    // Intents
    private Intent intent;
    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private DrawerLayout drawerLayout;
    private ActivityIndicator activityIndicator;

    // Activity Model
    private long id;
    private Vehicle vehicle;
    private Reminder reminder;
    private Reminder originalReminder;

    // Buttons
    private Button btnPriorityNone;
    private Button btnPriorityHigh;
    private Button btnPriorityLow;
    private Button btnPriorityMedium;
    private Button btnSaveBottom;
    private Button btnAddAttachment;
    private Button btnAddCustomField;
    private Button btnSaveRecord;
    private Button btnCancelEditedRecord;
    private Button btnSaveOdometer;
    private Button btnReminderTakeAction;
    private Button btnCompleteReminder;
    private Button btnSnoozeUnSnooze;

    // EditText
    private EditText edTxtReminderTitle;
    private EditText edTxtReminderDate;
    private EditText edTxtReminderOdometer;
    private EditText edTxtRecurringDateInterval;
    private EditText edTxtRecurringOdometerInterval;
    private EditText edTxtCurrentOdometer;
    private EditText edTxtNotes;

    // TextView
    private TextView txtVehicleName;
    private TextView txtDistanceUnit1;
    private TextView txtDistanceUnit2;
    private TextView txtSetReminder;
    private TextView txtSetRecurringReminder;
    private TextView txtRecurringDateIntervalUnit;
    private TextView txtAndOr1;
    private TextView txtAndOr2;
    private TextView txtNote;
    private TextView txtNoteValue;
    private TextView txtSnoozedTime;
    private TextView txtPriority;
    private TextView txtRecordTitle;

    // ImageButtons
    private ImageButton imgBtnEditRecord;
    private ImageButton imgBtnBackToRecordList;
    private ImageButton tabMoreOption;

    // View
    private View viewEditableNote;

    // LinearLayout
    private LinearLayout lltCustomFieldViewGroup;
    private LinearLayout lltCompletedAndSnooze;

    // RelativeLayouts
    private RelativeLayout rltRoot;
    private RelativeLayout rltTabBar;
    private RelativeLayout rltLeftActions;
    private RelativeLayout rltRightActions;
    private RelativeLayout.LayoutParams tabBarParams;

    // Checkboxes
    private CheckBox cbCustomDate;
    private CheckBox selectedCheckBoxDate;
    private CheckBox selectedCheckBoxOdometer;

    // ImageView
    private ImageView imgExpandNote;
    private ImageView imgCancelNote;
    private ImageView imgSaveNote;

    // Dialogs
    private Dialog addCustomFieldDialog;
    private Dialog dialogRecurringInterval;
    private Dialog markCompleteDialog;
    private Dialog snoozeDialog;

    // Other
    private DatePickerDialog datePickerDialog;
    private String reminderTitle;
    private InputFilter filter;
    private List<String> stringList;

    // storing all Custom Field Elements Data
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    // Enums
    private ActivityMode activityMode;
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;

    // Tab Bar Flag
    private boolean isTabBarExpanded;

    boolean isActivityRunning;
    boolean isFinish;

    // True when the record is added along with a due notification
    private boolean isDueAdd;
    private boolean isComeFromInspection;
    private boolean isMarkupDialogShow;

    // Intervals Types
    private IntervalType selectedSnoozeIntervalType = IntervalType.HOUR;

    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> vehicleList, int workerTag) {
            if (vehicleList.size() > 0) {
                vehicle = vehicleList.get(0);
                if (vehicle.getCustomSectionList().size() > 0) {
                    for (CustomSections customSections : vehicle.getCustomSectionList()) {
                        TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state, 0xFFCD2D2D, 0xFF4F4F4F);
                        tabItem.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(tabItem);
                    }
                }
                txtVehicleName.setText(vehicle.getDisplayName());
                txtDistanceUnit1.setText(vehicle.getDistanceUnit().shortName);
                txtDistanceUnit2.setText(vehicle.getDistanceUnit().shortName);
                loadRecords();
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }

        }
    };

    OnDataListCallBack<Reminder> reminderOnDataListCallBack = new OnDataListCallBack<Reminder>() {
        @Override
        public void onItemListLoad(List<Reminder> reminderList, int workerTag) {
            if (reminderList.size() > 0 && workerTag == -1) {

                reminder = reminderList.get(0);
                if (activityMode == ActivityMode.ADD && reminder != null) {
                    reminder.setTitle(reminderTitle);
                }
                for (CustomField customField:reminder.getCustomFields()){
                    loadSearchPredictiveText("custom_field_keys","",""+customField.getCloudId());
                }
                try {
                    originalReminder = reminder.deepCopy();
                    if (originalReminder != null) {
                        id = reminder.getId();
                        setDataOnView();
                    }
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        ArrayList attachmentList = result.getData().getParcelableArrayListExtra("ATTACHMENTS");
                        boolean isAttachmentsChange = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);
                        reminder.getAttachments().clear();
                        reminder.getAttachments().addAll(attachmentList);
                        if (activityMode == ActivityMode.VIEW && isAttachmentsChange) {
                            activityMode = ActivityMode.EDIT;
                        }
                        manageActivityMode();
                    }
                }
            });

    View.OnClickListener customFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CustomField customField = (CustomField) view.getTag();
            switch (view.getId()) {
                case R.id.imgBtnRemoveCustomField:
                    showAlertForDeleteCustomField(customField);
                    break;
                case R.id.edTxtCustomFieldKey:
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                    break;
                case R.id.edTxtCustomFieldValue:
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    showKeyboard(getApplicationContext(), (EditText) view);
                    break;
            }

        }
    };

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            switch (textView.getId()) {
                case R.id.edTxtReminderTitle:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtReminderTitle.clearFocus();
                        edTxtReminderDate.requestFocus();
                        return true;
                    }
                    break;
                case R.id.edTxtReminderOdometer:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtReminderOdometer.clearFocus();
                        edTxtRecurringOdometerInterval.requestFocus();
                        edTxtRecurringOdometerInterval.setSelection(edTxtRecurringOdometerInterval.getText().toString().length());
                        return true;
                    }
                    break;
            }
            return false;
        }
    };

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            view.getId();
        }
    };

    private final DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {


        // when a date is picked, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {


            Calendar calendar = Calendar.getInstance();
            calendar.set(selectedYear, selectedMonth, selectedDay);
            if (isMarkupDialogShow) {
                String selectedDate = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime());
                cbCustomDate.setText(selectedDate);
                isMarkupDialogShow = false;
            } else {
                reminder.setNextReminderDate(calendar.getTime());
                String selectedDate = DateUtility.formatDate("MMM dd, yyyy", reminder.getNextReminderDate());
                edTxtReminderDate.setText(selectedDate);
                edTxtReminderOdometer.requestFocus();
                edTxtReminderOdometer.setSelection(edTxtReminderOdometer.getText().toString().length());
            }
        }
    };

    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String reqTag) {

        }

        @Override
        public void onResponse(String reqTag, String response, Map<String, Object> otherParam) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (reqTag.equalsIgnoreCase("addReminder")) {
                    parseAddRecord(jsonObject);
                } else if (reqTag.equalsIgnoreCase("sendDueReminderNotification")) {
                    activityIndicator.dismissWithMessage(R.string.reminder_notification_send);
                    if (isDueAdd) {
                        ReminderProvider.updateByLocalId(sessionManager.getUserId(), reminder, FileStatus.SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                            @Override
                            public void onResult(int wrokerTag) {
                                activityIndicator.dismissWithMessage(R.string.saved);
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
                        isDueAdd = false;
                    }
                } else if (reqTag.equalsIgnoreCase("updateReminder")) {
                    parseUpdateRecord(jsonObject);
                    loadSearchPredictiveText("reminder", "title");
                    loadSearchPredictiveText("reminder", "notes");
                    for (CustomField customField:reminder.getCustomFields()){
                        loadSearchPredictiveText("custom_field_keys","",""+customField.getCloudId());
                    }
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else if (reqTag.equalsIgnoreCase("completReminder")) {
                    parseMarkCompleteReminder(jsonObject);
                } else if (reqTag.equalsIgnoreCase("snoozeReminder") || reqTag.equalsIgnoreCase("unSnoozeReminder")) {
                    parseSnoozeUnSnoozeReminder(jsonObject);
                }else if (reqTag.equalsIgnoreCase("searchPredictiveText")) {
                    parseGetAllPredictive(response);
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String reqTag, Exception error, Map<String, Object> otherParam) {
            activityIndicator.dismiss();
        }
    };
    List<FolderInformation> folderInformationList = new ArrayList<>();

    private long folderId = 0;
    Dialog mSnoozeIntervalDialog = null;
    TextWatcher notesWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (activityMode != ActivityMode.VIEW && edTxtNotes.equals(getCurrentFocus())) {
                filter(editable.toString(), "notes", "");
            }
        }
    };
    TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (activityMode != ActivityMode.VIEW && edTxtReminderTitle.equals(getCurrentFocus())) {
                filter(editable.toString(), "title", "");
            }
        }
    };


    private static final List<String> recurringIntervals = new ArrayList<>();
    private static final List<String> snoozeIntervals = new ArrayList<>();

    static {
        recurringIntervals.add(IntervalType.DAY.getValue());
        recurringIntervals.add(IntervalType.MONTH.getValue());
        recurringIntervals.add(IntervalType.YEAR.getValue());

        snoozeIntervals.add(IntervalType.HOUR.getValue());
        snoozeIntervals.add(IntervalType.DAY.getValue());
        snoozeIntervals.add(IntervalType.MONTH.getValue());
        snoozeIntervals.add(IntervalType.YEAR.getValue());
    }

    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private SuggestionAdapter suggestionAdapter;
    private EditText etSuggestionCustomFieldValue;
    private Button btnDismiss = null;
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }

        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            popupWindow.dismiss();
            dismissKeyBoard();
            if (edTxtNotes.hasFocus()) {
                edTxtNotes.clearFocus();
                edTxtNotes.setText(suggestionAdapter.suggestionList.get(position));
            }else if (edTxtReminderTitle.hasFocus()) {
                edTxtReminderTitle.clearFocus();
                edTxtReminderTitle.setText(suggestionAdapter.suggestionList.get(position));
            }else if (etSuggestionCustomFieldValue.hasFocus()){
                etSuggestionCustomFieldValue.clearFocus();
                etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
            }
        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }
    };
    Dialog mUnitTypeDialog=null;
    TextWatcher customFieldValueWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (activityMode != ActivityMode.VIEW) {
                String customFieldId="";
                    for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
                        CustomView customView = entry.getValue();
                        CustomField customFieldNew = entry.getKey();
                        if (customView.edTxtCustomFieldValue.hasFocus()){
                            etSuggestionCustomFieldValue=customView.edTxtCustomFieldValue;
                            customFieldId=String.valueOf(customFieldNew.getCloudId());
                        }

                }
                filter("custom_field_keys", editable.toString(),customFieldId,customFieldId);
            }
        }
    };

}
