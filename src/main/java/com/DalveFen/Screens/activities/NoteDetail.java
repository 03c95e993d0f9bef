/*
 * Runs one vehicle note screen where the user can view, add, edit, copy and delete a note with a
 * title, a date, free text, custom fields and attachments. In onResume the screen registers its
 * provider callbacks and request listener, then loads the vehicle if it has none. The vehicle
 * callback calls loadRecords, which either inserts a temporary local note (ADD) or fetches the
 * note by local id. The note callback keeps a deep copy in originalNote and fills the views.
 * Saving first copies widget values into note with applyChanges and compares against originalNote.
 * It then either uploads attachments and posts to the server, with responses routed through
 * onRequestListener, or writes the note locally as not synced and asks the sync engine to refresh.
 */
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Note;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.NoteProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and fields, switching on the view id in onClick.
 * It also handles item clicks from the bottom tab grid.
 */
public class NoteDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used only as the log tag for attachment upload progress.
     */
    private static final String TAG = NoteDetail.class.getName();
    private EditText edTxtNoteTitle;
    /**
     * Local database id of the note. It comes from the launch extras or the saved state, and is
     * then replaced by the loaded note's id or by the id of the new row made by "make copy". The
     * add and update response parsers put it back onto the note parsed from the server, so the
     * local row is updated rather than duplicated.
     */
    private long id;
    /**
     * Current screen mode (VIEW, EDIT or ADD). Almost every handler reads or changes it and then
     * calls manageActivityMode to restyle the views.
     */
    private ActivityMode activityMode;
    /**
     * Working copy of the note that the widgets are read into. It stays null until the provider
     * delivers the note or it is restored from saved state.
     */
    private Note note;
    /**
     * Snapshot of the note as last loaded or saved. isAnyChanges compares note against it, and a
     * discard restores note from it.
     */
    private Note originalNote;
    private Vehicle vehicle;
    private TextView txtRecordTitle;
    private TextInputLayout txtLayoutTitle, txtLayoutNoteDate;
    private TextView txtVehicleName, txtNote, txtNoteValue;
    private Button btnCancelEditedRecord, btnSaveRecord, btnSaveBottom, btnAddCustomField;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord;
    private LinearLayout lltCustomFieldViewGroup;
    /**
     * Custom field to inflated row, in insertion order. parseUpdateRecord depends on that order
     * when it pairs existing rows with the server's field list by position. applyChanges looks up
     * a row for every field in the note's list.
     */
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * Fields removed on this screen and marked DELETED. After a successful update they are dropped
     * from customFieldViewMap before the rows are re-keyed.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    private ImageView imgExpandNote;
    private View viewEditableNote;
    private ImageView imgSaveNote, imgCancelNote;
    private EditText edTxtNotes;
    private Button btnAddAttachment;
    private RelativeLayout rltRightActions, rltLeftActions;
    private EditText edTxtNoteDate;
    /**
     * Created in setDataOnView from the note date, so it is null until the note has been shown
     * once. Both the title's IME action and the date field click call show() on it.
     */
    private DatePickerDialog datePickerDialog;
    private DrawerLayout drawerLayout;
    private ImageButton tabMoreOption;
    private RelativeLayout rltTabBar;
    private View vustomFieldView;
    private RelativeLayout rltWholeLayout;
    /**
     * Layout params of the tab bar, kept so the More tab animation and the vehicle callback can
     * change bottomMargin and height in place.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    /**
     * True while the tab bar is slid up by the More tab. The next More click collapses it again.
     */
    private boolean isTabBarExpanded;
    /**
     * Non-null only while the add custom field dialog is open. Its dismiss listener sets it back
     * to null, so each open builds a new dialog and taps made while it is showing do nothing.
     */
    private Dialog addCustomFieldDialog;
    /**
     * Scope picked in the add custom field dialog. It starts as NONE, and opening the dialog sets
     * it to CURRENT_RECORD because that radio button is checked by default.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
    /**
     * Navigation target handed to saveRecordOnlineOrOffline. When it is non-null, a finished save
     * starts it with NO_HISTORY and closes this screen. When it is null, a finished save goes back
     * (add) or returns to VIEW (update).
     */
    private Intent intent;
    /**
     * Text-type custom value field used as the anchor for the suggestion popup. It is set when
     * such a row is inflated and reset to the focused value field whenever a custom value changes.
     */
    private EditText etSuggestionCustomFieldValue;
    /**
     * Receives the current vehicle. An empty list closes the screen. Otherwise every custom
     * section on the vehicle becomes an extra tab, the note is loaded, and the reminder and work
     * order badges are stored in the session.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> itemList, int count) {
            if (itemList.size() > 0) {
                vehicle = itemList.get(0);
                if (vehicle.getCustomSectionList().size() > 0) {
                    for (CustomSections customSections : vehicle.getCustomSectionList()) {
                        // Every section tab gets the same icons and the same two colors; only the
                        // label and the section id differ between them.
                        TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state, Color.parseColor("#CD2D2D"), Color.parseColor("#4F4F4F"));
                        tabItem.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(tabItem);
                    }
                }
                // Must come after vehicle is assigned, because loadRecords reads the vehicle id
                // and owner id for the insert or lookup.
                loadRecords();
                txtVehicleName.setText(vehicle.getDisplayName());
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
            // Runs on both branches. With more than ten tabs, for example eleven after two custom
            // sections are added to nine built-in tabs, the bar gets the taller height and the
            // deeper negative bottom margin from resources.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };
    /**
     * Receives the note. It acts only when the list is non-empty and count is -1; any other count
     * is ignored. It asks the server to refresh suggestion values for each custom field, takes a
     * snapshot, and then shows the data.
     */
    OnDataListCallBack<Note> noteOnDataListCallBack = new OnDataListCallBack<Note>() {
        @Override
        public void onItemListLoad(List<Note> itemList, int count) {
            if (itemList.size() > 0 && count == -1) {
                note = itemList.get(0);
                for (CustomField customField : note.getCustomFields()) {
                    loadSearchPredictiveText("custom_field_keys", "", "" + customField.getCloudId());
                }
                try {
                    // The snapshot is taken before setDataOnView so that originalNote matches what
                    // the user first sees. If the copy fails, the id is not updated and nothing is
                    // displayed.
                    originalNote = note.deepCopy();
                    id = note.getId();
                    setDataOnView();
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private RecyclerView suggestionRecyclerView;
    /**
     * Handles the return from the attachment screen. Only RESULT_OK is handled; for any other
     * result the note's attachments stay as they were.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // The attachment screen returns the whole attachment list under the same
                        // key that onClick uses to send it.
                        ArrayList attachementList = result.getData().getParcelableArrayListExtra("ATTACHMENTS");
                        boolean isAttachmentsChanged = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);
                        // Clearing and refilling keeps the note's own list object in place, so the
                        // note and any code holding that list see the new attachments.
                        note.getAttachments().clear();
                        note.getAttachments().addAll(attachementList);
                        // An attachment change made while viewing moves the screen into EDIT, so
                        // the save and cancel buttons appear and the change can be saved. Without
                        // a change, the current mode is simply applied again.
                        if (activityMode == ActivityMode.VIEW && isAttachmentsChanged) {
                            activityMode = ActivityMode.EDIT;
                            manageActivityMode();
                        } else {
                            manageActivityMode();
                        }
                    }
                }
            });
    /**
     * Shared click handler for every custom field row. Each clickable view carries its CustomField
     * as the tag, set in addNewCustomView.
     */
    View.OnClickListener customFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomField customField = (CustomField) v.getTag();
            switch (v.getId()) {
                case R.id.imgBtnRemoveCustomField:
                    showAlertForDeleteCustomField(customField);
                    break;
                case R.id.edTxtCustomFieldKey:
                    // Only per-record fields let a tap on the key switch into edit mode; keys of
                    // shared fields stay read-only here, which matches makeCustomViewEditable.
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                    break;
                // A tap on a value always switches to EDIT, because values are editable for every
                // scope, and then opens the keyboard on that field.
                case R.id.edTxtCustomFieldValue:
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    showKeyboard(getApplicationContext(), (EditText) v);
                    break;
            }
        }
    };
    /**
     * The title field's "next" action goes straight to the date picker instead of the date text
     * field, and hides the keyboard, because the date can only be changed through the picker.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            switch (v.getId()) {
                case R.id.edTxtNoteTitle:
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtNoteDate.requestFocus();
                        // Relies on setDataOnView having already created the dialog.
                        datePickerDialog.show();
                        hideSoftKeyboard(NoteDetail.this);
                        handled = true;
                    }
                    break;
                default:
                    break;
            }
            return handled;
        }
    };
    /**
     * Writes the picked date into the note and into the date field. The value reaches the server
     * only when the note is saved.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {
        // Called when the user sets a date in the dialog.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Starts from the current moment, so the stored date keeps the current time of day and
            // only year, month and day are replaced.
            Calendar cal = Calendar.getInstance();
            // DatePicker gives a zero-based month and Calendar.set also takes a zero-based month,
            // so the month is passed through unchanged.
            cal.set(selectedYear, selectedMonth, selectedDay);
            note.setNoteDate(cal.getTime());
            // The same "MMM dd, yyyy" pattern is used in setDataOnView, so a picked date and a
            // loaded date display the same way.
            String date = DateUtility.formatDate("MMM dd, yyyy", note.getNoteDate());
            edTxtNoteDate.setText(date);
        }
    };
    /**
     * Default listener registered with the shared RequestMaker in onResume and removed in
     * onDestroy. It routes responses by action name: add and update results go to the parsers, and
     * suggestion data goes to the predictive cache. Calls made with their own listener bypass it.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onResponse(String action, String response, Map<String, Object> params) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (action.equalsIgnoreCase("addNotes")) {
                    NoteDetail.this.parseAddRecord(jsonObject);
                } else if (action.equalsIgnoreCase("updateNotes")) {
                    NoteDetail.this.parseUpdateRecord(jsonObject);
                    loadSearchPredictiveText("notes", "title");
                    loadSearchPredictiveText("notes", "comments");
                    for (CustomField customField : note.getCustomFields()) {
                        loadSearchPredictiveText("custom_field_keys", "", "" + customField.getCloudId());
                    }

                    // This runs as soon as parseUpdateRecord returns, not inside its local
                    // database callback, and it starts the pending tab target.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else if (action.equalsIgnoreCase("searchPredictiveText")) {
                    parseGetAllPredictive(response);
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        // Network errors only close the indicator; no message is shown.
        @Override
        public void onError(String action, Exception error, Map<String, Object> params) {
            activityIndicator.dismiss();
        }

        @Override
        public void onPreRequest(String action) {
        }
    };
    /**
     * Feeds note text suggestions. It fires only outside VIEW and only while the notes editor
     * itself has focus, so text set by code into an unfocused field starts no query.
     */
    TextWatcher notesWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // filter with three arguments always searches the "notes" table; here the column is
            // "comments" and there is no custom id.
            if (activityMode != ActivityMode.VIEW && edTxtNotes.equals(getCurrentFocus())) {
                filter(s.toString(), "comments", "");
            }
        }
    };
    /**
     * Same gating as notesWatcher, but for the title column.
     */
    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode != ActivityMode.VIEW && edTxtNoteTitle.equals(getCurrentFocus())) {
                filter(s.toString(), "title", "");
            }
        }
    };
    private ActivityIndicator activityIndicator;
    /**
     * True between onResume and onStop. parseAddRecord checks it to decide whether it can go back
     * now or must defer.
     */
    boolean isActivityRunning;
    /**
     * Set by parseAddRecord when an add finishes while the screen is stopped. onResume then closes
     * an ADD screen as soon as it returns.
     */
    boolean isFinish;
    /**
     * Folder chain shown in the dialog's folder spinner: the folder from the session first, then
     * each ancestor in turn.
     */
    List<FolderInformation> folderInformationList = new ArrayList<>();
    /**
     * Folder chosen for a folder-scoped custom field. 0 means no folder; in that case
     * addNewCustomField sends the vehicle id instead of -1.
     */
    private long folderId = 0;
    /**
     * Single suggestion popup shared by the title, notes and custom value fields. It is created in
     * onCreate.
     */
    private PopupWindow popupWindow = null;
    private SuggestionAdapter suggestionAdapter;
    private List<String> stringList;
    private Button btnDismiss = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Feeds suggestions for text custom field values. It does not know which row fired, so it
     * scans every row for the focused value field and uses that field's cloud id as the key.
     */
    TextWatcher customFieldValueWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode != ActivityMode.VIEW) {
                String customFieldKeyId = "";
                // At most one field can hold focus, so at most one row matches. If none matches,
                // the key id stays empty.
                for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
                    CustomView customView = entry.getValue();
                    CustomField customField = entry.getKey();
                    if (customView.edTxtCustomFieldValue.hasFocus()) {
                        etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                        customFieldKeyId = String.valueOf(customField.getCloudId());
                    }
                }
                // Uses the four-argument filter with the "custom_field_keys" table, the typed
                // text, and the field's cloud id in both the column and custom id slots.
                filter("custom_field_keys", s.toString(), customFieldKeyId, customFieldKeyId);
            }
        }
    };
    /**
     * Puts a tapped suggestion into whichever of the three suggestion-enabled fields currently has
     * focus.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            // The popup and keyboard are closed before the text is set, so the popup does not stay
            // over the updated field.
            popupWindow.dismiss();
            dismissKeyBoard();
            // Focus is cleared before setText so the focus-gated watchers do not start a new
            // suggestion query for the text just inserted.
            if (edTxtNotes.hasFocus()) {
                edTxtNotes.clearFocus();
                edTxtNotes.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtNoteTitle.hasFocus()) {
                edTxtNoteTitle.clearFocus();
                edTxtNoteTitle.setText(suggestionAdapter.suggestionList.get(position));
            } else if (etSuggestionCustomFieldValue.hasFocus()) {
                etSuggestionCustomFieldValue.clearFocus();
                etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
            }
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }
    };

    /**
     * Dropdown picker dialog. It is non-null only while showing, which keeps openItemPickerDialog
     * from stacking a second picker.
     */
    Dialog mUnitTypeDialog = null;

    /**
     * Builds the views and picks the starting mode. No data is loaded here; onResume does the
     * loading once the providers and request listener are registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);
        // On a fresh start only the mode and local id come from the launch extras.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
            }
        } else {
            // After recreation, note, snapshot and vehicle come back from the bundle. onResume
            // then skips the vehicle fetch, and loadRecords shows the restored note directly.
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            note = (Note) savedInstanceState.get("KEY_NOTE");
            originalNote = (Note) savedInstanceState.get("KEY_NOTE_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
        }
        // initView must run before suggestionInitPop, because it creates the suggestion adapter
        // that the popup's list is bound to.
        initTabBar();
        initView();
        suggestionInitPop();
        // In VIEW both hints, and in ADD the date hint, move without animation when the fields get
        // text from code.
        if (activityMode == ActivityMode.VIEW) {
            txtLayoutTitle.setHintAnimationEnabled(false);
            txtLayoutNoteDate.setHintAnimationEnabled(false);
        } else if (activityMode == ActivityMode.ADD) {
            txtLayoutNoteDate.setHintAnimationEnabled(false);
        }
        // Detects the soft keyboard from layout changes: the tab bar is hidden while the keyboard
        // is up and shown again after it closes.
        rltWholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rltWholeLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rltWholeLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                // Example: a root height of 2000 px and a visible bottom of 1200 give 800 px. That
                // is more than 300 px (15 percent), so the keyboard counts as open and the popup
                // is dismissed. A bottom of 1900 gives 100 px, which counts as closed, and the bar
                // reappears after a 100 ms delay.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    rltTabBar.setVisibility(View.GONE);
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else {
                    // keyboard is closed
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rltTabBar.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Re-registers the callbacks removed in onPause and then loads or shows the data. It runs on
     * every return to this screen, so the note is redrawn after coming back from the attachment
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return early, so the rest of this method still runs for that pass.
        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;
        // The callbacks are registered before the vehicle request so that the provider result
        // reaches this screen.
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        NoteProvider.setProviderCallBack(noteOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        // With no vehicle yet, the note load waits for the vehicle callback. Otherwise the note is
        // loaded or shown at once.
        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            loadRecords();
        }
        recordScreenView();
        // Shows the total badge count across all vehicles on the launcher icon, and clears it at
        // zero.
        int totalNumberOfBadgeCountForAllVehicle = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (totalNumberOfBadgeCountForAllVehicle > 0) {
            BadgeUtils.setBadge(this, totalNumberOfBadgeCountForAllVehicle);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    /**
     * Logs a screen_view analytics event named after the class's simple name, in addition to
     * whatever the base class records.
     */
    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = this.getClass().getSimpleName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Stops receiving provider results while the screen is not in the foreground. onResume adds
     * the callbacks again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        NoteProvider.removeProviderCallBack(noteOnDataListCallBack);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        // Hides the keyboard so it does not stay open over the next screen.
        hideSoftKeyboard(NoteDetail.this);
    }

    /**
     * Saves state so that configuration changes and recreate(), which the make copy action uses,
     * keep the note, its snapshot, the vehicle and the mode.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies widget text into note first so unsaved typing survives; it does nothing while
        // note is still null.
        applyChanges();
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_NOTE", note);
        outState.putSerializable("KEY_NOTE_COPY", originalNote);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the default listener is removed here; per-call listeners passed to postRequest are
        // not tracked.
        requestMaker.removeRequestListener(onRequestListener);
        if (activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }
    }

    /**
     * Either asks the provider for a note or shows the one in memory. Provider results come back
     * through noteOnDataListCallBack.
     */
    private void loadRecords() {
        if (note == null) {
            // ADD inserts a temporary local row with cloud id -1 and the current rounded time. The
            // id of that row becomes the local id used by later saves.
            if (activityMode == ActivityMode.ADD) {
                NoteProvider.insertAsync(-1L,
                        vehicle.getVehicleId(),
                        vehicle.getOwnerUserId(),
                        sessionManager.getUserId(),
                        FileStatus.TEMP_CREATED,
                        DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                // View and edit look the note up by local id within the current vehicle and owner.
                NoteProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            }
        } else {
            // Happens after restore or after returning to the screen. addNewCustomView reuses
            // existing rows, so redrawing does not duplicate them.
            setDataOnView();
        }
    }

    /**
     * Finds the views, applies the regular typeface, and wires listeners. The suggestion adapter
     * is created here because suggestionInitPop binds it right after.
     */
    @Override
    public void initView() {
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        vustomFieldView = findViewById(R.id.customField);
        rltWholeLayout = (RelativeLayout) findViewById(R.id.rltWholeLayout);
        txtLayoutTitle = (TextInputLayout) findViewById(R.id.txtLayoutTitle);
        txtLayoutNoteDate = (TextInputLayout) findViewById(R.id.txtLayoutNoteDate);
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
        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        edTxtNoteTitle = (EditText) findViewById(R.id.edTxtNoteTitle);
        edTxtNoteDate = (EditText) findViewById(R.id.edTxtNoteDate);
        // The same regular typeface is applied to each text-bearing control here, and again in the
        // dialogs built later.
        Typeface myriadProRegularTypeface = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(myriadProRegularTypeface);
        txtVehicleName.setTypeface(myriadProRegularTypeface);
        btnCancelEditedRecord.setTypeface(myriadProRegularTypeface);
        btnSaveRecord.setTypeface(myriadProRegularTypeface);
        btnSaveBottom.setTypeface(myriadProRegularTypeface);
        txtNote.setTypeface(myriadProRegularTypeface);
        txtNoteValue.setTypeface(myriadProRegularTypeface);
        btnAddCustomField.setTypeface(myriadProRegularTypeface);
        edTxtNotes.setTypeface(myriadProRegularTypeface);
        btnAddAttachment.setTypeface(myriadProRegularTypeface);
        edTxtNoteTitle.setTypeface(myriadProRegularTypeface);
        edTxtNoteDate.setTypeface(myriadProRegularTypeface);

        // All these clicks go through onClick, which tells them apart by view id.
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
        edTxtNoteTitle.setOnClickListener(this);
        edTxtNoteDate.setOnClickListener(this);
        // Title and notes get suggestion watchers here; custom value fields get theirs when their
        // rows are inflated.
        edTxtNoteTitle.setOnEditorActionListener(onEditorActionListener);
        edTxtNoteTitle.addTextChangedListener(titleWatcher);
        edTxtNotes.addTextChangedListener(notesWatcher);
        txtRecordTitle.setText(getResources().getString(R.string.str_note));
    }

    /**
     * Copies note into the views and then applies the current mode. It can run many times: after
     * load, after restore, after an update and after a discard.
     */
    @Override
    public void setDataOnView() {
        Calendar calendar = Calendar.getInstance();
        edTxtNoteTitle.setText(note.getTitle());
        Date noteDate = note.getNoteDate();
        // With no note date the field is left empty, and the picker, built from the untouched
        // calendar below, opens on today.
        if (noteDate != null) {
            calendar.setTime(noteDate);
            String date = DateUtility.formatDate("MMM dd, yyyy", note.getNoteDate());
            edTxtNoteDate.setText(date);
        } else {
            edTxtNoteDate.setText("");
        }
        txtNoteValue.setText(note.getNotes());
        // Rows already in customFieldViewMap only get their text refreshed; new fields get a new
        // row.
        for (CustomField customField : note.getCustomFields()) {
            addNewCustomView(customField);
        }
        // The picker is rebuilt on each call so it opens on the note's current date.
        datePickerDialog = new DatePickerDialog(this, R.style.datePickerDialogTheme, datePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        manageActivityMode();
    }

    /**
     * Remembers where to go after the save, then saves online or offline. An empty title stops the
     * save with an error on the field, and the target is still kept.
     */
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;
        if (TextUtils.isEmpty(edTxtNoteTitle.getText().toString())) {
            edTxtNoteTitle.setError(getResources().getString(R.string.title_required));
        } else {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                saveRecordOnline();
            } else {
                saveRecordOffline();
            }
        }
    }

    /**
     * Notifies content observers of a notes change with -1 for both the cloud id and the vehicle
     * id, so observers are told that the notes changed without being given a particular record.
     */
    private void notifyContentDataChanged(ActionType actionType) {
        Uri uri = Utility.getContentUri(-1L, -1L, actionType, RecordType.NOTES);
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Refreshes the vehicle when an update for a vehicle arrives. The vehicle is replaced only if
     * the result is for the same vehicle this screen shows.
     */
    @Override
    public void onContentDataChanged(long cloudId, long vehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(cloudId, vehicleId, actionType, recordType);
        if ((vehicleId != -1L) && (actionType == ActionType.UPDATE) && (recordType == RecordType.VEHICLE)) {
            VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), (itemList, count) -> {
                if (itemList.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                    vehicle = itemList.get(0);
                }
            });
        }
    }

    /**
     * Any click first closes the suggestion popup.
     */
    @Override
    public void onClick(View v) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.btnCancelEditedRecord:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Widget values are copied into note before comparing, so the check sees what the
                // user typed.
                applyChanges();
                // With changes, the user is asked whether to save. Without changes, a new note is
                // left by going back and an existing note returns to VIEW.
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert),
                            getResources().getString(R.string.do_u_want),
                            ActivityType.NOTE);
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
            // Both save buttons share one path: title required, every custom field name non-blank,
            // then save online or offline.
            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                hideSoftKeyboard(NoteDetail.this);
                applyChanges();
                if (TextUtils.isEmpty(edTxtNoteTitle.getText().toString())) {
                    edTxtNoteTitle.setError(getResources().getString(R.string.title_required));
                    return;
                }
                // The alert names the blank field by its 1-based position. Example: a blank second
                // field gives index 1, so the message starts with "2".
                for (CustomField customField : note.getCustomFields()) {
                    if (TextUtils.isEmpty(customField.getName())) {
                        String number = (note.getCustomFields().indexOf(customField) + 1) + "rd Number " + "of Custom Name ";
                        showAlertMessage(getResources().getString(R.string.alert), number + getResources().getString(R.string.cant_not_be_blank));
                        return;
                    }
                }
                // Clearing focus stops the focus-gated watchers while the save is in progress.
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
                // A new note is always saved, because its first save must create the record. An
                // existing note is sent only when it differs from the snapshot.
                if (activityMode == ActivityMode.ADD) {
                    applyChanges();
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
                        // Nothing changed, so the screen just returns to VIEW without a request.
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }
                break;
            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;
            // Opens the overflow menu with email, edit, delete and make copy.
            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(v);
                break;
            // This button has two roles. In VIEW its pencil icon starts editing with the cursor in
            // the notes editor. Otherwise its check icon confirms the notes overlay.
            case R.id.imgSaveNote:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                    edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtNotes);
                } else {
                    dismissKeyBoard();
                    // Confirming copies the overlay text into the summary. applyChanges reads the
                    // summary, not the editor, so note text only counts for saving after this
                    // step.
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;
            // Closes the overlay without copying, so the summary and the note keep their previous
            // text.
            case R.id.imgCancelNote:
                dismissKeyBoard();
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;
            // Opens the notes overlay seeded with the summary text, with the cursor at its end and
            // the side actions hidden behind it.
            case R.id.imgExpandNote:
            case R.id.txtNoteValue:
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(txtNoteValue.getText());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtNoteValue.getText().toString().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;
            // In VIEW a tap on the date first tries to enter EDIT. Without edit permission,
            // manageActivityMode has already left the mode at VIEW and the picker is not shown.
            case R.id.edTxtNoteDate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    if (hasEditPermission(vehicle)) {
                        datePickerDialog.show();
                    } else {
                        activityMode = ActivityMode.VIEW;
                    }
                } else {
                    // In an editable mode the picker opens right away and the keyboard is hidden.
                    hideSoftKeyboard(NoteDetail.this);
                    datePickerDialog.show();
                }
                break;
            // In VIEW a tap on the title switches to EDIT. In other modes the tap just focuses the
            // field normally.
            case R.id.edTxtNoteTitle:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNoteTitle.requestFocus();
                }
                break;
            // Opens the attachment screen on the first item, without zoom, and passes the
            // vehicle's permission so that screen can limit editing. The result comes back to
            // activityResultLauncher.
            case R.id.btnAddAttachment:
                dismissKeyBoard();
                Intent intent = new Intent(getApplicationContext(), AttachmentDetail.class);
                intent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList) note.getAttachments());
                intent.putExtra("CURRENT_POSITION", 0);
                intent.putExtra("WILL_IMAGE_ZOOM", false);
                intent.putExtra("PERMISSION", vehicle.getPermission());
                activityResultLauncher.launch(intent);
                break;
        }
    }

    /**
     * Applies the mode to the views and sets the attachment button label.
     */
    private void manageActivityMode() {
        switch (activityMode) {
            case VIEW:
                btnAddAttachment.setText(getResources().getString(R.string.view_attachments));
                makeViewNonEditable();
                break;
            case EDIT:
                // EDIT without permission falls back to VIEW by setting the field only; the views
                // are not restyled on that path.
                if (hasEditPermission(vehicle)) {
                    btnAddAttachment.setText(getResources().getString(R.string.edit_attachments));
                    makeViewEditable();
                } else {
                    activityMode = ActivityMode.VIEW;
                }
                break;
            case ADD:
                btnAddAttachment.setText(getResources().getString(R.string.add_attachments));
                makeViewEditable();
                break;
            default:
                break;
        }
    }

    /**
     * Creates or refreshes the row for one custom field, then applies the current mode's
     * editability to all rows.
     */
    private void addNewCustomView(CustomField customField) {
        CustomView customView;
        // A field already mapped keeps its row, and only its key and value text are updated.
        customView = customFieldViewMap.get(customField);
        if (customView == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            customView = new CustomView(view);

            customView.imgBtnRemoveCustomField = (ImageButton) view.findViewById(R.id.imgBtnRemoveCustomField);
            customView.edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            customView.edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);
            customView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            customView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);

            // Dropdown fields cannot be typed into. Their options come from a JSON string array in
            // the field's data, and a touch opens the item picker.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.edTxtCustomFieldValue.setFocusable(false);
                customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldValue.setCursorVisible(false);
                List<String> stringList = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(customField.getData());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        stringList.add(jsonArray.getString(i));
                    }
                    // A dropdown with no value gets the first option, so it never shows empty.
                    if (TextUtils.isEmpty(customField.getValue())) {
                        customField.setValue(stringList.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each touch sets EDIT and opens the picker, but a picker that is already open
                // blocks a second one. Returning false lets the normal touch handling continue.
                customView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        EditText editText = (EditText) v;
                        View view = getCurrentFocus();
                        if (view != null) {
                            view.clearFocus();
                        }
                        openItemPickerDialog(editText, "",
                                getResources().getString(R.string.select_currency_unit), stringList);

                        return false;
                    }
                });
            } else {
                // Text fields take taps through the shared listener and feed value suggestions.
                // The latest text row inflated becomes the popup anchor until the value watcher
                // picks the focused one.
                customView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                customView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }

            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());
            // The tags let the shared listeners find this row's field.
            customView.imgBtnRemoveCustomField.setTag(customField);
            customView.edTxtCustomFieldKey.setTag(customField);
            customView.edTxtCustomFieldValue.setTag(customField);
            // Rows are appended in the order of the note's field list, which is the order
            // parseUpdateRecord relies on when it re-keys rows.
            lltCustomFieldViewGroup.addView(view);
            customFieldViewMap.put(customField, customView);
        } else {
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());
        }
        manageCustomViewMode();
    }

    /**
     * Hides a field's row and marks the field DELETED. The field stays in the note's list and in
     * customFieldViewMap, so applyChanges still reads its row.
     */
    private void removeCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView.getView() != null) {
            View view = customView.getView();
            lltCustomFieldViewGroup.removeView(view);
            // The status is set on the same object held in note, which makes the note differ from
            // the snapshot in isAnyChanges.
            customField.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(customField);
        }
    }

    /**
     * Shows the record menu. Each item dismisses the menu and then runs its action.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_note, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemEmail:
                        popupMenu.dismiss();
                        emailRecordDialog(note, RecordType.NOTES, vehicle, activityIndicator);
                        break;
                    case R.id.itemEdit:
                        popupMenu.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;
                    case R.id.itemDelete:
                        popupMenu.dismiss();
                        // Without delete permission the menu item does nothing.
                        if (hasDeletePermission(vehicle)) {
                            showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), note);
                        }
                        break;
                    case R.id.itemMakeCopy:
                        popupMenu.dismiss();
                        // Make copy first checks the user's total record count against the allowed
                        // count. Example: with 50 allowed and 50 in use, the user is sent to
                        // upgrade instead.
                        VehicleProvider.totalRecords(sessionManager.getUserId(), response -> {
                            if ((int) response.get("TOTAL_RECORD_COUNT") < sessionManager.getAllowedRecordCount()) {
                                if (hasAddPermission(vehicle)) {
                                    // The copy starts as a new temporary local row, like a fresh
                                    // ADD, and the callback then fills it from the current note.
                                    NoteProvider.insertAsync(-1L,
                                            vehicle.getVehicleId(),
                                            vehicle.getOwnerUserId(),
                                            sessionManager.getUserId(),
                                            FileStatus.TEMP_CREATED,
                                            DateUtility.getCurrentTimeInRoundedMillis(), new OnDataListCallBack<Note>() {
                                                @Override
                                                public void onItemListLoad(List<Note> itemList, int count) {
                                                    Note newNote = itemList.get(0);
                                                    id = newNote.getId();
                                                    try {
                                                        // The copy keeps the title, date, notes and custom
                                                        // fields. It gets the new local id, cloud id -1
                                                        // (never uploaded) and no attachments.
                                                        Note note = NoteDetail.this.note.deepCopy();
                                                        note.setId(id);
                                                        note.setCloudId(-1L);
                                                        note.setAttachments(new ArrayList<>());
                                                        NoteDetail.this.note = note;
                                                        originalNote = note.deepCopy();
                                                        // Note and snapshot are the same copy, so the copied
                                                        // content does not count as unsaved changes. ADD
                                                        // still forces the first save.
                                                        activityMode = ActivityMode.ADD;
                                                        manageActivityMode();
                                                        // recreate() saves state through
                                                        // onSaveInstanceState, so the new instance restores
                                                        // the copied note, the new id and ADD from the
                                                        // bundle.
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
                    default:
                        popupMenu.dismiss();
                        break;
                }
                // Returning false does not mark the click as handled; each branch has already
                // dismissed the menu itself.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Stores suggestion values from the server in the local metadata store. Values for a custom
     * field are stored under its custom id; other values are stored under the column name.
     */
    private void parseGetAllPredictive(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt and getString throw when a key is missing, so a response without every key
            // stores nothing and is only logged.
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String tableName = jsonObject.getString("table_name");
            String coloumnName = jsonObject.getString("column_name");
            String customId = jsonObject.getString("custom_id");

            if (statusCode == 200) {
                JSONArray itemsArr = jsonObject.getJSONArray("results");
                if (TextUtils.isEmpty(customId)) {
                    MetaDataProvider.insert(tableName, coloumnName, toList(itemsArr), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(tableName, customId, toList(itemsArr), DateUtility.getCurrentTimeInMillis());
                }
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each array entry as a string, in order; an empty array gives an empty list.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    /**
     * Requests every stored value for one table and column; the empty search_data asks for all
     * values. Without network or a valid token it silently does nothing. The answer arrives in
     * onRequestListener as "searchPredictiveText".
     */
    private void loadSearchPredictiveText(String tableName, String coloumnName) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", tableName);
            params.put("column_name", coloumnName);
            params.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    /**
     * Handles the server's reply to addNotes. On success the local row becomes SYNCED with the
     * server's data, and the screen then navigates or closes.
     */
    private void parseAddRecord(JSONObject jsonObject) {
        int statusCode = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");

        if (statusCode == 200) {
            JSONArray jsonNarr = jsonObject.optJSONArray("notes");
            if (jsonNarr != null && jsonNarr.length() > 0) {
                // This local variable shadows the field, so the screen's note is not replaced;
                // only the stored row is updated.
                Note note = JsonParser.getNote(jsonNarr.optJSONObject(0));
                // The parsed note has no local id, so the id of the temporary row is set on it and
                // updateByLocalId updates that same row.
                note.setId(id);
                // The server's updated time is stored as the row's timestamp, rather than the
                // device clock.
                long currentMillis = note.getUpdatedDate().getTime();
                NoteProvider.updateByLocalId(sessionManager.getUserId(), note, FileStatus.SYNCED, currentMillis, new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int count) {
                        activityIndicator.dismissWithMessage(R.string.saved);
                        // A pending tab target is opened immediately. Otherwise, after 1200 ms so
                        // the "saved" message can be seen, observers are notified and the screen
                        // goes back.
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyContentDataChanged(ActionType.ADD);
                                    // A stopped screen cannot go back now, so isFinish makes
                                    // onResume finish an ADD screen on its return.
                                    if (isActivityRunning) {
                                        getOnBackPressedDispatcher().onBackPressed();
                                    } else {
                                        isFinish = true;
                                    }
                                }
                            }, 1200);
                        }
                    }
                });
            }
        } else if (statusCode == 5012) {
            // Every non-200 code is handled the same way: close the indicator and show the
            // server's title and message.
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (statusCode == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        }
    }

    /**
     * Handles the server's reply to updateNotes. It replaces note and the snapshot with the server
     * version, stores it as SYNCED, and re-keys the custom field rows to the new field objects.
     */
    private void parseUpdateRecord(JSONObject jsonObject) {
        int statusCode = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");
        if (statusCode == 200) {
            JSONArray jsonNarr = jsonObject.optJSONArray("notes");
            if (jsonNarr != null && jsonNarr.length() > 0) {
                // Unlike parseAddRecord, the field itself is replaced here, so later saves send
                // the server's version.
                note = JsonParser.getNote(jsonNarr.optJSONObject(0));
                note.setId(id);
                try {
                    // The snapshot is taken from the server version, so the screen has no unsaved
                    // changes after the update.
                    originalNote = note.deepCopy();
                    long currentMillis = note.getUpdatedDate().getTime();
                    NoteProvider.updateByLocalId(sessionManager.getUserId(), note, FileStatus.SYNCED, currentMillis, new OnRecordUpdateCallback() {
                        @Override
                        public void onResult(int count) {
                            notifyContentDataChanged(ActionType.UPDATE);
                            activityIndicator.dismissWithMessage(R.string.saved);
                            activityMode = ActivityMode.VIEW;
                            // Rows must be re-keyed because the parsed note holds new CustomField
                            // objects. Without this, setDataOnView would not find them in the map
                            // and would inflate duplicate rows.
                            if (customFieldViewMap.size() != 0 && note.getCustomFields().size() != 0) {
                                Map<CustomField, CustomView> customViewMap = new LinkedHashMap<>();
                                List<CustomField> customFields = note.getCustomFields();
                                // Deleted fields are dropped first, so the rows that remain line
                                // up with the server's list.
                                for (CustomField customfield : customFieldViewDeleted) {
                                    customFieldViewMap.remove(customfield);
                                }

                                // Rows are paired with the server fields by position. Example:
                                // rows A, B, C with B deleted leave A, C; a server list [A2, C2]
                                // gives A's row to A2 and C's row to C2. Only the remove button's
                                // tag is moved to the new object.
                                for (int i = 0; i < customFieldViewMap.size(); i++) {
                                    CustomField key = (CustomField) customFieldViewMap.keySet().toArray()[i];
                                    CustomField customField = customFields.get(i);
                                    CustomView customView = customFieldViewMap.get(key);
                                    customView.imgBtnRemoveCustomField.setTag(customField);
                                    customViewMap.put(customField, customView);
                                }
                                customFieldViewMap = customViewMap;
                            }
                            // Redraws from the server version, which now finds every row in the
                            // rebuilt map, and applies VIEW.
                            setDataOnView();
                        }
                    });
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            } else {
                // A 200 without notes is treated like an error: the server's message is shown.
                activityIndicator.dismiss();
                showAlertMessage(title, message);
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
        } else {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        }
    }

    /**
     * Detects unsaved edits by comparing the JSON text of note and the snapshot. Any difference in
     * the serialized form counts. Example: title "Oil" against "Oil change" returns true. Both
     * notes must be non-null.
     */
    private boolean isAnyChanges() {
        String josonObjectString = originalNote.getJsonObject().toString();
        return !TextUtils.equals(note.getJsonObject().toString(), josonObjectString);
    }

    /**
     * Copies the widget values into note. Every save path, the change check and the state save
     * call it first.
     */
    private void applyChanges() {
        // Makes it safe to call before the note has loaded, for example from onSaveInstanceState.
        if (note == null) return;
        String title = edTxtNoteTitle.getText().toString().trim();
        // The note text comes from the summary, not the overlay editor, so only confirmed overlay
        // edits are saved.
        String notes = txtNoteValue.getText().toString().trim();
        note.setTitle(title);
        note.setNotes(notes);
        // Names and values are copied untrimmed. Every field in the note's list needs a row in the
        // map here.
        for (CustomField customField : note.getCustomFields()) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
        }
    }

    /**
     * VIEW layout: the back and menu buttons are shown, the save and cancel buttons are hidden,
     * and the title, date, notes overlay and custom rows cannot take focus.
     */
    private void makeViewNonEditable() {
        btnSaveRecord.setVisibility(View.GONE);
        btnSaveBottom.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);

        // The title cannot take focus in VIEW, so a tap on it reaches onClick, which switches to
        // EDIT.
        edTxtNoteTitle.setFocusableInTouchMode(false);
        edTxtNoteTitle.setFocusable(false);
        edTxtNoteDate.setFocusableInTouchMode(false);
        edTxtNoteDate.setFocusable(false);
        btnAddCustomField.setVisibility(View.GONE);
        makeExpandedNoteViewNonEditable();
        makeCustomViewNonEditable();
    }

    /**
     * ADD and EDIT layout: the save and cancel buttons replace the back and menu buttons, and the
     * title gets focus and the keyboard.
     */
    private void makeViewEditable() {
        btnSaveRecord.setVisibility(View.VISIBLE);
        btnSaveBottom.setVisibility(View.VISIBLE);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);
        imgBtnBackToRecordList.setVisibility(View.GONE);
        imgBtnEditRecord.setVisibility(View.GONE);

        edTxtNoteTitle.setFocusableInTouchMode(true);
        edTxtNoteTitle.setFocusable(true);
        // The date stays non-focusable in edit mode too. Taps go through onClick to the picker, so
        // the keyboard never opens for it.
        edTxtNoteDate.setFocusableInTouchMode(false);
        edTxtNoteDate.setFocusable(false);
        btnAddCustomField.setVisibility(View.VISIBLE);
        makeExpandedNoteViewEditable();
        makeCustomViewEditable();
        edTxtNoteTitle.requestFocus();
        edTxtNoteTitle.setSelection(edTxtNoteTitle.getText().toString().length());
        showKeyboard(getApplicationContext(), edTxtNoteTitle);
    }

    /**
     * Applies only the custom row editability for the current mode; addNewCustomView calls it
     * after each row is added or refreshed.
     */
    private void manageCustomViewMode() {
        switch (activityMode) {
            case VIEW:
                makeCustomViewNonEditable();
                break;
            case ADD:
            case EDIT:
                makeCustomViewEditable();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the custom rows editable according to each field's scope.
     */
    private void makeCustomViewEditable() {
        for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
            CustomView customView = entry.getValue();
            CustomField customField = entry.getKey();
            // Keys can be renamed only for per-record fields; keys of shared fields keep the
            // non-editable background.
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
            // Dropdown fields hide the remove button but keep its space (INVISIBLE); other fields
            // show it.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.imgBtnRemoveCustomField.setVisibility(View.INVISIBLE);
            } else {
                customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);
            }
            customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
            btnAddCustomField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Locks every row and hides every remove button, taking no space (GONE).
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
     * Makes the notes editor editable, sets the check and cross icons, focuses it and shows the
     * keyboard.
     */
    private void makeExpandedNoteViewEditable() {
        edTxtNotes.setFocusable(true);
        edTxtNotes.setFocusableInTouchMode(true);
        // In ADD and EDIT the editor keeps its current text and only the cursor moves to the end.
        // Otherwise it is reloaded from the trimmed summary.
        if (activityMode == ActivityMode.ADD || activityMode == ActivityMode.EDIT) {
            edTxtNotes.setText(edTxtNotes.getText().toString());
            edTxtNotes.setSelection(edTxtNotes.getText().length());
        } else {
            edTxtNotes.setText(txtNoteValue.getText().toString().trim());
            edTxtNotes.setSelection(edTxtNotes.getText().length());
        }
        edTxtNotes.requestFocus();
        imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
        showKeyBoard();
    }

    /**
     * Locks the notes editor, hides the overlay and shows the pencil icon, which is what makes
     * imgSaveNote start editing in VIEW.
     */
    private void makeExpandedNoteViewNonEditable() {
        edTxtNotes.setFocusable(false);
        edTxtNotes.setFocusableInTouchMode(false);
        imgSaveNote.setImageResource(R.drawable.ic_circular_pencil);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
        viewEditableNote.setVisibility(View.INVISIBLE);
        dismissKeyBoard();
    }

    /**
     * Saves without network: the row is marked NOT_SYNCED and a sync is requested in 2000 ms.
     * Without offline permission nothing happens and no message is shown.
     */
    private void saveRecordOffline() {
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();
            NoteProvider.updateByLocalId(sessionManager.getUserId(), note, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                @Override
                public void onResult(int count) {
                    // A new note goes back after saving unless a tab target is pending. An
                    // existing note takes a new snapshot and returns to VIEW.
                    if (activityMode == ActivityMode.ADD) {
                        notifyContentDataChanged(ActionType.ADD);
                        syncEngine.triggerRefresh(2000L);
                        activityIndicator.dismiss();
                        if (intent == null) {
                            getOnBackPressedDispatcher().onBackPressed();
                        }
                    } else {
                        notifyContentDataChanged(ActionType.UPDATE);
                        syncEngine.triggerRefresh(2000L);
                        activityIndicator.dismissWithMessage(R.string.saved);
                        try {
                            // A new snapshot means the offline save no longer counts as an unsaved
                            // change.
                            originalNote = note.deepCopy();
                            activityMode = ActivityMode.VIEW;
                            manageActivityMode();
                        } catch (CopyException e) {
                            e.printStackTrace();
                        }
                    }

                    // A pending tab target is opened after either branch, and the screen closes.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Uploads the note's attachments first and then adds or updates the note on the server. With
     * an invalid token nothing is sent and no indicator is shown.
     */
    private void saveRecordOnline() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            // The upload is labeled as an image upload with no owning record yet (cloud id -1).
            params.put("cloud_id", "-1");
            params.put("action_type", String.valueOf(RecordType.IMAGE));
            UploadAttachments uploadAttachments = new UploadAttachments();
            activityIndicator.showWithMessage(getResources().getString(R.string.uploading_image));
            uploadAttachments.start(note.getAttachments(), params, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(int currentStep, int totalStep) {
                    // currentStep is zero-based, so 1 is added for display. Example: a step of 0
                    // with a total of 3 shows "1 ... 3".
                    Logger.d(TAG, "Image uploading " + (currentStep + 1) + " Of " + totalStep);
                    activityIndicator.showWithMessage(getResources().getString(R.string.image_uploading)
                            + (currentStep + 1)
                            + getResources().getString(R.string.of)
                            + totalStep);
                }

                @Override
                public void onCompleted() {
                    // A note with cloud id -1 has never reached the server, so it is added even
                    // outside ADD. A copied note is one example.
                    if (activityMode == ActivityMode.ADD || note.getCloudId() == -1L) {
                        startAddingRecordOnCloud();
                    } else {
                        startUpdatingRecordOnCloud();
                    }
                }
            });
        }
    }

    /**
     * Posts the note as a new record. The reply is delivered to onRequestListener, which passes it
     * to parseAddRecord.
     */
    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            // For a new note this sends the cloud id -1 set when the note was created or copied.
            params.put("notes_id", String.valueOf(note.getCloudId()));
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("title", note.getTitle());
            // The date goes through the English date formatter, whatever the UI language is.
            params.put("notes_date", DateUtility.englishFormateDate(note.getNoteDate()));
            params.put("notes", note.getNotes());
            params.put("attachment_ids", note.getAttachmentIds());
            params.put("custom_field_json", CustomField.getJsonObject(note.getCustomFields()).toString());
            params.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("addNotes", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            // Without a valid token the indicator left by the upload step is closed.
            activityIndicator.dismiss();
        }

    }

    /**
     * Same fields as the add request, but posted as updateNotes, so the reply is handled by
     * parseUpdateRecord.
     */
    private void startUpdatingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("notes_id", String.valueOf(note.getCloudId()));
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("title", note.getTitle());
            params.put("notes_date", DateUtility.englishFormateDate(note.getNoteDate()));
            params.put("notes", note.getNotes());
            params.put("attachment_ids", note.getAttachmentIds());
            params.put("custom_field_json", CustomField.getJsonObject(note.getCustomFields()).toString());
            params.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("updateNotes", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Adds folders from the given id up through their parents until it reaches id 0 or a folder
     * that cannot be found. Example: a parent of 3 whose own parent is 0 adds folder 3 and stops.
     */
    private void getAllFolderInformation(long folderId) {
        if (folderId != 0) {
            Folder folder = FolderProvider.getFolderInformation(folderId, sessionManager.getUserId());
            if (folder != null) {
                folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                // Recurses on the parent id, so the list ends with the outermost folder.
                getAllFolderInformation(folder.getParentFolderId());
            }
        }
    }

    private void showAddCustomFieldDialog() {
        // A second tap while the dialog is open does nothing, because the field is non-null until
        // dismissal.
        if (addCustomFieldDialog == null) {
            addCustomFieldDialog = new Dialog(this);
            addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
            // The dialog cannot be closed by back or an outside tap, only by its cancel button,
            // save or the support link.
            addCustomFieldDialog.setCancelable(false);
            TextView txtAddCustomFieldOptionHeader = (TextView) addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
            TextView txtCustomFieldNameLabel = (TextView) addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
            TextView txtContactSupportMessageLink = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);
            TextView txtContactSupportMessage = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
            EditText edTxtCustomFieldName = (EditText) addCustomFieldDialog.findViewById(R.id.edTxtCustomFieldName);
            Button btnCancelAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
            Button btnSaveAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);
            RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
            RadioButton rbThisVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
            RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);
            RadioButton rbAllVehicleAllFolderRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);
            Spinner actvFolder = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
            RelativeLayout rltFolder = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);
            rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
            // The folder option appears only when the session holds a folder custom-field object.
            // Its spinner lists that folder and its ancestors and stays disabled until the folder
            // radio button is chosen.
            if (TextUtils.isEmpty(sessionManager.getFolderCustomFieldObject())) {
                rltFolder.setVisibility(View.GONE);
            } else {
                try {
                    rbAllVehicleAllFolderRecord.setVisibility(View.VISIBLE);
                    rltFolder.setVisibility(View.VISIBLE);
                    JSONObject jsonObjectData = new JSONObject(sessionManager.getFolderCustomFieldObject());
                    Folder folder = JsonParser.getFolderForCustomField(jsonObjectData);
                    folderInformationList.clear();
                    folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                    getAllFolderInformation(folder.getParentFolderId());
                    ArrayAdapter<FolderInformation> arrayAdapter = new ArrayAdapter<FolderInformation>(this, R.layout.spinner_list, folderInformationList);
                    arrayAdapter.setDropDownViewResource(R.layout.spinner_list);
                    actvFolder.setAdapter(arrayAdapter);
                    actvFolder.setEnabled(false);
                } catch (JSONException e) {
                    // A stored folder object that is not valid JSON throws an unchecked exception
                    // out of this method.
                    throw new RuntimeException(e);
                }
            }
            rbAllVehicleAllRecord.setText(R.string.msg_add_custom_field_all_vehicle_in_garage_notes);
            // Names the current vehicle in the label of the vehicle-wide option.
            rbThisVehicleAllRecord.setText(String.format(getResources().getString(R.string.add_this_custom_field_note) + " %s", vehicle.getDisplayName()));
            rbThisRecordOnly.setText(getResources().getString(R.string.add_this_custom_field_for_just_this_note));
            rbAllVehicleAllFolderRecord.setText(getResources().getString(R.string.add_custom_notes));
            Typeface myriadProRegularTypeface = Utility.getMyriadProRegular(getApplicationContext());
            txtAddCustomFieldOptionHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
            txtCustomFieldNameLabel.setTypeface(myriadProRegularTypeface);
            txtContactSupportMessage.setTypeface(myriadProRegularTypeface);
            txtContactSupportMessageLink.setTypeface(myriadProRegularTypeface);
            rbAllVehicleAllRecord.setTypeface(myriadProRegularTypeface);
            rbThisVehicleAllRecord.setTypeface(myriadProRegularTypeface);
            rbAllVehicleAllFolderRecord.setTypeface(myriadProRegularTypeface);
            rbThisRecordOnly.setTypeface(myriadProRegularTypeface);
            edTxtCustomFieldName.setTypeface(myriadProRegularTypeface);
            btnCancelAddNewCustomField.setTypeface(myriadProRegularTypeface);
            btnSaveAddNewCustomField.setTypeface(myriadProRegularTypeface);
            // Per-record scope is the default choice, so save works without touching a radio
            // button.
            rbThisRecordOnly.setChecked(true);
            customFieldScope = CustomFieldScope.CURRENT_RECORD;
            // The buttons are kept exclusive by these listeners. The folder choice unchecks the
            // other three, and each of the other three unchecks the folder choice.
            rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The folder scope takes its folderId from the spinner selection, not from
                        // this listener.
                        customFieldScope = CustomFieldScope.CURRENT_FOLDER_ALL_RECORD;
                        actvFolder.setEnabled(true);
                        rbAllVehicleAllRecord.setChecked(false);
                        rbThisVehicleAllRecord.setChecked(false);
                        rbThisRecordOnly.setChecked(false);
                        rltFolder.setBackgroundColor(Color.parseColor("#ffffff"));
                        rltFolder.setBackgroundResource(R.drawable.bg_edit_text_editable);
                    } else {
                        // Unchecking the folder option disables the spinner and restores its grey
                        // look.
                        actvFolder.setEnabled(false);
                        rltFolder.setBackgroundColor(Color.parseColor("#DFDBDB"));
                        rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
                    }
                }
            });
            // Choosing a non-folder scope resets folderId to 0, so addNewCustomField sends the
            // vehicle id.
            rbAllVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.ALL_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });

            // The spinner positions match folderInformationList, which was built just before the
            // adapter.
            actvFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    folderId = folderInformationList.get(position).getFolderId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Closes the dialog and opens an email chooser addressed to the support inbox. Without
            // any email app a short toast is shown instead.
            txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomFieldDialog.dismiss();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vehicle-app.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(NoteDetail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Vehicle-wide scope, with the folder choice cleared.
            rbThisVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.CURRENT_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            // Per-record scope, with the folder choice cleared.
            rbThisRecordOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.CURRENT_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            btnCancelAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomFieldDialog.dismiss();
                }
            });
            // Checks that a scope is set and that the name is not blank before adding the field.
            // The name is passed as typed, not trimmed.
            btnSaveAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customFieldScope == CustomFieldScope.NONE) {
                        showAlertMessage(R.string.alert, R.string.please_select_type);
                        return;
                    }
                    String customFieldName = edTxtCustomFieldName.getText().toString();
                    // A name of only spaces is rejected here.
                    if (customFieldName.trim().length() == 0) {
                        edTxtCustomFieldName.setError(getResources().getString(R.string.enter_custom_field_name));
                        return;
                    }

                    addNewCustomField(customFieldName, customFieldScope);
                }
            });

            // Clearing the field lets the next tap on "add custom field" build a fresh dialog.
            addCustomFieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    addCustomFieldDialog = null;
                }
            });
            addCustomFieldDialog.show();
        }
    }

    /**
     * Adds a custom field to this note. Per-record fields are added locally; shared scopes are
     * first created on the server.
     */
    private void addNewCustomField(String keyName, CustomFieldScope customFieldScope) {
        if (customFieldScope == CustomFieldScope.CURRENT_RECORD) {
            // The local field uses the current millis as its id, cloud id -1, TEXT type and
            // TEMP_CREATED status.
            CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(),
                    -1L,
                    keyName,
                    "", CustomFieldDataType.TEXT.toString(), "", false, false,
                    CustomFieldScope.CURRENT_RECORD,
                    FileStatus.TEMP_CREATED
            );
            // Only note gets the field, not the snapshot, so the addition shows up as an unsaved
            // change and is saved with the note.
            note.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else {
            // With an invalid token nothing is sent and the dialog stays open.
            if (sessionManager.isOAuthTokenValid()) {
                Map<String, String> map = new HashMap<>();
                map.put("token", sessionManager.getOAuthToken(false));
                map.put("device_id", sessionManager.getDeviceId());
                // A folder-scoped field is sent with vehicle id -1 and the folder id; other scopes
                // send the current vehicle and folder 0.
                if (folderId == 0) {
                    map.put("vehicle_id", "" + vehicle.getVehicleId());
                } else {
                    map.put("vehicle_id", -1 + "");
                }
                map.put("record_type", String.valueOf(RecordType.NOTES));
                map.put("lang", "en");
                map.put("folder_id", String.valueOf(folderId));
                map.put("field_type", customFieldScope.getValue());
                map.put("key_name", keyName);
                activityIndicator.showWithMessage(R.string.msg_adding_custom_field);
                // This call uses its own listener, so the reply does not go through
                // onRequestListener.
                requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, map, null, new OnRequestListener() {
                    @Override
                    public void onPreRequest(String action) {
                    }

                    @Override
                    public void onResponse(String action, String response, Map<String, Object> params) {
                        // The indicator is closed before parsing, whatever the outcome.
                        activityIndicator.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int statusCode = jsonObject.getInt("status_code");
                            jsonObject.getString("title");
                            jsonObject.getString("message");
                            if (statusCode == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("custom_field_info");
                                // Stores the returned definitions locally, so other records can
                                // see the new shared field.
                                CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());
                                long newCustomId = jsonObject.getLong("new_added_custom_field_id");
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                                // The field is built from the server's new id and stored as SYNCED
                                // with the chosen scope.
                                CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(),
                                        newCustomId,
                                        keyName,
                                        "", CustomFieldDataType.TEXT.toString(), "", true,
                                        true, customFieldScope, FileStatus.SYNCED);
                                try {
                                    // The field is added to the note and a copy to the snapshot,
                                    // so the new shared field alone does not count as an unsaved
                                    // change.
                                    CustomField customField1 = customField.deepCopy();
                                    note.getCustomFields().add(customField);
                                    originalNote.getCustomFields().add(customField1);
                                    addNewCustomView(customField);
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }

                            } else if (statusCode == 5012) {
                                // Code 5012 only closes the dialog; other codes leave it open with
                                // no message.
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                            }
                        } catch (JSONException je) {
                            // A reply that cannot be parsed shows the invalid response alert.
                            je.printStackTrace();
                            showAlertMessage(R.string.alert, R.string.invalid_responce);
                        }
                    }

                    @Override
                    public void onError(String action, Exception error, Map<String, Object> params) {
                        activityIndicator.dismiss();
                        showAlertMessage(R.string.alert, R.string.network_error);
                    }
                });
            }
        }
    }

    /**
     * Deletes a shared custom field definition on the server. After a 200, the local definitions
     * are updated and the row is hidden.
     */
    private void deleteDefaultCustomField(CustomField customField) {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            Map<String, String> map = new HashMap<>();
            map.put("token", sessionManager.getOAuthToken(false));
            map.put("device_id", sessionManager.getDeviceId());
            map.put("vehicle_id", "" + vehicle.getVehicleId());
            // The server identifies the definition by the field's cloud id.
            map.put("id", String.valueOf(customField.getCloudId()));
            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, map, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String action) {
                }

                @Override
                public void onResponse(String action, String response, Map<String, Object> params) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.getInt("status_code");
                        jsonObject.getString("title");
                        jsonObject.getString("message");
                        if (statusCode == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());
                            // The row is hidden and the field marked DELETED, the same as a
                            // per-record removal.
                            removeCustomView(customField);
                        } else if (statusCode == 5012) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }
                    // Runs after every parsed or unparsed reply, so the indicator never stays open
                    // after a response.
                    activityIndicator.dismiss();
                }

                @Override
                public void onError(String action, Exception error, Map<String, Object> params) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.alert, R.string.network_error);
                }
            });
        }
    }

    /**
     * Asks whether to save before leaving edit mode. The positive button is labeled "no" and
     * discards; the negative button is labeled "yes" and saves.
     */
    private void showAlertForNavigate(String title, String message, final ActivityType activityType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        switch (activityType) {
                            case NOTE:
                                try {
                                    // Discarding restores note from the snapshot. If the copy
                                    // fails, note keeps the edits.
                                    note = originalNote.deepCopy();
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }
                                // A discarded new note leaves the screen. A discarded edit redraws
                                // the snapshot values in VIEW.
                                if (activityMode == ActivityMode.ADD) {
                                    getOnBackPressedDispatcher().onBackPressed();
                                    overridePendingTransition(0, 0);
                                } else {
                                    activityMode = ActivityMode.VIEW;
                                    setDataOnView();
                                    manageActivityMode();
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Saving from this dialog requires a title and a value for every mandatory
                        // custom field, then saves online or offline. Offline permission is
                        // checked inside saveRecordOffline.
                        if (TextUtils.isEmpty(edTxtNoteTitle.getText().toString())) {
                            edTxtNoteTitle.setError(getResources().getString(R.string.title_required));
                        } else {
                            // The first mandatory field with an empty value stops the save, and
                            // its name is shown in the alert.
                            for (CustomField customField : note.getCustomFields()) {
                                if (customField.isMandatory()) {
                                    if (TextUtils.isEmpty(customField.getValue())) {
                                        String name = customField.getName();
                                        name = name + getResources().getString(R.string.cant_not_be_blank);
                                        showAlertMessage(getResources().getString(R.string.alert), name);
                                        return;
                                    }
                                }
                            }
                            if (BaseApplication.networkUtility.isNetworkConnected()) {
                                saveRecordOnline();
                            } else {
                                saveRecordOffline();
                            }
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Chooses a warning text by field scope and deletes the field on confirmation.
     */
    private void showAlertForDeleteCustomField(final CustomField customField) {
        String message;
        // Per-record fields, shared-by-all fields and folder fields each get their own message;
        // the vehicle-wide scope falls to the last one.
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            message = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else {
            if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
                message = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
            } else {
                if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
                    message = getResources().getString(R.string.current_folder);
                } else {
                    message = getResources().getString(R.string.are_you_sure_want_delete_this_custom_field);
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Per-record fields are hidden locally and removed on the next save.
                        // Shared fields are deleted on the server first.
                        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                            removeCustomView(customField);
                        } else {
                            deleteDefaultCustomField(customField);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Marks the note DELETED locally, notifies observers, asks for a sync in 2000 ms and leaves
     * the screen.
     */
    private void deleteRecordOffline(Note note) {
        activityIndicator.show();
        NoteProvider.updateByLocalId(sessionManager.getUserId(), note, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int count) {
                activityIndicator.dismiss();
                notifyContentDataChanged(ActionType.DELETE);
                syncEngine.triggerRefresh(2000L);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Deletes the note on the server with its own listener; after a confirmed delete the local row
     * is removed and the screen closes. With an invalid token nothing happens.
     */
    private void deleteRecordOnline(Note note) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            // The server identifies the note by its cloud id.
            params.put("notes_id", String.valueOf(note.getCloudId()));
            params.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.show();
            requestMaker.postRequest("deleteNotes", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String url) {
                }

                @Override
                public void onResponse(String url, String response, Map<String, Object> params) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");
                        // Codes 200 and 5013 both lead to removing the local row.
                        if (statusCode == 200 || statusCode == 5013) {
                            // The local row is removed by its local id, and the screen goes back
                            // once that finishes.
                            NoteProvider.deleteById(note.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean isDeleted) {
                                    notifyContentDataChanged(ActionType.DELETE);
                                    getOnBackPressedDispatcher().onBackPressed();
                                }
                            });
                        } else if (statusCode == 5012) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (statusCode == 5011) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (statusCode == 4001) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String url, Exception error, Map<String, Object> params) {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Confirms a delete, then deletes online when connected. Offline, it deletes locally only with
     * offline permission.
     */
    private void showRecordDeleteAlert(String title, String message, final Note note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(note);
                        } else {
                            if (hasOfflinePermission(vehicle)) {
                                deleteRecordOffline(note);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /*--------TabBar Configuration-------*/
    @Override
    public void initTabBar() {
        // Binds the tab grid and marks the Notes tab as selected, matching its English or Spanish
        // label.
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);
        gridView.setOnItemClickListener(this);
        // Tabs are identified by their display text here and in onItemClick, so only those two
        // languages match.
        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Notes") || tabItem.getTabName().equalsIgnoreCase("Notas")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
    }

    /**
     * A count of zero leaves the adapter's badge unchanged.
     */
    private void setReminderBadge(int count) {
        if (count != 0) {
            tabGridAdapter.setReminderBadge(count);
        }
    }

    /**
     * Closes the suggestion popup and copies pending edits into note before a tab is handled.
     */
    public void onTabClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
    }

    /**
     * Focuses the field and then asks for the keyboard on a later message-queue pass, after the
     * focus change has been processed.
     */
    private void showKeyboard(Context context, EditText view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested only when missing, so a field that already has focus keeps its
        // cursor.
        if(!view.hasFocus()) {
            view.requestFocus();
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * Looks up stored suggestions for the "notes" table. Empty text closes the popup instead of
     * searching.
     */
    private void filter(String text, String s, String customId) {
        if (TextUtils.isEmpty(text)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return;
        }
        // Stored values for the column (or custom id) that match the typed text come back through
        // this callback.
        MetaDataProvider.findAllValues("notes", s, text, customId, new OnDataListCallBack<String>() {
            @Override
            public void onItemListLoad(List<String> itemList, int count) {
                // With matches, the popup is filled and shown 100 ms later under whichever field
                // then has focus, offset 40 px left and 18 px down. With no matches, the list is
                // cleared and the popup closed.
                if (itemList.size() != 0) {
                    suggestionAdapter.filterList(itemList);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (edTxtNotes.hasFocus()) {

                                popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                            } else if (edTxtNoteTitle.hasFocus()) {

                                popupWindow.showAsDropDown(edTxtNoteTitle, -40, 18);
                            } else if (etSuggestionCustomFieldValue.hasFocus()) {

                                popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                            }
                        }
                    }, 100);
                } else {
                    // The list is cleared through the adapter's own list, so the popup does not
                    // keep showing the previous matches.
                    suggestionAdapter.suggestionList.clear();
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Builds the full-width suggestion popup with a vertical list bound to suggestionAdapter and a
     * dismiss button.
     */
    private void suggestionInitPop() {
        View popUpView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
        // WRAP_CONTENT lets the popup grow with the number of matches.
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        suggestionRecyclerView = popUpView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = popUpView.findViewById(R.id.btnDismiss);
        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(mLayoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface myriadProRegularTypeface = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(myriadProRegularTypeface);

        // Dismissing also removes the watcher from the focused field. No code here adds it back,
        // so that field gets no more suggestions while this screen instance lives.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                View currentFocus = getCurrentFocus();
                if (currentFocus == null) {
                    return;
                }
                // A custom value field is matched by its row layout id, and its watcher is removed
                // from etSuggestionCustomFieldValue.
                switch (currentFocus.getId()) {
                    case R.id.edTxtNotes:
                        edTxtNotes.removeTextChangedListener(notesWatcher);
                        break;
                    case R.id.edTxtNoteTitle:
                        edTxtNoteTitle.removeTextChangedListener(titleWatcher);
                        break;
                    case R.id.edTxtCustomFieldValue:
                        etSuggestionCustomFieldValue.removeTextChangedListener(customFieldValueWatcher);
                        break;
                }
            }
        });
        // The adapter is given the list and the row tap listener that fills the focused field.
        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }

    /*--------Tab Click-------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handles bottom tab taps. Before switching tabs, the popup is closed and edits are
        // applied, so isAnyChanges reflects what was typed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        // The tab's badge image is reused as the More tab's arrow icon during the animation.
        ImageView img = (ImageView) view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        // Tabs are matched by their English or Spanish label. Built-in tabs open their list
        // screens through changeTab with the unsaved-change flag and the current mode.
        switch (tabItem.getTabName()) {
            case "Garaje":
            case "Garage":
                Intent intent1 = new Intent(getApplicationContext(), Garage.class);
                changeTab(isAnyChanges(), intent1, activityMode);
                break;
            case "Recordatorios":
            case "Reminders":
                Intent intent11 = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), intent11, activityMode);
                break;
            case "Orden de trabajo":
            case "Work Orders":
                Intent intent6 = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intent6, activityMode);
                break;
            case "Guantera":
            case "GloveBox":
                Intent intent7 = new Intent(getApplicationContext(), GloveBoxList.class);
                changeTab(isAnyChanges(), intent7, activityMode);
                break;
            case "Combustible":
            case "Fuel":
                Intent intent2 = new Intent(getApplicationContext(), FillUpList.class);
                changeTab(isAnyChanges(), intent2, activityMode);
                break;
            case "Inspecciones":
            case "Inspections":
                Intent intent4 = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), intent4, activityMode);
                break;
            case "Servicio":
            case "Service":
                Intent intent13 = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), intent13, activityMode);
                break;
            // The Notes tab is this screen, so a tap on it does nothing.
            case "Notas":
            case "Notes":
                break;
            case "Más":
            case "More":
                ValueAnimator valueAnimator;
                // Expanding animates the bottom margin from its current negative value to 0 over
                // 300 ms, showing the hidden row. Collapsing animates back to the negative margin,
                // using the deeper value when there are more than ten tabs.
                if (!isTabBarExpanded) {
                    valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            rltTabBar.requestLayout();
                            img.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                    isTabBarExpanded = true;
                } else {
                    if (tabGridAdapter.getCount() > 10) {
                        valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    valueAnimator.addUpdateListener(animation -> {
                        tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                        rltTabBar.requestLayout();
                        img.setImageResource(R.drawable.ic_more_up);
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                    isTabBarExpanded = false;
                }
                break;
            // Any other label is a runtime section tab: its section id is stored in the session
            // before the section screen opens.
            default:
                sessionManager.setSectionId(tabItem.getSectionId());
                Intent intent = new Intent(getApplicationContext(), ViewTripLog.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
        }
    }

    /**
     * Shows a single-choice list dialog that writes the chosen item into the given field. Only one
     * picker can be open at a time.
     */
    private void openItemPickerDialog(final EditText editText, String selectedItem, String title, List<String> items) {
        // A picker already showing means this call does nothing.
        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(this,
                    R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            // A transparent window background, so only the layout's own shape is visible; the
            // keyboard is kept hidden.
            if (mUnitTypeDialog.getWindow() != null) {
                Window window = mUnitTypeDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mUnitTypeDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) mUnitTypeDialog.findViewById(R.id.imgClose);
            Typeface myriadProRegularTypeface = Utility.getMyriadProRegular(getApplicationContext());
            txtSpinnerTitle.setTypeface(myriadProRegularTypeface);
            txtSpinnerTitle.setText(title);
            ListView listViewSpinner = (ListView) mUnitTypeDialog
                    .findViewById(R.id.listViewSpinner);
            // The empty selected item is passed in, so the list opens at the index the adapter
            // reports for it.
            PickerAdapter units = new PickerAdapter(this, selectedItem, items);
            listViewSpinner.setAdapter(units);
            listViewSpinner.setSelection(units.getSelectedIndex());
            // A tap closes the dialog, marks the item, writes it into the field and clears focus.
            // applyChanges then reads the new value on the next save.
            listViewSpinner
                    .setOnItemClickListener((parent, view, position, id) -> {
                        mUnitTypeDialog.dismiss();
                        units.setSelectedIndex(position);
                        editText.setText(items.get(position));
                        editText.clearFocus();
                    });

            imgClose.setOnClickListener(v -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });
            // Clearing the field on every dismissal lets the next touch open a new picker.
            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);
            mUnitTypeDialog.show();
        }
    }

    /**
     * Same request as the two-argument version, but it also sends a custom field's cloud id, so
     * values for that one field are returned and later stored under it.
     */
    private void loadSearchPredictiveText(String tableName, String coloumnName, String customFieldKeyId) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", tableName);
            params.put("column_name", coloumnName);
            params.put("custom_id", customFieldKeyId);
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    /**
     * Same suggestion flow as the three-argument filter, but the caller chooses the table. The
     * custom value watcher uses it with "custom_field_keys".
     */
    private void filter(String tableName, String text, String s, String customId) {


        // Empty text closes the popup and skips the lookup.
        if (TextUtils.isEmpty(text)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return;
        }
        // Matches are shown 100 ms later under the focused field, using the same offsets as the
        // other filter; no matches clears the list and closes the popup.
        MetaDataProvider.findAllValues(tableName, s, text, customId, new OnDataListCallBack<String>() {
            @Override
            public void onItemListLoad(List<String> itemList, int count) {
                if (itemList.size() != 0) {
                    suggestionAdapter.filterList(itemList);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (edTxtNotes.hasFocus()) {

                                popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                            } else if (edTxtNoteTitle.hasFocus()) {

                                popupWindow.showAsDropDown(edTxtNoteTitle, -40, 18);
                            } else if (etSuggestionCustomFieldValue.hasFocus()) {

                                popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                            }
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
