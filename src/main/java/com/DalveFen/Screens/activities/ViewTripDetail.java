/*
 * Shows and edits one custom-form record for the vehicle chosen in the session, draws the form's
 * JSON as sections of fields through a SectionAdapter, and puts a tab bar of the other record
 * screens at the bottom. onResume registers listeners on VehicleProvider and
 * CustomFormDataProvider. The vehicle listener builds one runtime tab per custom section and calls
 * loadRecords. That either inserts a temporary form (ADD) or fetches the form by local id, and the
 * form listener keeps both customForm and a deep copy, originalCustomForm, as the baseline for
 * change checks and for cancel. Saving uploads attachments, then posts an add or update request
 * when online, with replies routed through onRequestListener; offline it writes the form locally
 * as NOT_SYNCED. activityMode (VIEW, EDIT or ADD) decides which header buttons show and how save,
 * cancel and attachment results behave.
 */
package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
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
import com.DalveFen.Screens.adapters.SectionAdapter;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.CustomFormStatus;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnCustomFormUploadFromCustomAdapter;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.CustomFormValue;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.Header;
import com.DalveFen.Screens.models.Section;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFormDataProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as SectionAdapter's upload callback through hitAndValidate, as the tab grid's item-click
 * listener and as the click listener for the header buttons. tabGridAdapter, syncEngine, the
 * permission checks, changeTab and the keyboard helpers are not declared in this class.
 */
public class ViewTripDetail extends BasicDetailActivity implements OnCustomFormUploadFromCustomAdapter, AdapterView.OnItemClickListener, View.OnClickListener{


    private static final String TAG = ViewTripDetail.class.getName();

    private FirebaseAnalytics mFirebaseAnalytics;
    public TextView txtRecordTitle, txtVehicleName;
    public ActivityIndicator activityIndicator;
    private RelativeLayout rltWholeLayout;
    /**
     * Local database id of the form. It comes from the KEY_LOCAL_ID extra, from saved state, or
     * from the loaded form's local id, and is written back onto forms the server returns so the
     * same local row gets updated.
     */
    private long id;

    private Button btnCancelEditedRecord, btnSaveRecord;
    /**
     * Read from the KEY_ACTIVITY_MODE extra or from saved state, then changed by the edit menu,
     * save, cancel and attachment flows. Every branch of manageActivityMode switches on it.
     */
    private ActivityMode activityMode;

    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord;

    private SessionManager sessionManager;
    public RequestMaker requestMaker;
    public CustomForm customForm, originalCustomForm;
    public Vehicle vehicle;

    /**
     * Tab of the custom section whose id equals the session's section id. It stays null until a
     * vehicle has been loaded, so the first initTabBar call selects nothing.
     */
    private TabItem tabItemGlobal;
    /**
     * Works with isFinish: onStop clears this flag, and the delayed step after a successful add
     * sets isFinish instead of leaving while the screen is in the background, so onResume can
     * finish later.
     */
    boolean isActivityRunning;
    boolean isFinish;
    private RelativeLayout rltTabBar;
    private RelativeLayout.LayoutParams tabBarParams;
    /**
     * Toggled by the More tab. It chooses whether the next tap animates the tab bar's bottom
     * margin to 0 (expand) or back to its negative collapsed margin.
     */
    private boolean isTabBarExpanded;

    /**
     * Ending odometer text taken from the adapter just before a save. An empty string means no
     * odometer update. Otherwise it is parsed as a double and written to the vehicle only when
     * greater than the stored odometer.
     */
    private String endingOdometer = "";

    private List<Section> sectionList;
    private RecyclerView recyclerViewDe;
    private SectionAdapter adapter;
    /**
     * Navigation target handed in by saveRecordOnlineOrOffline. After any save finishes, a
     * non-null value is started without animation and this screen finishes. When it is null, the
     * normal after-save behavior runs.
     */
    private Intent intent;
    /**
     * Id of the custom section matching the session's section id. customFormOnDataListCallBack
     * stamps it onto each loaded form, and the add and update requests then send it as section_id.
     */
    private long sectionId;

    /**
     * Receives the vehicle from VehicleProvider. onResume requests it only when no vehicle is
     * held, so this path runs on a fresh start and not after a state restore.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> items, int action_status) {
            // An empty result means the session's vehicle could not be found, so the screen closes
            // rather than showing a form with no vehicle.
            if (items.size() > 0) {
                vehicle = items.get(0);
                CustomSections customSection1 = null;
                for (CustomSections customSection : vehicle.getCustomSectionList()) {
                    // Each custom section of the vehicle becomes its own tab. Only the section
                    // whose id equals the session's section id sets sectionId, tabItemGlobal, the
                    // custom-field option and the title.
                    TabItem customTabItem = new TabItem(R.drawable.ic_schedule, customSection.sectionName, R.drawable.ic_schedule_state, 0xffcd2d2d, 0xff4f4f4f);
                    tabGridAdapter.setRuntimeTab(customTabItem);
                    customTabItem.setSectionId(customSection.sectionId);
                    if (customSection.sectionId == sessionManager.getSectionId()) {
                        isToBeShowCustomField = customSection.isCustomFieldShowOption();
                        customTabItem.setSectionId(customSection.sectionId);
                        sectionId = customSection.sectionId;
                        tabItemGlobal = customTabItem;
                        customSection1 = customSection;
                    }
                }
                txtVehicleName.setText(vehicle.getDisplayName());
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.selectedObject(tabItemGlobal);
                tabGridAdapter.notifyDataSetChanged();
                adapter.setVehicleName(vehicle.getNickName(), vehicle);
                // Runs only after vehicle is set, because loadRecords reads the vehicle id and
                // owner user id.
                loadRecords();
                if (customSection1 != null)
                    txtRecordTitle.setText(customSection1.sectionName);
            } else {
                finish();
            }
            // With more than 10 tabs the bar gets a taller height and a different collapsed bottom
            // margin. The More tab's collapse animation in onItemClick returns to the same
            // dimension.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };

    /**
     * Takes the first form from CustomFormDataProvider, but only when the action status is -1;
     * other statuses leave customForm untouched.
     */
    OnDataListCallBack<CustomForm> customFormOnDataListCallBack = new OnDataListCallBack<CustomForm>() {
        @Override
        public void onItemListLoad(List<CustomForm> items, int action_status) {
            if (items.size() > 0 && action_status == -1) {
                customForm = items.get(0);
                customForm.sectionId = sectionId;
                // In ADD mode the form's JSON is replaced by the JSON_DATA extra that onCreate
                // read from the launching intent.
                if (activityMode == ActivityMode.ADD)
                    customForm.setFormJsonData(json);
                // Sends one predictive-text request per custom field, keyed by the field's cloud
                // id, so parseGetAllPredictive can cache suggestion values for that field.
                for (CustomField customField : customForm.getCustomFields()) {
                    loadSearchPredictiveText("custom_field_keys", "", "" + customField.getCloudId());
                }
                try {
                    adapter.setCustomForm(customForm);
                    // The deep copy is the baseline that isAnyChanges compares against and that
                    // cancel restores. If deepCopy throws, id and the on-screen data are not
                    // updated.
                    originalCustomForm = customForm.deepCopy();
                    id = customForm.getLocalId();
                    setDataOnView();
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shared listener that onResume registers with RequestMaker; it routes each reply by request
     * name. A reply that is not valid JSON shows the fail message, and errors on predictive-text
     * requests are ignored.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String response, Map<String, Object> additionalParam) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (requestName.equalsIgnoreCase("addCustomForms")) {
                    parseAddRecord(jsonObject);
                } else if (requestName.equalsIgnoreCase("updateCustomForms")) {
                    parseUpdateRecord(jsonObject);
                } else if (requestName.equalsIgnoreCase("searchPredictiveText")) {
                    parseGetAllPredictive(response);
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String requestName, Exception e, Map<String, Object> additionalParam) {
            if (requestName.equalsIgnoreCase("addCustomForms") || requestName.equalsIgnoreCase("updateCustomForms"))
                activityIndicator.dismissWithMessage(R.string.fail);
        }
    };

    /**
     * Set from the matching custom section's custom-field option whenever the vehicle's sections
     * are walked, in the vehicle listener and on state restore.
     */
    public boolean isToBeShowCustomField;

    @Override
    public void setDataOnView() {
        txtVehicleName.setText(vehicle.getDisplayName());
        setReminderBadge(vehicle.getReminderBadge());
        adapter.clearCustomForm(customForm);
        jsonString(customForm.getFormJsonData());
    }

    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;
        if (BaseApplication.networkUtility.isNetworkConnected())
            saveRecordOnline();
        else
            saveRecordOffline();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        hideSoftKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_trip_detail);
        // The list and SuggestionAdapter have to exist before suggestionInitPop attaches the
        // adapter to the popup's RecyclerView.
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);
        // Set true only on the restored-state path, where the tab bar is rebuilt right away from
        // the restored vehicle.
        boolean isBundleNull = false;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
                json = extras.getString("JSON_DATA");
            }
        } else {
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
            isBundleNull = true;
            customForm = (CustomForm) savedInstanceState.get("KEY_CUSTOM_FORM");
            originalCustomForm = (CustomForm) savedInstanceState.get("KEY_CUSTOM_FORM_COPY");
        }
        // initView creates the buttons and the SectionAdapter that initTabBar and
        // manageActivityMode use, so this order has to stay.
        initView();
        initTabBar();
        manageActivityMode();
        suggestionInitPop();
        // Detects the soft keyboard from the visible frame. For example, a 2000 px root view with
        // a visible bottom of 1200 gives a 800 px keypad, which is above the 300 px (15%) limit,
        // so the tab bar is hidden. Below the limit the bar reappears after a 100 ms delay.
        rltWholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rltWholeLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rltWholeLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                double aDouble = screenHeight * 0.15;
                if (keypadHeight > aDouble)
                    rltTabBar.setVisibility(View.GONE);
                else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rltTabBar.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        });
        // onResume skips the vehicle request when a vehicle is already held, so after a restore
        // the tabs, badges and form are rebuilt here. The restored tab is selected by index
        // instead of through selectedObject.
        if (isBundleNull) {
            CustomSections customSection1 = null;
            for (CustomSections customSection : vehicle.getCustomSectionList()) {
                TabItem customTabItem = new TabItem(R.drawable.ic_schedule, customSection.sectionName, R.drawable.ic_schedule_state, 0xffcd2d2d, 0xff4f4f4f);
                tabGridAdapter.setRuntimeTab(customTabItem);
                customTabItem.setSectionId(customSection.sectionId);
                if (customSection.sectionId == sessionManager.getSectionId()) {
                    isToBeShowCustomField = customSection.isCustomFieldShowOption();
                    customTabItem.setSectionId(customSection.sectionId);
                    sectionId = customSection.sectionId;
                    tabItemGlobal = customTabItem;
                    customSection1 = customSection;
                }
            }
            txtVehicleName.setText(vehicle.getDisplayName());
            sessionManager.setReminderBadge(vehicle.getReminderBadge());
            sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
            tabGridAdapter.setSelectedIndex(tabGridAdapter.getIndex(tabItemGlobal));
            tabGridAdapter.notifyDataSetChanged();
            adapter.setVehicleName(vehicle.getNickName(), vehicle);
            loadRecords();
            if (customSection1 != null)
                txtRecordTitle.setText(customSection1.sectionName);
        }
    }

    /**
     * With no form in memory, ADD inserts a TEMP_CREATED form stamped with the current rounded
     * time, and other modes fetch the form by local id. Neither call passes a listener;
     * customFormOnDataListCallBack, registered on CustomFormDataProvider in onResume, is the
     * listener that stores the form. A form already in memory, for example after a restore, is
     * simply redrawn.
     */
    private void loadRecords() {
        if (customForm == null) {
            if (activityMode == ActivityMode.ADD) {
                CustomFormDataProvider.insertAsync(-1L, sessionManager.getSectionId(), vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                CustomFormDataProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            }
        } else {
            setDataOnView();
        }
    }

    @Override
    public void initView() {
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        rltWholeLayout = (RelativeLayout) findViewById(R.id.rltWholeLayout);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        recyclerViewDe = findViewById(R.id.recyclerViewDe);
        sectionList = new ArrayList<>();
        recyclerViewDe.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewDe.setLayoutManager(lm);
        adapter = new SectionAdapter(sectionList);
        recyclerViewDe.setAdapter(adapter);

        Typeface tfRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(tfRegular);
        txtVehicleName.setTypeface(tfRegular);
        btnSaveRecord.setTypeface(tfRegular);
        btnCancelEditedRecord.setTypeface(tfRegular);
        btnCancelEditedRecord.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        imgBtnBackToRecordList.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        txtRecordTitle.setText(getResources().getString(R.string.txt_custom_form));
        // Lets the adapter call back into hitAndValidate and share onItemClickedListener, which
        // fills suggestions into the focused field.
        adapter.setOnCustomFormUploadFromCustomAdapter(this);
        adapter.setOnItemClickedListener(onItemClickedListener);
    }

    // edit logic

    private void makeViewEditable() {
        // Edit state: save and cancel show, back and the edit menu hide, and the keyboard opens.
        btnSaveRecord.setVisibility(View.VISIBLE);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);
        imgBtnBackToRecordList.setVisibility(View.GONE);
        imgBtnEditRecord.setVisibility(View.GONE);
        showKeyBoard();
    }

    /**
     * Requests focus when missing, then posts showSoftInput to the view's queue so it runs after
     * the focus change is handled. SHOW_FORCED opens the keyboard even without a user tap.
     */
    public void showKeyboard(final Context ctx, final EditText edtSearchCriteria) {
        final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!edtSearchCriteria.hasFocus())
            edtSearchCriteria.requestFocus();
        edtSearchCriteria.post(new Runnable() {

            @Override
            public void run() {
                imm.showSoftInput(edtSearchCriteria, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    /**
     * View state: only the back button and the edit menu button show.
     */
    private void makeViewNonEditable() {
        btnSaveRecord.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Applies activityMode to the buttons and the adapter. EDIT changes the UI only when
     * hasEditPermission(vehicle) is true; otherwise the buttons and the adapter's mode stay as
     * they were, even though the field already holds EDIT.
     */
    public void manageActivityMode() {
        switch (activityMode) {
            case VIEW:
                makeViewNonEditable();
                adapter.setActivityMode(activityMode);
                break;
            case EDIT:
                if (hasEditPermission(vehicle)) {
                    makeViewEditable();
                    adapter.setActivityMode(activityMode);
                }
                break;
            case ADD:
                makeViewEditable();
                adapter.setActivityMode(activityMode);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activityMode != ActivityMode.VIEW) {
            try {
                applyChanges();
            } catch (Throwable noteItemNeedsToBeSaved) {
                noteItemNeedsToBeSaved.printStackTrace();
            }
        }
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_CUSTOM_FORM", customForm);
        outState.putSerializable("KEY_CUSTOM_FORM_COPY", originalCustomForm);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }

    /**
     * Handles an updateCustomForms reply. Status 200 with at least one form replaces customForm
     * with the server's copy and stores it locally as SYNCED. Status 200 with no forms only
     * dismisses the indicator.
     */
    private void parseUpdateRecord(JSONObject jsonObject) {
        int statusCode = jsonObject.optInt("status_code");
        String msgTitle = jsonObject.optString("title");
        String msg = jsonObject.optString("message");
        if (statusCode == 200) {
            JSONArray jsonArray = jsonObject.optJSONArray("custom_forms");
            if (jsonArray != null && jsonArray.length() > 0) {
                // The server's form keeps this screen's local id and the session user id, so
                // updateByLocalId overwrites the same local row.
                customForm = JsonParser.getCustomForm(jsonArray.optJSONObject(0));
                customForm.setLocalId(id);
                customForm.setUserId(sessionManager.getUserId());
                try {
                    // The baseline is refreshed from the saved server copy, so a later
                    // isAnyChanges call reports no changes until the user edits again.
                    originalCustomForm = customForm.deepCopy();
                    long updateTimestamp = customForm.getUpdatedDate().getTime();
                    // Stored as SYNCED with the server's updated date as the timestamp, rather
                    // than the device clock.
                    CustomFormDataProvider.updateByLocalId(sessionManager.getUserId(), customForm, FileStatus.SYNCED, updateTimestamp, new OnRecordUpdateCallback() {
                        @Override
                        public void onResult(int reasonCode) {
                            activityIndicator.dismissWithMessage(R.string.saved);
                            // The screen returns to VIEW only after the local write has finished,
                            // and is then redrawn from the saved form.
                            activityMode = ActivityMode.VIEW;
                            manageActivityMode();
                            setDataOnView();
                            notifyContentDataChanged(ActionType.UPDATE);
                            // Example: endingOdometer "12500" against a vehicle odometer of 12000
                            // writes 12500 to the vehicle and broadcasts a vehicle update; "11000"
                            // or an empty string leaves the vehicle unchanged.
                            if (!TextUtils.isEmpty(endingOdometer) && Double.parseDouble(endingOdometer) > vehicle.getOdometer()) {
                                VehicleProvider.updateOdometer(vehicle.getVehicleId(), Double.parseDouble(endingOdometer), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                                notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(),  ActionType.UPDATE, RecordType.VEHICLE);
                            }
                            // A pending navigation target from saveRecordOnlineOrOffline takes
                            // priority, and this screen finishes.
                            if (intent != null)
                            {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                ViewTripDetail.this.finish();
                            }
                        }
                    });
                } catch (CopyException e) {
                    e.printStackTrace();
                    // If the copy fails, nothing is stored and the user goes back to the list.
                    previous();
                }
            } else
                activityIndicator.dismiss();
        } else if (statusCode == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(msgTitle, msg);
        } else if (statusCode == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(msgTitle, msg);
        } else if (statusCode == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(msgTitle, msg);
        } else if (statusCode == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), msg);
        } else
            activityIndicator.dismiss();
    }

    @Override
    public void hitAndValidate(CustomForm customForm) {
        // Captured before the switch so both the online and offline paths see the latest odometer
        // entry.
        endingOdometer = adapter.getEndingOdometer();
        switch (customForm.getStatus()) {
            case SUBMITTED:
                hideSoftKeyboard(ViewTripDetail.this);
                applyChanges();
                // A true result from validateAndGetJson stops the save, leaving the user in edit
                // mode.
                if (adapter.validateAndGetJson())
                    return;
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
            case SAVED_FOR_DRAFTS:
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
        }
    }

    /**
     * Handles an addCustomForms reply. The parsed form goes into a local variable, so the
     * customForm field and originalCustomForm keep their values. The local row is marked SYNCED
     * with the server's updated date.
     */
    private void parseAddRecord(JSONObject jsonObject) {
        int statusCode = jsonObject.optInt("status_code");
        String msgTitle = jsonObject.optString("title");
        String msg = jsonObject.optString("message");
        if (statusCode == 200) {
            JSONArray jsonArray = jsonObject.optJSONArray("custom_forms");
            if (jsonArray != null && jsonArray.length() > 0) {
                CustomForm customForm = JsonParser.getCustomForm(jsonArray.optJSONObject(0));
                customForm.setLocalId(id);
                customForm.setUserId(sessionManager.getUserId());
                // Unlike the update path, the odometer is updated before the local form write
                // starts.
                if (!TextUtils.isEmpty(endingOdometer) && Double.parseDouble(endingOdometer) > vehicle.getOdometer()) {
                    VehicleProvider.updateOdometer(vehicle.getVehicleId(),Double.parseDouble(endingOdometer), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                    notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(),  ActionType.UPDATE, RecordType.VEHICLE);
                }
                long updateTimestamp = customForm.getUpdatedDate().getTime();
                CustomFormDataProvider.updateByLocalId(sessionManager.getUserId(), customForm, FileStatus.SYNCED, updateTimestamp, new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int reasonCode) {
                        activityIndicator.dismissWithMessage(R.string.saved);
                        // With no pending target, the ADD broadcast and the return to the list
                        // wait 1200 ms. If the screen has stopped by then, isFinish is set and
                        // onResume finishes it later.
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            ViewTripDetail.this.finish();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyContentDataChanged(ActionType.ADD);
                                    if (isActivityRunning)
                                        previous();
                                    else
                                        isFinish = true;
                                }
                            }, 1200);
                        }
                    }
                });
            } else
                activityIndicator.dismissWithMessage(R.string.fail);
        } else if (statusCode == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(msgTitle, msg);
        } else if (statusCode == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(msgTitle, msg);
        } else if (statusCode == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(msgTitle, msg);
        } else if (statusCode == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), msg);
        } else {
            activityIndicator.dismiss();
            showAlertMessage(msgTitle, msg);
        }
    }

    /**
     * Uploads the form's attachments first, then picks add or update. It does nothing, and shows
     * no indicator, when the OAuth token is invalid. The params name the vehicle's owner as
     * user_id and send cloud_id -1.
     */
    private void saveRecordOnline() {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));

            params.put("user_id", String.valueOf(vehicle.getOwnerUserId()));

            params.put("cloud_id", "-1");
            params.put("action_type", String.valueOf(RecordType.IMAGE));
            UploadAttachments uploadAttachments = new UploadAttachments();

            activityIndicator.showWithMessage(R.string.uploading_image);
            uploadAttachments.start(customForm.getAttachments(), params, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(int currentProgress, int totalProgress) {
                    // currentProgress is zero-based, so 0 of 3 is shown as "1 of 3".
                    Logger.d(TAG, "Image uploading " + (currentProgress+1) + " Of " + totalProgress);
                    activityIndicator.showWithMessage(getResources().getString(R.string.image_uploading) + (currentProgress+1) + getResources().getString(R.string.of) + totalProgress);
                }

                @Override
                public void onCompleted() {
                    // A form that was never uploaded (ADD mode or a cloud id of -1) is added even
                    // in EDIT mode; any other form is updated by its cloud id.
                    if (activityMode == ActivityMode.ADD || customForm.getCloudId() == -1L) {
                        startAddingRecordOnCloud();
                    } else {
                        startUpdatingRecordOnCloud();
                    }
                }
            });
        }
    }

    /**
     * Posts the whole form (status, form JSON, custom fields, ending odometer, attachment ids) as
     * addCustomForms. The reply comes back through onRequestListener. If the token has become
     * invalid, the indicator left by the upload is dismissed.
     */
    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("section_id", customForm.sectionId + "");
            params.put("custom_form_status", String.valueOf(customForm.getStatus()));
            params.put("form_data", customForm.getFormJsonData());
            params.put("custom_field_json", CustomField.getJsonObject(customForm.getCustomFields()).toString());
            params.put("ending_odometer", endingOdometer);
            params.put("attachment_ids", customForm.getAttachmentIds());
            activityIndicator.showWithMessage(R.string.saving_your_record);
            requestMaker.postRequest("addCustomForms", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Same payload as the add request, plus custom_form_id from the form's cloud id. The reply is
     * routed to parseUpdateRecord.
     */
    private void startUpdatingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("section_id", String.valueOf(customForm.sectionId));
            params.put("custom_form_id", String.valueOf(customForm.getCloudId()));
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("custom_form_status", String.valueOf(customForm.getStatus()));
            params.put("custom_field_json", CustomField.getJsonObject(customForm.getCustomFields()).toString());
            params.put("form_data", customForm.getFormJsonData());
            params.put("ending_odometer", endingOdometer);
            params.put("attachment_ids", customForm.getAttachmentIds());
            activityIndicator.showWithMessage(R.string.saving_your_record);
            requestMaker.postRequest("updateCustomForms", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Uses its own listener instead of the shared onRequestListener. Status 200 or 5013 both
     * remove the local row, broadcast a DELETE and return to the list. Other listed codes show the
     * server message, and anything else only dismisses the indicator. Nothing is sent when the
     * token is invalid.
     */
    private void deleteRecordOnline(final CustomForm customForm) {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> param = new HashMap<>();
            param.put("token", oAuthToken);
            param.put("device_id", sessionManager.getDeviceId());
            param.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            param.put("custom_form_id", String.valueOf(customForm.getCloudId()));
            param.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.show();
            requestMaker.postRequest("deleteCustomForms", RequestMaker.ResponseType.JSON, null, param, null, new OnRequestListener() {
                @Override
                public void onResponse(String requestName, String response, Map<String, Object> additionalParam) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.optInt("status_code");
                        String msgTitle = jsonObject.optString("title");
                        String msg = jsonObject.optString("message");
                        if (statusCode == 200 || statusCode == 5013) {
                            CustomFormDataProvider.deleteById(customForm.getLocalId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean deleteSuccess) {
                                    notifyContentDataChanged(ActionType.DELETE);
                                    previous();
                                }
                            });

                        } else if (statusCode == 5012) {
                            activityIndicator.dismiss();
                            showAlertMessage(msgTitle, msg);
                        } else if (statusCode == 5011) {
                            activityIndicator.dismiss();
                            showAlertMessage(msgTitle, msg);
                        } else if (statusCode == 4001) {
                            activityIndicator.dismiss();
                            showAlertMessage(msgTitle, msg);
                        } else if (statusCode == 5014) {
                            activityIndicator.dismiss();
                            showAlertMessage(getResources().getString(R.string.alert), msg);
                        } else {
                            activityIndicator.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String requestName, Exception e, Map<String, Object> additionalParam) {
                    activityIndicator.dismiss();
                }

                @Override
                public void onPreRequest(String requestName) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        CustomFormDataProvider.setProviderCallBack(customFormOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        if (vehicle == null)
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        recordScreenView();
        // The app icon badge shows the total badge count across all vehicles and is cleared when
        // that total is zero.
        int count = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (count > 0)
            BadgeUtils.setBadge(this, count);
        else
            BadgeUtils.clearBadge(this);
    }

    @Override
    public void recordScreenView() {
        String screenName = this.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        CustomFormDataProvider.removeProviderCallBack(customFormOnDataListCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestMaker.removeRequestListener(onRequestListener);
        if (activityIndicator.isShowing())
            activityIndicator.dismiss();
    }

    /**
     * A count of 0 leaves the tab adapter's current reminder badge as it is.
     */
    private void setReminderBadge(int count) {
        if (count != 0) {
            tabGridAdapter.setReminderBadge(count);
        }
    }

    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridview = (GridView) rltTabBar.findViewById(R.id.includedLayout).findViewById(R.id.gridview);
        gridview.setAdapter(tabGridAdapter);
        tabGridAdapter.selectedObject(tabItemGlobal);
        tabGridAdapter.notifyDataSetChanged();
        gridview.setOnItemClickListener(this);
    }

     @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        ImageView tabReminder = (ImageView) view.findViewById(R.id.tabReminder);
        switch (tabItem.getTabName()) {
            case "Service":
            case "Servicio":
                Intent service = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), service, activityMode);
                break;
            case "Fuel":
            case "Combustible":
                Intent fuel = new Intent(getApplicationContext(), FillUpList.class);
                changeTab(isAnyChanges(), fuel, activityMode);
                break;

            case "Reminders":
            case "Recordatorios":
                Intent reminder = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), reminder, activityMode);
                break;

            case "GloveBox":
            case "Guantera":
                Intent gloveBox = new Intent(getApplicationContext(), GloveBoxList.class);
                changeTab(isAnyChanges(), gloveBox, activityMode);
                break;
            case "Garage":
            case "Garaje":
                Intent garage = new Intent(getApplicationContext(), Garage.class);
                changeTab(isAnyChanges(), garage, activityMode);
                break;

            case "Notes":
            case "Notas":
                Intent notes = new Intent(getApplicationContext(), NoteList.class);
                changeTab(isAnyChanges(), notes, activityMode);
                break;

            case "More":
            // The More tab, in either language, only animates the tab bar and never leaves the
            // screen.
            case "M\u00e1s":

                // Expanding animates the bottom margin from its current negative value to 0 over
                // 300 ms and shows the down arrow on the tapped tab.
                if (!isTabBarExpanded) {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            tabReminder.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    valueAnimator.setDuration(300).start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator valueAnimator;
                    // The collapse target matches the margin set in the vehicle listener: the
                    // larger-bar dimension with more than 10 tabs, the normal one otherwise.
                    if (tabGridAdapter.getCount() > 10) {
                        valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    valueAnimator.addUpdateListener(animation -> {
                        tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                        rltTabBar.requestLayout();
                        tabReminder.setImageResource(R.drawable.ic_more_up);
                    });
                    valueAnimator.setDuration(300).start();
                    isTabBarExpanded = false;
                }
                break;
            case "Inspecciones":
            case "Inspections":
                Intent inspection = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), inspection, activityMode);
                break;
            case "Work Orders":
            case "Orden de trabajo":
                Intent workOrder = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), workOrder, activityMode);
                break;
            default:
                // The section id is stored in the session before ViewTripLog starts, so the list
                // opens on the chosen section.
                if (sessionManager.getSectionId() != tabItem.getSectionId()) {
                    sessionManager.setSectionId(tabItem.getSectionId());
                    Intent trip = new Intent(ViewTripDetail.this, ViewTripLog.class);
                    changeTab( isAnyChanges(),trip, activityMode);
                }
                break;
        }
    }

    /**
     * Rebuilds sectionList from the form JSON: a header object plus a sections array, where each
     * section's form_data holds field objects. Every field gets its own inflated view, with its
     * EditText pre-filled with the value. All the string keys are required, so one missing key
     * throws JSONException; the rest is then skipped and sectionList keeps only the sections added
     * before it.
     */
    private void jsonString(String response){
        try {
            sectionList.clear();
            // Create a JSONObject from the response string
            JSONObject rootObject = new JSONObject(response);

            // Extract the "header" object
            JSONObject headerObject = rootObject.getJSONObject("header");
            // Key names such as form_ddescription, date_formate and time_formate must match the
            // payload exactly as spelled.
            int formId = headerObject.getInt("form_id");
            String formName = headerObject.getString("form_name");
            String formDescription = headerObject.getString("form_ddescription");

            // Create a Header object
            header = new Header(formId, formName, formDescription);

            // Extract the "sections" JSON array
            JSONArray sectionsArray = rootObject.getJSONArray("sections");
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject sectionObject = sectionsArray.getJSONObject(i);

                String sectionName = sectionObject.getString("section_name");
                String sectionId = sectionObject.getString("section_id");

                JSONArray formDataArray = sectionObject.getJSONArray("form_data");
                List<CustomFormValue> customFormValueList = new ArrayList<>();

                // Extract the form_data JSON array
                for (int j = 0; j < formDataArray.length(); j++) {
                    JSONObject formDataObject = formDataArray.getJSONObject(j);

                    // The field id arrives as a string and is parsed to an int.
                    int id = Integer.parseInt(formDataObject.getString("id"));
                    String name = formDataObject.getString("name");
                    String keyName = formDataObject.getString("key_name");
                    String value = formDataObject.getString("value");
                    String inputType = formDataObject.getString("input_type");
                    String noOfDecimalPoint = formDataObject.getString("no_of_decimal_point");
                    String height = formDataObject.getString("height");
                    String tableStorage = formDataObject.getString("table_storage");
                    String isEditable = formDataObject.getString("isEditable");
                    String isMandatory = formDataObject.getString("isMandatory");
                    String defaultValue = formDataObject.getString("default_value");
                    String autoFill = formDataObject.getString("auto_fill");
                    String autoFillType = formDataObject.getString("auto_fill_type");
                    String calculation = formDataObject.getString("calculation");
                    String dateFormat = formDataObject.getString("date_formate");
                    String storageLocation = formDataObject.getString("storage_location");
                    String timeFormat = formDataObject.getString("time_formate");
                    String dropDownList = formDataObject.getString("drop_down_list");
                    String dropDownId = formDataObject.getString("drop_down_id");
                    String listLocation = formDataObject.getString("list_location");
                    String sortingType = formDataObject.getString("sorting_type");
                    String sortingKey = formDataObject.getString("sorting_key");
                    // tag is optional and defaults to 0 when the key is absent.
                    int tag = 0;
                    if (formDataObject.has("tag")) {
                        tag = formDataObject.getInt("tag");
                    }

                    // is_name_long accepts either a boolean or an integer. For example, true gives
                    // true, 1 gives true, 0 gives false, and a string such as "true" gives false.
                    boolean is_name_long = false;

                    if (formDataObject.has("is_name_long")) {
                        Object value1 = formDataObject.get("is_name_long");

                        if (value1 instanceof Boolean) {
                            is_name_long = formDataObject.optBoolean("is_name_long", false);
                        } else if (value1 instanceof Integer) {
                            int isNameLongValue = formDataObject.optInt("is_name_long", 0);
                            is_name_long = isNameLongValue > 0;
                        } else {
                            is_name_long = false;
                        }
                    } else {
                        is_name_long = false;
                    }

                    // Create a CustomFormValue object and add it to the list
                    CustomFormValue customFormValue = new CustomFormValue(id, name,keyName, value, inputType,
                            noOfDecimalPoint, height, tableStorage, isEditable, isMandatory, defaultValue,
                            autoFill, autoFillType, calculation, dateFormat, storageLocation, timeFormat,
                            dropDownList,dropDownId, listLocation, sortingKey, sortingType,tag,is_name_long);

                    // Each field gets its own view inflated with no parent. The CustomFormValue
                    // keeps the view, label and EditText, so the adapter can place them and read
                    // edits back.
                    LayoutInflater inflater = LayoutInflater.from(this);

                    View v = inflater.inflate(R.layout.form_field_view, null);
                    EditText editText = v.findViewById(R.id.input_email);
                    TextView textViewLabel = v.findViewById(R.id.txtLabel);
                    customFormValue.setEditText(editText);
                    customFormValue.setTxtView(textViewLabel);
                    customFormValue.setView(v);
                    editText.setText(customFormValue.getValue());

                    customFormValueList.add(customFormValue);

                }

                // Create a Section object and add it to the sectionList
                Section section = new Section(formName, sectionName,sectionId, customFormValueList);
                sectionList.add(section);
            }
            // The header is set on Section statically, so every section shares the last form's
            // header.
            Section.setHeader(header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.setActivityMode(activityMode);
    }

    /**
     * Header of the form parsed most recently by jsonString.
     */
    Header header;
    /**
     * JSON_DATA extra from the launching intent. It is applied to the loaded form only in ADD
     * mode, and it is not saved across a state restore.
     */
    private String json;


    /**
     * Broadcasts a change on the content URI that Utility builds from these ids, action and record
     * type, so any observers of that URI can refresh.
     */
    private void notifyContentDataChanged(long cloudId, long vehicleId, ActionType actionType, RecordType recordType) {
        Uri uri = Utility.getContentUri(cloudId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    private void notifyContentDataChanged(ActionType actionType) {
        // Passes -1 for both ids, so the URI names only the action on custom forms and no
        // particular record.
        Uri uri = Utility.getContentUri(-1, -1, actionType, RecordType.CUSTOM_FORM);
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Unlike manageActivityMode, the mode is changed only when the user has edit permission for
     * the vehicle; otherwise nothing changes.
     */
    public void changeActivityMode(ActivityMode editMode) {
        if (hasEditPermission(vehicle)) {
            activityMode = editMode;
            makeViewEditable();
            adapter.setActivityMode(editMode);
        }
    }

    public boolean checkingPermission() {
        return hasEditPermission(vehicle);
    }

    @Override
    public void onContentDataChanged(long cloudId, long vehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(cloudId, vehicleId, actionType, recordType);
        if (vehicleId != -1) {
            if (actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
                VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), (items, action_status) -> {
                    if (items.size() > 0) {
                        if (vehicle.getVehicleId() == vehicleId) {
                            vehicle = items.get(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a picker dialog that writes the chosen item into edtTxt. The dialog is reused while
     * mUnitTypeDialog is non-null, so such a call only re-shows it with its earlier title, items
     * and target field. Any dismissal, including an item pick, clears the field so the next call
     * builds a new dialog.
     */
    public void openItemPickerDialog(final EditText edtTxt, String selectedItem, String title, final List<String> itemList) {
        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            // Throws at once if the dialog has no window, before the window is used.
            Objects.requireNonNull(mUnitTypeDialog.getWindow());
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);

            TextView txtViewTitle = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgViewClose = (ImageView) mUnitTypeDialog.findViewById(R.id.imgClose);

            Typeface tfRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtViewTitle.setTypeface(tfRegular);
            txtViewTitle.setText(title);

            ListView listView = (ListView) mUnitTypeDialog.findViewById(R.id.listViewSpinner);

            final PickerAdapter customSpinnerAdapter = new PickerAdapter(this, selectedItem, itemList);
            listView.setAdapter(customSpinnerAdapter);
            // Scrolls the list to the item matching selectedItem.
            listView.setSelection(customSpinnerAdapter.getSelectedIndex());

            listView.setOnItemClickListener((parent, view1, position, id) -> {
                mUnitTypeDialog.dismiss();
                customSpinnerAdapter.setSelectedIndex(position);
                edtTxt.setText(itemList.get(position));
                edtTxt.requestFocus();
            });


            imgViewClose.setOnClickListener(v -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);
            mUnitTypeDialog.show();

        } else {
            mUnitTypeDialog.show();
        }
    }

    Dialog mUnitTypeDialog = null;


    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;



    private SuggestionAdapter suggestionAdapter;
    /**
     * Anchor for the suggestion popup and the field that a chosen suggestion is written into.
     * Nothing in this class assigns it, so the popup and the write-back are skipped while it is
     * null.
     */
    public EditText etSuggestionCustomFieldValue;
    private List<String> stringList;


    /**
     * Builds the suggestion popup once: a full-width drop-down holding a RecyclerView over
     * suggestionAdapter and a dismiss button. Suggestion rows share onItemClickedListener with the
     * form adapter.
     */
    private void suggestionInitPop() {
        View popupView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
        popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        suggestionRecyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = (Button) popupView.findViewById(R.id.btnDismiss);
        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(lm);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface tfRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(tfRegular);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup first; the focus check that follows only matters when the
                // custom-field value box holds focus.
                popupWindow.dismiss();
                View focusedChild = getCurrentFocus();
                if (focusedChild == null)
                    return;
                switch (focusedChild.getId()) {
                    case R.id.edTxtCustomFieldValue:
                        etSuggestionCustomFieldValue.removeTextChangedListener(null);
                        break;
                }
            }
        });

        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }

    /**
     * An empty query closes the popup without a lookup. Otherwise matching values are read from
     * MetaDataProvider's local cache, which parseGetAllPredictive fills. Matches replace the list
     * and show the popup under the anchor field after 100 ms at offset (-40, 18), while no matches
     * clear the list and hide the popup.
     */
    public void filter(String tableName,String text,String columnName,String customId ) {
        if (TextUtils.isEmpty(text)) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
            return;
        }

        MetaDataProvider.findAllValues(tableName,columnName,text,customId, new OnDataListCallBack<String>() {
            @Override
            public void onItemListLoad(List<String> items, int action_status) {
                if (items.size() != 0) {
                    suggestionAdapter.filterList(items);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(etSuggestionCustomFieldValue!= null)
                                popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                        }
                    },100);

                } else {
                    suggestionAdapter.suggestionList.clear();
                    popupWindow.dismiss();
                }
            }
        });
    }



    /**
     * Shared by SectionAdapter and the suggestion list. A row click closes the popup and keyboard,
     * and writes the chosen suggestion only when the anchor field still has focus. Focus is
     * cleared before setText.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            popupWindow.dismiss();
            dismissKeyBoard();
            if (etSuggestionCustomFieldValue != null && etSuggestionCustomFieldValue.hasFocus()) {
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
     * Requests every predictive value for one column with an empty custom_id. Skipped when offline
     * or when the token is invalid, and the reply is handled by parseGetAllPredictive through the
     * shared listener.
     */
    private void loadSearchPredictiveText(String table_name,String column_name){
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", table_name);
            params.put("column_name", column_name);
            params.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    /**
     * Same request with a custom_id. For example, a custom field with cloud id 42 sends table
     * custom_field_keys, an empty column and custom_id "42".
     */
    private void loadSearchPredictiveText(String table_name,String column_name,String custom_id){
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", table_name);
            params.put("column_name", column_name);
            params.put("custom_id", custom_id);
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    /**
     * Caches the returned values locally. Every top-level key is required, and a missing one
     * aborts with a printed JSONException. With an empty custom_id the values are stored under
     * column_name; otherwise custom_id takes the column's place, so a reply echoing custom_id "42"
     * is stored under "42".
     */
    private void parseGetAllPredictive(String response){
        try {
            JSONObject rootObject = new JSONObject(response);
            int statusCode = rootObject.getInt("status_code");
            String title = rootObject.getString("title");
            String msg = rootObject.getString("message");
            String table_name = rootObject.getString("table_name");
            String column_name = rootObject.getString("column_name");
            String custom_id = rootObject.getString("custom_id");
            if (statusCode == 200){
                JSONArray resultsArray = rootObject.getJSONArray("results");
                if(TextUtils.isEmpty(custom_id))
                    MetaDataProvider.insert(table_name,column_name,toList(resultsArray),DateUtility.getCurrentTimeInMillis());
                else
                    MetaDataProvider.insert(table_name,custom_id,toList(resultsArray),DateUtility.getCurrentTimeInMillis());
            }else if (statusCode == 4001) {
                showAlertMessage(title, msg);
            } else if (statusCode == 5014) {
                activityIndicator.dismiss();
                showAlertMessage(getResources().getString(R.string.alert), msg);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Reads each array element as a string, keeping order. An element that cannot be read as a
     * string throws JSONException to the caller.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            resultList.add(jsonArray.getString(i));
        }
        return resultList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSaveNote:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                } else {
                    dismissKeyBoard();
                }
                break;
            case R.id.imgCancelNote:

                dismissKeyBoard();

                break;
            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                hideSoftKeyboard(this);
                applyChanges();

                for (CustomField customField: customForm.getCustomFields()) {
                    if(TextUtils.isEmpty(customField.getName())){
                        // The position in the message is one-based, so a blank name on the third
                        // custom field reports 3.
                        showAlertMessage(getResources().getString(R.string.alert),customForm.getCustomFields().indexOf(customField)+1+"rd Number of Custom Name "+getResources().getString(R.string.cant_not_be_blank));

                        return;
                    }
                }


                // A true result from validateAndGetJson stops the save and leaves the form in edit
                // mode.
                if (adapter.validateAndGetJson())
                    return;
                endingOdometer = adapter.getEndingOdometer();
                if(activityMode == ActivityMode.ADD){
                    customForm.setStatus(CustomFormStatus.SUBMITTED);
                    if(BaseApplication.networkUtility.isNetworkConnected())
                        saveRecordOnline();
                    else
                        saveRecordOffline();

                }else{
                    // In EDIT mode nothing is sent when isAnyChanges finds no difference; the
                    // screen just returns to VIEW.
                    if (isAnyChanges()){
                        if(BaseApplication.networkUtility.isNetworkConnected()) {
                            customForm.setStatus(CustomFormStatus.SUBMITTED);
                            saveRecordOnline();
                        } else {
                            customForm.setStatus(CustomFormStatus.SUBMITTED);
                            saveRecordOffline();
                        }

                    }else{
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }

                break;
            case R.id.btnCancelEditedRecord:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                applyChanges();
                // With changes pending, CUSTOM_FORM_DETAIL sends the dialog to its default branch.
                // Without changes, ADD leaves for the list and EDIT drops back to VIEW.
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want),ActivityType.CUSTOM_FORM_DETAIL);
                } else{
                    if(activityMode == ActivityMode.ADD){
                        previous();
                        overridePendingTransition(0,0);
                    }else{
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }
                break;
            case R.id.imgBtnBackToRecordList:
                // Opens the record list and finishes this screen without a transition animation,
                // whatever the edit state.
                startActivity(new Intent(ViewTripDetail.this, ViewTripLog.class));
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(v);
                break;
        }
    }

    /**
     * The positive button is labelled "no" and discards edits; the negative button is labelled
     * "yes" and saves. For the listed record types "no" only closes the dialog. Any other type
     * restores customForm from the deep copy, then leaves (ADD) or redraws in VIEW.
     */
    private void showAlertForNavigate(String title, String message, final ActivityType activityType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        switch (activityType) {
                            case SCHEDULE:
                                break;
                            case INSPECTION:
                                break;
                            case NOTE:
                                break;
                            case GLOVE_BOX:
                                break;
                            case REMINDER:
                                break;
                            case FUEL:
                                break;
                            case SERVICE:
                                break;
                            case GARAGE:
                                break;
                            default:
                                try {
                                    customForm = originalCustomForm.deepCopy();
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }
                                if (activityMode == ActivityMode.ADD) {
                                    previous();
                                    overridePendingTransition(0, 0);
                                } else {
                                    activityMode = ActivityMode.VIEW;
                                    setDataOnView();
                                    manageActivityMode();
                                }
                                break;
                        }
                    }
                }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog1, int id) {
                dialog1.dismiss();

                // Before saving, the first mandatory custom field with an empty value stops the
                // save and names that field in the alert.
                if(customForm.getCustomFields().size()>0){
                    for (CustomField customField : customForm.getCustomFields()){
                        if (customField.isMandatory()){
                            if (TextUtils.isEmpty(customField.getValue())){
                                String customFieldName  = customField.getName();
                                String msg = customFieldName + getResources().getString(R.string.cant_not_be_blank);
                                showAlertMessage(getResources().getString(R.string.alert), msg);
                                return;
                            }
                        }
                    }
                }


                if(activityMode == ActivityMode.ADD){
                    if(BaseApplication.networkUtility.isNetworkConnected())
                        saveRecordOnline();
                    else
                        saveRecordOffline();
                }else{
                    // In EDIT mode the screen switches to VIEW right after the save starts,
                    // without waiting for its result.
                    if(BaseApplication.networkUtility.isNetworkConnected())
                        saveRecordOnline();
                    else
                        saveRecordOffline();

                    activityMode = ActivityMode.VIEW;
                    manageActivityMode();
                }
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Saves the form to the local database as NOT_SYNCED, stamped with the current rounded time;
     * without offline permission nothing happens. A reason code of 0 shows a failure toast, but
     * the rest of the flow still runs. Both modes broadcast the change and ask syncEngine to
     * refresh after 2000 ms.
     */
    private void saveRecordOffline() {
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();
            CustomFormDataProvider.updateByLocalId(sessionManager.getUserId(), customForm, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                @Override
                public void onResult(int reasonCode) {
                    if (reasonCode == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.fail_to_update_service), Toast.LENGTH_LONG).show();
                    }
                    // The vehicle's odometer is written as SYNCED even though the form itself is
                    // stored as NOT_SYNCED.
                    if (!TextUtils.isEmpty(endingOdometer) && Double.parseDouble(endingOdometer) > vehicle.getOdometer()) {
                        VehicleProvider.updateOdometer(vehicle.getVehicleId(),Double.parseDouble(endingOdometer), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                        notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(),  ActionType.UPDATE, RecordType.VEHICLE);
                    }

                    if(activityMode == ActivityMode.ADD){
                        notifyContentDataChanged(ActionType.ADD);
                        syncEngine.triggerRefresh(2000);
                        activityIndicator.dismiss();
                        // ADD returns to the list only when no navigation target is pending; that
                        // target is handled at the end of this callback.
                        if(intent == null)
                            previous();
                    }else{
                        notifyContentDataChanged(ActionType.UPDATE);
                        syncEngine.triggerRefresh(2000);
                        activityIndicator.dismissWithMessage(R.string.saved);
                        try{
                            // In EDIT mode the baseline is refreshed after the local save so the
                            // saved state no longer counts as a change, then the screen returns to
                            // VIEW.
                            originalCustomForm = customForm.deepCopy();
                            activityMode = ActivityMode.VIEW;
                            manageActivityMode();
                        }catch (CopyException ce){
                            ce.printStackTrace();
                        }
                    }
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        ViewTripDetail.this.finish();
                    }
                }


            });
        }
    }

    /**
     * Reuses menu_service with its copy, email and set-reminder items hidden. Edit switches to
     * EDIT, which still needs edit permission in manageActivityMode. Delete asks for confirmation
     * only when the user has delete permission.
     */
    private void showPopupMenu(View v){
        final PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_service, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.itemMakeCopy).setVisible(false);
        popupMenu.getMenu().findItem(R.id.itemEmail).setVisible(false);
        popupMenu.getMenu().findItem(R.id.itemSetReminder).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemEdit:
                        popupMenu.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;
                    case R.id.itemDelete:
                        popupMenu.dismiss();
                        if (hasDeletePermission(vehicle)) {
                            showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), customForm);
                        }
                        break;
                    default:
                        popupMenu.dismiss();
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * On confirm, deletes on the server when online, or locally when offline and offline
     * permission is granted. Offline without that permission nothing is deleted.
     */
    private void showRecordDeleteAlert(String title, String message, final CustomForm customForm) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(customForm);
                        } else if (hasOfflinePermission(vehicle)) {
                            deleteRecordOffline(customForm);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * Keeps the row but marks it DELETED with the current time, broadcasts the DELETE, asks
     * syncEngine to refresh after 2000 ms and returns to the list.
     */
    private void deleteRecordOffline(CustomForm customForm) {
        activityIndicator.show();
        CustomFormDataProvider.updateByLocalId(sessionManager.getUserId(), customForm, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int reasonCode) {
                activityIndicator.dismiss();
                notifyContentDataChanged(ActionType.DELETE);
                syncEngine.triggerRefresh(2000);
                previous();
            }
        });
    }

    /**
     * Every exit to the list goes through here: it starts ViewTripLog, finishes this screen and
     * turns off the transition animation.
     */
    private void previous() {
        startActivity(new Intent(ViewTripDetail.this, ViewTripLog.class));
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Compares the baseline and the adapter's current form as JSON text after normalizing escapes;
     * for example http:\/\/x becomes http:x and any remaining backslashes are removed, on both
     * sides alike. It also replaces the customForm field with the adapter's form. A null adapter
     * form returns false, and originalCustomForm must not be null.
     */
    private boolean isAnyChanges(){
        String originalJson = originalCustomForm.getJsonObject().toString().replaceAll("\\\\/", "");
        originalJson = originalJson.replace("\\","");


        customForm = adapter.getCustomForm();

        if(customForm == null) {
            return false;
        }

        String json = customForm.getJsonObject().toString().replaceAll("\\\\/", "");
        json = json.replace("\\","");


        return !TextUtils.equals(originalJson, json);

    }

    /**
     * Pushes the values typed into the field views back into the form JSON inside the adapter.
     * Callers run it before any change check or save so the comparison sees the latest input.
     */
    private void applyChanges(){
        adapter.setNewFormJson();
    }

    /**
     * Opens AttachmentDetail with the form's attachments, starting at position 0, with zoom off
     * and the vehicle's permission. The edited list comes back through activityResultLauncher1.
     */
    public void setAddAttachment() {
        dismissKeyBoard();
        Intent attachmentIntent = new Intent(getApplicationContext(), AttachmentDetail.class);
        attachmentIntent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList) customForm.getAttachments());
        attachmentIntent.putExtra("CURRENT_POSITION", 0);
        attachmentIntent.putExtra("WILL_IMAGE_ZOOM", false);
        attachmentIntent.putExtra("PERMISSION", vehicle.getPermission());
        activityResultLauncher1.launch(attachmentIntent);
    }



    /**
     * Registered as a field initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires. On RESULT_OK the form's attachment list is replaced in
     * place. A change made while in VIEW moves the screen to EDIT, and otherwise the current mode
     * is applied again.
     */
    ActivityResultLauncher<Intent> activityResultLauncher1  = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>(){
        @Override
        public void onActivityResult(ActivityResult result) {

            if (result.getResultCode() == Activity.RESULT_OK) {

                ArrayList attachmentArrayList = result.getData().getParcelableArrayListExtra("ATTACHMENTS");
                boolean isImageChanged = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);
                customForm.getAttachments().clear();
                customForm.getAttachments().addAll(attachmentArrayList);
                if (activityMode == ActivityMode.VIEW && isImageChanged) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                } else {
                    manageActivityMode();
                }
            }
        }

    });

}
