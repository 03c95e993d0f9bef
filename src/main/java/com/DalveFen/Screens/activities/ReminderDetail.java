package com.DalveFen.Screens.activities;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.ReminderPriority;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.DecimalDigitsInputFilter;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of most form controls in initView and as the item click
 * listener of the tab grid in initTabBar. As a result, onClick routes by view id and onItemClick
 * routes by tab name.
 */
public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag; used for the per-image upload progress messages written during saveRecordOnline.
     */
    private static final String TAG = ReminderDetail.class.getName();
    /**
     * Created in onCreate. recordScreenView logs one screen_view event with this class's simple
     * name each time onResume runs.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    // Intents
    private Intent intent;
    /**
     * Shared request sender. onResume installs onRequestListener on it and onDestroy removes it,
     * so replies to addReminder, updateReminder, completReminder, snooze, unsnooze,
     * due-notification and predictive-text requests all arrive in that one listener, told apart by
     * tag. Requests that pass their own listener (custom field definitions, odometer update,
     * delete) bypass it.
     */
    private RequestMaker requestMaker;
    /**
     * Session singleton supplying the user, vehicle id, device id, OAuth token, language and
     * record quota used by every request built on this screen.
     */
    private SessionManager sessionManager;
    private DrawerLayout drawerLayout;
    /**
     * Single progress overlay shared by all saves and requests. Each reply path dismisses it, and
     * onDestroy dismisses it too if it is still showing.
     */
    private ActivityIndicator activityIndicator;

    // Activity Model
    private long id;
    /**
     * Vehicle the reminder belongs to. It is null until VehicleProvider answers or saved state
     * restores it, and most methods dereference it, so loadRecords and every request builder must
     * run only after it is set.
     */
    private Vehicle vehicle;
    /**
     * Working copy that the form edits. applyChanges copies field values into it, the date picker
     * writes the date into it directly, and every save sends its state.
     */
    private Reminder reminder;
    /**
     * Snapshot of the last loaded or saved state, produced with deepCopy. isAnyChanges compares
     * against it, and showAlertForNavigate restores reminder from it when the user discards edits,
     * so it must be refreshed after each successful save.
     */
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
    /**
     * Assigned only when the mark-complete dialog is built. Its visibility doubles as the flag
     * telling that dialog's odometer handlers whether the current-odometer field is being edited.
     */
    private Button btnSaveOdometer;
    /**
     * Opens the bottom action sheet from takeImageDialog. manageActivityMode hides it in ADD mode,
     * and the sheet's complete and snooze actions also refuse reminders without a cloud id.
     */
    private Button btnReminderTakeAction;
    private Button btnCompleteReminder;
    /**
     * Label and background reflect whether reminder currently has a snooze; manageSnoozeButton
     * sets both after every redraw.
     */
    private Button btnSnoozeUnSnooze;

    // EditText
    private EditText edTxtReminderTitle;
    private EditText edTxtReminderDate;
    private EditText edTxtReminderOdometer;
    /**
     * Holds the recurring interval count only; its unit (day, month or year) lives in
     * txtRecurringDateIntervalUnit and in reminder's interval type.
     */
    private EditText edTxtRecurringDateInterval;
    private EditText edTxtRecurringOdometerInterval;
    /**
     * Belongs to the mark-complete dialog, not the main form, and is reassigned each time that
     * dialog is built.
     */
    private EditText edTxtCurrentOdometer;
    /**
     * Editor inside the expandable note overlay. Its text reaches txtNoteValue only when
     * imgSaveNote is pressed, and applyChanges reads notes from txtNoteValue, so text left in the
     * overlay is not saved.
     */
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
    /**
     * Shown only for reminders with a cloud id and a snooze, with the next snooze time appended to
     * the label text.
     */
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
    /**
     * Row with the complete and snooze buttons; manageActivityMode hides it in ADD mode, where the
     * record has not been saved yet.
     */
    private LinearLayout lltCompletedAndSnooze;

    // RelativeLayouts
    private RelativeLayout rltRoot;
    /**
     * Bottom tab bar. It is hidden while the soft keyboard covers more than 15% of the screen, and
     * it slides by changing its bottom margin through tabBarParams.
     */
    private RelativeLayout rltTabBar;
    private RelativeLayout rltLeftActions;
    /**
     * Header action groups. They are made invisible while the note overlay is open and shown again
     * when the overlay closes.
     */
    private RelativeLayout rltRightActions;
    /**
     * Layout parameters of the tab bar. The vehicle callback and the More tab animation change its
     * bottom margin and height in place.
     */
    private RelativeLayout.LayoutParams tabBarParams;

    // Checkboxes
    private CheckBox cbCustomDate;
    /**
     * Date option last chosen in the mark-complete dialog. When the user unchecks a date box, its
     * listener re-applies this one, so one date option stays checked.
     */
    private CheckBox selectedCheckBoxDate;
    /**
     * Odometer option last chosen in the mark-complete dialog; it plays the same role for the
     * odometer checkboxes as selectedCheckBoxDate does for dates.
     */
    private CheckBox selectedCheckBoxOdometer;

    // ImageView
    private ImageView imgExpandNote;
    private ImageView imgCancelNote;
    /**
     * Acts as a pencil in VIEW, switching to EDIT, and as a commit check in other modes.
     * makeExpandedNoteViewEditable and makeExpandedNoteViewNonEditable swap its icon.
     */
    private ImageView imgSaveNote;

    // Dialogs
    private Dialog addCustomFieldDialog;
    private Dialog dialogRecurringInterval;
    private Dialog markCompleteDialog;
    /**
     * Each dialog field here is set to null in its dismiss listener. The matching show method
     * builds the dialog only when the field is null, so it ignores calls while a dialog is open
     * and rebuilds it with fresh values next time.
     */
    private Dialog snoozeDialog;

    // Other
    private DatePickerDialog datePickerDialog;
    /**
     * Title passed in KEY_REMINDER_TITLE. It is applied to the newly inserted reminder in ADD mode
     * and is null when the extra is absent.
     */
    private String reminderTitle;
    /**
     * Input filter built in onCreate. manageActivityMode installs it on the reminder odometer
     * field in ADD and EDIT, replacing the DecimalDigitsInputFilter that initView set.
     */
    private InputFilter filter;
    /**
     * Backing list handed to suggestionAdapter in initView; the adapter's filterList later
     * replaces what it shows.
     */
    private List<String> stringList;

    // storing all Custom Field Elements Data
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * Fields removed from the screen by removeCustomView. customFieldViewMap is a LinkedHashMap,
     * and parseUpdateRecord first drops these fields from it and then pairs the remaining rows, in
     * insertion order, with the server's returned fields.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    // Enums
    private ActivityMode activityMode;
    /**
     * Scope picked in the add-custom-field dialog. It is NONE until that dialog opens, where it
     * defaults to CURRENT_RECORD, and addNewCustomField receives it.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;

    // Tab Bar Flag
    private boolean isTabBarExpanded;

    /**
     * True between onResume and onStop. The delayed runnable in parseAddRecord checks it before
     * navigating back.
     */
    boolean isActivityRunning;
    /**
     * Set when an add finished while the screen was stopped. onResume then finishes the screen if
     * it is still in ADD mode.
     */
    boolean isFinish;

    // True when the record is added along with a due notification
    private boolean isDueAdd;
    /**
     * Read from KEY_INSPECTION. When it is set, discarding edits in showAlertForNavigate opens
     * ReminderList instead of restoring the loaded state.
     */
    private boolean isComeFromInspection;
    /**
     * Routes the next date picker result. When true, the result goes to the custom date box of the
     * mark-complete dialog; when false, it goes to the reminder's next date. It is cleared once
     * the mark-complete branch uses a result.
     */
    private boolean isMarkupDialogShow;

    // Intervals Types
    private IntervalType selectedSnoozeIntervalType = IntervalType.HOUR;

    /**
     * Receives the vehicle requested in onResume. An empty list closes the screen. Otherwise the
     * first vehicle is kept, one extra tab is added per custom section, the header labels and
     * badges are refreshed, and loadRecords runs now that vehicle ids are available.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> vehicleList, int workerTag) {
            if (vehicleList.size() > 0) {
                vehicle = vehicleList.get(0);
                if (vehicle.getCustomSectionList().size() > 0) {
                    for (CustomSections customSections : vehicle.getCustomSectionList()) {
                        // Custom-section tabs share the schedule icons and carry their section id.
                        // onItemClick stores that id in the session before opening ViewTripLog for
                        // such a tab.
                        TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state, 0xFFCD2D2D, 0xFF4F4F4F);
                        tabItem.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(tabItem);
                    }
                }
                txtVehicleName.setText(vehicle.getDisplayName());
                txtDistanceUnit1.setText(vehicle.getDistanceUnit().shortName);
                txtDistanceUnit2.setText(vehicle.getDistanceUnit().shortName);
                // loadRecords reads vehicle ids and the distance unit, so it must run after the
                // assignment above.
                loadRecords();
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
            // Runs for both outcomes. With more than 10 tabs the bar gets the taller height and
            // the matching negative bottom margin; the More tab's collapse animation targets the
            // same dimension.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }

        }
    };

    /**
     * Receives reminder lists from ReminderProvider. Only lists delivered with worker tag -1 are
     * taken, and only their first reminder is used; other tags are ignored.
     */
    OnDataListCallBack<Reminder> reminderOnDataListCallBack = new OnDataListCallBack<Reminder>() {
        @Override
        public void onItemListLoad(List<Reminder> reminderList, int workerTag) {
            if (reminderList.size() > 0 && workerTag == -1) {

                reminder = reminderList.get(0);
                // A newly inserted reminder takes the title passed by the caller, so a screen
                // opened with a title starts with it filled in; applyChanges later overwrites it
                // from the title field.
                if (activityMode == ActivityMode.ADD && reminder != null) {
                    reminder.setTitle(reminderTitle);
                }
                // Requests cached suggestions for each custom field, keyed by its cloud id, so
                // that field's value box can offer autocomplete.
                for (CustomField customField:reminder.getCustomFields()){
                    loadSearchPredictiveText("custom_field_keys","",""+customField.getCloudId());
                }
                // The form is filled only after originalReminder exists, because isAnyChanges and
                // the cancel path depend on it. A CopyException leaves the form empty and id
                // unchanged.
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

    /**
     * Registered as a field initializer, which meets the AndroidX rule that result launchers are
     * registered before the activity starts. AttachmentDetail returns the full attachment list,
     * which replaces reminder's list in place. The screen moves from VIEW to EDIT only when
     * IS_ATTACHMENTS_CHANGED is true, and the mode is re-applied for every OK result.
     */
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

    /**
     * Each custom row's views carry their CustomField as a tag, set in addNewCustomView. The
     * remove button asks for confirmation. Tapping a key switches to EDIT only for record-scoped
     * fields, whose names are editable. Tapping a value always switches to EDIT and opens the
     * keyboard on it.
     */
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

    /**
     * IME Next on the title moves focus to the date field. On the reminder odometer it moves to
     * the recurring odometer with the cursor at the end. Returning true consumes the action; any
     * other action or field returns false so the default handling runs.
     */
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

    /**
     * Shared by the reminder date field and the mark-complete dialog. Calendar.getInstance starts
     * at the current moment, so only year, month and day are replaced and the time of day stays as
     * now. The month arrives zero-based from DatePicker, which is also what Calendar.set expects.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {


        // when a date is picked, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {


            Calendar calendar = Calendar.getInstance();
            calendar.set(selectedYear, selectedMonth, selectedDay);
            // When the mark-complete dialog opened the picker, only the custom date checkbox text
            // changes. The reminder itself is untouched and the flag is cleared for the next use.
            if (isMarkupDialogShow) {
                String selectedDate = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime());
                cbCustomDate.setText(selectedDate);
                isMarkupDialogShow = false;
            } else {
                // Otherwise the date goes straight into reminder, because applyChanges never reads
                // the date field. Focus then moves on to the odometer field with the cursor at its
                // end.
                reminder.setNextReminderDate(calendar.getTime());
                String selectedDate = DateUtility.formatDate("MMM dd, yyyy", reminder.getNextReminderDate());
                edTxtReminderDate.setText(selectedDate);
                edTxtReminderOdometer.requestFocus();
                edTxtReminderOdometer.setSelection(edTxtReminderOdometer.getText().toString().length());
            }
        }
    };

    /**
     * Single listener for requests sent without their own listener. It dispatches by tag with
     * case-insensitive matching, so tags must match the spellings used when posting, such as
     * completReminder. A reply that is not valid JSON dismisses the overlay with the fail message.
     */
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
                    // Reached after the user agreed to send a due notification. When isDueAdd
                    // marks a reminder that was just added, the local row is marked SYNCED only
                    // now. The screen then either starts the tab intent stored by
                    // saveRecordOnlineOrOffline, or goes back and broadcasts the ADD change 1200
                    // ms later.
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
                        // Cleared right after the local write is started, so a later notification
                        // sent for an updated reminder skips this path.
                        isDueAdd = false;
                    }
                } else if (reqTag.equalsIgnoreCase("updateReminder")) {
                    // After an update, the title, notes and per-field suggestion caches are
                    // refreshed from the server. If a tab switch is pending, the next screen
                    // starts at once, without waiting for parseUpdateRecord's provider callbacks.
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
                    // Predictive-text replies carry their own table, column and custom id, so this
                    // one handler serves title, notes and custom field requests alike.
                    parseGetAllPredictive(response);
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        // Network failures for these tags only hide the progress overlay; no message is shown.
        @Override
        public void onError(String reqTag, Exception error, Map<String, Object> otherParam) {
            activityIndicator.dismiss();
        }
    };
    /**
     * Folder chain shown in the add-custom-field spinner: first the session's folder, then its
     * ancestors as found by getAllFolderInformation.
     */
    List<FolderInformation> folderInformationList = new ArrayList<>();

    /**
     * Folder used for folder-scoped custom fields, where 0 means none. The folder spinner sets it,
     * the other scope buttons reset it to 0, and addNewCustomField sends it as folder_id.
     */
    private long folderId = 0;
    /**
     * Snooze unit picker. It is non-null while shown, so the string overload of
     * openItemPickerDialog ignores repeat calls.
     */
    Dialog mSnoozeIntervalDialog = null;
    /**
     * Looks up note suggestions only outside VIEW and only while the notes editor has focus. Text
     * written into the editor programmatically while it is unfocused therefore does not open the
     * popup.
     */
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
    /**
     * Title counterpart of notesWatcher. It searches the reminder title column only while the
     * title field has focus outside VIEW.
     */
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


    /**
     * Labels for the recurring unit picker. Their order (DAY, MONTH, YEAR) is what
     * selectRecurringInterval maps indexes 0, 1 and 2 back to.
     */
    private static final List<String> recurringIntervals = new ArrayList<>();
    /**
     * Labels for the snooze unit picker. Positions 0 to 3 map to HOUR, DAY, MONTH and YEAR in the
     * string overload of openItemPickerDialog, and the label is read back from this list by
     * position.
     */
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

    /**
     * One suggestion popup shared by the title, the notes and the text custom fields. It is
     * anchored under whichever of them has focus when results arrive, and most taps and keyboard
     * changes dismiss it.
     */
    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Custom value field that last received suggestions. It is set when a text row is created and
     * re-pointed by customFieldValueWatcher to the focused row.
     */
    private EditText etSuggestionCustomFieldValue;
    private Button btnDismiss = null;
    /**
     * A tapped suggestion replaces the whole text of the focused field. Focus is cleared before
     * setText, so the title and notes watchers, which require focus, do not search again for the
     * inserted text.
     */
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
    /**
     * Option picker for drop-down custom fields; non-null while shown, so a second touch does not
     * open another one.
     */
    Dialog mUnitTypeDialog=null;
    /**
     * Finds which custom value field has focus, makes it the suggestion anchor, and uses its cloud
     * id as both column and id of the lookup in the custom_field_keys table. When no row has
     * focus, the id stays empty and the lookup uses an empty column and id.
     */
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
                filter("custom_field_keys", customFieldId, editable.toString(), customFieldId);
            }
        }
    };

    /**
     * Order matters here. Session and request helpers come first, then activityMode and ids from
     * extras or saved state, because initView chooses the attachment button label from
     * activityMode. The tab bar and suggestion popup must exist before any listener can touch
     * them.
     */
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
            // Fresh start: KEY_ACTIVITY_MODE selects ADD, EDIT or VIEW, and KEY_LOCAL_ID names the
            // local row to load.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // activity mode
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                // activity id
                id = extras.getLong("KEY_LOCAL_ID");
                //reminder title key
                reminderTitle = extras.getString("KEY_REMINDER_TITLE");

                // identifier marks a launch from a notification. If the local row is gone, the
                // reminder list opens instead; finish() does not stop the rest of onCreate, which
                // still builds the views.
                boolean isComeFromNotification = extras.getBoolean("identifier");
                isComeFromInspection = extras.getBoolean("KEY_INSPECTION");

                if (isComeFromNotification) {
                    Reminder item = ReminderProvider.findReminderLocald(id);
                    if (item == null) {
                        // reminder not found locally when opened from a notification,
                        // so redirect to the reminder list
                        startActivity(new Intent(getApplicationContext(), ReminderList.class));
                        finish();
                    }
                }
            }
        } else {
            //received activity data from previous state
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            // Restoring reminder, its copy and vehicle lets onResume skip the vehicle query and
            // redraw the form straight from loadRecords. This is also how a copy made from the
            // popup menu survives recreate().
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
            // Keeps the keyboard closed and pans the window when a record opens for reading.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Treats the window as keyboard-covered when more than 15% of the root height lies below
        // the visible frame. Example: root height 2000 and visible bottom 1600 give 400, which is
        // more than 300, so the tab bar hides and any suggestion popup closes. Otherwise the bar
        // reappears after 100 ms.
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

    /**
     * Re-registers the provider callbacks that onPause removed and reinstalls onRequestListener,
     * then loads the vehicle if it is not known yet or redraws through loadRecords. Because
     * setDataOnView runs again on every resume, custom rows are reused through customFieldViewMap
     * rather than added twice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A save that completed while the screen was stopped set isFinish; an ADD screen then
        // closes instead of showing the finished record.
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
            // The vehicle reply arrives in vehicleOnDataListCallBack, which then calls
            // loadRecords.
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            loadRecords();
        }

        recordScreenView();

        // The launcher badge shows the total of all vehicles' badges and is cleared when that
        // total is zero.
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

    /**
     * Logs a Firebase screen_view event whose screen_name is this class's simple name.
     */
    @Override
    public void recordScreenView() {
        String name = this.getClass().getSimpleName();

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", name);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    /**
     * Provider callbacks are removed while paused so that list results do not reach a hidden
     * screen. The request listener stays until onDestroy, so replies to an in-flight save are
     * still handled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        ReminderProvider.removeProviderCallBack(reminderOnDataListCallBack);
    }

    /**
     * Marks the screen as not visible for parseAddRecord's delayed navigation and closes the
     * keyboard.
     */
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

    /**
     * Unsaved form values are written into reminder first so they survive recreation. Any
     * throwable is swallowed, for example when reminder has not loaded yet and applyChanges cannot
     * read it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
        try {
            applyChanges();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // These keys are read back in onCreate; reminder, its copy and the vehicle go through
        // putSerializable.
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
        // Vehicles whose distance unit is named Hours show that word as the odometer hint.
        if (distUnit.equalsIgnoreCase("Hours")) {
            edTxtReminderOdometer.setHint(distUnit);
        }
    }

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

        // Initial filter for the odometer; manageActivityMode replaces it with filter in ADD and
        // EDIT.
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

        // Only the title and the reminder odometer handle IME Next themselves.
        edTxtReminderTitle.setOnEditorActionListener(onEditorActionListener);
        edTxtReminderOdometer.setOnEditorActionListener(onEditorActionListener);

        // set up focus and text change listeners on edit texts
        edTxtReminderDate.setOnFocusChangeListener(onFocusChangeListener);
        // These watchers drive the suggestion popup; the popup's dismiss button can detach them
        // for the rest of the screen's life.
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

    /**
     * Copies reminder into the form and ends with manageActivityMode, which must come last. In
     * EDIT or ADD it strips the grouping that formatNumberAndSetValues just added; in VIEW it
     * locks the fields. Custom rows are added or refreshed one by one through addNewCustomView.
     */
    @Override
    public void setDataOnView() {
        // Defaults to now, so the date picker opens on today when the reminder has no date.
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

        // Shows only the unit text; the interval count is written by formatNumberAndSetValues.
        txtRecurringDateIntervalUnit.setText(reminder.getIntervalType().getValue());

        // Init notes
        txtNoteValue.setText(reminder.getNotes());

        //init custom field
        for (CustomField cf : reminder.getCustomFields()) {
            addNewCustomView(cf);
        }

        // Rebuilt on each redraw so the picker starts at the reminder's current date. The
        // mark-complete dialog reuses this same instance.
        datePickerDialog = new DatePickerDialog(ReminderDetail.this, R.style.datePickerDialogTheme, datePickerListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        // Hide snooze time text
        txtSnoozedTime.setVisibility(View.GONE);
        //set time text when reminder mark as snooze
        if (reminder.getCloudId() != -1L) {
            // Snooze info is shown only for reminders known to the server, that is with a cloud id
            // other than -1.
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


    /**
     * Stores the intent to open after a successful save, then requires a title and picks the
     * online or offline save by connectivity. It uses reminder as it stands and does not call
     * applyChanges.
     */
    @Override
    public void saveRecordOnlineOrOffline(Intent intentClicked){
        intent=intentClicked;
        if (TextUtils.isEmpty(reminder.getTitle())) {
            edTxtReminderTitle.setError(getResources().getString(R.string.title_required));
        } else {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                saveRecordOnline();
            } else {
                saveRecordOffline();
            }
        }
    }

    /**
     * Broadcasts a reminder change with -1 for both title and vehicle ids.
     */
    private void notifyContentDataChanged(ActionType actionType) {
        notifyContentDataChanged(-1, -1, actionType, RecordType.REMINDER);
    }

    /**
     * Builds the content URI through Utility.getContentUri and notifies the ContentResolver, so
     * registered content observers learn about the change.
     */
    private void notifyContentDataChanged(long titleId, long vehicleId, ActionType actionType, RecordType recordType) {
        Uri uri = Utility.getContentUri(titleId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Only vehicle updates with a real vehicle id are handled. The vehicle is fetched again and,
     * if it is still the one shown, the header, units and badges are refreshed.
     */
    @Override
    public void onContentDataChanged(long titleId, long vehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(titleId, vehicleId, actionType, recordType);
        if (vehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), (result, cursorResult) -> {
                if (result.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                    vehicle = result.get(0);
                    txtVehicleName.setText(vehicle.getDisplayName());
                    txtDistanceUnit1.setText(vehicle.getDistanceUnit().shortName);
                    txtDistanceUnit2.setText(vehicle.getDistanceUnit().shortName);
                    sessionManager.setReminderBadge(vehicle.getReminderBadge());
                    sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                    tabGridAdapter.notifyDataSetChanged();
                    setReminderBadge(vehicle.getReminderBadge());
                }
            });
        }
    }
    /**
     * Any tap first closes the suggestion popup. In VIEW, taps on the title, odometer, interval
     * and recurring fields switch to EDIT and focus the tapped field, so a viewer starts editing
     * by touching a value.
     */
    @Override
    public void onClick(View v) {
        if(popupWindow!=null){
            popupWindow.dismiss();
        }
        switch (v.getId()) {

            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;
            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                // Opens the copy, edit, email and delete menu.
                showPopupMenu(v);

                break;
            case R.id.imgExpandNote:
            // Opens the note overlay with the current note text and the cursor at its end, hiding
            // the header actions while the overlay covers them.
            case R.id.txtNoteValue:
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(txtNoteValue.getText());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtNoteValue.getText().toString().length());

                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;
            case R.id.imgSaveNote:
                // In VIEW this overlay button is a pencil that switches to EDIT. Otherwise it
                // commits the edited note into txtNoteValue, from which applyChanges reads notes,
                // and closes the overlay.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                    edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtNotes);
                } else {
                    hideSoftKeyboard(this);
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgCancelNote:
                // Closing without saving leaves txtNoteValue as it was.
                hideSoftKeyboard(this);
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;
            case R.id.edTxtReminderTitle:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtReminderTitle.requestFocus();
                }
                break;
            case R.id.edTxtReminderDate:
                // After the switch, the picker opens only with edit permission, since
                // manageActivityMode falls back to VIEW without it. In edit modes the picker opens
                // directly, with the keyboard closed.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    if(hasEditPermission(vehicle)) {
                        datePickerDialog.show();
                    }
                } else {
                    hideSoftKeyboard(this);
                    datePickerDialog.show();
                }
                break;
            case R.id.edTxtReminderOdometer:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtReminderOdometer.requestFocus();
                    edTxtReminderOdometer.setSelection(edTxtReminderOdometer.getText().toString().length());
                }
                break;
            case R.id.edTxtRecurringDateInterval:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtRecurringDateInterval.requestFocus();
                    edTxtRecurringDateInterval.setSelection(edTxtRecurringDateInterval.getText().toString().length());
                }
                break;
            case R.id.edTxtRecurringOdometerInterval:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtRecurringOdometerInterval.requestFocus();
                    edTxtRecurringOdometerInterval.setSelection(edTxtRecurringOdometerInterval.getText().toString().length());
                }
                break;
            case R.id.btnAddAttachment:
                // AttachmentDetail receives the attachment list and the vehicle's permission; its
                // result is handled by activityResultLauncher.
                dismissKeyBoard();
                Intent attachmentIntent = new Intent(getApplicationContext(), AttachmentDetail.class);
                attachmentIntent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<? extends Parcelable>) reminder.getAttachments());
                attachmentIntent.putExtra("CURRENT_POSITION", 0);
                attachmentIntent.putExtra("WILL_IMAGE_ZOOM", false);
                attachmentIntent.putExtra("PERMISSION", vehicle.getPermission());
                activityResultLauncher.launch(attachmentIntent);
                break;
            case R.id.btnReminderTakeAction:
                // The action sheet needs edit permission.
                if(hasEditPermission(vehicle)) {
                    takeImageDialog();
                }
                break;
            case R.id.btnPriorityNone:
                // Each priority button stores its level and repaints the segmented control; from
                // VIEW it also switches to EDIT. Clearing focus afterwards leaves no text field
                // focused behind the choice.
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.NONE);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.NONE);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;

            case R.id.btnPriorityLow:
                // Same flow as the NONE button, storing LOW.
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.LOW);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.LOW);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;
            case R.id.btnPriorityMedium:
                // Same flow as the NONE button, storing MEDIUM.
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.MEDIUM);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.MEDIUM);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;
            case R.id.btnPriorityHigh:
                // Same flow as the NONE button, storing HIGH.
                if(hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        reminder.setReminderPriority(ReminderPriority.HIGH);
                        managePriorityLevel();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        reminder.setReminderPriority(ReminderPriority.HIGH);
                        managePriorityLevel();
                    }

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        currentFocusView.clearFocus();
                    }
                }
                break;
            case R.id.txtRecurringDateIntervalUnit:
                // Switches to EDIT when viewing, then opens the DAY, MONTH, YEAR picker.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                }
                selectRecurringInterval();
                break;
            case R.id.btnAddCustomField:
                // Opens the add-custom-field dialog; the button itself is hidden in VIEW by
                // makeViewNonEditable.
                showAddCustomFieldDialog();
                break;

            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                // Form values are applied first so that validation and the change check see them.
                // The title must not be empty and every custom field needs a name; the alert gives
                // the 1-based position, so an empty second field reports 2.
                applyChanges();
                if (TextUtils.isEmpty(reminder.getTitle())) {
                    edTxtReminderTitle.setError(getResources().getString(R.string.title_required));
                    return;
                }
                for(CustomField customField:reminder.getCustomFields()){
                    if(TextUtils.isEmpty(customField.getName())){
                        showAlertMessage(getResources().getString(R.string.alert),reminder.getCustomFields().indexOf(customField)+1+" Number of Custom Name "+getResources().getString(R.string.cant_not_be_blank));
                        return;
                    }
                }
                View currentFocusView = getCurrentFocus();
                hideSoftKeyboard(this);
                if (currentFocusView != null) {
                    currentFocusView.clearFocus();
                }
                // A new record is always saved. An existing one is saved only when its JSON
                // differs from originalReminder; otherwise the screen just returns to VIEW.
                if (activityMode == ActivityMode.ADD) {
                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        saveRecordOnline();
                    } else {
                        saveRecordOffline();
                    }
                } else {
                    if (isAnyChanges()) {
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
                break;
            case R.id.btnCancelEditedRecord:
                // Edits are applied before comparing, so unsaved typing counts as a change and
                // triggers the save-or-discard prompt. Without changes, an ADD screen closes and
                // the other modes return to VIEW.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want), ActivityType.SERVICE);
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
        }
    }

    /**
     * ADD and EDIT unlock the form and install filter on the odometer. ADD also hides the complete
     * and snooze row and the action button, and shows the bottom save button after
     * makeViewEditable hid it, so the order matters. EDIT without edit permission is downgraded to
     * VIEW without repainting. VIEW locks the form and relabels the attachment button.
     */
    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                makeViewEditable();
                edTxtReminderOdometer.setFilters(new InputFilter[] { filter });
                lltCompletedAndSnooze.setVisibility(View.GONE);
                btnReminderTakeAction.setVisibility(View.GONE);
                btnSaveBottom.setVisibility(View.VISIBLE);
                break;
            case EDIT:
                if(hasEditPermission(vehicle)){
                    edTxtReminderOdometer.setFilters(new InputFilter[] { filter });
                    makeViewEditable();
                    btnAddAttachment.setText(getResources().getString(R.string.edit_attachments));
                    btnAddAttachment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.temp_clip, 0);
                }else{
                    activityMode = ActivityMode.VIEW;
                }
                break;
            case VIEW:
                btnAddAttachment.setText(getResources().getString(R.string.view_attachments));
                btnAddAttachment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.temp_clip, 0);
                makeViewNonEditable();
                break;
        }
    }

    /**
     * Creates the row for a field the first time it is seen and keeps it in customFieldViewMap;
     * later calls only refresh the key and value text, so setDataOnView can run repeatedly. It
     * ends by applying the current mode to all rows.
     */
    private void addNewCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field_reminder, null);
            customView = new CustomView(view);
            customView.imgBtnRemoveCustomField = (ImageButton) view.findViewById(R.id.imgBtnRemoveCustomField);
            customView.edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            customView.edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);
            customView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            customView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);
            // Drop-down fields read their options from the field's data as a JSON array, take the
            // first option when the value is empty, and cannot be typed into. Touching the value
            // opens the option picker instead.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.edTxtCustomFieldValue.setFocusable(false);
                customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldValue.setCursorVisible(false);
                List<String> stringList = new ArrayList<>();
                try {
                    JSONArray jsonarray = new JSONArray(customField.getData());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        stringList.add(jsonarray.getString(i));
                    }
                    if (TextUtils.isEmpty(customField.getValue())) {
                        customField.setValue(stringList.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                customView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Outside ADD, the touch switches to EDIT first. Returning false lets the
                        // touch continue to the view's own handling.
                        if(activityMode!=ActivityMode.ADD){
                            activityMode = ActivityMode.EDIT;
                            manageActivityMode();
                        }
                        EditText editText = (EditText) v;
                        View currentFocusView = getCurrentFocus();
                        if (currentFocusView != null) {
                            currentFocusView.clearFocus();
                        }
                        openItemPickerDialog(editText,"", getResources().getString(R.string.select_currency_unit), stringList);
                        return false;
                    }
                });
            } else {
                // Text fields get the shared click listener and value watcher, and the newest one
                // becomes the suggestion anchor until focus picks another.
                customView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                customView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            customView.edTxtCustomFieldKey.setText(customField.getName());

            customView.edTxtCustomFieldValue.setText(customField.getValue());
            // Tags let the shared listeners find the row's field.
            customView.imgBtnRemoveCustomField.setTag(customField);
            customView.edTxtCustomFieldKey.setTag(customField);
            customView.edTxtCustomFieldValue.setTag(customField);
            (lltCustomFieldViewGroup).addView(view);
            customFieldViewMap.put(customField, customView);
        } else {
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());
        }
        manageCustomViewMode();
    }

    /**
     * Detaches the row and marks the field DELETED. The field stays in reminder's list and in
     * customFieldViewMap, so applyChanges can still read the detached row and the field remains in
     * the list that the next save sends.
     */
    private void removeCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView.getView() != null) {
            View view = customView.getView();
            (lltCustomFieldViewGroup).removeView(view);
            customField.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(customField);
        }
    }

    /**
     * Paints the four priority buttons as one segmented control: the selected one gets a dark
     * background and white text, and the rest get dark gray text. NONE and LOW are the end
     * segments, so they switch between drawables with rounded or bordered edges instead of plain
     * colors.
     */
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

    /**
     * An existing snooze turns the button into an unsnooze button; otherwise it offers snooze.
     */
    private void manageSnoozeButton() {
        if (reminder.getSnooze() != null) {
            btnSnoozeUnSnooze.setBackgroundResource(R.drawable.bg_unsnooz_reminder);
            btnSnoozeUnSnooze.setText(getResources().getString(R.string.unsnooze));
        } else {
            btnSnoozeUnSnooze.setBackgroundResource(R.drawable.bg_snooze_reminder);
            btnSnoozeUnSnooze.setText(getResources().getString(R.string.snooze));
        }
    }

    /**
     * Menu actions are copy (quota and add permission checked), edit, email through
     * emailRecordDialog, and delete behind a permission check and a confirmation. The listener
     * returns false for every item.
     */
    private void showPopupMenu(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_reminder, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemMakeCopy:
                        popup.dismiss();
                        // A copy proceeds only while the user's total record count is below the
                        // allowed count; otherwise upgradeAccount runs.
                        VehicleProvider.totalRecords(sessionManager.getUserId(), records -> {
                            int totalRecord = (int) records.get("TOTAL_RECORD_COUNT");
                            if (totalRecord < sessionManager.getAllowedRecordCount()) {
                                if (hasAddPermission(vehicle)) {
                                    ReminderProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis(), new OnDataListCallBack<Reminder>() {
                                        @Override
                                        public void onItemListLoad(List<Reminder> itemList, int count) {
                                            // The copy takes the new row's local id, cloud id -1
                                            // and no attachments, and becomes both reminder and
                                            // originalReminder in ADD mode. recreate() then
                                            // rebuilds the screen; onSaveInstanceState carries the
                                            // copy through, so onCreate restores the copy instead
                                            // of the source record.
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

        // Builds the unit picker only when none is showing. The preselected row comes from the
        // reminder's interval type: DAY is 0, MONTH is 1, and any other type is 2.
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

                    // The picked index maps back through recurringIntervals order and only changes
                    // reminder's interval type and label; the count field is untouched.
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

            // Clearing the field on dismiss lets the next call rebuild the picker with the current
            // type preselected.
            dialogRecurringInterval.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogRecurringInterval = null;
                }
            });

            dialogRecurringInterval.show();
        }
    }

    /**
     * Any missing key makes getString throw, and the whole reply is dropped. On 200 the results
     * are cached in MetaDataProvider under the table plus either the column or, when custom_id is
     * set, the custom id; that is how custom field suggestions are stored per field.
     */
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

    /**
     * Copies each element of the JSON array as a string, keeping the order.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {

        List<String> words = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            words.add(jsonArray.getString(i));
        }
        return words;
    }

    /**
     * Requests the suggestion list for one reminder column with empty search text and an empty
     * custom id. The reply comes back through onRequestListener as searchPredictiveText. Nothing
     * is sent when offline or when the token is invalid.
     */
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

    /**
     * On 200 with at least one reminder, the vehicle's extra info is stored first and the rest
     * runs in its callback. The server's reminder replaces the local one but keeps the local id,
     * vehicle observers are notified, and Saved is shown.
     */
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
                        reminder = savedReminder;
                        notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                        activityIndicator.dismissWithMessage(R.string.saved);

                        // A due reminder asks whether to send its notification now. Yes removes a
                        // duplicate row and sends it, leaving the SYNCED write to the notification
                        // reply. No writes the row as SYNCED and navigates at once.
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
                                                    // With no pending tab intent, the screen goes back
                                                    // and the ADD broadcast follows 1200 ms later.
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
                            // Not due: the row becomes SYNCED, stamped with the server's update
                            // time.
                            ReminderProvider.updateByLocalId(sessionManager.getUserId(), savedReminder, FileStatus.SYNCED, savedReminder.getUpdatedDate().getTime());

                            if (success == 5014) {
                                activityIndicator.dismiss();
                                showAlertMessage(getResources().getString(R.string.alert), message);
                            } else {
                                // A pending tab intent opens at once. Otherwise, after 1200 ms the
                                // ADD change is broadcast and the screen goes back; if the screen
                                // was stopped meanwhile, isFinish makes onResume close it.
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
            // Non-200 replies show the server's title and message.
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

    /**
     * Mirrors parseAddRecord for updates. After the vehicle's extra info is stored, the server's
     * reminder replaces the local one with the local id kept, originalReminder is reset from it,
     * and the row is written SYNCED with the server's update time.
     */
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

                                        // Rows are re-keyed to the server's new field objects so
                                        // that applyChanges, which looks rows up by the reminder's
                                        // fields, keeps finding them. Deleted rows are dropped
                                        // first and the rest are paired by position: a map of A,
                                        // B, C with B deleted and a server list of A2, C2 gives A2
                                        // to A's row and C2 to C's row. This assumes the server
                                        // keeps that order.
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

                                        // Redraws with the new fields; addNewCustomView finds the
                                        // re-keyed rows and only updates their text.
                                        setDataOnView();
                                    }
                                }
                        );

                        // show alert message
                        if (reminder.isDue()) setReminderAlert(dueAlertTitle, dueAlertText);
                    } catch (CopyException e) {
                        e.printStackTrace();
                    }

                    // Runs right after the local write is started, without waiting for its
                    // callback.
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

    /**
     * Non-cancelable yes/no prompt; yes sends the due notification for the current reminder.
     */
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

    /**
     * Posts sendDueReminderNotification with the reminder's cloud id and the session's vehicle id.
     * The reply is handled in onRequestListener, which also finishes a pending add when isDueAdd
     * is set.
     */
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

    /**
     * Same pattern as the update reply, but the local row is stamped with the current rounded
     * time. After the write, the form is redrawn in VIEW and the user is offered a new service
     * record prefilled from this reminder.
     */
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

    /**
     * For snooze and unsnooze replies, the server's reminder is stored through syncWithServer
     * rather than updateByLocalId. The form is redrawn in VIEW straight away, which also updates
     * the snooze text and button. Unknown codes show the server's alert as well.
     */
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

    /**
     * Compares the two reminders by their JSON strings, so any field that getJsonObject includes
     * counts as a change, and both reminder and originalReminder must be loaded. Callers run
     * applyChanges first so that typed values are included.
     */
    private boolean isAnyChanges() {
        String originalString = originalReminder.getJsonObject().toString();
        String currentString = reminder.getJsonObject().toString();
        return !TextUtils.equals(currentString, originalString);
    }

    /**
     * Reads the form back into reminder. Notes come from txtNoteValue, not the overlay editor, and
     * the date is not read at all because the date picker writes it into reminder directly.
     */
    private void applyChanges() {
        String reminderTitle = edTxtReminderTitle.getText().toString().trim();
        String notes = txtNoteValue.getText().toString().trim();

        String strNextReminderOdometer = edTxtReminderOdometer.getText().toString();
        String strRecurringInterval = edTxtRecurringDateInterval.getText().toString();
        String strRecurringOdometer = edTxtRecurringOdometerInterval.getText().toString().trim();

        double nextReminderOdometer = 0;
        double recurringOdometer = 0;
        int recurringDateInterval;

        // In VIEW the numbers carry locale grouping from formatNumberAndSetValues, so NumberFormat
        // parses them; in edit modes the grouping was removed, so Double.parseDouble suffices.
        // Empty or unparseable text leaves the value at 0, so an empty odometer field saves 0.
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

        // The interval is parsed as a plain integer; anything else becomes 0.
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

        // Every field in the reminder's list needs a row in customFieldViewMap, including rows
        // removed from the screen, because its name and value are read from that row.
        for (CustomField customField : customFieldList) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
        }
    }

    /**
     * Swaps save and cancel for back and edit, stops the text fields from taking focus, regroups
     * numbers for display, closes the note overlay and locks the custom rows.
     */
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

    /**
     * The date field stays non-focusable in every mode because taps open the date picker. Numbers
     * lose their grouping so applyChanges can parse them plainly. makeExpandedNoteViewEditable
     * focuses the note editor, but the title requests focus last and ends up with the keyboard and
     * cursor.
     */
    private void makeViewEditable() {
        btnSaveRecord.setVisibility(View.VISIBLE);
        // ADD shows the bottom save button again after this call.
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

    /**
     * Applies the current mode to every custom row; ADD and EDIT unlock them and VIEW locks them.
     */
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

    /**
     * Writes the odometer, interval and recurring odometer through formatter.formatToDecimal. In
     * VIEW, applyChanges parses these strings back with NumberFormat.
     */
    private void formatNumberAndSetValues() {
        String formattedString = formatter.formatToDecimal(reminder.getNextReminderOdometer(), "");
        edTxtReminderOdometer.setText(formattedString);

        formattedString = formatter.formatToDecimal(reminder.getRecurringDateInterval(), "");
        edTxtRecurringDateInterval.setText(formattedString);

        formattedString = formatter.formatToDecimal(reminder.getRecurringOdometer(), "");
        edTxtRecurringOdometerInterval.setText(formattedString);
    }

    /**
     * Reverses formatNumberAndSetValues on the text currently shown, so editing starts from plain
     * numbers.
     */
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

    /**
     * Values are always made editable, but keys only for CURRENT_RECORD fields; other keys get the
     * non-editable background. Drop-down rows hide the remove button with INVISIBLE, which keeps
     * its space, while text rows show it.
     */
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

    /**
     * Locks keys and values of every row, removes the remove buttons with GONE and gives both
     * boxes the non-editable background.
     */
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

    /**
     * Prepares the overlay editor with the trimmed note and the check and cross icons, then opens
     * the keyboard. The overlay itself stays hidden until the note is tapped.
     */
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

    /**
     * Restores the pencil icon, hides the overlay and the keyboard, and switches the window to
     * resize for the keyboard, replacing the pan mode that onCreate set for VIEW.
     */
    private void makeExpandedNoteViewNonEditable() {
        edTxtNotes.setFocusable(false);
        edTxtNotes.setFocusableInTouchMode(false);

        imgSaveNote.setImageResource(R.drawable.ic_circular_pencil);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);

        viewEditableNote.setVisibility(View.INVISIBLE);

        dismissKeyBoard();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Needs offline permission; without it nothing happens. The row is written NOT_SYNCED with the
     * current time, and syncEngine.triggerRefresh is called with 2000.
     */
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

                            // A new record closes the screen unless a tab intent is waiting. An
                            // edit resets originalReminder from the saved state and returns to
                            // VIEW.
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

                            // Any tab intent stored by saveRecordOnlineOrOffline opens after the
                            // write.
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

	// =====================================================================
	// saveRecordOnline() — upload attached images before saving to server
	// =====================================================================
	private void saveRecordOnline() {
		// Attachments are uploaded first, with cloud_id -1 and the IMAGE action type. Progress
		// counters are zero-based, so counter 0 of total 3 shows 1 of 3. Without a valid token
		// nothing happens and no indicator is shown.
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
					// A reminder still without a cloud id (-1) is added even outside ADD; all
					// others are updated.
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
		// Posts addReminder with the full reminder. Numeric values of 0 are sent as empty strings,
		// so an odometer of 0 sends an empty value while 1500 sends 1500.0. The date uses
		// DateUtility.englishFormateDate, and custom fields go as one JSON string. The reply
		// reaches parseAddRecord.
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
		// Sends the same fields as the add request, posted as updateReminder with the reminder's
		// cloud id; the reply reaches parseUpdateRecord.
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
		// Empty strings mean no next date or odometer, as sent for non-recurring reminders. The
		// tag completReminder must match the spelling checked in onRequestListener.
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
		// The interval goes as String.valueOf of the double, so 2 is sent as 2.0. The unit is the
		// enum name, with S appended for HOUR only: HOUR sends HOURS and DAY sends DAY.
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
		// Clears the snooze on the server; the reply goes through parseSnoozeUnSnoozeReminder.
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
		// Appends each ancestor found locally and recurses to its parent, stopping when the id is
		// 0 or no folder is found. Example: a parent whose own parent id is 0 adds one entry,
		// after the starting folder that the caller already added.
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
		// Builds the dialog only when none is open. The folder radio button and spinner appear
		// only when the session holds a folder custom field object; the spinner then lists that
		// folder and its ancestors and stays disabled until the folder option is chosen. A
		// malformed object is rethrown as a RuntimeException.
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
			// Matches the radio button checked just above.
			customFieldScope = CustomFieldScope.CURRENT_RECORD;

			// Checking the folder option unchecks the other three. Their listeners act only on a
			// true value, so this does not reset folderId. Unchecking the folder option disables
			// the spinner again.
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

			// Opens an email chooser addressed to support, with a toast when no mail app can take
			// it.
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
					// Each of the three non-folder scopes resets folderId to 0 and unchecks the
					// folder option, so a field with such a scope is sent with folder_id 0.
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
					// Stores the chosen folder's id for folder-scoped fields.
					folderId = folderInformationList.get(i).getFolderId();
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			btnSaveAddNewCustomField.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The name must contain non-space characters; it is passed on untrimmed.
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

    /**
     * Record-scoped fields are created locally with the current time as id, cloud id -1 and TEXT
     * type, and are added to reminder only, so isAnyChanges reports a change until the record is
     * saved. Other scopes are created on the server first, and nothing happens without a valid
     * token.
     */
    private void addNewCustomField(final String fieldKey, final CustomFieldScope scope) {
        CustomField customField;

        if (scope == CustomFieldScope.CURRENT_RECORD) {
            customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1L, fieldKey, "", CustomFieldDataType.TEXT.toString(), "", false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
            reminder.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else if (sessionManager.isOAuthTokenValid()) {
            final Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());

            // A folder-scoped field is sent with vehicle_id -1; otherwise the vehicle's own id is
            // sent.
            if (folderId == 0) {
                params.put("vehicle_id", (vehicle.getVehicleId() + ""));
            } else {
                params.put("vehicle_id", "-1");
            }

            params.put("record_type", RecordType.REMINDER + "");
            // lang is always en for this request.
            params.put("lang", "en");
            params.put("folder_id", folderId + "");
            params.put("field_type", scope.getValue());
            params.put("key_name", fieldKey);

            // show loading dialog
            activityIndicator.showWithMessage(R.string.msg_adding_custom_field);

            // send request to server
            requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {

                @Override
                public void onResponse(String methodName, String response, Map<String, Object> parameters) {
                    activityIndicator.dismiss();

                    try {
                        // create object for creating JSON object from Server' response
                        JSONObject reader = new JSONObject(response);

                        int statusCode = reader.getInt("status_code");
                        reader.getString("title");
                        final String message = reader.getString("message");

                        // On 200 the returned definitions are cached and the new field is added to
                        // both reminder and originalReminder, so it does not count as an unsaved
                        // edit.
                        if (statusCode == 200) {
                            // we got Server's responce save responce data in local
                            JSONArray customFieldData = reader.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(customFieldData, DateUtility.getCurrentTimeInRoundedMillis());

                            // added custom field id
                            long newAddedCustomField = reader.getLong("new_added_custom_field_id");
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }

                            try {
                                // create custom field instance for display in UI
                                final CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), newAddedCustomField, fieldKey, "", CustomFieldDataType.TEXT.toString(), "", true, true, scope, FileStatus.SYNCED);
                                CustomField originalCustomField = customField.deepCopy();

                                // add custom field instance in reminder instance custom field list
                                reminder.getCustomFields().add(customField);

                                // add copied custom field instance in original reminder instance custom field list
                                originalReminder.getCustomFields().add(originalCustomField);

                                // add custom field view
                                addNewCustomView(customField);

                            } catch (CopyException e) {
                                e.printStackTrace();
                            }

                        } else if (statusCode == 5012) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                        } else if (statusCode == 5014) {
                            addCustomFieldDialog.dismiss();
                            showAlertMessage(getResources().getString(R.string.alert), message);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }
                }

                @Override
                public void onError(String methodName, Exception error, Map<String, Object> parameters) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.alert, R.string.network_error);
                }

                @Override
                public void onPreRequest(String methodName) {

                }
            });
        }
    }

    /**
     * Deletes a shared custom field definition on the server. On 200 the returned definitions are
     * cached and the row is removed locally, marking the field DELETED. The overlay is dismissed
     * for every reply.
     */
    private void deleteDefaultCustomField(final CustomField customField) {
        // verify session token is valid or not
        if (sessionManager.isOAuthTokenValid()) {
            // show loading dialog
            activityIndicator.show();

            // create parameters
            final Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", vehicle.getVehicleId() + "");
            params.put("id", customField.getCloudId() + "");

            // send request to server
            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {

                @Override
                public void onResponse(String tag, String response, Map<String, Object> parameters) {

                    try {
                        // create object for creating JSON object from Server' responce
                        JSONObject json = new JSONObject(response);
                        int statusCode = json.getInt("status_code");
                        json.getString("title");
                        String message = json.getString("message");

                        if (statusCode == 200) {
                            // we got Server's responce save responce data in local
                            JSONArray customFieldData = json.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(customFieldData, DateUtility.getCurrentTimeInRoundedMillis());

                            // delete record
                            removeCustomView(customField);
                        } else if (statusCode == 5012) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                        } else if (statusCode == 5014) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                            showAlertMessage(getResources().getString(R.string.alert), message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }

                    activityIndicator.dismiss();
                }

                @Override
                public void onError(String tag, Exception error, Map<String, Object> parameters) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.alert, R.string.network_error);
                }

                @Override
                public void onPreRequest(String tag) {

                }
            });
        }
    }


    /**
     * Non-recurring reminders, with both intervals 0, complete at once with empty next values.
     * Otherwise the dialog offers a next date and/or a next odometer, each computed from the
     * previous due value, from today or the current odometer, or set as a custom value, and
     * btnMarkAsCompleted posts the choice.
     */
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
                // The custom date box starts with today's date as text; the date picker replaces
                // it when a custom date is picked.
                Date currentDate = calendar.getTime();
                final String todayDate = DateUtility.formatDate("MMM dd, yyyy", currentDate);
                cbCustomDate.setText(todayDate);

                //Odometer
                String currentOdometer = formatter.formatToDecimal(vehicle.getOdometer(),"");
                edTxtCurrentOdometer.setText(currentOdometer);

                // Tapping the custom date row opens the shared date picker in mark-complete mode
                // and checks only the custom date box.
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


                // Same behaviour as tapping the custom date row.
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

                // Tapping the custom odometer needs edit permission; it selects that option and
                // makes the field typeable.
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
                        // Toggles the current odometer between a read-only grouped display with a
                        // pencil icon and an editable plain number with the save button shown.
                        // While editing, the click listener is removed; returning to read-only
                        // reinstalls this listener.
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
                        // Switches the field back to its read-only look, or to editing if the
                        // button was hidden, and then stores a changed value.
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

                            // The raw text is checked with NumberUtils.isNumber, so grouped text
                            // such as 12,000 is not sent, and an unchanged value returns early.
                            if (NumberUtils.isNumber(odometerStr)) {
                                final double odometer = Double.parseDouble(odometerStr);
                                if (vehicle.getOdometer() == odometer) {
                                    return;
                                }

                                // Online, the new reading goes to updateVehicleOdometer. On 200
                                // the returned reminders are stored, the vehicle's extra info and
                                // odometer are updated as SYNCED, and the current-odometer option
                                // is recomputed.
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

                                                            // Next odometer from the current reading: with a
                                                            // reading of 12000 and a recurring odometer of 5000,
                                                            // the option shows 17000.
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
                                    // Offline with permission, the odometer is stored NOT_SYNCED
                                    // and the option is recomputed the same way if it is visible.
                                    VehicleProvider.updateOdometer(vehicle.getVehicleId(), odometer, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.NOT_SYNCED);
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

                // Builds the two header messages: numbernext names what is set next (date,
                // odometer or both), and recurringReminder describes the recurrence, such as every
                // 3 months or every 5000 of the distance unit.
                String numbernext = getResources().getString(R.string.set_next);
                String recurringReminder = getResources().getString(R.string.this_is_recuring_reminder);
                // Next-date options: DAY adds 24 hours per unit, MONTH adds months, and YEAR adds
                // 12 months per unit. With a due date and an interval of 2 months, the due-date
                // option shows the due date plus 2 months and is preselected. Without a due date,
                // only today's option is offered and preselected.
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
                    // Today-based option: the same interval added to the current time.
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
                // Next-odometer options: with a due odometer of 15000 and a recurring odometer of
                // 5000, the due-odometer option shows 20000 and is preselected. With no due
                // odometer, only the current-based option is offered.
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
                    // When both recurrences are present, the texts are joined with and/or wording;
                    // an odometer-only reminder uses the for-every wording.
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

                // These listeners keep one option per group checked. Checking one unchecks the
                // others through manageCheckBoxForNextRecurringByDate or
                // manageCheckBoxForNextRecurringByOdometer. Unchecking re-applies
                // selectedCheckBoxDate or selectedCheckBoxOdometer, which rechecks the current
                // choice when the user taps it off. Checking the custom date also opens the date
                // picker.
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
                // Checking the custom odometer makes its field typeable and opens the keyboard.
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
                // Reads the choices. Within each visible section, the due-based option wins over
                // today's or the current one, and the custom option overrides both. The chosen
                // date text is parsed and re-emitted with DateUtility.englishFormateDate, grouping
                // is stripped from the odometer, and a hidden section sends an empty string.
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
                        Date day = DateUtility.englishFormateDate(reminderDate);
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
                // Clearing the field on dismiss makes the next call rebuild the dialog with fresh
                // values.
                markCompleteDialog.setOnDismissListener(d -> markCompleteDialog = null);

                markCompleteDialog.show();
            }
        }
    }

    /**
     * Records checkBox as the selected date option and checks whichever of the other three
     * parameters has the same view id, unchecking the remaining two. A box matching none of them
     * is recorded without changing any checks.
     */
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

    /**
     * Same selection rule as the date version, recorded in selectedCheckBoxOdometer.
     */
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


    /**
     * Builds the dialog only when none is open. The unit starts from the existing snooze's type,
     * or else the last choice kept in selectedSnoozeIntervalType, which is HOUR by default.
     */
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

            // The unit label opens the snooze unit picker, which sets selectedSnoozeIntervalType.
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
                    // The value must be numeric according to NumberUtils.isNumber. It is then sent
                    // as a double with the chosen unit, and sync is turned off in the session.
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

    /**
     * Unit picker for snooze. The tapped position is mapped through snoozeIntervals for both the
     * label and selectedSnoozeIntervalType, so list must be in that same order.
     */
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

    /**
     * Yes posts the unsnooze request; no just closes the alert.
     */
    private void showAlertForUnSnoozeReminder(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> unSnoozeReminder())
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }

    /**
     * The wording depends on the field's scope. Confirming removes a record-scoped field locally,
     * to be saved with the record, while other scopes are deleted on the server at once through
     * deleteDefaultCustomField.
     */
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


    /**
     * Marks the row DELETED with the current time, asks syncEngine to refresh, broadcasts DELETE
     * and goes back.
     */
    private void deleteRecordOffline(Reminder reminder) {
        activityIndicator.show();
        ReminderProvider.updateByLocalId(sessionManager.getUserId(), reminder, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), result -> {
            activityIndicator.dismiss();
            notifyContentDataChanged(ActionType.DELETE);
            syncEngine.triggerRefresh(2000L);
            getOnBackPressedDispatcher().onBackPressed();
        });
    }

    /**
     * Deletes on the server; replies 200 and 5013 both lead to local deletion. Vehicle extra info
     * is stored, the local row is deleted by id, DELETE is broadcast and the screen goes back. The
     * other listed codes show the server's alert, and nothing is sent without a valid token.
     */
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

    /**
     * A confirmed delete goes online when connected, or offline with permission; with neither,
     * nothing happens.
     */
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


    /**
     * The title is a plain TextView built here. Yes opens ServiceDetail in ADD with this
     * reminder's title and, when present, its notes; No goes back.
     */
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


    /**
     * The positive button carries the no label and discards; the negative button carries the yes
     * label and saves.
     */
    private void showAlertForNavigate(String title, String msg, ActivityType activityType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    switch (activityType) {
                        case SERVICE:
                            // Coming from an inspection, discarding opens ReminderList. Otherwise
                            // reminder is restored from originalReminder, and an ADD screen closes
                            // while the other modes redraw in VIEW.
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
                    // Saving here checks the title and, unlike the save button, mandatory custom
                    // fields with an empty value.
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

    /**
     * Binds tabGridAdapter to the grid and marks the reminders tab as selected, matched by its
     * English or Spanish name.
     */
    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView tabGridView = (GridView) findViewById(R.id.gridview);
        tabGridView.setAdapter(tabGridAdapter);

        List<TabItem> tabItemList = tabGridAdapter.getTabItemList();
        for(TabItem tabItem : tabItemList){
            if(tabItem.getTabName().equalsIgnoreCase("Reminders") || tabItem.getTabName().equalsIgnoreCase("Recordatorios")){
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        // update view
        tabGridAdapter.notifyDataSetChanged();
        tabGridView.setOnItemClickListener(this);
    }
    /**
     * A zero count leaves the adapter's reminder badge unchanged.
     */
    private void setReminderBadge(int totalCount) {
        if (totalCount != 0) {
            tabGridAdapter.setReminderBadge(totalCount);
        }
    }

    /**
     * Closes the suggestion popup and applies pending edits when not in VIEW.
     */
    public void onTabClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        view.getId();
    }
    /**
     * Requests focus if needed and posts the showSoftInput call to the field's message queue, so
     * it runs after pending layout. SHOW_FORCED opens the keyboard even without a user touch.
     */
    private void showKeyboard(Context parentContext, final EditText editText) {
        final InputMethodManager keyboard = (InputMethodManager) parentContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!editText.hasFocus()) {
            editText.requestFocus();
        }

        editText.post(new Runnable() {
            @Override
            public void run() {
                keyboard.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * Suggestions for the reminder title or notes. Empty text closes the popup; otherwise
     * MetaDataProvider searches the reminder table for that column and text. Results fill the
     * adapter and, 100 ms later, the popup opens under whichever field then has focus, offset by
     * -40 and 18 pixels; no results clear the list and close the popup.
     */
    private void filter(final String text, final String columnName ,final String id){

        if (TextUtils.isEmpty(text)){

            if (popupWindow.isShowing())
                popupWindow.dismiss();

        } else {

            MetaDataProvider.findAllValues("reminder", columnName , text, id, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> dataList, int dataCount) {

                    if (dataList.size() != 0) {

                        suggestionAdapter.filterList(dataList);

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (edTxtNotes.hasFocus())
                                    popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                                else if (edTxtReminderTitle.hasFocus())
                                    popupWindow.showAsDropDown(edTxtReminderTitle, -40, 18);
                                else if (etSuggestionCustomFieldValue.hasFocus())
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                            }
                        }, 100);



                    } else {

                        suggestionAdapter.suggestionList.clear();
                        popupWindow.dismiss();

                    }

                }
            });
        }

    }

    /**
     * Builds the popup once in onCreate, full width and as tall as its content, around the shared
     * suggestion adapter.
     */
    private void suggestionInitPop() {

        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        View popupView = inflater.inflate(R.layout.suggestion_pop, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        suggestionRecyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = (Button) popupView.findViewById(R.id.btnDismiss);

        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(layoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface MyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(MyriadProRegular);

        // Dismiss closes the popup and detaches the focused field's watcher, so that field shows
        // no more suggestions while this screen lives. For custom values it detaches the watcher
        // from the current suggestion anchor.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();

                View currentFocus = getCurrentFocus();

                if (currentFocus == null)
                    return;

                switch (currentFocus.getId()){

                    case R.id.edTxtNotes:
                        edTxtNotes.removeTextChangedListener(notesWatcher);
                        break;

                    case R.id.edTxtReminderTitle:
                        edTxtReminderTitle.removeTextChangedListener(titleWatcher);
                        break;

                    case R.id.edTxtCustomFieldValue:
                        etSuggestionCustomFieldValue.removeTextChangedListener(customFieldValueWatcher);
                        break;
                }

            }
        });

        /**
         * Triggered when click on prediction item
         */
        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        // Row taps go to onItemClickedListener.
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }

    /**
     * Tab grid handler: closes the popup, applies edits outside VIEW, and routes by tab name in
     * English or Spanish to the list screens through changeTab, passing the current change flag
     * and mode. Tapping reminders does nothing. Unknown names are custom-section tabs, whose id is
     * stored in the session before ViewTripLog opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        final ImageView image = (ImageView) view.findViewById(R.id.tabReminder);

        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);

        String fragment = tabItem.getTabName();
        switch (fragment) {

            case "Guantera":
            case "GloveBox": {
                Intent intent = new Intent(getApplicationContext(), GloveBoxList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Servicio":
            case "Service": {
                Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Orden de trabajo":
            case "Work Orders": {
                Intent intent = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Inspecciones":
            case "Inspections": {
                Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }


            case "Combustible":
            case "Fuel": {
                Intent intent = new Intent(getApplicationContext(), FillUpList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Notas":
            case "Notes": {
                Intent intent = new Intent(getApplicationContext(), NoteList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Garaje":
            case "Garage": {
                Intent intent = new Intent(getApplicationContext(), Garage.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }


            case "Recordatorios":
            case "Reminders":
                break;

            case "M\u00e1s":
            case "More":
                // More slides the bar over 300 ms. Expanding animates the bottom margin to 0;
                // collapsing animates it back to the negative margin for the current tab count.
                // The arrow icon flips accordingly.
                if (!isTabBarExpanded) {
                    ValueAnimator slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            image.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    slideAnimator.setDuration(300);
                    slideAnimator.start();

                    isTabBarExpanded = true;

                } else {
                    ValueAnimator slideAnimator;
                    if (tabGridAdapter.getCount() > 10) {
                        slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    slideAnimator.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        image.setImageResource(R.drawable.ic_more_up);
                    });
                    slideAnimator.setDuration(300);
                    slideAnimator.start();
                    isTabBarExpanded = false;
                }
                break;

            default: {
                sessionManager.setSectionId(tabItem.getSectionId());
                Intent intent = new Intent(getApplicationContext(), ViewTripLog.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
        }
    }

    /**
     * Option picker for drop-down custom fields. It preselects the index of the current value and,
     * on a pick, writes the option into the field and clears focus; the keyboard stays hidden
     * while it is open.
     */
    private void openItemPickerDialog(final EditText editText, final String selectedItem, String heading, final List<String> dataList) {


        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);

            TextView txtHeading = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mUnitTypeDialog.findViewById(R.id.imgClose);

            Typeface MyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtHeading.setTypeface(MyriadProRegular);
            txtHeading.setText(heading);

            final ListView lst = (ListView) mUnitTypeDialog.findViewById(R.id.listViewSpinner);

            final PickerAdapter pickerAdapter = new PickerAdapter(this, selectedItem, dataList);
            lst.setAdapter(pickerAdapter);

            int index = pickerAdapter.getSelectedIndex();
            lst.setSelection(index);
            lst.setOnItemClickListener((parent, view, position, id) -> {

                mUnitTypeDialog.dismiss();
                pickerAdapter.setSelectedIndex(position);
                String value = dataList.get(position);
                editText.setText(value);
                // finally clearFocus
                editText.clearFocus();

            });
            imgClose.setOnClickListener(view -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);


            mUnitTypeDialog.show();
        }
    }

    /**
     * General suggestion lookup used by custom fields, called with the custom_field_keys table and
     * the field's cloud id as column and id. Popup handling matches the title and notes version.
     */
    private void filter(final String tableName, final String columnName, final String filter, final String id){

        if (TextUtils.isEmpty(filter)){

            if (popupWindow.isShowing())
                popupWindow.dismiss();

        } else {

            MetaDataProvider.findAllValues(tableName, columnName, filter, id , new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> dataList, int dataCount) {

                    if (dataList.size() != 0) {

                        suggestionAdapter.filterList(dataList);

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (edTxtNotes.hasFocus())
                                    popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                                else if (edTxtReminderTitle.hasFocus())
                                    popupWindow.showAsDropDown(edTxtReminderTitle, -40, 18);
                                else if (etSuggestionCustomFieldValue.hasFocus())
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                            }
                        }, 100);



                    } else {

                        suggestionAdapter.suggestionList.clear();
                        popupWindow.dismiss();

                    }

                }
            });
        }

    }

    /**
     * Requests suggestions with a custom id. For custom fields the column is empty and the id is
     * the field's cloud id, so parseGetAllPredictive stores the results under that id.
     */
    private void loadSearchPredictiveText(String table_name,String column_name,String custom_id) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> queries = new HashMap<>();
            queries.put("token", token);
            queries.put("device_id", sessionManager.getDeviceId());
            queries.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            queries.put("search_data", "");
            queries.put("table_name", table_name);
            queries.put("column_name", column_name);
            queries.put("custom_id", custom_id);

            requestMaker.postRequest("searchPredictiveText", null, queries, null);
        }
    }

    /**
     * Bottom sheet of reminder actions: mark complete, work order, snooze, save (shown only in
     * EDIT) and cancel. Each action dismisses the sheet first.
     */
    private void takeImageDialog() {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams InvisiblewindowLayoutParams = null;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_reminder_work_order);
            // Full-width, content-height layout copied from the window's attributes; it is applied
            // once the dialog is shown.
            InvisiblewindowLayoutParams = new WindowManager.LayoutParams();
            InvisiblewindowLayoutParams.copyFrom(window.getAttributes());
            InvisiblewindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            InvisiblewindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.setCancelable(true);

        Button btnMark = dialog.findViewById(R.id.btnMARK);
        Button btnNotWorkOrder = dialog.findViewById(R.id.btnWorkOrder);
        Button btnSnooze = dialog.findViewById(R.id.btnSNOOZE);
        Button btnSave = dialog.findViewById(R.id.btnSAVE);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel);

        Typeface MyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

        btnMark.setTypeface(MyriadProRegular);
        btnNotWorkOrder.setTypeface(MyriadProRegular);
        btnSnooze.setTypeface(MyriadProRegular);
        btnSave.setTypeface(MyriadProRegular);
        btnCancel.setTypeface(MyriadProRegular);

        if(activityMode == ActivityMode.EDIT)
            btnSave.setVisibility(View.VISIBLE);
        else
            btnSave.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnMark.setOnClickListener((View v) -> {
            dialog.dismiss();

            // Completing is allowed with add, edit or view permission, and only for reminders with
            // a cloud id.
            if (vehicle.getPermission().isCanAdd() || vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanView()) {
                    if (reminder.getCloudId() != -1) {
                        openMarkCompleteDialog();
                    } else {
                        showAlertMessage(R.string.alert, R.string.reminder_can_not);
                    }

            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        btnNotWorkOrder.setOnClickListener((View view) -> {
            dialog.dismiss();
                // Only one work order is created per reminder. Otherwise the record quota is
                // checked and WorkOrderDetail opens in ADD with this reminder's title and cloud
                // id.
                if (reminder.isWorkOrderCreated()) {
                    showAlertMessage(getResources().getString(R.string.alert),
                            getResources().getString(R.string.already_created_workorder));
                } else {

                    /**
                     * Check for maximum allowed record count
                     */
                    VehicleProvider.totalRecords(sessionManager.getUserId(), soloObject -> {
                        double totalRecords = (int) soloObject.get("TOTAL_RECORD_COUNT");
                        /**
                         * If used account does not exceed allowed record count
                         */
                        if (totalRecords < sessionManager.getAllowedRecordCount()) {
                            /**
                             * Open add work order form
                             */
                            Intent intent = new Intent(getApplicationContext(), WorkOrderDetail.class);
                            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            intent.putExtra("KEY_WORK_ORDER", "");
                            intent.putExtra("KEY_SERVICE_TITLE", reminder.getTitle());
                            intent.putExtra("KEY_REMINDER_ID", reminder.getCloudId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        } else {
                            /**
                             * If allowed record count reached then show alert to limit user to work that's again
                             */
                            upgradeAccount();
                        }
                    });
                }
        });

        btnSnooze.setOnClickListener((View v) -> {
            dialog.dismiss();
            // Snoozing needs a connection, edit permission and a cloud id. A snoozed reminder
            // offers to unsnooze, showing its next snooze time; otherwise the snooze dialog opens.
            if(BaseApplication.networkUtility.isNetworkConnected()) {
                if (hasEditPermission(vehicle)) {
                    if (reminder.getCloudId() != -1) {
                        if (reminder.getSnooze() != null) {
                            String time = DateUtility.formatDate("MMM dd, yyyy hh:mm:ss a", reminder.getSnooze().getNextSnoozeTime());
                            String unSnoozeMessage = getResources().getString(R.string.snooze_for_this) + time +
                                    getResources().getString(R.string.are_you_sure_want_snooze);

                            showAlertForUnSnoozeReminder(getResources().getString(R.string.alert), unSnoozeMessage);

                        } else {
                            openSnoozeDialog();
                        }
                    } else {
                        showAlertMessage(R.string.alert, R.string.reminder_cannot_be_snooze);
                    }

                }
            }
            else
            {
                showAlertMessage(R.string.alert, R.string.can_not_use_this_feature);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                // Same validation and save flow as the form's save button.
                applyChanges();
                // check title now
                if (TextUtils.isEmpty(reminder.getTitle())) {
                    edTxtReminderTitle.setError(getResources().getString(R.string.title_required));
                    return;
                }

                for (CustomField customField : reminder.getCustomFields()) {
                    if (TextUtils.isEmpty(customField.getName())) {
                        showAlertMessage(getResources().getString(R.string.alert), reminder.getCustomFields().indexOf(customField) + 1 + " Number of Custom Name " + getResources().getString(R.string.cant_not_be_blank));
                        return;
                    }
                }

                View view1 = getCurrentFocus();
                hideSoftKeyboard(ReminderDetail.this);
                if (view1 != null) {
                    view1.clearFocus();
                }

                if (activityMode == ActivityMode.ADD) {

                    /**
                     * If network is connected
                     */
                    if (BaseApplication.networkUtility.isNetworkConnected()) {

                        saveRecordOnline();

                    }
                    /**
                     * If network is not connected
                     */
                    else {
                        saveRecordOffline();
                    }

                } else {

                    /**
                     * If any changes found
                     */
                    if (isAnyChanges()) {

                        /**
                         * If network is connected
                         */
                        if (BaseApplication.networkUtility.isNetworkConnected()) {

                            saveRecordOnline();

                        }
                        /**
                         * If internet not connected
                         */
                        else {
                            saveRecordOffline();
                        }
                    } else {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }

                }

            }
        });

        dialog.show();
        // Sets the window size after show(), using the parameters prepared above.
        dialog.getWindow().setAttributes(InvisiblewindowLayoutParams);
    }

}
