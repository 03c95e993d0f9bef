/*
 * Shows one fleet-document record and lets the user view, edit, add, copy, delete or email it,
 * together with its custom fields and attachments. onResume registers noteOnDataListCallBack with
 * GeneralDocumentProvider and onRequestListener with RequestMaker. loadRecords then inserts a
 * placeholder row (ADD), fetches the row by id, or redraws a restored record. The callback keeps
 * the record in generalDoc and a deep copy in originalGeneralDoc, and manageActivityMode locks or
 * unlocks widgets according to activityMode. applyChanges copies widget text into generalDoc
 * before isAnyChanges compares it with the copy. Saving either uploads attachments and then posts
 * an add or update request, or marks the local row NOT_SYNCED.
 */
package com.DalveFen.Screens.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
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
import com.DalveFen.Screens.models.GeneralDoc;
import com.DalveFen.Screens.models.Permission;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.GeneralDocumentProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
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
 * Taps on the screen's own buttons and text boxes all go to the single onClick switch below, which
 * dispatches on the view id; custom-field rows use customFieldClickListener instead.
 */
public class GeneralDocumentDetail extends BasicDetailActivity implements View.OnClickListener {

    /**
     * Log tag, used for the attachment upload progress lines.
     */
    private static final String TAG = GeneralDocumentDetail.class.getName();

    private SessionManager sessionManager;
    /**
     * Shared request sender; replies to requests posted without their own listener come back
     * through onRequestListener while it is registered.
     */
    private RequestMaker requestMaker;
    /**
     * Progress overlay shown during uploads, saves, deletes and custom-field requests; each reply
     * path closes it itself.
     */
    private ActivityIndicator activityIndicator;
    /**
     * ADD, EDIT or VIEW. It comes from the KEY_ACTIVITY_MODE launch extra or saved state, and taps
     * on the title, date, note or custom fields switch VIEW to EDIT before manageActivityMode
     * applies it.
     */
    private ActivityMode activityMode;

    private TextView txtRecordTitle;

    private ImageButton imgBtnEditRecord;

    private LinearLayout lltCustomFieldViewGroup;

    private Button btnAddCustomField;
    private Button btnCancelEditedRecord;

    private RelativeLayout rltWholeLayout;
    private RelativeLayout rltRightActions;
    private RelativeLayout rltLeftActions;

    private TextView txtVehicleName;
    private ImageButton imgBtnBackToRecordList;
    private Button btnSaveRecord;
    private Button btnSaveBottom;

    private TextView txtNote;
    private ImageView imgExpandNote;
    private TextView txtNoteValue;

    private View vustomFieldView;

    private EditText edTxtNoteTitle;
    private EditText edTxtNoteDate;
    private EditText edTxtNotes;
    /**
     * Custom-field value box the suggestion popup anchors to. Each free-text row built by
     * addNewCustomView overwrites it, and customFieldValueWatcher resets it to whichever value box
     * currently has focus.
     */
    private EditText etSuggestionCustomFieldValue;

    private Button btnAddAttachment;
    private View viewEditableNote;
    private ImageView imgSaveNote;
    private ImageView imgCancelNote;

    private TextInputLayout txtLayoutTitle;
    private TextInputLayout txtLayoutNoteDate;
    /**
     * Built by setDataOnView at the record's date, or at today when there is none. It stays null
     * until a record has been drawn, so the date-box tap and the title's Next action depend on
     * setDataOnView having run.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Non-null only while the add-custom-field dialog exists. Its dismiss listener clears it, and
     * showAddCustomFieldDialog returns early while it is set, so at most one such dialog is open.
     */
    private Dialog addCustomFieldDialog;
    /**
     * Fields whose rows were removed. They keep their place in generalDoc's list and in
     * customFieldViewMap with status DELETED, and parseUpdateRecord drops them from the map before
     * re-keying the remaining rows.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    /**
     * Working record that the widgets are drawn from and that applyChanges writes into; every save
     * sends this object.
     */
    private GeneralDoc generalDoc;
    /**
     * Deep copy taken when the record loads or is saved. isAnyChanges compares against it, and the
     * discard path in showAlertForNavigate restores generalDoc from it.
     */
    private GeneralDoc originalGeneralDoc;
    /**
     * Local row id. It starts from the launch extra or saved state, is replaced by the id of the
     * loaded or newly inserted row, and is set on server replies so updateByLocalId writes to the
     * same row.
     */
    private long id;
    /**
     * One row view per CustomField object, kept in insertion order so map order matches the order
     * rows were added to lltCustomFieldViewGroup. Lookups use the field objects themselves as
     * keys, and parseUpdateRecord re-keys the map when the server sends new field objects.
     */
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * When null, provider inserts and lookups pass vehicle id 0.
     */
    private Vehicle vehicle;
    /**
     * Scope picked in the add-custom-field dialog; reset to CURRENT_RECORD every time the dialog
     * is built.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;

    private FirebaseAnalytics mFirebaseAnalytics;
    private List<String> stringList;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Screen to open after a successful save, handed in through saveRecordOnlineOrOffline. When it
     * is set, the save paths start it and finish this activity instead of going back.
     */
    private Intent intent;
    /**
     * True between onResume and onStop. The delayed step after an online add checks it to choose
     * between going back at once and setting isFinish.
     */
    boolean isActivityRunning;

    /**
     * Set when an online add completes while the activity is stopped; the next onResume in ADD
     * mode then finishes the activity.
     */
    boolean isFinish;

    /**
     * Registered in onResume and removed in onPause, so provider results arrive only while the
     * screen is in front. It acts only when at least one record arrives with totalDocuments equal
     * to -1, and then takes the first record as the one being shown; other deliveries are ignored.
     */
    OnDataListCallBack<GeneralDoc> noteOnDataListCallBack = new OnDataListCallBack<GeneralDoc>() {

        @Override
        public void onItemListLoad(List<GeneralDoc> notes, int totalDocuments) {

            if (notes.size() > 0 && totalDocuments == -1) {

                generalDoc = notes.get(0);

                for (CustomField customField : generalDoc.getCustomFields()) {
                }

                try {
                    // The snapshot is the baseline for isAnyChanges and for discarding edits. If
                    // deepCopy throws, id and the view are left untouched even though generalDoc
                    // has already been replaced.
                    originalGeneralDoc = generalDoc.deepCopy();
                    id = generalDoc.getId();
                    setDataOnView();
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity is started. On RESULT_OK the attachment list returned by
     * AttachmentDetail replaces the record's attachments. A change made while viewing switches the
     * screen to EDIT so Save appears; otherwise the current mode is simply re-applied.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                ArrayList mediaDataList = result.getData().getParcelableArrayListExtra("ATTACHMENTS");
                                boolean isAttachmentChanged = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);


                                generalDoc.getAttachments().clear();
                                generalDoc.getAttachments().addAll(mediaDataList);

                                if (activityMode == ActivityMode.VIEW && isAttachmentChanged) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                } else {
                                    manageActivityMode();
                                }
                            }
                        }
                    });

    /**
     * On a fresh start, mode and id come from the launch extras. After recreation, mode, id, the
     * working record and its snapshot come back from the saved bundle, so loadRecords in onResume
     * only redraws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general_document_detail);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
            }
        } else {
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            generalDoc = (GeneralDoc) savedInstanceState.get("KEY_GENERAL_DOC");
            originalGeneralDoc = (GeneralDoc) savedInstanceState.get("KEY_GENERAL_COPY");
        }

        // initView must run before suggestionInitPop, because it creates the suggestion list and
        // adapter that the popup attaches to.
        initView();

        suggestionInitPop();

        // Label animation is turned off for title and date when viewing, and only for the date
        // when adding.
        if (activityMode == ActivityMode.VIEW) {
            txtLayoutTitle.setHintAnimationEnabled(false);
            txtLayoutNoteDate.setHintAnimationEnabled(false);
        } else if (activityMode == ActivityMode.ADD) {
            txtLayoutNoteDate.setHintAnimationEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared here so the delayed post-add step defers its exit to onResume through isFinish
        // instead of navigating while stopped.
        isActivityRunning=false;
        hideSoftKeyboard(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pulls the typed title, confirmed note and custom-field text into generalDoc first, so
        // unsaved edits survive recreation inside the serialized record.
        applyChanges();

        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_GENERAL_DOC", generalDoc);
        outState.putSerializable("KEY_GENERAL_COPY", originalGeneralDoc);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Completes the deferred exit that parseAddRecord's delayed step set while the activity
        // was stopped.
        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }

        isActivityRunning=true;

        // Both listeners are shared entry points, so they are attached on every resume and
        // detached again in onPause.
        GeneralDocumentProvider.setProviderCallBack(noteOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        loadRecords();
    }

    /**
     * Handles three cases. With no record in ADD it inserts a TEMP_CREATED placeholder row for the
     * current user at the current rounded time, and the provider callback then delivers that row
     * and its id. With no record otherwise it fetches the row by id. With a record already
     * present, restored or kept from before a pause, it just redraws.
     */
    private void loadRecords() {

        if (generalDoc == null) {
            if (activityMode == ActivityMode.ADD) {
                GeneralDocumentProvider.insertAsync(
                        -1L,
                        vehicle != null ? vehicle.getVehicleId() : 0L,
                        sessionManager.getUserId(),
                        sessionManager.getUserId(),
                        FileStatus.TEMP_CREATED,
                        DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                GeneralDocumentProvider.getRecordById(id, vehicle != null ? vehicle.getVehicleId() : 0L, sessionManager.getUserId(), sessionManager.getUserId());
            }
        } else {
            setDataOnView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Matches the registration in onResume so no provider result or request reply reaches a
        // paused screen.
        GeneralDocumentProvider.removeProviderCallBack(noteOnDataListCallBack);
        requestMaker.removeRequestListener(onRequestListener);
    }

    /**
     * Looks up the views, sets the font and wires listeners. The suggestion list and adapter are
     * created here, before suggestionInitPop hands them to the popup. The title and note watchers
     * are added once and are only removed by the popup's Dismiss button.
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

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

        txtRecordTitle.setTypeface(myriadProRegular);
        txtVehicleName.setTypeface(myriadProRegular);
        btnCancelEditedRecord.setTypeface(myriadProRegular);
        btnSaveRecord.setTypeface(myriadProRegular);
        btnSaveBottom.setTypeface(myriadProRegular);
        txtNote.setTypeface(myriadProRegular);
        txtNoteValue.setTypeface(myriadProRegular);
        btnAddCustomField.setTypeface(myriadProRegular);
        edTxtNotes.setTypeface(myriadProRegular);
        btnAddAttachment.setTypeface(myriadProRegular);
        edTxtNoteTitle.setTypeface(myriadProRegular);
        edTxtNoteDate.setTypeface(myriadProRegular);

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

        // Next on the title keyboard opens the date picker, because the date box itself never
        // takes focus.
        edTxtNoteTitle.setOnEditorActionListener(onEditorActionListener);
        edTxtNoteTitle.addTextChangedListener(titleWatcher);
        edTxtNotes.addTextChangedListener(notesWatcher);

        txtRecordTitle.setText(getResources().getString(R.string.fleet_text));

        txtVehicleName.setText("");
    }

    /**
     * Left empty; the screen has no tab bar to set up.
     */
    @Override
    public void initTabBar() {

    }

    /**
     * Fills title, date and note from generalDoc, formatting the date as abbreviated month,
     * two-digit day and four-digit year, or leaving the box empty when there is no date. Existing
     * custom-field rows are only refreshed, so calling it again adds no duplicate rows. The method
     * ends by applying the mode.
     */
    @Override
    public void setDataOnView() {
        Calendar calendar = Calendar.getInstance();

        edTxtNoteTitle.setText(generalDoc.getTitle());

        Date noteDate = generalDoc.getNoteDate();

        if (noteDate != null) {
            calendar.setTime(noteDate);
            String date = DateUtility.formatDate("MMM dd, yyyy", generalDoc.getNoteDate());
            edTxtNoteDate.setText(date);
        } else {
            edTxtNoteDate.setText("");
        }

        // The note is shown read-only here; editing happens in edTxtNotes and reaches this view
        // only through the check button.
        txtNoteValue.setText(generalDoc.getNotes());

        for (CustomField customField : generalDoc.getCustomFields()) {
            addNewCustomView(customField);
        }

        // Rebuilt on every redraw so the picker opens on the record's current date, or on today
        // when the record has none.
        datePickerDialog = new DatePickerDialog(this, R.style.datePickerDialogTheme, datePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        manageActivityMode();
    }

    /**
     * Save entry used when leaving for another screen: the target intent is kept so the success
     * paths open it and finish. Only the title is validated on this path.
     */
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;

        if (TextUtils.isEmpty(edTxtNoteTitle.getText().toString())) {
            edTxtNoteTitle.setError(getResources().getString(R.string.title_required));
        } else {
            // Connectivity at the moment of saving decides between the server round trip and the
            // local NOT_SYNCED write.
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                saveRecordOnline();
            } else {
                saveRecordOffline();
            }
        }
    }

    /**
     * Notifies observers of the fleet-document content Uri, built with -1 for both ids, so
     * anything watching it can reload after an add, update or delete.
     */
    private void notifyContentDataChanged(ActionType actionType) {

        Uri uri = Utility.getContentUri(
                -1L,
                -1L,
                actionType,
                RecordType.FLEET_DOCUMENTS);

        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void onContentDataChanged(long recordId, long cloudId,
                                     ActionType actionType,
                                     RecordType recordType) {
        super.onContentDataChanged(recordId, cloudId, actionType, recordType);
    }

    @Override
    public void onClick(View v) {

        // Any open suggestion popup is closed before the tap is handled, so it does not stay
        // anchored to a view that is about to change.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        switch (v.getId()) {

            // Cancel: after widget text is pulled into generalDoc, any difference from the
            // snapshot brings up the keep-or-discard prompt. With no difference, an add leaves the
            // screen and an edit returns to VIEW.
            case R.id.btnCancelEditedRecord:

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                applyChanges();

                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want), ActivityType.NOTE);
                } else if (activityMode == ActivityMode.ADD) {
                    getOnBackPressedDispatcher().onBackPressed();
                    overridePendingTransition(0, 0);
                } else {
                    activityMode = ActivityMode.VIEW;
                    manageActivityMode();
                }
                break;

            case R.id.imgBtnBackToRecordList:

                dismissKeyBoard();
                getOnBackPressedDispatcher().onBackPressed();

                overridePendingTransition(0, 0);

                break;

            // Save: the title must be non-empty and every custom field must have a name.
            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:

                hideSoftKeyboard(this);

                applyChanges();

                if (TextUtils.isEmpty(edTxtNoteTitle.getText().toString())) {
                    edTxtNoteTitle.setError(getResources().getString(R.string.title_required));
                    return;
                }

                // every custom field needs a name
                for (CustomField customField : generalDoc.getCustomFields()) {
                    if (TextUtils.isEmpty(customField.getName())) {
                        // The position shown is 1-based, so a blank third field (index 2) reads
                        // "3rd Number of Custom Name " followed by the cant_not_be_blank text.
                        String customFieldSerialName = (generalDoc.getCustomFields().indexOf(customField) + 1) + "rd Number of Custom Name ";
                        String customFieldNameCanNotBeBlank = getResources().getString(R.string.cant_not_be_blank);
                        String message = customFieldSerialName + customFieldNameCanNotBeBlank;
                        showAlertMessage(getResources().getString(R.string.alert), message);
                        return;
                    }
                }

                View view = getCurrentFocus();

                if (view != null) {
                    view.clearFocus();
                }

                // An add is always sent. An edit is sent only when isAnyChanges finds a
                // difference; otherwise the screen returns to VIEW with no request or write.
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
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }

                break;

            case R.id.imgBtnEditRecord:

                // Drivers get an alert instead of the record menu.
                if (sessionManager.isDriver()) {
                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.features_not_available_for_you));
                } else {
                    dismissKeyBoard();
                    showPopupMenu(v);
                }

                break;

            case R.id.imgExpandNote:
            case R.id.txtNoteValue:

                // Opens the note editor overlay seeded with the shown note and the cursor at the
                // end. Both action bars are hidden so only the overlay's own buttons are usable.
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(txtNoteValue.getText());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtNoteValue.getText().toString().length());

                showKeyboard(getApplicationContext(), edTxtNotes);

                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);

                break;

            case R.id.imgSaveNote:

                // Dual-purpose button. In VIEW it carries the pencil icon and switches to EDIT.
                // Otherwise it is the check button that copies the edited note into txtNoteValue,
                // where applyChanges reads it, and closes the overlay.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    // Focus is requested again because makeViewEditable, run through
                    // manageActivityMode, ends by focusing the title.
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

            // Closes the overlay without copying, so the edited text is dropped and the record's
            // note stays as it was.
            case R.id.imgCancelNote:

                dismissKeyBoard();
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);

                break;

            case R.id.btnAddAttachment:

                // Drivers are blocked. Others open AttachmentDetail with the current attachments,
                // starting at the first item with zoom off and a Permission built from four true
                // flags. The result returns through resultLauncher.
                if (sessionManager.isDriver()) {
                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.features_not_available_for_you));
                } else {
                    dismissKeyBoard();
                    Intent intent = new Intent(getApplicationContext(), AttachmentDetail.class);
                    intent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList) generalDoc.getAttachments());
                    intent.putExtra("CURRENT_POSITION", 0);
                    intent.putExtra("WILL_IMAGE_ZOOM", false);
                    intent.putExtra("PERMISSION", new Permission(true, true, true, true));

                    resultLauncher.launch(intent);
                }

                break;

            case R.id.btnAddCustomField:

                // The dialog decides whether the new field is record-only or shared; see
                // addNewCustomField.
                showAddCustomFieldDialog();

                break;

            // The title box is not focusable while viewing, so a tap arrives here and switches to
            // EDIT, which makes the box editable.
            case R.id.edTxtNoteTitle:

                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;

                    manageActivityMode();

                    edTxtNoteTitle.requestFocus();
                }

                break;

            // The date box is never focusable in any mode, so the picker is the only way to set
            // the date; a tap while viewing switches to EDIT first.
            case R.id.edTxtNoteDate:

                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;

                    manageActivityMode();
                }

                hideSoftKeyboard(this);

                // datePickerDialog exists only after setDataOnView has run for a loaded record.
                datePickerDialog.show();

                break;

            default:
                break;
        }
    }

    /**
     * Applies activityMode to the widgets and to the attachment button label. For a driver in
     * EDIT, only an alert is shown and the widgets keep their current state.
     */
    private void manageActivityMode() {

        switch (activityMode) {

            case ADD:

                btnAddAttachment.setText(getResources().getString(R.string.add_attachments));
                makeViewEditable();

                break;

            case EDIT:

                if (sessionManager.isDriver()) {
                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.features_not_available_for_you));
                } else {
                    btnAddAttachment.setText(getResources().getString(R.string.edit_attachments));
                    makeViewEditable();
                }

                break;

            case VIEW:

                btnAddAttachment.setText(getResources().getString(R.string.view_attachments));
                makeViewNonEditable();

                break;

            default:
                break;
        }
    }

    /**
     * Builds a row the first time a field object is seen and stores it in customFieldViewMap;
     * later calls for the same object only refresh its name and value. All three row views carry
     * the field as their tag so the shared click listener can find it. The method ends by applying
     * the current mode to every row.
     */
    private void addNewCustomView(CustomField customField) {

        CustomView customView = customFieldViewMap.get(customField);

        if (customView == null) {
            // Inflated without a parent; the row is attached to the list afterwards by addView.
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            customView = new CustomView(view);

            customView.imgBtnRemoveCustomField = (ImageButton) view.findViewById(R.id.imgBtnRemoveCustomField);
            customView.edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            customView.edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);

            customView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            customView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);

            // Drop-down fields are matched case-insensitively against the enum's string form.
            // Their value box does not take focus or show a cursor, so only the picker changes it.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())
            ) {

                customView.edTxtCustomFieldValue.setFocusable(false);
                customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldValue.setCursorVisible(false);

                List<String> items = new ArrayList<>();

                try {
                    // The field's data is read as a JSON array of choices. For data ["A","B"] the
                    // choices are A and B, and an empty value becomes A. Data that is not a JSON
                    // array is only logged and leaves the choice list empty.
                    JSONArray jsonArray = new JSONArray(customField.getData());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        items.add(jsonArray.getString(i));
                    }

                    if (TextUtils.isEmpty(customField.getValue())) {
                        customField.setValue(items.get(0));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every touch event switches to EDIT and asks for the picker. openItemPickerDialog
                // ignores the request while a picker is already open, so one gesture opens one
                // dialog. Returning false leaves the touch unconsumed.
                customView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();

                        EditText text = (EditText) v;

                        View view = getCurrentFocus();

                        if (view != null) {
                            view.clearFocus();
                        }

                        openItemPickerDialog(text, "", getResources().getString(R.string.select_currency_unit), items);

                        return false;
                    }
                });

            } else {
                // Free-text values get the click handler and the suggestion watcher, and this row
                // becomes the current suggestion anchor.
                customView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                customView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }

            // Text is set after the watcher is attached; the watcher does nothing while viewing,
            // and in other modes it searches only for a value box that has focus.
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());

            customView.imgBtnRemoveCustomField.setTag(customField);
            customView.edTxtCustomFieldKey.setTag(customField);
            customView.edTxtCustomFieldValue.setTag(customField);

            // Rows are appended, so the visual order follows the order in which fields were added.
            lltCustomFieldViewGroup.addView(view);

            customFieldViewMap.put(customField, customView);
        } else {
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());
        }

        manageCustomViewMode();
    }

    /**
     * Shared by all custom-field rows; the field comes from the tapped view's tag.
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

                    // Only record-scoped fields have editable names, so a name tap enters EDIT
                    // only for them.
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        activityMode = ActivityMode.EDIT;

                        manageActivityMode();
                    }

                    break;

                case R.id.edTxtCustomFieldValue:

                    // A value tap always enters EDIT and raises the keyboard on that box.
                    activityMode = ActivityMode.EDIT;

                    manageActivityMode();

                    showKeyboard(getApplicationContext(), (EditText) v);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Detaches the row from the layout and marks the field DELETED. The field stays in
     * generalDoc's list and in customFieldViewMap, so applyChanges still reads its detached views
     * and the field is still part of the record that the next save sends.
     */
    private void removeCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);

        if (customView.getView() != null) {

            View view = customView.getView();
            lltCustomFieldViewGroup.removeView(view);

            customField.setFileStatus(FileStatus.DELETED);

            customFieldViewDeleted.add(customField);
        }
    }

    /**
     * Record menu from menu_note: make a copy, edit, delete or email.
     */
    private void showPopupMenu(View v) {

        PopupMenu popupView = new PopupMenu(this, v);
        popupView.getMenuInflater().inflate(R.menu.menu_note, popupView.getMenu());

        popupView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    // Copy: a new placeholder row is inserted, then the current record is
                    // deep-copied onto it with the new id, cloud id -1 and no attachments. Both
                    // the working record and the snapshot become that copy in ADD mode.
                    case R.id.itemMakeCopy:

                        popupView.dismiss();

                        GeneralDocumentProvider.insertAsync(
                                -1L,
                                vehicle == null ? 0L : vehicle.getVehicleId(),
                                sessionManager.getUserId(),
                                sessionManager.getUserId(),
                                FileStatus.TEMP_CREATED,
                                DateUtility.getCurrentTimeInRoundedMillis(),
                                new OnDataListCallBack<GeneralDoc>() {
                                    @Override
                                    public void onItemListLoad(List<GeneralDoc> notes, int totalDocuments) {

                                        GeneralDoc note = notes.get(0);
                                        id = note.getId();

                                        try {
                                            GeneralDoc copy = generalDoc.deepCopy();
                                            copy.setId(id);
                                            copy.setCloudId(-1L);
                                            copy.setAttachments(new ArrayList<>());

                                            generalDoc = copy;

                                            originalGeneralDoc = copy.deepCopy();

                                            activityMode = ActivityMode.ADD;
                                            manageActivityMode();

                                            // recreate() runs onSaveInstanceState and onCreate,
                                            // which restore the copy from the bundle, so the
                                            // rebuilt screen shows the copy ready to be added.
                                            recreate();

                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.copy_of_record_created), Toast.LENGTH_LONG).show();
                                        } catch (CopyException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        break;
                    case R.id.itemEdit:

                        popupView.dismiss();

                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();

                        break;

                    case R.id.itemDelete:

                        popupView.dismiss();

                        // The delete prompt chooses the online or offline delete when confirmed.
                        showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), generalDoc);

                        break;

                    case R.id.itemEmail:
                        popupView.dismiss();
                        emailRecordDialog(generalDoc, RecordType.FLEET_DOCUMENTS, vehicle, activityIndicator);
                        break;

                    default:
                        popupView.dismiss();
                        break;
                }
                return false;
            }
        });

        popupView.show();

    }

    /**
     * Handles searchPredictiveText replies; a missing key throws and is only logged.
     */
    private void parseGetAllPredictive(String response) {

        try {
            JSONObject jsonObj = new JSONObject(response);

            int statusCode = jsonObj.getInt("status_code");
            String title = jsonObj.getString("title");
            String message = jsonObj.getString("message");
            String tableName = jsonObj.getString("table_name");
            String columnName = jsonObj.getString("column_name");
            String customId = jsonObj.getString("custom_id");

            if (statusCode == 200) {
                JSONArray results = jsonObj.getJSONArray("results");

                // Results are cached under the table name and the custom id, or under the column
                // name when the custom id is empty, stamped with the current time.
                if (TextUtils.isEmpty(customId)) {
                    MetaDataProvider.insert(tableName, columnName, toList(results), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(tableName, customId, toList(results), DateUtility.getCurrentTimeInMillis());
                }

            } else if (statusCode == 4001) {
                // 4001 shows the server's title and message.
                showAlertMessage(title, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each element with JSONArray.getString, in order; an empty array gives an empty list.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++)
            list.add(jsonArray.getString(i));

        return list;
    }

    /**
     * Shared listener for requests posted without their own listener, dispatched by request id
     * ignoring case: add, update and predictive-search replies.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {

        @Override
        public void onResponse(String requestId, String data, Map<String, Object> optional) {

            try {
                JSONObject jsonObject = new JSONObject(data);

                if (requestId.equalsIgnoreCase("addFleetDocuments")) {
                    parseAddRecord(jsonObject);
                } else if (requestId.equalsIgnoreCase("updateFleetDocuments")) {
                    parseUpdateRecord(jsonObject);
                    // After an update reply, parseUpdateRecord runs first. Then, when a target
                    // intent is pending and the status is 200, the target opens and this activity
                    // finishes without waiting for the local write.
                    if (intent != null && jsonObject.optInt("status_code") == 200) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        GeneralDocumentDetail.this.startActivity(intent);
                        GeneralDocumentDetail.this.overridePendingTransition(0, 0);
                        GeneralDocumentDetail.this.finish();
                    }
                } else if (requestId.equalsIgnoreCase("searchPredictiveText")) {
                    parseGetAllPredictive(data);
                }

            } catch (JSONException e) {

                // A body that is not JSON closes the indicator with the fail message.
                activityIndicator.dismissWithMessage(R.string.fail);

                e.printStackTrace();
            }
        }

        @Override
        public void onError(String requestId, Exception error, Map<String, Object> optional) {

            // Transport errors only close the indicator.
            activityIndicator.dismiss();
        }

        @Override
        public void onPreRequest(String requestId) {

        }
    };

    /**
     * On 200, the first entry of fleet_documents is parsed and given the local id, so
     * updateByLocalId overwrites the placeholder row with the server's data, marked SYNCED with
     * the server's updated time. Statuses 5012, 5011 and 4001 close the indicator and show the
     * server message; any other status shows the message without closing the indicator.
     */
    private void parseAddRecord(JSONObject jsonObject) {
        int statusCode = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");

        if (statusCode == 200) {

            JSONObject myObject = jsonObject.optJSONArray("fleet_documents").optJSONObject(0);
            // The local variable shadows the field, so the record held on screen is not replaced
            // after an add.
            GeneralDoc generalDoc = JsonParser.getFleet(myObject);

            generalDoc.setId(id);
            long updatedDate = generalDoc.getUpdatedDate().getTime();

            GeneralDocumentProvider.updateByLocalId(sessionManager.getUserId(), generalDoc, FileStatus.SYNCED, updatedDate, new OnRecordUpdateCallback() {

                @Override
                public void onResult(int totalRecordsUpdated) {

                    activityIndicator.dismissWithMessage(R.string.saved);

                    // A pending target is opened at once; otherwise, after 1200 ms, observers are
                    // told of the add and the screen goes back, or sets isFinish if it has been
                    // stopped meanwhile.
                    if (intent != null) {

                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        GeneralDocumentDetail.this.startActivity(intent);
                        GeneralDocumentDetail.this.overridePendingTransition(0, 0);
                        GeneralDocumentDetail.this.finish();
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
        } else {
            showAlertMessage(title, message);
        }

    }

    /**
     * Handles update replies; 5012, 5011 and 4001 close the indicator and show the server message,
     * and other non-200 statuses change nothing here.
     */
    private void parseUpdateRecord(JSONObject jsonObject) {

        int statusCode = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");

        if (statusCode == 200) {
            JSONArray jsonArray = jsonObject.optJSONArray("fleet_documents");

            // On 200 with a non-empty fleet_documents array, the server copy becomes the working
            // record, keeps the local id, becomes the new snapshot and is written locally as
            // SYNCED.
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject myObject = jsonArray.optJSONObject(0);
                generalDoc = JsonParser.getFleet(myObject);
                generalDoc.setId(id);

                try {

                    originalGeneralDoc = generalDoc.deepCopy();

                    long updatedDate = generalDoc.getUpdatedDate().getTime();

                    GeneralDocumentProvider.updateByLocalId(sessionManager.getUserId(), generalDoc, FileStatus.SYNCED, updatedDate, new OnRecordUpdateCallback() {
                        @Override
                        public void onResult(int totalRecordsUpdated) {

                            // Once the local write reports back, observers are told of the update,
                            // the screen returns to VIEW, rows are re-keyed and everything is
                            // redrawn.
                            notifyContentDataChanged(ActionType.UPDATE);

                            activityIndicator.dismissWithMessage(R.string.saved);

                            activityMode = ActivityMode.VIEW;

                            // Rows are re-keyed by position because the server returns new
                            // CustomField objects. Deleted fields are dropped first, then the i-th
                            // remaining row is paired with the i-th returned field. For rows A, B,
                            // C with B deleted, the map becomes A, C, and returned fields A2, C2
                            // take A's and C's views. This depends on the server keeping the rows'
                            // order and count.
                            if (customFieldViewMap.size() != 0 && generalDoc.getCustomFields().size() != 0) {
                                Map<CustomField, CustomView> newMap = new LinkedHashMap<>();

                                List<CustomField> customFields = generalDoc.getCustomFields();

                                for (CustomField field : customFieldViewDeleted) {
                                    customFieldViewMap.remove(field);
                                }

                                // rebind the existing views to the custom fields returned by the server
                                for (int i = 0; i < customFieldViewMap.size(); i++) {
                                    CustomField key = (CustomField) customFieldViewMap.keySet().toArray()[i];
                                    CustomField value = customFields.get(i);
                                    CustomView customView = customFieldViewMap.get(key);

                                    // Only the remove button's tag is switched to the new field
                                    // object.
                                    customView.imgBtnRemoveCustomField.setTag(value);

                                    newMap.put(value, customView);
                                }

                                customFieldViewMap = newMap;
                            }

                            // The map now holds the returned field objects, so this redraw
                            // refreshes the existing rows instead of adding new ones.
                            setDataOnView();
                        }
                    });
                } catch (CopyException e) {
                    e.printStackTrace();
                }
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
        }
    }

    /**
     * Compares the JSON text of the working record and the snapshot, so any difference counts. A
     * title changed from "Tires" to "Tyres" makes the strings differ and returns true.
     */
    private boolean isAnyChanges() {
        String originalData = originalGeneralDoc.getJsonObject().toString();
        String currentValue = generalDoc.getJsonObject().toString();
        return !TextUtils.equals(currentValue, originalData);
    }

    /**
     * Does nothing before a record is loaded. Title and note are trimmed, and the note comes from
     * the read-only txtNoteValue, so text still open in the note editor is not included.
     */
    private void applyChanges() {
        if (generalDoc == null) return;

        String title = edTxtNoteTitle.getText().toString().trim();
        String notes = txtNoteValue.getText().toString().trim();

        generalDoc.setTitle(title);
        generalDoc.setNotes(notes);

        // Custom-field names and values are copied untrimmed, and every field in the record must
        // have a row in customFieldViewMap, including deleted ones whose rows are detached.
        for (CustomField customField : generalDoc.getCustomFields()) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
        }
    }

    /**
     * Viewing: Save and Cancel are hidden, back and menu are shown, title and date are made
     * non-focusable so taps reach onClick, and the note editor and custom rows are locked.
     */
    private void makeViewNonEditable() {
        btnSaveRecord.setVisibility(View.GONE);
        btnSaveBottom.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);
        edTxtNoteTitle.setFocusableInTouchMode(false);
        edTxtNoteTitle.setFocusable(false);
        edTxtNoteDate.setFocusableInTouchMode(false);
        edTxtNoteDate.setFocusable(false);

        btnAddCustomField.setVisibility(View.GONE);

        makeExpandedNoteViewNonEditable();
        makeCustomViewNonEditable();
    }

    /**
     * Editing reverses the viewing setup, except that the date box stays non-focusable.
     */
    private void makeViewEditable() {
        btnSaveRecord.setVisibility(View.VISIBLE);
        btnSaveBottom.setVisibility(View.VISIBLE);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);
        imgBtnBackToRecordList.setVisibility(View.GONE);
        imgBtnEditRecord.setVisibility(View.GONE);
        edTxtNoteTitle.setFocusableInTouchMode(true);
        edTxtNoteTitle.setFocusable(true);
        edTxtNoteDate.setFocusableInTouchMode(false);
        edTxtNoteDate.setFocusable(false);

        btnAddCustomField.setVisibility(View.VISIBLE);

        makeExpandedNoteViewEditable();
        makeCustomViewEditable();

        // The title ends up focused with the cursor at the end and the keyboard shown, so callers
        // that want focus elsewhere must request it again afterwards.
        edTxtNoteTitle.requestFocus();
        edTxtNoteTitle.setSelection(edTxtNoteTitle.getText().toString().length());
        showKeyboard(getApplicationContext(), edTxtNoteTitle);
    }

    /**
     * Applies the mode to the custom rows only; it runs after each row is added.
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
     * Shared-scope names stay locked with the non-editable background, while values are always
     * made editable.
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

            // Drop-down fields keep their remove button invisible, so it still takes space but
            // does not respond to taps.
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
     * Locks every row's name and value and removes the remove buttons from the layout.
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
     * Makes the note editor typable. In ADD and EDIT it keeps its own text and moves the cursor to
     * the end; otherwise it reloads from the shown note. The icons switch to check and cross.
     */
    private void makeExpandedNoteViewEditable() {

        edTxtNotes.setFocusable(true);
        edTxtNotes.setFocusableInTouchMode(true);

        if (activityMode == ActivityMode.ADD ||
                activityMode == ActivityMode.EDIT) {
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
     * The pencil icon marks imgSaveNote's VIEW role of switching to EDIT; the editor is hidden and
     * the keyboard closed.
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
     * Writes the record to its local row as NOT_SYNCED at the current rounded time and asks the
     * sync engine to refresh after 2000 ms.
     */
    private void saveRecordOffline() {

        activityIndicator.show();

        GeneralDocumentProvider.updateByLocalId(sessionManager.getUserId(), generalDoc, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int totalRecordsUpdated) {

                // After an add, the screen goes back unless a target intent is pending. After an
                // edit, the snapshot is retaken and the screen returns to VIEW.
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
                        originalGeneralDoc = generalDoc.deepCopy();
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    } catch (CopyException e) {
                        e.printStackTrace();
                    }
                }

                // A pending target is opened and this activity finished, whichever mode was saved.
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    GeneralDocumentDetail.this.startActivity(intent);
                    GeneralDocumentDetail.this.overridePendingTransition(0, 0);
                    GeneralDocumentDetail.this.finish();
                }
            }
        });
    }

    private void saveRecordOnline() {

        // Nothing happens without a valid OAuth token. Attachments are uploaded first, and the
        // record request starts only from onCompleted.
        if (sessionManager.isOAuthTokenValid()) {

            String token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(0));
            params.put("user_id", String.valueOf(sessionManager.getUserId()));
            params.put("cloud_id", String.valueOf(-1));
            params.put("action_type", String.valueOf(RecordType.IMAGE));

            UploadAttachments uploadAttachments = new UploadAttachments();

            activityIndicator.showWithMessage(getResources().getString(R.string.uploading_image));

            uploadAttachments.start(generalDoc.getAttachments(), params, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(int image, int total) {

                    // The index is zero-based, so the first of three images reads as 1 of 3.
                    Logger.d(TAG, "Image uploading " + (image + 1) + " Of " + total);

                    String message = getResources().getString(R.string.image_uploading) + (image + 1) + getResources().getString(R.string.of) + total;
                    activityIndicator.showWithMessage(message);
                }

                @Override
                public void onCompleted() {
                    // A record with cloud id -1, such as a fresh copy opened in ADD, is added
                    // rather than updated.
                    if (activityMode == ActivityMode.ADD || generalDoc.getCloudId() == -1L) {
                        startAddingRecordOnCloud();
                    } else {
                        startUpdatingRecordOnCloud();
                    }
                }
            });
        }
    }

    /**
     * Posts the record as addFleetDocuments with no listener of its own, so the reply reaches
     * onRequestListener and parseAddRecord. The token is checked again after the upload; if it is
     * no longer valid, the indicator is closed and nothing is sent.
     */
    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(0));
            params.put("title", generalDoc.getTitle());
            params.put("fleet_date", DateUtility.englishFormateDate(generalDoc.getNoteDate()));
            params.put("notes", generalDoc.getNotes());
            params.put("attachment_ids", generalDoc.getAttachmentIds());
            // Custom fields, including ones marked DELETED, are sent as one JSON string.
            params.put("custom_field_json", CustomField.getJsonObject(generalDoc.getCustomFields()).toString());
            params.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("addFleetDocuments", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Works like adding but posts updateFleetDocuments with the cloud id as fleet_doc_id; the
     * reply goes to parseUpdateRecord.
     */
    private void startUpdatingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("fleet_doc_id", String.valueOf(generalDoc.getCloudId()));
            params.put("vehicle_id", String.valueOf(0));
            params.put("title", generalDoc.getTitle());
            params.put("fleet_date", DateUtility.englishFormateDate(generalDoc.getNoteDate()));
            params.put("notes", generalDoc.getNotes());
            params.put("attachment_ids", generalDoc.getAttachmentIds());
            params.put("custom_field_json", CustomField.getJsonObject(generalDoc.getCustomFields()).toString());
            params.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("updateFleetDocuments", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Builds the add-custom-field dialog, or does nothing if one already exists. It cannot be
     * cancelled by back or outside taps, and dismissing it clears the field so the next tap builds
     * a new one.
     */
    private void showAddCustomFieldDialog() {

        if (addCustomFieldDialog == null) {
            addCustomFieldDialog = new Dialog(this);
            addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
            addCustomFieldDialog.setCancelable(false);
        } else {
            return;
        }

        TextView txtAddCustomFieldOptionHeader = (TextView) addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
        TextView txtCustomFieldNameLabel = (TextView) addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
        TextView txtContactSupportMessage = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
        TextView txtContactSupportMessageLink = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);

        EditText edTxtCustomFieldName = (EditText) addCustomFieldDialog.findViewById(R.id.edTxtCustomFieldName);

        Button btnCancelAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
        Button btnSaveAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);

        RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
        RadioButton rbThisVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
        RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);

        RelativeLayout rltFolder = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);

        rbAllVehicleAllRecord.setText(getResources().getString(R.string.add_this_eng));
        // Only two scopes are offered, all fleet documents or this record only; the per-vehicle
        // option and the folder row are hidden.
        rbThisVehicleAllRecord.setVisibility(View.GONE);
        rbThisRecordOnly.setText(getResources().getString(R.string.add_this_eng_fleet));

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

        txtAddCustomFieldOptionHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
        txtCustomFieldNameLabel.setTypeface(myriadProRegular);
        txtContactSupportMessage.setTypeface(myriadProRegular);
        rbAllVehicleAllRecord.setTypeface(myriadProRegular);
        txtContactSupportMessageLink.setTypeface(myriadProRegular);
        rbThisVehicleAllRecord.setTypeface(myriadProRegular);
        rbThisRecordOnly.setTypeface(myriadProRegular);
        edTxtCustomFieldName.setTypeface(myriadProRegular);
        btnCancelAddNewCustomField.setTypeface(myriadProRegular);
        btnSaveAddNewCustomField.setTypeface(myriadProRegular);

        rltFolder.setVisibility(View.GONE);

        // CURRENT_RECORD is preselected so the scope is never NONE when Save is pressed.
        rbThisRecordOnly.setChecked(true);
        customFieldScope = CustomFieldScope.CURRENT_RECORD;

        rbAllVehicleAllRecord.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) customFieldScope = CustomFieldScope.ALL_FLEET_DOCS;
        });

        rbThisRecordOnly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) customFieldScope = CustomFieldScope.CURRENT_RECORD;
        });

        btnCancelAddNewCustomField.setOnClickListener(v -> addCustomFieldDialog.dismiss());

        // Closes the dialog and opens a chooser for an email to support; a toast appears when no
        // app can handle it.
        txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCustomFieldDialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(GeneralDocumentDetail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSaveAddNewCustomField.setOnClickListener(v -> {
            if (customFieldScope == CustomFieldScope.NONE) {
                showAlertMessage(R.string.alert, R.string.please_select_type);
            } else {
                String customFieldName = edTxtCustomFieldName.getText().toString();

                // The name is required after trimming but passed on untrimmed.
                if (customFieldName.trim().length() == 0) {
                    edTxtCustomFieldName.setError(getResources().getString(R.string.enter_custom_field_name));
                } else {
                    addNewCustomField(customFieldName, customFieldScope);
                }
            }
        });

        addCustomFieldDialog.setOnDismissListener(dialogInterface -> addCustomFieldDialog = null);

        addCustomFieldDialog.show();
    }

    /**
     * A record-only field is created locally with the current time as id, cloud id -1, type TEXT,
     * empty value and status TEMP_CREATED. It is added only to generalDoc, so it counts as an
     * unsaved change. A shared field is created on the server first, with its own listener, and
     * nothing is sent without a valid token.
     */
    private void addNewCustomField(String customFieldName, CustomFieldScope customFieldScope) {

        if (customFieldScope == CustomFieldScope.CURRENT_RECORD) {
            CustomField customField = new CustomField(
                    DateUtility.getCurrentTimeInMillis(),
                    -1L,
                    customFieldName,
                    "",
                    CustomFieldDataType.TEXT.toString(),
                    "",
                    false,
                    false,
                    CustomFieldScope.CURRENT_RECORD,
                    FileStatus.TEMP_CREATED);

            generalDoc.getCustomFields().add(customField);

            addNewCustomView(customField);

            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else {
            if (sessionManager.isOAuthTokenValid()) {

                String token = sessionManager.getOAuthToken(false);

                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(0));
                params.put("record_type", String.valueOf(RecordType.FLEET_DOCUMENTS));
                params.put("lang", "en");
                params.put("field_type", customFieldScope.getValue());
                params.put("key_name", customFieldName);

                activityIndicator.showWithMessage(R.string.msg_adding_custom_field);

                OnRequestListener onRequestListener = new OnRequestListener() {
                    @Override
                    public void onResponse(String requestId, String data, Map<String, Object> optional) {
                        activityIndicator.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(data);

                            int statusCode = jsonObject.getInt("status_code");
                            // The title and message values are unused, but a missing key throws
                            // and the reply is treated as invalid.
                            jsonObject.getString("title");
                            jsonObject.getString("message");

                            // On 200, the returned field list refreshes CustomFieldProvider, and a
                            // SYNCED field carrying the new server id is added to both the working
                            // record and the snapshot, so adding a shared field alone is not an
                            // unsaved change. 5012 just closes the dialog.
                            if (statusCode == 200) {

                                JSONArray customFieldInfo = jsonObject.getJSONArray("custom_field_info");
                                CustomFieldProvider.insertUpdate(customFieldInfo, DateUtility.getCurrentTimeInRoundedMillis());

                                long newAddedCustomFieldId = jsonObject.getLong("new_added_custom_field_id");

                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }

                                CustomField customField = new CustomField(
                                        DateUtility.getCurrentTimeInMillis(),
                                        newAddedCustomFieldId,
                                        customFieldName,
                                        "",
                                        CustomFieldDataType.TEXT.toString(),
                                        "",
                                        true,
                                        true,
                                        customFieldScope,
                                        FileStatus.SYNCED);

                                try {

                                    CustomField originalCustomField = customField.deepCopy();

                                    generalDoc.getCustomFields().add(customField);
                                    originalGeneralDoc.getCustomFields().add(originalCustomField);

                                    addNewCustomView(customField);
                                } catch (CopyException exception) {
                                    exception.printStackTrace();
                                }

                            } else if (statusCode == 5012) {
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            showAlertMessage(R.string.alert, R.string.invalid_responce);
                        }
                    }

                    @Override
                    public void onError(String requestId, Exception error, Map<String, Object> optional) {
                        activityIndicator.dismiss();

                        showAlertMessage(R.string.alert, R.string.network_error);
                    }

                    @Override
                    public void onPreRequest(String requestId) {

                    }
                };

                requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, onRequestListener);
            }
        }
    }

    /**
     * Deletes a shared field on the server by its cloud id; on 200 the returned field list
     * refreshes CustomFieldProvider and the row is removed. The indicator is closed after any
     * parsed or unparsable reply, and nothing is sent without a valid token.
     */
    private void deleteDefaultCustomField(CustomField customField) {
        if (sessionManager.isOAuthTokenValid()) {

            activityIndicator.show();

            String token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(0));
            params.put("id", String.valueOf(customField.getCloudId()));

            OnRequestListener onRequestListener = new OnRequestListener() {
                @Override
                public void onResponse(String requestId, String data, Map<String, Object> optional) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        int statusCode = jsonObject.getInt("status_code");
                        jsonObject.getString("title");
                        jsonObject.getString("message");

                        if (statusCode == 200) {
                            JSONArray customFieldInfo = jsonObject.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(customFieldInfo, DateUtility.getCurrentTimeInRoundedMillis());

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

                    activityIndicator.dismiss();
                }

                @Override
                public void onError(String requestId, Exception error, Map<String, Object> optional) {
                    activityIndicator.dismiss();

                    showAlertMessage(R.string.alert, R.string.network_error);
                }

                @Override
                public void onPreRequest(String requestId) {

                }
            };

            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, onRequestListener);
        }
    }

    /**
     * Keep-or-discard prompt, shown from Cancel when edits are pending.
     */
    private void showAlertForNavigate(String title, String message, final ActivityType activityType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        switch (activityType) {

                            case NOTE:

                                try {
                                    generalDoc = originalGeneralDoc.deepCopy();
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
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (TextUtils.isEmpty(edTxtNoteTitle.getText().toString())) {
                            edTxtNoteTitle.setError(getResources().getString(R.string.title_required));
                            return;
                        } else if (generalDoc.getCustomFields().size() > 0) {
                            for (CustomField customField : generalDoc.getCustomFields()) {
                                if (customField.isMandatory() && TextUtils.isEmpty(customField.getValue())) {
                                    String message = customField.getName() + getResources().getString(R.string.cant_not_be_blank);
                                    showAlertMessage(getResources().getString(R.string.alert), message);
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
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Picks the warning text by scope. On Delete, a record-only field is removed locally, while
     * other scopes are deleted on the server first.
     */
    private void showAlertForDeleteCustomField(CustomField customField) {
        String message;

        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            message = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_FLEET_DOCS) {
            message = getResources().getString(R.string.sure_fleet);
        } else {
            message = getResources().getString(R.string.are_you_sure_want_delete_this_custom_field);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(R.string.alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                            removeCustomView(customField);
                        } else {
                            deleteDefaultCustomField(customField);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Marks the local row DELETED at the current rounded time, notifies observers, asks for a sync
     * in 2000 ms and leaves the screen.
     */
    private void deleteRecordOffline(GeneralDoc generalDoc) {
        activityIndicator.show();

        GeneralDocumentProvider.updateByLocalId(sessionManager.getUserId(), generalDoc, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int totalRecordsUpdated) {
                activityIndicator.dismiss();

                notifyContentDataChanged(ActionType.DELETE);

                syncEngine.triggerRefresh(2000L);

                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Deletes on the server by cloud id. On 200 or 5013 the local row is removed and the screen
     * goes back; 5012, 5011 and 4001 close the indicator and show the server message.
     */
    private void deleteRecordOnline(GeneralDoc generalDoc) {
        if (sessionManager.isOAuthTokenValid()) {

            String token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(0));
            params.put("fleet_doc_id", String.valueOf(generalDoc.getCloudId()));
            params.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.show();

            OnRequestListener onRequestListener = new OnRequestListener() {
                @Override
                public void onResponse(String requestId, String data, Map<String, Object> optional) {

                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        int statusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");


                        if (statusCode == 200 || statusCode == 5013) {

                            GeneralDocumentProvider.deleteById(generalDoc.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean status) {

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
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String requestId, Exception error, Map<String, Object> optional) {
                    activityIndicator.dismiss();
                }

                @Override
                public void onPreRequest(String requestId) {

                }
            };

            requestMaker.postRequest("deleteFleetDocuments", RequestMaker.ResponseType.JSON, null, params, null, onRequestListener);
        }
    }

    /**
     * Chooses the online or offline delete by connectivity at the moment of confirming.
     */
    private void showRecordDeleteAlert(String title, String message, final GeneralDoc note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(note);
                        } else {
                            deleteRecordOffline(note);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Closes the suggestion popup and, unless viewing, copies widget text into generalDoc.
     */
    public void onTabClick(View view) {

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }

        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Focuses the box if needed and posts the show call to the view's queue, so it runs after the
     * focus change has been handled.
     */
    private void showKeyboard(Context context, EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }

        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * Only the title's Next action is consumed: it moves focus to the date box, opens the picker
     * and hides the keyboard.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            switch (v.getId()) {

                case R.id.edTxtNoteTitle:

                    if (actionId == EditorInfo.IME_ACTION_NEXT) {

                        edTxtNoteDate.requestFocus();

                        datePickerDialog.show();

                        hideSoftKeyboard(GeneralDocumentDetail.this);

                        return true;
                    }

                    break;

                default:
                    break;
            }

            return false;
        }
    };

    /**
     * The picker's month is zero-based like Calendar's, so the values are set as given, and the
     * time of day is kept from the current time. The date is written straight into generalDoc
     * rather than through applyChanges.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // called when a date is picked in the dialog
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            Calendar cal = Calendar.getInstance();

            cal.set(selectedYear, selectedMonth, selectedDay);

            generalDoc.setNoteDate(cal.getTime());
            String date = DateUtility.formatDate("MMM dd, yyyy", generalDoc.getNoteDate());

            edTxtNoteDate.setText(date);
        }
    };

    /**
     * Suggestions for the note editor, looked up under column "title". The lookup runs only when
     * not viewing and while the editor has focus, so text set from code on an unfocused box never
     * triggers one.
     */
    TextWatcher notesWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            if (activityMode != ActivityMode.VIEW) {

                if (edTxtNotes.equals(getCurrentFocus())) {
                    filter(s.toString(), "title", "");
                }
            }
        }
    };

    /**
     * Same rule for the title box, looked up under column "comments".
     */
    TextWatcher titleWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            if (activityMode != ActivityMode.VIEW) {

                if (edTxtNoteTitle.equals(getCurrentFocus())) {
                    filter(s.toString(), "comments", "");
                }
            }
        }
    };

    /**
     * Suggestion popup and its views, created by suggestionInitPop.
     */
    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;

    /**
     * Full-width suggestion popup backed by suggestionAdapter, with row taps handled by
     * onItemClickedListener.
     */
    private void suggestionInitPop() {

        View popupView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);

        popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        suggestionRecyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = (Button) popupView.findViewById(R.id.btnDismiss);

        suggestionRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        suggestionRecyclerView.setLayoutManager(linearLayoutManager);

        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

        btnDismiss.setTypeface(myriadProRegular);

        // Dismiss closes the popup and removes the watcher of the focused box, so that box gets no
        // more suggestions for the rest of this activity instance.
        btnDismiss.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                popupWindow.dismiss();

                View currentFocusView = getCurrentFocus();

                if (currentFocusView != null) {

                    // stop suggesting for the field that had focus
                    switch (currentFocusView.getId()) {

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
            }
        });

        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }

    /**
     * Empty text closes the popup. Otherwise MetaDataProvider is searched in the notes table under
     * the given column.
     */
    private void filter(String text, String columnName, String customId) {
        if (TextUtils.isEmpty(text)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else {

            MetaDataProvider.findAllValues("notes", columnName, text, customId, new OnDataListCallBack<String>() {

                public void onItemListLoad(List<String> metaDataList, int totalDocuments) {

                    // A non-empty result replaces the adapter's list and, 100 ms later, opens the
                    // popup under whichever box has focus, shifted -40 and 18 pixels. No result
                    // clears the list and closes the popup.
                    if (metaDataList.size() != 0) {
                        suggestionAdapter.filterList(metaDataList);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (edTxtNotes.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                                } else if (edTxtNoteTitle.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtNoteTitle, -40, 18);
                                } else if (etSuggestionCustomFieldValue != null && etSuggestionCustomFieldValue.hasFocus()) {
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

    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }

        // Focus is cleared before the chosen text is set, so the watchers' focus check fails and
        // picking a suggestion starts no new lookup. A suggestion put into the note editor still
        // needs the check button to reach the record.
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {

            popupWindow.dismiss();
            dismissKeyBoard();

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
    };

    /**
     * The open drop-down picker, or null; it is reset on dismiss so the next touch can open one.
     */
    Dialog mUnitTypeDialog = null;

    /**
     * Does nothing while a picker is already showing. Choosing an item writes it into the box,
     * clears focus and closes the dialog; the value reaches the record through applyChanges.
     */
    private void openItemPickerDialog(final EditText et, String currentText, String title, List<String> items) {

        if (mUnitTypeDialog == null) {

            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window dialogWindow = mUnitTypeDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            }
            // The keyboard stays hidden while the picker is up, since its list is tapped rather
            // than typed into.
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);

            TextView mDialogHeader = mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView mImgClose = mUnitTypeDialog.findViewById(R.id.imgClose);
            mDialogHeader.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            mDialogHeader.setText(title);
            ListView listView = mUnitTypeDialog.findViewById(R.id.listViewSpinner);
            final PickerAdapter pickerListAdapter = new PickerAdapter(this, currentText, items);
            listView.setAdapter(pickerListAdapter);

            listView.setSelection(pickerListAdapter.getSelectedIndex());

            listView.setOnItemClickListener((adapterView, view, position, l) -> {
                mUnitTypeDialog.dismiss();
                pickerListAdapter.setSelectedIndex(position);
                et.setText(items.get(position));
                et.clearFocus();
            });

            mImgClose.setOnClickListener(v -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);

            mUnitTypeDialog.show();
        }
    }

    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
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

    private void loadSearchPredictiveText(String tableName, String columnName, String customId) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", tableName);
            params.put("column_name", columnName);
            params.put("custom_id", customId);

            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    /**
     * Does nothing while viewing. Otherwise it finds the value box that has focus, makes it the
     * popup anchor and uses its field's cloud id as both column and custom id for a search of
     * custom_field_keys. If no box has focus, the id is "".
     */
    TextWatcher customFieldValueWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {


            if (activityMode != ActivityMode.VIEW) {
                String customId = "";

                for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
                    CustomView customView = entry.getValue();
                    CustomField customField = entry.getKey();

                    if (customView.edTxtCustomFieldValue.hasFocus()) {
                        etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                        customId = String.valueOf(customField.getCloudId());
                    }
                }

                filter("custom_field_keys", s.toString(), customId, customId);
            }
        }
    };

    /**
     * Same as the notes-table search, but the table is given by the caller.
     */
    private void filter(String tableName, String text, String columnName, String customId) {

        if (TextUtils.isEmpty(text)) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else {
            MetaDataProvider.findAllValues(tableName, columnName, text, customId, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> metaDataList, int totalDocuments) {
                    if (metaDataList.size() != 0) {
                        suggestionAdapter.filterList(metaDataList);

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
}
