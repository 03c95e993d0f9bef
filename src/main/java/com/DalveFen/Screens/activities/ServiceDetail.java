/*
 * Shows, creates and edits one service record of the current vehicle, with its parts, labour, tax
 * and custom fields. onResume loads the vehicle, and the vehicle callback calls loadRecords to
 * read or insert the record. serviceOnDataListCallBack keeps that record in service, deep-copies
 * it into originalService and calls setDataOnView, which fills the views and ends in
 * manageActivityMode. activityMode (ADD, EDIT or VIEW) decides which views are editable and how
 * costs are formatted, and text watchers call addTotal to recompute totals. Saving runs
 * applyChanges to copy the views into service and compares its JSON with originalService. It then
 * either uploads attachments and posts the record, or stores it locally as not synced.
 */
package com.DalveFen.Screens.activities;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.ServiceInventoryPartsDetails;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.SessionManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import androidx.recyclerview.widget.RecyclerView;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import com.DalveFen.Screens.support.Utility;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.providers.MetaDataProvider;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.providers.WorkOrderProvider;
import android.view.MotionEvent;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import org.json.JSONArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.support.JsonParser;
import java.util.Arrays;
import android.content.ActivityNotFoundException;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.ServicePerformed;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.Logger;
import android.content.Context;
import android.widget.GridView;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.InventoryProvider;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.DalveFen.Screens.adapters.InventoryAdapter;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.newmodelsinspection.DoubleTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import java.io.StringReader;
import java.util.Date;
import java.util.Locale;

/**
 * ServiceDetail shows a service record and lets the user edit its values and costs.
 */
public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Log tag passed to Logger when an inventory lookup throws.
     */
    private static final String TAG = ServiceDetail.class.getName();
    /**
     * id is the local row id of the record; it is reassigned when a copy is made or a record is
     * loaded. workOrderId and workOrderNumber come from intent extras and are only stamped onto a
     * new record in ADD mode.
     */
    private long id, workOrderId, workOrderNumber;
    /**
     * Created in setDataOnView with the record's date, or today's date when there is none, as its
     * first selection. It is shown from the service date click and from the title's Next key.
     */
    private DatePickerDialog datePickerDialog;
    private ImageButton tabMoreOption;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord, imgBtnAttachment, imgBtnDeItemizeCost;
    private Handler handler;
    private Runnable runnable;
    /**
     * A single background thread, created in onCreate and shut down in onDestroy. It reads the
     * inventory catalogue from InventoryProvider so the UI thread is not blocked.
     */
    private ExecutorService executorService;
    /**
     * Total shown in the collapsed cost label. addTotal, both upper-total watchers and
     * formatNumberAndSetValues write it; the arrow toggle and manageActivityMode read it to build
     * the label text.
     */
    private double totalCostForLabel;
    private Button btnSaveRecord, btnSaveBottom, btnCancelEditedRecord, btnAddCustomField, btnItemizeCost, btnAddOtherCostField, btnWorkOrderView;
    private TextInputLayout textInputLayoutServiceDate, textInputLayoutOdometer, textInputLayoutShop, textILPartCost, textILLabourCost;
    /**
     * Scope picked in the add-custom-field dialog. The dialog sets it to CURRENT_RECORD when it
     * opens, so the NONE check on save only fires if that default is later undone.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
    private LinearLayout lltDynamic, lltCustomFieldViewGroup, lltDynamicOtherParts, lltHeaderForOtherPartsManually, lltLabourInfo, lltAttachment, lltLabourInfoHeader;
    private LinearLayout rltParts;
    private RelativeLayout rltLeftActions;
    private RelativeLayout rltRightActions, rltLabourCost, rltRate, rltHour, rltAdd, rltPartsCost, rltArrowLabel, rltOtherCost, rltItemize;
    private RelativeLayout rltTax, rltWholeLayout, rltTabBar;
    private TextView txtServiceDate, txtOdometer, txtTotalPrice, txtVehicleName, txtRecordTitle, txtShop, txtCostLabel, txtViewAttachment;
    private EditText edTxtServiceDate, edTxtServiceTitle, edTxtOdometer, edTxtRate, edTxtHour, edTxtLabourCost, edTxtPartsCost, edTxtOtherCost, edTxtTotalCost, edTxtTotalCostUpper, edTxtTax, edTxtShop, edTxtWorkOrderNumber, edTxtNotes, etOtherPartValues;
    private TextInputLayout edTxtTaxCost, edTxtOther;
    private TextInputLayout tILTitle, tILTotalCost, tILTotalCostUpper;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Insertion order matters: parseUpdateRecord pairs these views with the server's custom fields
     * by position, which a LinkedHashMap keeps stable.
     */
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * Rows for manually entered parts. A removed row stays here with DELETED status, so addTotal
     * and applyChanges skip keys in that state.
     */
    private Map<CustomField, CustomView> customFieldViewMapOtherCost = new LinkedHashMap<>();
    /**
     * Fields whose rows were removed from the screen. parseUpdateRecord drops them from
     * customFieldViewMap before re-keying the remaining views.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    /**
     * Decimal input filter built in initView and attached to cost and odometer fields in ADD and
     * EDIT modes.
     */
    InputFilter filter;
    /**
     * Set when an add completes while the activity is stopped; onResume then finishes the screen
     * if it is still in ADD mode.
     */
    boolean isFinish;
    /**
     * True between onResume and onStop; parseAddRecord reads it to choose between going back now
     * and deferring through isFinish.
     */
    private boolean isActivityRunning;
    /**
     * Read from the IS_REMINDER_DETAILES_PAGES extra. When true, sync is turned off in onCreate,
     * and after saving or discarding the screen opens ServiceList instead of going back.
     */
    private boolean isReminderPages;
    /**
     * True while a getInventoryPartsInfo request is outstanding; the inventory dialog and the row
     * plus and minus buttons refuse to work until parseGetAllParts clears it.
     */
    private boolean isInventoryLoading;
    private boolean isHideForLabour;
    /**
     * True while the cost details section is expanded (rltParts visible). It is toggled by the
     * arrow row and reset to false in VIEW mode.
     */
    private boolean isHideForParts;
    /**
     * Tracks whether the More tab has slid the tab bar fully into view.
     */
    private boolean isTabBarExpanded;
    /**
     * Set when the screen is opened from a work order. addTotal then shows the work order's total
     * instead of the computed sum, and saving or discarding returns to ServiceList.
     */
    private boolean isComeFromWorkOrder;
    /**
     * True while a row's plus or minus button is loading the inventory catalogue in the
     * background; openAddInventoryDialog then polls instead of starting a second load.
     */
    private boolean isPlusMinusClick;
    private Dialog addCustomFieldDialog;
    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    private SuggestionAdapter suggestionAdapter;
    private TextView txtNote, txtNoteValue, txtAddPlus;
    private ImageView imgExpandNote, imgCancelNote, imgSaveNote, imgArrowPartsInfoLabelRlt;
    private RadioButton radioHourly, radioFixed;
    private RadioGroup radioGroup;
    private Intent intent;
    private Vehicle vehicle;
    /**
     * service is the working copy that applyChanges writes into. originalService is a deep copy
     * taken after each load or save, and isAnyChanges compares the two.
     */
    private Service service, originalService;
    private ActivityIndicator activityIndicator;
    /**
     * Backing list handed to SuggestionAdapter in initView; filter() replaces its content through
     * filterList.
     */
    private List<String> stringList;
    /**
     * The text custom-field value box that suggestions currently target. It is reassigned by
     * addNewCustomView and by customFieldValueWatcher when a value box has focus.
     */
    private EditText etSuggestionCustomFieldValue;
    /**
     * Maps each inventory row view to the part it shows. inventoryShow rebuilds it, and the plus
     * and minus handlers use it to find the clicked row's part.
     */
    private final HashMap<View, InventoryPartsDetails> hashMapInventory = new HashMap<>();
    private String reminderNotes = "";
    private DrawerLayout drawerLayout;
    private RelativeLayout.LayoutParams tabBarParams;
    /**
     * Cost details passed from a work order. When non-null, serviceOnDataListCallBack copies them
     * onto the loaded record before taking the baseline copy.
     */
    private ServiceInventoryPartsDetails inventoryPartsDetails = null;
    private ActivityMode activityMode;
    /**
     * Sent as cost_info_id on save. It comes from the bundle for work-order launches and from the
     * loaded record otherwise.
     */
    private String serviceTitle, costInfoId = "";
    private View viewEditableNote, viewDividerLabourCost, viewDividerParts, viewDividerTotalCost, viewDividerHours, viewDividerRate, viewDividerOtherCost, viewDividerTaxCost;
    /**
     * Suggestion drop-down created in suggestionInitPop during onCreate. Many handlers check
     * isShowing and dismiss it before acting.
     */
    private PopupWindow popupWindow = null;
    private String notesFromBundle = "";
    private double workOrderOdometer;

    /**
     * Receives the vehicle from VehicleProvider. It adds a tab for each custom section, updates
     * the name and badges, then calls loadRecords; an empty result closes the screen.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> itemList, int totalCount) {
            if (itemList.size() > 0) {
                vehicle = itemList.get(0);
                // Each custom section becomes a runtime tab carrying its section id; onItemClick's
                // default case stores that id and opens ViewTripLog.
                if (vehicle.getCustomSectionList().size() > 0) {
                    for (CustomSections customSections : vehicle.getCustomSectionList()) {
                        TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state, Color.parseColor("#CD2D2D"), Color.parseColor("#4F4F4F"));
                        tabItem.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(tabItem);
                    }
                }
                txtVehicleName.setText(vehicle.getDisplayName());
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
                // loadRecords reads vehicle ids and the distance unit, so it runs only after
                // vehicle is set.
                loadRecords();
            } else {
                // No vehicle matched the session's vehicle id, so there is nothing to show.
                finish();
            }
            // With more than 10 tabs the bar uses a taller height and a different hidden margin.
            // The More tab's collapse animation uses the same dimension.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams((tabBarParams));
                rltTabBar.requestLayout();

            }
        }
    };

    /**
     * Receives the record that loadRecords read or inserted, then prepares it for display. Only
     * results reported with totalCount -1 are applied.
     */
    OnDataListCallBack<Service> serviceOnDataListCallBack = new OnDataListCallBack<Service>() {
        @Override
        public void onItemListLoad(List<Service> itemList, int totalCount) {
            if (itemList.size() > 0) {
                if (totalCount == -1) {
                    service = itemList.get(0);
                    // In ADD mode costInfoId keeps the value from the bundle; otherwise it takes
                    // the record's own id.
                    if (activityMode != ActivityMode.ADD) {
                        costInfoId = service.getCostInfoId();
                    }
                    // A freshly inserted record receives the title, notes and work order link that
                    // the launching screen passed in.
                    if (activityMode == ActivityMode.ADD) {
                        service.setTitle(serviceTitle);
                        service.setNotes(reminderNotes);
                        service.setWorkOrderId(workOrderId);
                        service.setWorkOrderNo(workOrderNumber);
                    }
                    // Requests predictive values for each custom field, keyed by the field's cloud
                    // id. parseGetAllPredictive stores the response so filter() can later find it
                    // under that id.
                    for (CustomField salePrice : service.getCustomFields()) {
                        if (vehicle != null) {
                            loadSearchPredictiveText("custom_field_keys", "", salePrice.getCloudId() + "");
                        }
                    }
                    try {
                        // From a work order, the bundle's costs, odometer and notes replace the
                        // record's before the copy is taken. That way they form the baseline and
                        // do not count as unsaved changes.
                        if (inventoryPartsDetails != null) {
                            service.inventoryParts = inventoryPartsDetails;
                            service.setTax(inventoryPartsDetails.tax);
                            service.setTotalCost(inventoryPartsDetails.totalCost);
                            service.setOther(inventoryPartsDetails.other_cost);
                            service.setOdometer(workOrderOdometer);
                            service.setNotes(notesFromBundle);
                            // The deep copy is the baseline isAnyChanges compares against; id is
                            // refreshed so later saves and copies target this row.
                            originalService = service.deepCopy();
                            id = service.getId();
                            setDataOnView();
                        } else {
                            originalService = service.deepCopy();
                            id = service.getId();
                            setDataOnView();

                        }
                    } catch (CopyException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Registered as a field initializer because registerForActivityResult has to run before the
     * activity reaches the started state. It receives the attachment list back from
     * AttachmentDetail.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled result leaves the record's attachments unchanged.
            if (result.getResultCode() == Activity.RESULT_OK) {

                ArrayList<Attachment> attachments = result.getData().getParcelableArrayListExtra("ATTACHMENTS");
                boolean isAttachmentChange = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);
                // The list is cleared and refilled rather than replaced, so any holder of
                // service's attachment list sees the new content.
                service.getAttachments().clear();
                service.getAttachments().addAll(attachments);
                // In VIEW mode, a changed attachment set moves the screen to EDIT so Save becomes
                // available.
                if (activityMode == ActivityMode.VIEW) {
                    if (isAttachmentChange) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
                // The first attachment becomes the thumbnail; focus is cleared so no field keeps
                // the keyboard up after returning.
                if (service.getAttachments().size() != 0) {
                    Attachment attachment = service.getAttachments().get(0);
                    ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, null, imgBtnAttachment, RecordType.SERVICE, 0.7f);
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                } else {
                    // The image is cleared to 0 before the placeholder is set.
                    imgBtnAttachment.setImageResource(0);
                    imgBtnAttachment.setImageResource(R.drawable.ic_place_holder);
                }
            }
        }
    });


    //Copies the upper total cost into the total cost field
    TextWatcher upperWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty upper field counts as 0.0 so parseDouble gets a number; for example,
            // clearing the field writes "0.0" into edTxtTotalCost.
            String stringText = s.toString();
            if (stringText.isEmpty()) {
                stringText = "0.0";
            }
            // The collapsed label then shows the typed total, and the lower total field mirrors
            // it.
            totalCostForLabel = Double.parseDouble(stringText);
            edTxtTotalCost.setText(stringText);

        }
    };

    /**
     * Attached to edTxtTotalCost. It only keeps totalCostForLabel in step and does not write back
     * to the upper field, because upperWatcher already writes into edTxtTotalCost.
     */
    TextWatcher upperWatcher1 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String stringText = s.toString();
            if (stringText.isEmpty()) {
                stringText = "0.0";
            }
            totalCostForLabel = Double.parseDouble(stringText);
        }
    };
    /**
     * Asks for note suggestions from the "receipt" table, column "details", while the notes editor
     * has focus outside VIEW mode.
     */
    TextWatcher notesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode != ActivityMode.VIEW) {
                // The focus check keeps text set by code, such as setDataOnView filling the note,
                // from querying suggestions.
                if (edTxtNotes.equals(getCurrentFocus())) {
                    filter("receipt", s.toString(), "details", "");
                }
            }
        }
    };

    /**
     * Attached to each manual part's value box, so a new unit × quantity product is included in
     * the totals straight away.
     */
    TextWatcher customFieldValueOtherWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode != ActivityMode.VIEW) {
                addTotal(0);

            }
        }
    };

    /**
     * Looks for the custom field value box that has focus and uses that field's cloud id both as
     * the column and the like argument of filter().
     */
    TextWatcher customFieldValueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode != ActivityMode.VIEW) {
                // If no value box has focus, keyID stays empty and filter() searches with an empty
                // column.
                String keyID = "";
                for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMap.entrySet()) {
                    CustomView customView = customFieldCustomViewEntry.getValue();
                    CustomField customField = customFieldCustomViewEntry.getKey();
                    // The focused box is also remembered in etSuggestionCustomFieldValue, so a
                    // chosen suggestion is written back into it.
                    if (customView.edTxtCustomFieldValue.hasFocus()) {
                        etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                        keyID = String.valueOf(customField.getCloudId());
                    }
                }
                filter("custom_field_keys", s.toString(), keyID, keyID);
            }
        }
    };

    /**
     * Recomputed from scratch by each addTotal call; applyChanges stores totalCostInventory on the
     * record.
     */
    private double totalCostInventory = 0.0;
    private double totalOtherCost = 0.0;

    /**
     * Shop suggestions come from the "receipt" table, column "shop", and only while the shop field
     * has focus.
     */
    TextWatcher shopWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode != ActivityMode.VIEW) {
                if (edTxtShop.equals(getCurrentFocus())) {
                    filter("receipt", s.toString(), "shop", "");
                }
            }
        }
    };

    /**
     * Title suggestions come from the "receipt" table, column "nickname", and only while the title
     * field has focus.
     */
    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (activityMode != ActivityMode.VIEW) {
                if (edTxtServiceTitle.equals(getCurrentFocus())) {
                    filter("receipt", s.toString(), "nickname", "");
                }
            }
        }
    };

    /**
     * Click handler for custom field rows. Each view carries its CustomField as the tag, set in
     * addNewCustomView, so the handler knows which field was tapped.
     */
    View.OnClickListener customFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            CustomField customField = (CustomField) view.getTag();

            switch (view.getId()) {
                case R.id.edTxtCustomFieldKey:
                    // Tapping a field's name only enters EDIT for record-scoped fields; names of
                    // wider-scoped fields are not editable here.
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

                case R.id.imgBtnRemoveCustomField:
                    showAlertForDeleteCustomField(customField);
                    break;
            }
        }
    };
    /**
     * Click handler for manual part rows. In VIEW mode a tap enters EDIT; otherwise it only brings
     * up the keyboard for the tapped box.
     */
    View.OnClickListener customFieldClickListenerOtherParts = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            CustomField customField = (CustomField) view.getTag();

            switch (view.getId()) {
                case R.id.edTxtCustomFieldKey:
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        showKeyboard(getApplicationContext(), (EditText) view);
                    }
                    break;
                case R.id.edTxtCustomFieldValue:
                case R.id.edTxtQuantityKey:
                case R.id.edTxtUnitKey:
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        showKeyboard(getApplicationContext(), (EditText) view);
                    } else {
                        showKeyboard(getApplicationContext(), (EditText) view);
                    }
                    break;

                case R.id.imgBtnRemoveCustomField:
                    // Removal is confirmed first; removeCustomViewOtherParts then marks the row
                    // DELETED and recomputes totals.
                    String message = getResources().getString(R.string.are_you_sure_want_to_delete);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                    builder
                            .setTitle(R.string.alert)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    removeCustomViewOtherParts(customField);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    break;
            }
        }
    };


	/**
	 * Handles the keyboard action key for the fields it is attached to. Returning true consumes
	 * the action; false lets the system move focus as usual.
	 */
	TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
	{

		@Override
		public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
		{

			switch (textView.getId())
			{
				case R.id.edTxtServiceTitle:
					// From the title, Next skips straight to the date picker, because the date
					// field is not focusable for typing.
					if (id == EditorInfo.IME_ACTION_NEXT)
					{
						if (popupWindow.isShowing())
							popupWindow.dismiss();
						hideSoftKeyboard(ServiceDetail.this);
						edTxtServiceDate.requestFocus();
						datePickerDialog.show();
						return true;
					}

					break;

				// For the shop field the popup is closed but false is returned, so the default
				// Next focus move still happens.
				case R.id.edTxtShop:
					if (id == EditorInfo.IME_ACTION_NEXT)
					{
						if (popupWindow.isShowing())
							popupWindow.dismiss();
					}

					break;
			}
			return false;
		}
	};


	/**
	 * Recomputes totals only while etOtherPartValues has focus, so values written by code during
	 * formatting do not trigger it.
	 */
	TextWatcher partsCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == etOtherPartValues)
				addTotal(0.0);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};


	/**
	 * While the rate has focus, the labour cost is rate × hours cut down to whole cents. For
	 * example, rate 12.5 and hours 1.35 give 16.875; floor(1687.5) / 100 = 16.87.
	 */
	TextWatcher rateTextChangeWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtRate)
			{
				String newRate = inputValue.toString();
				String hour = edTxtHour.getText().toString();
				try
				{
					double labourCost = Double.parseDouble(newRate) * Double.parseDouble(hour);
					double floor = (Math.floor(labourCost * 100.0) / 100.0);
					edTxtLabourCost.setText(String.valueOf(floor));
					addTotal(0.0);
				} catch (Throwable throwable)
				{
					throwable.printStackTrace();
					edTxtLabourCost.setText("");
					addTotal(0.0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};


	/**
	 * Same product as the rate watcher, driven by the hours box; for example, 2 hours at rate 40
	 * writes 80.0 into labour cost.
	 */
	TextWatcher hourTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtHour)
			{
				String rate = edTxtRate.getText().toString();
				String newHour = inputValue.toString();
				try
				{
					double labourCost = Double.parseDouble(rate) * Double.parseDouble(newHour);
					double floor = (Math.floor(labourCost * 100.0) / 100.0);
					edTxtLabourCost.setText(String.valueOf(floor));
					addTotal(0.0);
				} catch (Throwable throwable)
				{
					throwable.printStackTrace();
					addTotal(0.0);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};


	/**
	 * Typing in the other-cost box recomputes totals; the focus check ignores values set by code.
	 */
	TextWatcher otherCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtOtherCost)
			{
				String newOtherCost = inputValue.toString();
				addTotal(0.0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
		                              int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};


	/**
	 * Typing in the tax box recomputes totals; the focus check ignores values set by code.
	 */
	TextWatcher taxCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtTax)
			{
				String newTax = inputValue.toString();
				addTotal(0.0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
		                              int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};


	/**
	 * A labour cost typed directly, with no rate and hours, also feeds the totals through
	 * addTotal.
	 */
	TextWatcher labourCostTextChangeWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable inputValue)
		{
			if (getCurrentFocus() == edTxtLabourCost)
			{
				String labourCost = inputValue.toString();
				addTotal(0.0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
		                              int arg2, int arg3)
		{

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{

		}
	};


	/**
	 * Stores the picked date on the record and shows it as, for example, "Mar 05, 2021".
	 * Calendar.set keeps the current time of day, and the zero-based month from DatePicker matches
	 * Calendar's.
	 */
	private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener()
	{

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
		{
			Calendar cal = Calendar.getInstance();
			cal.set(selectedYear, selectedMonth, selectedDay);

			service.setServiceDate(cal.getTime());

			String formattedServDate = DateUtility.formatDate("MMM dd, yyyy", service.getServiceDate());
			edTxtServiceDate.setText(formattedServDate);
			// After a date is picked, focus moves on to the odometer with the cursor placed at the
			// end.
			edTxtOdometer.requestFocus();
			edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
		}
	};


	/**
	 * The screen's shared request listener, set in onResume and removed in onDestroy. It routes
	 * each response to a parser by request identifier.
	 */
	OnRequestListener onRequestListener = new OnRequestListener()
	{

		@Override
		public void onPreRequest(String requestIdentifier)
		{
		}

		@Override
		public void onResponse(String requestIdentifier, String responseString, Map<String, Object> options)
		{
			try
			{
				JSONObject responseJson = new JSONObject(responseString);

				if (requestIdentifier.equalsIgnoreCase("addServices"))
				{
					parseAddRecord(responseJson);
				} else if (requestIdentifier.equalsIgnoreCase("getInventoryPartsInfo"))
				{
					parseGetAllParts(responseString);
				} else if (requestIdentifier.equalsIgnoreCase("updateServices"))
				{
					// updateServices is the only case handled inline: after a 200 response, a
					// pending target intent stored by saveRecordOnlineOrOffline is opened and this
					// screen closes.
					parseUpdateRecord(responseJson);
					if (intent != null && responseJson.optInt("status_code") == 200)
					{
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finish();
					}
				} else if (requestIdentifier.equalsIgnoreCase("searchPredictiveText"))
				{
					parseGetAllPredictive(responseString);
				} else
				{
					activityIndicator.dismissWithMessage(R.string.fail);
					showAlertMessage("Alert", "message");
				}
			} catch (JSONException e)
			{
				activityIndicator.dismissWithMessage(R.string.fail);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String requestIdentifier, Exception error, Map<String, Object> options)
		{
			// Only save failures alert the user; failed predictive or inventory requests end
			// quietly.
			if (requestIdentifier.equalsIgnoreCase("addServices") || requestIdentifier.equalsIgnoreCase("updateServices"))
			{
				activityIndicator.dismiss();
				showAlertMessage(R.string.alert, R.string.network_error_message_default);
			}
		}
	};


	/**
	 * Folder chain shown in the custom field dialog's spinner, ordered from the starting folder up
	 * through its parents.
	 */
	private List<FolderInformation> folderInformationList = new ArrayList<FolderInformation>();

	/**
	 * Folder chosen in the spinner; 0 means no folder, and addNewCustomField then sends the
	 * vehicle id instead of -1.
	 */
	private long folderId = 0;

	private RecyclerView suggestionRecyclerView = null;

	private Button btnDismiss = null;

	/**
	 * Handles a tap on a suggestion row and writes that suggestion into whichever field has focus.
	 */
	OnItemClickedListener onItemClickedListener = new OnItemClickedListener()
	{
		@Override
		public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View itemView)
		{

		}

		@Override
		public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position)
		{

			popupWindow.dismiss();
			dismissKeyBoard();

			try
			{
				// Focus is cleared before setText, so the focus-gated watchers do not run a new
				// query for the text just inserted.
				if (edTxtNotes.hasFocus())
				{
					edTxtNotes.clearFocus();
					edTxtNotes.setText(suggestionAdapter.suggestionList.get(position));
				} else if (edTxtServiceTitle.hasFocus())
				{
					edTxtServiceTitle.clearFocus();
					edTxtServiceTitle.setText(suggestionAdapter.suggestionList.get(position));
				} else if (edTxtShop.hasFocus())
				{
					edTxtShop.clearFocus();
					edTxtShop.setText(suggestionAdapter.suggestionList.get(position));
				} else if (etSuggestionCustomFieldValue.hasFocus())
				{
					etSuggestionCustomFieldValue.clearFocus();
					etSuggestionCustomFieldValue.setText(suggestionAdapter.suggestionList.get(position));
				}
			} catch (Throwable throwable)
			{
				throwable.printStackTrace();
			}
		}

		@Override
		public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View itemView)
		{
		}
	};

	// SUGGESTION (End)


	private Dialog mUnitTypeDialog = null;

	/**
	 * Parts currently attached to the record. Because a HashSet has no fixed order, applyChanges
	 * restores the original order before saving.
	 */
	private final HashSet<InventoryPartsDetails> usedInventoryPartDetail = new HashSet<InventoryPartsDetails>();

	/**
	 * Cached inventory catalogue shown in the add-inventory dialog. It stays empty until a
	 * background load fills it, and parseGetAllParts swaps entries in place.
	 */
	private List<InventoryPartsInfo> inventoryPartsInfoListFromDataBase = new ArrayList<InventoryPartsInfo>();

	/**
	 * Parts removed from the record in VIEW or EDIT mode. parseGetAllParts refreshes their
	 * catalogue entries from the database and then empties the set.
	 */
	private HashSet<InventoryPartsDetails> unusedInventory = new HashSet<>();

	/**
	 * Reads the mode and ids, builds views and wires the keyboard listener. activityMode is read
	 * before initView because initView attaches decimal filters only in ADD mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		sessionManager = SessionManager.getInstance();
		requestMaker = RequestMaker.getInstance();
		activityIndicator = new ActivityIndicator(this);
		executorService = Executors.newSingleThreadExecutor();
		// A fresh start reads extras; a restart restores service, its copy and the vehicle, so
		// loadRecords can show them without querying again.
		if (savedInstanceState == null)
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				activityMode = (ActivityMode) bundle.get("KEY_ACTIVITY_MODE");
				id = bundle.getLong("KEY_LOCAL_ID");
				serviceTitle = bundle.getString("KEY_SERVICE_TITLE");
				if (bundle.containsKey("KEY_SERVICE_NOTES"))
				{
					reminderNotes = bundle.getString("KEY_SERVICE_NOTES");
				}

				// A work-order launch brings cost details, notes, odometer and cost info id, and
				// marks the screen as opened from a work order.
				if (bundle.containsKey("KEY_WORK_ORDER_ID"))
				{
					workOrderId = bundle.getLong("KEY_WORK_ORDER_ID");
					inventoryPartsDetails = bundle.getParcelable("INVENTORY_LIST");
					notesFromBundle = bundle.getString("KEY_NOTE");
					costInfoId = bundle.getString("cost_info_id");
					workOrderOdometer = bundle.getDouble("KEY_WORK_ORDER_ODOMETER");
					isComeFromWorkOrder = true;
				}
				if (bundle.containsKey("KEY_WORK_ORDER_NUMBER"))
					workOrderNumber = bundle.getLong("KEY_WORK_ORDER_NUMBER");

				isReminderPages = bundle.getBoolean("IS_REMINDER_DETAILES_PAGES");
				// Coming from reminder pages turns sync off through SessionManager.
				if(isReminderPages)
					sessionManager.setSyncEnable(false);
			}
		} else
		{
			id = savedInstanceState.getLong("KEY_LOCAL_ID");
			activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
			service = (Service) savedInstanceState.get("KEY_SERVICE");
			originalService = (Service) savedInstanceState.get("KEY_SERVICE_COPY");
			vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
		}


		// initView must run before suggestionInitPop, because the popup attaches the
		// SuggestionAdapter that initView creates.
		initTabBar();

		initView();

		// SUGGESTION (Begin)
		suggestionInitPop();
		// SUGGESTION (End)
		if (activityMode == ActivityMode.VIEW)
		{
			tILTitle.setHintAnimationEnabled(false);
			textInputLayoutServiceDate.setHintAnimationEnabled(false);
			textInputLayoutOdometer.setHintAnimationEnabled(false);
			tILTotalCost.setHintAnimationEnabled(false);
			textILLabourCost.setHintAnimationEnabled(false);
			textILPartCost.setHintAnimationEnabled(false);
			textInputLayoutShop.setHintAnimationEnabled(false);
			edTxtTaxCost.setHintAnimationEnabled(false);
			edTxtOther.setHintAnimationEnabled(false);
		} else if (activityMode == ActivityMode.ADD)
		{
			textInputLayoutServiceDate.setHintAnimationEnabled(false);
		}
			// Detects the soft keyboard from layout changes. A hidden strip at the bottom taller
			// than 15% of the root height counts as the keyboard; for example, with a root of 2000
			// px and a visible bottom of 1500, 500 > 300.
			rltWholeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					Rect r = new Rect();
					rltWholeLayout.getWindowVisibleDisplayFrame(r);
					int screenHeight = rltWholeLayout.getRootView().getHeight();
					int keypadHeight = screenHeight - r.bottom;
					if (keypadHeight > screenHeight * 0.15)
					{
						// While the keyboard is up, the tab bar is hidden and the suggestion popup
						// closed.
						rltTabBar.setVisibility(View.GONE);
						if (popupWindow != null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}
					else
					{
						// Once the keyboard goes away, the tab bar reappears 100 ms later.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								rltTabBar.setVisibility(View.VISIBLE);
							}
						}, 100);

					}
				}
			});

	}


	@Override
	protected void onStart()
	{
		super.onStart();

	}



	/**
	 * Re-registers the callbacks dropped in onPause and reloads; an add that finished in the
	 * background closes the screen here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (isFinish)
		{
			if (activityMode == ActivityMode.ADD)
				finish();
		}

		isActivityRunning = true;

		VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);

		requestMaker.setRequestListener(onRequestListener);

		// With no vehicle yet, VehicleProvider is asked for it and its callback continues into
		// loadRecords; a restored vehicle goes straight to loadRecords.
		if (vehicle == null)
			VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
		else
			loadRecords();

		recordScreenView();

		// Update badge for all vehicles
		int totalCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
		// The launcher badge shows the total badge count over all vehicles and is cleared when
		// that count is 0.
		if (totalCount > 0)
		{
			BadgeUtils.setBadge(ServiceDetail.this, totalCount);
		} else
		{
			BadgeUtils.clearBadge(ServiceDetail.this);
		}
	}


	/**
	 * Logs a screen_view analytics event named after this class.
	 */
	@Override
	public void recordScreenView()
	{
// Set current screen name.
		String screenName = this.getClass().getSimpleName();
// Set event.
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
	}


	/**
	 * Detaches both provider callbacks so results arriving while paused do not touch the views.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);

		ServiceProvider.removeProviderCallBack(serviceOnDataListCallBack);
	}


	/**
	 * Releases the request listener and stops the inventory thread; a progress indicator still
	 * showing is closed so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		requestMaker.removeRequestListener(onRequestListener);
		executorService.shutdown();

		if (activityIndicator.isShowing())
		{
			activityIndicator.dismiss();
		}
	}


	/**
	 * Marks the screen as not running, which parseAddRecord checks before navigating back.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		isActivityRunning = false;
		hideSoftKeyboard(this);

	}


	/**
	 * Writes unsaved edits into service first, so the serialized record holds what the user typed;
	 * any exception is logged and the state is still saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (activityMode != ActivityMode.VIEW)
		{
			try
			{
				applyChanges();
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		outState.putLong("KEY_LOCAL_ID", id);
		outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
		outState.putSerializable("KEY_SERVICE", service);
		outState.putSerializable("KEY_SERVICE_COPY", originalService);
		outState.putSerializable("KEY_VEHICLE", vehicle);
	}


	/**
	 * Loads the record once: in ADD mode a new row is inserted, otherwise the row with id is read,
	 * and either result arrives at serviceOnDataListCallBack, registered just before.
	 */
	private void loadRecords()
	{
		if (service == null)
		{
			ServiceProvider.setProviderCallBack(serviceOnDataListCallBack);
			if (activityMode == ActivityMode.ADD)
			{
				long timeStamp = DateUtility.getCurrentTimeInRoundedMillis();
				// The inserted row starts as TEMP_CREATED, with -1 as its id argument and the
				// current time rounded by DateUtility.
				ServiceProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, timeStamp);
			} else
			{
				ServiceProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
			}
		} else
		{
			setDataOnView();
		}

		// Vehicles measured in hours relabel the odometer field with the unit name.
		String unit = vehicle.getDistanceUnit().name;
		if (unit.equalsIgnoreCase("Hours"))
			textInputLayoutOdometer.setHint(unit);
	}


    /**
     * Binds every view, applies fonts, attaches click, editor and text listeners, and builds the
     * decimal filter and the labour-type radio handlers.
     */
    @Override
    public void initView() {
        // The adapter is created here, before suggestionInitPop attaches it to the popup's list.
        stringList = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(stringList);

        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);

        rltWholeLayout = (RelativeLayout) findViewById(R.id.rltWholeLayout);
        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);

        lltLabourInfo = (LinearLayout) findViewById(R.id.lltLabourInfo);
        lltDynamicOtherParts = (LinearLayout) findViewById(R.id.lltDynamicOtherParts);

        btnWorkOrderView = (Button) findViewById(R.id.btnWorkOrderView);

        tILTitle = (TextInputLayout) findViewById(R.id.tILTitle);

        ScrollView scrollView = findViewById(R.id.scrollView);

        radioGroup = findViewById(R.id.radioGroup);
        radioFixed = findViewById(R.id.radioFixed);
        radioHourly = findViewById(R.id.radioHourly);
        rltRate = findViewById(R.id.rltRate);
        rltHour = findViewById(R.id.rltHour);
        edTxtRate = findViewById(R.id.edTxtRate);
        edTxtHour = findViewById(R.id.edTxtHour);
        edTxtTotalCostUpper = findViewById(R.id.edTxtTotalCostUpper);

        textInputLayoutOdometer = (TextInputLayout) findViewById(R.id.textInputLayoutOdometer);
        textInputLayoutShop = (TextInputLayout) findViewById(R.id.textInputLayoutShop);

        tILTotalCost = (TextInputLayout) findViewById(R.id.tILTotalCost);
        tILTotalCostUpper = findViewById(R.id.tILTotalCostUpper);
        textILLabourCost = (TextInputLayout) findViewById(R.id.textILLabourCost);
        txtAddPlus = (TextView) findViewById(R.id.txtAddPlus);
        textILPartCost = (TextInputLayout) findViewById(R.id.textILPartCost);
        edTxtTaxCost = (TextInputLayout) findViewById(R.id.edTxtTaxCost);
        edTxtOther = (TextInputLayout) findViewById(R.id.edTxtOther);
        lltAttachment = (LinearLayout) findViewById(R.id.lltAttachment);

        findViewById(R.id.viewTotalPrice);
        textInputLayoutServiceDate = (TextInputLayout) findViewById(R.id.textInputLayoutServiceDate);

        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        rltParts = (LinearLayout) findViewById(R.id.rltParts);
        etOtherPartValues = (EditText) findViewById(R.id.etOtherPartValues);
        edTxtWorkOrderNumber = (EditText) findViewById(R.id.edTxtWorkOrderNumber);

        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        txtNote = (TextView) findViewById(R.id.txtNote);
        imgExpandNote = (ImageView) findViewById(R.id.imgExpandNote);
        txtNoteValue = (TextView) findViewById(R.id.txtNoteValue);
        lltCustomFieldViewGroup = (LinearLayout) findViewById(R.id.lltCustomFieldViewGroup);
        btnAddCustomField = (Button) findViewById(R.id.btnAddCustomField);
        findViewById(R.id.viewCustomView);
        viewEditableNote = findViewById(R.id.viewEditableNote);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);
        imgBtnAttachment = (ImageButton) findViewById(R.id.imgBtnAttachment);
        txtViewAttachment = (TextView) findViewById(R.id.txtViewAttachment);


        rltAdd = (RelativeLayout) findViewById(R.id.rltAdd);
        edTxtServiceTitle = (EditText) findViewById(R.id.edTxtServiceTitle);
        txtServiceDate = (TextView) findViewById(R.id.txtServiceDate);
        edTxtServiceDate = (EditText) findViewById(R.id.edTxtServiceDate);
        txtOdometer = (TextView) findViewById(R.id.txtOdometer);
        edTxtOdometer = (EditText) findViewById(R.id.edTxtOdometer);
        txtShop = (TextView) findViewById(R.id.txtShop);
        edTxtShop = (EditText) findViewById(R.id.edTxtShop);
        rltPartsCost = (RelativeLayout) findViewById(R.id.rltPartsCost);
        rltLabourCost = (RelativeLayout) findViewById(R.id.rltLabourCost);
        rltTax = (RelativeLayout) findViewById(R.id.rltTax);
        rltOtherCost = (RelativeLayout) findViewById(R.id.rltOtherCost);
        RelativeLayout rltTotalCost = findViewById(R.id.rltTotalCost);
        viewDividerLabourCost = findViewById(R.id.viewDividerLabourCost);
        viewDividerRate = findViewById(R.id.viewDividerRate);
        viewDividerHours = findViewById(R.id.viewDividerHours);
        viewDividerTotalCost = findViewById(R.id.viewDividerTotalCost);
        viewDividerParts = findViewById(R.id.viewDividerParts);
        viewDividerTaxCost = findViewById(R.id.viewDividerTaxCost);
        viewDividerOtherCost = findViewById(R.id.viewDividerOtherCost);
        btnItemizeCost = (Button) findViewById(R.id.btnItemizeCost);
        btnAddOtherCostField = (Button) findViewById(R.id.btnAddOtherCostField);
        imgBtnDeItemizeCost = (ImageButton) findViewById(R.id.imgBtnDeItemizeCost);
        edTxtPartsCost = (EditText) findViewById(R.id.edTxtPartsCost);
        edTxtLabourCost = (EditText) findViewById(R.id.edTxtLabourCost);
        edTxtOtherCost = (EditText) findViewById(R.id.edTxtOtherCost);
        edTxtTax = (EditText) findViewById(R.id.edTxtTax);
        edTxtTotalCost = (EditText) findViewById(R.id.edTxtTotalCost);
        ImageView imgTotalCostIcon = findViewById(R.id.imgTotalCostIcon);
        lltDynamic = (LinearLayout) findViewById(R.id.lltDynamic);
        txtTotalPrice = (TextView) findViewById(R.id.txttotalPrice);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);

        lltHeaderForOtherPartsManually = (LinearLayout) findViewById(R.id.lltHeaderForOtherPartsManually);
        TextView txtPartName = (TextView) findViewById(R.id.txtPartName);
        TextView txtUnitKey = (TextView) findViewById(R.id.txtUnitKey);
        TextView txtQuantityKey = (TextView) findViewById(R.id.txtQuantityKey);
        TextView txtCustomFieldValue = (TextView) findViewById(R.id.txtCustomFieldValue);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        Utility.getMyriadSemiBold(getApplicationContext());

        btnWorkOrderView.setTypeface(myriadProRegular);
        txtPartName.setTypeface(myriadProRegular);
        txtUnitKey.setTypeface(myriadProRegular);
        txtQuantityKey.setTypeface(myriadProRegular);
        txtCustomFieldValue.setTypeface(myriadProRegular);

        TextView txtOtherPartManually = (TextView) findViewById(R.id.txtOtherPartManually);

        txtCostLabel = (TextView) findViewById(R.id.txtCostLabel);
        TextView txtLabelLabourCostInfo = (TextView) findViewById(R.id.txtLabelLabourCostInfo);
        rltArrowLabel = (RelativeLayout) findViewById(R.id.rltArrowLabel);
        rltItemize = (RelativeLayout) findViewById(R.id.rltItemize);
        lltLabourInfoHeader = (LinearLayout) findViewById(R.id.lltLabourInfoHeader);
        TextView txtPartsFromInventory = (TextView) findViewById(R.id.txtPartsFromInventory);
        TextView txtPartsFromInventoryHeader = (TextView) findViewById(R.id.txtPartsFromInventoryHeader);
        TextView txtFrontTire = (TextView) findViewById(R.id.txtFrontTire);

        imgArrowPartsInfoLabelRlt = (ImageView) findViewById(R.id.imgArrowPartsInfoLabelRlt);

        txtOtherPartManually.setTypeface(myriadProRegular);
        txtPartsFromInventoryHeader.setTypeface(myriadProRegular);
        edTxtTotalCostUpper.setTypeface(myriadProRegular);
        txtFrontTire.setTypeface(myriadProRegular);

        txtCostLabel.setTypeface(myriadProRegular);
        txtLabelLabourCostInfo.setTypeface(myriadProRegular);
        txtPartsFromInventory.setTypeface(myriadProRegular);
        txtRecordTitle.setTypeface(myriadProRegular);

        radioFixed.setTypeface(myriadProRegular);
        radioHourly.setTypeface(myriadProRegular);
        edTxtRate.setTypeface(myriadProRegular);
        edTxtHour.setTypeface(myriadProRegular);

        txtTotalPrice.setTypeface(myriadProRegular);
        txtVehicleName.setTypeface(myriadProRegular);
        btnCancelEditedRecord.setTypeface(myriadProRegular);
        btnSaveRecord.setTypeface(myriadProRegular);
        btnSaveBottom.setTypeface(myriadProRegular);
        txtNote.setTypeface(myriadProRegular);
        txtNoteValue.setTypeface(myriadProRegular);
        btnAddCustomField.setTypeface(myriadProRegular);

        edTxtNotes.setTypeface(myriadProRegular);
        txtViewAttachment.setTypeface(myriadProRegular);
        edTxtTax.setTypeface(myriadProRegular);
        etOtherPartValues.setTypeface(myriadProRegular);
        txtAddPlus.setTypeface(myriadProRegular);
        edTxtServiceTitle.setTypeface(myriadProRegular);
        txtServiceDate.setTypeface(myriadProRegular);
        edTxtServiceDate.setTypeface(myriadProRegular);
        txtOdometer.setTypeface(myriadProRegular);
        edTxtOdometer.setTypeface(myriadProRegular);

        txtShop.setTypeface(myriadProRegular);
        edTxtShop.setTypeface(myriadProRegular);

        edTxtPartsCost.setTypeface(myriadProRegular);
        etOtherPartValues.setTypeface(myriadProRegular);
        edTxtLabourCost.setTypeface(myriadProRegular);
        edTxtTotalCost.setTypeface(myriadProRegular);
        edTxtOtherCost.setTypeface(myriadProRegular);

        btnItemizeCost.setTypeface(myriadProRegular);
        btnAddOtherCostField.setTypeface(myriadProRegular);

        // Taps on all of these are routed through onClick, which switches on the view id.
        btnCancelEditedRecord.setOnClickListener(this);
        rltArrowLabel.setOnClickListener(this);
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
        txtAddPlus.setOnClickListener(this);
        btnAddOtherCostField.setOnClickListener(this);

        btnWorkOrderView.setOnClickListener(this);

        txtCostLabel.setOnClickListener(this);

        edTxtServiceTitle.setOnClickListener(this);
        edTxtServiceDate.setOnClickListener(this);
        edTxtOdometer.setOnClickListener(this);
        edTxtShop.setOnClickListener(this);
        edTxtLabourCost.setOnClickListener(this);

        edTxtPartsCost.setOnClickListener(this);
        etOtherPartValues.setOnClickListener(this);
        edTxtTotalCost.setOnClickListener(this);
        btnItemizeCost.setOnClickListener(this);
        imgBtnDeItemizeCost.setOnClickListener(this);
        edTxtTax.setOnClickListener(this);
        edTxtOtherCost.setOnClickListener(this);
        lltAttachment.setOnClickListener(this);
        edTxtRate.setOnClickListener(this);
        edTxtHour.setOnClickListener(this);
        edTxtWorkOrderNumber.setOnClickListener(this);

        edTxtServiceTitle.setOnEditorActionListener(onEditorActionListener);
        edTxtOdometer.setOnEditorActionListener(onEditorActionListener);
        edTxtShop.setOnEditorActionListener(onEditorActionListener);
        edTxtTotalCost.setOnEditorActionListener(onEditorActionListener);
        edTxtLabourCost.setOnEditorActionListener(onEditorActionListener);
        edTxtTax.setOnEditorActionListener(onEditorActionListener);
        edTxtOtherCost.setOnEditorActionListener(onEditorActionListener);

        // The cost watchers call addTotal only when their own field has focus;
        // removeNumberFormatAndSetValues detaches and reattaches them around its rewrites.
        edTxtLabourCost.addTextChangedListener(labourCostTextChangeWatcher);
        etOtherPartValues.addTextChangedListener(partsCostTextChangeWatcher);
        edTxtTax.addTextChangedListener(taxCostTextChangeWatcher);
        edTxtOtherCost.addTextChangedListener(otherCostTextChangeWatcher);
        edTxtRate.addTextChangedListener(rateTextChangeWatcher);
        edTxtHour.addTextChangedListener(hourTextChangeWatcher);
        edTxtServiceTitle.addTextChangedListener(titleWatcher);
        edTxtShop.addTextChangedListener(shopWatcher);
        edTxtNotes.addTextChangedListener(notesWatcher);

        txtRecordTitle.setText(getResources().getString(R.string.str_service));
        // Android N and later take an explicit HTML mode; older versions use the single-argument
        // fromHtml.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtViewAttachment.setText(Html.fromHtml("<p><u>" + getResources().getString(R.string.add_attachments) + "</u></p>"));
        }


        // Restricts cost fields to a decimal number format
        filter = new InputFilter() {
            // Returning "" drops the inserted text and null keeps it. The pattern is tested
            // against the field's content before the edit, so "12.3" still accepts one more digit
            // but "12.34" accepts nothing more.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern ps = Pattern.compile("[0-9]*+((\\.[0-9]?)?)||(\\.)?");

                Matcher ms = ps.matcher(dest);
                if (!ms.matches())
                    return "";

                return null;
            }
        };
        // In ADD mode the cost filters are attached here; EDIT attaches them in manageActivityMode
        // and VIEW removes them.
        if (activityMode == ActivityMode.ADD) {
            
            edTxtTotalCost.setFilters(new InputFilter[]{filter});
            edTxtLabourCost.setFilters(new InputFilter[]{filter});
            etOtherPartValues.setFilters(new InputFilter[]{filter});
            edTxtTax.setFilters(new InputFilter[]{filter});
            edTxtOtherCost.setFilters(new InputFilter[]{filter});
        }
        // Fixed labour hides the rate and hours rows. isPressed separates a real tap from
        // setChecked called in setDataOnView, so loading a record does not switch to EDIT.
        radioFixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rltRate.setVisibility(View.GONE);
                    rltHour.setVisibility(View.GONE);
                    viewDividerRate.setVisibility(View.GONE);
                    viewDividerHours.setVisibility(View.GONE);
                }
                if (buttonView.isPressed()) {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
            }
        });
        // Hourly labour shows the rate and hours rows whose watchers compute the labour cost; as
        // with the fixed button, only a real tap leaves VIEW.
        radioHourly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rltRate.setVisibility(View.VISIBLE);
                    rltHour.setVisibility(View.VISIBLE);
                    viewDividerRate.setVisibility(View.VISIBLE);
                    viewDividerHours.setVisibility(View.VISIBLE);
                }
                if (buttonView.isPressed()) {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
            }
        });
    }



    /**
     * Looks up stored suggestions for a field. An empty key closes the popup; otherwise
     * MetaDataProvider searches table and field for key, with like as an extra match value, and
     * results open the popup.
     */
    private void filter(final String table, final String key, final String field, final String like) {
        if (TextUtils.isEmpty(key)) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } else {
            MetaDataProvider.findAllValues(table, field, key, like, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> response, int requestedPage) {
                    // Results are shown 100 ms later under whichever of the four fields has focus
                    // at that moment.
                    if (response.size() != 0) {
                        suggestionAdapter.filterList(response);
                        // show the suggestions below whichever field currently has focus
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (edTxtNotes.hasFocus())
                                        popupWindow.showAsDropDown(edTxtNotes, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                    else if (edTxtServiceTitle.hasFocus())
                                        popupWindow.showAsDropDown(edTxtServiceTitle, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                    else if (edTxtShop.hasFocus())
                                        popupWindow.showAsDropDown(edTxtShop, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                    else if (etSuggestionCustomFieldValue.hasFocus())
                                        popupWindow.showAsDropDown(etSuggestionCustomFieldValue, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    } else {
                        // No matches clear the adapter list and close the popup.
                        suggestionAdapter.suggestionList.clear();
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }





    /// *********************************************************************************************
    ///                                                   Calculate Total Part and other cost operation
    /// *********************************************************************************************
    private void addTotal(double item) {
        // In VIEW mode currency symbols and grouping are removed first, so the fields parse as
        // numbers.
        if (activityMode == ActivityMode.VIEW) {
            removeNumberFormatAndSetValues();
        }
        totalCostInventory = 0;
        totalOtherCost = 0;
        // Sums the values of manual part rows that are not DELETED. An unparseable value ends the
        // loop and keeps the sum of the rows read so far.
        try {
            for (Map.Entry<CustomField, CustomView> entry : customFieldViewMapOtherCost.entrySet()) {
                CustomView customView = entry.getValue();
                if (entry.getKey().getFileStatus() != FileStatus.DELETED) {
                    String cComponentVal = customView.edTxtCustomFieldValue.getText().toString();
                    if (!TextUtils.isEmpty(cComponentVal))
                        totalOtherCost += Double.parseDouble(cComponentVal);
                }
            }
        } catch (Throwable e) {
        }
        // Adds each used part's pricePerUnit() value into the inventory total.
        for (InventoryPartsDetails invntryDetail : usedInventoryPartDetail) {
            totalCostInventory = totalCostInventory + invntryDetail.pricePerUnit();
        }

        // Each remaining cost box parses to 0 when it is empty or not a number.
        String etOtherPartsValue = etOtherPartValues.getText().toString();
        String etTaxValue = edTxtTax.getText().toString();
        String txtOtherCost = edTxtOtherCost.getText().toString();
        double labourCost = parseDoubleWithDefault(edTxtLabourCost.getText().toString(), 0);
        double otherCost = parseDoubleWithDefault(txtOtherCost ,0);
        double taxCost = parseDoubleWithDefault(etTaxValue ,0);
        double otherPartsValue = parseDoubleWithDefault(etOtherPartsValue  ,0);


        //set total part cost value
        String totalPartCost = String.format("%.2f", (totalCostInventory + otherPartsValue
                + totalOtherCost));
        // Parts total = inventory + other-parts box + manual rows; for example, 40 + 10 + 5.5
        // shows as 55.50 after the currency symbol.
        txtTotalPrice.setText(getResources().getString(R.string.total_part_cost) + vehicle.getCurrencyUnit().symbol + totalPartCost);
        //set total cost value
        double costValue = roundToTwoDecimal(labourCost
                + taxCost
                + otherCost
                + (totalCostInventory + otherPartsValue + totalOtherCost));
        // Total = labour + tax + other + parts, rounded half up; continuing the example, 30 + 4.25
        // + 0 + 55.5 = 89.75, written to both total boxes and the label value.
        edTxtTotalCost.setText(costValue + "");
        totalCostForLabel = costValue;
        edTxtTotalCostUpper.setText(costValue + "");
        // From a work order, the shown totals are pinned to the work order's own total.
        if (isComeFromWorkOrder) {
            totalCostForLabel = service.inventoryParts.totalCost;
            edTxtTotalCost.setText(roundToTwoDecimal(service.inventoryParts.totalCost) + "");
            edTxtTotalCostUpper.setText(roundToTwoDecimal(service.inventoryParts.totalCost) + "");
        }

    }

    /**
     * Rounds half up to two decimals. Converting through Double.toString keeps 2.675 as "2.675",
     * giving 2.68; BigDecimal built straight from the double would see 2.67499… and give 2.67.
     */
    private double roundToTwoDecimal(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Keeps the target intent so a successful save can open it, and refuses to save without a
     * title.
     */
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;
        if (TextUtils.isEmpty(service.getTitle())) {
            edTxtServiceTitle.setError(getResources().getString(R.string.title_required));
        } else {
            // Chooses the online save when a network is reported, otherwise the offline save.
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                saveRecordOnline();
            } else {
                saveRecordOffline();
            }
        }
    }



    /**
     * Writes the record's numbers into the cost boxes. In VIEW mode each non-empty value gets the
     * currency symbol and two decimals; for example, labour 30 shows as "$30.00" when the symbol
     * is "$".
     */
    private void formatNumberAndSetValues() {
        // Plain text input is set so the boxes can hold the symbol; ADD and EDIT switch them back
        // to decimal input.
        edTxtTotalCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etOtherPartValues.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtLabourCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOtherCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtTax.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOdometer.setText(Utility.getFormatedOdometer(service.getOdometer()));

        // formate Other part cost edit text value
        String etOtherPartValue = formatter.formatToDecimal(service.inventoryParts.other_parts_cost, "");
        if (!TextUtils.isEmpty(etOtherPartValue) && activityMode == ActivityMode.VIEW) {
            etOtherPartValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.inventoryParts.other_parts_cost));
        }
        etOtherPartValues.setText(etOtherPartValue);

        String edLabourCostValue = formatter.formatToDecimal(service.inventoryParts.labor, "");
        if (!TextUtils.isEmpty(edLabourCostValue) && activityMode == ActivityMode.VIEW) {
            edLabourCostValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.inventoryParts.labor));
        }
        edTxtLabourCost.setText(edLabourCostValue);

        // A stored rate or hours of -1 is shown as 0.
        String rateValue = formatter.formatToDecimal(service.inventoryParts.rate == -1 ? 0 : service.inventoryParts.rate, "");
        if (!TextUtils.isEmpty(rateValue) && activityMode == ActivityMode.VIEW) {
            rateValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.inventoryParts.rate));
        }

        edTxtRate.setText(rateValue);


        String hourValue = formatter.formatToDecimal(service.inventoryParts.hour == -1 ? 0 : service.inventoryParts.hour, "");
        if (!TextUtils.isEmpty(hourValue) && activityMode == ActivityMode.VIEW) {
            // Hours are hours, not money, so they get two decimals but no currency symbol.
            hourValue = String.format("%s", String.format("%.2f", service.inventoryParts.hour));
        }
        edTxtHour.setText(hourValue);
        // formate Tax edit text value
        String ettaxValue = formatter.formatToDecimal(service.getTax(), "");
        if (!TextUtils.isEmpty(ettaxValue) && activityMode == ActivityMode.VIEW) {
            ettaxValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.getTax()));
        }
        edTxtTax.setText(ettaxValue);
        // formate Total Cost edit text value
        String edtotalValue = formatter.formatToDecimal(service.getTotalCost(), "");
        if (!TextUtils.isEmpty(edtotalValue) && activityMode == ActivityMode.VIEW) {
            edtotalValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.getTotalCost()));
        }
        edTxtTotalCost.setText(edtotalValue);

        // formate Other Cost edit text value
        String edOtherCost = formatter.formatToDecimal(service.getOther(), "");
        if (!TextUtils.isEmpty(edOtherCost) && activityMode == ActivityMode.VIEW) {
            edOtherCost = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.getOther()));
        }
        edTxtOtherCost.setText(edOtherCost);

        // The collapsed label starts from the record's stored total rather than a recomputed one.
        totalCostForLabel = service.inventoryParts.totalCost;
        //formate Total Part Price value
        txtTotalPrice.setText(getResources().getString(R.string.total_part_cost) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", service.inventoryParts.inventory_total_parts_cost));

    }


    /**
     * Undoes formatNumberAndSetValues: it strips the currency symbol and grouping from each cost
     * box so the text parses as a number.
     */
    private void removeNumberFormatAndSetValues() {
        // Watchers are detached first so each rewrite does not recompute totals from half-cleaned
        // boxes, and reattached at the end.
        edTxtLabourCost.removeTextChangedListener(labourCostTextChangeWatcher);
        etOtherPartValues.removeTextChangedListener(partsCostTextChangeWatcher);
        edTxtTax.removeTextChangedListener(taxCostTextChangeWatcher);
        edTxtOtherCost.removeTextChangedListener(otherCostTextChangeWatcher);
        edTxtRate.removeTextChangedListener(rateTextChangeWatcher);

        edTxtHour.removeTextChangedListener(hourTextChangeWatcher);


        edTxtTotalCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etOtherPartValues.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtLabourCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOtherCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtTax.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOdometer.setText(formatter.removeGrouping(edTxtOdometer.getText().toString()));

        // formate Other part cost edit text value
        String etOtherPartValue = etOtherPartValues.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        etOtherPartValue = formatter.removeGrouping(etOtherPartValue);
        etOtherPartValues.setText(etOtherPartValue);

        String rateValue = edTxtRate.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        rateValue = formatter.removeGrouping(rateValue);
        edTxtRate.setText(rateValue);



        String edhourValue = edTxtHour.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edhourValue = formatter.removeGrouping(edhourValue);
        edTxtHour.setText(edhourValue);

        String edLabourValue = edTxtLabourCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edLabourValue = formatter.removeGrouping(edLabourValue);
        edTxtLabourCost.setText(edLabourValue);

        // formate Tax edit text value
        String ettaxValue = edTxtTax.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        ettaxValue = formatter.removeGrouping(ettaxValue);
        edTxtTax.setText(ettaxValue);
        // formate Other Cost edit text value
        String edtotalValue = edTxtOtherCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edtotalValue = formatter.removeGrouping(edtotalValue);
        edTxtOtherCost.setText(edtotalValue);
        // formate Total Cost edit text value
        String edOtherCost = edTxtTotalCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edOtherCost = formatter.removeGrouping(edOtherCost);
        edTxtTotalCost.setText(edOtherCost);
        edTxtLabourCost.addTextChangedListener(labourCostTextChangeWatcher);
        etOtherPartValues.addTextChangedListener(partsCostTextChangeWatcher);
        edTxtTax.addTextChangedListener(taxCostTextChangeWatcher);
        edTxtOtherCost.addTextChangedListener(otherCostTextChangeWatcher);
        edTxtRate.addTextChangedListener(rateTextChangeWatcher);
        edTxtHour.addTextChangedListener(hourTextChangeWatcher);
    }


    /// *********************************************************************************************
    ///                                          Content Data Change Mechanism
    /// *********************************************************************************************
    private void notifyContentDataChanged(long parentId, long childId, ActionType actionType, RecordType
            recordType) {
        // Broadcasts a change for the given record through the ContentResolver, using a Uri built
        // by Utility.getContentUri.
        Uri uri = Utility.getContentUri(parentId, childId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }


    /**
     * Same broadcast for service records as a whole, with -1 for both parent and child.
     */
    private void notifyContentDataChanged(ActionType actionType) {
        Uri uri = Utility.getContentUri(-1, -1, actionType, RecordType.SERVICE);
        getContentResolver().notifyChange(uri, null);
    }


    /**
     * Handles a content change notification; reloads the vehicle when its record was updated.
     *
     * @param parentId   parent Id.
     * @param childId    Child Id.
     * @param actionType Action Type of the change.
     * @param recordType Record Type of the changed record.
     */
    @Override
    public void onContentDataChanged(long parentId, long childId, ActionType actionType, RecordType
            recordType) {
        // When this vehicle's record is updated elsewhere, the vehicle is reloaded so later
        // odometer checks and currency symbols use fresh values.
        super.onContentDataChanged(parentId, childId, actionType, recordType);

        if (childId != -1 && actionType == ActionType.UPDATE) {
            if (recordType == RecordType.VEHICLE) {
                VehicleProvider.getVehicle(childId, sessionManager.getUserId(), (response, requestedPage)
                        -> {
                    if (response.size() > 0) {
                        if (vehicle.getVehicleId() == childId)
                            vehicle = response.get(0);
                    }
                });
            }

        }
    }



    /**
     * Central click handler. It closes the suggestion popup, then acts by view id; many field taps
     * in VIEW switch to EDIT and focus the tapped field.
     */
    @Override
    public void onClick(View view) {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        switch (view.getId()) {
            case R.id.imgBtnBackToRecordList:
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;

            case R.id.txtViewAttachment:
            case R.id.imgBtnAttachment:
            case R.id.lltAttachment:
                dismissKeyBoard();
                Intent intent1 = new Intent(getApplicationContext(), AttachmentDetail.class);
                // The attachment screen gets the list and the vehicle's permission; its result
                // comes back through resultLauncher.
                intent1.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<? extends Parcelable>) service.getAttachments());
                intent1.putExtra("CURRENT_POSITION", 0);
                intent1.putExtra("WILL_IMAGE_ZOOM", false);
                intent1.putExtra("PERMISSION", vehicle.getPermission());
                resultLauncher.launch(intent1);

                break;

            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(view);
                break;

            // Save: copy views into service, then validate title, manual part rows and custom
            // field names, then save. Edits are saved only if something differs from
            // originalService; otherwise the screen just returns to VIEW.
            case R.id.btnSaveRecord:
            case R.id.btnSaveBottom:
                hideSoftKeyboard(this);

                applyChanges();
                if (TextUtils.isEmpty(service.getTitle())) {
                    edTxtServiceTitle.setError(getResources().getString(R.string.title_required));
                } else {
                    boolean isEditTextEnmpty = false;
                    // Any manual part row missing a name or a value blocks the save; the break
                    // leaves the switch without saving.
                    for (OtherPartsCost othrvalues : service.inventoryParts.otherPartsCosts) {
                        if (TextUtils.isEmpty(othrvalues.getKeyName()) || TextUtils.isEmpty(othrvalues.getKeyValue())) {
                            isEditTextEnmpty = true;
                        }
                    }
                    if (isEditTextEnmpty) {
                        showAlertMessage(getResources().getString(R.string.alert), "Parts Name and Parts Cost Can't Be Blank");
                        break;
                    }
                    for (CustomField field : service.getCustomFields()) {
                        if (TextUtils.isEmpty(field.getName())) {
                            // The message gives the 1-based position, so a blank second field
                            // reads "2 Number of Custom Name …".
                            showAlertMessage(getResources().getString(R.string.alert), (service.getCustomFields().indexOf(field) + 1) + " Number of Custom Name " + getResources().getString(R.string.cant_not_be_blank));
                            return;
                        }
                    }
                    View viewSiblingFocus = this.getCurrentFocus();
                    if (viewSiblingFocus != null) {
                        viewSiblingFocus.clearFocus();
                    }
                    // Parts with a quantity of 0 block only the online save; offline saves skip
                    // this check.
                    if (activityMode == ActivityMode.ADD) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            boolean isPartsQuantityZero = false;
                            for (InventoryParts parts : service.inventoryParts.inventories) {
                                if (parts.noOfUnit == 0) {
                                    isPartsQuantityZero = true;
                                }
                            }
                            if (isPartsQuantityZero) {
                                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.parts_quantity_can_be_zero));
                                break;
                            }
                            saveRecordOnline();
                        } else {
                            saveRecordOffline();
                        }
                    } else {
                        if (isAnyChanges()) {
                            if (BaseApplication.networkUtility.isNetworkConnected()) {
                                boolean isPartsQuantityZero = false;
                                for (InventoryParts parts : service.inventoryParts.inventories) {
                                    if (parts.noOfUnit == 0) {
                                        isPartsQuantityZero = true;
                                    }
                                }
                                if (isPartsQuantityZero) {
                                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.parts_quantity_can_be_zero));
                                    break;
                                }
                                saveRecordOnline();
                            } else {
                                saveRecordOffline();
                            }
                        } else {
                            if (activityMode == ActivityMode.EDIT) {
                                activityMode = ActivityMode.VIEW;
                                manageActivityMode();
                            }
                            toggleCostItemization();
                        }
                    }
                }
                break;

            // Cancel compares the edited record with the baseline. A difference asks whether to
            // save; no difference leaves ADD by going back and leaves EDIT for VIEW.
            case R.id.btnCancelEditedRecord:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want), ActivityType.SERVICE);
                } else {
                    if (activityMode == ActivityMode.ADD) {
                        getOnBackPressedDispatcher().onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        if (activityMode == ActivityMode.EDIT) {
                            activityMode = ActivityMode.VIEW;
                            manageActivityMode();
                        }
                        toggleCostItemization();
                    }
                }
                break;

            // In VIEW, tapping the date enters EDIT and jumps to the odometer instead; once
            // editing, the tap opens the date picker.
            case R.id.edTxtServiceDate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOdometer.requestFocus();
                    edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtOdometer);
                } else {
                    datePickerDialog.show();
                }

                break;

            // Title, shop, total, hours, odometer, labour, parts, other, tax and rate taps below
            // share one rule: in VIEW enter EDIT, focus the field and put the cursor at the end.
            case R.id.edTxtServiceTitle:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtServiceTitle.requestFocus();
                    edTxtServiceTitle.setSelection(edTxtServiceTitle.getText().toString().length());
                }
                break;

            case R.id.edTxtShop:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtShop.requestFocus();
                    edTxtShop.setSelection(edTxtShop.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtShop);
                }
                break;

            case R.id.edTxtTotalCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtTotalCost.requestFocus();
                    edTxtTotalCost.setSelection(edTxtTotalCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtTotalCost);
                }
                break;

            case R.id.edTxtHour:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtHour.requestFocus();
                    edTxtHour.setSelection(edTxtHour.getText().toString().length());
                }
                break;

            case R.id.edTxtOdometer:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOdometer.requestFocus();
                    edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtOdometer);
                }
                break;

            case R.id.edTxtLabourCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtLabourCost.requestFocus();
                    edTxtLabourCost.setSelection(edTxtLabourCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtLabourCost);
                }
                break;

            case R.id.edTxtPartsCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtPartsCost.requestFocus();
                    edTxtPartsCost.setSelection(edTxtPartsCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtPartsCost);
                }
                break;

            case R.id.edTxtOtherCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtOtherCost.requestFocus();
                    edTxtOtherCost.setSelection(edTxtOtherCost.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtOtherCost);
                }
                break;

            case R.id.edTxtTax:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtTax.requestFocus();
                    edTxtTax.setSelection(edTxtTax.getText().toString().length());
                    showKeyboard(getApplicationContext(), edTxtTax);
                }
                break;

            case R.id.edTxtRate:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtRate.requestFocus();
                    edTxtRate.setSelection(edTxtRate.getText().toString().length());
                }
                break;

            // Opens the inventory picker, which applies its own permission and loading checks.
            case R.id.txtAddPlus:
            case R.id.rltAdd:
                hideSoftKeyboard(this);
                openAddInventoryDialog();
                break;

            // Toggles the cost details between expanded (parts, labour header) and collapsed (a
            // single total). Collapsed in ADD or EDIT, an editable upper total replaces the label.
            case R.id.rltArrowLabel:
                if (!isHideForParts) {
                    imgArrowPartsInfoLabelRlt.setImageResource(R.drawable.ic_double_arrow_top);
                    rltParts.setVisibility(View.VISIBLE);
                    rltItemize.setVisibility(View.GONE);
                    lltLabourInfoHeader.setVisibility(View.VISIBLE);

                    isHideForParts = true;
                    txtCostLabel.setText(getResources().getString(R.string.cost_detailes));
                    txtCostLabel.setVisibility(View.VISIBLE);
                    tILTotalCostUpper.setVisibility(View.GONE);
                } else {
                    imgArrowPartsInfoLabelRlt.setImageResource(R.drawable.ic_double_arrow_down);
                    rltItemize.setVisibility(View.VISIBLE);
                    rltParts.setVisibility(View.GONE);
                    lltLabourInfoHeader.setVisibility(View.GONE);

                    isHideForParts = false;
                    // The label reads the cost_label string, the symbol and the total to two
                    // places, for example "…$89.75".
                    txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));
                    tILTotalCostUpper.setVisibility(View.GONE);
                    txtCostLabel.setVisibility(View.VISIBLE);
                    if (activityMode == ActivityMode.EDIT || activityMode == ActivityMode.ADD) {
                        tILTotalCostUpper.setVisibility(View.VISIBLE);

                        edTxtTotalCostUpper.setText("" + totalCostForLabel);
                        txtCostLabel.setVisibility(View.GONE);
                    }
                }
                break;

            // Tapping the collapsed label in VIEW enters EDIT and focuses the upper total; while
            // editing it just swaps the label for the editable box.
            case R.id.txtCostLabel:
                if (!isHideForParts) {
                    if (activityMode == ActivityMode.VIEW) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        edTxtTotalCostUpper.requestFocus();
                        edTxtTotalCostUpper.setSelection(edTxtTotalCostUpper.getText().toString().length());
                        showKeyBoard();
                    } else {
                        tILTotalCostUpper.setVisibility(View.VISIBLE);
                        txtCostLabel.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.etOtherPartValues:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    etOtherPartValues.requestFocus();
                    etOtherPartValues.setSelection(etOtherPartValues.getText().toString().length());
                    showKeyboard(getApplicationContext(), etOtherPartValues);
                }
                break;

            // Either itemize control first leaves VIEW so the change can be saved.
            case R.id.imgBtnDeItemizeCost:
            case R.id.btnItemizeCost:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                }
                toggleCostItemization();
                break;

            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;

            // EDIT is set before the permission check; without edit permission the mode goes back
            // to VIEW and no row is added.
            case R.id.btnAddOtherCostField:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    if (hasEditPermission(vehicle)) {
                        manageActivityMode();
                        addNewCustomField();
                    } else {
                        // no edit permission: stay in view mode
                        activityMode = ActivityMode.VIEW;
                    }
                } else {
                    addNewCustomField();
                }
                break;

            // Opens the note editor over the screen with the current note and hides the top action
            // buttons.
            case R.id.txtNoteValue:
            case R.id.imgExpandNote:
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(txtNoteValue.getText());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtNoteValue.getText().toString().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;

            // applyChanges reads notes from txtNoteValue, so typed notes only count once this tick
            // copies them there. In VIEW mode the tick enters EDIT instead.
            case R.id.imgSaveNote:
                edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                } else {
                    hideSoftKeyboard(this);
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;

            // Closing the note editor discards the typed text; txtNoteValue keeps the previous
            // note.
            case R.id.imgCancelNote:
                hideSoftKeyboard(this);
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;

            // The linked work order opens only if it exists locally, meaning its local id is
            // greater than 0.
            case R.id.btnWorkOrderView:
                long workOdLocalId = WorkOrderProvider.getLocalId(service.getWorkOrderId(), vehicle.getVehicleId(), sessionManager.getUserId());
                if (workOdLocalId > 0) {
                    Intent intentWorkOrderDetail = new Intent(getApplicationContext(), WorkOrderDetail.class);
                    intentWorkOrderDetail.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                    intentWorkOrderDetail.putExtra("KEY_LOCAL_ID", workOdLocalId);
                    intentWorkOrderDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentWorkOrderDetail);
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }


    /**
     * Applies activityMode to the whole screen: filters, input types, formatting, editability and
     * the cost label.
     */
    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                edTxtOdometer.setFilters(new InputFilter[]{filter});
                txtViewAttachment.setText(getResources().getString(R.string.add_attachments));
                // The upper-total watchers are detached while the boxes are rewritten, so
                // formatting does not copy values between them, and reattached afterwards.
                edTxtTotalCostUpper.removeTextChangedListener(upperWatcher);
                edTxtTotalCost.removeTextChangedListener(upperWatcher1);
                // The values are formatted and then made editable; makeViewEditable strips the
                // formatting again, leaving plain numbers to type over.
                formatNumberAndSetValues();
                makeViewEditable();
                tILTotalCostUpper.setVisibility(View.VISIBLE);
                txtCostLabel.setVisibility(View.GONE);
                edTxtTotalCostUpper.addTextChangedListener(upperWatcher);
                edTxtTotalCost.addTextChangedListener(upperWatcher1);
                txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));
                edTxtTotalCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edTxtLabourCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                etOtherPartValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edTxtTax.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                edTxtOtherCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Totals are recomputed for the new record before the cost section is shown
                // collapsed under the cost details label.
                addTotal(0);
                txtCostLabel.setText(getResources().getString(R.string.cost_detailes));
                txtCostLabel.setVisibility(View.VISIBLE);
                tILTotalCostUpper.setVisibility(View.GONE);
                break;
            case EDIT:
                // EDIT needs edit permission on the vehicle; without it the mode reverts to VIEW
                // and no view changes.
                if (hasEditPermission(vehicle)) {
                    edTxtTotalCost.setFilters(new InputFilter[]{filter});
                    edTxtOdometer.setFilters(new InputFilter[]{filter});
                    edTxtLabourCost.setFilters(new InputFilter[]{filter});
                    etOtherPartValues.setFilters(new InputFilter[]{filter});
                    edTxtTax.setFilters(new InputFilter[]{filter});
                    edTxtHour.setFilters(new InputFilter[]{filter});
                    edTxtRate.setFilters(new InputFilter[]{filter});
                    edTxtOtherCost.setFilters(new InputFilter[]{filter});
                    txtViewAttachment.setText(getResources().getString(R.string.edit_attachments));
                    edTxtTotalCostUpper.removeTextChangedListener(upperWatcher);
                    edTxtTotalCost.removeTextChangedListener(upperWatcher1);
                    // Manual part rows lose their currency symbol before editing, so unit price
                    // and value parse again.
                    for (Map.Entry<CustomField, CustomView> entry : customFieldViewMapOtherCost.entrySet()) {
                        CustomField field = entry.getKey();
                        CustomView view = entry.getValue();
                        field.setUnitPrice(field.getUnitPrice().replace(vehicle.getCurrencyUnit().symbol, ""));
                        field.setValue(field.getValue().replace(vehicle.getCurrencyUnit().symbol, ""));
                        view.edTxtUnitKey.setText(field.getUnitPrice());
                        view.edTxtCustomFieldValue.setText(field.getValue());
                    }
                    formatNumberAndSetValues();
                    makeViewEditable();
                    edTxtTotalCostUpper.addTextChangedListener(upperWatcher);
                    edTxtTotalCost.addTextChangedListener(upperWatcher1);
                    if (!isHideForParts) {
                        tILTotalCostUpper.setVisibility(View.VISIBLE);
                        txtCostLabel.setVisibility(View.GONE);
                    } else {
                        tILTotalCostUpper.setVisibility(View.GONE);
                        txtCostLabel.setVisibility(View.VISIBLE);
                    }
                    // The upper total starts from the lower total's text.
                    edTxtTotalCostUpper.setText(edTxtTotalCost.getText().toString());
                    edTxtTotalCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edTxtLabourCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    etOtherPartValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edTxtTax.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edTxtOtherCost.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                } else {
                    activityMode = ActivityMode.VIEW;
                }
                break;
            // The decimal filters are removed because InputFilters also apply to text set by code,
            // and VIEW writes symbol-prefixed values.
            case VIEW:
                edTxtTotalCost.setFilters(new InputFilter[]{});
                edTxtLabourCost.setFilters(new InputFilter[]{});
                etOtherPartValues.setFilters(new InputFilter[]{});
                edTxtTax.setFilters(new InputFilter[]{});
                edTxtOtherCost.setFilters(new InputFilter[]{});
                txtViewAttachment.setText(getResources().getString(R.string.edit_attachments));
                txtViewAttachment.setText(getResources().getString(R.string.view_attachments));
                edTxtTotalCostUpper.removeTextChangedListener(upperWatcher);
                edTxtTotalCost.removeTextChangedListener(upperWatcher1);
                makeViewNonEditable();
                // The work order button appears only for records linked to a work order.
                if (service.getLinked_work_order_id() != 0) {
                    btnWorkOrderView.setVisibility(View.VISIBLE);
                }
                // VIEW always starts with the cost details collapsed and the label showing the
                // total.
                imgArrowPartsInfoLabelRlt.setImageResource(R.drawable.ic_double_arrow_down);
                rltParts.setVisibility(View.GONE);
                lltLabourInfoHeader.setVisibility(View.GONE);
                rltItemize.setVisibility(View.VISIBLE);
                isHideForParts = false;
                txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));
                txtCostLabel.setVisibility(View.VISIBLE);
                tILTotalCostUpper.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Shows every cost row of the itemized layout; rate and hours stay hidden for fixed labour.
     */
    private void showItem() {
        rltParts.setVisibility(View.VISIBLE);
        viewDividerLabourCost.setVisibility(View.VISIBLE);
        rltLabourCost.setVisibility(View.VISIBLE);
        viewDividerTotalCost.setVisibility(View.VISIBLE);
        viewDividerTaxCost.setVisibility(View.VISIBLE);
        viewDividerParts.setVisibility(View.VISIBLE);
        viewDividerOtherCost.setVisibility(View.VISIBLE);
        rltTax.setVisibility(View.VISIBLE);
        rltOtherCost.setVisibility(View.VISIBLE);
        radioGroup.setVisibility(View.VISIBLE);
        lltLabourInfo.setVisibility(View.VISIBLE);
        if (radioFixed.isChecked()) {
            rltRate.setVisibility(View.GONE);
            rltHour.setVisibility(View.GONE);
        } else {
            rltRate.setVisibility(View.VISIBLE);
            rltHour.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides every cost row of the itemized layout, including the labour type choice.
     */
    private void hideItem() {
        rltParts.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        lltLabourInfo.setVisibility(View.GONE);
        viewDividerLabourCost.setVisibility(View.GONE);
        rltLabourCost.setVisibility(View.GONE);
        viewDividerTotalCost.setVisibility(View.GONE);
        viewDividerTaxCost.setVisibility(View.GONE);
        viewDividerParts.setVisibility(View.GONE);
        viewDividerOtherCost.setVisibility(View.GONE);
        rltTax.setVisibility(View.GONE);
        rltOtherCost.setVisibility(View.GONE);
    }


    /**
     * Adds a manual part row for field, or refreshes the row it already has. A new row's value is
     * unit price × quantity, recalculated by mWatcher whenever either changes outside VIEW.
     */
    private void addNewCustomViewForOtherCost(final CustomField field) {
        CustomView view = customFieldViewMapOtherCost.get(field);
        if (view == null) {
            View customView = getLayoutInflater().inflate(R.layout.layout_custom_field_other_parts, null);
            final CustomView finalCustomView = new CustomView(customView);

            finalCustomView.imgBtnRemoveCustomField = (ImageButton) customView.findViewById(R.id.imgBtnRemoveCustomField);
            finalCustomView.edTxtCustomFieldKey = (EditText) customView.findViewById(R.id.edTxtCustomFieldKey);
            finalCustomView.edTxtCustomFieldValue = (EditText) customView.findViewById(R.id.edTxtCustomFieldValue);
            finalCustomView.edTxtUnitKey = (EditText) customView.findViewById(R.id.edTxtUnitKey);
            finalCustomView.edTxtQuantityKey = (EditText) customView.findViewById(R.id.edTxtQuantityKey);

            finalCustomView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListenerOtherParts);
            finalCustomView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListenerOtherParts);
            finalCustomView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListenerOtherParts);

            finalCustomView.edTxtUnitKey.setOnClickListener(customFieldClickListenerOtherParts);
            finalCustomView.edTxtQuantityKey.setOnClickListener(customFieldClickListenerOtherParts);

            finalCustomView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueOtherWatcher);
            TextWatcher mWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (activityMode != ActivityMode.VIEW)
                        calculateAndSetProduct(finalCustomView.edTxtUnitKey, finalCustomView.edTxtQuantityKey, finalCustomView.edTxtCustomFieldValue);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            // The value box gets the decimal filter, so only numeric products are accepted.
            finalCustomView.edTxtCustomFieldValue.setFilters(new InputFilter[]{filter});
            finalCustomView.edTxtCustomFieldKey.setText(field.getName());
            finalCustomView.edTxtCustomFieldValue.setText(field.getValue());
            finalCustomView.edTxtUnitKey.setText(field.getUnitPrice());
            finalCustomView.edTxtQuantityKey.setText(field.getQuantity());
            finalCustomView.imgBtnRemoveCustomField.setTag(field);
            // The value is made non-focusable here; manageCustomViewModeOtherParts at the end
            // re-applies focusability for the current mode.
            finalCustomView.edTxtCustomFieldValue.setFocusable(false);
            finalCustomView.edTxtCustomFieldValue.setClickable(false);
            finalCustomView.edTxtCustomFieldKey.setTag(field);
            finalCustomView.edTxtCustomFieldValue.setTag(field);
            finalCustomView.edTxtUnitKey.setTag(field);
            finalCustomView.edTxtQuantityKey.setTag(field);
            // The column header is shown once any row exists; removeCustomViewOtherParts hides it
            // again when the last row goes.
            lltHeaderForOtherPartsManually.setVisibility(View.VISIBLE);
            lltDynamicOtherParts.addView(customView);
            customFieldViewMapOtherCost.put(field, finalCustomView);
            // Outside VIEW a new row is counted in the totals at once; in VIEW totals come from
            // the stored record.
            if (activityMode != ActivityMode.VIEW) {
                finalCustomView.edTxtUnitKey.addTextChangedListener(mWatcher);
                finalCustomView.edTxtQuantityKey.addTextChangedListener(mWatcher);
                addTotal(0);
            } else {
                finalCustomView.edTxtUnitKey.addTextChangedListener(mWatcher);
                finalCustomView.edTxtQuantityKey.addTextChangedListener(mWatcher);
            }
        } else {
            view.edTxtCustomFieldKey.setText(field.getName());
            view.edTxtCustomFieldValue.setText(field.getValue());
            view.edTxtUnitKey.setText(field.getUnitPrice());
            view.edTxtQuantityKey.setText(field.getQuantity());
        }
        manageCustomViewModeOtherParts();
    }


    /**
     * Writes unit × quantity, rounded half up, into the value box; for example, "12.5" and "3"
     * give "37.5". Setting the value fires customFieldValueOtherWatcher, which updates the totals.
     */
    private void calculateAndSetProduct(EditText edTxtUnitKey, EditText edTxtQuantityKey, EditText edTxtCustomFieldValue) {
        edTxtCustomFieldValue.setText(String.valueOf(String.valueOf(roundToTwoDecimal(safeParseDouble(edTxtUnitKey.getText().toString()) * safeParseDouble(edTxtQuantityKey.getText().toString())))));
    }


    /**
     * Parses a number rounded half up to two decimals; for example, "3.14159" gives 3.14. Null,
     * empty or non-numeric text gives 0.0.
     */
    private double safeParseDouble(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                double parsedValue = Double.parseDouble(value);
                return new BigDecimal(parsedValue).setScale(2, RoundingMode.HALF_UP).doubleValue();
            } catch (NumberFormatException e) {
                // If the value cannot be parsed as a double, return 0.0
                return 0.0;
            }
        } else {
            // If the value is null or empty, return 0.0
            return 0.0;
        }
    }


    /**
     * Adds a row for a custom field or refreshes its existing row. Drop-down fields pick values
     * from a list in the field's JSON data; text fields type freely and get suggestions.
     */
    private void addNewCustomView(final CustomField field) {
        CustomView view = customFieldViewMap.get(field);
        if (view == null) {
            View customView = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            final CustomView finalCustomView = new CustomView(customView);
            finalCustomView.imgBtnRemoveCustomField = customView.findViewById(R.id.imgBtnRemoveCustomField);
            finalCustomView.edTxtCustomFieldKey = customView.findViewById(R.id.edTxtCustomFieldKey);
            finalCustomView.edTxtCustomFieldValue = customView.findViewById(R.id.edTxtCustomFieldValue);
            finalCustomView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            finalCustomView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);
            if (field.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                finalCustomView.edTxtCustomFieldValue.setFocusable(false);
                finalCustomView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                finalCustomView.edTxtCustomFieldValue.setCursorVisible(false);
                // Options come from the field's data as a JSON array of strings; an empty value
                // takes the first option.
                List<String> stringList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(field.getData());
                    for (int i = 0; i < array.length(); i++) {
                        String dropValue = array.getString(i);
                        stringList.add(dropValue);
                    }
                    if (TextUtils.isEmpty(field.getValue()))
                        field.setValue(stringList.get(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Touching a drop-down value enters EDIT and opens the picker. Returning false
                // lets the touch continue, and the picker opens only when none is already open.
                finalCustomView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        EditText text = (EditText) v;
                        View viewF = ServiceDetail.this.getCurrentFocus();
                        if (viewF != null) {
                            viewF.clearFocus();
                        }
                        openItemPickerDialog(text, "", ServiceDetail.this.getResources().getString(R.string.select_currency_unit), stringList);
                        return false;
                    }
                });
            } else {
                finalCustomView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                // The newest text field becomes the suggestion target until
                // customFieldValueWatcher picks the focused one.
                etSuggestionCustomFieldValue = finalCustomView.edTxtCustomFieldValue;
                finalCustomView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            finalCustomView.edTxtCustomFieldKey.setText(field.getName());
            finalCustomView.edTxtCustomFieldValue.setText(field.getValue());

            finalCustomView.imgBtnRemoveCustomField.setTag(field);
            finalCustomView.edTxtCustomFieldKey.setTag(field);
            finalCustomView.edTxtCustomFieldValue.setTag(field);
            lltCustomFieldViewGroup.addView(customView);
            customFieldViewMap.put(field, finalCustomView);
        } else {
            view.edTxtCustomFieldKey.setText(field.getName());
            view.edTxtCustomFieldValue.setText(field.getValue());
        }
        manageCustomViewMode();
    }


    /**
     * Removes the row from the screen and marks the field DELETED. The field stays in the record's
     * list and in customFieldViewMap, and is listed in customFieldViewDeleted.
     */
    private void removeCustomView(final CustomField field) {
        CustomView view = customFieldViewMap.get(field);
        if (view.getView() != null) {
            View viewRemoved = view.getView();
            lltCustomFieldViewGroup.removeView(viewRemoved);
            field.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(field);
        }
    }


    /**
     * Removes a manual part row, marks it DELETED so totals and saving skip it, and recomputes
     * totals.
     */
    private void removeCustomViewOtherParts(final CustomField field) {
        CustomView view = customFieldViewMapOtherCost.get(field);
        if (view.getView() != null) {
            View viewRemoved = view.getView();
            lltDynamicOtherParts.removeView(viewRemoved);
            field.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(field);
            addTotal(0);
        }
        if (lltDynamicOtherParts.getChildCount() == 0) {
            lltHeaderForOtherPartsManually.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the record's overflow menu: copy, set reminder, edit, delete and email.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(ServiceDetail.this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_service, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                switch (itemId) {

                    case R.id.itemMakeCopy:
                        popupMenu.dismiss();
                        // A copy needs a free record slot and add permission; with no slot left,
                        // upgradeAccount is called instead.
                        VehicleProvider.totalRecords(sessionManager.getUserId(), data -> {
                            int totalRecords = (Integer) data.get("TOTAL_RECORD_COUNT");
                            if (totalRecords < sessionManager.getAllowedRecordCount()) {
                                if (hasAddPermission(vehicle)) {
                                    ServiceProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis(), new OnDataListCallBack<Service>() {
                                        @Override
                                        public void onItemListLoad(List<Service> services, int totalCount) {

                                            Service service1 = services.get(0);
                                            id = service1.getId();

                                            try {
                                                // The copy keeps the content but loses work order
                                                // links, attachments and its cloud id (-1), and
                                                // takes the new local row's id. recreate then saves
                                                // it as instance state, so the new instance opens it
                                                // in ADD mode.
                                                Service copiedRecord = service.deepCopy();
                                                copiedRecord.setLinked_work_order_id(0);
                                                copiedRecord.setWorkOrderNo(0);
                                                copiedRecord.setWorkOrderId(0);

                                                copiedRecord.setId(id);
                                                copiedRecord.setCloudId(-1);
                                                copiedRecord.setAttachments(new ArrayList<>());
                                                service = copiedRecord;
                                                originalService = copiedRecord.deepCopy();

                                                activityMode = ActivityMode.ADD;
                                                manageActivityMode();
                                                recreate();
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.copy_of_record_created), Toast.LENGTH_LONG).show();
                                            } catch (CopyException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                upgradeAccount();
                            }
                        });
                        break;

                    case R.id.itemSetReminder:
                        popupMenu.dismiss();
                        if (hasEditPermission(vehicle)) {
                            // A reminder prefilled with this title needs edit permission and a
                            // free record slot.
                            VehicleProvider.totalRecords(sessionManager.getUserId(), data -> {
                                int totalRecords = (Integer) data.get("TOTAL_RECORD_COUNT");
                                if (totalRecords < sessionManager.getAllowedRecordCount()) {
                                    Intent intent = new Intent(getApplicationContext(), ReminderDetail.class);
                                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                    intent.putExtra("KEY_REMINDER_TITLE", service.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    ServiceDetail.this.overridePendingTransition(0, 0);
                                } else {
                                    upgradeAccount();
                                }
                            });
                        }
                        break;

                    case R.id.itemEdit:
                        popupMenu.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;

                    case R.id.itemDelete:
                        popupMenu.dismiss();
                        if (hasDeletePermission(vehicle)) {
                            // Unlinked records, with a link id of 0 or -1, get a plain confirm.
                            // Linked ones offer deleting both records, the service only, or
                            // nothing.
                            if (service.getLinked_work_order_id() == 0 || service.getLinked_work_order_id() == -1) {
                                showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), service);
                            } else {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ServiceDetail.this);
                                alertDialog
                                        .setTitle(getResources().getString(R.string.alert))
                                        .setMessage(getResources().getString(R.string.linked_from_workorder))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.yes_both), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                    service.setBoth(true);
                                                    deleteRecordOnline(service);
                                                } else {
                                                    if (hasOfflinePermission(vehicle)) {
                                                        showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.unlike_service), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                    service.setBoth(false);
                                                    deleteRecordOnline(service);
                                                } else {
                                                    if (hasOfflinePermission(vehicle)) {
                                                        if (hasOfflinePermission(vehicle)) {
                                                            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                        .setNeutralButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = alertDialog.create();
                                alert.show();

                                // Buttons are styled after show because AlertDialog creates them
                                // only when shown.
                                Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                                Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

                                positive.setTextSize(14);
                                negative.setTextSize(14);
                                neutral.setTextSize(14);

                                positive.setAllCaps(false);
                                negative.setAllCaps(false);
                                neutral.setAllCaps(false);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.CENTER;
                                positive.setLayoutParams(layoutParams);
                                negative.setLayoutParams(layoutParams);
                                neutral.setLayoutParams(layoutParams);
                            }
                        }
                        break;

                    case R.id.itemEmail:
                        popupMenu.dismiss();
                        emailRecordDialog(service, RecordType.SERVICE, vehicle, activityIndicator);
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
     * Convenience form with no custom id.
     */
    private void loadSearchPredictiveText(String tableName, String columnName) {
        loadSearchPredictiveText(tableName, columnName, "");
    }


    /**
     * Asks the server for predictive values of one column or custom field. It runs only with a
     * network and a valid token; the response goes through onRequestListener to
     * parseGetAllPredictive.
     */
    private void loadSearchPredictiveText(String tableName, String columnName, String customId) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oauth_token = sessionManager.getOAuthToken(false);
            Map<String, String> map = new HashMap<>();
            map.put("token", oauth_token);
            map.put("device_id", sessionManager.getDeviceId());
            map.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            map.put("search_data", "");
            map.put("table_name", tableName);
            map.put("column_name", columnName);
            map.put("custom_id", customId);
            requestMaker.postRequest("searchPredictiveText", null, map, null);
        }
    }


    /**
     * Stores predictive values locally under the table and the column, or under the custom id when
     * one is given. filter() then reads them back from MetaDataProvider.
     */
    private void parseGetAllPredictive(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String table_name = jsonObject.getString("table_name");
            String column_name = jsonObject.getString("column_name");
            String custom_id = jsonObject.getString("custom_id");

            if (status_code == 200) {
                JSONArray results = jsonObject.getJSONArray("results");
                if (TextUtils.isEmpty(custom_id)) {
                    MetaDataProvider.insert(table_name, column_name, toList(results), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(table_name, custom_id, toList(results), DateUtility.getCurrentTimeInMillis());
                }

            } else if (status_code == 4001) {
                showAlertMessage(title, message);
            } else if (status_code == 5014) {
                showAlertMessage(getResources().getString(R.string.alert), message);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Copies a JSON array of strings into a list, keeping order.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }


    /**
     * Handles the addServices response. On 200 the server's record replaces the local row, marked
     * SYNCED, then the vehicle odometer is raised if needed and the screen navigates away.
     */
    private void parseAddRecord(JSONObject jsonObj) {

        int status_code = jsonObj.optInt("status_code");
        String title = jsonObj.optString("title");
        String message = jsonObj.optString("message");

        if (status_code == 200) {

            JSONArray serviceArray = jsonObj.optJSONArray("services");

            if (serviceArray != null && serviceArray.length() > 0) {

                JSONObject objService = serviceArray.optJSONObject(0);

                final Service service = JsonParser.getService(objService);
                // The local id is kept so the update lands on the row created when the screen
                // opened.
                service.setId(id);

                long updatedTimeMills = service.getUpdatedDate().getTime();
                ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.SYNCED, updatedTimeMills, new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int result) {
                        activityIndicator.dismissWithMessage(R.string.saved);

                        // A service odometer above the vehicle's, such as 52,300 against 51,900,
                        // moves the vehicle odometer up and announces the vehicle change.
                        if (service.getOdometer() > vehicle.getOdometer()) {
                            VehicleProvider.updateOdometer(vehicle.getVehicleId(), service.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                            notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);

                        }

                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                            ServiceDetail.this.overridePendingTransition(0, 0);
                            ServiceDetail.this.finish();
                        } else {
                            // Without a target intent, the screen waits 1200 ms, announces the
                            // add, then opens ServiceList or goes back; if the activity is
                            // stopped, isFinish defers the close to onResume.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    notifyContentDataChanged(ActionType.ADD);
                                    if (isReminderPages || isComeFromWorkOrder) {
                                        Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                                        startActivity(intent);
                                        ServiceDetail.this.finish();
                                    } else {
                                        if (isActivityRunning) {
                                            getOnBackPressedDispatcher().onBackPressed();
                                        } else {
                                            isFinish = true;
                                        }
                                    }
                                }
                            }, 1200);
                        }
                    }
                });
            } else {
                activityIndicator.dismissWithMessage(R.string.fail);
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


    /**
     * Handles the updateServices response. The server's record becomes both service and the new
     * baseline, the local row is marked SYNCED, and the screen returns to VIEW and is refilled.
     */
    private void parseUpdateRecord(JSONObject jsonObj) {

        int status_code = jsonObj.optInt("status_code");
        String title = jsonObj.optString("title");
        String message = jsonObj.optString("message");

        if (status_code == 200) {

            JSONArray serviceArray = jsonObj.optJSONArray("services");

            if (serviceArray != null && serviceArray.length() > 0) {

                JSONObject objService = serviceArray.optJSONObject(0);

                service = JsonParser.getService(objService);
                service.setId(id);

                try {
                    originalService = service.deepCopy();
                } catch (CopyException e) {
                    e.printStackTrace();
                    // If the baseline cannot be copied, the screen is left.
                    getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
                long updatedTimeMills = service.getUpdatedDate().getTime();
                ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.SYNCED, updatedTimeMills, new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int result) {
                        activityIndicator.dismissWithMessage(R.string.saved);
                        activityMode = ActivityMode.VIEW;

                        if (customFieldViewMap.size() != 0 && service.getCustomFields().size() != 0) {

                            Map<CustomField, CustomView> tmpMap = new LinkedHashMap<>();

                            List<CustomField> customFields = service.getCustomFields();

                            // Deleted fields are removed first, so the remaining views line up
                            // with the server's list; for example, views A, B (deleted), C pair A
                            // and C with server fields 0 and 1.
                            for (CustomField customField : customFieldViewDeleted) {
                                customFieldViewMap.remove(customField);
                            }

                            // Re-key the remaining views with the custom fields returned by the server
                            for (int i = 0; i < customFieldViewMap.size(); i++) {

                                CustomField customField = (CustomField) customFieldViewMap.keySet().toArray()[i];
                                CustomField servCustomField = customFields.get(i);
                                CustomView customView = customFieldViewMap.get(customField);

                                customView.imgBtnRemoveCustomField.setTag(servCustomField);

                                tmpMap.put(servCustomField, customView);
                            }

                            customFieldViewMap = tmpMap;
                        }

                        // The screen is refilled from the server's record, and inventory stock is
                        // refreshed from the server.
                        setDataOnView();
                        loadInventoriesInfo();

                        txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));

                        tILTotalCostUpper.setVisibility(View.GONE);
                        txtCostLabel.setVisibility(View.VISIBLE);
                        notifyContentDataChanged(ActionType.UPDATE);

                        if (service.getOdometer() > vehicle.getOdometer()) {
                            VehicleProvider.updateOdometer(vehicle.getVehicleId(), service.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                            notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                        }
                    }
                });
            }
        } else if (status_code == 5004) {
            activityIndicator.dismissWithMessage(R.string.fail);

            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                        getOnBackPressedDispatcher().onBackPressed();
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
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
        }
    }


    /**
     * Compares the JSON text of both records, so any serialized difference counts as a change.
     */
    private boolean isAnyChanges() {
        String originalJsonString = originalService.getJsonObject().toString();
        String updatedJsonString = service.getJsonObject().toString();

        return !TextUtils.equals(updatedJsonString, originalJsonString);
    }

	/**
	 * Copies every view into service, including costs, parts in their original order, manual part
	 * rows and custom fields. It must run before isAnyChanges or any save.
	 */
	private void applyChanges() {
		String serviceTitle = edTxtServiceTitle.getText().toString().trim();
		String odometer = edTxtOdometer.getText().toString();
		String shop = edTxtShop.getText().toString().trim();
		String labor = etOtherPartValues.getText().toString();
		String otherLaborCost = edTxtLabourCost.getText().toString();
		String totalCost = edTxtTotalCost.getText().toString();
		String tax = edTxtTax.getText().toString();
		String other = edTxtOtherCost.getText().toString();
		String note = txtNoteValue.getText().toString().trim();
		String first_each_field = edTxtRate.getText().toString();
		String second_each_field = edTxtHour.getText().toString();
		String work_order_no = edTxtWorkOrderNumber.getText().toString();
		//Other Part Cost is called Part
		double part = parseDoubleWithDefault(labor, 0);
		// Each number falls back to 0 when its box is empty or not numeric, for example a value
		// still carrying a currency symbol.
		double odometr = parseDoubleWithDefault(odometer, 0);
		double laborcost = parseDoubleWithDefault(otherLaborCost, 0);
		double totalcost = parseDoubleWithDefault(totalCost, 0);
		double taxation = parseDoubleWithDefault(tax, 0);
		double otherCost = parseDoubleWithDefault(other, 0);
		double firstField = parseDoubleWithDefault(first_each_field, 0);
		double lastField = parseDoubleWithDefault(second_each_field, 0);
		double workOrderNo = parseDoubleWithDefault(work_order_no, 0);

		service.setTitle(serviceTitle);
		service.setOdometer(odometr);
		service.setShop(shop);
		service.setPartsCost(part);
		service.setLaborCost(laborcost);
		service.setTotalCost(totalcost);
		service.setTax(taxation);
		service.setOther(otherCost);
		service.setNotes(note);

		// The work order number must be a whole number; "12" gives 12, while "" or "12.5" gives 0.
		try {
			service.setWorkOrderNo(Long.parseLong(work_order_no));
		} catch (Throwable e){
			service.setWorkOrderNo(0L);
		}

		// Labour type is "fixed", "hourly", or "" when neither button is checked.
		String rateType = "";
		if (radioFixed.isChecked()) {
			rateType = "fixed";
		}
		if (radioHourly.isChecked()) {
			rateType = "hourly";
		}

		// Original position of each inventory part, keyed by its inventory id
		Map<Object, Integer> stringListHashMap = new HashMap<>();
		for (InventoryParts inventoryParts : originalService.inventoryParts.inventories) {
			stringListHashMap.put(inventoryParts.inventoryId, originalService.inventoryParts.inventories.indexOf(inventoryParts));
		}

		List<InventoryParts > inventoryPartsList = new ArrayList<>();
		double totalCostOfOriginalInventoryParts = 0;

		// Rebuilds the part list from the used set, summing each part's pricePerUnit() as it goes.
		for (InventoryPartsDetails details : usedInventoryPartDetail) {
			totalCostOfOriginalInventoryParts += details.pricePerUnit();
			inventoryPartsList.add(new InventoryParts(
					Long.parseLong( details.getInventoryId() ),
					details.currentQuantity,
					details.getBrandName(),
					details.getPartName(),
					details.getPartNumber().toString(),
					details.pricePerUnit(),
					details.getPricePerUnit().doubleValue() )
			);
		}

		List<OtherPartsCost> otherPartsCostList =new ArrayList<OtherPartsCost>();
		// Manual rows that are not DELETED are cleaned: the symbol is removed, then anything other
		// than digits and points, so "$1,250.00" becomes "1250.00".
		for (final CustomField customField : customFieldViewMapOtherCost.keySet()) {

			if (customField.getFileStatus() == FileStatus.DELETED) {
				continue;
			}

			final CustomView item = customFieldViewMapOtherCost.get( customField );
			String currencySymbol = vehicle.getCurrencyUnit().symbol;

			String unitRaw = item.edTxtUnitKey.getText().toString();
			if (currencySymbol != null && unitRaw.contains(currencySymbol)) {
				unitRaw = unitRaw.replace(currencySymbol, "");
			}
			unitRaw = unitRaw.replaceAll( "[^0-9.]", "" );

			String valueRaw = item.edTxtCustomFieldValue.getText().toString();
			if (currencySymbol != null && valueRaw.contains(currencySymbol)) {
				valueRaw = valueRaw.replace(currencySymbol, "");
			}
			valueRaw = valueRaw.replaceAll("[^0-9.]", "");

			customField.setName( item.edTxtCustomFieldKey.getText().toString() );
			customField.setValue( valueRaw );
			customField.setUnitPrice( unitRaw );
			customField.setQuantity( item.edTxtQuantityKey.getText().toString() );

				otherPartsCostList.add(new OtherPartsCost(
						customField.getName(),
						customField.getValue(),
						customField.getUnitPrice(),
						customField.getQuantity()
				));

       }

		// With the same number of parts as before, each part goes back to its old slot; original
		// ids [7, 3] restore order 7, 3 whatever order the set gives.
		if (inventoryPartsList.size() == stringListHashMap.size()) {
			InventoryParts[] inventories = new InventoryParts[inventoryPartsList.size()];

			boolean isException ;

			try {
				for (InventoryParts inventoryPart : inventoryPartsList) {
					int index = stringListHashMap.get( inventoryPart.inventoryId );
					inventories[ index ] = inventoryPart;
				}

				// A part missing from the map, such as a replaced part, fails the lookup, and the
				// fallback keeps the set's order.
				isException = false;
			} catch (Throwable e) {
				e.printStackTrace();
				isException = true;
			}

			if(isException){
				// Fall back to the order of the used parts
				int index = 0;
				for (InventoryParts inventoryPart : inventoryPartsList) {
					inventories[ index ] = inventoryPart;
					index++;
				}
				final List<InventoryParts> collect = Arrays.asList(inventories);
				service.inventoryParts = new ServiceInventoryPartsDetails(
						totalCostInventory,
						totalCostOfOriginalInventoryParts,
						collect,
						firstField,
						lastField,
						rateType,
						otherPartsCostList);
			} else {
				final List<InventoryParts> collect = Arrays.asList(inventories);
				service.inventoryParts = new ServiceInventoryPartsDetails(
						totalCostInventory,
						totalCostOfOriginalInventoryParts,
						collect,
						firstField,
						lastField,
						rateType,
						otherPartsCostList);
			}
		} else {
			service.inventoryParts = new ServiceInventoryPartsDetails(
					totalCostInventory, totalCostOfOriginalInventoryParts, inventoryPartsList,
					firstField, lastField, rateType, otherPartsCostList);
		}
		// These fields are overwritten after construction, whichever branch built the details.
		service.inventoryParts.rate = firstField;
		service.inventoryParts.tax = taxation;
		service.inventoryParts.hour = lastField;
		service.inventoryParts.labor = laborcost;
		service.inventoryParts.other_cost = otherCost;
		service.inventoryParts.totalCost = totalcost;

		// Manual total is the sum of the cleaned values; with 5.5 manual, 10 other parts and 40
		// inventory, inventory_total_parts_cost is 55.5.
		double other_manually_total_cost = 0;
		for (OtherPartsCost otherPartsCostItem : otherPartsCostList) {
			other_manually_total_cost = other_manually_total_cost
					+
					parseDoubleWithDefault(otherPartsCostItem.getKeyValue(), 0);
		}

		service.inventoryParts.other_manually_total_cost = other_manually_total_cost;
		service.inventoryParts.other_parts_cost = parseDoubleWithDefault(labor, 0);
		service.inventoryParts.inventory_total_parts_cost =
				service.inventoryParts.other_manually_total_cost +
				service.inventoryParts.other_parts_cost +
				totalCostOfOriginalInventoryParts;
		service.inventoryParts.labourPartsInfo = rateType;


		// Each custom field in the record is read back from its row, so every field in the list
		// needs a mapped view.
		for (CustomField customField : service.getCustomFields()) {
			CustomView customView = customFieldViewMap.get(customField);
			customField.setName(customView.edTxtCustomFieldKey.getText().toString());
			customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
		}
	}



	/**
	 * Read-only layout: the save and cancel buttons are hidden, back and menu are shown, every
	 * field is non-focusable, values are formatted with the currency symbol and the note editor is
	 * closed.
	 */
	private void makeViewNonEditable() {

		btnSaveRecord.setVisibility(View.GONE);
		btnSaveBottom.setVisibility(View.GONE);
		btnCancelEditedRecord.setVisibility(View.GONE);
		imgBtnBackToRecordList.setVisibility(View.VISIBLE);
		imgBtnEditRecord.setVisibility(View.VISIBLE);

		edTxtServiceTitle.setFocusableInTouchMode(false);
		edTxtServiceTitle.setFocusable(false);

		edTxtServiceDate.setFocusableInTouchMode(false);
		edTxtServiceDate.setFocusable(false);

		edTxtOdometer.setFocusableInTouchMode(false);
		edTxtOdometer.setFocusable(false);


		edTxtShop.setFocusableInTouchMode(false);
		edTxtShop.setFocusable(false);
		
		
		etOtherPartValues.setFocusableInTouchMode(false);
		etOtherPartValues.setFocusable(false);
		
		edTxtTax.setFocusableInTouchMode(false);
		edTxtTax.setFocusable(false);
		
		
		edTxtLabourCost.setFocusableInTouchMode(false);
		edTxtLabourCost.setFocusable(false);
		
		
		edTxtTotalCost.setFocusableInTouchMode(false);
		edTxtTotalCost.setFocusable(false);

		edTxtOtherCost.setFocusableInTouchMode(false);
		edTxtOtherCost.setFocusable(false);
		
		
		edTxtHour.setFocusableInTouchMode(false);
		edTxtHour.setFocusable(false);
		
		
		edTxtWorkOrderNumber.setFocusableInTouchMode(false);
		edTxtWorkOrderNumber.setFocusable(false);
		
		
		edTxtRate.setFocusableInTouchMode(false);
		edTxtRate.setFocusable(false);

		btnAddCustomField.setVisibility(View.GONE);


		formatNumberAndSetValues();
		makeExpandedNoteViewNonEditable();

		makeCustomViewNonEditable();
		makeCustomViewOtherPartsNonEditable();

	}


	/**
	 * Editable layout: the save and cancel buttons are shown, fields become focusable and symbols
	 * are stripped. Focus goes to the title with the keyboard up. The date stays non-focusable so
	 * a tap opens the picker through onClick.
	 */
	private void makeViewEditable() {

		btnSaveRecord.setVisibility(View.VISIBLE);
		btnSaveBottom.setVisibility(View.VISIBLE);
		btnCancelEditedRecord.setVisibility(View.VISIBLE);
		imgBtnBackToRecordList.setVisibility(View.INVISIBLE);
		imgBtnEditRecord.setVisibility(View.INVISIBLE);

		edTxtServiceTitle.setFocusableInTouchMode(true);
		edTxtServiceTitle.setFocusable(true);
		
		edTxtServiceDate.setFocusableInTouchMode(false);
		edTxtServiceDate.setFocusable(false);
		
		edTxtOdometer.setFocusableInTouchMode(true);
		edTxtOdometer.setFocusable(true);

		edTxtShop.setFocusableInTouchMode(true);
		edTxtShop.setFocusable(true);
		
		etOtherPartValues.setFocusableInTouchMode(true);
		etOtherPartValues.setFocusable(true);
		
		edTxtTax.setFocusableInTouchMode(true);
		edTxtTax.setFocusable(true);

		edTxtLabourCost.setFocusableInTouchMode(true);
		edTxtLabourCost.setFocusable(true);
		
		edTxtTotalCost.setFocusableInTouchMode(true);
		edTxtTotalCost.setFocusable(true);
		
		edTxtOtherCost.setFocusableInTouchMode(true);
		edTxtOtherCost.setFocusable(true);

		edTxtHour.setFocusableInTouchMode(true);
		edTxtHour.setFocusable(true);

		edTxtRate.setFocusableInTouchMode(true);
		edTxtRate.setFocusable(true);

		 btnAddCustomField.setVisibility(View.VISIBLE);

		removeNumberFormatAndSetValues();
		makeExpandedNoteViewEditable();

		makeCustomViewEditable();
		makeCustomViewOtherPartsEditable();

		edTxtServiceTitle.requestFocus();

		edTxtServiceTitle.setSelection(edTxtServiceTitle.getText().toString().length());
		showKeyboard(getApplicationContext(), edTxtServiceTitle);
	}


	/**
	 * Applies the current mode to manual part rows; ADD and EDIT share the editable form.
	 */
	private void manageCustomViewModeOtherParts() {
		switch( activityMode ) {
			case ADD:
			case EDIT:
				makeCustomViewOtherPartsEditable();
				break;
			case VIEW:
				makeCustomViewOtherPartsNonEditable();
				break;
		}
	}


	/**
	 * Applies the current mode to custom field rows; ADD and EDIT share the editable form.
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
	 * Record-scoped manual rows allow editing name, unit price and quantity; other scopes keep the
	 * name locked. Value boxes and remove buttons are enabled for every row.
	 */
	private void makeCustomViewOtherPartsEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMapOtherCost.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();
			CustomField customField = customFieldCustomViewEntry.getKey();
			if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
				customView.edTxtCustomFieldKey.setFocusableInTouchMode(true);
				customView.edTxtCustomFieldKey.setFocusable(true);
				customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);

				customView.edTxtUnitKey.setFocusableInTouchMode(true);
				customView.edTxtUnitKey.setFocusable(true);
				customView.edTxtUnitKey.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);

				customView.edTxtQuantityKey.setFocusableInTouchMode(true);
				customView.edTxtQuantityKey.setFocusable(true);
				customView.edTxtQuantityKey.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);

			} else {
				customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
				customView.edTxtCustomFieldKey.setFocusable(false);
				customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			}

			customView.edTxtCustomFieldValue.setFocusableInTouchMode(true);
			customView.edTxtCustomFieldValue.setFocusable(true);
			customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);

			customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable_gray);
		}
	}


	/**
	 * Locks manual part rows and prefixes the currency symbol once; "12.50" becomes "$12.50", and
	 * the contains check stops a second prefix. Entering EDIT strips it again.
	 */
	private void makeCustomViewOtherPartsNonEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMapOtherCost.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();
			CustomField customField = customFieldCustomViewEntry.getKey();
			String unitPrice=customField.getUnitPrice();

			if (!unitPrice.contains(vehicle.getCurrencyUnit().symbol)) {
				String currencySymbol=vehicle.getCurrencyUnit().symbol;
				customField.setUnitPrice(currencySymbol + customField.getUnitPrice());
				customField.setValue(currencySymbol + customField.getValue());

				customView.edTxtUnitKey.setText(customField.getUnitPrice());
				customView.edTxtCustomFieldValue.setText(customField.getValue());
			}

			customView.edTxtCustomFieldKey.setFocusableInTouchMode(false);
			customView.edTxtCustomFieldKey.setFocusable(false);

			customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
			customView.edTxtCustomFieldValue.setFocusable(false);

			customView.edTxtQuantityKey.setFocusableInTouchMode(false);
			customView.edTxtQuantityKey.setFocusable(false);

			customView.edTxtUnitKey.setFocusableInTouchMode(false);
			customView.edTxtUnitKey.setFocusable(false);

			customView.imgBtnRemoveCustomField.setVisibility(View.GONE);

			customView.edTxtCustomFieldKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			customView.edTxtUnitKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
			customView.edTxtQuantityKey.setBackgroundResource(R.drawable.bg_edit_text_non_editable);
		}
	}


	/**
	 * Only record-scoped names are editable. Drop-down rows hide the remove button with INVISIBLE,
	 * which keeps its space in the layout.
	 */
	private void makeCustomViewEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMap.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();
			CustomField customField = customFieldCustomViewEntry.getKey();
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
	 * Locks every custom field row and hides its remove button.
	 */
	private void makeCustomViewNonEditable() {
		for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMap.entrySet()) {
			CustomView customView = customFieldCustomViewEntry.getValue();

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
	 * Loads the shown note into the editor and focuses it with check and cross icons.
	 */
	private void makeExpandedNoteViewEditable() {

		edTxtNotes.setFocusable(true);

		edTxtNotes.setFocusableInTouchMode(true);

		edTxtNotes.setText(txtNoteValue.getText().toString().trim());

		edTxtNotes.setSelection(edTxtNotes.getText().length());

		edTxtNotes.requestFocus();

		imgSaveNote.setImageResource(R.drawable.ic_circular_checked);
		imgCancelNote.setImageResource(R.drawable.ic_circular_cross);
	}


	/**
	 * Note editor in read-only form: the pencil icon makes the save button start editing, as
	 * handled in onClick.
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
     * Stores the record locally as NOT_SYNCED when offline saving is allowed, then asks the sync
     * engine to refresh after 2000 ms.
     */
    private void saveRecordOffline() {
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();
            ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {

                @Override
                public void onResult(int rowsAffectedOrInsertedId) {
                    // A result of 0 means nothing was written; a toast reports it, but the flow
                    // continues.
                    if (rowsAffectedOrInsertedId == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.fail_to_update_service), Toast.LENGTH_LONG).show();
                    }
                    // A new record goes back unless a target intent is pending; an edit takes a
                    // new baseline and returns to VIEW.
                    if (activityMode == ActivityMode.ADD) {
                        notifyContentDataChanged(ActionType.ADD);
                        syncEngine.triggerRefresh(2000);
                        activityIndicator.dismiss();
                        if (intent == null) {
                            getOnBackPressedDispatcher().onBackPressed();
                        }
                    } else {
                        notifyContentDataChanged(ActionType.UPDATE);
                        syncEngine.triggerRefresh(2000);
                        activityIndicator.dismissWithMessage(R.string.saved);
                        try {
                            originalService = service.deepCopy();
                            activityMode = ActivityMode.VIEW;
                            manageActivityMode();
                        } catch (CopyException ex) {
                            ex.printStackTrace();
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
     * Online save in two steps: attachments are uploaded first, then the record is posted. Nothing
     * happens without a valid token.
     */
    private void saveRecordOnline() {
        if (sessionManager.isOAuthTokenValid()) {
            String authToken = sessionManager.getOAuthToken(false);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("token", authToken);
            postParams.put("device_id", sessionManager.getDeviceId());
            postParams.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postParams.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            postParams.put("cloud_id", "-1");
            postParams.put("action_type", String.valueOf(RecordType.IMAGE));
            // First of all, we will upload attachments on cloud. then we will post rest of the data.
            UploadAttachments uploadAttachments = new UploadAttachments();
            activityIndicator.showWithMessage(getResources().getString(R.string.uploading_image));
            uploadAttachments.start(service.getAttachments(), postParams, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(int imageCounter, int totalImages) {
                    Logger.d(TAG, "Image uploading " + (imageCounter + 1) + " Of " + totalImages);
                    activityIndicator.showWithMessage(getResources().getString(R.string.image_uploading) + (imageCounter + 1) + getResources().getString(R.string.of) + totalImages);
                }

                @Override
                public void onCompleted() {
                    // ADD mode, or a record that has no cloud id yet (-1), is added; any other
                    // record is updated.
                    if (activityMode == ActivityMode.ADD || service.getCloudId() == -1) {
                        startAddingRecordOnCloud();
                    } else {
                        startUpdatingRecordOnCloud();
                    }
                }
            });
        }
    }


    /**
     * Posts the record as addServices; the response reaches parseAddRecord through
     * onRequestListener.
     */
    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String authToken = sessionManager.getOAuthToken(false);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("token", authToken);
            postParams.put("device_id", sessionManager.getDeviceId());
            postParams.put("service_id", String.valueOf(service.getCloudId()));
            postParams.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postParams.put("title", service.getTitle());
            postParams.put("service_date", DateUtility.englishFormateDate(service.getServiceDate()));
            postParams.put("shop", service.getShop());
            postParams.put("odometer", String.valueOf(service.getOdometer()));
            postParams.put("parts_cost", String.valueOf(service.getPartsCost()));
            postParams.put("labor_cost", String.valueOf(service.getLaborCost()));
            postParams.put("total_cost", String.valueOf(service.getTotalCost()));
            postParams.put("other_cost", String.valueOf(service.getOther()));
            postParams.put("tax_cost", String.valueOf(service.getTax()));
            postParams.put("details", service.getNotes());
            postParams.put("work_order_id", String.valueOf(service.getWorkOrderId()));
            postParams.put("work_order_no", String.valueOf(service.getWorkOrderNo()));
            postParams.put("inventory_data",service.inventoryParts.getDictonaryValue().toString());
            postParams.put("service_performed_fields", ServicePerformed.getJsonArray(service.getServicePerformedList()).toString());
            postParams.put("attachment_ids", service.getAttachmentIds());
            postParams.put("custom_field_json", (CustomField.getJsonObject(service.getCustomFields()).toString()));
            postParams.put("lang", sessionManager.getDefaultLanguage());
            // A null cost info id is sent as an empty string.
            postParams.put("cost_info_id", costInfoId == null ? "" : costInfoId);
            postParams.put("app_version_code", String.valueOf(203));
            activityIndicator.showWithMessage(R.string.saving_your_record);
            requestMaker.postRequest("addServices", RequestMaker.ResponseType.JSON, null, postParams, null);
        } else {
            activityIndicator.dismiss();
        }
    }


    /**
     * Posts the changed record as updateServices; the response reaches parseUpdateRecord.
     */
    private void startUpdatingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String authToken = sessionManager.getOAuthToken(false);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("token", authToken);
            postParams.put("device_id", sessionManager.getDeviceId());
            postParams.put("service_id", String.valueOf(service.getCloudId()));
            postParams.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postParams.put("title", service.getTitle());
            postParams.put("service_date", DateUtility.englishFormateDate(service.getServiceDate()));
            postParams.put("shop", service.getShop());
            postParams.put("odometer", String.valueOf(service.getOdometer()));
            postParams.put("parts_cost", String.valueOf(service.getPartsCost()));
            postParams.put("labor_cost", String.valueOf(service.getLaborCost()));
            postParams.put("total_cost", String.valueOf(service.getTotalCost()));
            postParams.put("tax_cost", String.valueOf(service.getTax()));
            postParams.put("other_cost", String.valueOf(service.getOther()));
            postParams.put("details", service.getNotes());
            postParams.put("inventory_data",String.valueOf(service.inventoryParts.getDictonaryValue()));
            postParams.put("service_performed_fields", ServicePerformed.getJsonArray(service.getServicePerformedList()).toString());
            postParams.put("attachment_ids", service.getAttachmentIds());
            postParams.put("custom_field_json", (CustomField.getJsonObject(service.getCustomFields())).toString());
            postParams.put("lang", sessionManager.getDefaultLanguage());
            // Without a stored cost info id, the record's own id is sent.
            if(TextUtils.isEmpty(costInfoId)){
                postParams.put("cost_info_id", service.getCostInfoId());
            } else{
                postParams.put("cost_info_id", costInfoId);
            }
            postParams.put("app_version_code", String.valueOf(203));
            activityIndicator.showWithMessage(R.string.saving_your_record);
            requestMaker.postRequest("updateServices", RequestMaker.ResponseType.JSON, null, postParams, null);
        } else {
            activityIndicator.dismiss();
        }
    }


    /**
     * Walks up the folder tree and appends each folder until an id of 0 or a missing folder.
     * Starting from 12, parent 5, parent 0, the list becomes [12, 5].
     */
    private void getAllFolderInformation(long folderId) {
        if (folderId != 0) {
            Folder folder = FolderProvider.getFolderInformation(folderId, sessionManager.getUserId());
            if (folder != null) {
                folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                getAllFolderInformation(folder.getParentFolderId());
            }
        }
    }


    /**
     * Builds and shows the add-custom-field dialog, one at a time; the dismiss listener clears the
     * reference so the next call builds it again.
     */
    private void showAddCustomFieldDialog() {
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
            RadioButton rbAllVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllRecord);
            RadioButton rbThisVehicleAllRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisVehicleAllRecord);
            RadioButton rbThisRecordOnly = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbThisRecordOnly);
            RadioButton rbAllVehicleAllFolderRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);


            final Spinner folderSpinner = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
            final RelativeLayout folderLayout = (RelativeLayout) addCustomFieldDialog.findViewById(R.id.rltFolder);
            folderLayout.setBackgroundResource(R.drawable.bg_spimmer_boundary);


            // The folder option appears only when the session holds a folder custom field object;
            // its spinner lists that folder and its parents.
            if (TextUtils.isEmpty(sessionManager.getFolderCustomFieldObject())) {
                folderLayout.setVisibility(View.GONE);
            } else {
                try {
                    rbAllVehicleAllFolderRecord.setVisibility(View.VISIBLE);
                    folderLayout.setVisibility(View.VISIBLE);
                    Folder folder = JsonParser.getFolderForCustomField(new JSONObject(sessionManager.getFolderCustomFieldObject()));
                    folderInformationList.clear();
                    folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                    getAllFolderInformation(folder.getParentFolderId());
                    ArrayAdapter adapter = new ArrayAdapter<FolderInformation>(this, R.layout.spinner_list, folderInformationList);
                    adapter.setDropDownViewResource(R.layout.spinner_list);
                    folderSpinner.setAdapter(adapter);
                    folderSpinner.setEnabled(false);
                } catch (JSONException ex) {
                    // A malformed folder object is rethrown as an unchecked exception.
                    throw new RuntimeException(ex);
                }
            }



            rbAllVehicleAllRecord.setText(R.string.msg_add_custom_field_all_vehicle_in_garage);
            rbThisVehicleAllRecord.setText(String.format(getResources().getString(R.string.add_this_custom_field_to_all_service) + " %s", vehicle.getDisplayName()));
            rbThisRecordOnly.setText(getResources().getString(R.string.add_this_just));
            rbAllVehicleAllFolderRecord.setText(getResources().getString(R.string.add_custom_service));

            Typeface myriadPro = Utility.getMyriadProRegular(getApplicationContext());
            txtAddCustomFieldOptionHeader.setTypeface(Utility.getMyriadSemiBold(getApplicationContext()));

            txtCustomFieldNameLabel.setTypeface(myriadPro);
            txtContactSupportMessage.setTypeface(myriadPro);
            rbAllVehicleAllFolderRecord.setTypeface(myriadPro);
            txtContactSupportMessageLink.setTypeface(myriadPro);

            rbAllVehicleAllRecord.setTypeface(myriadPro);
            rbThisVehicleAllRecord.setTypeface(myriadPro);
            rbThisRecordOnly.setTypeface(myriadPro);
            edTxtCustomFieldName.setTypeface(myriadPro);
            btnCancelAddNewCustomField.setTypeface(myriadPro);
            btnSaveAddNewCustomField.setTypeface(myriadPro);

            rbThisRecordOnly.setChecked(true);
            customFieldScope = CustomFieldScope.CURRENT_RECORD;
            // These radio buttons uncheck each other by hand. Choosing the folder scope clears the
            // other three and enables the spinner; choosing any other clears the folder option.
            rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        customFieldScope = CustomFieldScope.CURRENT_FOLDER_ALL_RECORD;
                        folderSpinner.setEnabled(true);
                        rbAllVehicleAllRecord.setChecked(false);
                        rbThisVehicleAllRecord.setChecked(false);
                        rbThisRecordOnly.setChecked(false);
                        folderLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        folderLayout.setBackgroundResource(R.drawable.bg_edit_text_editable);


                    } else {
                        folderSpinner.setEnabled(false);
                        folderLayout.setBackgroundColor(Color.parseColor("#DFDBDB"));
                        folderLayout.setBackgroundResource(R.drawable.bg_spimmer_boundary);
                    }
                }
            });


            rbAllVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // The non-folder scopes reset folderId to 0, so the request sends the
                        // vehicle id.
                        folderId = 0;
                        customFieldScope = CustomFieldScope.ALL_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            rbThisVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.CURRENT_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            rbThisRecordOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        folderId = 0;
                        customFieldScope = CustomFieldScope.CURRENT_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });

            folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {
                    // The chosen folder's id is sent with the request and makes the vehicle id -1.
                    folderId = folderInformationList.get(position).getFolderId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });




            btnCancelAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomFieldDialog.dismiss();
                }
            });
            // Opens an email chooser for support; a toast reports when no mail app can handle it.
            txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomFieldDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@records-app.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ServiceDetail.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnSaveAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A name is required; whitespace-only names are rejected.
                    if (customFieldScope == CustomFieldScope.NONE) {
                        showAlertMessage(R.string.alert, R.string.please_select_type);
                    } else {
                        String customField = edTxtCustomFieldName.getText().toString();
                        if (customField.trim().length() == 0) {
                            edTxtCustomFieldName.setError(getResources().getString(R.string.enter_custom_field_name));
                        } else {
                            addNewCustomField(customField, customFieldScope);
                        }
                    }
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
     * Adds a blank manual part row with a time-based id, cloud id -1 and TEMP_CREATED status.
     */
    private void addNewCustomField() {
        addNewCustomViewForOtherCost(new CustomField(DateUtility.getCurrentTimeInMillis(), -1, "", "", CustomFieldDataType.TEXT.toString(), "", false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED));
    }



    /**
     * Record-scoped fields are added locally and only to service, so they count as an unsaved
     * change. Other scopes are created on the server first.
     */
    private void addNewCustomField(String fieldName, CustomFieldScope customFieldScope) {

        if (customFieldScope == CustomFieldScope.CURRENT_RECORD) {
            // for current record only, no alert need
            CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1, fieldName, "",
                    CustomFieldDataType.TEXT.toString(), "", false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
            // The new field goes into the record's list and gets its row.
            service.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else {
            if (sessionManager.isOAuthTokenValid()) {
                String token = sessionManager.getOAuthToken(false);
                Map<String, String> postParams = new HashMap<>();
                postParams.put("token", token);
                postParams.put("device_id", sessionManager.getDeviceId());
                // A chosen folder sends vehicle_id -1; otherwise the current vehicle's id.
                if (this.folderId == 0) {
                    postParams.put("vehicle_id", vehicle.getVehicleId() + "");
                } else {
                    postParams.put("vehicle_id", "-1");
                }
                postParams.put("record_type", String.valueOf(RecordType.SERVICE));
                postParams.put("lang", "en");
                postParams.put("folder_id", String.valueOf(folderId));
                postParams.put("field_type", customFieldScope.getValue());
                postParams.put("key_name", fieldName);

                activityIndicator.showWithMessage(R.string.msg_adding_custom_field);
                requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, postParams, null, new OnRequestListener() {
                    @Override
                    public void onPreRequest(String tag) {
                    }

                    @Override
                    public void onResponse(String tag, String response, Map<String, Object> headers) {
                        activityIndicator.dismiss();
                        try {
                            JSONObject resObj = new JSONObject(response);
                            final int STATUS_CODE = resObj.getInt("status_code");
                            final String TITLE = resObj.getString("title");
                            final String MESSAGE = resObj.getString("message");

                            if (STATUS_CODE == 200) {

                                JSONArray jsonArray = resObj.getJSONArray("custom_field_info");
                                // The returned definitions are stored, and the new field is added
                                // to both service and originalService, so it is not counted as a
                                // pending change.
                                CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());

                                long newCustomFieldId = resObj.getLong("new_added_custom_field_id");

                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }

                                CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), newCustomFieldId, fieldName, "",
                                        CustomFieldDataType.TEXT.toString(), "", true, true, customFieldScope, FileStatus.SYNCED);

                                try {
                                    CustomField customFieldOriginal = customField.deepCopy();
                                    service.getCustomFields().add(customField);
                                    originalService.getCustomFields().add(customFieldOriginal);
                                    addNewCustomView(customField);
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }

                            } else if (STATUS_CODE == 5012) {
                                // 5012 only closes the dialog.
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                            } else {
                                showAlertMessage(TITLE, MESSAGE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertMessage(R.string.alert, R.string.invalid_responce);
                        }
                    }

                    @Override
                    public void onError(String tag, Exception errorMessage, Map<String, Object> headers) {
                        activityIndicator.dismiss();
                        showAlertMessage(R.string.alert, R.string.network_error_message_default);
                    }
                });
            }
        }
    }


    /**
     * Deletes a wider-scoped custom field on the server by cloud id. On 200 it stores the returned
     * definitions and removes the row.
     */
    private void deleteDefaultCustomField(CustomField customField) {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("token", token);
            postParams.put("device_id", sessionManager.getDeviceId());
            postParams.put("vehicle_id", vehicle.getVehicleId() + "");
            postParams.put("id", String.valueOf(customField.getCloudId()));
            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, postParams, null,
                    new OnRequestListener() {
                        @Override
                        public void onPreRequest(String tag) {

                        }

                        @Override
                        public void onResponse(String tag, String response, Map<String, Object> headers) {
                            try {
                                JSONObject resObj = new JSONObject(response);
                                final int STATUS_CODE = resObj.getInt("status_code");
                                final String TITLE = resObj.getString("title");
                                final String MESSAGE = resObj.getString("message");

                                if (STATUS_CODE == 200) {

                                    JSONArray jsonArray = resObj.getJSONArray("custom_field_info");
                                    CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());

                                    removeCustomView(customField);

                                } else if (STATUS_CODE == 5012) {
                                    addCustomFieldDialog.dismiss();
                                } else {
                                    showAlertMessage(TITLE, MESSAGE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showAlertMessage(R.string.alert, R.string.invalid_responce);
                            }
                            activityIndicator.dismiss();
                        }

                        @Override
                        public void onError(String tag, Exception errorMessage, Map<String, Object> headers) {
                            activityIndicator.dismiss();
                            showAlertMessage(R.string.alert, R.string.network_error);
                        }
                    });
        }
    }


    /**
     * Asks whether to save changed edits. The positive button, labelled "no", discards them; the
     * negative button, labelled "yes", validates and saves.
     */
    private void showAlertForNavigate(String title, String message, ActivityType activityType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (activityType) {
                            case SERVICE:
                                // From reminder pages or a work order, discarding opens
                                // ServiceList.
                                if (isReminderPages) {
                                    // return to the service list
                                    Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                                    startActivity(intent);
                                    finish();
                                } else if (isComeFromWorkOrder) {
                                    // return to the service list
                                    Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    try {
                                        // Otherwise the record is reset to its baseline. ADD goes
                                        // back; EDIT returns to VIEW through recreate, after
                                        // InventoryProvider.clearService.
                                        service = originalService.deepCopy();
                                    } catch (CopyException e) {
                                        e.printStackTrace();
                                    }
                                    if (activityMode == ActivityMode.ADD) {
                                        getOnBackPressedDispatcher().onBackPressed();
                                        overridePendingTransition(0, 0);
                                    } else {
                                        activityMode = ActivityMode.VIEW;
                                        InventoryProvider.clearService();
                                        recreate();
                                        vehicle = null;
                                        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // check if part cost is not zero
                        for (InventoryParts inventoryParts : service.inventoryParts.inventories) {
                            if (inventoryParts.inventoryUnitCost == 0) {
                                showAlertMessage(getResources().getString(R.string.alert), inventoryParts.inventoryPartName + " : " + "Inventory unit cost cannot be zero.");
                                return;
                            }
                        }
                        for (OtherPartsCost otherPartsCost : service.inventoryParts.otherPartsCosts) {
                            if (TextUtils.isEmpty(otherPartsCost.getKeyName()) || TextUtils.isEmpty(otherPartsCost.getKeyValue())) {
                                showAlertMessage(getResources().getString(R.string.alert), "Parts Name and Parts Cost Can't Be Blank");
                                return;
                            }
                        }
                        if (TextUtils.isEmpty(service.getTitle())) {
                            edTxtServiceTitle.setError(getResources().getString(R.string.title_required));
                        } else {
                            if (service.getCustomFields().size() > 0) {
                                for (CustomField field : service.getCustomFields()) {
                                    if (field.isMandatory() && TextUtils.isEmpty(field.getValue())) {
                                        String message = field.getName() + getResources().getString(R.string.cant_not_be_blank);
                                        showAlertMessage(getResources().getString(R.string.alert), message);
                                        return;
                                    }
                                }

                                // if network is available then make online attempt, else offline attempt
                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                    saveRecordOnline();
                                } else {
                                    saveRecordOffline();
                                }
                            } else {
                                // if network is available then make online attempt, else offline attempt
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
     * Confirms removing a custom field with a message for its scope. Record-scoped fields are
     * removed locally; others go through deleteDefaultCustomField.
     */
    private void showAlertForDeleteCustomField(final CustomField customField) {
        String message = "";
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            message = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            message = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            message = getResources().getString(R.string.current_folder);
        } else {
            message = getResources().getString(R.string.global_field);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
        builder.setTitle(R.string.alert)
                .setMessage(message)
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
     * Marks the record DELETED locally, announces it, asks for a sync after 2 seconds and goes
     * back.
     */
    private void deleteRecordOffline(Service service) {
        activityIndicator.show();
        ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.DELETED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int result) {
                        activityIndicator.dismiss();
                        notifyContentDataChanged(ActionType.DELETE);
                        syncEngine.triggerRefresh(2000L);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                });
    }


    /**
     * Deletes the record on the server and asks it to update inventory quantities.
     * delete_linked_work_order is "1" only when the user chose to delete both.
     */
    private void deleteRecordOnline(Service service) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postParams = new HashMap<>();
            postParams.put("token", token);
            postParams.put("device_id", sessionManager.getDeviceId());
            postParams.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postParams.put("service_id", String.valueOf(service.getCloudId()));
            postParams.put("lang", sessionManager.getDefaultLanguage());
            postParams.put("is_update_inventory_quantity", "1");
            if (service.isBoth()) {
                postParams.put("delete_linked_work_order", "1");
            } else {
                postParams.put("delete_linked_work_order", "0");
            }
            activityIndicator.show();
            requestMaker.postRequest("deleteServices", RequestMaker.ResponseType.JSON, null, postParams, null,
                    new OnRequestListener() {
                        @Override
                        public void onPreRequest(String tag) {

                        }

                        @Override
                        public void onResponse(String tag, String response, Map<String, Object> headers) {
                            try {
                                JSONObject resObj = new JSONObject(response);
                                final int STATUS_CODE = resObj.optInt("status_code");
                                final String TITLE = resObj.optString("title");
                                final String MESSAGE = resObj.optString("message");

                                // 200 or 5013 removes the local row as well, then announces the
                                // delete and goes back.
                                if (STATUS_CODE == 200 || STATUS_CODE == 5013) {
                                    ServiceProvider.deleteById(service.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                        @Override
                                        public void onResult(boolean isDeleted) {
                                            notifyContentDataChanged(ActionType.DELETE);
                                            getOnBackPressedDispatcher().onBackPressed();
                                        }
                                    });
                                } else if (STATUS_CODE == 5012) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(TITLE, MESSAGE);
                                } else if (STATUS_CODE == 5011) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(TITLE, MESSAGE);
                                } else if (STATUS_CODE == 4001) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(TITLE, MESSAGE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                activityIndicator.dismiss();
                            }
                        }

                        @Override
                        public void onError(String tag, Exception errorMessage, Map<String, Object> headers) {
                            activityIndicator.dismiss();
                        }
                    });
        }
    }


    /**
     * Confirms a delete. Online deletes go to the server; offline deletes happen only with offline
     * permission, and otherwise nothing is done.
     */
    private void showRecordDeleteAlert(String title, String message, Service service) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // if network is available then make online attempt, else offline attempt
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(service);
                        } else if (hasOfflinePermission(vehicle)) {
                            deleteRecordOffline(service);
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
     * Attaches the shared tab adapter and highlights the Service tab, matched by its English or
     * Spanish name.
     */
    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        View llGridView = rltTabBar.findViewById(R.id.includedLayout);
        GridView gridView = (GridView) llGridView.findViewById(R.id.gridview);

        gridView.setAdapter(tabGridAdapter);

        // select tab as per module
        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Service") || tabItem.getTabName().equalsIgnoreCase("Servicio")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();

        gridView.setOnItemClickListener(this);
    }


    /**
     * Copies edits into service before a tab switch, so isAnyChanges sees them.
     */
    public void onTabClick(View view) {

        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
    }


    /**
     * Focuses the field, then posts showSoftInput so it runs after the focus change has been
     * processed.
     */
    private void showKeyboard(Context context, EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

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
     * Builds the suggestion popup at full width with a dismiss button.
     */
    private void suggestionInitPop() {
        View popupView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        suggestionRecyclerView = popupView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = popupView.findViewById(R.id.btnDismiss);

        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(linearLayoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());

        btnDismiss.setTypeface(typeface);
        // stop suggestions for whichever field currently has focus
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                View focusedView = getCurrentFocus();
                if (focusedView == null)
                    return;
                int id = focusedView.getId();
                switch (id) {
                    case R.id.edTxtServiceTitle:
                        edTxtServiceTitle.removeTextChangedListener(titleWatcher);
                        break;
                    case R.id.edTxtShop:
                        edTxtShop.removeTextChangedListener(shopWatcher);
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
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);

    }


    /**
     * Tab bar tap: pending edits are applied, then changeTab decides on leaving using
     * isAnyChanges. Tabs match English or Spanish names.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ((popupWindow != null) && (popupWindow.isShowing()))
            popupWindow.dismiss();
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        ImageView ivMore = view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        String tabName = tabItem.getTabName();
        Intent intent;

        switch (tabName) {

            case "Notas":
            case "Notes":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.NoteList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Guantera":
            case "GloveBox":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.GloveBoxList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Garage":
            case "Garaje":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.Garage.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Inspecciones":
            case "Inspections":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.InspectionListt.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Reminders":
            case "Recordatorios":

                intent = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;

            case "Orden de trabajo":
            case "Work Orders":

                intent = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;

            case "Combustible":
            case "Fuel":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.FillUpList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Service":
            case "Servicio":
                // The Service tab is this screen, so it does nothing.
                break;
            case "M\u00e1s":
            case "More":
                // More slides the bar up by animating its bottom margin to 0 over 300 ms; a second
                // tap animates it back to the hidden margin for the tab count.
                if (!isTabBarExpanded) {
                    ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            ivMore.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                    isTabBarExpanded = true;
                } else {

                    ValueAnimator anim;
                    if (tabGridAdapter.getCount() > 10) {

                        anim = ValueAnimator.ofInt(tabBarParams.bottomMargin,
                                (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));

                    }
                    anim.addUpdateListener(valueAnimator -> {

                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        ivMore.setImageResource(R.drawable.ic_more_up);
                    });
                    anim.setDuration(300);
                    anim.start();
                    isTabBarExpanded = false;
                }
                break;
            default:

                // Custom section tabs store their section id and open ViewTripLog.
                sessionManager.setSectionId(tabItem.getSectionId());
                intent = new Intent(getApplicationContext(), ViewTripLog.class);
                changeTab(isAnyChanges(), intent, activityMode);
        }

    }


    /**
     * Opens a single-choice list and writes the picked value into editText. Only one picker exists
     * at a time, since dismissing clears mUnitTypeDialog.
     */
    private void openItemPickerDialog(EditText editText, String previousVal, String label, final List<String> values) {

        if (mUnitTypeDialog == null) {

            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);

            // below code for sets background of dialog transparent
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);

            TextView tvSpinnerTitle = mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mUnitTypeDialog.findViewById(R.id.imgClose);
            Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
            tvSpinnerTitle.setTypeface(typeface);
            tvSpinnerTitle.setText(label);
            ListView listView = mUnitTypeDialog.findViewById(R.id.listViewSpinner);
            final PickerAdapter dataAdapter = new PickerAdapter(this, previousVal, values);
            listView.setAdapter(dataAdapter);
            listView.setSelection(dataAdapter.getSelectedIndex());
            listView.setOnItemClickListener((parent, view, position, id) -> {
                mUnitTypeDialog.dismiss();
                dataAdapter.setSelectedIndex(position);
                editText.setText(values.get(position));
                View focusedView = getCurrentFocus();
                if (focusedView != null)
                    focusedView.clearFocus();

            });

            imgClose.setOnClickListener( v -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);
            mUnitTypeDialog.show();
        }
    }



    /**
     * Adds a part to the record if online and permitted. A part whose current quantity already
     * reaches getQuantity() is refused with the maximum-reached alert.
     */
    public void addInventory( InventoryPartsDetails inventoryParts) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
            return;
        }
        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }

        if (inventoryParts.currentQuantity >= inventoryParts.getQuantity()) {

            showAlertMessage(R.string.alert, R.string.you_have_reached_the_maximum);

        } else {
            inventoryParts.setSelected(true);
            usedInventoryPartDetail.add(inventoryParts);
        }
    }


    /**
     * Adds one unit through pressPlus, after the network and permission checks.
     */
    public void txtPlus( InventoryPartsDetails inventoryParts) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
            return;
        }
        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }
        inventoryParts.pressPlus();
    }


    /**
     * Removes one unit through pressMinus, after the network and permission checks.
     */
    public void txtMinus( InventoryPartsDetails inventoryParts) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
            return;
        }
        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }

        inventoryParts.pressMinus();
    }


    /**
     * Detaches a part. In VIEW or EDIT it is also kept in unusedInventory, so the next inventory
     * refresh updates its catalogue entry.
     */
    public void remove(InventoryPartsDetails inventoryParts) {
        usedInventoryPartDetail.remove(inventoryParts);
        if (activityMode == ActivityMode.VIEW || activityMode == ActivityMode.EDIT)
            unusedInventory.add(inventoryParts);
    }


    /**
     * Parses a number or returns defaultValue; "12.5" gives 12.5, while null, "" or "abc" give the
     * default.
     */
    private double parseDoubleWithDefault(String value, double defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Return default value if parsing fails
            return defaultValue;
        }
    }


    //Check for both add and view cases
    private void openAddInventoryDialog() {

        // Permission is checked against the mode: ADD needs add permission, the others need edit
        // permission.
        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }

        // While inventory is being refreshed the picker is blocked.
        if (isInventoryLoading) {
            showAlertMessage("Alert", "You can't use this feature because inventory parts has not been updated");
            return;
        }
        if (activityMode == ActivityMode.VIEW) {
            activityMode = ActivityMode.EDIT;
            manageActivityMode();
        }
        Dialog dialog = new Dialog(this, R.style.datePickerDialogTheme1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inventory_custom_dialog);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        ProgressBar progressBar = dialog.findViewById(R.id.pbr);

        // The adapter shows the cached catalogue; when the cache is empty it fills later, once the
        // background load finishes.
        InventoryAdapter inventoryAdapter = new InventoryAdapter(inventoryPartsInfoListFromDataBase, this, vehicle.getCurrencyUnit().symbol);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(inventoryAdapter);

        Button btnDone = dialog.findViewById(R.id.btnDone);
        EditText etSearch = dialog.findViewById(R.id.etSearch);
        ImageView imgBarCodeClear = dialog.findViewById(R.id.imgBarCodeClear);
        TextView txtAddInventory = dialog.findViewById(R.id.txtAddInventory);

        Typeface typeface = Utility.getMyriadSemiBold(getApplicationContext());
        etSearch.setTypeface(typeface);
        txtAddInventory.setTypeface(typeface);
        dialog.show();

        imgBarCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.getText().clear();
            }
        });


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Search filters only past 3 characters: "tire" filters, "tir" shows everything.
                if (s.toString().length() > 3) {
                    imgBarCodeClear.setVisibility(View.VISIBLE);
                    inventoryAdapter.filter(s.toString());
                } else {
                    inventoryAdapter.filter("");
                    imgBarCodeClear.setVisibility(View.GONE);
                }


            }
        });

        // Done checks each used part. An error flag or a quantity of 0 or less stops with an
        // alert; parts deselected in the list are then removed, and the rows are rebuilt or
        // cleared.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null){
                    handler.removeCallbacks(runnable);
                }
                for (InventoryPartsDetails inventoryPart : usedInventoryPartDetail) {
                    if (inventoryPart.getError()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                        builder.setTitle(R.string.alert).setMessage("exceeds the total quantity")
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> dialog.dismiss());
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                    if (inventoryPart.currentQuantity <= 0.00) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                        builder.setTitle(R.string.alert).setMessage("Add Parts Can't be empty")
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> dialog.dismiss());
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }

                }
                List<InventoryPartsDetails> inventoryPartToDelete = new ArrayList<>();
                for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase) {
                    for (InventoryPartsDetails inventoryPart1 : inventoryPartsInfo.getInventories()) {
                        for (InventoryPartsDetails inventoryPart : usedInventoryPartDetail) {
                            // A used part is dropped when either its own copy or the catalogue
                            // entry with the same id is no longer selected.
                            if (inventoryPart.getInventoryId().equalsIgnoreCase(inventoryPart1.getInventoryId())) {
                                if (!(inventoryPart.isSelected()) || !inventoryPart1.isSelected())
                                    inventoryPartToDelete.add(inventoryPart);
                            }
                        }
                    }

                }
                for (InventoryPartsDetails inventoryDelete : inventoryPartToDelete) {
                    if (usedInventoryPartDetail.contains(inventoryDelete)) {
                        usedInventoryPartDetail.remove(inventoryDelete);
                    }
                }
                if (usedInventoryPartDetail.size() != 0) {
                    inventoryShow();
                } else {
                    hashMapInventory.clear();
                    lltDynamic.removeAllViews();
                    addTotal(0.00);
                }
                dialog.dismiss();
            }
        });

        // A row button load is already running, so the dialog polls each second until the cache
        // has data, then enables search; the runnable keeps reposting until Done removes it.
        if (isPlusMinusClick) {
            progressBar.setVisibility(View.VISIBLE);
            handler = new Handler(Looper.getMainLooper());

            runnable = new Runnable() {
                @Override
                public void run() {
                    if (inventoryPartsInfoListFromDataBase.size() != 0) {
                        if (dialog.isShowing()) {

                            progressBar.setVisibility(View.GONE);
                            inventoryAdapter.searchEnable();
                            etSearch.setText("");
                        }
                    }
                    handler.postDelayed(this, 1000);
                }
            };
            handler.post(runnable);
        } else {

            // With an empty cache, Done is disabled while the catalogue loads on the background
            // thread.
            if (inventoryPartsInfoListFromDataBase.isEmpty()) {
                btnDone.setEnabled(false);
                btnDone.setText("Inventory parts is loading....");
                progressBar.setVisibility(View.VISIBLE);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<InventoryPartsInfo> inventoryPartsInfoList = InventoryProvider.getInventoryPartsInfoList();
                        // Each used part replaces its catalogue entry, so the list shows the
                        // record's quantities. Total = used + stock: 2 used and 5 in stock give 7.
                        for (InventoryPartsDetails usedInventoryPart : usedInventoryPartDetail) {
                            for (InventoryPartsInfo inventoryInfo : inventoryPartsInfoList) {
                                for (InventoryPartsDetails inventory : inventoryInfo.getInventories()) {
                                    if (inventory.getInventoryId().equalsIgnoreCase(usedInventoryPart.getInventoryId())) {
                                        usedInventoryPart.setTotalQuantity(usedInventoryPart.usedQuantity + inventory.totalQuantity);
                                        usedInventoryPart.setRemainingQuantity(inventory.getQuantity());
                                        usedInventoryPart.serverQuantity = inventory.getQuantity();
                                        int position = inventoryInfo.getInventories().indexOf(inventory);
                                        inventoryInfo.getInventories().set(position, usedInventoryPart);
                                    }
                                }
                            }
                        }

                        // Cache, adapter and Done button are updated back on the UI thread.
                        runOnUiThread(() -> {

                            if (dialog == null)
                                return;
                            btnDone.setEnabled(true);
                            btnDone.setText("Done");
                            progressBar.setVisibility(View.GONE);
                            inventoryPartsInfoListFromDataBase.clear();
                            inventoryPartsInfoListFromDataBase.addAll(inventoryPartsInfoList);
                            inventoryAdapter.notifyDataSetChanged();
                            inventoryAdapter.searchEnable();
                            etSearch.setText("");
                        });

                    }
                });
            } else {

                if (inventoryPartsInfoListFromDataBase.size() != 0) {

                    inventoryAdapter.searchEnable();
                    etSearch.setText("");
                    dialog.show();

                } else {
                    // A cache that is empty here reports the feature as unavailable.
                    showAlertMessage(R.string.alert, R.string.features_not_available_for_you);
                }
            }
        }

    }


    /**
     * Rebuilds one row per used part with name, count and price, and adds plus and minus handlers
     * that change the quantity and update the totals.
     */
    private void inventoryShow() {
        hashMapInventory.clear();
        lltDynamic.removeAllViews();
        for (final InventoryPartsDetails inventoryDetailes : usedInventoryPartDetail) {
            View rowView = getLayoutInflater().inflate(R.layout.inventory_dynamic, null);
            hashMapInventory.put(rowView, inventoryDetailes);
            RelativeLayout relativeLayout = rowView.findViewById(R.id.rlt01);
            relativeLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
            TextView txtPartTire = rowView.findViewById(R.id.txtPartTire);
            final TextView txtCount = rowView.findViewById(R.id.txtCount);
            final TextView txtPrice = rowView.findViewById(R.id.txtPrice);
            final TextView txtPlus = rowView.findViewById(R.id.txtPlus);
            final TextView txtMinus = rowView.findViewById(R.id.txtMinus);
            final RelativeLayout rltProgressBar = rowView.findViewById(R.id.rltProgressBar);
            Typeface font = Utility.getMyriadSemiBold(getApplicationContext());
            txtCount.setFocusable(false);
            txtCount.setClickable(false);
            txtCount.setFocusableInTouchMode(false);
            txtPartTire.setTypeface(font);
            txtCount.setTypeface(font);
            txtPrice.setTypeface(font);
            txtPartTire.setText(inventoryDetailes.getPartName());
            txtCount.setText("" + inventoryDetailes.currentQuantity);
            txtPrice.setText(vehicle.getCurrencyUnit().symbol + String.format("%.2f", inventoryDetailes.pricePerUnit()));
            // Plus needs edit permission, a finished refresh and a network connection.
            txtPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!hasEditPermission(vehicle)) {
                        return;
                    } else if (isInventoryLoading) {
                        showAlertMessage("Alert", "Please try again in a few moments as we are updating inventory quantities.");
                        return;
                    } else if (!BaseApplication.networkUtility.isNetworkConnected()) {
                        showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
                        return;
                    }
                    // With no catalogue cached, every row button is disabled while the catalogue
                    // loads in the background, then the click is applied on the UI thread.
                    if (inventoryPartsInfoListFromDataBase.isEmpty()) {
                        isPlusMinusClick = true;
                        txtPlus.setEnabled(false);
                        rltProgressBar.setVisibility(View.VISIBLE);
                        for (View view : hashMapInventory.keySet()) {
                            view.findViewById(R.id.txtPlus).setEnabled(false);
                            view.findViewById(R.id.txtMinus).setEnabled(false);

                        }
                        // Load the inventory once in the background, then apply the click on the UI thread
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                final List<InventoryPartsInfo> inventoryPartsInfoList = InventoryProvider.getInventoryPartsInfoList();
                                inventoryPartsInfoListFromDataBase.addAll(inventoryPartsInfoList);
                                for (InventoryPartsDetails usedInventoryDetail : usedInventoryPartDetail) {
                                    for (InventoryPartsInfo inventoryPartsInfoFromDb : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfoFromDb.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(usedInventoryDetail.getInventoryId())) {
                                                usedInventoryDetail.setTotalQuantity(usedInventoryDetail.usedQuantity + inventoryFromDb.totalQuantity);
                                                usedInventoryDetail.setRemainingQuantity(inventoryFromDb.getQuantity());
                                                usedInventoryDetail.serverQuantity = inventoryFromDb.getQuantity();
                                                final int index = inventoryPartsInfoFromDb.getInventories().indexOf(inventoryFromDb);
                                                inventoryPartsInfoFromDb.getInventories().set(index, usedInventoryDetail);
                                            }
                                    }
                                }
                                runOnUiThread(() -> {
                                    for (View view : hashMapInventory.keySet()) {
                                        view.findViewById(R.id.txtPlus).setEnabled(true);
                                        view.findViewById(R.id.txtMinus).setEnabled(true);
                                    }
                                    isPlusMinusClick = false;
                                    txtPlus.setEnabled(true);
                                    rltProgressBar.setVisibility(View.GONE);
                                    for (View view : hashMapInventory.keySet()) {
                                        // The clicked row is found by comparing each row's plus
                                        // button with the clicked view.
                                        if (view.findViewById(R.id.txtPlus).equals(v)) {
                                            final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                            if (activityMode == ActivityMode.VIEW) {
                                                activityMode = ActivityMode.EDIT;
                                                manageActivityMode();
                                            }
                                            // A remaining quantity of 0 means no stock is left to
                                            // add.
                                            if (inventoryDetailes.remainingQuantity == 0) {
                                                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_have_reached_the_maximum));
                                            } else {
                                                inventoryPartsDetails.pressPlus();
                                                ((TextView) rowView.findViewById(R.id.txtPrice)).setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                                txtCount.setText(inventoryDetailes.getFormattedUsedQuantity());
                                                addTotal(0);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        for (View view : hashMapInventory.keySet()) {
                            if (view.findViewById(R.id.txtPlus).equals(v)) {
                                final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                // Stock never fetched for this part is read from
                                // InventoryProvider; a part missing there stops the click.
                                if (inventoryPartsDetails.totalQuantity == null) {
                                    for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(inventoryPartsDetails.getInventoryId())) {
                                                try {
                                                    final InventoryPartsDetails inventoriesPartsDetailById = InventoryProvider.getInventoriesPartsDetailByID(inventoryPartsDetails.getInventoryId());
                                                    if (inventoriesPartsDetailById == null) {
                                                        return;
                                                    }
                                                    inventoryPartsDetails.setTotalQuantity(inventoryPartsDetails.usedQuantity + inventoriesPartsDetailById.getQuantity());
                                                    inventoryPartsDetails.serverQuantity = inventoriesPartsDetailById.getQuantity();
                                                    inventoryPartsDetails.remainingQuantity = inventoriesPartsDetailById.getQuantity();
                                                    final int index = inventoryPartsInfo.getInventories().indexOf(inventoryFromDb);
                                                    inventoryPartsInfo.getInventories().set(index, inventoryPartsDetails);
                                                } catch (Throwable e) {
                                                    Logger.e(TAG, e.getMessage());
                                                }
                                            }
                                    }
                                }
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                                if (inventoryDetailes.remainingQuantity == 0) {
                                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_have_reached_the_maximum));
                                } else {
                                    inventoryPartsDetails.pressPlus();
                                    ((TextView) rowView.findViewById(R.id.txtPrice)).setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                    txtCount.setText(inventoryDetailes.getFormattedUsedQuantity());
                                    addTotal(0);
                                }
                            }
                        }
                    }
                }
            });
            // Minus follows the same checks and loading as plus. Dropping to 0 asks for
            // confirmation: cancel restores one unit, and OK removes the part and its row.
            txtMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasEditPermission(vehicle)) {
                        return;
                    } else if (isInventoryLoading) {
                        showAlertMessage("Alert", "Please try again in a few moments as we are updating inventory quantities.");
                        return;
                    } else if (!BaseApplication.networkUtility.isNetworkConnected()) {
                        showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
                        return;
                    }
                    if (inventoryPartsInfoListFromDataBase.isEmpty()) {
                        for (View view : hashMapInventory.keySet()) {
                            view.findViewById(R.id.txtPlus).setEnabled(false);
                            view.findViewById(R.id.txtMinus).setEnabled(false);
                        }
                        isPlusMinusClick = true;
                        txtMinus.setEnabled(false);
                        rltProgressBar.setVisibility(View.VISIBLE);
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                final List<InventoryPartsInfo> inventoryPartsInfoList = InventoryProvider.getInventoryPartsInfoList();
                                inventoryPartsInfoListFromDataBase.addAll(inventoryPartsInfoList);
                                for (InventoryPartsDetails usedInventoryDetail : usedInventoryPartDetail) {
                                    for (InventoryPartsInfo inventoryPartsInfoFromDb : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfoFromDb.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(usedInventoryDetail.getInventoryId())) {
                                                usedInventoryDetail.setTotalQuantity(usedInventoryDetail.usedQuantity + inventoryFromDb.totalQuantity);
                                                usedInventoryDetail.setRemainingQuantity(inventoryFromDb.getQuantity());
                                                usedInventoryDetail.serverQuantity = inventoryFromDb.getQuantity();
                                                final int index = inventoryPartsInfoFromDb.getInventories().indexOf(inventoryFromDb);
                                                inventoryPartsInfoFromDb.getInventories().set(index, usedInventoryDetail);
                                            }
                                    }
                                }
                                runOnUiThread(() -> {
                                    for (View view : hashMapInventory.keySet()) {
                                        view.findViewById(R.id.txtPlus).setEnabled(true);
                                        view.findViewById(R.id.txtMinus).setEnabled(true);
                                    }
                                    isPlusMinusClick = false;
                                    txtMinus.setEnabled(true);
                                    rltProgressBar.setVisibility(View.GONE);
                                    for (View view : hashMapInventory.keySet()) {
                                        if (view.findViewById(R.id.txtMinus).equals(v)) {
                                            if (activityMode == ActivityMode.VIEW) {
                                                activityMode = ActivityMode.EDIT;
                                                manageActivityMode();
                                            }
                                            TextView txtCount = rowView.findViewById(R.id.txtCount);
                                            final TextView txtPrice = rowView.findViewById(R.id.txtPrice);
                                            final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                            // A part with no stock record is treated as deleted
                                            // from inventory and cannot change.
                                            if (inventoryPartsDetails.totalQuantity == null) {
                                                showAlertMessage("Alert", "This inventory item has been deleted. You cannot change its information or quantity.");
                                                return;
                                            }
                                            txtMinus(inventoryPartsDetails);
                                            txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                            if (inventoryPartsDetails.currentQuantity <= 0) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                                                builder.setTitle(R.string.alert)
                                                        .setMessage(R.string.are_u_sure_want)
                                                        .setCancelable(false)
                                                        .setNegativeButton(R.string.cancel, (di, i) -> {
                                                            v.setEnabled(true);
                                                            v.setClickable(true);
                                                            inventoryPartsDetails.pressPlus();
                                                            txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                                            addTotal(0);
                                                            di.dismiss();
                                                        })
                                                        .setPositiveButton(R.string.ok, (di, i) -> {
                                                            di.dismiss();
                                                            for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase)
                                                                for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                                                    if (inventoryPartsDetails.getInventoryId().equalsIgnoreCase(inventoryFromDb.getInventoryId())) {
                                                                        inventoryPartsDetails.setSelected(false);
                                                                    }
                                                            usedInventoryPartDetail.remove(inventoryPartsDetails);
                                                            if (activityMode == ActivityMode.VIEW || activityMode == ActivityMode.EDIT) {
                                                                unusedInventory.add(inventoryPartsDetails);
                                                            }
                                                            inventoryPartsDetails.setSelected(false);
                                                            hashMapInventory.remove(view);
                                                            lltDynamic.removeView(view);
                                                        });
                                                AlertDialog alertDialog = builder.create();
                                                alertDialog.show();
                                            } else {
                                                txtCount.setText(inventoryPartsDetails.getFormattedUsedQuantity());
                                            }
                                            addTotal(0);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        for (View view : hashMapInventory.keySet()) {
                            if (view.findViewById(R.id.txtMinus).equals(v)) {
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                                TextView txtCount = rowView.findViewById(R.id.txtCount);
                                final TextView txtPrice = rowView.findViewById(R.id.txtPrice);
                                final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                if (inventoryPartsDetails.totalQuantity == null) {
                                    for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(inventoryPartsDetails.getInventoryId())) {
                                                try {
                                                    final InventoryPartsDetails inventoriesPartsDetailById = InventoryProvider.getInventoriesPartsDetailByID(inventoryPartsDetails.getInventoryId());
                                                    if (inventoriesPartsDetailById == null) {
                                                        return;
                                                    }
                                                    inventoryPartsDetails.setTotalQuantity(inventoryPartsDetails.usedQuantity + inventoriesPartsDetailById.getQuantity());
                                                    inventoryPartsDetails.serverQuantity = inventoriesPartsDetailById.getQuantity();
                                                    inventoryPartsDetails.remainingQuantity = inventoriesPartsDetailById.getQuantity();
                                                    final int index = inventoryPartsInfo.getInventories().indexOf(inventoryFromDb);
                                                    inventoryPartsInfo.getInventories().set(index, inventoryPartsDetails);
                                                } catch (Throwable e) {
                                                    Logger.e(TAG, e.getMessage());
                                                }
                                            }
                                    }
                                }
                                if (inventoryPartsDetails.totalQuantity == null) {
                                    showAlertMessage("Alert", "This inventory item has been deleted. You cannot change its information or quantity.");
                                    return;
                                }
                                txtMinus(inventoryPartsDetails);
                                txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                if (inventoryPartsDetails.currentQuantity <= 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                                    builder.setTitle(R.string.alert)
                                            .setMessage(R.string.are_u_sure_want)
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.cancel, (di, i) -> {
                                                v.setEnabled(true);
                                                v.setClickable(true);
                                                inventoryPartsDetails.pressPlus();
                                                txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                                addTotal(0);
                                                di.dismiss();
                                            })
                                            .setPositiveButton(R.string.ok, (di, i) -> {
                                                di.dismiss();
                                                for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase)
                                                    for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                                        if (inventoryPartsDetails.getInventoryId().equalsIgnoreCase(inventoryFromDb.getInventoryId()))
                                                            inventoryPartsDetails.setSelected(false);
                                                if (activityMode == ActivityMode.VIEW || activityMode == ActivityMode.EDIT) {
                                                    unusedInventory.add(inventoryPartsDetails);
                                                }
                                                usedInventoryPartDetail.remove(inventoryPartsDetails);
                                                inventoryPartsDetails.setSelected(false);
                                                hashMapInventory.remove(view);
                                                lltDynamic.removeView(view);
                                            });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    txtCount.setText(inventoryPartsDetails.getFormattedUsedQuantity());
                                }
                                addTotal(0);
                            }
                        }
                    }
                }
            });
            lltDynamic.addView(rowView);
        }
        // Outside VIEW the totals follow the rebuilt rows.
        if (activityMode != ActivityMode.VIEW)
            addTotal(0);
    }


    /**
     * Requests inventory changes since the latest stored date and blocks inventory edits until
     * parseGetAllParts finishes.
     */
    private void loadInventoriesInfo() {
        if (sessionManager.isOAuthTokenValid()) {
            isInventoryLoading = true;
            String url;
            //  If token is valid, make API calls accordingly
            String token = sessionManager.getOAuthToken(false);
            url = "getInventoryPartsInfo";
            Map<String, String> param = new HashMap<>();
            param.put("token", token);
            param.put("device_id", sessionManager.getDeviceId());
            param.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            param.put("last_updated_date", InventoryProvider.getLatestDate(sessionManager.getUserId()));
            requestMaker.postRequest(url, null, param, null);
        }
    }


    /**
     * Stores fresh inventory and refreshes the stock of used and removed parts. Gson reads doubles
     * through DoubleTypeAdapter; the rows are rebuilt if anything changed.
     */
    private void parseGetAllParts(String parts) {
        try {
            JSONObject jsonObject = new JSONObject(parts);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (statusCode == 200) {
                JSONArray itemArray = jsonObject.getJSONArray("inventory_parts");
                JsonReader reader = new JsonReader(new StringReader(itemArray.toString()));
                GsonBuilder gsonMapBuilder = new GsonBuilder();
                gsonMapBuilder.registerTypeAdapter(double.class, new DoubleTypeAdapter());
                Gson gson = gsonMapBuilder.create();
                ArrayList<InventoryPartsInfo> partsDetailList = gson.fromJson(reader, new TypeToken<ArrayList<InventoryPartsInfo>>() {
                }.getType());
                InventoryProvider.insertAndUpdate(partsDetailList, sessionManager.getUserId(), FileStatus.SYNCED, false);
                boolean isUpdate = false;
                for (InventoryPartsDetails inventory1 : usedInventoryPartDetail) {
                    try {
                        InventoryPartsDetails inventory = InventoryProvider.getInventoriesPartsDetailByID(inventory1.getInventoryId());
                        inventory1.setRemainingQuantity(inventory.getQuantity());
                        inventory1.serverQuantity = inventory.getQuantity();
                        // Stock is recomputed from the database: 2 used with 5 in stock gives
                        // remaining 5 and total 7.
                        inventory1.setTotalQuantity(inventory1.usedQuantity + inventory.getQuantity());
                        for (InventoryPartsInfo info : inventoryPartsInfoListFromDataBase) {
                            for (InventoryPartsDetails details : info.getInventories()) {
                                if (details.getInventoryId().equalsIgnoreCase(inventory1.getInventoryId())) {
                                    int index = info.getInventories().indexOf(details);
                                    info.getInventories().set(index, inventory1);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.e(TAG, e.getMessage());
                    }
                    isUpdate = true;
                }
                // Removed parts get their catalogue entries replaced with fresh database copies;
                // parts no longer stored are skipped.
                for (InventoryPartsDetails inventory : unusedInventory) {
                    try {
                        InventoryPartsDetails inventoryPartsDetails = InventoryProvider.getInventoriesPartsDetailByID(inventory.getInventoryId());
                        if (inventoryPartsDetails == null)
                            continue;
                        for (InventoryPartsInfo info : inventoryPartsInfoListFromDataBase) {
                            for (InventoryPartsDetails details : info.getInventories()) {
                                if (details.getInventoryId().equalsIgnoreCase(inventoryPartsDetails.getInventoryId())) {
                                    int index = info.getInventories().indexOf(details);
                                    info.getInventories().set(index, inventoryPartsDetails);
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
                if (!unusedInventory.isEmpty()) unusedInventory.clear();
                // Inventory edits are allowed again from here.
                isInventoryLoading = false;
                if (isUpdate) {
                    inventoryShow();
                }
            } else if (statusCode == 4002) {
                showAlertMessage(title, message);
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else {
                showAlertMessage(title, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills every view from service, rebuilds used parts and manual rows, sets the labour type,
     * then applies the current mode.
     */
    @Override
    public void setDataOnView() {
        Calendar calendar = Calendar.getInstance();
        edTxtServiceTitle.setText(service.getTitle());
        Date serviceDate = service.getServiceDate();
        if (serviceDate != null) {
            calendar.setTime(serviceDate);
            String strDate = DateUtility.formatDate("MMM dd, yyyy", service.getServiceDate());
            edTxtServiceDate.setText(strDate);
        } else {
            edTxtServiceDate.setText("");
        }
        edTxtShop.setText(service.getShop());
        txtNoteValue.setText(service.getNotes());
        edTxtWorkOrderNumber.setText(String.valueOf(service.getWorkOrderNo()));
        if (service.getAttachments() != null && service.getAttachments().size() > 0) {
            Attachment attachment = service.getAttachments().get(0);
            // The first attachment is shown, and the baseline's first attachment is passed as the
            // old image to compare.
            Attachment oldAttachment = (originalService.getAttachments().size() != 0) ? originalService.getAttachments().get(0) : null;
            ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, oldAttachment, imgBtnAttachment, RecordType.SERVICE, 0.7f);
        }
        for (CustomField field : service.getCustomFields()) {
            addNewCustomView(field);
        }
        datePickerDialog = new DatePickerDialog(ServiceDetail.this, R.style.datePickerDialogTheme,
                datePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        // The used set is cleared first, so refilling after a save does not duplicate parts; each
        // starts with current = used = stored units.
        usedInventoryPartDetail.clear();
        for (InventoryParts inventoryParts : service.inventoryParts.inventories) {
            InventoryPartsDetails inventoryPartsDetails = new InventoryPartsDetails();
            inventoryPartsDetails.setInventoryId(String.valueOf(inventoryParts.inventoryId));
            inventoryPartsDetails.setCurrentQuantity(inventoryParts.noOfUnit);
            inventoryPartsDetails.setUsedQuantity(inventoryParts.noOfUnit);
            inventoryPartsDetails.setBrandName(inventoryParts.inventoryBrandName);
            inventoryPartsDetails.setPartName(inventoryParts.inventoryPartName);
            inventoryPartsDetails.setPartNumber(inventoryParts.inventoryPartNumber);
            inventoryPartsDetails.setPricePerUnit(inventoryParts.inventoryPerUnitPrice);
            inventoryPartsDetails.setSelected(true);
            usedInventoryPartDetail.add(inventoryPartsDetails);
        }
        inventoryShow();
        // Manual rows are rebuilt only when the record has any; rows of a record with none are
        // left as they are.
        if (service.inventoryParts.otherPartsCosts.size() > 0) {
            customFieldViewMapOtherCost.clear();
            lltDynamicOtherParts.removeAllViews();
            for (OtherPartsCost inventoryParts : service.inventoryParts.otherPartsCosts) {
                CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1L, inventoryParts.getKeyName(), inventoryParts.getKeyValue(),
                        CustomFieldDataType.TEXT.toString(), "",
                        false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
                if (activityMode == ActivityMode.VIEW) {
                    // In VIEW, unit price and value get the symbol and two decimals in English
                    // format: "12.5" becomes "$12.50", and quantity "3" becomes "3.0".
                    customField.setUnitPrice(vehicle.getCurrencyUnit().symbol + String.format(Locale.ENGLISH, "%.2f", safeParseDouble(inventoryParts.getUnitPrice())));
                    customField.setQuantity("" + safeParseDouble(inventoryParts.getQuantity()));
                    customField.setValue(vehicle.getCurrencyUnit().symbol + String.format(Locale.ENGLISH, "%.2f", safeParseDouble(inventoryParts.getKeyValue())));
                } else {
                    customField.setUnitPrice(inventoryParts.getUnitPrice());
                    customField.setQuantity(inventoryParts.getQuantity());
                }
                addNewCustomViewForOtherCost(customField);
            }
        }
        // Anything other than "hourly", including an empty type, shows fixed labour.
        if (service.inventoryParts.labourPartsInfo.equalsIgnoreCase("hourly")) {
            radioHourly.setChecked(true);
            rltHour.setVisibility(View.VISIBLE);
            rltRate.setVisibility(View.VISIBLE);
            viewDividerRate.setVisibility(View.VISIBLE);
            viewDividerHours.setVisibility(View.VISIBLE);
        } else {
            radioFixed.setChecked(true);
            rltHour.setVisibility(View.GONE);
            rltRate.setVisibility(View.GONE);
            viewDividerRate.setVisibility(View.GONE);
            viewDividerHours.setVisibility(View.GONE);
        }
        // The mode is applied last, so formatting and editability act on the values just filled
        // in.
        manageActivityMode();
    }


    private void toggleCostItemization() {}

}
