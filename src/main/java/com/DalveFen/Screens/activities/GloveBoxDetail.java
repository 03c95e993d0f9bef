/*
 * Shows one glove-box document for the current vehicle and lets the user view, add, edit, copy,
 * delete or email it. The screen switches between VIEW, EDIT and ADD modes. Views feed edits into
 * a working GloveBox, and a deep-copied baseline tells whether anything changed. Saving goes to
 * the cloud through RequestMaker when the network is up, after any attachments are uploaded, and
 * otherwise goes to the local provider marked NOT_SYNCED. Provider and request callbacks are
 * registered in onResume and removed in onPause and onDestroy. A bottom tab bar, a custom-field
 * editor and a predictive-text popup hang off the same record and mode state.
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
import android.os.Looper;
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
import com.DalveFen.Screens.enums.GloveBoxType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.GloveBox;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.GloveBoxProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageDisplayCache;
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

public class GloveBoxDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Picker labels indexed by currentSelectedIndex. Index 0 is "General" and index 1 is
     * "Personal". setDataOnView and selectGloveBoxType map GloveBoxType.GENERAL to 0 and any other
     * type to 1. In ADD mode, loadRecords turns the label at the chosen index into the type of the
     * new row.
     */
    private static final List<String> gloveBoxTypes;
    static {
        gloveBoxTypes = new ArrayList<>();
        gloveBoxTypes.add("General");
        gloveBoxTypes.add("Personal");
    }
    private static final String TAG ="com.DalveFen.Screens.activities.GloveBoxDetail";
    /**
     * Local row id of the record on this screen. It comes from the intent extras or the saved
     * state. It is then replaced by the loaded record's id, or by the new row's id when a copy is
     * made. parseAddRecord and parseUpdateRecord stamp it onto the server's record, so
     * updateByLocalId overwrites this same row.
     */
    private long id;
    /**
     * Position in gloveBoxTypes of the record's type. In ADD mode it is read before the record
     * exists. setDataOnView and selectGloveBoxType rewrite it from the model's type.
     */
    private int currentSelectedIndex;
    private ActivityIndicator activityIndicator;
    /**
     * Drives most behaviour on the screen. VIEW locks the fields. EDIT and ADD unlock them. The
     * mode also decides whether saving adds or updates, and whether cancel leaves the screen or
     * returns to VIEW.
     */
    private ActivityMode activityMode;
    /**
     * gloveBox is the working record that views write into through applyChanges and the pickers.
     * originalGloveBox is a deep copy taken when the record loads or saves. isAnyChanges compares
     * the two, and discarding edits copies the baseline back over the working record.
     */
    private GloveBox gloveBox, originalGloveBox;
    private Vehicle vehicle;
    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Destination stored by saveRecordOnlineOrOffline. Once a save completes, it is started with
     * FLAG_ACTIVITY_NO_ANIMATION and this screen finishes. When it is null, the screen stays or
     * goes back instead.
     */
    private Intent intent;
    /**
     * True from onResume until onStop. The delayed runnable in parseAddRecord reads it to choose
     * between going back now and deferring through isFinish.
     */
    boolean isActivityRunning;
    /**
     * Set when a completed add could not go back because the screen was stopped. onResume then
     * finishes the activity, but only while still in ADD mode.
     */
    boolean isFinish;
    private RelativeLayout rltRightActions;
    private RelativeLayout rltLeftActions;
    private RelativeLayout rlt;
    private ImageButton imgBtnAttachment;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord;
    private ImageView imgExpandNote;
    private ImageView imgCancelNote;
    private ImageView imgSaveNote;
    private View viewEditableNote;
    private Button btnCancelEditedRecord, btnSaveRecord,btnSaveBottom;
    private TextView txtRecordTitle, txtVehicleName, txtNote, txtNoteValue, txtViewAttachment;
    private EditText edTxtNotes;
    private Button btnAddCustomField;
    private LinearLayout lltCustomFieldViewGroup;
    private RelativeLayout.LayoutParams tabBarParams;
    private RelativeLayout rltTabBar;
    private ImageButton tabMoreOption;
    /**
     * Whether the tab bar has been slid fully into view by the "More" tab. onItemClick toggles it
     * after starting each animation.
     */
    private boolean isTabBarExpanded;
    private List<String> stringList;
    /**
     * One inflated row per CustomField, keyed by the field object itself. applyChanges, the
     * watchers and the mode switches all look rows up by this key. The LinkedHashMap keeps
     * insertion order, and parseUpdateRecord relies on that order to pair rows with the server's
     * field list by position.
     */
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * Fields removed through removeCustomView. parseUpdateRecord uses it to drop their keys from
     * customFieldViewMap before re-pairing rows with the server's fields.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    /**
     * Scope picked in the add-custom-field dialog. Each time the dialog is built it is reset to
     * CURRENT_RECORD, and the radio button listeners change it.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
    /**
     * Receives the vehicle loaded by VehicleProvider.getVehicle. It adds a runtime tab for each
     * custom section, loads the record and copies the badge counts into the session. An empty
     * result finishes the screen, because everything else needs a vehicle.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> itemList, int totalSize) {
            if (itemList.size() > 0) {
                vehicle = itemList.get(0);
                if (vehicle.getCustomSectionList().size() > 0) {
                    for(CustomSections customSections : vehicle.getCustomSectionList()) {
                        // The same icons and colour values are used for every section. The section
                        // id rides on the tab so that the default branch of onItemClick can store
                        // it before opening ViewTripLog.
                        TabItem item = new TabItem(R.drawable.ic_schedule,
                                customSections.sectionName,
                                R.drawable.ic_schedule_state,
                                -3330771,
                                -11579569);
                        item.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(item);
                    }
                }
                // Called only after vehicle is assigned, because loadRecords reads the vehicle's
                // id and owner id for both the insert and the lookup.
                loadRecords();
                txtVehicleName.setText(vehicle.getDisplayName());
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
            // More than 10 tabs need a taller bar and a different negative bottom margin. The
            // collapse animation in onItemClick returns to the same dimension. This check also
            // runs on the empty branch just after finish() was called.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };
    /**
     * Receives glove-box records from GloveBoxProvider. Only a non-empty list whose totalSize is
     * exactly -1 is accepted. The first item becomes the working record, whether it came from an
     * ADD-mode insert or a lookup by id.
     */
    OnDataListCallBack<GloveBox> gloveBoxOnDataListCallBack = new OnDataListCallBack<GloveBox>() {
        @Override
        public void onItemListLoad(List<GloveBox> itemList, int totalSize) {
            if (itemList.size() > 0 && totalSize == -1) {
                gloveBox = itemList.get(0);
                for (CustomField customField : gloveBox.getCustomFields()) {
                    // Requests the server's predictive values for each custom field, keyed by its
                    // cloud id. Later, customFieldValueWatcher can offer suggestions from the
                    // MetaDataProvider cache.
                    loadSearchPredictiveText("custom_field_keys", "", customField.getCloudId() + "");
                }
                try {
                    // The baseline must exist before setDataOnView, which reads originalGloveBox's
                    // attachments. If deepCopy throws, neither id nor the views are updated.
                    originalGloveBox = gloveBox.deepCopy();
                    id = gloveBox.getId();
                    setDataOnView();
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glove_box_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                currentSelectedIndex = extras.getInt("KEY_SELECTED_GLOVE_BOX_INDEX");
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
            }
        } else {
            currentSelectedIndex = savedInstanceState.getInt("KEY_SELECTED_GLOVE_BOX_INDEX");
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            gloveBox = (GloveBox) savedInstanceState.get("KEY_GLOVE_BOX");
            originalGloveBox = (GloveBox) savedInstanceState.get("KEY_GLOVE_BOX_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
        }
        initTabBar();
        initView();
        suggestionInitPop();
        // Hint animation is turned off on the four text layouts in VIEW mode, and only on the
        // expiry layout in ADD mode. In EDIT mode all four keep their animation.
        if (activityMode == ActivityMode.VIEW) {
            tILTitle.setHintAnimationEnabled(false);
            txtLayoutGloveBoxDate.setHintAnimationEnabled(false);
            txtLayoutGloveBoxExpireDate.setHintAnimationEnabled(false);
            txtLayoutGloveBoxType.setHintAnimationEnabled(false);
        } else if (activityMode == ActivityMode.ADD) {
            txtLayoutGloveBoxExpireDate.setHintAnimationEnabled(false);
        }
        // Detects the soft keyboard from layout changes. It compares the visible window frame with
        // the root view height on every global layout pass.
        rlt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rlt.getWindowVisibleDisplayFrame(r);

                int screenHeight = rlt.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // If keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // With a 2000 px root view the threshold is 300 px. If r.bottom is 1300,
                // keypadHeight is 700, so the tab bar is hidden and the suggestion popup closed.
                // Once the gap falls back under 300, the tab bar is shown again 100 ms later.
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    rltTabBar.setVisibility(View.GONE);
                    if (popupWindow != null && popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }
                } else {
                    // keyboard is closed
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rltTabBar.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Completes a deferred finish from parseAddRecord. The add was saved while this screen was
        // stopped, so it closes as soon as it is resumed.
        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;
        // Callbacks are set on every resume and removed in onPause, so provider results reach this
        // screen only while it is in the foreground. The request listener stays registered until
        // onDestroy.
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        GloveBoxProvider.setProviderCallBack(gloveBoxOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        // A restored or already loaded vehicle skips the network or database fetch and goes
        // straight to loading or redrawing the record.
        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            loadRecords();
        }
        recordScreenView();
        // Sets the launcher-icon badge to the badge total across all vehicles. A total of zero or
        // less clears it.
        int numberOfBadges = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (numberOfBadges > 0) {
            BadgeUtils.setBadge(GloveBoxDetail.this, numberOfBadges);
        } else {
            BadgeUtils.clearBadge(GloveBoxDetail.this);
        }
    }
    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = this.getClass().getSimpleName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        GloveBoxProvider.removeProviderCallBack(gloveBoxOnDataListCallBack);
    }
    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        hideSoftKeyboard(this);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        applyChanges();
        outState.putInt("KEY_SELECTED_GLOVE_BOX_INDEX", currentSelectedIndex);
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_GLOVE_BOX", gloveBox);
        outState.putSerializable("KEY_GLOVE_BOX_COPY", originalGloveBox);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the shared RequestMaker listener added in onResume, and closes a
        // still-visible progress indicator so it does not outlive the activity.
        requestMaker.removeRequestListener(onRequestListener);
        if (activityIndicator.isShowing()) {
            activityIndicator.dismiss();
        }
    }
    /**
     * Three paths. With no record in ADD mode, it inserts a new TEMP_CREATED row for the chosen
     * type. With no record otherwise, it fetches by local id. With a record already present, such
     * as one restored from saved state, it only redraws. Both provider calls answer through
     * gloveBoxOnDataListCallBack.
     */
    private void loadRecords() {
        if (gloveBox == null) {
            if (activityMode == ActivityMode.ADD) {
                // The type comes from the label at currentSelectedIndex. For example, index 1
                // gives "Personal", which GloveBoxType.getValueOf turns into a type. The timestamp
                // is the current time rounded by DateUtility.
                GloveBoxType gloveBoxType = GloveBoxType.getValueOf(gloveBoxTypes.get(currentSelectedIndex));
                GloveBoxProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(),
                        sessionManager.getUserId(), gloveBoxType, FileStatus.TEMP_CREATED,
                        DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                GloveBoxProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            }
        } else {
            setDataOnView();
        }
    }
    @Override
    public void initView() {
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);
        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        rlt = (RelativeLayout) findViewById(R.id.rlt);
        tILTitle = (TextInputLayout) findViewById(R.id.tILTitle);
        txtLayoutGloveBoxDate = (TextInputLayout) findViewById(R.id.txtLayoutGloveBoxDate);
        txtLayoutGloveBoxExpireDate = (TextInputLayout) findViewById(R.id.txtLayoutGloveBoxExpireDate);
        txtLayoutGloveBoxType = (TextInputLayout) findViewById(R.id.txtLayoutGloveBoxType);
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
        viewEditableNote = (View) findViewById(R.id.viewEditableNote);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);
        imgBtnAttachment = (ImageButton) findViewById(R.id.imgBtnAttachment);
        txtViewAttachment = (TextView) findViewById(R.id.txtViewAttachment);
        edTxtGloveBoxTitle = (EditText) findViewById(R.id.edTxtGloveBoxTitle);
        edTxtGloveBoxType = (EditText) findViewById(R.id.edTxtGloveBoxType);
        edTxtGloveBoxDate = (EditText) findViewById(R.id.edTxtGloveBoxDate);
        edTxtGloveBoxExpireDate = (EditText) findViewById(R.id.edTxtGloveBoxExpireDate);
        Typeface font = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(font);
        txtVehicleName.setTypeface(font);
        btnCancelEditedRecord.setTypeface(font);
        btnSaveRecord.setTypeface(font);
        btnSaveBottom.setTypeface(font);
        txtNote.setTypeface(font);
        txtNoteValue.setTypeface(font);
        btnAddCustomField.setTypeface(font);
        edTxtNotes.setTypeface(font);
        txtViewAttachment.setTypeface(font);
        edTxtGloveBoxTitle.setTypeface(font);
        edTxtGloveBoxType.setTypeface(font);
        edTxtGloveBoxDate.setTypeface(font);
        edTxtGloveBoxExpireDate.setTypeface(font);
        btnCancelEditedRecord.setOnClickListener(this);
        imgBtnBackToRecordList.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        btnSaveBottom.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        imgSaveNote.setOnClickListener(this);
        imgCancelNote.setOnClickListener(this);
        imgBtnAttachment.setOnClickListener(this);
        txtViewAttachment.setOnClickListener(this);
        imgExpandNote.setOnClickListener(this);
        txtNoteValue.setOnClickListener(this);
        btnAddCustomField.setOnClickListener(this);
        edTxtGloveBoxTitle.setOnClickListener(this);
        edTxtGloveBoxType.setOnClickListener(this);
        edTxtGloveBoxDate.setOnClickListener(this);
        edTxtGloveBoxExpireDate.setOnClickListener(this);
        // These watchers drive the predictive popup. The dismiss button in suggestionInitPop
        // removes them again for the focused field.
        edTxtGloveBoxTitle.addTextChangedListener(titleWatcher);
        edTxtNotes.addTextChangedListener(notesWatcher);
        txtRecordTitle.setText(getResources().getString(R.string.str_glove_box_01));
    }
    @Override
    public void setDataOnView() {
        Calendar documentDatePicker = Calendar.getInstance();
        Calendar expireDatePicker = Calendar.getInstance();
        edTxtGloveBoxTitle.setText(gloveBox.getTitle());
        // The label and currentSelectedIndex follow the model, so the type picker opens on the
        // stored type. Any type other than GENERAL shows as personal with index 1.
        if (gloveBox.getGloveBoxType() == GloveBoxType.GENERAL){
            edTxtGloveBoxType.setText(R.string.general);
            currentSelectedIndex = 0;
        } else {
            edTxtGloveBoxType.setText(R.string.personal);
            currentSelectedIndex = 1;
        }
        Date documentDate = gloveBox.getDocumentDate();
        if (documentDate != null) {
            documentDatePicker.setTime(documentDate);
            String documentDate_ = DateUtility.formatDate("MMM dd, yyyy", gloveBox.getDocumentDate());
            edTxtGloveBoxDate.setText(documentDate_);
        } else {
            edTxtGloveBoxDate.setText("");
        }
        Date expireDate = gloveBox.getExpireDate();
        if (expireDate != null) {
            expireDatePicker.setTime(expireDate);
            String expiryDate_ = DateUtility.formatDate("MMM dd, yyyy", gloveBox.getExpireDate());
            edTxtGloveBoxExpireDate.setText(expiryDate_);
        } else {
            edTxtGloveBoxExpireDate.setText("");
        }
        txtNoteValue.setText(gloveBox.getNotes());
        // Shows the first attachment as the thumbnail and passes the baseline's first attachment
        // as the previous one, or null when the baseline has none. This read of originalGloveBox
        // is why the baseline must be set before this method runs.
        if (gloveBox.getAttachments() != null && gloveBox.getAttachments().size() > 0) {
            Attachment attachment = gloveBox.getAttachments().get(0);
            Attachment attachmentPrev = null;
            if (originalGloveBox.getAttachments().size() != 0) {
                attachmentPrev = originalGloveBox.getAttachments().get(0);
            }
            ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, attachmentPrev,
                    imgBtnAttachment, RecordType.SERVICE, 0.7f);
        }
        // Rows already in customFieldViewMap only get their text refreshed. Only fields not yet
        // seen inflate a new row.
        for (CustomField customField : gloveBox.getCustomFields()) {
            addNewCustomView(customField);
        }
        // The pickers are recreated on each call so that they open on the record's current dates.
        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects.
        datePickerDocumentDate = new DatePickerDialog(this,
                R.style.datePickerDialogTheme, documentDatePickerListener,
                documentDatePicker.get(Calendar.YEAR), documentDatePicker.get(Calendar.MONTH),
                documentDatePicker.get(Calendar.DAY_OF_MONTH));
        datePickerDocumentExpire = new DatePickerDialog(this,
                R.style.datePickerDialogTheme, documentExpireDatePickerListener,
                expireDatePicker.get(Calendar.YEAR), expireDatePicker.get(Calendar.MONTH),
                expireDatePicker.get(Calendar.DAY_OF_MONTH));
        manageActivityMode();
    }
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;
        if (TextUtils.isEmpty(gloveBox.getTitle())) {
            edTxtGloveBoxTitle.setError(getResources().getString(R.string.title_required));
        } else if (BaseApplication.networkUtility.isNetworkConnected()) {
            saveRecordOnline();
        } else {
            saveRecordOffline();
        }
    }
    private void notifyContentDataChanged(ActionType actionType) {
        // Both ids passed to Utility.getContentUri are -1, so the URI names only the action and
        // the glove-box record type. Content observers registered on it are told that the data
        // changed.
        long vehicleId = -1;
        Uri uri = Utility.getContentUri(-1, vehicleId, actionType, RecordType.GLOVBOX);
        getContentResolver().notifyChange(uri, null);
    }
    @Override
    public void onContentDataChanged(long rowId, long cloudId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(rowId, cloudId, actionType, recordType);
        if (cloudId == -1) return;
        if (actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(cloudId, sessionManager.getUserId(), (vehicles, totalSize) -> {
                if (vehicles.size() > 0) {
                    if (vehicle.getVehicleId() == cloudId) {
                        vehicle = vehicles.get(0);
                    }
                }});
        }
    }
    @Override
    public void onClick(View v) {
        // Each click first closes the suggestion popup, so a stale dropdown does not stay over a
        // field that is no longer being typed in.
        if (popupWindow != null){
            popupWindow.dismiss();
        }
        switch (v.getId()) {
            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;
            case R.id.btnCancelEditedRecord:
                // Cancel copies the views into the model first, because isAnyChanges compares
                // models rather than views. If anything differs, it asks whether to save.
                // Otherwise ADD leaves the screen and EDIT returns to VIEW.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert),
                            getResources().getString(R.string.do_u_want), ActivityType.GLOVE_BOX);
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
            case R.id.btnSaveBottom:
            case R.id.btnSaveRecord:
                hideSoftKeyboard(this);
                applyChanges();
                // The title must be non-blank. Each custom field must also have a name; the alert
                // gives the field's 1-based position, so a blank first field reports 1.
                if (TextUtils.isEmpty(gloveBox.getTitle())) {
                    edTxtGloveBoxTitle.setError(getResources().getString(R.string.title_required));
                } else {
                    for (CustomField customField : gloveBox.getCustomFields()) {
                        if (TextUtils.isEmpty(customField.getName())) {
                            String message = gloveBox.getCustomFields().indexOf(customField) + 1 + "rd Number of Custom Name "
                                    + getResources().getString(R.string.cant_not_be_blank);
                            showAlertMessage(getResources().getString(R.string.alert), message);
                            return;
                        }
                    }
                    View viewFocus = getCurrentFocus();
                    if (viewFocus != null) {
                        viewFocus.clearFocus();
                    }
                    // A new record with an expiry date first asks about creating a reminder, and
                    // that dialog then saves. A new record without one saves straight away. An
                    // existing record is saved only if it differs from the baseline; otherwise it
                    // just returns to VIEW.
                    if (activityMode == ActivityMode.ADD) {
                        if (gloveBox.getExpireDate() != null) {
                            showCreateNewReminderRecordAlert(getResources().getString(R.string.alert),
                                    getResources().getString(R.string.would_you_like_an_automatic));
                        } else if (BaseApplication.networkUtility.isNetworkConnected()) {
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
                }
                break;
            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;
            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(v);
                break;
            case R.id.imgExpandNote:
            // Opens the note overlay with the current note copied in and the cursor at the end,
            // and hides both header action groups while it is open.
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
                // In VIEW the save icon shows a pencil, so a tap switches to EDIT and focuses the
                // note. In other modes it copies the overlay text back into txtNoteValue. The
                // model picks that text up only in applyChanges.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                    edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtNotes);
                } else {
                    dismissKeyBoard();
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgCancelNote:
                // Closing the overlay leaves txtNoteValue unchanged, so the text typed into
                // edTxtNotes is dropped at the next open.
                dismissKeyBoard();
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;
            case R.id.imgBtnAttachment:
            case R.id.txtViewAttachment:
                dismissKeyBoard();
                // Opens AttachmentDetail on the record's attachments at position 0, with zoom off
                // and the vehicle's permission. The cast requires the list to be an ArrayList. The
                // result returns through activityResultLauncher.
                Intent attachmentIntent = new Intent(getApplicationContext(), AttachmentDetail.class);
                attachmentIntent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<Attachment>) gloveBox.getAttachments());
                attachmentIntent.putExtra("CURRENT_POSITION", 0);
                attachmentIntent.putExtra("WILL_IMAGE_ZOOM", false);
                attachmentIntent.putExtra("PERMISSION", vehicle.getPermission());
                activityResultLauncher.launch(attachmentIntent);
                break;
            case R.id.edTxtGloveBoxExpireDate:
                // Without edit permission the tap does nothing. With it, the mode moves to EDIT if
                // needed and the expiry picker opens in the same tap.
                if (hasEditPermission(vehicle)) {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                    hideSoftKeyboard(this);
                    datePickerDocumentExpire.show();
                }
                break;
            case R.id.edTxtGloveBoxDate:
                // In VIEW the first tap only switches to EDIT. The document-date picker opens on a
                // later tap, once the mode is no longer VIEW.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                } else {
                    hideSoftKeyboard(this);
                    datePickerDocumentDate.show();
                }
                break;
            case R.id.edTxtGloveBoxTitle:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtGloveBoxTitle.requestFocus();
                }
                break;
            case R.id.edTxtGloveBoxType:
                // Switches to EDIT when needed, then always opens the type picker. The picker
                // writes the chosen type straight into the model.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                }
                selectGloveBoxType();
                break;
        }
    }
    /**
     * Applies activityMode to the views. VIEW and ADD always redraw. EDIT without edit permission
     * sets the mode back to VIEW and leaves the views and attachment label as they were.
     */
    private void manageActivityMode() {
        switch (activityMode) {
            case VIEW:
                txtViewAttachment.setText(getResources().getString(R.string.view_attachments));
                makeViewNonEditable();
                break;
            case EDIT:
                if (hasEditPermission(vehicle)) {
                    txtViewAttachment.setText(getResources().getString(R.string.edit_attachments));
                    makeViewEditable();
                } else {
                    activityMode = ActivityMode.VIEW;
                }
                break;
            case ADD:
                txtViewAttachment.setText(getResources().getString(R.string.add_attachments));
                makeViewEditable();
                break;
        }
    }
    /**
     * Inflates and wires a row only the first time a given field object is seen, then keys it in
     * customFieldViewMap. Later calls with the same field only rewrite the key and value text.
     * manageCustomViewMode runs at the end so a new row matches the current mode.
     */
    private void addNewCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView == null) {
            View v = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            customView = new CustomView(v);
            customView.imgBtnRemoveCustomField = (ImageButton) v.findViewById(R.id.imgBtnRemoveCustomField);
            customView.edTxtCustomFieldKey = (EditText) v.findViewById(R.id.edTxtCustomFieldKey);
            customView.edTxtCustomFieldValue = (EditText) v.findViewById(R.id.edTxtCustomFieldValue);
            customView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            customView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);
            // Drop-down values cannot be typed in. The field's data is parsed as a JSON array of
            // options, and an empty value defaults to the first option. For example, data
            // ["Small","Large"] with no value gives "Small". A malformed array is only logged,
            // leaving the list empty.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.edTxtCustomFieldValue.setFocusable(false);
                customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldValue.setCursorVisible(false);
                List<String> itemsList = new ArrayList<>();
                try {
                    JSONArray dropDownArray = new JSONArray(customField.getData());
                    for(int i = 0;  i < dropDownArray.length(); i++) {
                        itemsList.add(dropDownArray.getString(i));
                    }
                    if (TextUtils.isEmpty(customField.getValue())) {
                        customField.setValue(itemsList.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                customView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A touch switches to EDIT, clears focus from the current field and opens
                        // the option picker. Returning false leaves the touch unconsumed.
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        EditText editText = (EditText) v;
                        View viewFocus = getCurrentFocus();
                        if (viewFocus != null) {
                            viewFocus.clearFocus();
                        }
                        openItemPickerDialog(editText, "",
                                getResources().getString(R.string.select_currency_unit), itemsList);
                        return false;
                    }
                });
            } else {
                // Text-type values switch the mode on click and feed the value watcher. The row
                // built last becomes the suggestion anchor until the watcher moves it to the
                // focused row.
                customView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                customView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());
            // Each of the three views carries its field as a tag, so one shared click listener can
            // tell which field a tap belongs to.
            customView.imgBtnRemoveCustomField.setTag(customField);
            customView.edTxtCustomFieldKey.setTag(customField);
            customView.edTxtCustomFieldValue.setTag(customField);
            lltCustomFieldViewGroup.addView(v);
            customFieldViewMap.put(customField, customView);
        } else {
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());
        }
        manageCustomViewMode();
    }
    /**
     * Shared by every custom row. The remove button asks for confirmation, the value field enters
     * EDIT and shows the keyboard, and the key field enters EDIT only for record-only fields,
     * whose names can be edited.
     */
    View.OnClickListener customFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomField customField = (CustomField) v.getTag();
            switch (v.getId()) {
                case R.id.imgBtnRemoveCustomField:
                    showAlertForDeleteCustomField(customField);
                    break;
                case R.id.edTxtCustomFieldValue:
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    showKeyboard(getApplicationContext(), (EditText) v);
                    break;
                case R.id.edTxtCustomFieldKey:
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                    break;
            }
        }
    };
    /**
     * Returns false for every editor action, which leaves the default handling of the action in
     * place.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return false;
        }
    };
    /**
     * Detaches the row and marks the field DELETED. The field remains in gloveBox's custom field
     * list and in customFieldViewMap, so it is still serialised with that status and applyChanges
     * still reads its detached row. parseUpdateRecord later removes the key using
     * customFieldViewDeleted.
     */
    private void removeCustomView(CustomField customField) {
        CustomView customView = customFieldViewMap.get(customField);
        if (customView.getView() != null) {
            View v = customView.getView();
            lltCustomFieldViewGroup.removeView(v);
            customField.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(customField);
        }
    }
    private void showPopupMenu(View v) {
        PopupMenu popupView = new PopupMenu(this, v);
        popupView.getMenuInflater().inflate(R.menu.menu_glove_box, popupView.getMenu());
        popupView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem rowView) {
                switch (rowView.getItemId()) {
                    case R.id.itemEdit:
                        // Each menu item dismisses the popup before acting. Edit moves to EDIT.
                        // Delete asks for confirmation only when the vehicle grants delete
                        // permission.
                        popupView.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;
                    case R.id.itemDelete:
                        popupView.dismiss();
                        if (hasDeletePermission(vehicle)) {
                            showRecordDeleteAlert(
                                    getResources().getString(R.string.delete),
                                    getResources().getString(R.string.do_you_want_delete),
                                    gloveBox);
                        }
                        break;
                    case R.id.itemMakeCopy:
                        popupView.dismiss();
                        // Copying counts against the account's record quota. For example, with 49
                        // records and 50 allowed the copy goes ahead, while at 50 the user is sent
                        // to upgradeAccount. It also needs add permission on the vehicle.
                        VehicleProvider.totalRecords(sessionManager.getUserId(), totalRecordMap -> {
                            int total = (Integer) totalRecordMap.get("TOTAL_RECORD_COUNT");
                            int totalAllowed = sessionManager.getAllowedRecordCount();
                            if (total < totalAllowed) {
                                if (hasAddPermission(vehicle)) {
                                    GloveBoxProvider.insertAsync(-1, vehicle.getVehicleId(),
                                            vehicle.getOwnerUserId(), sessionManager.getUserId(), gloveBox.getGloveBoxType(),
                                            FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis(), new OnDataListCallBack<GloveBox>() {
                                                @Override
                                                public void onItemListLoad(List<GloveBox> records, int totalSize) {
                                                    // The copy keeps the fields but takes the new local
                                                    // row id, cloud id -1 and no attachments. The
                                                    // baseline equals the copy, so it starts unchanged.
                                                    // recreate() saves this state through
                                                    // onSaveInstanceState, so the rebuilt activity shows
                                                    // the copy in ADD mode.
                                                    GloveBox record = records.get(0);
                                                    id = record.getId();
                                                    try {
                                                        GloveBox copyGloveBox = gloveBox.deepCopy();
                                                        copyGloveBox.setId(id);
                                                        copyGloveBox.setCloudId(-1);
                                                        copyGloveBox.setAttachments(new ArrayList<>());
                                                        gloveBox = copyGloveBox;
                                                        originalGloveBox = copyGloveBox.deepCopy();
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
                    case R.id.itemEmail:
                        popupView.dismiss();
                        emailRecordDialog(gloveBox, RecordType.GLOVBOX, vehicle, activityIndicator);
                        break;
                    case R.id.itemSetReminder:
                        popupView.dismiss();
                        if (hasEditPermission(vehicle)) {
                            // Needs edit permission and spare record quota. It opens
                            // ReminderDetail in ADD mode with the document's title as the reminder
                            // title; otherwise it offers an upgrade.
                            VehicleProvider.totalRecords(sessionManager.getUserId(), totalRecordMap -> {
                                int total = (Integer) totalRecordMap.get("TOTAL_RECORD_COUNT");
                                int totalAllowed = sessionManager.getAllowedRecordCount();
                                if (total < totalAllowed) {
                                    Intent intent = new Intent(getApplicationContext(), ReminderDetail.class);
                                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                    intent.putExtra("KEY_REMINDER_TITLE", gloveBox.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } else {
                                    upgradeAccount();
                                }
                            });
                        }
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
     * Builds the type picker only when none is open. Clearing the field on dismiss lets the next
     * tap build a fresh dialog and prevents two from stacking.
     */
    private void selectGloveBoxType() {
        if (dialogRecurringInterval == null) {
            TextView txtSpinnerTitle;
            ListView listView;
            ImageView imgClose;
            dialogRecurringInterval = new Dialog(this, R.style.datePickerDialogTheme);
            dialogRecurringInterval.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogRecurringInterval.setContentView(R.layout.my_spiner_dialog_layout);
            Window dialogWindow = dialogRecurringInterval.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialogRecurringInterval.setCancelable(true);
            txtSpinnerTitle = (TextView) dialogRecurringInterval.findViewById(R.id.txtSpinnerTitle);
            imgClose = (ImageView) dialogRecurringInterval.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(R.string.msg_sort_by);
            listView = (ListView) dialogRecurringInterval.findViewById(R.id.listViewSpinner);
            PickerAdapter pickerAdapter = new PickerAdapter(GloveBoxDetail.this, gloveBoxTypes);
            listView.setAdapter(pickerAdapter);
            if (gloveBox.getGloveBoxType() == GloveBoxType.GENERAL){
                currentSelectedIndex = 0;
            } else {
                currentSelectedIndex = 1;
            }
            pickerAdapter.setSelectedIndex(currentSelectedIndex);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 sets GENERAL and any other position sets PERSONAL. The field
                    // shows the matching label from gloveBoxTypes.
                    if (position == 0) {
                        gloveBox.setGloveBoxType(GloveBoxType.GENERAL);
                    } else {
                        gloveBox.setGloveBoxType(GloveBoxType.PERSONAL);
                    }
                    edTxtGloveBoxType.setText(gloveBoxTypes.get(position));
                    dialogRecurringInterval.dismiss();
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogRecurringInterval.dismiss();
                }
            });
            dialogRecurringInterval.setOnDismissListener(dialog -> dialogRecurringInterval = null);
            dialogRecurringInterval.show();
        }
    }
    /**
     * Keeps the current time of day and replaces only the date parts. monthOfYear is zero-based,
     * so 0 is January. The date goes straight into the model, unlike the title, which waits for
     * applyChanges.
     */
    private final DatePickerDialog.OnDateSetListener documentDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            gloveBox.setDocumentDate(cal.getTime());
            String selectedDocumentDate = DateUtility.formatDate("MMM dd, yyyy", gloveBox.getDocumentDate());
            edTxtGloveBoxDate.setText(selectedDocumentDate);
        }
    };
    /**
     * Same handling for the expiry date. In ADD mode, a non-null expiry date makes save offer an
     * automatic reminder.
     */
    private final DatePickerDialog.OnDateSetListener documentExpireDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            gloveBox.setExpireDate(cal.getTime());
            String expiryDate = DateUtility.formatDate("MMM dd, yyyy", gloveBox.getExpireDate());
            edTxtGloveBoxExpireDate.setText(expiryDate);
        }
    };
    /**
     * Shared response handler for requests without their own listener, dispatched on requestName.
     * It is registered in onResume and removed in onDestroy.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {
        }
        @Override
        public void onResponse(String requestName, String response, Map<String, Object> requestValues) {
            try {
                JSONObject responseChild = new JSONObject(response);
                if (requestName.equalsIgnoreCase("addDocument")) {
                    parseAddRecord(responseChild);
                } else if (requestName.equalsIgnoreCase("updateDocument")) {
                    parseUpdateRecord(responseChild);
                    loadSearchPredictiveText("document", "document_name");
                    loadSearchPredictiveText("document", "document_quick_note");
                    for (CustomField customField : gloveBox.getCustomFields()) {
                        loadSearchPredictiveText("custom_field_keys", "", customField.getCloudId()+"");
                    }
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else if (requestName.equalsIgnoreCase("searchPredictiveText")) {
                    parseGetAllPredictive(response);
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }
        @Override
        public void onError(String requestName, Exception ex, Map<String, Object> requestValues) {
            // Only add and update failures are shown. Predictive-text failures pass without a
            // message.
            if (requestName.equalsIgnoreCase("addDocument") || requestName.equalsIgnoreCase("updateDocument")) {
                activityIndicator.dismiss();
                showAlertMessage(R.string.alert, R.string.network_error);
            }
        }
    };
    /**
     * Asks the server for cached suggestion values for one column of a table. It needs a network
     * connection and a valid token; otherwise nothing is sent. The response is routed to
     * parseGetAllPredictive through onRequestListener.
     */
    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> valuePairs = new HashMap<>();
            valuePairs.put("token", oAuthToken);
            valuePairs.put("device_id", sessionManager.getDeviceId());
            valuePairs.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            valuePairs.put("search_data", "");
            valuePairs.put("table_name", tableName);
            valuePairs.put("column_name", columnName);
            valuePairs.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, valuePairs, null);
        }
    }
    /**
     * Same request as above, but for one custom field. The custom id travels with the request and
     * comes back in the response, where it selects the storage key.
     */
    private void loadSearchPredictiveText(String tableName, String columnName, String customId) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> valuePairs = new HashMap<>();
            valuePairs.put("token", oAuthToken);
            valuePairs.put("device_id", sessionManager.getDeviceId());
            valuePairs.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            valuePairs.put("search_data", "");
            valuePairs.put("table_name", tableName);
            valuePairs.put("column_name", columnName);
            valuePairs.put("custom_id", customId);
            requestMaker.postRequest("searchPredictiveText", null, valuePairs, null);
        }
    }
    /**
     * On status 200 the results are stored in MetaDataProvider. An empty custom_id stores them
     * under the column name; otherwise the custom id replaces it. For example, custom_id "42" for
     * table custom_field_keys is stored under that table and "42". Status 4001 shows the server's
     * text, and any missing key aborts in the catch.
     */
    private void parseGetAllPredictive(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String tableName = jsonObject.getString("table_name");
            String columnName = jsonObject.getString("column_name");
            String customId = jsonObject.getString("custom_id");
            if (statusCode == 200) {
                JSONArray results = jsonObject.getJSONArray("results");
                if (TextUtils.isEmpty(customId)) {
                    MetaDataProvider.insert(tableName, columnName, toList(results), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(tableName, customId, toList(results), DateUtility.getCurrentTimeInMillis());
                }
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the array's elements as strings in the same order. An empty array gives an empty
     * list.
     */
    private List<String> toList(JSONArray results) throws JSONException {
        List<String> list = new ArrayList<>();
        for(int i = 0; i < results.length(); i++) {
            list.add(results.getString(i));
        }
        return list;
    }
    /**
     * A missing status_code reads as 0 and falls into the final branch, which only shows the
     * server's text. Codes 5012, 5011 and 4001 also dismiss the progress indicator first.
     */
    private void parseAddRecord(JSONObject response) {
        int statusCode = response.optInt("status_code");
        String title = response.optString("title");
        String message = response.optString("message");
        if (statusCode == 200) {
            JSONArray documentArray = response.optJSONArray("documents");
            if (documentArray != null && documentArray.length() > 0) {
                GloveBox gloveBox = (GloveBox) JsonParser.getGloveBox(documentArray.optJSONObject(0));
                // The server record takes the local id so that updateByLocalId overwrites the
                // temporary row. The server's updated date becomes the row timestamp, and the row
                // is marked SYNCED.
                gloveBox.setId(id);
                long updatedTimestamp = gloveBox.getUpdatedDate().getTime();
                GloveBoxProvider.updateByLocalId(gloveBox, sessionManager.getUserId(),
                        FileStatus.SYNCED, updatedTimestamp, new OnRecordUpdateCallback() {
                            @Override
                            public void onResult(int updatedCount) {
                                activityIndicator.dismissWithMessage(R.string.saved);
                                // With a destination, it goes there and finishes. Otherwise, 1.2
                                // seconds later, it announces the add and goes back if the screen
                                // is still running, or sets isFinish so that onResume closes it.
                                if (intent != null) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                } else {
                                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                                        public void run() {
                                            notifyContentDataChanged(ActionType.ADD);
                                            if (isActivityRunning)
                                                getOnBackPressedDispatcher().onBackPressed();
                                            else
                                                isFinish = true;
                                        }
                                    }, 1200);
                                }
                            }
                        });
            } else {
                // A 200 response with no documents only ends the indicator with the saved message,
                // and nothing is written locally.
                activityIndicator.dismissWithMessage(R.string.saved);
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
            showAlertMessage(title, message);
        }
    }
    /**
     * Replaces the working record with the server's version, resets the baseline to it and stores
     * it as SYNCED. Once the row is written, it returns to VIEW and redraws. Non-200 codes other
     * than the three listed do nothing.
     */
    private void parseUpdateRecord(JSONObject response) {
        int statusCode = response.optInt("status_code");
        String title = response.optString("title");
        String message = response.optString("message");
        if (statusCode == 200) {
            JSONArray documentArray = response.optJSONArray("documents");
            if (documentArray != null && documentArray.length() > 0) {
                gloveBox = (GloveBox) JsonParser.getGloveBox(documentArray.optJSONObject(0));
                gloveBox.setId(id);
                try {
                    originalGloveBox = gloveBox.deepCopy();
                    long updatedTimestamp = gloveBox.getUpdatedDate().getTime();
                    GloveBoxProvider.updateByLocalId(gloveBox, sessionManager.getUserId(),
                            FileStatus.SYNCED, updatedTimestamp, new OnRecordUpdateCallback() {
                                @Override
                                public void onResult(int updatedCount) {
                                    notifyContentDataChanged(ActionType.UPDATE);
                                    activityIndicator.dismissWithMessage(R.string.saved);
                                    activityMode = ActivityMode.VIEW;
                                    // The server returns new CustomField objects, but rows are
                                    // keyed by the old ones. Deleted keys are dropped, then the
                                    // i-th remaining row is paired with the i-th server field. For
                                    // example, rows A,B,C with B deleted become A,C, and server
                                    // fields X,Y map to A's and C's rows. Only the remove button's
                                    // tag is moved to the new field.
                                    if (customFieldViewMap.size() != 0
                                            && gloveBox.getCustomFields().size() != 0) {
                                        LinkedHashMap<CustomField, CustomView> customFieldViewHashMap = new LinkedHashMap<>();
                                        List<CustomField> customFieldList =
                                                gloveBox.getCustomFields();
                                        for (CustomField customField : customFieldViewDeleted) {
                                            customFieldViewMap.remove(customField);
                                        }
                                        for (int i = 0; i < customFieldViewMap.size(); i++) {
                                            CustomField keyCustomField = (CustomField) customFieldViewMap.keySet().toArray()[i];
                                            CustomField customField = customFieldList.get(i);
                                            CustomView customView = customFieldViewMap.get(keyCustomField);
                                            customView.imgBtnRemoveCustomField.setTag(customField);
                                            customFieldViewHashMap.put(customField, customView);
                                        }
                                        customFieldViewMap = customFieldViewHashMap;
                                    }
                                    // After the rekeying, setDataOnView finds each server field in
                                    // the map and only rewrites row text.
                                    setDataOnView();
                                }
                            });
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            } else {
                activityIndicator.dismissWithMessage(R.string.saved);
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
     * Registered as a field initializer so that registration happens before the activity starts.
     * Only RESULT_OK is handled. The returned list replaces the attachments in place, and a
     * reported change moves VIEW to EDIT so that it can be saved.
     */
    ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                ArrayList<Attachment> attachmentList =
                                        result.getData().getParcelableArrayListExtra("ATTACHMENTS");
                                boolean isAttachmentChangeable = result.getData()
                                        .getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);
                                gloveBox.getAttachments().clear();
                                gloveBox.getAttachments().addAll(attachmentList);
                                if ((activityMode == ActivityMode.VIEW) && isAttachmentChangeable) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                } else {
                                    manageActivityMode();
                                }
                                // Shows the new first attachment, or clears the button before
                                // setting the placeholder when the list is empty.
                                if (gloveBox.getAttachments() != null && gloveBox.getAttachments().size() > 0) {
                                    Attachment attachment = gloveBox.getAttachments().get(0);
                                    ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, null,
                                            imgBtnAttachment, RecordType.GLOVBOX, 0.7f);
                                    View view = getCurrentFocus();
                                    if (view != null) {
                                        view.clearFocus();
                                    }
                                } else {
                                    imgBtnAttachment.setImageResource(0);
                                    imgBtnAttachment.setImageResource(R.drawable.ic_place_holder);
                                }
                            }
                        }
                    });
    /**
     * Returns false when either copy is missing. Otherwise it compares the two records' JSON
     * strings. Edits still held only in views count only after applyChanges has copied them into
     * gloveBox.
     */
    private boolean isAnyChanges() {
        if (gloveBox == null || originalGloveBox == null) return false;
        String originalRecord = originalGloveBox.getJsonObject().toString();
        String currentRecord = gloveBox.getJsonObject().toString();
        return !TextUtils.equals(currentRecord, originalRecord);
    }
    /**
     * Copies view text into the model. Title and note are trimmed, and the note comes from
     * txtNoteValue, so text left unconfirmed in the note overlay is not included. Each custom
     * field reads its row from customFieldViewMap, so it must have been added through
     * addNewCustomView.
     */
    private void applyChanges() {
        if (gloveBox == null) return;
        String gloveBoxTitle = edTxtGloveBoxTitle.getText().toString().trim();
        String gloveBoxNotes = txtNoteValue.getText().toString().trim();
        gloveBox.setTitle(gloveBoxTitle);
        gloveBox.setNotes(gloveBoxNotes);
        for (CustomField customField : gloveBox.getCustomFields()) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
        }
    }
    /**
     * VIEW layout: save and cancel are hidden, back and the menu are shown, and all four header
     * fields are locked. Adding custom fields is blocked, and the note overlay and custom rows are
     * locked too.
     */
    private void makeViewNonEditable() {
        btnSaveRecord.setVisibility(View.GONE);
        btnSaveBottom.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);
        edTxtGloveBoxTitle.setFocusableInTouchMode(false);
        edTxtGloveBoxTitle.setFocusable(false);
        edTxtGloveBoxType.setFocusableInTouchMode(false);
        edTxtGloveBoxType.setFocusable(false);
        edTxtGloveBoxDate.setFocusableInTouchMode(false);
        edTxtGloveBoxDate.setFocusable(false);
        edTxtGloveBoxExpireDate.setFocusableInTouchMode(false);
        edTxtGloveBoxExpireDate.setFocusable(false);
        btnAddCustomField.setVisibility(View.INVISIBLE);
        makeExpandedNoteViewNonEditable();
        makeCustomViewNonEditable();
    }
    /**
     * Only the title becomes typeable. Type and both dates stay non-focusable so that taps reach
     * onClick and open their pickers. The title is focused last, after the note overlay took
     * focus, and the keyboard is shown for it.
     */
    private void makeViewEditable() {
        btnSaveRecord.setVisibility(View.VISIBLE);
        btnSaveBottom.setVisibility(View.VISIBLE);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);
        imgBtnBackToRecordList.setVisibility(View.GONE);
        imgBtnEditRecord.setVisibility(View.GONE);
        edTxtGloveBoxTitle.setFocusableInTouchMode(true);
        edTxtGloveBoxTitle.setFocusable(true);
        edTxtGloveBoxType.setFocusableInTouchMode(false);
        edTxtGloveBoxType.setFocusable(false);
        edTxtGloveBoxDate.setFocusableInTouchMode(false);
        edTxtGloveBoxDate.setFocusable(false);
        edTxtGloveBoxExpireDate.setFocusableInTouchMode(false);
        edTxtGloveBoxExpireDate.setFocusable(false);
        btnAddCustomField.setVisibility(View.VISIBLE);
        makeExpandedNoteViewEditable();
        makeCustomViewEditable();
        edTxtGloveBoxTitle.requestFocus();
        edTxtGloveBoxTitle.setSelection(edTxtGloveBoxTitle.getText().toString().length());
        showKeyboard(getApplicationContext(), edTxtGloveBoxTitle);
    }
    /**
     * Applies the mode only to custom rows, so a row added in any mode matches the rest of the
     * screen.
     */
    private void manageCustomViewMode() {
        switch (activityMode) {
            case VIEW:
                makeCustomViewNonEditable();
                break;
            case EDIT:
                makeCustomViewEditable();
                break;
            case ADD:
                makeCustomViewEditable();
                break;
        }
    }
    /**
     * Values become editable in every row. Keys become editable only for CURRENT_RECORD fields,
     * and keys of other scopes keep the non-editable background. Drop-down rows keep their remove
     * button hidden.
     */
    private void makeCustomViewEditable() {
        for (Map.Entry<CustomField, CustomView> customViewEntry : customFieldViewMap.entrySet()) {
            CustomView customView = customViewEntry.getValue();
            CustomField customField = customViewEntry.getKey();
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
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.imgBtnRemoveCustomField.setVisibility(View.INVISIBLE);
            } else {
                customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);
            }
            customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
        }
    }
    /**
     * Locks every key and value, sets the non-editable backgrounds and removes the delete buttons
     * from layout.
     */
    private void makeCustomViewNonEditable() {
        for (Map.Entry<CustomField, CustomView> customViewEntry : customFieldViewMap.entrySet()) {
            CustomView customView = customViewEntry.getValue();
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
     * Loads the trimmed note into the overlay, places the cursor at the end and shows the check
     * and cross icons. The check icon makes the save-note tap confirm the text rather than enter
     * EDIT.
     */
    private void makeExpandedNoteViewEditable() {
        edTxtNotes.setFocusable(true);
        edTxtNotes.setFocusableInTouchMode(true);
        edTxtNotes.setText(txtNoteValue.getText().toString().trim());
        edTxtNotes.setSelection(edTxtNotes.getText().length());
        edTxtNotes.requestFocus();
        imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
        showKeyBoard();
    }
    /**
     * Restores the pencil icon, which makes the next save-note tap in VIEW switch to EDIT. It also
     * hides the overlay and the keyboard.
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
     * Runs only with offline permission on the vehicle; without it nothing happens. It writes the
     * record as NOT_SYNCED with the current rounded time, then calls syncEngine.triggerRefresh
     * with 2000L.
     */
    private void saveRecordOffline() {
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();
            GloveBoxProvider.updateByLocalId(gloveBox, sessionManager.getUserId(), FileStatus.NOT_SYNCED,
                    DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                        @Override
                        public void onResult(int updatedCount) {
                            // A new record announces the add and goes back unless a destination is
                            // waiting. An edited record announces the update, resets the baseline
                            // and returns to VIEW. A stored destination is then opened and this
                            // screen finishes.
                            if (activityMode == ActivityMode.ADD) {
                                notifyContentDataChanged(ActionType.ADD);
                                syncEngine.triggerRefresh(2000L);
                                activityIndicator.dismiss();
                                if (intent == null)
                                    onBackPressed();
                            } else {
                                notifyContentDataChanged(ActionType.UPDATE);
                                syncEngine.triggerRefresh(2000L);
                                activityIndicator.dismissWithMessage(R.string.saved);
                                try {
                                    originalGloveBox = gloveBox.deepCopy();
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
                    });
        }
    }
    /**
     * Uploads the attachments first and reports progress. Position is zero-based, so the first of
     * three images reads "1" and "of 3". Once uploads complete, it adds or updates the record.
     * Without a valid token nothing is sent.
     */
    private void saveRecordOnline() {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> valuePairs = new HashMap<>();
            valuePairs.put("token", oAuthToken);
            valuePairs.put("device_id", sessionManager.getDeviceId());
            valuePairs.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            valuePairs.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            valuePairs.put("cloud_id", "-1");
            valuePairs.put("action_type", String.valueOf(RecordType.IMAGE));
            UploadAttachments uploadAttachments = new UploadAttachments();
            activityIndicator.showWithMessage(getResources().getString(R.string.uploading_image));
            uploadAttachments.start(gloveBox.getAttachments(), valuePairs, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(int position, int imageCount) {
                    Logger.d(TAG, "Image uploading " + (position + 1) + " Of " + imageCount);
                    activityIndicator.showWithMessage(getResources().getString(R.string.image_uploading)
                            + (position + 1) + getResources().getString(R.string.of) + imageCount);
                }
                @Override
                public void onCompleted() {
                    // A record with cloud id -1 has never reached the server, such as one saved
                    // offline, so even an edit is sent as an add.
                    if (activityMode == ActivityMode.ADD || gloveBox.getCloudId() == -1) {
                        startAddingRecordOnCloud();
                    } else {
                        startUpdatingRecordOnCloud();
                    }
                }
            });
        }
    }
    /**
     * Builds the add payload from the working record. Dates use DateUtility's English format, and
     * custom fields are sent as one JSON string. The response reaches parseAddRecord through
     * onRequestListener. An invalid token only closes the indicator.
     */
    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> valuePairs = new HashMap<>();
            valuePairs.put("token", oAuthToken);
            valuePairs.put("device_id", sessionManager.getDeviceId());
            valuePairs.put("document_id", String.valueOf(gloveBox.getCloudId()));
            valuePairs.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            valuePairs.put("document_name", gloveBox.getTitle());
            valuePairs.put("document_type", gloveBox.getGloveBoxType().name());
            valuePairs.put("document_date", DateUtility.englishFormateDate(gloveBox.getDocumentDate()));
            valuePairs.put("expire_date", DateUtility.englishFormateDate(gloveBox.getExpireDate()));
            valuePairs.put("document_note", gloveBox.getNotes());
            valuePairs.put("attachment_ids", gloveBox.getAttachmentIds());
            valuePairs.put("custom_field_json", CustomField.getJsonObject(gloveBox.getCustomFields()).toString());
            valuePairs.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("addDocument", RequestMaker.ResponseType.JSON,
                    null, valuePairs, null);
        } else {
            activityIndicator.dismiss();
        }
    }
    /**
     * Sends the same payload as the add request under the update request name. document_id carries
     * the record's existing cloud id, and the response goes to parseUpdateRecord.
     */
    private void startUpdatingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> valuePairs = new HashMap<>();
            valuePairs.put("token", oAuthToken);
            valuePairs.put("device_id", sessionManager.getDeviceId());
            valuePairs.put("document_id", String.valueOf(gloveBox.getCloudId()));
            valuePairs.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            valuePairs.put("document_name", gloveBox.getTitle());
            valuePairs.put("document_type", gloveBox.getGloveBoxType().name());
            valuePairs.put("document_date", DateUtility.englishFormateDate(gloveBox.getDocumentDate()));
            valuePairs.put("expire_date", DateUtility.englishFormateDate(gloveBox.getExpireDate()));
            valuePairs.put("document_note", gloveBox.getNotes());
            valuePairs.put("attachment_ids", gloveBox.getAttachmentIds());
            valuePairs.put("custom_field_json", CustomField.getJsonObject(gloveBox.getCustomFields()).toString());
            valuePairs.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("updateDocument", RequestMaker.ResponseType.JSON, null, valuePairs, null);
        } else {
            activityIndicator.dismiss();
        }
    }
    /**
     * Walks up the folder tree and appends each ancestor until a parent id of 0 or a missing
     * folder. For example, a folder whose parent is 3, with folder 3's parent 0, appends folder 3
     * and stops. The caller adds the starting folder first.
     */
    private void getAllFolderInformation(long parentId) {
        if (parentId != 0) {
            Folder folder = FolderProvider.getFolderInformation(parentId, sessionManager.getUserId());
            if (folder != null) {
                folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                getAllFolderInformation(folder.getParentFolderId());
            }
        }
    }
    /**
     * Open add-custom-field dialog, or null when none is showing. It is used to build the dialog
     * once and to close it after a server reply.
     */
    private Dialog addCustomFieldDialog;
    /**
     * Rebuilt by setDataOnView so that each picker opens on the record's stored date.
     */
    private DatePickerDialog datePickerDocumentDate, datePickerDocumentExpire;
    private Dialog dialogRecurringInterval;
    private TextInputLayout txtLayoutGloveBoxDate;
    private TextInputLayout txtLayoutGloveBoxExpireDate;
    private TextInputLayout txtLayoutGloveBoxType;
    private EditText edTxtGloveBoxTitle;
    private EditText edTxtGloveBoxType;
    private EditText edTxtGloveBoxDate;
    private EditText edTxtGloveBoxExpireDate;
    private TextInputLayout tILTitle;
    /**
     * Builds the dialog for naming a new custom field and choosing its scope. The radio buttons
     * are kept exclusive by their listeners. Record-only fields are added locally, and wider
     * scopes go to the server through addNewCustomField.
     */
    private void showAddCustomFieldDialog() {
        if (addCustomFieldDialog == null) {
            addCustomFieldDialog = new Dialog(this);
            addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
            addCustomFieldDialog.setCancelable(false);
            TextView txtAddCustomFieldOptionHeader = (TextView) addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
            TextView txtCustomFieldNameLabel = (TextView) addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
            TextView txtContactSupportMessageLink = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);
            TextView txtContactSupportMessage = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
            EditText edTxtCustomFieldName = (EditText) addCustomFieldDialog .findViewById(R.id.edTxtCustomFieldName);
            Button btnCancelAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
            Button btnSaveAddNewCustomField = (Button) addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);
            RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
            RadioButton rbThisVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
            RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);
            rbAllVehicleAllRecord.setText(R.string.msg_add_custom_field_all_vehicle_in_garage_glove_box);
            rbThisVehicleAllRecord.setText(String.format(getResources().getString(R.string.add_this_custom_field_to_all_glove_box) +  " %s", vehicle.getDisplayName()));
            rbThisRecordOnly.setText(getResources().getString(R.string.add_this_glove_box_notes_only));
            RadioButton rbAllVehicleAllFolderRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);
            Spinner spinnerFolder = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
            RelativeLayout rltFolder = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);
            rbAllVehicleAllFolderRecord.setText(getResources().getString(R.string.add_custom_gloveBox));
            rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
            // The folder option appears only when the session holds a folder custom-field object.
            // The spinner lists that folder followed by its ancestors and stays disabled until the
            // folder option is checked. A JSON parse failure is rethrown unchecked.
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
                    ArrayAdapter<FolderInformation> adapter = new ArrayAdapter<FolderInformation>(this, R.layout.spinner_list, folderInformationList);
                    adapter.setDropDownViewResource(R.layout.spinner_list);
                    spinnerFolder.setAdapter(adapter);
                    spinnerFolder.setEnabled(false);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            Typeface font = Utility.getMyriadProRegular(getApplicationContext());
            txtAddCustomFieldOptionHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
            txtCustomFieldNameLabel.setTypeface(font);
            txtContactSupportMessage.setTypeface(font);
            txtContactSupportMessageLink.setTypeface(font);
            rbAllVehicleAllRecord.setTypeface(font);
            rbAllVehicleAllFolderRecord.setTypeface(font);
            rbThisVehicleAllRecord.setTypeface(font);
            rbThisRecordOnly.setTypeface(font);
            edTxtCustomFieldName.setTypeface(font);
            btnCancelAddNewCustomField.setTypeface(font);
            btnSaveAddNewCustomField.setTypeface(font);
            // The record-only option is pre-checked, so the scope is never NONE while this dialog
            // is in use.
            rbThisRecordOnly.setChecked(true);
            customFieldScope = CustomFieldScope.CURRENT_RECORD;
            spinnerFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    folderId = folderInformationList.get(position).getFolderId();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Checking the folder option unchecks the other three and enables the spinner. Each of
            // the other options unchecks the folder option and resets folderId to 0, so the
            // request then targets the vehicle.
            rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        customFieldScope = CustomFieldScope.CURRENT_FOLDER_ALL_RECORD;
                        spinnerFolder.setEnabled(true);
                        rbAllVehicleAllRecord.setChecked(false);
                        rbThisVehicleAllRecord.setChecked(false);
                        rbThisRecordOnly.setChecked(false);
                        rltFolder.setBackgroundColor(Color.parseColor("#ffffff"));
                        rltFolder.setBackgroundResource(R.drawable.bg_edit_text_editable);
                    } else {
                        spinnerFolder.setEnabled(false);
                        rltFolder.setBackgroundColor(Color.parseColor("#DFDBDB"));
                        rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
                    }
                }
            });
            rbAllVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.ALL_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            rbThisVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.CURRENT_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            // Closes the dialog and opens an email chooser with the support address. When no app
            // can handle it, a toast is shown instead.
            txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomFieldDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(GloveBoxDetail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            rbThisRecordOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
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
            btnSaveAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks that a scope is selected and that the trimmed name is not empty. The
                    // untrimmed name is what gets passed on.
                    if (customFieldScope == CustomFieldScope.NONE) {
                        showAlertMessage(R.string.alert, R.string.please_select_type);
                    } else {
                        String keyFieldName = edTxtCustomFieldName.getText().toString();
                        if (keyFieldName.trim().length() == 0) {
                            edTxtCustomFieldName.setError(getResources().getString(R.string.enter_custom_field_name));
                        } else {
                            addNewCustomField(keyFieldName, customFieldScope);
                        }
                    }
                }
            });
            // Clearing the reference on dismiss lets the next tap on add-custom-field build a
            // fresh dialog.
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
     * A record-only field is created locally as TEMP_CREATED text with cloud id -1 and added to
     * the working record only, so it counts as an unsaved change. Any other scope needs a valid
     * token and is created on the server first.
     */
    private void addNewCustomField(String keyFieldName, CustomFieldScope customFieldScope) {
        if (customFieldScope == CustomFieldScope.CURRENT_RECORD) {
            CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1,
                    keyFieldName,"", CustomFieldDataType.TEXT.toString(), "",
                    false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
            gloveBox.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else {
            if (sessionManager.isOAuthTokenValid()) {
                Map<String, String> msg = new HashMap<>();
                msg.put("token", sessionManager.getOAuthToken(false));
                msg.put("device_id", sessionManager.getDeviceId());
                // folderId 0 targets the current vehicle. A chosen folder sends vehicle_id "-1"
                // along with the folder id.
                if (folderId == 0) {
                    msg.put("vehicle_id", "" + vehicle.getVehicleId());
                } else {
                    msg.put("vehicle_id", "-1");
                }
                msg.put("record_type", RecordType.GLOVBOX + "");
                msg.put("lang", "en");
                msg.put("folder_id", folderId + "");
                msg.put("field_type", customFieldScope.getValue());
                msg.put("key_name", keyFieldName);
                activityIndicator.showWithMessage(R.string.msg_adding_custom_field);
                requestMaker.postRequest("addDefaultCustomFieldInfo",
                        RequestMaker.ResponseType.JSON, null, msg,
                        null, new OnRequestListener() {
                            @Override
                            public void onPreRequest(String requestName) {
                            }
                            @Override
                            public void onResponse(String requestName, String response, Map<String, Object> requestValues) {
                                activityIndicator.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int statusCode = jsonObject.getInt("status_code");
                                    String title = jsonObject.getString("title");
                                    String message = jsonObject.getString("message");
                                    // On 200, the server's field info is cached and the new field
                                    // is built as SYNCED with the returned id. A copy goes into
                                    // the baseline, so the new field does not count as an unsaved
                                    // edit. On 5012 only the dialog is closed.
                                    if (statusCode == 200) {
                                        CustomFieldProvider.insertUpdate(jsonObject.getJSONArray("custom_field_info"), DateUtility.getCurrentTimeInRoundedMillis());
                                        long id = jsonObject.getLong("new_added_custom_field_id");
                                        if (addCustomFieldDialog != null) {
                                            addCustomFieldDialog.dismiss();
                                        }
                                        CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), id,
                                                keyFieldName, "", CustomFieldDataType.TEXT.toString(), "",
                                                true, true, customFieldScope, FileStatus.SYNCED);
                                        try {
                                            CustomField customFieldOrginal = customField.deepCopy();
                                            gloveBox.getCustomFields().add(customField);
                                            originalGloveBox.getCustomFields().add(customFieldOrginal);
                                            addNewCustomView(customField);
                                        } catch (CopyException e) {
                                            e.printStackTrace();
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
                            public void onError(String requestName, Exception ex, Map<String, Object> requestValues) {
                                activityIndicator.dismiss();
                                showAlertMessage(R.string.alert, R.string.network_error);
                            }
                        });
            }
        }
    }
    /**
     * Deletes a shared custom field on the server. On 200 it refreshes the cached field info and
     * removes the row locally. The indicator is closed whatever the outcome.
     */
    private void deleteDefaultCustomField(CustomField customField) {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            Map<String, String> msg = new HashMap<>();
            msg.put("token", sessionManager.getOAuthToken(false));
            msg.put("device_id", sessionManager.getDeviceId());
            msg.put("vehicle_id", "" + vehicle.getVehicleId());
            msg.put("id", customField.getCloudId() + "");
            requestMaker.postRequest("deleteDefaultCustomFieldInfo",
                    RequestMaker.ResponseType.JSON, null, msg, null, new OnRequestListener() {
                        @Override
                        public void onPreRequest(String requestName) {
                        }
                        @Override
                        public void onResponse(String requestName, String response, Map<String, Object> requestValues) {
                            try {
                                JSONObject jsonobj = new JSONObject(response);
                                int statusCode = jsonobj.getInt("status_code");
                                String title = jsonobj.getString("title");
                                String message = jsonobj.getString("message");
                                if (statusCode == 200) {
                                    CustomFieldProvider.insertUpdate(jsonobj.getJSONArray("custom_field_info"), DateUtility.getCurrentTimeInRoundedMillis());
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
                        public void onError(String requestName, Exception ex, Map<String, Object> requestValues) {
                            activityIndicator.dismiss();
                            showAlertMessage(R.string.alert, R.string.network_error);
                        }
                    });
        }
    }
    /**
     * Asks whether to save before leaving the edit. The positive button carries the "no" label and
     * restores the baseline: ADD leaves the screen, and otherwise the screen returns to VIEW and
     * redraws. The negative button carries "yes" and validates, then saves.
     */
    private void showAlertForNavigate(String title, String message, ActivityType activityType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        switch (activityType) {
                            case GLOVE_BOX:
                                try {
                                    gloveBox = originalGloveBox.deepCopy();
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }
                                if (activityMode == ActivityMode.ADD) {
                                    onBackPressed();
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
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (TextUtils.isEmpty(gloveBox.getTitle())) {
                            edTxtGloveBoxTitle.setError(getResources().getString(R.string.title_required));
                        } else {
                            if (gloveBox.getCustomFields().size() > 0) {
                                boolean canSave = true;
                                for (CustomField customField : gloveBox.getCustomFields()) {
                                    // Each mandatory custom field with an empty value shows its
                                    // own alert and blocks the save. Non-mandatory fields may stay
                                    // blank.
                                    if (customField.isMandatory() && TextUtils.isEmpty(customField.getValue())) {
                                        String message =
                                                customField.getName() + getResources().getString(R.string.cant_not_be_blank);
                                        showAlertMessage(getResources().getString(R.string.alert), message);
                                        canSave = false;
                                    }
                                }
                                if (canSave) {
                                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                                        saveRecordOnline();
                                    } else {
                                        saveRecordOffline();
                                    }
                                }
                            } else {
                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                    saveRecordOnline();
                                } else {
                                    saveRecordOffline();
                                }
                            }
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Chooses the warning text by the field's scope; every scope not listed gets the last message.
     * Confirming removes a record-only field locally and sends any other scope to the server.
     */
    private void showAlertForDeleteCustomField(CustomField customField) {
        String warningMessage;
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            warningMessage =
                    getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            warningMessage =
                    getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            warningMessage =
                    getResources().getString(R.string.current_folder);
        } else {
            warningMessage =
                    getResources().getString(R.string.all_document);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert).setMessage(warningMessage)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                            removeCustomView(customField);
                        } else {
                            deleteDefaultCustomField(customField);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Marks the local row DELETED so that a later sync can delete it remotely, announces the
     * delete, calls triggerRefresh with 2000L and goes back.
     */
    private void deleteRecordOffline(GloveBox gloveBox) {
        activityIndicator.show();
        GloveBoxProvider.updateByLocalId(gloveBox, sessionManager.getUserId(), FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int updatedCount) {
                activityIndicator.dismiss();
                notifyContentDataChanged(ActionType.DELETE);
                syncEngine.triggerRefresh(2000L);
                onBackPressed();
            }
        });
    }
    /**
     * Sends the delete request under the name shown. Status 200 or 5013 both delete the local row,
     * announce the delete and go back. Every other status shows the server's title and message.
     */
    private void deleteRecordOnline(GloveBox gloveBox) {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> valuePairs = new HashMap<>();
            valuePairs.put("token", oAuthToken);
            valuePairs.put("device_id", sessionManager.getDeviceId());
            valuePairs.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            valuePairs.put("document_id", String.valueOf(gloveBox.getCloudId()));
            valuePairs.put("document_type", gloveBox.getGloveBoxType().name());
            valuePairs.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.show();
            requestMaker.postRequest("daleteDocument", RequestMaker.ResponseType.JSON,
                    null, valuePairs, null, new OnRequestListener() {
                        @Override
                        public void onPreRequest(String requestName) {
                        }
                        @Override
                        public void onResponse(String requestName, String response, Map<String, Object> requestValues) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int statusCode = jsonObject.optInt("status_code");
                                String title = jsonObject.optString("title");
                                String message = jsonObject.optString("message");
                                if (statusCode == 200 || statusCode == 5013) {
                                    GloveBoxProvider.deleteById(gloveBox.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                        @Override
                                        public void onResult(boolean isDeleted) {
                                            notifyContentDataChanged(ActionType.DELETE);
                                            onBackPressed();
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
                                    activityIndicator.dismiss();
                                    showAlertMessage(title, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                activityIndicator.dismiss();
                            }
                        }
                        @Override
                        public void onError(String requestName, Exception ex, Map<String, Object> requestValues) {
                            activityIndicator.dismiss();
                        }
                    });
        }
    }
    private void showRecordDeleteAlert(String title, String message, GloveBox gloveBox) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Online deletes go through the server. Offline deletes need offline
                        // permission on the vehicle; otherwise the confirmation does nothing.
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(gloveBox);
                        } else if (hasOfflinePermission(vehicle)) {
                            deleteRecordOffline(gloveBox);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Yes creates a NOT_SYNCED reminder with the document's title and notes and its expiry date as
     * the next reminder date, then saves the document. No only saves the document.
     */
    private void showCreateNewReminderRecordAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Reminder reminder = new Reminder(vehicle.getVehicleId(), vehicle.getOwnerUserId());
                        reminder.setTitle(gloveBox.getTitle());
                        reminder.setNotes(gloveBox.getNotes());
                        reminder.setNextReminderDate(gloveBox.getExpireDate());
                        ReminderProvider.insert(reminder, sessionManager.getUserId(), FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis());
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void initTabBar() {
        rltTabBar = findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(tabGridAdapter);
        gridview.setOnItemClickListener(this);
        for(TabItem item : tabGridAdapter.getTabItemList()) {
            if(item.getTabName().equalsIgnoreCase("GloveBox") || item.getTabName().equalsIgnoreCase("Guantera")) {
                tabGridAdapter.selectedObject(item);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
    }
    /**
     * Has an empty body; tab taps are handled by onItemClick.
     */
    public void onTabClick(View view) {
    }
    /**
     * A count of zero is skipped, so the adapter keeps whatever badge count it had before.
     */
    private void setReminderBadge(int totalNumber) {
        if (totalNumber != 0) {
            tabGridAdapter.setReminderBadge(totalNumber);
        }
    }
    /**
     * Focuses the field and then posts the showSoftInput request, so it runs after the focus
     * change has been processed. SHOW_FORCED is passed as the flag.
     */
    private void showKeyboard(Context context, EditText editText) {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(!editText.hasFocus()) {
            editText.requestFocus();
        }
        editText.post(new Runnable() {
            public void run() {
                inputMgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }
    TextWatcher notesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Suggestions are looked up only outside VIEW mode and only while the note field has
            // focus. Text set by code on an unfocused field, such as the note loaded from the
            // record, does not trigger a lookup.
            if (activityMode != ActivityMode.VIEW) {
                if (edTxtNotes.equals(getCurrentFocus())){
                    filter(s.toString(), "document_quick_note", "");
                }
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
        public void afterTextChanged(Editable s) {
            // Same rule for the title: suggestions from the document_name column are looked up
            // only while the title field has focus and the screen is not in VIEW mode.
            if (activityMode != ActivityMode.VIEW) {
                if (edTxtGloveBoxTitle.equals(getCurrentFocus())){
                    filter(s.toString(), "document_name", "");
                }
            }
        }
    };
    TextWatcher customFieldValueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Finds the focused value field, makes it the popup anchor and takes its field's cloud
            // id. When no row has focus the id stays empty. The id is then passed to filter as
            // both the column and the condition, matching how parseGetAllPredictive stored the
            // values.
            if (activityMode != ActivityMode.VIEW) {
                String customId = "";
                for (Map.Entry<CustomField, CustomView> customViewEntry : customFieldViewMap.entrySet()) {
                    CustomView customView = customViewEntry.getValue();
                    CustomField customField = customViewEntry.getKey();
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
     * Created in suggestionInitPop during onCreate. The filters and click handlers on this screen
     * use it from then on.
     */
    private PopupWindow popupWindow = null;
    /**
     * Looks up cached values in the "document" table. Empty text closes the popup and returns. Any
     * results fill the adapter and, 100 ms later, show the popup under whichever of the note,
     * title or custom value field has focus. No results clear the list and close the popup.
     */
    private void filter(String text, String columnName, String condition) {
        if (TextUtils.isEmpty(text)) {
            if (popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            return;
        }
        MetaDataProvider.findAllValues("document", columnName, text, condition, new OnDataListCallBack<String>() {
            @Override
            public void onItemListLoad(List<String> itemList, int totalSize) {
                if (itemList.size() != 0) {
                    suggestionAdapter.filterList(itemList);
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (edTxtNotes.hasFocus()){
                                popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                            } else if (edTxtGloveBoxTitle.hasFocus()) {
                                popupWindow.showAsDropDown(edTxtGloveBoxTitle, -40, 18);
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
    /**
     * Same as the other filter, except the table name is passed in. customFieldValueWatcher uses
     * it to search the custom_field_keys table.
     */
    private void filter(String tableName, String text, String columnName, String condition) {
        if (TextUtils.isEmpty(text)) {
            if (popupWindow.isShowing()){
                popupWindow.dismiss();
            }
            return;
        }
        MetaDataProvider.findAllValues(tableName, columnName, text, condition, new OnDataListCallBack<String>() {
            @Override
            public void onItemListLoad(List<String> itemList, int totalSize) {
                if (itemList.size() != 0) {
                    suggestionAdapter.filterList(itemList);
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (edTxtNotes.hasFocus()){
                                popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                            } else if (edTxtGloveBoxTitle.hasFocus()) {
                                popupWindow.showAsDropDown(edTxtGloveBoxTitle, -40, 18);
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
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Takes no action for either of the two field ids it checks.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.edTxtNotes:
                    break;
                case R.id.edTxtGloveBoxTitle:
                    break;
            }
        }
    };
    /**
     * Builds the suggestion popup as full width and content height, with a vertical list backed by
     * suggestionAdapter. Row taps go to onItemClickedListener.
     */
    private void suggestionInitPop() {
        View popupView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
        // Creating the PopupWindow
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        suggestionRecyclerView = popupView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = popupView.findViewById(R.id.btnDismiss);
        suggestionRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(mLayoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);
        Typeface font = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(font);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss closes the popup and removes the watcher from the focused field.
                // Suggestions stay off for that field until the activity is rebuilt, because the
                // watchers are attached only in initView and addNewCustomView.
                popupWindow.dismiss();
                View view = getCurrentFocus();
                if (view == null){
                    return;
                }
                switch (view.getId()) {
                    case R.id.edTxtNotes:
                        edTxtNotes.removeTextChangedListener(notesWatcher);
                        break;
                    case R.id.edTxtGloveBoxTitle:
                        edTxtGloveBoxTitle.removeTextChangedListener(titleWatcher);
                        break;
                    case R.id.edTxtCustomFieldValue:
                        etSuggestionCustomFieldValue.removeTextChangedListener(customFieldValueWatcher);
                        break;
                }
            }
        });
        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }
    /**
     * Copies the tapped suggestion into the focused field. Focus is cleared before setText so that
     * the title and notes watchers, which check focus, do not start a new lookup and reopen the
     * popup.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            popupWindow.dismiss();
            dismissKeyBoard();
            if (edTxtNotes.hasFocus()){
                edTxtNotes.clearFocus();
                edTxtNotes.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtGloveBoxTitle.hasFocus()) {
                edTxtGloveBoxTitle.clearFocus();
                edTxtGloveBoxTitle.setText(suggestionAdapter.suggestionList.get(position));
            } else if (etSuggestionCustomFieldValue.hasFocus()) {
                etSuggestionCustomFieldValue.clearFocus();
                etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
            }
        }
        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View itemView) {
        }
        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View itemView) {
        }
    };
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int id, long arg3) {
        if (popupWindow != null){
            popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        final ImageView imageView  = view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(id);
        String tabName = tabItem.getTabName();
        switch (tabName) {
            case "Reminders":
                Intent intentReminder = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), intentReminder, activityMode);
                break;
            case "GloveBox":
                break;
            case "Garage":
                Intent intent = new Intent(getApplicationContext(), Garage.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Service":
                Intent intentService = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), intentService, activityMode);
                break;
            case "Fuel":
                Intent intentFuel = new Intent(getApplicationContext(), FillUpList.class);
                changeTab(isAnyChanges(), intentFuel, activityMode);
                break;
            case "Work Orders":
                Intent intentWorkOrder = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intentWorkOrder, activityMode);
                break;
            case "Inspections":
                Intent intentInspection = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), intentInspection, activityMode);
                break;
            case "Notes":
                Intent intentNote = new Intent(getApplicationContext(), NoteList.class);
                changeTab(isAnyChanges(), intentNote, activityMode);
                break;
            case "More":
                // Expanding animates the bar's bottom margin from its current value to 0 over 300
                // ms. Collapsing returns it to the negative margin dimension, using the
                // larger-count dimension when there are more than 10 tabs. The arrow icon changes
                // on every animation frame.
                if (!isTabBarExpanded) {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tabBarParams.bottomMargin  = (Integer) animation.getAnimatedValue();
                            rltTabBar.requestLayout();
                            imageView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator valueAnimator;
                    if (tabGridAdapter.getCount() > 10) {
                        valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin,
                                (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin,
                                (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    valueAnimator.addUpdateListener(animation -> {
                        tabBarParams.bottomMargin  = (Integer) animation.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imageView.setImageResource(R.drawable.ic_more_up);
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                    isTabBarExpanded = false;
                }
                break;
            default:
                sessionManager.setSectionId(tabItem.getSectionId());
                Intent customIntent = new Intent(getApplicationContext(), ViewTripLog.class);
                changeTab(isAnyChanges(), customIntent, activityMode);
                break;
        }
    }
    /**
     * Text-type custom value field used as the popup anchor. It is set when a row is built and
     * moved to the focused row by customFieldValueWatcher.
     */
    private EditText etSuggestionCustomFieldValue;
    /**
     * The folder chosen for a new custom field, followed by its ancestors. It backs the folder
     * spinner in the add-custom-field dialog.
     */
    List<FolderInformation> folderInformationList = new ArrayList<>();
    /**
     * Folder chosen for a new shared custom field. The value 0 means no folder, so the request
     * targets the current vehicle instead.
     */
    private long folderId = 0;
    private Dialog mUnitTypeDialog = null;
    /**
     * Option picker for drop-down custom fields, with at most one open at a time. A pick writes
     * the option into the field and clears its focus. optionalText and the preselected row come
     * from PickerAdapter.
     */
    private void openItemPickerDialog(final EditText button, String optionalText, String msg, final List<String> itemList) {
        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Keeps the soft keyboard hidden while the option list is shown, since nothing in it
            // is typed.
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);
            ImageView imgClose;
            TextView txtSpinnerTitle = mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            imgClose = mUnitTypeDialog.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(msg);
            ListView listView = mUnitTypeDialog.findViewById(R.id.listViewSpinner);
            final PickerAdapter adapter = new PickerAdapter(this, optionalText, itemList);
            listView.setAdapter(adapter);
            listView.setSelection(adapter.getSelectedIndex());
            listView.setOnItemClickListener((parent, view, position, id) -> {
                mUnitTypeDialog.dismiss();
                adapter.setSelectedIndex(position);
                button.setText(itemList.get(position));
                button.clearFocus();
            });
            imgClose.setOnClickListener(view -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });
            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);
            mUnitTypeDialog.show();
        }
    }
}
