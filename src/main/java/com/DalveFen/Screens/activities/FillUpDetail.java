/*
 * Shows, adds or edits one fuel fill-up record for the session's current vehicle. onResume
 * registers provider callbacks and requests the vehicle; vehicleOnDataListCallBack then calls
 * loadRecords, whose result arrives in fillUpOnDataListCallBack, which stores a deep copy as
 * originalFillUp and fills the views through setDataOnView. activityMode (ADD, EDIT or VIEW) is
 * the shared state that manageActivityMode reads to make fields editable or read-only, and many
 * click handlers switch VIEW to EDIT before acting. Saving first copies the views into fillUp with
 * applyChanges and compares its JSON with originalFillUp. It then either uploads attachments and
 * posts add or update requests, whose responses come back through onRequestListener, or writes the
 * row locally as not synced. Text watchers keep volume, rate and total cost consistent and feed
 * typed text into a suggestion popup backed by MetaDataProvider.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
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
import android.widget.ScrollView;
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
import com.DalveFen.Screens.enums.FillUpType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.AdvanceDetail;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.FillUpProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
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
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fill-up detail screen: add, view or edit a single fill-up record (fuel volume, cost, odometer,
 * missed fill-up handling, attachments, notes), plus save, cancel and attachment navigation.
 */
public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag passed to Logger.d for the per-file attachment upload progress in saveRecordOnline.
     */
    private static final String TAG = "FillUpDetail";

    private DrawerLayout drawerLayout;
    /**
     * rltTabBar is the bottom tab bar, whose layout params are kept in tabBarParams.
     * rltLeftActions and rltRightActions are the header action groups hidden while the expanded
     * note editor is open. rltWholeLayout is the root view watched for keyboard-driven resizes.
     */
    private RelativeLayout rltTabBar, rltLeftActions, rltRightActions,
            rltMpg, rltMpgWithTrip, rltWholeLayout;
    private Button btnCancelEditedRecord, btnSaveRecord, btnSaveBottom, btnAdvanceDetails, btnAddCustomField;
    private ImageButton imgBtnAttachment, tabMoreOption, imgBtnEditRecord, imgBtnBackToRecordList;
    private ImageView imgExpandNote, imgCancelNote, imgSaveNote, imgMissedFillUpIcon,
    imgMissedFillUpInfo, imgTankFullIcon, imgTankFullInfo, imgTankPartialFillIcon,
    imgTankPartialFillInfo, imgLastOdometerInfo;
    private InputFilter filter;
    private EditText edTxtFillUpLocation, edTxtFuelType, edTxtFuelBrand, edTxtOdometer,
            edTxtTotalFuelCost, edTxtFuelRate, edTxtNotes, edTxtFillUpDate,
            edTxtLastOdometer, edTxtFuelVolume, edTxtFillUpTitle,
            etSuggestionCustomFieldValue;
    private TextInputLayout txtLayoutTotalFuelCost,textInputLayoutOdometer,
            textInputLayoutServiceDate, tilFuelVolume, tilFuelRate, tilLastOdometer, tILTitle;
    private TextView txtRecordTitle, txtMpgValue, txtTripValue, txtBrand, txtFuelType,
            txtLocation, txtLabelMpg, txtLabelTrip, txtTankFull, txtTankPartialFill, txtMissedFillUp,
            txtViewAttachment, txtNoteValue, txtNote, txtVehicleName, txtLastOdometer;
    /**
     * viewEditableNote is the expanded note panel opened by tapping the note. view is the divider
     * hidden together with the economy row when the fill-up is not FULL.
     */
    private View viewEditableNote, view;
    private ScrollView scrollView;
    /**
     * Layout parameters of rltTabBar, captured in initTabBar. Its height and bottomMargin change
     * when there are more than 10 tabs, and the More tab animates bottomMargin; each change is
     * followed by requestLayout so it takes effect.
     */
    private RelativeLayout.LayoutParams tabBarParams;

    /**
     * Date picker rebuilt on every setDataOnView call from the record's date. It stays null until
     * the first record has been shown, so the title's Next action and the date field tap both
     * depend on data having loaded.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * fillUp holds the record as edited; originalFillUp is a deep copy taken after loading or
     * saving. isAnyChanges compares their JSON and cancelling restores fillUp from the copy, so
     * the copy is refreshed after each successful save.
     */
    private FillUp fillUp, originalFillUp;
    /**
     * Vehicle the record belongs to. It supplies the ids for requests, the units and currency
     * symbol for labels, and the permissions checked by hasEditPermission and related calls. Many
     * methods assume it is non-null, which holds once the vehicle callback or saved state has set
     * it.
     */
    private Vehicle vehicle;
    /**
     * Shared request helper. onRequestListener is registered on it in onResume and removed in
     * onDestroy, while delete and custom field requests pass their own listener with each call.
     */
    private RequestMaker requestMaker;
    /**
     * Current mode: ADD, EDIT or VIEW. Handlers that let the user start typing in VIEW set it to
     * EDIT and call manageActivityMode, which can set it back to VIEW when the vehicle lacks edit
     * permission.
     */
    private ActivityMode activityMode;
    private SessionManager sessionManager;

    /**
     * Navigation target handed to saveRecordOnlineOrOffline. While it is non-null, a successful
     * online or offline save starts it with no animation and finishes this screen instead of
     * staying or going back. The attachment click uses a local variable of the same name, which
     * leaves this field alone.
     */
    private Intent intent;
    /**
     * Local database id of the record. It comes from the launching extras or saved state, is then
     * taken from the loaded record, and is replaced by the new row's id when a copy is made.
     */
    private long id;
    /**
     * isTabBarExpanded tracks whether the More tab has raised the tab bar. The other four flags
     * are set by onFocusChangeListener and tell the volume, rate and total cost watchers which
     * value to derive from the other two. They are chosen again each time one of those fields
     * gains or loses focus.
     */
    private boolean isTabBarExpanded, totalCalculate, rateCalculate, volumeCalculate, notCalculate;
    /**
     * Progress indicator shown during saves, deletes and custom field requests; onDestroy
     * dismisses it if it is still showing.
     */
    private ActivityIndicator activityIndicator;
    /**
     * Backing list handed to suggestionAdapter, created empty in initView.
     */
    private List<String> stringList;

    /**
     * True from onResume until onStop. The delayed step after a successful add uses it to choose
     * between going back at once and leaving that to onResume.
     */
    boolean isActivityRunning;
    /**
     * Set when an add finished while the screen was stopped. onResume then finishes the activity,
     * but only while it is still in ADD mode.
     */
    boolean isFinish;
    /**
     * Label used for the last-odometer hint and its info bubble. For a vehicle measured in Hours
     * it is the 'last' string followed by the unit name; for any other unit it is the standard
     * last-odometer string.
     */
    private String   lastOdometer;

    /**
     * lltCustomFieldViewGroup holds one inflated row per custom field; lltAdvanceDetails is the
     * collapsible block with fuel type, brand and location.
     */
    private LinearLayout lltCustomFieldViewGroup, lltAdvanceDetails;

    /**
     * Maps each shown custom field to its row. The LinkedHashMap keeps insertion order, which
     * parseUpdateRecord relies on when it pairs rows with reloaded fields by position.
     * applyChanges and removeCustomView look rows up by the CustomField key.
     */
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * Fields whose rows were removed by removeCustomView; parseUpdateRecord takes them out of
     * customFieldViewMap before re-pairing rows.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    /**
     * Non-null only while the add-custom-field dialog exists. Its dismiss listener sets it back to
     * null so the next tap builds a new dialog.
     */
    private Dialog addCustomFieldDialog;

    /**
     * Scope chosen in the add-custom-field dialog. It is set to CURRENT_RECORD whenever the dialog
     * is built and changed by the dialog's radio buttons; NONE makes the dialog's Save show an
     * alert.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;

    /**
     * Analytics instance, used only by recordScreenView.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Adapter of the suggestion popup. filter passes matches to its filterList, and
     * onItemClickedListener reads the tapped entry from its suggestionList.
     */
    private SuggestionAdapter suggestionAdapter;

    /**
     * Receives the vehicle requested in onResume. With a result it adds one tab per custom
     * section, sets unit-dependent labels, loads or creates the record, copies the vehicle's badge
     * counts into the session and requests the suggestion lists. With an empty result the screen
     * finishes.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> arrayList, int operation) {
            if(arrayList.size() > 0) {
                vehicle = arrayList.get(0);

                // Each custom section becomes a runtime tab carrying its section id. onItemClick
                // later sends any tab name it does not know to ViewTripLog, after storing that id
                // in the session.
                if(vehicle.getCustomSectionList().size() > 0) {
                    for (CustomSections customSections : vehicle.getCustomSectionList()) {
                        TabItem tab = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state,
                                -3330771, -11579569);
                        tab.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(tab);
                    }
                }

                String distanceUnit = vehicle.getDistanceUnit().name;

                // A vehicle measured in hours relabels the odometer hint with the unit name; the
                // comparison ignores case.
                if(distanceUnit.equalsIgnoreCase("Hours")) {
                    textInputLayoutOdometer.setHint(distanceUnit);
                    String lastDistanceUnit = getResources().getString(R.string.last) + distanceUnit;
                    lastOdometer = lastDistanceUnit;
                }else {
                    lastOdometer = getResources().getString(R.string.last_odometer);
                }

                // Runs after vehicle is set because loadRecords reads its ids. The record can
                // therefore be requested before the labels below are set.
                loadRecords();

                txtLastOdometer.setText(lastOdometer);
                txtVehicleName.setText(vehicle.getDisplayName());

                // Badge counts from the loaded vehicle are stored in the session.
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());

                // Redraws the tab grid after the runtime tabs were added above.
                tabGridAdapter.notifyDataSetChanged();

                // Load all search data
                loadSearchPredictiveText("fillupNew", "title");
                // Each request asks the server for stored values of one fill-up column. Responses
                // go through onRequestListener to parseGetAllPredictive, which saves them for the
                // local lookups in filter.
                loadSearchPredictiveText("fillupNew", "notes");
                loadSearchPredictiveText("fillupNew", "fuel_type");
                loadSearchPredictiveText("fillupNew", "fuel_brand");
                loadSearchPredictiveText("fillupNew", "fill_up_location");
            }else {
                // No vehicle matched the session's ids, so there is nothing to show.
                finish();
            }

            // Runs for both outcomes. With more than 10 tabs the bar gets the taller height and
            // the matching bottom margin; onItemClick uses the same threshold to choose where the
            // bar collapses to.
            if(tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }

        }
    };


    /**
     * Receives the record requested by loadRecords: the new temporary row in ADD, or the row
     * fetched by id otherwise. Only results with operation -1 are taken.
     */
    OnDataListCallBack<FillUp> fillUpOnDataListCallBack = new OnDataListCallBack<FillUp>() {
        @Override
        public void onItemListLoad(List<FillUp> arrayList, int operation) {
            if(arrayList.size() > 0 && operation == -1) {
                fillUp = arrayList.get(0);
                // Requests suggestions for each custom field under its cloud id, which
                // parseGetAllPredictive stores under custom_id.
                for(CustomField customField : fillUp.getCustomFields()) {
                    loadSearchPredictiveText("custom_field_keys", "", customField.getCloudId() + "");
                }
                try {
                    // The deep copy is the baseline for change detection and for discarding edits.
                    // If copying throws, id and the views are not updated and the form stays
                    // empty.
                    originalFillUp = fillUp.deepCopy();
                    id = fillUp.getId();
                    setDataOnView();
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            }
        }
    };



    /**
     * Handles the return from AttachmentDetail. On RESULT_OK the record's attachment list is
     * replaced with the returned one, and a change made while in VIEW switches to EDIT. The first
     * attachment then becomes the button thumbnail, or the placeholder shows when none remain.
     * Other result codes change nothing.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("ATTACHMENTS");

                boolean attachment_modified = data.getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);

                // Clearing and refilling keeps the record's own list object rather than swapping
                // in the returned list.
                fillUp.getAttachments().clear();
                fillUp.getAttachments().addAll(attachments);

                // manageActivityMode runs on both branches, which also resets the attachment link
                // text for the mode.
                if (activityMode == ActivityMode.VIEW && attachment_modified){
                    activityMode  = ActivityMode.EDIT;
                    manageActivityMode();
                }else{
                    manageActivityMode();
                }

                if (fillUp.getAttachments().size() != 0){
                    Attachment attachment =  fillUp.getAttachments().get(0);
                    // Only the first attachment is shown. Unlike in setDataOnView, no original
                    // attachment is passed here.
                    ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, null, imgBtnAttachment, RecordType.FUEL, 0.7f);
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                }else{
                    // Resource 0 clears the current image before the placeholder is set.
                    imgBtnAttachment.setImageResource(0);
                    imgBtnAttachment.setImageResource(R.drawable.ic_place_holder);
                }
            }
        }
    });

    /**
     * Click handler shared by the custom field rows. Each row view carries its CustomField as its
     * tag, set in addNewCustomView, which is how the handler knows which field was tapped.
     */
    View.OnClickListener customFieldClickListener = new View.OnClickListener() {

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {

            CustomField customField = (CustomField) v.getTag();

            switch (v.getId()) {
                // Tapping a value in VIEW switches to EDIT; then the keyboard is shown for that
                // field.
                case R.id.edTxtCustomFieldValue: {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                    showKeyboard(getApplicationContext(), (EditText) v);
                }
                break;

                case R.id.edTxtCustomFieldKey: {
                    // Only record-scoped keys can be renamed, so only those switch to EDIT; keys
                    // of shared fields stay read-only.
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
                break;
                case R.id.imgBtnRemoveCustomField : {
                    // Deletion goes through a confirmation whose wording and path depend on the
                    // field's scope.
                    showAlertForDeleteCustomField(customField);
                }
                break;
            }

        }
    };

    /**
     * Writes the picked date into fillUp at once, without going through applyChanges. It then
     * moves to the odometer with the caret at its end and toggles the keyboard.
     */
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Calendar.getInstance starts at the current moment, and set changes only year, month
            // and day, so the stored date keeps the time of day at which it was picked.
            // monthOfYear is zero-based, as Calendar expects.
            Calendar calendar = Calendar.getInstance();

            calendar.set(year, monthOfYear, dayOfMonth);

            fillUp.setFillUpDate(calendar.getTime());
            String formatedDate = DateUtility.formatDate("MMM dd, yyyy", fillUp.getFillUpDate());
            edTxtFillUpDate.setText(formatedDate);

            // Focus moves to the odometer, which follows the date in the Next-key order.
            edTxtOdometer.requestFocus();
            edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
            toggleKeyBoard();
        }
    };



    /**
     * Moves through the form on the keyboard's Next key. Title opens the date picker, whose
     * listener moves on to odometer; odometer, volume, rate and total cost follow, then fuel type,
     * brand and location. Done on location or on total cost hides the keyboard.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (v.getId()) {

                case R.id.edTxtFillUpLocation: {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        dismissKeyBoard();
                        return true;
                    }
                }
                break;


                case R.id.edTxtFillUpTitle: {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        dismissKeyBoard();
                        // The title requests focus again before the picker opens. The picker
                        // exists only after setDataOnView has run.
                        edTxtFillUpTitle.requestFocus();
                        datePickerDialog.show();
                        return true;
                    }
                }
                break;

                case R.id.edTxtFuelBrand: {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtFillUpLocation.requestFocus();
                        return true;
                    }
                }
                break;

                case R.id.edTxtFuelRate: {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtTotalFuelCost.requestFocus();
                        // The caret goes to the end so typing appends to the existing number.
                        edTxtTotalFuelCost.setSelection(edTxtTotalFuelCost.getText().toString().length());
                        return true;
                    }
                }
                break;
                case R.id.edTxtFuelType: {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtFuelBrand.requestFocus();
                        return true;
                    }
                }
                break;
                case R.id.edTxtFuelVolume: {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtFuelRate.requestFocus();
                        edTxtFuelRate.setSelection(edTxtFuelRate.getText().toString().length());
                        return true;
                    }
                }
                break;
                case R.id.edTxtTotalFuelCost: {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtFuelType.requestFocus();
                        edTxtFuelType.setSelection(edTxtFuelType.getText().toString().length());
                        return true;
                    } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                        dismissKeyBoard();
                        return true;
                    }
                }
                break;
                case R.id.edTxtOdometer: {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        edTxtFuelVolume.requestFocus();
                        edTxtFuelVolume.setSelection(edTxtFuelVolume.getText().toString().length());
                        return true;
                    }
                }
                break;


            }
            // Every action is reported as consumed, including ones not matched above, so the
            // framework's default handling is skipped for all these fields.
            return true;
        }
    };

    /**
     * One listener for the main fields, running on both focus gain and loss. For volume, rate and
     * total cost it sets exactly one of the four derivation flags, based on which of the other two
     * values are filled; for last odometer it swaps between the hint and a separate label. Other
     * fields pass through with no effect.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Values are read as raw text, so formatted text such as a currency symbol still
            // counts as filled.
            String totalFuelCostValue = edTxtTotalFuelCost.getText().toString().trim();
            String fuelVolumeValue = edTxtFuelVolume.getText().toString().trim();
            String fuelRateValue = edTxtFuelRate.getText().toString().trim();

            // Example: focusing rate with total 40 and volume empty sets volumeCalculate, so
            // typing a rate of 4 makes the rate watcher write a volume of 10.
            switch (v.getId()) {
                case R.id.edTxtFuelRate: {
                    // All three are empty, so there is nothing to derive yet.
                    if (totalFuelCostValue.isEmpty() && fuelVolumeValue.isEmpty() && fuelRateValue.isEmpty()) {
                        notCalculate = true;
                        volumeCalculate = false;
                        totalCalculate = false;
                        rateCalculate = false;
                    } else {
                        if (!totalFuelCostValue.isEmpty() && fuelVolumeValue.isEmpty()) {
                            rateCalculate = false;
                            notCalculate = false;
                            totalCalculate = false;
                            volumeCalculate = true;
                        } else {
                            // Volume known and total empty: typing a rate fills in the total.
                            if (!fuelVolumeValue.isEmpty() && totalFuelCostValue.isEmpty()) {
                                rateCalculate = false;
                                notCalculate = false;
                                totalCalculate = true;
                                volumeCalculate = false;
                            } else {
                                // The other two are both filled or both empty, so no single value
                                // can be derived and only notCalculate is set.
                                rateCalculate = false;
                                notCalculate = true;
                                totalCalculate = false;
                                volumeCalculate = false;
                            }
                        }
                    }
                }
                break; // Fuel Rate
                // Example: focusing volume with total 50 and rate empty sets rateCalculate, so
                // typing 12.5 gives a rate of 4.
                case R.id.edTxtFuelVolume: {
                    if (totalFuelCostValue.isEmpty() && fuelVolumeValue.isEmpty() && fuelRateValue.isEmpty()) {
                        notCalculate = true;
                        volumeCalculate = false;
                        totalCalculate = false;
                        rateCalculate = false;
                    } else {
                        if (!totalFuelCostValue.isEmpty() && fuelRateValue.isEmpty()) {
                            rateCalculate = true;
                            notCalculate = false;
                            totalCalculate = false;
                            volumeCalculate = false;
                        } else {
                            // Rate known and total empty: typing a volume fills in the total.
                            if (totalFuelCostValue.isEmpty() && !fuelRateValue.isEmpty()) {
                                totalCalculate = true;
                                volumeCalculate = false;
                                rateCalculate = false;
                                notCalculate = false;
                            } else {
                                rateCalculate = false;
                                notCalculate = true;
                                totalCalculate = false;
                                volumeCalculate = false;
                            }
                        }
                    }
                }
                break;
                case R.id.edTxtLastOdometer : {
                    // The hint shows while the field has text or focus; otherwise it is blanked
                    // and the separate label shows in its place, so the two never overlap.
                    if (edTxtLastOdometer.getText().length() != 0 || hasFocus) {
                        tilLastOdometer.setHint(lastOdometer);
                        txtLastOdometer.setVisibility(View.INVISIBLE);
                    } else {
                        tilLastOdometer.setHint("");
                        txtLastOdometer.setVisibility(View.VISIBLE);
                    }

                }
                break;
                // Example: focusing total with volume 20 and rate empty sets rateCalculate; typing
                // a total of 70 then gives a rate of 3.5.
                case R.id.edTxtTotalFuelCost: {
                    if (totalFuelCostValue.isEmpty() && fuelVolumeValue.isEmpty() && fuelRateValue.isEmpty()) {
                        notCalculate = true;
                        volumeCalculate = false;
                        totalCalculate = false;
                        rateCalculate = false;
                    } else {
                        if (!fuelVolumeValue.isEmpty() && fuelRateValue.isEmpty()) {
                            rateCalculate = true;
                            notCalculate = false;
                            totalCalculate = false;
                            volumeCalculate = false;
                        } else {
                            // Rate known and volume empty: typing a total fills in the volume.
                            if (!fuelRateValue.isEmpty() && fuelVolumeValue.isEmpty()) {
                                rateCalculate = false;
                                notCalculate = false;
                                totalCalculate = false;
                                volumeCalculate = true;
                            } else {
                                rateCalculate = false;
                                notCalculate = true;
                                totalCalculate = false;
                                volumeCalculate = false;
                            }
                        }
                    }
                }
                break;

            }
        }
    };

    /**
     * Recomputes the cost values while the volume field is typed in. It acts only while that field
     * has focus, so the values it writes into rate or total do not start another round in those
     * fields' watchers.
     */
    TextWatcher fuelVolumeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (getCurrentFocus() == edTxtFuelVolume) {

                // Strips leading zeros but keeps a lone zero: 007.5 becomes 7.5 and 000 becomes 0.
                String volume = editable.toString().trim().replaceFirst("^0+(?!$)", "");
                String rate = edTxtFuelRate.getText().toString().trim().replaceFirst("^0+(?!$)", "");
                String totalCost = edTxtTotalFuelCost.getText().toString().trim().replaceFirst("^0+(?!$)", "");

                double dVolume, dRate, dTotalCost;

                // Text that NumberUtils does not accept as a number, empty text included, counts
                // as 0.
                dVolume = NumberUtils.isNumber(volume) ? Double.parseDouble(volume) : 0;
                dRate = NumberUtils.isNumber(rate) ? Double.parseDouble(rate) : 0;
                dTotalCost = NumberUtils.isNumber(totalCost) ? Double.parseDouble(totalCost) : 0;

                if (volumeCalculate) {

                    // A zero rate would divide by zero, so the volume is left as it is.
                    if (dRate != 0) {
                        String calculatedVolume;
                        calculatedVolume = formatter.roundNumber(dTotalCost / dRate, 4);
                        edTxtFuelVolume.setText(calculatedVolume);
                    }
                } else if (rateCalculate) {

                    // Example: total 45 and volume 15 give a rate of 3.
                    if (dVolume != 0) {
                        String calculatedRate;
                        calculatedRate = formatter.roundNumber(dTotalCost / dVolume, 4);
                        edTxtFuelRate.setText(calculatedRate);
                    }
                } else if (totalCalculate) {

                    // Example: volume 10 and rate 3.5 give 35. A product of zero or less empties
                    // the total field.
                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                } else {
                    // With none of the three flags set, the total is still recomputed from volume
                    // and rate.
                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                }
            }
        }
    };

    /**
     * Same derivation as the volume watcher, driven by typing in the rate field and active only
     * while that field has focus.
     */
    TextWatcher fuelRateTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (getCurrentFocus() == edTxtFuelRate) {

                String volume = edTxtFuelVolume.getText().toString().trim().replaceFirst("^0+(?!$)", "");
                // The typed value comes from the Editable; the other two are read from their
                // fields.
                String rate = editable.toString().trim().replaceFirst("^0+(?!$)", "");
                String totalCost = edTxtTotalFuelCost.getText().toString().trim().replaceFirst("^0+(?!$)", "");

                double dVolume, dRate, dTotalCost;

                dVolume = NumberUtils.isNumber(volume) ? Double.parseDouble(volume) : 0;
                dRate = NumberUtils.isNumber(rate) ? Double.parseDouble(rate) : 0;
                dTotalCost = NumberUtils.isNumber(totalCost) ? Double.parseDouble(totalCost) : 0;

                if (volumeCalculate) {

                    // Example: total 60 and a typed rate of 4 give a volume of 15.
                    if (dRate != 0) {
                        String calculatedVolume;
                        calculatedVolume = formatter.roundNumber(dTotalCost / dRate, 4);
                        edTxtFuelVolume.setText(calculatedVolume);
                    }
                } else if (rateCalculate) {

                    // Example: total 60 and volume 20 give a rate of 3.
                    if (dVolume != 0) {
                        String calculatedRate;
                        calculatedRate = formatter.roundNumber(dTotalCost / dVolume, 4);
                        edTxtFuelRate.setText(calculatedRate);
                    }
                } else if (totalCalculate) {

                    // Example: volume 12 and a typed rate of 2.5 give a total of 30.
                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                } else {
                    // With no flag set, the total follows volume times rate and is emptied when
                    // that product is not positive.
                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    } else {
                        edTxtTotalFuelCost.setText("");
                    }
                }
            }
        }
    };

    /**
     * Driven by typing in the total cost field and active only while it has focus. It has branches
     * for the three derivation flags and writes nothing when none of them is set.
     */
    TextWatcher totalCostTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (getCurrentFocus() == edTxtTotalFuelCost) {

                String volume = edTxtFuelVolume.getText().toString().trim().replaceFirst("^0+(?!$)", "");
                // Leading zeros are stripped as in the other two watchers before parsing.
                String totalCost = editable.toString().trim().replaceFirst("^0+(?!$)", "");
                String rate = edTxtFuelRate.getText().toString().trim().replaceFirst("^0+(?!$)", "");

                double dVolume, dRate, dTotalCost;

                dVolume = NumberUtils.isNumber(volume) ? Double.parseDouble(volume) : 0;
                dTotalCost = NumberUtils.isNumber(totalCost) ? Double.parseDouble(totalCost) : 0;
                dRate = NumberUtils.isNumber(rate) ? Double.parseDouble(rate) : 0;

                if (volumeCalculate) {

                    // Example: a typed total of 45 with rate 3 sets the volume to 15.
                    if (dRate != 0) {
                        String calculatedVolume;
                        calculatedVolume = formatter.roundNumber(dTotalCost / dRate, 4);
                        edTxtFuelVolume.setText(calculatedVolume);
                    }
                } else if (rateCalculate) {

                    // Example: a typed total of 45 with volume 9 sets the rate to 5.
                    if (dVolume != 0) {
                        String calculatedRate;
                        calculatedRate = formatter.roundNumber(dTotalCost / dVolume, 4);
                        edTxtFuelRate.setText(calculatedRate);
                    }
                } else if (totalCalculate) {

                    double dTotal = dVolume * dRate;
                    String calculatedTotal = formatter.roundNumber(dTotal, 4);
                    if (dTotal > 0) {
                        edTxtTotalFuelCost.setText(calculatedTotal);
                    }
                }
            }
        }
    };

    /**
     * Listener for requests sent without their own listener: record add and update, and
     * predictive-text loads, told apart by request tag. It is registered in onResume and removed
     * in onDestroy.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {

        @Override
        public void onPreRequest(String requestTag) {
        }

        @Override
        public void onResponse(String requestTag, String response, Map<String, Object> params) {

            try {
                // A body that is not a JSON object lands in the catch below.
                JSONObject respObj = new JSONObject(response);

                if (requestTag.equalsIgnoreCase("addFillUps")) {
                    // Handling of addFillUps responses, navigation included, lives in
                    // parseAddRecord.
                    parseAddRecord(respObj);
                } else if (requestTag.equalsIgnoreCase("updateFillUps")) {
                    // After an update the form is redrawn first. Then the suggestion lists are
                    // requested again, both for the standard columns and for each custom field by
                    // cloud id.
                    parseUpdateRecord(respObj);

                    loadSearchPredictiveText("fillupNew", "title");
                    loadSearchPredictiveText("fillupNew", "notes");
                    loadSearchPredictiveText("fillupNew", "fuel_type");
                    loadSearchPredictiveText("fillupNew", "fuel_brand");
                    loadSearchPredictiveText("fillupNew", "fill_up_location");

                    // parseUpdateRecord can leave fillUp null when the record is not found
                    // locally, hence this check.
                    if (fillUp != null) {
                        for (CustomField customField : fillUp.getCustomFields()) {
                            loadSearchPredictiveText("custom_field_keys", "", customField.getCloudId() + "");
                        }
                    }

                    // A pending navigation intent is followed only when the update returned 200.
                    if(intent != null && respObj.optInt("status_code") == 200) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }

                } else if (requestTag.equalsIgnoreCase("searchPredictiveText")) {
                    // The raw text is passed on because parseGetAllPredictive parses it itself.
                    parseGetAllPredictive(response);
                }

            } catch (JSONException e) {
                // An unparseable response closes the indicator with the failure message.
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String s, Exception e, Map<String, Object> map) {
            // Only save failures reach the user; errors from suggestion loads are ignored.
            if ("addFillUps".equalsIgnoreCase(s) || "updateFillUps".equalsIgnoreCase(s)) {
                activityIndicator.dismiss();
                showAlertMessage(R.string.alert, R.string.network_error);
            }
        }
    };

    /**
     * Folder chain shown in the custom field dialog's spinner: the folder stored in the session
     * first, then its ancestors as added by getAllFolderInformation.
     */
    List<FolderInformation> folderInformationList = new ArrayList<>();
    /**
     * Folder picked in the spinner, with 0 meaning none. addNewCustomField sends the vehicle id
     * when it is 0, and -1 in place of the vehicle id otherwise.
     */
    private long folderId = 0;

    /**
     * Requests note suggestions while the notes editor has focus outside VIEW. The focus test
     * keeps text set by code on an unfocused field from opening the popup.
     */
    TextWatcher notesWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtNotes.equals(getCurrentFocus())) {
                    filter(editable.toString(), "notes", "");
                }
            }
        }
    };
    /**
     * Same as notesWatcher for the title, using the title column.
     */
    TextWatcher titleWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFillUpTitle.equals(getCurrentFocus())) {
                    filter(editable.toString(), "title", "");
                }
            }
        }
    };

    /**
     * Same pattern for fuel type, looked up under fuel_type.
     */
    TextWatcher fuelTypeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFuelType.equals(getCurrentFocus())) {
                    filter(editable.toString(), "fuel_type", "");
                }
            }
        }
    };

    /**
     * Same pattern for fuel brand, looked up under fuel_brand.
     */
    TextWatcher fuelBrandWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFuelBrand.equals(getCurrentFocus())) {
                    filter(editable.toString(), "fuel_brand", "");
                }
            }
        }
    };

    /**
     * Same pattern for the fill-up location, looked up under fill_up_location.
     */
    TextWatcher fuelLocationWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {
                if (edTxtFillUpLocation.equals(getCurrentFocus())) {
                    filter(editable.toString(), "fill_up_location", "");
                }
            }
        }
    };

    /**
     * Suggestion popup. suggestionInitPop creates it once in onCreate, and filter anchors it below
     * the focused field each time matches are found.
     */
    private PopupWindow popupWindow = null;
    /**
     * suggestionRecyclerView and btnDismiss are the popup's list and close button, set up in
     * suggestionInitPop.
     */
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;

    /**
     * Writes the tapped suggestion into the field that has focus. It tests notes, title, brand,
     * fuel type and location in that order, then the custom field value last stored in
     * etSuggestionCustomFieldValue. The popup and the keyboard close first.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            popupWindow.dismiss();
            dismissKeyBoard();

            // In each branch focus is cleared before the text is set.
            if (edTxtNotes.hasFocus()) {
                edTxtNotes.clearFocus();
                edTxtNotes.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFillUpTitle.hasFocus()) {
                edTxtFillUpTitle.clearFocus();
                edTxtFillUpTitle.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFuelBrand.hasFocus()) {
                edTxtFuelBrand.clearFocus();
                edTxtFuelBrand.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFuelType.hasFocus()) {
                edTxtFuelType.clearFocus();
                edTxtFuelType.setText(suggestionAdapter.suggestionList.get(position));
            } else if (edTxtFillUpLocation.hasFocus()) {
                edTxtFillUpLocation.clearFocus();
                edTxtFillUpLocation.setText(suggestionAdapter.suggestionList.get(position));
            } else if (etSuggestionCustomFieldValue.hasFocus()) {
                etSuggestionCustomFieldValue.clearFocus();
                etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
            }
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View clickedView) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View clickedView) {

        }
    };

    /**
     * Picker dialog for drop-down custom field values. It is null when none is open, which is how
     * openItemPickerDialog avoids opening a second one.
     */
    private Dialog mUnitTypeDialog = null;

    /**
     * Shared by the value fields of text-type custom fields. It finds the row whose value has
     * focus, keeps that field as the popup anchor, and looks up custom_field_keys values with the
     * field's cloud id as both field and section id.
     */
    TextWatcher customFieldValueWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (activityMode != ActivityMode.VIEW) {

                String customFieldValue = "";

                for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {

                    CustomView view = entry.getValue();
                    CustomField stringCustomField = entry.getKey();

                    // When no row has focus, customFieldValue stays empty and the lookup runs with
                    // an empty id.
                    if (view.edTxtCustomFieldValue.hasFocus()) {
                        etSuggestionCustomFieldValue = view.edTxtCustomFieldValue;
                        customFieldValue = String.valueOf(stringCustomField.getCloudId());
                    }
                }

                // The keyword is the typed text; empty text only closes the popup inside filter.
                filter("custom_field_keys", editable.toString(), customFieldValue, customFieldValue);
            }
        }
    };

    /**
     * Reads mode and id from the launching extras, or the whole record, its copy and the vehicle
     * from saved state, then builds the tab bar, the views and the suggestion popup. Loading data
     * is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fill_up_detail);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();

        activityIndicator = new ActivityIndicator(this);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // KEY_ACTIVITY_MODE selects ADD, EDIT or VIEW, and KEY_LOCAL_ID is the row fetched
                // outside ADD. Without extras both keep their defaults.
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
            }
        } else {
            // Restoring the vehicle lets onResume skip the vehicle query, and a restored record
            // makes loadRecords redraw from memory instead of querying.
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            fillUp = (FillUp) savedInstanceState.get("KEY_FILL_UP");
            originalFillUp = (FillUp) savedInstanceState.get("KEY_FILL_UP_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
        }

        // Order matters: initTabBar and initView assign the views that the rest of onCreate
        // touches.
        initTabBar();
        initView();
        suggestionInitPop();

        txtRecordTitle.setText(getResources().getString(R.string.str_fuel));

        // In VIEW the keyboard starts hidden and hint animations are off, so labels of filled
        // fields do not animate when the data is set. ADD turns off only the date field's
        // animation.
        if (activityMode == ActivityMode.VIEW) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            tILTitle.setHintAnimationEnabled(false);
            textInputLayoutServiceDate.setHintAnimationEnabled(false);
            textInputLayoutOdometer.setHintAnimationEnabled(false);
            tilLastOdometer.setHintAnimationEnabled(false);
            tilFuelVolume.setHintAnimationEnabled(false);
            txtLayoutTotalFuelCost.setHintAnimationEnabled(false);
            tilFuelRate.setHintAnimationEnabled(false);
        } else if (activityMode == ActivityMode.ADD) {
            textInputLayoutServiceDate.setHintAnimationEnabled(false);
        }


        // Watches layout changes to tell whether the soft keyboard is open, from how far the
        // visible frame's bottom sits above the root view's bottom. Example: a root height of 2000
        // px and a visible bottom of 1400 px give 600 px, above the 300 px threshold, so the
        // keyboard counts as shown.
        rltWholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rltWholeLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rltWholeLayout.getRootView().getHeight();

                // r.bottom is the position above the soft keypad or device button.
                // if the keypad is shown, r.bottom is smaller than before.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // treated as keypad shown when it covers more than 15% of the screen

                    // While typing, the tab bar is hidden and any open suggestion popup is closed.
                    rltTabBar.setVisibility(View.GONE);
                    if (popupWindow != null) {
                        if (popupWindow.isShowing())
                            popupWindow.dismiss();
                    }
                } else {

                    // keyboard is closed
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The tab bar reappears 100 ms after the keyboard is judged closed.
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

    /**
     * Finishes an ADD screen whose save completed while it was stopped, and re-registers the
     * callbacks removed in onPause. It then loads the vehicle when none is held, or the record
     * directly otherwise. Screen logging and the launcher badge follow.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;


        // region register listeners
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        // Provider callbacks are removed in onPause and added back here on each resume.
        FillUpProvider.setProviderCallBack(fillUpOnDataListCallBack);
        // The request listener is set on every resume; onDestroy removes it.
        requestMaker.setRequestListener(onRequestListener);
        // endregion

        // region load records
        if (vehicle == null) VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        else loadRecords();
        // endregion

        // region Screen Custom Module Record View
        recordScreenView();
        // endregion

        // region Set Badge Count
        int badgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        // The launcher badge shows the total across all vehicles and is cleared when that total is
        // zero or less.
        if(badgeCount>0) {
            BadgeUtils.setBadge(FillUpDetail.this, badgeCount);
        } else BadgeUtils.clearBadge(FillUpDetail.this);
        // endregion
    }

    // region Screen Custom Module Record View

    @Override
    public void recordScreenView() {
        // After the base class's own handling, logs a screen_view event named after this class's
        // simple name.
        super.recordScreenView();
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    // endregion

    @Override
    protected void onPause() {
        // Only the provider callbacks are removed here; the request listener is removed in
        // onDestroy.
        super.onPause();

        // region Unregister listeners
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        FillUpProvider.removeProviderCallBack(fillUpOnDataListCallBack);
        // endregion
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared here so the delayed step after a successful add leaves finishing to onResume.
        isActivityRunning = false;
        hideSoftKeyboard(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Outside VIEW, on-screen edits are first copied into fillUp so the saved record includes
        // them. A failure there is only printed, and the rest of the state is still saved.
        super.onSaveInstanceState(outState);
        if (activityMode != ActivityMode.VIEW) {
            try {applyChanges();} catch (Throwable throwable) {throwable.printStackTrace();}
        }
        // These keys match the ones read back in onCreate.
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_FILL_UP", fillUp);
        outState.putSerializable("KEY_FILL_UP_COPY", originalFillUp);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with setRequestListener in onResume. The indicator is closed so it does not
        // outlive the screen.
        requestMaker.removeRequestListener(onRequestListener);
        if (activityIndicator.isShowing()) activityIndicator.dismiss();
    }

    // region initialize and Navigation methods

    private void loadRecords() {
        // Needs a non-null vehicle. Without a record in memory, ADD inserts a temporary row for
        // the vehicle and user, and other modes fetch the row by id; either result comes back
        // through fillUpOnDataListCallBack. With a record held, the views are refilled from it.
        if (fillUp == null) {
            VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
            if (activityMode == ActivityMode.ADD) {
                // The new row is marked TEMP_CREATED and stamped with the current rounded time.
                FillUpProvider.insertAsync(-1L, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                FillUpProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            }
        } else setDataOnView();
    }

    /**
     * Looks up the views, applies fonts and wires the click, focus, editor-action and text
     * listeners. It must run before any data is shown, since setDataOnView, the watchers and the
     * mode switches use these fields.
     */
    @Override
    public void initView() {
        // The suggestion adapter starts empty; filter fills it with matches later.
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);
        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltWholeLayout = (RelativeLayout) findViewById(R.id.rltWholeLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        textInputLayoutServiceDate = (TextInputLayout) findViewById(R.id.textInputLayoutServiceDate);
        tILTitle=(TextInputLayout) findViewById(R.id.tILTitle);
        textInputLayoutOdometer = (TextInputLayout) findViewById(R.id.textInputLayoutOdometer);
        txtLayoutTotalFuelCost = (TextInputLayout) findViewById(R.id.txtLayoutTotalFuelCost);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        txtNote = (TextView) findViewById(R.id.txtNote);
        view = (View) findViewById(R.id.view);
        rltMpg = (RelativeLayout) findViewById(R.id.rltMpg);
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

        rltMpgWithTrip = (RelativeLayout) findViewById(R.id.rltMpgWithTrip);
        txtLabelMpg = (TextView) findViewById(R.id.txtLabelMpg);
        txtMpgValue = (TextView) findViewById(R.id.txtMpgValue);
        txtLabelTrip = (TextView) findViewById(R.id.txtLabelTrip);
        txtTripValue = (TextView) findViewById(R.id.txtTripValue);
        rltMpg = (RelativeLayout) findViewById(R.id.rltMpg);

        edTxtFillUpTitle = (EditText) findViewById(R.id.edTxtFillUpTitle);
        edTxtFillUpDate = (EditText) findViewById(R.id.edTxtFillUpDate);
        edTxtOdometer = (EditText) findViewById(R.id.edTxtOdometer);
        imgLastOdometerInfo = (ImageView) findViewById(R.id.imgLastOdometerInfo);
        txtLastOdometer = (TextView) findViewById(R.id.txtLastOdometer);
        ImageView imgLastOdometerIcon = (ImageView) findViewById(R.id.imgLastOdometerIcon);
        tilLastOdometer = (TextInputLayout) findViewById(R.id.tilLastOdometer);
        edTxtLastOdometer = (EditText) findViewById(R.id.edTxtLastOdometer);
        tilFuelVolume = (TextInputLayout) findViewById(R.id.tilFuelVolume);
        edTxtFuelVolume = (EditText) findViewById(R.id.edTxtFuelVolume);
        tilFuelRate = (TextInputLayout) findViewById(R.id.tilFuelRate);
        edTxtFuelRate = (EditText) findViewById(R.id.edTxtFuelRate);
        edTxtTotalFuelCost = (EditText) findViewById(R.id.edTxtTotalFuelCost);

        imgTankFullIcon = (ImageView) findViewById(R.id.imgTankFullIcon);
        txtTankFull = (TextView) findViewById(R.id.txtTankFull);
        imgTankFullInfo = (ImageView) findViewById(R.id.imgTankFullInfo);

        imgTankPartialFillIcon = (ImageView) findViewById(R.id.imgTankPartialFillIcon);
        txtTankPartialFill = (TextView) findViewById(R.id.txtTankPartialFill);
        imgTankPartialFillInfo = (ImageView) findViewById(R.id.imgTankPartialFillInfo);

        imgMissedFillUpIcon = (ImageView) findViewById(R.id.imgMissedFillUpIcon);
        txtMissedFillUp = (TextView) findViewById(R.id.txtMissedFillUp);
        imgMissedFillUpInfo = (ImageView) findViewById(R.id.imgMissedFillUpInfo);

        btnAdvanceDetails = (Button) findViewById(R.id.btnAdvanceDetails);
        lltAdvanceDetails = (LinearLayout) findViewById(R.id.lltAdvanceDetails);
        txtFuelType = (TextView) findViewById(R.id.txtFuelType);
        txtBrand = (TextView) findViewById(R.id.txtBrand);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        edTxtFuelType = (EditText) findViewById(R.id.edTxtFuelType);
        edTxtFuelBrand = (EditText) findViewById(R.id.edTxtFuelBrand);
        edTxtFillUpLocation = (EditText) findViewById(R.id.edTxtFillUpLocation);

        // Set fonts
        Typeface Type = Utility.getMyriadProRegular(getApplicationContext());
        // Type is the regular face used for every view styled here except the advanced details
        // button, which gets the semi-bold Text face.
        Typeface Text = Utility.getMyriadSemiBold(getApplicationContext());
        txtRecordTitle.setTypeface(Type);
        txtVehicleName.setTypeface(Type);
        btnCancelEditedRecord.setTypeface(Type);
        btnSaveRecord.setTypeface(Type);
        btnSaveBottom.setTypeface(Type);
        txtNote.setTypeface(Type);
        txtNoteValue.setTypeface(Type);
        btnAddCustomField.setTypeface(Type);
        edTxtNotes.setTypeface(Type);
        txtViewAttachment.setTypeface(Type);
        txtLabelMpg.setTypeface(Type);
        txtMpgValue.setTypeface(Type);
        txtLabelTrip.setTypeface(Type);
        txtTripValue.setTypeface(Type);
        edTxtFillUpTitle.setTypeface(Type);
        edTxtFillUpDate.setTypeface(Type);
        edTxtOdometer.setTypeface(Type);
        edTxtLastOdometer.setTypeface(Type);
        edTxtFuelVolume.setTypeface(Type);
        edTxtFuelRate.setTypeface(Type);
        edTxtTotalFuelCost.setTypeface(Type);
        txtTankFull.setTypeface(Type);
        txtTankPartialFill.setTypeface(Type);
        txtMissedFillUp.setTypeface(Type);
        btnAdvanceDetails.setTypeface(Text);
        txtFuelType.setTypeface(Type);
        txtBrand.setTypeface(Type);
        txtLocation.setTypeface(Type);
        edTxtFuelType.setTypeface(Type);
        edTxtFuelBrand.setTypeface(Type);
        edTxtFillUpLocation.setTypeface(Type);

        // Set click Listeners
        btnCancelEditedRecord.setOnClickListener(this);
        // All these clicks go to onClick, which dispatches on the view id.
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
        edTxtFillUpTitle.setOnClickListener(this);
        edTxtFillUpDate.setOnClickListener(this);
        edTxtOdometer.setOnClickListener(this);
        imgLastOdometerInfo.setOnClickListener(this);
        txtLastOdometer.setOnClickListener(this);
        edTxtLastOdometer.setOnClickListener(this);
        edTxtFuelVolume.setOnClickListener(this);
        edTxtFuelRate.setOnClickListener(this);
        edTxtTotalFuelCost.setOnClickListener(this);
        imgTankFullIcon.setOnClickListener(this);
        txtTankFull.setOnClickListener(this);
        imgTankFullInfo.setOnClickListener(this);
        imgTankPartialFillIcon.setOnClickListener(this);
        txtTankPartialFill.setOnClickListener(this);
        imgTankPartialFillInfo.setOnClickListener(this);
        imgMissedFillUpIcon.setOnClickListener(this);
        txtMissedFillUp.setOnClickListener(this);
        imgMissedFillUpInfo.setOnClickListener(this);
        btnAdvanceDetails.setOnClickListener(this);
        edTxtFuelType.setOnClickListener(this);
        edTxtFuelBrand.setOnClickListener(this);
        edTxtFillUpLocation.setOnClickListener(this);
        // One focus listener is shared by the main fields, but it only acts on rate, volume, total
        // cost and last odometer.
        edTxtFillUpTitle.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFillUpDate.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtOdometer.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtLastOdometer.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelVolume.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelRate.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtTotalFuelCost.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelType.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFuelBrand.setOnFocusChangeListener(this.onFocusChangeListener);
        edTxtFillUpLocation.setOnFocusChangeListener(this.onFocusChangeListener);

        // Notes and last odometer get no editor-action handling.
        edTxtFillUpTitle.setOnEditorActionListener(this.onEditorActionListener);
        edTxtOdometer.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelVolume.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelRate.setOnEditorActionListener(this.onEditorActionListener);
        edTxtTotalFuelCost.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelType.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFuelBrand.setOnEditorActionListener(this.onEditorActionListener);
        edTxtFillUpLocation.setOnEditorActionListener(this.onEditorActionListener);

        // Each cost field has its own watcher gated to its own focus, so only the field being
        // typed drives the calculation.
        edTxtFuelVolume.addTextChangedListener(this.fuelVolumeTextWatcher);
        edTxtFuelRate.addTextChangedListener(this.fuelRateTextWatcher);
        edTxtTotalFuelCost.addTextChangedListener(this.totalCostTextWatcher);
        // The text fields that offer suggestions each get a watcher that queries stored values as
        // the user types.
        edTxtFillUpTitle.addTextChangedListener(this.titleWatcher);
        edTxtNotes.addTextChangedListener(this.notesWatcher);
        edTxtFillUpLocation.addTextChangedListener(this.fuelLocationWatcher);
        edTxtFuelBrand.addTextChangedListener(this.fuelBrandWatcher);
        edTxtFuelType.addTextChangedListener(this.fuelTypeWatcher);

        // The flags argument of Html.fromHtml exists from API 24; older devices use the
        // one-argument form. The HTML only underlines the link text, and manageActivityMode later
        // replaces it with plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>", Html.FROM_HTML_MODE_COMPACT));
        } else txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>"));

        // The advanced details start collapsed; btnAdvanceDetails toggles them.
        lltAdvanceDetails.setVisibility(View.GONE);

        // Filter applied to the odometer field in ADD and EDIT. Returning "" drops the incoming
        // characters and null keeps them. The choice depends on whether the text already in the
        // field matches digits optionally followed by a point and at most one digit, a lone point,
        // or nothing.
        filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The pattern is compiled again on every keystroke.
                Pattern ps = Pattern.compile("[0-9]*+((\\.[0-9]?)?)||(\\.)?");
                if (!ps.matcher(dest).matches()) {
                    return "";
                }
                return null;
            }
        };
    }

    // endregion



    @Override
    public void setDataOnView() {
        // Copies fillUp into the views. It needs vehicle, fillUp and originalFillUp set, because
        // units, labels and the attachment comparison read them. The calendar starts at now and
        // stays so when the record has no date, and that value seeds the new date picker built
        // below.
        Calendar calendar = Calendar.getInstance();

        // Hints carry units: volume shows the fuel unit name, and rate shows the currency symbol
        // per fuel unit.
        tilFuelVolume.setHint(String.format("%s", vehicle.getFuelUnit().name));
        tilFuelRate.setHint(String.format("%s/%s",
                vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name));

        // An empty or null title falls back to the default fill-up string.
        if (!TextUtils.isEmpty(fillUp.getTitle())) {
            edTxtFillUpTitle.setText(fillUp.getTitle());
        } else {
            edTxtFillUpTitle.setText(R.string.fill_up);
        }
        Date fillUpDate = fillUp.getFillUpDate();

        // Without a date the field is left empty and the picker opens on today.
        if (fillUpDate != null) {
            calendar.setTime(fillUpDate);
            String date = DateUtility.formatDate("MMM dd, yyyy", fillUp.getFillUpDate());
            edTxtFillUpDate.setText(date);

        } else {
            edTxtFillUpDate.setText("");
        }
        AdvanceDetail advanceDetail = fillUp.getAdvanceDetail();
        // String.format with %s writes the text null for a null value.
        edTxtFuelType.setText(String.format("%s", advanceDetail.getFuelType()));
        edTxtFuelBrand.setText(String.format("%s", advanceDetail.getBrand()));
        edTxtFillUpLocation.setText(String.format("%s", advanceDetail.getFillUpLocation()));

        // The note goes to the read-only label; the editor is filled from it when it is opened.
        txtNoteValue.setText(fillUp.getNotes());

        // Only the first attachment is shown as the thumbnail. The original record's first
        // attachment, or null when it has none, is passed for comparison.
        if (fillUp.getAttachments() != null && fillUp.getAttachments().size() > 0) {
            Attachment attachment = fillUp.getAttachments().get(0);
            Attachment originalAttachment = originalFillUp.getAttachments()
                    .size() == 0 ? null : originalFillUp.getAttachments().get(0);

            ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment,
                    originalAttachment, imgBtnAttachment, RecordType.FUEL, 0.7f);
        }

        // Set value to custom fields.
        for (CustomField customField : fillUp.getCustomFields()) {
            // addNewCustomView reuses rows it has already made, so redrawing after a save updates
            // their text rather than adding rows.
            addNewCustomView(customField);
        }

        // A new picker is made on every redraw so its starting date follows the record.
        datePickerDialog = new DatePickerDialog(this, R.style.datePickerDialogTheme,
                datePickerListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // The economy and trip row starts visible only for FULL; manageActivityMode below sets it
        // again for the mode.
        if (fillUp.getFillUpType() != FillUpType.FULL) {
            rltMpgWithTrip.setVisibility(View.GONE);

        } else {
            rltMpgWithTrip.setVisibility(View.VISIBLE);
        }
        // Display formatting runs before manageActivityMode, whose ADD and EDIT path strips it
        // again for typing.
        formatNumberAndSetValues();
        manageFillUpType();
        manageActivityMode();
    }

    /**
     * Save entry used when leaving for another screen. It keeps the target intent for the save
     * callbacks and validates title and odometer on fillUp as it stands, without reading the
     * views. It then saves online when a network is available and offline otherwise.
     */
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;

        // A missing title shows an error on the title field and stops the save.
        if (TextUtils.isEmpty(fillUp.getTitle())) {
            edTxtFillUpTitle.setError(getResources().getString(R.string.title_required));
            return;
        }

        // The current reading must be strictly greater than the last one: 1200 against a last
        // reading of 1200 is refused, and so are two zero readings.
        if (fillUp.getOdometer() <= fillUp.getLastOdometer()) {
            if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                showAlertMessage(R.string.alert, R.string.current_hour_should);
            } else {
                showAlertMessage(R.string.alert, R.string.current_odometer_should);
            }
            return;
        }

        // networkUtility decides between the online and offline paths.
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            saveRecordOnline();

        } else {
            saveRecordOffline();
        }
    }

    /**
     * Fills the numeric fields in display form from fillUp: grouped odometer, last odometer or
     * N/A, currency symbol before rate and total with 2 decimals, trip or N/A, and economy with 2
     * decimals. Example: a rate of 3.459 with symbol $ shows $3.46 in a locale that uses a decimal
     * point.
     */
    private void formatNumberAndSetValues() {
        edTxtOdometer.setText(Utility.getFormatedOdometer(fillUp.getOdometer()));

        // A last odometer of 0 counts as none: the hint becomes N/A, the text is emptied and the
        // separate label shows.
        if (fillUp.getLastOdometer() != 0) {
            tilLastOdometer.setHint(lastOdometer);
            txtLastOdometer.setVisibility(View.INVISIBLE);
            String lastOdometerFormattedValue = formatter.formatToDecimal(fillUp.getLastOdometer(), "");
            edTxtLastOdometer.setText(lastOdometerFormattedValue);
        } else {
            tilLastOdometer.setHint(getResources().getString(R.string.na));
            txtLastOdometer.setVisibility(View.VISIBLE);
            edTxtLastOdometer.setText("");
        }

        String fuelVolume = formatter.formatToDecimal(fillUp.getVolume(), "");
        edTxtFuelVolume.setText(fuelVolume);

        String rate = formatter.formatToDecimal(fillUp.getRate(), "");
        edTxtFuelRate.setText(rate);

        // A positive rate replaces the plain decimal set above with the symbol and 2 decimals; a
        // zero rate keeps the plain form.
        if (fillUp.getRate() > 0.00) {
            edTxtFuelRate.setText(String.format("%s%s",
                    vehicle.getCurrencyUnit().symbol, String.format("%.2f", fillUp.getRate())));
        }
        // The total always gets the symbol, so zero shows as the symbol followed by 0.00.
        String totalCost = String.format("%s%s",
                vehicle.getCurrencyUnit().symbol, String.format("%.2f", fillUp.getTotalCost()));
        edTxtTotalFuelCost.setText(totalCost);

        // Trip shows N/A only when both last odometer and trip are 0.
        if (fillUp.getLastOdometer() == 0 && fillUp.getTrip() == 0) {
            txtTripValue.setText(getResources().getString(R.string.na));

        } else {
            String tripFormattedValue = formatter.formatToDecimal(fillUp.getTrip(), "0");
            txtTripValue.setText(String.format(" %s", tripFormattedValue));
        }
        // Economy is shown with 2 decimals after a leading space.
        txtMpgValue.setText(String.format(" %s", String.format("%.2f", fillUp.getEconomy())));
    }

    /**
     * Reverse of formatNumberAndSetValues, used for typing: it removes grouping and the currency
     * symbol so the fields hold plain numbers that applyChanges can parse.
     */
    private void removeNumberFormatAndSetValues() {
        // Odometer.
        if (fillUp.getFillUpType() != FillUpType.FULL) {
            // For partial and missed fill-ups the typed last-odometer text is kept and only
            // ungrouped. For FULL it follows the stored value, as in formatNumberAndSetValues.
            edTxtLastOdometer.setText(formatter.removeGrouping(edTxtLastOdometer.getText().toString()));
        } else {
            if (fillUp.getLastOdometer() != 0) {
                tilLastOdometer.setHint(lastOdometer);
                txtLastOdometer.setVisibility(View.INVISIBLE);
                String lastOdometerFormattedValue = formatter.removeGrouping(edTxtLastOdometer.getText().toString());
                edTxtLastOdometer.setText(lastOdometerFormattedValue);
            } else {
                tilLastOdometer.setHint(getResources().getString(R.string.na));
                txtLastOdometer.setVisibility(View.VISIBLE);
                edTxtLastOdometer.setText("");
            }
        }
        String odometerText = edTxtOdometer.getText().toString();
        String odometerFormattedValue = formatter.removeGrouping(odometerText);
        edTxtOdometer.setText(odometerFormattedValue);

        // fuel volume.
        edTxtFuelVolume.setText(formatter.removeGrouping(edTxtFuelVolume.getText().toString()));

        // Fuel rate.
        String rateText = edTxtFuelRate.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        // The symbol is removed with a plain replace before grouping is stripped, so $3.46 becomes
        // 3.46.
        edTxtFuelRate.setText(formatter.removeGrouping(rateText));

        // fuel total cost.
        String fuelCost = edTxtTotalFuelCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        // The total is cleaned the same way as the rate.
        edTxtTotalFuelCost.setText(formatter.removeGrouping(fuelCost));
    }

    /********* Notify content observers of provider changes ***********/
    private void notifyContentDataChanged(long recordId, long vehicleId,
                                          ActionType actionType, RecordType recordType) {

        // Posts a change on the content URI built from these values, so observers registered for
        // that URI are notified.
        Uri uri = Utility.getContentUri(recordId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    private void notifyContentDataChanged(ActionType actionType) {

        // Variant that passes -1 for both ids with the fuel record type; it is used after add,
        // update and delete of this record.
        Uri uri = Utility.getContentUri(-1, -1, actionType, RecordType.FUEL);
        getContentResolver().notifyChange(uri, null);
    }

    @Override
    public void onContentDataChanged(long recordId, long vehicleId, ActionType actionType,
                                     RecordType recordType) {
        // On an update notification for a vehicle, the vehicle is read again and replaces the held
        // one only when the ids match, which keeps units, symbol and permissions current.
        super.onContentDataChanged(recordId, vehicleId, actionType, recordType);

        if (vehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {

            VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), (vehicles, resultCode) -> {

                // Guards against a notification that concerns another vehicle.
                if (vehicles.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                    vehicle = vehicles.get(0);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Central click handler. Any open suggestion popup is closed first. Taps on fields in VIEW
        // switch to EDIT, focus the field and open the keyboard; the save buttons validate and
        // save; the three fill-up type rows set FULL, PARTIAL or MISSED.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        switch (v.getId()) {

            case R.id.btnAdvanceDetails:
                // Toggles the advanced details block.
                if (lltAdvanceDetails.getVisibility() == View.VISIBLE) {
                    lltAdvanceDetails.setVisibility(View.GONE);
                } else {
                    lltAdvanceDetails.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;

            //Validate and save the fill-up record
            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                // applyChanges runs first so validation sees what is on screen rather than the
                // last stored values.
                hideSoftKeyboard(this);
                applyChanges();
                //Title is required
                if (TextUtils.isEmpty(fillUp.getTitle())) {
                    edTxtFillUpTitle.setError(getResources().getString(R.string.title_required));
                } else {
                    // Verify custom label name
                    for (CustomField customField : fillUp.getCustomFields()) {
                        // Custom field names are required. The alert gives the 1-based position,
                        // so the second field reports 2.
                        if (TextUtils.isEmpty(customField.getName())) {
                            showAlertMessage(getResources().getString(R.string.alert),
                                    (fillUp.getCustomFields().indexOf(customField) + 1) + " Number of Custom Name " + getResources().getString(R.string.cant_not_be_blank));
                            return;
                        }
                    }
                    // Same odometer rule as saveRecordOnlineOrOffline: the current reading must
                    // exceed the last one.
                    if (fillUp.getOdometer() <= fillUp.getLastOdometer()) {
                        //Current Odometer Should be Greater Than Last Odometer Display Alert
                        if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                            showAlertMessage(R.string.alert, R.string.current_hour_should);
                        } else {
                            showAlertMessage(R.string.alert, R.string.current_odometer_should);
                        }
                    } else if (activityMode == ActivityMode.ADD) {
                        // ADD saves without comparing with the original. Focus is cleared first,
                        // which ends typing in the focused field.
                        View view = getCurrentFocus();
                        if (view != null) {
                            view.clearFocus();
                        }
                        //Is Network Available?
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    } else {
                        //If User Enters Gallons Only
                        if (fillUp.getVolume() != 0 && fillUp.getRate() == 0 && fillUp.getTotalCost() == 0) {
                            // EDIT only: a volume with neither rate nor total, or a rate with
                            // neither volume nor total, is refused with an alert.
                            showAlertMessage(getResources().getString(R.string.alert), String.format("%s/%s", vehicle.getCurrencyUnit().symbol, vehicle.getFuelUnit().name) + " must be filled out");
                            //If User Enters Rate Only
                        } else if (fillUp.getRate() != 0 && fillUp.getTotalCost() == 0 && fillUp.getVolume() == 0) {
                            showAlertMessage(R.string.alert, R.string.gallon_must_be_filled_out);
                        } else {
                            // An unchanged record sends nothing and simply returns to VIEW.
                            if (isAnyChanges()) {
                                View view = getCurrentFocus();
                                if (view != null) {
                                    view.clearFocus();
                                }
                                //Is Network Available?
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
                }
                break;

            // The date field is made unfocusable in both modes, so a tap opens the picker. From
            // VIEW the picker opens only with edit permission, because manageActivityMode falls
            // back to VIEW without it.
            case R.id.edTxtFillUpDate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    if (hasEditPermission(vehicle)) {
                        datePickerDialog.show();
                    }
                } else {
                    datePickerDialog.show();
                }
                break;

            //Click On Cancel Button
            case R.id.btnCancelEditedRecord:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Cancel compares the screen with the original. Changes prompt to discard or save;
                // otherwise ADD goes back and EDIT returns to VIEW.
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want), ActivityType.FUEL);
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

            //Switch to edit mode when clicking the title
            case R.id.edTxtFillUpTitle:
                // Tapping the title in VIEW starts editing with the caret at the end of the title.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFillUpTitle.requestFocus();
                    edTxtFillUpTitle.setSelection(edTxtFillUpTitle.getText().toString().trim().length());
                }
                break;

            case R.id.edTxtFillUpLocation:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFillUpLocation.requestFocus();
                    edTxtFillUpLocation.setSelection(edTxtFillUpLocation.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFillUpLocation);
                }
                break;

            case R.id.edTxtLastOdometer:
                // Last odometer can be edited only for partial and missed fill-ups.
                if (activityMode == ActivityMode.VIEW && fillUp.getFillUpType() != FillUpType.FULL) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtLastOdometer.requestFocus();
                }
                break;

            //Display Keypad When Clicking Odometer
            case R.id.edTxtOdometer:
                // The numeric fields behave alike: in VIEW a tap starts editing, focuses the field
                // with the caret at the end and opens the keyboard; in ADD or EDIT the tap does
                // nothing here.
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOdometer.requestFocus();
                    edTxtOdometer.setSelection(edTxtOdometer.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtOdometer);
                }
                break;

            case R.id.edTxtFuelVolume:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelVolume.requestFocus();
                    edTxtFuelVolume.setSelection(edTxtFuelVolume.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelVolume);
                }
                break;

            case R.id.edTxtFuelRate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelRate.requestFocus();
                    edTxtFuelRate.setSelection(edTxtFuelRate.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelRate);
                }
                break;

            case R.id.edTxtTotalFuelCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtTotalFuelCost.requestFocus();
                    edTxtTotalFuelCost.setSelection(edTxtTotalFuelCost.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtTotalFuelCost);
                }
                break;

            // Setting a type also refreshes which radio icon is on and whether last odometer can
            // be typed.
            case R.id.imgTankFullIcon:
            case R.id.txtTankFull:
                if (activityMode != ActivityMode.VIEW) {
                    fillUp.setFillUpType(FillUpType.FULL);
                    manageFillUpType();
                } else if (activityMode == ActivityMode.VIEW) {
                    //In view mode, switch to edit mode before changing the fill-up type
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    fillUp.setFillUpType(FillUpType.FULL);
                    manageFillUpType();
                }
                break;

            case R.id.imgTankFullInfo:
                // The info bubbles explain each fill-up type.
                popOver(v, getResources().getString(R.string.select_option));
                break;

            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                // Hides the keyboard and opens the record menu anchored on the edit button.
                showPopupMenu(v);
                break;

            case R.id.imgTankPartialFillIcon:
            case R.id.txtTankPartialFill:
                if (activityMode != ActivityMode.VIEW) {
                    fillUp.setFillUpType(FillUpType.PARTIAL);
                    manageFillUpType();
                } else if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    fillUp.setFillUpType(FillUpType.PARTIAL);
                    manageFillUpType();
                }
                break;

            case R.id.imgTankPartialFillInfo:
                popOver(v, getResources().getString(R.string.select_this_option_tank));
                break;

            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                // Back navigation goes through the dispatcher, then the exit animation is turned
                // off.
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;

            case R.id.imgMissedFillUpIcon:
            case R.id.txtMissedFillUp:
                // Like PARTIAL, MISSED leaves last odometer editable outside VIEW.
                if (activityMode != ActivityMode.VIEW) {
                    fillUp.setFillUpType(FillUpType.MISSED);
                    manageFillUpType();
                } else if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    fillUp.setFillUpType(FillUpType.MISSED);
                    manageFillUpType();
                }
                break;

            case R.id.imgMissedFillUpInfo:
                popOver(v, getResources().getString(R.string.missed_a_previous_fill_up));
                break;

            case R.id.imgLastOdometerInfo:
            case R.id.txtLastOdometer:
                // The bubble shows the same label used for the last-odometer hint.
                popOver(v, lastOdometer);
                break;

            case R.id.imgBtnAttachment:
            case R.id.txtViewAttachment:
                dismissKeyBoard();
                // Opens AttachmentDetail with the current attachments, position 0, zoom off and
                // the vehicle's permission; the result comes back to activityResultLauncher.
                Intent intent = new Intent(getApplicationContext(), AttachmentDetail.class);
                intent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList) fillUp.getAttachments());
                intent.putExtra("CURRENT_POSITION", 0);
                intent.putExtra("WILL_IMAGE_ZOOM", false);
                intent.putExtra("PERMISSION", vehicle.getPermission());
                activityResultLauncher.launch(intent);
                break;

            case R.id.edTxtFuelBrand:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelBrand.requestFocus();
                    edTxtFuelBrand.setSelection(edTxtFuelBrand.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelBrand);
                }
                break;

            case R.id.edTxtFuelType:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtFuelType.requestFocus();
                    edTxtFuelType.setSelection(edTxtFuelType.getText().toString().trim().length());
                    showKeyboard(getApplicationContext(), edTxtFuelType);
                }
                break;

            case R.id.txtNoteValue:
            case R.id.imgExpandNote:
                // Opens the expanded note editor filled with the current note and the caret at the
                // end, and hides the header actions until save or cancel.
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(txtNoteValue.getText());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtNoteValue.getText().toString().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;

            case R.id.imgCancelNote:
                // Cancel leaves txtNoteValue unchanged, so the editor's text is dropped.
                dismissKeyBoard();
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;

            case R.id.imgSaveNote:
                // In VIEW the pencil icon starts editing. Otherwise the check icon copies the
                // editor text into txtNoteValue, which applyChanges reads as the note.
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
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * For managing the Activity mode
     */
    private void manageActivityMode() {
        // For managing the activity modes of the activity
        switch (activityMode) {

            // Add mode
            case ADD:
                // ADD and EDIT both set the odometer filter, make the fields editable and hide the
                // economy row; they differ only in the attachment link text.
                edTxtOdometer.setFilters(new InputFilter[]{filter});
                txtViewAttachment.setText(getResources().getString(R.string.add_attachments));
                makeViewEditable();
                rltMpgWithTrip.setVisibility(View.GONE);
                break;

            // Edit mode
            case EDIT:
                // Without edit permission the mode is set back to VIEW and nothing else changes,
                // which is why the date tap checks hasEditPermission again.
                if (hasEditPermission(vehicle)) {
                    edTxtOdometer.setFilters(new InputFilter[]{filter});
                    txtViewAttachment.setText(getResources().getString(R.string.edit_attachments));

                    // Edit-able view
                    makeViewEditable();
                    rltMpgWithTrip.setVisibility(View.GONE);
                } else {
                    activityMode = ActivityMode.VIEW;
                }
                break;

            // View mode
            case VIEW:
                // VIEW shows the economy and trip row, with the economy part shown only for FULL
                // fill-ups.
                txtViewAttachment.setText(getResources().getString(R.string.view_attachments));

                // View mode
                makeViewNonEditable();
                rltMpgWithTrip.setVisibility(View.VISIBLE);
                if (fillUp.getFillUpType() == FillUpType.FULL) {
                    txtMpgValue.setVisibility(View.VISIBLE);
                    txtLabelMpg.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    rltMpg.setVisibility(View.VISIBLE);
                } else {
                    txtMpgValue.setVisibility(View.GONE);
                    txtLabelMpg.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    rltMpg.setVisibility(View.GONE);
                }
                break;
        }
    }

    // Manage the fill-up type for images
    private void manageFillUpType() {
        // Exactly one of the three radio icons is turned on. Last-odometer editability is updated
        // afterwards because it depends on the type.
        switch (fillUp.getFillUpType()) {
            case FULL:
                imgTankFullIcon.setImageResource(R.drawable.ic_radio_button_on);
                imgTankPartialFillIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgMissedFillUpIcon.setImageResource(R.drawable.ic_radio_button_off);
                break;
            case PARTIAL:
                imgTankFullIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgTankPartialFillIcon.setImageResource(R.drawable.ic_radio_button_on);
                imgMissedFillUpIcon.setImageResource(R.drawable.ic_radio_button_off);
                break;
            case MISSED:
                imgTankFullIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgTankPartialFillIcon.setImageResource(R.drawable.ic_radio_button_off);
                imgMissedFillUpIcon.setImageResource(R.drawable.ic_radio_button_on);
                break;
        }
        manageLastOdometerViewMode();
    }

    /**
     * Inflates a row for a field not yet in customFieldViewMap, or refreshes the texts of its
     * existing row. Drop-down fields get a value that cannot be typed and opens a picker of
     * options from the field's JSON data; other types get suggestion lookup. It ends by applying
     * the current mode to every row.
     */
    private void addNewCustomView(CustomField customField) {
        CustomView currentCustomView = customFieldViewMap.get(customField);
        if (currentCustomView == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            CustomView addNewCustomView = new CustomView(view);

            addNewCustomView.imgBtnRemoveCustomField = (ImageButton) view.findViewById(R.id.imgBtnRemoveCustomField);
            addNewCustomView.edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            addNewCustomView.edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);

            addNewCustomView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            addNewCustomView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);

            // The data type comparison ignores case.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                addNewCustomView.edTxtCustomFieldValue.setFocusable(false);
                addNewCustomView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                addNewCustomView.edTxtCustomFieldValue.setCursorVisible(false);

                final List<String> stringList = new ArrayList<>();
                try {
                    // getData holds a JSON array of option strings. A parse failure is logged and
                    // stops filling the option list.
                    JSONArray jsonArray = new JSONArray(customField.getData());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String item = jsonArray.getString(i);
                        stringList.add(item);
                    }

                    // default to the first option when no value is set
                    if (TextUtils.isEmpty(customField.getValue()) && !stringList.isEmpty()) {
                        customField.setValue(stringList.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A touch switches to EDIT, clears focus and opens the picker; returning false
                // lets the view handle the touch as well. The option list is captured once, when
                // the row is built.
                addNewCustomView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        EditText editTextView = (EditText) view;
                        View currentFocus = getCurrentFocus();
                        if (currentFocus != null) {
                            currentFocus.clearFocus();
                        }
                        openItemPickerDialog(editTextView, "", getResources().getString(R.string.select_currency_unit), stringList);
                        return false;
                    }
                });
            } else {
                addNewCustomView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                // The latest text row becomes the default suggestion anchor;
                // customFieldValueWatcher moves it to whichever row has focus.
                etSuggestionCustomFieldValue = addNewCustomView.edTxtCustomFieldValue;
                addNewCustomView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            addNewCustomView.edTxtCustomFieldKey.setText(customField.getName());
            addNewCustomView.edTxtCustomFieldValue.setText(customField.getValue());

            // The same CustomField is the tag of all three views and is read back by
            // customFieldClickListener.
            addNewCustomView.imgBtnRemoveCustomField.setTag(customField);
            addNewCustomView.edTxtCustomFieldKey.setTag(customField);
            addNewCustomView.edTxtCustomFieldValue.setTag(customField);

            lltCustomFieldViewGroup.addView(view);
            // This key is how applyChanges, removeCustomView and parseUpdateRecord find the row
            // later.
            customFieldViewMap.put(customField, addNewCustomView);
        } else {
            currentCustomView.edTxtCustomFieldKey.setText(customField.getName());
            currentCustomView.edTxtCustomFieldValue.setText(customField.getValue());
        }

        // Applies the current mode's editability to every row, not only this one.
        manageCustomViewMode();
    }

    //remove custom field view
    private void removeCustomView(CustomField customField) {
        // Expects a field that has a row. The row leaves the layout and the field is marked
        // DELETED and remembered, but it stays in fillUp's list and in the map, so applyChanges
        // still reads the detached row and the field is still among those passed to the save
        // request.
        CustomView removeCustomView = customFieldViewMap.get(customField);
        if (removeCustomView.getView() != null) {

            View customView = removeCustomView.getView();
            lltCustomFieldViewGroup.removeView(customView);
            customField.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(customField);
        }
    }

    private void showPopupMenu(View anchor) {
        // Record menu with email, copy, edit and delete; share-by-email is hidden.
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_fill_up, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.itemShareEmail).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.itemEmail:
                        popupMenu.dismiss();
                        // Email is delegated to emailRecordDialog with the record, its type, the
                        // vehicle and the indicator.
                        emailRecordDialog(fillUp, RecordType.FUEL, vehicle, activityIndicator);

                        break;
                    case R.id.itemMakeCopy:
                        popupMenu.dismiss();
                        // Copying first counts the user's records. At or above the allowed count
                        // the upgrade flow runs instead; an allowance of 10 with 10 records
                        // already triggers it.
                        VehicleProvider.totalRecords(sessionManager.getUserId(),
                                result -> {
                                    int total_records = (Integer) result.get("TOTAL_RECORD_COUNT");
                                    if (total_records < sessionManager.getAllowedRecordCount()) {
                                        // Without add permission nothing happens.
                                        if (hasAddPermission(vehicle)) {

                                            // A new temporary row is inserted and the current
                                            // record is deep-copied into it with the new local id,
                                            // cloud id -1 and no attachments. The activity is then
                                            // recreated in ADD mode, and onSaveInstanceState
                                            // carries the copy across.
                                            FillUpProvider.insertAsync(-1L, vehicle.getVehicleId(), vehicle.getOwnerUserId(),
                                                    sessionManager.getUserId(), FileStatus.TEMP_CREATED,
                                                    DateUtility.getCurrentTimeInRoundedMillis(),
                                                    (list, isInserted) -> {
                                                        FillUp fillUp1 = list.get(0);
                                                        FillUpDetail.this.id = fillUp1.getId();
                                                        try {
                                                            FillUp copyFillUp = fillUp.deepCopy();
                                                            copyFillUp.setId(FillUpDetail.this.id);
                                                            copyFillUp.setCloudId(-1L);
                                                            copyFillUp.setAttachments(new ArrayList<>());

                                                            FillUpDetail.this.fillUp = copyFillUp;
                                                            originalFillUp = copyFillUp.deepCopy();

                                                            activityMode = ActivityMode.ADD;
                                                            manageActivityMode();
                                                            FillUpDetail.this.recreate();

                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.copy_of_record_created), Toast.LENGTH_LONG).show();
                                                        } catch (CopyException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                        }
                                    } else {
                                        upgradeAccount();
                                    }
                                });
                        break;
                    case R.id.itemEdit:
                        popupMenu.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;
                    case R.id.itemDelete:
                        popupMenu.dismiss();
                        // Delete asks for confirmation only with delete permission; without it the
                        // menu just closes.
                        if (hasDeletePermission(vehicle)) {
                            showRecordDeleteAlert(getResources().getString(R.string.delete),
                                    getResources().getString(R.string.do_you_want_delete), fillUp);
                        }
                        break;
                    default:
                        popupMenu.dismiss();
                }
                // Returning false reports the item as not handled; each case dismisses the menu
                // itself.
                return false;
            }
        });
        popupMenu.show();
    }

    private void popOver(View v, String _errorMessage) {
        // Shows an info bubble under the given view that closes on an outside touch; each call
        // builds a new popup.
        PopupWindow popover = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.custom_pop, null);
        popover.setContentView(view);
        popover.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popover.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popover.setOutsideTouchable(true);
        popover.setFocusable(true);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtPopMessage);
        txtMessage.setText(_errorMessage);
        txtMessage.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
        popover.showAsDropDown(v);
    }

    private void parseGetAllPredictive(String data) {
        // Stores suggestion values from a searchPredictiveText response in MetaDataProvider, keyed
        // by table and column, or by table and custom id when one is present; filter reads them
        // back. A missing key raises JSONException, which is only logged.
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String table_name = jsonObject.getString("table_name");
            String column_name = jsonObject.getString("column_name");
            String custom_id = jsonObject.getString("custom_id");

            if (status_code == 200) {
                JSONArray results = jsonObject.getJSONArray("results");
                // An empty custom_id marks a standard column. Otherwise the values are stored
                // under the custom id in place of the column, which is the field
                // customFieldValueWatcher later looks up.
                if (TextUtils.isEmpty(custom_id)) {
                    MetaDataProvider.insert(table_name, column_name, toList(results), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(table_name, custom_id, toList(results), DateUtility.getCurrentTimeInMillis());
                }
            } else if (status_code == 4001) {
                // The listed error codes show an alert; other codes are ignored.
                showAlertMessage(title, message);
            } else if (status_code == 5014) {
                showAlertMessage(getResources().getString(R.string.alert), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<String> toList(JSONArray jsonArray) throws JSONException {
        // Converts each element to its string form in array order, so numbers become their text.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            String value = jsonArray.getString(i);
            list.add(value);
        }
        return list;
    }

    private void loadSearchPredictiveText(String table_name, String column_name, String custom_id) {
        // Requests stored values for one column or custom field with empty search text. It does
        // nothing offline or without a valid token; the response goes to onRequestListener and on
        // to parseGetAllPredictive.
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String OAuth2Token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", OAuth2Token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", table_name);
            params.put("column_name", column_name);
            params.put("custom_id", custom_id);
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    private void loadSearchPredictiveText(String table_name, String column_name) {
        // Same request with an empty custom_id, used for the standard fill-up columns.
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String OAuth2Token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", OAuth2Token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", table_name);
            params.put("column_name", column_name);
            params.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    private void parseAddRecord(JSONObject jsonObject) {
        // Handles addFillUps. On 200 it stores the returned records as synced, updates the
        // vehicle's economy and spend, raises the vehicle odometer when this reading is higher,
        // then follows the pending intent or goes back after 1200 ms. The listed error codes close
        // the indicator, with an alert for each except 4001.
        int status_code = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");

        if (status_code == 200) {
            JSONArray fillUps = jsonObject.optJSONArray("fill_ups");
            List<FillUp> fillUpList = JsonParser.getFillUp(fillUps);
            // The returned records pass through syncWithServer here and through insertAndUpdate
            // below.
            FillUpProvider.syncWithServer(fillUpList, sessionManager.getUserId(), FileStatus.SYNCED);

            try {
                // A missing fuel_economy block is logged and leaves the vehicle totals unchanged.
                JSONObject fuelEconomy = jsonObject.getJSONObject("fuel_economy");

                double averageEconomy = fuelEconomy.getDouble("average_economy");
                double totalSpendOnFuel = fuelEconomy.getDouble("total_spend");

                vehicle.setAverageEconomy(averageEconomy);
                vehicle.setTotalSpendOnFuel(totalSpendOnFuel);

                VehicleProvider.update(vehicle.getVehicleId(), averageEconomy, totalSpendOnFuel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FillUpProvider.insertAndUpdate(fillUpList, sessionManager.getUserId(), FileStatus.SYNCED);

            activityIndicator.dismissWithMessage(R.string.saved);

            // Example: a vehicle at 50,000 and a reading of 50,320 moves the vehicle to 50,320 and
            // notifies vehicle observers; a lower or equal reading leaves it alone.
            if (fillUp.getOdometer() > vehicle.getOdometer()) {
                VehicleProvider.updateOdometer(vehicle.getVehicleId(), fillUp.getOdometer(),
                        DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
            }

            if (intent != null) {

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else {
                // Going back waits 1200 ms after the saved message. If the screen stops in the
                // meantime, isFinish makes onResume finish it instead.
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

        } else if (status_code == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 4001) {
            activityIndicator.dismiss();
        } else if (status_code == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        } else {
            showAlertMessage(title, message);
        }
    }

    private void parseUpdateRecord(JSONObject jsonObject) {
        // Handles updateFillUps. On 200 it stores the records, updates vehicle totals, reloads the
        // record from the local store with a new baseline copy, re-keys the custom field rows,
        // redraws in VIEW and raises the vehicle odometer when needed. If the record cannot be
        // found locally the screen goes back.
        int status_code = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");

        if (status_code == 200) {
            JSONArray fillUps = jsonObject.optJSONArray("fill_ups");
            List<FillUp> fillUpList = JsonParser.getFillUp(fillUps);
            FillUpProvider.syncWithServer(fillUpList, sessionManager.getUserId(), FileStatus.SYNCED);

            try {
                JSONObject fuelEconomy = jsonObject.getJSONObject("fuel_economy");

                double averageEconomy = fuelEconomy.getDouble("average_economy");
                double totalSpendOnFuel = fuelEconomy.getDouble("total_spend");

                vehicle.setAverageEconomy(averageEconomy);
                vehicle.setTotalSpendOnFuel(totalSpendOnFuel);

                VehicleProvider.update(vehicle.getVehicleId(), averageEconomy, totalSpendOnFuel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The reloaded record replaces fillUp, so its custom field objects are not the keys
            // held in customFieldViewMap; the block below re-keys the rows.
            fillUp = FillUpProvider.findByLocalId(fillUp.getId(), vehicle.getVehicleId(), sessionManager.getUserId());
            notifyContentDataChanged(ActionType.UPDATE);

            if (fillUp != null) {
                try {
                    originalFillUp = fillUp.deepCopy();
                    activityIndicator.dismissWithMessage(R.string.saved);
                    // The mode is set before setDataOnView so its manageActivityMode call draws
                    // VIEW.
                    activityMode = ActivityMode.VIEW;

                    // Rows are paired with reloaded fields by position: deleted ones are removed
                    // first, then the i-th remaining row takes the i-th field. Example: rows A, B,
                    // C with B deleted pair A with field 0 and C with field 1. Only the remove
                    // button's tag moves to the new field.
                    if (customFieldViewMap.size() != 0 && fillUp.getCustomFields().size() != 0) {

                        Map<CustomField, CustomView> updateCustomViewMap = new LinkedHashMap<>();
                        List<CustomField> updatecCustomFields = fillUp.getCustomFields();

                        //remove deleted custom field from customFieldViewMap
                        for (CustomField customField : customFieldViewDeleted) {
                            customFieldViewMap.remove(customField);
                        }
                        for (int i = 0; i < customFieldViewMap.size(); i++) {
                            CustomField customField = (CustomField) customFieldViewMap.keySet().toArray()[i];
                            CustomField customField1 = updatecCustomFields.get(i);
                            CustomView customView = customFieldViewMap.get(customField);
                            customView.imgBtnRemoveCustomField.setTag(customField1);
                            updateCustomViewMap.put(customField1, customView);
                        }
                        customFieldViewMap = updateCustomViewMap;
                    }

                    // Redraws the form, reusing the re-keyed rows.
                    setDataOnView();

                    if (fillUp.getOdometer() > vehicle.getOdometer()) {
                        // Unlike the add path, the odometer update uses the record's updated date
                        // as its time.
                        long recentRecordDate = fillUp.getUpdatedDate().getTime();
                        VehicleProvider.updateOdometer(vehicle.getVehicleId(), fillUp.getOdometer(), recentRecordDate, FileStatus.SYNCED);
                        notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                    }
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            } else {
                // With no local copy to show, the screen closes.
                activityIndicator.dismiss();
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
            }
        } else if (status_code == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        } else {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        }
    }

    private boolean isAnyChanges() {
        // Detects edits by comparing the JSON text of fillUp and originalFillUp. Callers run
        // applyChanges first when the on-screen values should count.
        String o1 = originalFillUp.getJsonObject().toString();
        String fu = fillUp.getJsonObject().toString();

        return !TextUtils.equals(fu, o1);
    }

    private void applyChanges() {
        // Copies every editable view into fillUp: numbers with commas removed, empty or
        // unparseable text becoming 0, text trimmed, the note from txtNoteValue rather than the
        // editor, and custom fields from their rows. The date is not read here; the picker writes
        // it directly. Example: 1,234.5 becomes 1234.5.
        String strFillUpTitle = edTxtFillUpTitle.getText().toString().trim();
        String strOdometer = edTxtOdometer.getText().toString().trim();
        String strLastOdometer = edTxtLastOdometer.getText().toString().trim();
        String strFuelVolume = edTxtFuelVolume.getText().toString().trim();
        String strFuelRate = edTxtFuelRate.getText().toString().trim();
        String strTotalFuelCost = edTxtTotalFuelCost.getText().toString().trim();

        double odometer, lastOdometer, fuelVolume, fuelRate, totalFuelCost;

        try {
            // A parse failure is printed and the value falls back to 0, so an empty odometer is
            // refused by the odometer check whenever last odometer is 0 or more.
            odometer = Double.parseDouble(strOdometer.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            odometer = 0;
            e.printStackTrace();
        }

        try {
            lastOdometer = Double.parseDouble(strLastOdometer.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            lastOdometer = 0;
            e.printStackTrace();
        }

        try {
            fuelVolume = Double.parseDouble(strFuelVolume.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            fuelVolume = 0;
            e.printStackTrace();
        }

        try {
            fuelRate = Double.parseDouble(strFuelRate.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            fuelRate = 0;
            e.printStackTrace();
        }

        try {
            totalFuelCost = Double.parseDouble(strTotalFuelCost.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            totalFuelCost = 0;
            e.printStackTrace();
        }

        String strFuelType = edTxtFuelType.getText().toString().trim();
        String strFuelBrand = edTxtFuelBrand.getText().toString().trim();
        String strFillUpLocation = edTxtFillUpLocation.getText().toString().trim();
        String strFillUpNote = txtNoteValue.getText().toString().trim();

        fillUp.setTitle(strFillUpTitle);
        fillUp.setOdometer(odometer);
        fillUp.setLastOdometer(lastOdometer);
        fillUp.setVolume(fuelVolume);
        fillUp.setRate(fuelRate);
        fillUp.setTotalCost(totalFuelCost);
        fillUp.getAdvanceDetail().setFuelType(strFuelType);
        fillUp.getAdvanceDetail().setBrand(strFuelBrand);
        fillUp.getAdvanceDetail().setFillUpLocation(strFillUpLocation);
        fillUp.setNotes(strFillUpNote);

        // Each field in fillUp needs a row in customFieldViewMap.
        for (CustomField customField : fillUp.getCustomFields()) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString().trim());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString().trim());
        }
    }

    private void makeViewNonEditable() {
        //make all field non editable
        btnSaveRecord.setVisibility(View.GONE);
        btnSaveBottom.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);

        edTxtFillUpTitle.setFocusableInTouchMode(false);
        edTxtFillUpTitle.setFocusable(false);
        edTxtFillUpDate.setFocusableInTouchMode(false);
        edTxtFillUpDate.setFocusable(false);

        edTxtOdometer.setFocusableInTouchMode(false);
        edTxtOdometer.setFocusable(false);
        edTxtLastOdometer.setFocusableInTouchMode(false);
        edTxtLastOdometer.setFocusable(false);
        edTxtFuelVolume.setFocusableInTouchMode(false);
        edTxtFuelVolume.setFocusable(false);
        edTxtFuelRate.setFocusableInTouchMode(false);
        edTxtFuelRate.setFocusable(false);
        edTxtTotalFuelCost.setFocusableInTouchMode(false);
        edTxtTotalFuelCost.setFocusable(false);

        edTxtFuelType.setFocusableInTouchMode(false);
        edTxtFuelType.setFocusable(false);
        edTxtFuelBrand.setFocusableInTouchMode(false);
        edTxtFuelBrand.setFocusable(false);
        edTxtFillUpLocation.setFocusableInTouchMode(false);
        edTxtFillUpLocation.setFocusable(false);

        btnAddCustomField.setVisibility(View.INVISIBLE);
        manageLastOdometerViewMode();
        // Reformats from fillUp, so on-screen text not yet applied to fillUp is replaced.
        formatNumberAndSetValues();
        makeExpandedNoteViewNonEditable();
        makeCustomViewNonEditable();
    }

    private void makeViewEditable() {
        //make all field editable
        btnSaveRecord.setVisibility(View.VISIBLE);
        btnSaveBottom.setVisibility(View.VISIBLE);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);
        imgBtnBackToRecordList.setVisibility(View.GONE);
        imgBtnEditRecord.setVisibility(View.GONE);
        edTxtFillUpTitle.setFocusableInTouchMode(true);
        edTxtFillUpTitle.setFocusable(true);
        edTxtFillUpDate.setFocusableInTouchMode(false);
        edTxtFillUpDate.setFocusable(false);

        edTxtOdometer.setFocusableInTouchMode(true);
        edTxtOdometer.setFocusable(true);
        edTxtFuelVolume.setFocusableInTouchMode(true);
        edTxtFuelVolume.setFocusable(true);
        edTxtFuelRate.setFocusableInTouchMode(true);
        edTxtFuelRate.setFocusable(true);
        edTxtTotalFuelCost.setFocusableInTouchMode(true);
        edTxtTotalFuelCost.setFocusable(true);

        edTxtFuelType.setFocusableInTouchMode(true);
        edTxtFuelType.setFocusable(true);
        edTxtFuelBrand.setFocusableInTouchMode(true);
        edTxtFuelBrand.setFocusable(true);
        edTxtFillUpLocation.setFocusableInTouchMode(true);
        edTxtFillUpLocation.setFocusable(true);
        btnAddCustomField.setVisibility(View.VISIBLE);

        manageLastOdometerViewMode();
        // Strips display formatting so the fields hold plain numbers.
        removeNumberFormatAndSetValues();
        makeExpandedNoteViewEditable();
        makeCustomViewEditable();

        // The title takes focus last, after the note editor's request in
        // makeExpandedNoteViewEditable.
        edTxtFillUpTitle.requestFocus();
        edTxtFillUpTitle.setSelection(edTxtFillUpTitle.getText().toString().trim().length());
        showKeyboard(getApplicationContext(), edTxtFillUpTitle);
    }

    /**
     * Last odometer can be typed only for partial or missed fill-ups outside VIEW; FULL or VIEW
     * locks it.
     */
    private void manageLastOdometerViewMode() {

        if (fillUp.getFillUpType() == FillUpType.FULL || activityMode == ActivityMode.VIEW) {
            edTxtLastOdometer.setFocusableInTouchMode(false);
            edTxtLastOdometer.setFocusable(false);
        } else {
            edTxtLastOdometer.setFocusableInTouchMode(true);
            edTxtLastOdometer.setFocusable(true);
        }

    }

    /**
     * Manage CustomField view mode based on activity mode.
     */
    private void manageCustomViewMode() {

        // ADD and EDIT share the editable row state; any other value leaves the rows as they are.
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
     * Make custom field view editable mode.
     */
    private void makeCustomViewEditable() {
        // For each row: the key is editable only for record-scoped fields, the value view is made
        // focusable, and the remove button is hidden for drop-down fields and shown for others.
        for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
            CustomView customView = entry.getValue();
            CustomField customField = entry.getKey();
            // if custom field scope is current record then make editable
            if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                customView.edTxtCustomFieldKey.setFocusableInTouchMode(true);
                customView.edTxtCustomFieldKey.setFocusable(true);
                customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_editable);
            } else {
                customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldKey.setFocusable(false);
                customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
            }
            // value editable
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
     * Make custom field view non editable mode.
     */
    private void makeCustomViewNonEditable() {
        // For each row: key and value become unfocusable, the remove button is gone, and both
        // backgrounds take the read-only style.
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
     * Show expand-able editable note field
     */
    private void makeExpandedNoteViewEditable() {
        //make expand-able view of note field
        edTxtNotes.setFocusable(true);
        // Loads the current note into the editor with the caret at the end and shows the check and
        // cross icons; the panel's visibility is not changed here.
        edTxtNotes.setFocusableInTouchMode(true);
        edTxtNotes.setText(txtNoteValue.getText().toString().trim());
        edTxtNotes.setSelection(edTxtNotes.getText().length());
        edTxtNotes.requestFocus();
        imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
        showKeyBoard();
    }

    /**
     * Show expand-able non-editable note field
     */
    private void makeExpandedNoteViewNonEditable() {
        // Locks the note editor, shows the pencil icon, hides the panel and the keyboard, and then
        // sets the window's soft input mode.
        edTxtNotes.setFocusable(false);
        edTxtNotes.setFocusableInTouchMode(false);
        imgSaveNote.setImageResource(R.drawable.ic_circular_pencil);
        imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
        viewEditableNote.setVisibility(View.INVISIBLE);
        dismissKeyBoard();
        getWindow().setSoftInputMode(16);

    }

    /**
     * Store record offline.
     */
    private void saveRecordOffline() {
        // Without offline permission nothing happens. Otherwise the local row is written as
        // NOT_SYNCED with a new time and a sync is scheduled after 2000 ms. ADD then goes back
        // unless a navigation intent is pending, EDIT takes a new baseline and returns to VIEW,
        // and a pending intent is started last with this screen finished.
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();

            FillUpProvider.updateByLocalId(sessionManager.getUserId(), fillUp, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                @Override
                public void onResult(int rowAffected) {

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
                            originalFillUp = fillUp.deepCopy();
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
     * Store fillUp record on cloud.
     */
    private void saveRecordOnline() {
        // Uploads attachments first, then adds or updates the record. A record whose cloud id is
        // -1 is added even in EDIT. Without a valid token nothing is sent.
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);

            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("token", token);
            queryMap.put("device_id", sessionManager.getDeviceId());
            queryMap.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            queryMap.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            // These parameters belong to the attachment upload, not to the record request.
            queryMap.put("cloud_id", "-1");
            queryMap.put("action_type", String.valueOf(RecordType.IMAGE));

            UploadAttachments uploadAttachments = new UploadAttachments();
            activityIndicator.showWithMessage(getResources().getString(R.string.uploading_image));
            uploadAttachments.start(fillUp.getAttachments(), queryMap, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(int current, int total) {

                    // current is zero-based, so the first of three files shows as 1 of 3.
                    Logger.d(TAG, "Image uploading " + (current + 1) + " Of " + total);
                    activityIndicator.showWithMessage(getResources().getString(R.string.image_uploading) + (current + 1) + getResources().getString(R.string.of) + total);
                }

                @Override
                public void onCompleted() {

                    // Add versus update is decided only after the uploads finish.
                    if (activityMode == ActivityMode.ADD || fillUp.getCloudId() == -1) {
                        startAddingRecordOnCloud();
                    } else {
                        startUpdatingRecordOnCloud();
                    }
                }
            });
        }
    }

    /**
     * Add record on cloud
     */
    private void startAddingRecordOnCloud() {
        // Posts the whole record as addFillUps; the response reaches onRequestListener and then
        // parseAddRecord. Numbers are sent through String.valueOf, so an odometer of 50320 is sent
        // as 50320.0.
        if (sessionManager.isOAuthTokenValid()) {
            String oauthToken = sessionManager.getOAuthToken(false);
            final Map<String, String> queryMap = new HashMap<>();
            queryMap.put("token", oauthToken);
            queryMap.put("device_id", sessionManager.getDeviceId());
            queryMap.put("fillup_id", String.valueOf(fillUp.getCloudId()));
            queryMap.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            queryMap.put("title", fillUp.getTitle());
            queryMap.put("fill_up_date", DateUtility.englishFormateDate(fillUp.getFillUpDate()));
            queryMap.put("odometer", String.valueOf(fillUp.getOdometer()));
            queryMap.put("last_odometer", String.valueOf(fillUp.getLastOdometer()));
            queryMap.put("volume", String.valueOf(fillUp.getVolume()));
            queryMap.put("rate", String.valueOf(fillUp.getRate()));
            queryMap.put("total_cost", String.valueOf(fillUp.getTotalCost()));
            queryMap.put("fill_up_type", fillUp.getFillUpType().name());
            queryMap.put("notes", fillUp.getNotes());
            // Advanced details and custom fields are sent as JSON text.
            queryMap.put("advance_details", fillUp.getAdvanceDetail().getJsonObject().toString());
            queryMap.put("attachment_ids", fillUp.getAttachmentIds());
            queryMap.put("custom_field_json", CustomField.getJsonObject(fillUp.getCustomFields()).toString());
            queryMap.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("addFillUps", RequestMaker.ResponseType.JSON, null, queryMap, null);
        } else {
            // Closes the indicator opened for the upload when the token is no longer valid.
            activityIndicator.dismiss();
        }

    }

    /**
     * Update record on cloud
     */
    private void startUpdatingRecordOnCloud() {
        // Same fields as the add request, posted as updateFillUps and handled by
        // parseUpdateRecord.
        if (sessionManager.isOAuthTokenValid()) {
            String oauthToken = sessionManager.getOAuthToken(false);
            final Map<String, String> queryMap = new HashMap<>();
            queryMap.put("token", oauthToken);
            queryMap.put("device_id", sessionManager.getDeviceId());
            queryMap.put("fillup_id", String.valueOf(fillUp.getCloudId()));
            queryMap.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            queryMap.put("title", fillUp.getTitle());
            queryMap.put("fill_up_date", DateUtility.englishFormateDate(fillUp.getFillUpDate()));
            queryMap.put("odometer", String.valueOf(fillUp.getOdometer()));
            queryMap.put("last_odometer", String.valueOf(fillUp.getLastOdometer()));
            queryMap.put("volume", String.valueOf(fillUp.getVolume()));
            queryMap.put("rate", String.valueOf(fillUp.getRate()));
            queryMap.put("total_cost", String.valueOf(fillUp.getTotalCost()));
            queryMap.put("fill_up_type", fillUp.getFillUpType().name());
            queryMap.put("notes", fillUp.getNotes());
            queryMap.put("advance_details", fillUp.getAdvanceDetail().getJsonObject().toString());
            queryMap.put("attachment_ids", fillUp.getAttachmentIds());
            queryMap.put("custom_field_json", CustomField.getJsonObject(fillUp.getCustomFields()).toString());
            queryMap.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your_record));
            requestMaker.postRequest("updateFillUps", RequestMaker.ResponseType.JSON, null, queryMap, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Delete record offline.
     */
    private void deleteRecordOffline(final FillUp fillUp) {

        // Marks the row DELETED locally instead of removing it, schedules a sync after 2000 ms and
        // goes back. The parameter hides the field of the same name.
        activityIndicator.show();

        FillUpProvider.updateByLocalId(sessionManager.getUserId(), fillUp, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int rowAffected) {

                activityIndicator.dismiss();
                notifyContentDataChanged(ActionType.DELETE);
                syncEngine.triggerRefresh(2000L);
                getOnBackPressedDispatcher().onBackPressed();

            }
        });

    }

    /**
     * Delete record on cloud
     */
    private void deleteRecordOnline(final FillUp fillUp) {

        // Sends deleteFillUps with its own listener, so the response skips onRequestListener.
        // Status 200 or 5013 removes the local row and goes back; the listed error codes close the
        // indicator and show an alert. Without a valid token nothing happens.
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);

            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("token", token);
            queryMap.put("device_id", sessionManager.getDeviceId());
            queryMap.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            queryMap.put("fillup_id", String.valueOf(fillUp.getCloudId()));
            queryMap.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.show();
            requestMaker.postRequest("deleteFillUps", RequestMaker.ResponseType.JSON, null, queryMap, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String url) {
                }

                @Override
                public void onResponse(String url, String response, Map<String, Object> queryMap) {

                    try {
                        JSONObject jObj = new JSONObject(response);

                        int statusCode = jObj.optInt("status_code");
                        String title = jObj.optString("title");
                        String message = jObj.optString("message");

                        if (statusCode == 200 || statusCode == 5013) {

                            FillUpProvider.deleteById(fillUp.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean isDeleted) {
                                    notifyContentDataChanged(ActionType.DELETE);
                                    getOnBackPressedDispatcher().onBackPressed();
                                }
                            });

                        } else if (statusCode == 5012) {

                            activityIndicator.dismiss();
                            showAlertMessage(title, message);

                        } else if (statusCode == 5014) {

                            activityIndicator.dismiss();
                            showAlertMessage(getResources().getString(R.string.alert), message);

                        } else if (statusCode == 5011) {

                            activityIndicator.dismiss();
                            showAlertMessage(title, message);

                        } else if (statusCode == 4001) {

                            activityIndicator.dismiss();
                            showAlertMessage(title, message);

                        }
                    } catch (JSONException e) {
                        // An unreadable response is logged and the indicator closes.
                        e.printStackTrace();

                        activityIndicator.dismiss();
                    }

                }

                @Override
                public void onError(String url, Exception e, Map<String, Object> queryMap) {

                    // A network error only closes the indicator.
                    activityIndicator.dismiss();
                }
            });
        }

    }

    /**
     * Generate list of folder information for all parent folder
     * from the specified folder to root level including folder name and id of that folder.
     */
    private void getAllFolderInformation(long folderId) {
        // Appends each ancestor in turn until folder id 0 or an unknown folder, so the list runs
        // from the given folder towards the top. Example: folder C whose parent B has parent 0
        // adds C, then B.
        if (folderId != 0) {
            Folder folder = FolderProvider.getFolderInformation(folderId, sessionManager.getUserId());
            if (folder != null) {
                folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                getAllFolderInformation(folder.getParentFolderId());
            }
        }
    }

    private void showAddCustomFieldDialog() {
        // Builds and shows the add-custom-field dialog only when none exists. The folder row is
        // shown only when the session holds a folder custom-field object. The radio buttons set
        // customFieldScope and folderId, and Save validates before calling addNewCustomField.
        if (addCustomFieldDialog == null) {
            addCustomFieldDialog = new Dialog(this);
            addCustomFieldDialog.setContentView(R.layout.layout_add_custom_field_option);
            addCustomFieldDialog.setCancelable(false);

            final TextView txtHeader = (TextView) addCustomFieldDialog.findViewById(R.id.txtAddCustomFieldOptionHeader);
            final TextView txtCustomFieldNameLabel = (TextView) addCustomFieldDialog.findViewById(R.id.txtCustomFieldNameLabel);
            final TextView txtSupportMessage = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessage);
            final TextView txtSupportMessageLink = (TextView) addCustomFieldDialog.findViewById(R.id.txtContactSupportMessageLink);
            final EditText edTxtCustomFieldNameView = (EditText) addCustomFieldDialog.findViewById(R.id.edTxtCustomFieldName);
            final Button btnCancel = (Button) addCustomFieldDialog.findViewById(R.id.btnCancelAddNewCustomField);
            final Button btnSave = (Button) addCustomFieldDialog.findViewById(R.id.btnSaveAddNewCustomField);
            final RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
            final RadioButton rbThisVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
            final RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);
            final RadioButton rbAllVehicleAllFolderRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);
            final Spinner spinnerFolder = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
            final RelativeLayout rltFolder = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);

            rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
            // With no folder object in the session the folder row is hidden.
            if (TextUtils.isEmpty(sessionManager.getFolderCustomFieldObject())) {
                rltFolder.setVisibility(View.GONE);
            } else {
                try {
                    rbAllVehicleAllFolderRecord.setVisibility(View.VISIBLE);
                    rltFolder.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(sessionManager.getFolderCustomFieldObject());
                    Folder folder = JsonParser.getFolderForCustomField(jsonObject);

                    // The list is rebuilt each time: the session's folder first, then its
                    // ancestors.
                    folderInformationList.clear();
                    folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));

                    getAllFolderInformation(folder.getParentFolderId());

                    ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_list, folderInformationList);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_list);
                    spinnerFolder.setAdapter(dataAdapter);
                    // The spinner stays disabled until the folder option is chosen.
                    spinnerFolder.setEnabled(false);
                } catch (JSONException e) {
                    // Malformed folder JSON is rethrown as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }

            rbAllVehicleAllRecord.setText(R.string.msg_add_custom_field_all_vehicle_in_garage_fill_ups);
            rbThisVehicleAllRecord.setText(String.format(getResources().getString(R.string.add_this_custom_field_to_all_fill) + " %s", vehicle.getDisplayName()));
            rbThisRecordOnly.setText(R.string.fill_up_record_only);
            rbAllVehicleAllFolderRecord.setText(getResources().getString(R.string.add_custom_fillup));

            Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));
            rbAllVehicleAllFolderRecord.setTypeface(myriadProRegular);
            txtCustomFieldNameLabel.setTypeface(myriadProRegular);
            txtSupportMessage.setTypeface(myriadProRegular);
            txtSupportMessageLink.setTypeface(myriadProRegular);
            rbAllVehicleAllRecord.setTypeface(myriadProRegular);
            rbThisVehicleAllRecord.setTypeface(myriadProRegular);
            rbThisRecordOnly.setTypeface(myriadProRegular);
            edTxtCustomFieldNameView.setTypeface(myriadProRegular);
            btnCancel.setTypeface(myriadProRegular);
            btnSave.setTypeface(myriadProRegular);
            // Record-only scope is the default, matching the checked radio button.
            rbThisRecordOnly.setChecked(true);
            customFieldScope = CustomFieldScope.CURRENT_RECORD;

            // Choosing any non-folder option resets folderId to 0 and unchecks the folder option;
            // choosing the folder option unchecks the other three.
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

            spinnerFolder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The spinner position indexes folderInformationList directly.
                    folderId = folderInformationList.get(i).getFolderId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                    if (b) {
                        customFieldScope = CustomFieldScope.CURRENT_FOLDER_ALL_RECORD;
                        spinnerFolder.setEnabled(true);
                        rbAllVehicleAllRecord.setChecked(false);
                        rbThisVehicleAllRecord.setChecked(false);
                        rbThisRecordOnly.setChecked(false);
                        // The background resource set next replaces this colour.
                        rltFolder.setBackgroundColor(Color.parseColor("#ffffff"));
                        rltFolder.setBackgroundResource(R.drawable.bg_edit_text_editable);
                    } else {
                        spinnerFolder.setEnabled(false);
                        rltFolder.setBackgroundColor(Color.parseColor("#DFDBDB"));
                        rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
                    }
                }
            });

            txtSupportMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog and opens a chooser for a mail app with a fixed recipient
                    // and subject; a toast shows when no app can take it.
                    addCustomFieldDialog.dismiss();
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(FillUpDetail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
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

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomFieldDialog.dismiss();
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation order: a scope must be set, then the name must not be blank; the
                    // untrimmed name is what gets sent.
                    if (customFieldScope == CustomFieldScope.NONE) {
                        showAlertMessage(R.string.alert, R.string.please_select_type);
                        return;
                    }
                    String keyName = edTxtCustomFieldNameView.getText().toString();
                    if (keyName.trim().length() == 0) {
                        edTxtCustomFieldNameView.setError(
                                getResources().getString(R.string.enter_custom_field_name));
                        return;
                    }
                    addNewCustomField(keyName, customFieldScope);
                }
            });

            // Clearing the reference on dismiss lets the next tap build the dialog again.
            addCustomFieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    addCustomFieldDialog = null;
                }
            });
            addCustomFieldDialog.show();
        }
    }

    private void addNewCustomField(String keyName, CustomFieldScope customFieldScope) {
        // Record-scoped fields are made locally with cloud id -1 and TEMP_CREATED status and are
        // added only to fillUp, so they count as an unsaved change. Wider scopes are created on
        // the server first; without a valid token nothing happens.
        if (customFieldScope == CustomFieldScope.CURRENT_RECORD) {
            CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1L, keyName, "", CustomFieldDataType.TEXT.toString(), "", false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
            fillUp.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }

        } else {
            if (sessionManager.isOAuthTokenValid()) {
                Map<String, String> requestParameter = new HashMap<String, String>();
                requestParameter.put("token", sessionManager.getOAuthToken(false));
                requestParameter.put("device_id", sessionManager.getDeviceId());
                // With no folder the vehicle id is sent; with a folder, -1 goes in its place and
                // folder_id carries the folder.
                if (folderId == 0) {
                    requestParameter.put("vehicle_id", vehicle.getVehicleId() + "");
                } else {
                    requestParameter.put("vehicle_id", -1 + "");
                }
                requestParameter.put("record_type", String.valueOf(RecordType.FUEL));
                requestParameter.put("lang", "en");
                requestParameter.put("folder_id", String.valueOf(folderId));
                requestParameter.put("field_type", customFieldScope.getValue());
                requestParameter.put("key_name", keyName);
                activityIndicator.showWithMessage(R.string.msg_adding_custom_field);
                requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, requestParameter, null, new OnRequestListener() {
                    @Override
                    public void onPreRequest(String tag) {

                    }

                    @Override
                    public void onResponse(String tag, String result, Map<String, Object> info) {
                        activityIndicator.dismiss();
                        try {
                            JSONObject mainJson = new JSONObject(result);
                            int statusCode = mainJson.getInt("status_code");
                            mainJson.getString("title");
                            String message = mainJson.getString("message");
                            if (statusCode == 200) {
                                JSONArray customFieldInfoArray = mainJson.getJSONArray("custom_field_info");
                                // The refreshed field definitions from the server are stored
                                // locally before the new field is used.
                                CustomFieldProvider.insertUpdate(customFieldInfoArray, DateUtility.getCurrentTimeInRoundedMillis());
                                long newAddedCustomFieldId = mainJson.getLong("new_added_custom_field_id");
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                                final CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), newAddedCustomFieldId, keyName, "", CustomFieldDataType.TEXT.toString(), "data", true, false, customFieldScope, FileStatus.SYNCED);

                                try {
                                    // Adding a copy to originalFillUp as well keeps isAnyChanges
                                    // from flagging a field that already exists on the server.
                                    CustomField originalCustomField = customField.deepCopy();
                                    fillUp.getCustomFields().add(customField);
                                    originalFillUp.getCustomFields().add(originalCustomField);
                                    addNewCustomView(customField);
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }

                            } else if (statusCode == 5014) {
                                addCustomFieldDialog.dismiss();
                                showAlertMessage(getResources().getString(R.string.alert), message);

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
                    public void onError(String tag, Exception error, Map<String, Object> info) {
                        activityIndicator.dismiss();
                        showAlertMessage(R.string.alert, R.string.network_error);
                    }
                });
            }
        }
    }

    private void deleteDefaultCustomField(final CustomField customField) {
        // Deletes a shared custom field on the server; on 200 the refreshed definitions are stored
        // and the row is removed locally. The indicator closes after every response or error.
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            Map<String, String> requestParameter = new HashMap<String, String>();
            requestParameter.put("token", sessionManager.getOAuthToken(false));
            requestParameter.put("device_id", sessionManager.getDeviceId());
            requestParameter.put("vehicle_id", vehicle.getVehicleId() + "");
            requestParameter.put("id", String.valueOf(customField.getCloudId()));

            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, requestParameter, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String tag) {

                }

                @Override
                public void onResponse(String tag, String result, Map<String, Object> info) {

                    try {
                        JSONObject mainJson = new JSONObject(result);
                        int statusCode = mainJson.getInt("status_code");
                        mainJson.getString("title");
                        String message = mainJson.getString("message");
                        if (statusCode == 200) {
                            JSONArray customFieldInfoArray = mainJson.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(customFieldInfoArray, DateUtility.getCurrentTimeInRoundedMillis());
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
                public void onError(String tag, Exception error, Map<String, Object> info) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.alert, R.string.network_error);
                }
            });
        }
    }

    //show alert message
    private void showAlertForNavigate(String title, String message, final ActivityType activityType) {
        // Discard-or-save prompt. The positive button, labelled No, discards: the original copy
        // replaces fillUp, then ADD goes back and EDIT redraws in VIEW. The negative button,
        // labelled Yes, validates title, odometer and mandatory custom fields before saving online
        // or offline.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (activityType) {
                    case FUEL: {
                        //Restore data from the original fill-up
                        try {
                            // If copying fails, fillUp keeps the edits.
                            fillUp = originalFillUp.deepCopy();
                        } catch (CopyException e) {
                            e.printStackTrace();
                        }

                        if (activityMode == ActivityMode.ADD) {
                            //Cancel adding, go back
                            getOnBackPressedDispatcher().onBackPressed();
                            overridePendingTransition(0, 0);
                        } else {
                            //Cancel editing, so set data in view mode
                            activityMode = ActivityMode.VIEW;
                            setDataOnView();
                            manageActivityMode();
                        }
                    }
                    break;
                }
            }
        }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                if (TextUtils.isEmpty(fillUp.getTitle())) {
                    edTxtFillUpTitle.setError(getResources().getString(R.string.title_required));
                    return;
                }
                if (fillUp.getOdometer() <= fillUp.getLastOdometer()) {
                    if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                        showAlertMessage(R.string.alert, R.string.current_hour_should);
                    } else {
                        showAlertMessage(R.string.alert, R.string.current_odometer_should);
                    }
                    return;
                }

                // A mandatory custom field with an empty value blocks the save, and the alert
                // names the field.
                if (fillUp.getCustomFields().size() > 0) {
                    for (CustomField customField : fillUp.getCustomFields()) {
                        if (customField.isMandatory()) {
                            if (TextUtils.isEmpty(customField.getValue())) {
                                String message = customField.getName() + getResources().getString(R.string.cant_not_be_blank);
                                showAlertMessage(getResources().getString(R.string.alert), message);
                                return;
                            }
                        }
                    }
                }

                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    // call API
                    saveRecordOnline();
                } else {
                    // save offline
                    saveRecordOffline();
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void showAlertForDeleteCustomField(final CustomField customField) {

        // The message depends on the field's scope. Record-scoped fields are removed locally, and
        // the others through the server.
        String NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.are_you_sure_want_to_delete);
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.current_folder);
        } else {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.data_associated);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.alert).setMessage(NO_DELETION_DUE_TO_PENDING_DATA).setCancelable(false)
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


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    private void showRecordDeleteAlert(String messageHeader, String messageBody, FillUp fillUp) {
        // Online, deletes go through the server; offline they run locally only with offline
        // permission, and otherwise the tap does nothing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(messageHeader).setMessage(messageBody).setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(fillUp);
                        } else if (FillUpDetail.this.hasOfflinePermission(FillUpDetail.this.vehicle)) {
                            deleteRecordOffline(fillUp);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Attaches the shared tabGridAdapter and marks the first tab named Fuel or Combustible as
     * selected; tab clicks go to onItemClick.
     */
    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView tabView = (GridView) findViewById(R.id.gridview);
        tabView.setAdapter(tabGridAdapter);
        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Fuel") || tabItem.getTabName().equalsIgnoreCase("Combustible")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
        tabView.setOnItemClickListener(this);
    }

    private void setReminderBadge(int reminderBadge) {
        // A zero count leaves the adapter's badge as it was.
        if (reminderBadge != 0)
            tabGridAdapter.setReminderBadge(reminderBadge);
    }

    private void showKeyboard(Context context, final EditText editText) {
        // Requests focus when it is missing and posts the keyboard request, so it runs after the
        // view has handled the focus change.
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

    public void onTabClick(View view) {

    }

    private void filter(final String keyword, final String field, String sectionId) {
        // Looks up stored values of a fill-up column matching the keyword and shows them under the
        // focused field after 100 ms; empty text or no matches closes the popup. The section id
        // passes through to MetaDataProvider unchanged.
        if (TextUtils.isEmpty(keyword)) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } else {
            MetaDataProvider.findAllValues("fillupNew", field, keyword, sectionId, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> itemList, int totalCount) {
                    if (itemList.size() != 0) {
                        suggestionAdapter.filterList(itemList);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (edTxtNotes.hasFocus()) {
                                    // The offsets are in pixels: 40 to the left and 18 down from
                                    // the field.
                                    popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                                } else if (edTxtFillUpTitle.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpTitle, -40, 18);
                                } else if (edTxtFuelBrand.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelBrand, -40, 18);
                                } else if (edTxtFuelType.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelType, -40, 18);
                                } else if (edTxtFillUpLocation.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpLocation, -40, 18);
                                } else if (etSuggestionCustomFieldValue.hasFocus()) {
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                                }
                            }
                        }, 100);
                    } else {
                        // With no matches the list is emptied and the popup closed.
                        suggestionAdapter.suggestionList.clear();
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    private void suggestionInitPop() {

        // Creates the suggestion popup once, at full width, with a list and a Dismiss button.
        // Dismiss closes the popup and removes the suggestion watcher of the focused field (for
        // custom values, the one held in etSuggestionCustomFieldValue), so that field offers no
        // more suggestions while this screen lives.
        View suggestionView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
        popupWindow = new PopupWindow(suggestionView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        suggestionRecyclerView = (RecyclerView) suggestionView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = (Button) suggestionView.findViewById(R.id.btnDismiss);
        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(mLayoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface regularTypeface = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(regularTypeface);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                // With no focused view, only the popup closes.
                View currentFocus = getCurrentFocus();
                if (currentFocus == null) {
                    return;
                }

                // stop suggesting for the field that currently has focus
                switch (currentFocus.getId()) {
                    case R.id.edTxtFillUpTitle:
                        edTxtFillUpTitle.removeTextChangedListener(titleWatcher);
                        break;
                    case R.id.edTxtFuelType:
                        edTxtFuelType.removeTextChangedListener(fuelTypeWatcher);
                        break;
                    case R.id.edTxtFuelBrand:
                        edTxtFuelBrand.removeTextChangedListener(fuelBrandWatcher);
                        break;
                    case R.id.edTxtFillUpLocation:
                        edTxtFillUpLocation.removeTextChangedListener(fuelLocationWatcher);
                        break;
                    case R.id.edTxtNotes:
                        edTxtNotes.removeTextChangedListener(notesWatcher);
                        break;
                    case R.id.edTxtCustomFieldValue:
                        etSuggestionCustomFieldValue.removeTextChangedListener(customFieldValueWatcher);
                        break;
                }
            }
        });

        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        // Taps on suggestions go to onItemClickedListener.
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }

    /**
     * Tab bar clicks. Outside VIEW, pending edits are applied first so the isAnyChanges result
     * passed to changeTab reflects the screen; each tab name is matched in English and Spanish.
     * More raises or lowers the bar, and unknown names are custom sections that open ViewTripLog
     * after their section id is stored in the session.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null)
            popupWindow.dismiss();

        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }

        final ImageView imgTabReminder = (ImageView) view.findViewById(R.id.tabReminder);

        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);

        switch (tabItem.getTabName()) {
            case "Servicio":
            case "Service": {
                Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Combustible":
            case "Fuel":
                // The Fuel tab is this screen, so nothing happens.
                break;
            case "Notas":
            case "Notes": {
                Intent intent = new Intent(getApplicationContext(), NoteList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Más":
            case "More":
                if (!isTabBarExpanded) {

                    // Expanding animates bottomMargin to 0 over 300 ms. Collapsing returns it to
                    // the margin dimension chosen by tab count, using the same threshold of 10 as
                    // the vehicle callback.
                    ValueAnimator animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    animator.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imgTabReminder.setImageResource(R.drawable.ic_more_down);
                    });
                    animator.setDuration(300);
                    animator.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator animator;
                    if (tabGridAdapter.getCount() > 10) {
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));

                    animator.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imgTabReminder.setImageResource(R.drawable.ic_more_up);
                    });
                    animator.setDuration(300);
                    animator.start();
                    isTabBarExpanded = false;
                }
                break;
            case "Work Orders":
            case "Orden de trabajo": {
                Intent intent = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Reminders":
            case "Recordatorios": {
                Intent intent = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Garage":
            case "Garaje": {
                Intent intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.Garage.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Inspections":
            case "Inspecciones": {
                Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "GloveBox":
            case "Guantera": {
                Intent intent = new Intent(getApplicationContext(), GloveBoxList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            default: {
                // The section id is stored in the session before the screen changes.
                sessionManager.setSectionId(tabItem.getSectionId());

                Intent intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.ViewTripLog.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
        }
    }


    private void openItemPickerDialog(EditText edTxtCategory, String fieldValue, String dialogTitle, List<String> dataSource) {
        // Single-choice picker for drop-down custom fields; picking writes the option into the
        // given field and clears its focus. Nothing happens while a picker is already open.
        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(FillUpDetail.this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) mUnitTypeDialog.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(dialogTitle);
            ListView listViewSpinner = (ListView) mUnitTypeDialog.findViewById(R.id.listViewSpinner);

            PickerAdapter myArrayAdapter = new PickerAdapter(FillUpDetail.this, fieldValue, dataSource);
            listViewSpinner.setAdapter(myArrayAdapter);
            // Scrolls the list to the adapter's selected index.
            listViewSpinner.setSelection(myArrayAdapter.getSelectedIndex());

            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                mUnitTypeDialog.dismiss();
                myArrayAdapter.setSelectedIndex(position);
                edTxtCategory.setText(dataSource.get(position));
                edTxtCategory.clearFocus();
            });

            imgClose.setOnClickListener(v -> {
                //Close dialog
                mUnitTypeDialog.dismiss();
                // Both ways of closing reset the field, so the next call builds a new dialog.
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> {
                // allow the dialog to be created again on the next call
                mUnitTypeDialog = null;
            });
            mUnitTypeDialog.show();
        }
    }

    private void filter(final String entityName, final String keyword, final String field, String sectionId) {
        // Same as the three-argument filter, but for any entity name and anchored under the field
        // with no horizontal offset and a vertical offset from Utility.getDimensionInDipUnit(2,
        // ...).
        if (TextUtils.isEmpty(keyword)) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } else {
            MetaDataProvider.findAllValues(entityName, field, keyword, sectionId, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> itemList, int totalCount) {
                    if (itemList.size() != 0) {
                        suggestionAdapter.filterList(itemList);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (edTxtNotes.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtNotes, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFillUpTitle.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpTitle, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFuelBrand.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelBrand, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFuelType.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelType, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFillUpLocation.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpLocation, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (etSuggestionCustomFieldValue.hasFocus()) {
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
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
    }}
