/*
 * Shows one inventory part as a form that can be viewed, edited or created, and saves it to a
 * server through RequestMaker. onCreate picks the mode and builds two copies of the model from the
 * launch extras: a working copy that the form edits and an original snapshot that is kept for
 * comparison. The category and unit lists are requested at start and are used both to fill picker
 * dialogs and to turn the chosen names into ids when saving. applyChanges copies the form back
 * into the working copy, isAnyChanges compares the two copies to decide whether cancelling must
 * ask first, and manageActivityMode switches every field between read-only and editable. Custom
 * fields live in the model's list and are paired with their inflated rows in customFieldViewMap.
 */
package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InventoryCategory;
import com.DalveFen.Screens.models.InventoryManagementModel;
import com.DalveFen.Screens.models.InventoryUnit;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every button, picker field and note control that initView registers,
 * and it branches on the view id.
 */
public class InventoryManagmentDelta extends BasicDetailActivity implements View.OnClickListener {



    /**
     * These form inputs are bound in initView; setDataOnView writes the model into them and
     * applyChanges reads them back. The category and unit fields are made non-focusable in both
     * the editable and the read-only state, so they act only as click targets that open picker
     * dialogs.
     */
    private EditText edTxtPartName,edTxtPartNumber,edTxtPartLocation,edTxtCategoryName,edTxtBrandName,
            edTxtQuantity,edTxtMinimumAlert,edTxtPrize,edTxtUnitName,edTxtNotes;
    /**
     * txtNoteValue is the note text that applyChanges saves; edTxtNotes in the expanded overlay is
     * only a scratch copy until imgSaveNote writes it back here. txtCurrencyIcon shows the
     * currency symbol of the default locale.
     */
    private TextView txtManagement,txtNoteValue,txtCurrencyIcon;
    /**
     * This container holds one inflated row per custom field, and rows are added and removed in
     * step with customFieldViewMap.
     */
    private LinearLayout lltCustomFieldViewGroup;
    private Button  btnAddCustomField,btnCancelEditedRecord,btnSaveRecord,btnSaveBottom;
    private ImageButton   imgBtnBackToRecordList, imgBtnEditRecord;
    /**
     * This is the working copy: applyChanges fills it from the form, and the add and update
     * requests read their parameters from it.
     */
    private InventoryManagementModel inventoryManagementModel;
    /**
     * This snapshot is made with deepCopy. isAnyChanges compares against it, and discarding
     * changes restores the working copy from it. It is replaced after a successful update and also
     * receives server-created custom fields, so those do not count as unsaved edits.
     */
    private InventoryManagementModel originalInventoryManagementModel;
    /**
     * The mode is ADD, EDIT or VIEW. It falls back to ADD when the extras give none, and several
     * taps move it from VIEW to EDIT before manageActivityMode is re-run.
     */
    private ActivityMode activityMode;

    private SessionManager sessionManager;

    private RequestMaker requestMaker;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ActivityIndicator activityIndicator;

    /**
     * This list is filled by parseUnitRecord and stays empty until a successful getAllUnitList
     * response. It feeds the unit picker and resolves unit names to ids when saving.
     */
    private List<InventoryUnit> unitList = new ArrayList<>();
    /**
     * This list is filled by parseCategory. It feeds the category picker and resolves category
     * names to ids when saving.
     */
    private List<InventoryCategory> categoryList = new ArrayList<>();



    private RelativeLayout rltWholeLayout, rltLeftActions, rltRightActions;
    private ImageView imgExpandNote, imgCancelNote, imgSaveNote;
    /**
     * viewEditableNote is the expanded note overlay; its visibility is toggled by the note icons
     * and by makeExpandedNoteViewNonEditable.
     */
    private View viewEditableNote, viewCustomView;
    /**
     * This field is non-null only while the add-custom-field dialog exists; its dismiss listener
     * resets it so the next open builds a fresh dialog.
     */
    private Dialog addCustomFieldDialog;
    /**
     * This is the scope chosen in the add-custom-field dialog. Building the dialog resets it to
     * CURRENT_RECORD, and the radio button listeners change it.
     */
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
    /**
     * The LinkedHashMap keeps insertion order, and setDataOnView relies on that order to pair
     * existing rows with the model's fields by position. CustomField objects are the keys, so
     * every lookup needs the same field instance that the row was created for.
     */
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    /**
     * This list holds fields whose rows were taken off the screen by removeCustomView.
     * setDataOnView drops them from customFieldViewMap before it re-pairs the rows. Entries are
     * only ever added to it.
     */
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    /**
     * This points to the value box of the most recently created text-type custom row, or to the
     * focused one after its text changes.
     */
    private EditText etSuggestionCustomFieldValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory_managment_delta);

        // Reads the mode and the record from the launch extras. VIEW parses the record JSON passed
        // under KEY_INVENTORY; any other mode starts from an empty model. Both branches make the
        // snapshot with deepCopy right away, so the two copies start out equal.
        if (savedInstanceState == null || inventoryManagementModel == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                if (activityMode == ActivityMode.VIEW) {
                    try {
                        // If parsing or copying throws, the error is only printed and the model
                        // stays null, so the fallback further down gives an empty form instead of
                        // a crash.
                        originalInventoryManagementModel = JsonParser.getInventoryPartForServer(new JSONObject(extras.getString("KEY_INVENTORY")));
                        inventoryManagementModel = originalInventoryManagementModel.deepCopy();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        inventoryManagementModel = new InventoryManagementModel();
                        originalInventoryManagementModel = inventoryManagementModel.deepCopy();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // If there are no extras, or the extras carry no mode, the screen opens as a new record.
        if (activityMode == null) {
            activityMode = ActivityMode.ADD;
        }
        // This is a second chance for an empty model when the extras are missing or the JSON
        // failed to parse, so later code can read inventoryManagementModel without a null check.
        if (inventoryManagementModel == null) {
            try {
                inventoryManagementModel = new InventoryManagementModel();
                originalInventoryManagementModel = inventoryManagementModel.deepCopy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);
        // The category and unit requests are sent before the views are bound. Their responses
        // arrive under the request names getAllCategoryList and getAllUnitList and are parsed by
        // onRequestListener.
        loadCategory();
        loadUnit();
        initView();
        // setDataOnView fills the form from the model and then applies the current mode, so it
        // must run after initView has bound every view.
        setDataOnView();
        Locale locale = Locale.getDefault();
        String currentDeviceCoutry=locale.getCountry();
        String displayCountry=locale.getDisplayCountry();
        // Currency.getInstance throws IllegalArgumentException when the locale's country is not a
        // supported ISO 3166 code, for example a locale with no country. In that case the icon
        // keeps the text from its layout.
        try {
            Currency currency = Currency.getInstance(locale);
            String currencyCoutry=currency.getCurrencyCode();
            String currencySymbol=currency.getSymbol();
            txtCurrencyIcon.setText(currencySymbol);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }




    }


    /**
     * This handles the addInventory response. It dismisses the indicator first, so the indicator
     * goes away whatever the status. Status 200 shows the server's title and message and then
     * leaves the screen; 4001 shows the server's text; 5014 shows the server message under the
     * local alert title; any other status just leaves the form as it is. A missing status, title
     * or message key throws JSONException, which is printed.
     */
    private void parseAddRecord(JSONObject jsonObject) {
        activityIndicator.dismiss();
        try {
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            if (status_code == 200){
                showAlertMessage(title, message);
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition( 0, 0);
            }else if (status_code == 4001){
                showAlertMessage(title, message);
            } else if(status_code == 5014){
                showAlertMessage(getResources().getString(R.string.alert),message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This rebuilds unitList from the unit_list array of a getAllUnitList response, clearing it
     * first so a repeated response does not add duplicates. It does not touch the activity
     * indicator, because this request never shows one.
     */
    private void parseUnitRecord(JSONObject jsonObject) {
        try {
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            if (status_code == 200){
                unitList.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("unit_list");
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject unitObj = jsonArray.getJSONObject(i);
                    String unit_id = unitObj.getString("unit_id");
                    String unitName = unitObj.getString("unit_name");

                    InventoryUnit inventoryUnit = new InventoryUnit(unit_id,unitName);
                    unitList.add(inventoryUnit);
                }
                // Only a new record is pre-filled with the first unit; VIEW and EDIT keep the unit
                // name that setDataOnView took from the model.
                if (activityMode == ActivityMode.ADD && !unitList.isEmpty()) {
                    edTxtUnitName.setText(unitList.get(0).getUnitName());
                }
            }else if (status_code == 4001){
                showAlertMessage(title, message);
            } else if(status_code == 5014){
                showAlertMessage(getResources().getString(R.string.alert),message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This rebuilds categoryList from category_list in the same way as parseUnitRecord. Note that
     * the InventoryCategory constructor takes the name before the id, which is the reverse of
     * InventoryUnit.
     */
    private void parseCategory(JSONObject jsonObject) {
        try {
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            if (status_code == 200){
                categoryList.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("category_list");
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject unitObj = jsonArray.getJSONObject(i);
                    String  category_id =unitObj.getString("category_id");
                    String category_name =unitObj.getString("category_name");

                    InventoryCategory inventoryCategory = new InventoryCategory(category_name,category_id);
                    categoryList.add(inventoryCategory);
                }

                // A new record defaults to the first category returned; existing records keep
                // their own category name.
                if (activityMode == ActivityMode.ADD && !categoryList.isEmpty()) {
                    edTxtCategoryName.setText(categoryList.get(0).getCategoryName());
                }
            }else if (status_code == 4001){
                showAlertMessage(title, message);
            } else if(status_code == 5014){
                showAlertMessage(getResources().getString(R.string.alert),message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This handles the updateInventory response. On 200 it parses every entry of the inventory
     * array, but only the first one becomes the screen's state. Both copies are replaced, so
     * isAnyChanges reports no change afterwards. The screen then returns to VIEW and is redrawn.
     */
    private void parseUpdate(JSONObject jsonObject) {
        activityIndicator.dismiss();
        try {
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            if (status_code == 200){
                JSONArray jsonArray = jsonObject.getJSONArray("inventory");
                List<InventoryManagementModel> records = new ArrayList<>();

                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(index);
                    InventoryManagementModel inventoryPartsInfo = JsonParser.getInventoryPartForServer(jsonObject1);
                    records.add(inventoryPartsInfo);
                }

                try {
                    // The working copy is a deep copy of the parsed record and the snapshot is a
                    // copy of that, so editing one copy never changes the other.
                    inventoryManagementModel = records.get(0).deepCopy();
                    originalInventoryManagementModel = inventoryManagementModel.deepCopy();
                    activityIndicator.dismiss();
                    activityMode = ActivityMode.VIEW;
                    setDataOnView();
                } catch (CopyException e) {
                    e.printStackTrace();
                    getOnBackPressedDispatcher().onBackPressed();
                }


            }else if (status_code == 4001){
                showAlertMessage(title, message);
            } else if(status_code == 5014){
                showAlertMessage(getResources().getString(R.string.alert),message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This listener is shared by the requests that are sent without their own listener, and it
     * dispatches on the request name, ignoring case. Unknown names and unparseable bodies dismiss
     * the indicator with the fail message.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }



       @Override
       public void onResponse(String requestName, String response, Map<String, Object> objectData) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (requestName.equalsIgnoreCase("addInventory")) {
                    parseAddRecord(jsonObject);
                }else if (requestName.equalsIgnoreCase("getAllUnitList")) {
                    parseUnitRecord(jsonObject);

                } else if (requestName.equalsIgnoreCase("getAllCategoryList")) {
                    parseCategory(jsonObject);
                } else if (requestName.equalsIgnoreCase("updateInventory")) {
                    parseUpdate(jsonObject);
                }else {
                    activityIndicator.dismissWithMessage(R.string.fail);
                    showAlertMessage("Alert", "message");
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        // Only failures of add and update are reported to the user. A failed category or unit load
        // is silent and leaves its list empty, so its picker shows no items.
        @Override
        public void onError(String requestName, Exception error, Map<String, Object> objectData) {
            if (requestName.equalsIgnoreCase("addInventory") || requestName.equalsIgnoreCase("updateInventory")) {
                activityIndicator.dismiss();
                showAlertMessage(R.string.alert, R.string.network_error_message_default);
            }
        }
    };

    /**
     * Registers onRequestListener again on every resume, so the add, update, unit and category
     * responses are routed to this screen's handlers after it comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestMaker.setRequestListener(onRequestListener);
        recordScreenView();
    }

    /**
     * Binds every view, puts the header into its management style, sets fonts and registers this
     * activity as the click listener. The header buttons start in their read-only layout;
     * manageActivityMode, run later by setDataOnView, shows the right set for the actual mode.
     */
    @Override
    public void initView() {
        viewCustomView = findViewById(R.id.viewCustomView);
        rltWholeLayout = (RelativeLayout) findViewById(R.id.rltWholeLayout);
        lltCustomFieldViewGroup = (LinearLayout) findViewById(R.id.lltCustomFieldViewGroup);
        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        imgExpandNote = (ImageView) findViewById(R.id.imgExpandNote);
        txtManagement = (TextView) findViewById(R.id.txtManagement);
        TextView txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        TextView txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        txtCurrencyIcon = (TextView) findViewById(R.id.imgShopIcon);
        // The vehicle name and record title views that the shared header layout has are hidden;
        // txtManagement is shown in their place.
        txtVehicleName.setVisibility(View.GONE);
        txtRecordTitle.setVisibility(View.GONE);
        txtManagement.setVisibility(View.VISIBLE);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        btnAddCustomField = (Button) findViewById(R.id.btnAddCustomField);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);
        txtNoteValue = (TextView) findViewById(R.id.txtNoteValue);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        viewEditableNote = (View) findViewById(R.id.viewEditableNote);

        txtManagement.setText(getResources().getString(R.string.str_management_docs));
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);
        btnAddCustomField.setVisibility(View.VISIBLE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        btnSaveRecord.setVisibility(View.GONE);

        imgBtnBackToRecordList.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        btnSaveBottom.setOnClickListener(this);
        btnCancelEditedRecord.setOnClickListener(this);
        imgExpandNote.setOnClickListener(this);
        btnAddCustomField.setOnClickListener(this);

        edTxtPartName = (EditText) findViewById(R.id.edTxtPartName);
        edTxtPartNumber = (EditText) findViewById(R.id.edTxtPartNumber);
        edTxtPartLocation = (EditText) findViewById(R.id.edTxtPartLocation);
        edTxtCategoryName = (EditText) findViewById(R.id.edTxtCategoryName);
        edTxtBrandName = (EditText) findViewById(R.id.edTxtBrandName);
        edTxtQuantity = (EditText) findViewById(R.id.edTxtQuantity);
        edTxtMinimumAlert = (EditText) findViewById(R.id.edTxtMinimumAlert);
        edTxtPrize = (EditText) findViewById(R.id.edTxtPrize);
        edTxtUnitName = (EditText) findViewById(R.id.edTxtUnitName);

        // Two typefaces are loaded once here and then applied to most of the text views.
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        Typeface myriad = Utility.getMyriadSemiBold(getApplicationContext());

        txtRecordTitle.setTypeface(myriadProRegular);
        edTxtPartName.setTypeface(myriadProRegular);
        txtManagement.setTypeface(myriad);
        edTxtPartNumber.setTypeface(myriadProRegular);
        edTxtPartLocation.setTypeface(myriadProRegular);
        edTxtCategoryName.setTypeface(myriadProRegular);
        edTxtMinimumAlert.setTypeface(myriadProRegular);
        edTxtNotes.setTypeface(myriadProRegular);
        edTxtBrandName.setTypeface(myriadProRegular);
        edTxtPrize.setTypeface(myriadProRegular);
        edTxtQuantity.setTypeface(myriadProRegular);
        txtNoteValue.setTypeface(myriadProRegular);
        edTxtUnitName.setTypeface(myriadProRegular);
        btnAddCustomField.setTypeface(myriadProRegular);
        btnCancelEditedRecord.setTypeface(myriadProRegular);
        btnSaveRecord.setTypeface(myriadProRegular);

        imgSaveNote.setOnClickListener(this);
        imgCancelNote.setOnClickListener(this);
        // The category and unit fields get click listeners because they open pickers instead of
        // taking typed text.
        edTxtCategoryName.setOnClickListener(this);
        edTxtUnitName.setOnClickListener(this);
        txtNoteValue.setOnClickListener(this);
        btnAddCustomField.setOnClickListener(this);

    }

    /**
     * Copies the model into the form, lines up the custom field rows with the model's fields, and
     * then applies the mode. When rows already exist, they are reused in map order. For example,
     * with rows A, B and C on screen and a model holding fields X and Y, A is re-tagged for X, B
     * for Y, and C is removed from the layout. The addNewCustomView loop then only updates the
     * text of A and B, and it inflates rows just for fields that have no row yet.
     */
    @Override
    public void setDataOnView() {
        edTxtPartName.setText(inventoryManagementModel.getPartName());
        edTxtPartNumber.setText(inventoryManagementModel.getPartNumber());
        edTxtPartLocation.setText(inventoryManagementModel.getPartLocation());
        edTxtCategoryName.setText(inventoryManagementModel.getCategoryName());
        edTxtBrandName.setText(inventoryManagementModel.getBrandName());
        edTxtQuantity.setText(inventoryManagementModel.getQuantity());
        edTxtMinimumAlert.setText(inventoryManagementModel.getMinQtyAlert());
        edTxtPrize.setText(inventoryManagementModel.getPricePerUnit());
        edTxtUnitName.setText(inventoryManagementModel.getUnitName());
        txtNoteValue.setText(inventoryManagementModel.getNotes());

        // On the first call the map is empty, so this block is skipped and every field gets a new
        // row in the loop below.
        if ((customFieldViewMap.size() != 0) && (inventoryManagementModel.getCustomFields().size() != 0)) {
            Map<CustomField, CustomView> tempMap = new LinkedHashMap<>();
            List<CustomField> customFieldList = inventoryManagementModel.getCustomFields();
            // Rows that were deleted have already left the layout, so they are dropped from the
            // map first; otherwise they would be paired with a field and re-tagged.
            for (CustomField customField : customFieldViewDeleted) {
                customFieldViewMap.remove(customField);
            }
            for (int i = 0; i < customFieldViewMap.size(); i++) {
                CustomField customFieldKey = (CustomField) customFieldViewMap.keySet().toArray()[i];
                CustomView customView = customFieldViewMap.get(customFieldKey);
                // This row has no field left at its position, so it is taken off the screen and is
                // not carried into tempMap.
                if (i >= customFieldList.size()) {
                    lltCustomFieldViewGroup.removeView(customView.getView());
                    continue;
                }
                CustomField customField = customFieldList.get(i);
                // Re-tagging the remove button makes a later tap on it act on the newly paired
                // field rather than the old key.
                customView.imgBtnRemoveCustomField.setTag(customField);
                tempMap.put(customField, customView);
            }
            customFieldViewMap = tempMap;
        }
        // For fields that were paired above, addNewCustomView finds the existing row and only
        // updates its key and value text.
        for (CustomField customField : inventoryManagementModel.getCustomFields()) {
            addNewCustomView(customField);
        }
        manageActivityMode();
    }
    /**
     * Compares the serialized JSON of the working copy and the snapshot as strings, so any
     * difference in any field counts as a change. Form edits are only seen after applyChanges has
     * copied them into the working copy.
     */
    private boolean isAnyChanges() {
        String oldJSON = originalInventoryManagementModel.getJsonObject().toString();
        String newJSON = inventoryManagementModel.getJsonObject().toString();
        return !TextUtils.equals(newJSON, oldJSON);
    }

    /**
     * Writes the form into the working copy. Part name, location and notes are trimmed; the other
     * fields are stored exactly as typed. The note is read from txtNoteValue, so text still open
     * in the expanded overlay is not included.
     */
    private void applyChanges() {
        String partName = edTxtPartName.getText().toString().trim();
        String partNumber = edTxtPartNumber.getText().toString();
        String partLocation = edTxtPartLocation.getText().toString().trim();
        String categoryName = edTxtCategoryName.getText().toString();
        String brandName = edTxtBrandName.getText().toString();
        String quantity = edTxtQuantity.getText().toString();
        String minimumAlert = edTxtMinimumAlert.getText().toString();
        String prize = edTxtPrize.getText().toString();
        String unitName = edTxtUnitName.getText().toString();
        String notes = txtNoteValue.getText().toString().trim();



        inventoryManagementModel.setPartName(partName);
        inventoryManagementModel.setPartNumber(partNumber);
        inventoryManagementModel.setPartLocation(partLocation);
        inventoryManagementModel.setCategoryName(categoryName);
        inventoryManagementModel.setBrandName(brandName);
        inventoryManagementModel.setQuantity(quantity);
        inventoryManagementModel.setMinQtyAlert(minimumAlert);
        inventoryManagementModel.setPricePerUnit(prize);
        inventoryManagementModel.setNotes(notes);
        inventoryManagementModel.setUnitName(unitName);
        // Each custom field in the model must have a row in customFieldViewMap; addNewCustomView
        // creates one for each field that is added. Deleted rows stay in the map, so their last
        // text is still copied.
        for (CustomField customField : inventoryManagementModel.getCustomFields()) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString());
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnAddCustomField:
                showAddCustomFieldDialog();
                break;
            // Hides the keyboard, copies the form into the model and then decides: with changes it
            // asks whether to save. Without changes, a new record leaves the screen and an edited
            // one returns to VIEW.
            case R.id.btnCancelEditedRecord:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert), getResources().getString(R.string.do_u_want),
                            ActivityType.INVENTORY);
                } else {
                    if (activityMode == ActivityMode.ADD) {
                        getOnBackPressedDispatcher().onBackPressed();
                        overridePendingTransition(0, 0);
                    } else if (activityMode == ActivityMode.EDIT) {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }
                }
                break;
            // Checks the required fields in form order and stops at the first empty one, putting
            // the error on that field. Category and unit normally hold the first list entry or the
            // record's value, but they can still be empty if the lists failed to load.
            case R.id.btnSaveBottom:
                hideSoftKeyboard(InventoryManagmentDelta.this);
                if (TextUtils.isEmpty(edTxtPartName.getText().toString())) {
                    edTxtPartName.setError("Part Name Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtPartNumber.getText().toString())) {
                    edTxtPartNumber.setError("Part Number Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtPartLocation.getText().toString())) {
                    edTxtPartLocation.setError("Part Location Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtCategoryName.getText().toString())) {
                    edTxtCategoryName.setError("Category Name is mandatory");
                    return;
                }
                if (TextUtils.isEmpty(edTxtBrandName.getText().toString())) {
                    edTxtBrandName.setError("Brand Name Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtQuantity.getText().toString())) {
                    edTxtQuantity.setError("Quantity Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtMinimumAlert.getText().toString())) {
                    edTxtMinimumAlert.setError("Min Qty Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtPrize.getText().toString())) {
                    edTxtPrize.setError("Price Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtUnitName.getText().toString())) {
                    edTxtUnitName.setError("Unit Name is mandatory");
                    return;
                }
                // When online, the form is copied into the model and the request is chosen by
                // mode: ADD posts addInventory, and both EDIT and VIEW post updateInventory. When
                // offline, only an alert is shown and the model is left untouched.
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    if (activityMode == ActivityMode.ADD) {
                        applyChanges();
                        startAddingRecordOnCloud();
                    } else {
                        applyChanges();
                        startUpdatingRecordOnCloud();
                    }
                } else {
                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.offline_alert_message));
                }
                break;
            // The header save button runs the same checks and the same save as the bottom button.
            case R.id.btnSaveRecord:
                hideSoftKeyboard(InventoryManagmentDelta.this);
                if (TextUtils.isEmpty(edTxtPartName.getText().toString())) {
                    edTxtPartName.setError("Part Name Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtPartNumber.getText().toString())) {
                    edTxtPartNumber.setError("Part Number Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtPartLocation.getText().toString())) {
                    edTxtPartLocation.setError("Part Location Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtCategoryName.getText().toString())) {
                    edTxtCategoryName.setError("Category Name is mandatory");
                    return;
                }
                if (TextUtils.isEmpty(edTxtBrandName.getText().toString())) {
                    edTxtBrandName.setError("Brand Name Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtQuantity.getText().toString())) {
                    edTxtQuantity.setError("Quantity Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtMinimumAlert.getText().toString())) {
                    edTxtMinimumAlert.setError("Min Qty Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtPrize.getText().toString())) {
                    edTxtPrize.setError("Price Can't Empty");
                    return;
                }
                if (TextUtils.isEmpty(edTxtUnitName.getText().toString())) {
                    edTxtUnitName.setError("Unit Name is mandatory");
                    return;
                }
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    if (activityMode == ActivityMode.ADD) {
                        applyChanges();
                        startAddingRecordOnCloud();
                    } else {
                        applyChanges();
                        startUpdatingRecordOnCloud();
                    }
                } else {
                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.offline_alert_message));
                }
                break;
            case R.id.imgBtnBackToRecordList:
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
                break;
            // The edit icon opens the menu with Edit and Delete; the keyboard is closed first so
            // it does not cover the menu.
            case R.id.imgBtnEditRecord:
                dismissKeyBoard();
                showPopupMenu(v);

                break;
            // Tapping the category in VIEW switches the form to EDIT before the picker opens. The
            // picker lists the names in categoryList order and receives the current text so the
            // adapter can mark it.
            case R.id.edTxtCategoryName:{
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                }
                List<String> categoryStringList = new ArrayList<>();
                for(int i = 0; i< categoryList.size();i++){
                    categoryStringList.add(categoryList.get(i).getCategoryName());
                }
                openItemPickerDialogCategory(edTxtCategoryName.getText().toString().trim(), "Category", categoryStringList);
                break;
            }
            // The names are built in unitList order, which openItemPickerDialogUnit depends on
            // because it reads the picked unit back by position.
            case R.id.edTxtUnitName:{
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                }
                List<String> unitStringList = new ArrayList<>();
                for(int i = 0; i< unitList.size();i++){
                    unitStringList.add(unitList.get(i).getUnitName());
                }
                openItemPickerDialogUnit(edTxtUnitName.getText().toString().trim(), "Unit", unitStringList);
                break;
            }

            // Opens the overlay with a copy of the note, places the cursor at the end and hides
            // the header actions so the overlay has the screen.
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
            // This discards the overlay text; txtNoteValue keeps its old note.
            case R.id.imgCancelNote:
                hideSoftKeyboard(InventoryManagmentDelta.this);
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;
            // The same icon has two roles. In VIEW it shows a pencil and only switches the form to
            // EDIT, which swaps the icon to a check mark. In EDIT or ADD it copies the overlay
            // text into txtNoteValue and closes the overlay.
            case R.id.imgSaveNote:
                edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                } else {
                    hideSoftKeyboard(InventoryManagmentDelta.this);
                    txtNoteValue.setText(edTxtNotes.getText().toString());
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                    break;
                }
                break;

        }
    }


    /**
     * Sends deleteInventory with its own listener, so the response does not pass through
     * onRequestListener. Status 200 or 5013 leaves the screen; 5011, 5012 and 4001 show the
     * server's text. optInt gives 0 for a missing status, which falls into the last branch and
     * only dismisses the indicator. Nothing is sent when the token is not valid.
     */
    private void deleteRecordOnline(){
        if (sessionManager.isOAuthTokenValid()) {
            String OAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", OAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("inventory_id",String.valueOf(inventoryManagementModel.getInventoryId()));
            activityIndicator.show();
            requestMaker.postRequest("deleteInventory", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestName) {

                }

                @Override
                public void onResponse(String requestName, String response, Map<String, Object> objectData) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int status_code = object.optInt("status_code");
                        String title = object.optString("title");
                        String message = object.optString("message");


                        if (status_code == 200 || status_code == 5013) {

                            getOnBackPressedDispatcher().onBackPressed();
                        } else if (status_code == 5012) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (status_code == 5011) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (status_code == 4001) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else {
                            activityIndicator.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String requestName, Exception error, Map<String, Object> objectData) {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled. The delete request goes out only
     * when the device is online; offline, the dialog closes and nothing else happens.
     */
    private void deleteInventory(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(InventoryManagmentDelta.this);
        alertDialog.setTitle(getResources().getString(R.string.delete))
            .setMessage(getResources().getString(R.string.do_you_want_delete))
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Reuses the shared service menu and hides copy, email and reminder, so Edit and Delete are
     * the actions left.
     */
    private void showPopupMenu(View v) {
        final PopupMenu popupView = new PopupMenu(InventoryManagmentDelta.this, v);
        MenuInflater inflater = popupView.getMenuInflater();
        inflater.inflate(R.menu.menu_service, popupView.getMenu());
        popupView.getMenu().findItem(R.id.itemMakeCopy).setVisible(false);
        popupView.getMenu().findItem(R.id.itemEmail).setVisible(false);
        popupView.getMenu().findItem(R.id.itemSetReminder).setVisible(false);

        popupView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemMakeCopy:
                        break;
                    case R.id.itemEmail:
                        break;
                    case R.id.itemSetReminder:
                        break;
                    case R.id.itemDelete:
                        popupView.dismiss();
                        deleteInventory();
                        break;
                    // Edit only changes the mode; the form keeps its current values until a save
                    // or a cancel.
                    case R.id.itemEdit:
                        popupView.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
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
     * Rewrites minimum alert, price and quantity from the model's values. In VIEW, a non-empty
     * formatter result is replaced with two decimals, so a stored "5" shows as "5.00". A value
     * that cannot be parsed, such as "abc", shows "0.0", and an empty model value leaves the field
     * as it is. Because it reads the model and not the fields, each manageActivityMode call before
     * applyChanges puts the model's values back into these three fields.
     */
    private void formatNumberAndSetValues() {
        if (!TextUtils.isEmpty(inventoryManagementModel.getMinQtyAlert())) {
            try {
                String amount = formatter.formatToDecimal(Double.parseDouble(inventoryManagementModel.getMinQtyAlert()), "");
                if (!TextUtils.isEmpty(amount) && activityMode == ActivityMode.VIEW) {
                    amount = String.format("%s", String.format("%.2f", Double.parseDouble(inventoryManagementModel.getMinQtyAlert())));
                }
                edTxtMinimumAlert.setText(amount);
            } catch (Throwable thr) {
                edTxtMinimumAlert.setText("0.0");
            }
        }

        if (!TextUtils.isEmpty(inventoryManagementModel.getPricePerUnit())) {
            try {
                String amount = formatter.formatToDecimal(Double.parseDouble(inventoryManagementModel.getPricePerUnit()), "");
                if (!TextUtils.isEmpty(amount) && activityMode == ActivityMode.VIEW) {
                    amount = String.format("%s", String.format("%.2f", Double.parseDouble(inventoryManagementModel.getPricePerUnit())));
                }
                edTxtPrize.setText(amount);
            } catch (Throwable thr) {
                edTxtPrize.setText("0.0");
            }
        }
        if (!TextUtils.isEmpty(inventoryManagementModel.getQuantity())) {
            try {
                String quantity = formatter.formatToDecimal(Double.parseDouble(inventoryManagementModel.getQuantity()), "");
                if (!TextUtils.isEmpty(quantity) && activityMode == ActivityMode.VIEW) {
                    quantity = String.format("%s", String.format("%.2f", Double.parseDouble(inventoryManagementModel.getQuantity())));
                }
                edTxtQuantity.setText(quantity);
            } catch (Throwable thr) {
                edTxtQuantity.setText("0.0");
            }
        }

    }

    /**
     * Shows the save and cancel buttons, hides back and edit, and lets the typed fields take
     * focus. Category and unit stay non-focusable so they keep working as picker buttons. It ends
     * by opening the note overlay for editing, which also focuses it and raises the keyboard.
     */
    private void makeViewEditable() {
        btnSaveRecord.setVisibility(View.VISIBLE);
        btnSaveBottom.setVisibility(View.VISIBLE);
        btnCancelEditedRecord.setVisibility(View.VISIBLE);
        imgBtnBackToRecordList.setVisibility(View.INVISIBLE);
        imgBtnEditRecord.setVisibility(View.INVISIBLE);
        edTxtPartName.setFocusableInTouchMode(true);
        edTxtPartName.setFocusable(true);
        edTxtPartNumber.setFocusableInTouchMode(true);
        edTxtPartNumber.setFocusable(true);
        edTxtPartLocation.setFocusableInTouchMode(true);
        edTxtPartLocation.setFocusable(true);
        edTxtCategoryName.setFocusableInTouchMode(false);
        edTxtCategoryName.setFocusable(false);
        edTxtUnitName.setFocusableInTouchMode(false);
        edTxtUnitName.setFocusable(false);
        edTxtBrandName.setFocusableInTouchMode(true);
        edTxtBrandName.setFocusable(true);
        edTxtQuantity.setFocusableInTouchMode(true);
        edTxtQuantity.setFocusable(true);
        edTxtMinimumAlert.setFocusableInTouchMode(true);
        edTxtMinimumAlert.setFocusable(true);
        edTxtPrize.setFocusableInTouchMode(true);
        edTxtPrize.setFocusable(true);
        txtNoteValue.setFocusableInTouchMode(true);
        txtNoteValue.setFocusable(true);

        removeNumberFormatAndSetValues();
        makeExpandedNoteViewEditable();

    }

    private void removeNumberFormatAndSetValues() {
        String minimumAlert = edTxtMinimumAlert.getText().toString();
        edTxtMinimumAlert.setText(minimumAlert);

        String prize = edTxtPrize.getText().toString();
        edTxtPrize.setText(prize);
    }

    /**
     * ADD and EDIT share the form setup, but only EDIT unlocks the custom rows here; in ADD, the
     * rows are unlocked by manageCustomViewMode when addNewCustomView creates them. VIEW locks
     * every input and shows the numbers with two decimals.
     */
    private void manageActivityMode() {
        switch (activityMode) {
            case ADD:
                formatNumberAndSetValues();
                makeViewEditable();
                break;
            case EDIT:
                formatNumberAndSetValues();
                makeViewEditable();
                makeCustomViewEditable();
                break;
            case VIEW:
                makeViewNonEditable();
                makeCustomViewNonEditable();
                break;
        }
    }

    /**
     * Locks every input and restores the back and edit icons. The numbers are formatted after the
     * mode is set, so they get the two-decimal VIEW form.
     */
    private void makeViewNonEditable() {
        btnSaveRecord.setVisibility(View.GONE);
        btnSaveBottom.setVisibility(View.GONE);
        btnCancelEditedRecord.setVisibility(View.GONE);
        imgBtnBackToRecordList.setVisibility(View.VISIBLE);
        imgBtnEditRecord.setVisibility(View.VISIBLE);
        edTxtPartName.setFocusableInTouchMode(false);
        edTxtPartName.setFocusable(false);
        edTxtPartNumber.setFocusableInTouchMode(false);
        edTxtPartNumber.setFocusable(false);
        edTxtPartLocation.setFocusableInTouchMode(false);
        edTxtPartLocation.setFocusable(false);
        edTxtCategoryName.setFocusableInTouchMode(false);
        edTxtCategoryName.setFocusable(false);
        edTxtBrandName.setFocusableInTouchMode(false);
        edTxtBrandName.setFocusable(false);
        edTxtUnitName.setFocusableInTouchMode(false);
        edTxtUnitName.setFocusable(false);
        edTxtQuantity.setFocusableInTouchMode(false);
        edTxtQuantity.setFocusable(false);
        edTxtMinimumAlert.setFocusableInTouchMode(false);
        edTxtMinimumAlert.setFocusable(false);
        edTxtPrize.setFocusableInTouchMode(false);
        edTxtPrize.setFocusable(false);
        txtNoteValue.setFocusableInTouchMode(false);
        txtNoteValue.setFocusable(false);

        formatNumberAndSetValues();
        makeExpandedNoteViewNonEditable();
    }

    /**
     * Loads the overlay with the trimmed note and puts the cursor at the end. The save icon
     * becomes a check mark, which tells imgSaveNote to commit the text instead of switching modes.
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
     * The pencil icon set here is what makes the next imgSaveNote tap switch VIEW to EDIT. The
     * overlay is also hidden and the keyboard dismissed.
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
     * The positive button is labelled no and discards the edits: it restores the working copy from
     * the snapshot, then either leaves a new record or redraws an existing one in VIEW. The
     * negative button is labelled yes and saves the edits, but only while online; offline, the
     * dialog just closes and the edits stay in the form.
     */
    private void showAlertForNavigate(String title, String message, final ActivityType activityType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(InventoryManagmentDelta.this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (activityType) {
                            case INVENTORY:
                            {
                                try {
                                    // If the copy fails, the working copy keeps the edits that
                                    // applyChanges wrote into it, and they are redrawn below.
                                    inventoryManagementModel = originalInventoryManagementModel.deepCopy();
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
                    }
                }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    if (activityMode == ActivityMode.ADD) {
                        applyChanges();
                        startAddingRecordOnCloud();
                    } else {
                        applyChanges();
                        startUpdatingRecordOnCloud();
                    }
                }
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Posts updateInventory with every field of the working copy; the reply comes back through
     * onRequestListener to parseUpdate. When the token is not valid, nothing is sent and only the
     * indicator is dismissed.
     */
    private void startUpdatingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String OAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", OAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("inventory_id", inventoryManagementModel.getInventoryId());
            params.put("brand_name", inventoryManagementModel.getBrandName());
            params.put("part_name", inventoryManagementModel.getPartName());
            params.put("part_number", inventoryManagementModel.getPartNumber());
            params.put("part_location", inventoryManagementModel.getPartLocation());
            params.put("quantity", inventoryManagementModel.getQuantity());
            params.put("min_qty_alert", inventoryManagementModel.getMinQtyAlert());

            // Turns the unit name back into an id with a case-insensitive, first-match search. For
            // example, a unit name of "box" matches a list entry "Box" and takes that entry's id.
            // If nothing matches, the model keeps the id it already had.
            for (InventoryUnit inventoryUnit : unitList) {
                if (inventoryUnit.getUnitName().equalsIgnoreCase(inventoryManagementModel.getUnitName())) {
                    inventoryManagementModel.setUnitId(inventoryUnit.getUnitId());
                    break;
                }
            }

            params.put("unit_id", inventoryManagementModel.getUnitId());

            // The category id is resolved the same way, so a category name missing from
            // categoryList sends the record's previous id.
            for (InventoryCategory inventoryCategory : categoryList) {
                if (inventoryCategory.getCategoryName().equalsIgnoreCase(inventoryManagementModel.getCategoryName())) {
                    inventoryManagementModel.setCategoryId(inventoryCategory.getCategoryId());
                    break;
                }
            }

            params.put("category_id", inventoryManagementModel.getCategoryId());

            params.put("price_per_unit", inventoryManagementModel.getPricePerUnit());
            params.put("notes", inventoryManagementModel.getNotes());
            params.put("lang", sessionManager.getDefaultLanguage());

            // The custom fields go as one JSON string, including rows marked DELETED, because
            // removeCustomView only changes a field's status.
            params.put("custom_field_json", CustomField.getJsonObject(inventoryManagementModel.getCustomFields()).toString());

            activityIndicator.showWithMessage(R.string.saving_your_record);
            requestMaker.postRequest("updateInventory", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Builds the same parameters as an update, without an inventory id, and posts addInventory;
     * parseAddRecord handles the reply.
     */
    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String OAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", OAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("brand_name", inventoryManagementModel.getBrandName());
            params.put("part_name", inventoryManagementModel.getPartName());
            params.put("part_number", inventoryManagementModel.getPartNumber());
            params.put("part_location", inventoryManagementModel.getPartLocation());
            params.put("quantity", inventoryManagementModel.getQuantity());
            params.put("min_qty_alert", inventoryManagementModel.getMinQtyAlert());

            for (InventoryUnit inventoryUnit : unitList) {
                if (inventoryUnit.getUnitName().equalsIgnoreCase(inventoryManagementModel.getBrandName())) {
                    inventoryManagementModel.setUnitId(inventoryUnit.getUnitId());
                    break;
                }
            }

            for (InventoryCategory inventoryCategory : categoryList) {
                if (inventoryCategory.getCategoryName().equalsIgnoreCase(inventoryManagementModel.getCategoryName())) {
                    inventoryManagementModel.setCategoryId(inventoryCategory.getCategoryId());
                    break;
                }
            }


            // This loop sets the unit id from the unit name and overwrites any unit id set
            // earlier; if no unit name matches, the earlier value stays.
            for (InventoryUnit inventoryUnit : unitList) {
                if (inventoryUnit.getUnitName().equalsIgnoreCase(inventoryManagementModel.getUnitName())) {
                    inventoryManagementModel.setUnitId(inventoryUnit.getUnitId());
                    break;
                }
            }


            params.put("unit_id", inventoryManagementModel.getUnitId());

            params.put("category_id", inventoryManagementModel.getCategoryId());


            params.put("price_per_unit", inventoryManagementModel.getPricePerUnit());
            params.put("notes", inventoryManagementModel.getNotes());
            params.put("lang", sessionManager.getDefaultLanguage());

            params.put("custom_field_json", CustomField.getJsonObject(inventoryManagementModel.getCustomFields()).toString());

            activityIndicator.showWithMessage(R.string.saving_your_record);
            requestMaker.postRequest("addInventory", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Asks for the unit list in the user's language. When the token is not valid, no request is
     * made and the unit picker stays empty.
     */
    private void loadUnit() {
        if (sessionManager.isOAuthTokenValid()) {
            String OAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", OAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("lang", String.valueOf(sessionManager.getUserLng()));
            requestMaker.postRequest("getAllUnitList", null, params, null);
        }
    }

    /**
     * Asks for the category list in the same way as loadUnit.
     */
    private void loadCategory() {
        if (sessionManager.isOAuthTokenValid()) {
            String OAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", OAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("lang", String.valueOf(sessionManager.getUserLng()));
            requestMaker.postRequest("getAllCategoryList", null, params, null);
        }
    }

    /**
     * This field is non-null while the unit picker is showing. The check in the opener stops a
     * second tap from stacking another dialog, and every way of closing the picker resets it to
     * null.
     */
    private Dialog mItemDialogUnit;
    /**
     * Builds a no-title dialog with a transparent window around a list of names. Because a picked
     * row is read from unitList by position, stringList must be in unitList order, which the unit
     * branch of onClick ensures.
     */
    private void openItemPickerDialogUnit(String oldItem, String title, List<String> stringList) {
        if (mItemDialogUnit == null) {
            mItemDialogUnit = new Dialog(InventoryManagmentDelta.this, R.style.datePickerDialogTheme);
            mItemDialogUnit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mItemDialogUnit.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mItemDialogUnit.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The keyboard is kept hidden while the picker is open, since the unit field itself
            // cannot take typed text.
            mItemDialogUnit.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            mItemDialogUnit.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) mItemDialogUnit.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) mItemDialogUnit.findViewById(R.id.imgClose);

            Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtSpinnerTitle.setTypeface(myriadProRegular);

            txtSpinnerTitle.setText(title);
            final ListView listViewSpinner = (ListView) mItemDialogUnit.findViewById(R.id.listViewSpinner);
            PickerAdapter arrayAdapter = new PickerAdapter(InventoryManagmentDelta.this, oldItem, stringList);
            listViewSpinner.setAdapter(arrayAdapter);
            // Picking a row closes the dialog and writes the unit name into the form; the unit id
            // is resolved only at save time.
            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                mItemDialogUnit.dismiss();
                mItemDialogUnit = null;
                edTxtUnitName.setText(unitList.get(position).getUnitName());
            });
            imgClose.setOnClickListener(view -> {
                mItemDialogUnit.dismiss();
                mItemDialogUnit = null;
            });
            mItemDialogUnit.setOnDismissListener(dialogInterface -> mItemDialogUnit = null);
            mItemDialogUnit.show();
        }
    }
    private Dialog mItemDialogCategory;
    /**
     * This works like the unit picker, except that the picked name is read from stringList itself.
     */
    private void openItemPickerDialogCategory(String oldItem, String title, List<String> stringList) {
        if (mItemDialogCategory == null) {
            mItemDialogCategory = new Dialog(InventoryManagmentDelta.this, R.style.datePickerDialogTheme);
            mItemDialogCategory.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mItemDialogCategory.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mItemDialogCategory.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mItemDialogCategory.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            mItemDialogCategory.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) mItemDialogCategory.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) mItemDialogCategory.findViewById(R.id.imgClose);

            Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtSpinnerTitle.setTypeface(myriadProRegular);

            txtSpinnerTitle.setText(title);
            final ListView listViewSpinner = (ListView) mItemDialogCategory.findViewById(R.id.listViewSpinner);
            PickerAdapter arrayAdapter = new PickerAdapter(InventoryManagmentDelta.this,
                    oldItem, stringList);
            listViewSpinner.setAdapter(arrayAdapter);
            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                mItemDialogCategory.dismiss();
                mItemDialogCategory = null;
                edTxtCategoryName.setText(stringList.get(position));
            });
            imgClose.setOnClickListener(view -> {
                mItemDialogCategory.dismiss();
                mItemDialogCategory = null;
            });
            mItemDialogCategory.setOnDismissListener(dialogInterface -> mItemDialogCategory = null);
            mItemDialogCategory.show();
        }
    }

    /**
     * Requests focus if needed and then posts showSoftInput to the view's message queue, so the
     * keyboard is asked for after the focus change has been handled. SHOW_FORCED keeps the
     * keyboard up even though the request does not come from a user tap on the field.
     */
    private void showKeyboard(Context context, final EditText editText) {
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
     * Builds the dialog that names a new custom field and chooses where it applies. The folder
     * picker row and the all-vehicles option are hidden, and the option for this part only is
     * pre-checked. Both remaining list-wide options set ALL_VEHICLE_ALL_RECORD, which
     * addNewCustomField sends to the server; this record only keeps the field local.
     */
    private void showAddCustomFieldDialog() {
        if (addCustomFieldDialog == null) {
            addCustomFieldDialog = new Dialog(InventoryManagmentDelta.this);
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
            final RadioButton rbAllVehicleAllFolderRecord = (RadioButton) addCustomFieldDialog.findViewById(R.id.rbAllVehicleAllFolderRecord);
            final Spinner folderSpinner = (Spinner) addCustomFieldDialog.findViewById(R.id.autoCompleteTextView);
           final RelativeLayout rltFolder=(RelativeLayout)addCustomFieldDialog.findViewById(R.id.rltFolder);

            rltFolder.setBackgroundResource(R.drawable.bg_spimmer_boundary);
             rltFolder.setVisibility(View.GONE);

            rbAllVehicleAllRecord.setText(R.string.msg_add_custom_field_all_vehicle_in_garage);
            rbThisVehicleAllRecord.setText("Add this custom field to all parts in your inventory");
            rbThisRecordOnly.setText("Add this custom field to only this part specifically in your inventory");
            rbAllVehicleAllFolderRecord.setText(getResources().getString(R.string.add_custom_service));
            rbAllVehicleAllRecord.setVisibility(View.GONE);
            Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            Typeface myriadProBold = Utility.getMyriadSemiBold(getApplicationContext());
            txtAddCustomFieldOptionHeader.setTypeface(myriadProBold);
            txtCustomFieldNameLabel.setTypeface(myriadProRegular);
            txtContactSupportMessage.setTypeface(myriadProRegular);
            rbAllVehicleAllFolderRecord.setTypeface(myriadProRegular);
            txtContactSupportMessageLink.setTypeface(myriadProRegular);
            rbAllVehicleAllRecord.setTypeface(myriadProRegular);
            rbThisVehicleAllRecord.setTypeface(myriadProRegular);
            rbThisRecordOnly.setTypeface(myriadProRegular);
            edTxtCustomFieldName.setTypeface(myriadProRegular);
            btnCancelAddNewCustomField.setTypeface(myriadProRegular);
            btnSaveAddNewCustomField.setTypeface(myriadProRegular);
            rbThisRecordOnly.setChecked(true);
            // This matches the pre-checked radio button, so saving without touching the options
            // adds a field for this record only.
            this.customFieldScope = CustomFieldScope.CURRENT_RECORD;

            CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
            // Each listener sets the scope on its own and unchecks the folder option by hand.
            // Checking the folder option unchecks the other three and enables the folder spinner
            // and its border; unchecking it greys them out again.
            rbAllVehicleAllFolderRecord.setOnCheckedChangeListener(checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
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

            rbAllVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        customFieldScope = CustomFieldScope.ALL_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            rbThisVehicleAllRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        customFieldScope = CustomFieldScope.ALL_VEHICLE_ALL_RECORD;
                        rbAllVehicleAllFolderRecord.setChecked(false);
                    }
                }
            });
            rbThisRecordOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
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

            // Closes the dialog and opens an email chooser. If no app can handle the intent,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            txtContactSupportMessageLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCustomFieldDialog.dismiss();
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(InventoryManagmentDelta.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // A name made only of spaces is rejected, but a valid name is passed on untrimmed. The
            // dialog stays open until the field has been added or the request is refused.
            btnSaveAddNewCustomField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (customFieldScope == CustomFieldScope.NONE) {
                        showAlertMessage(R.string.alert, R.string.please_select_type);
                    } else {
                        String customFieldName = edTxtCustomFieldName.getText().toString();
                        if (customFieldName.trim().length() == 0) {
                            edTxtCustomFieldName.setError(getResources().getString(R.string.enter_custom_field_name));
                        } else {
                            addNewCustomField(customFieldName, customFieldScope);
                        }
                    }
                }
            });
            // Clearing the field on dismiss is what lets showAddCustomFieldDialog build the dialog
            // again next time.
            addCustomFieldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    addCustomFieldDialog = null;
                }
            });
            addCustomFieldDialog.show();
        }
    }

    /**
     * A field for this record only is created locally with a cloud id of -1 and TEMP_CREATED
     * status. It is added to the working copy only, so isAnyChanges then sees an unsaved change.
     * Any other scope is first created on the server; the new field is then added to both copies,
     * so it does not count as an edit. With an invalid token, nothing is sent and the dialog stays
     * open.
     */
    private void addNewCustomField(String customFieldName, final CustomFieldScope customFieldScope) {
        if (customFieldScope == CustomFieldScope.CURRENT_RECORD) {
            CustomField customField = new CustomField(
                    DateUtility.getCurrentTimeInMillis(),
                    -1,
                    customFieldName,
                    "",
                    CustomFieldDataType.TEXT.toString(),
                    "",
                    false,
                    false,
                    CustomFieldScope.CURRENT_RECORD,
                    FileStatus.TEMP_CREATED);
            inventoryManagementModel.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else {
            if (sessionManager.isOAuthTokenValid()) {
                String OAuthToken = sessionManager.getOAuthToken(false);
                Map<String, String> params = new HashMap<>();
                params.put("token", OAuthToken);
                params.put("device_id", sessionManager.getDeviceId());
                // The request always uses vehicle id 0, the inventory-parts record type and the
                // language code en, whatever the user's own language setting.
                params.put("vehicle_id", "0");
                params.put("record_type", String.valueOf(RecordType.INVENTORY_PARTS));
                params.put("lang", "en");
                params.put("field_type", customFieldScope.getValue());
                params.put("key_name", customFieldName);
                activityIndicator.showWithMessage(R.string.msg_adding_custom_field);
                requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                    @Override
                    public void onPreRequest(String requestName) {

                    }

                    @Override
                    public void onResponse(String requestName, String response, Map<String, Object> objectData) {
                        activityIndicator.dismiss();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int statusCode = jsonResponse.getInt("status_code");
                            String title = jsonResponse.getString("title");
                            String message = jsonResponse.getString("message");
                            if (statusCode == 200) {
                                JSONArray jsonArray = jsonResponse.getJSONArray("custom_field_info");
                                // The returned definitions are stored through CustomFieldProvider
                                // before the field is added to this screen.
                                CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());
                                long newField = jsonResponse.getLong("new_added_custom_field_id");
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                                CustomField customField = new CustomField(
                                        DateUtility.getCurrentTimeInMillis(),
                                        newField,
                                        customFieldName,
                                        "",
                                        CustomFieldDataType.TEXT.toString(),
                                        "",
                                        true,
                                        true,
                                        customFieldScope,
                                        FileStatus.SYNCED);
                                try {
                                    // The snapshot gets its own copy so that later edits to the
                                    // row's text change only the working copy.
                                    CustomField customField1 = customField.deepCopy();
                                    inventoryManagementModel.getCustomFields().add(customField);
                                    originalInventoryManagementModel.getCustomFields().add(customField1);
                                    addNewCustomView(customField);
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }
                            } else if (statusCode == 5012) {
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                            } else {
                                showAlertMessage(title, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertMessage(R.string.alert, R.string.invalid_responce);
                        }
                    }

                    @Override
                    public void onError(String requestName, Exception error, Map<String, Object> objectData) {
                        activityIndicator.dismiss();
                        showAlertMessage(R.string.alert, R.string.network_error_message_default);
                    }
                });
            }
        }
    }

    /**
     * Deletes a shared custom field definition on the server by its cloud id and takes the row off
     * the screen only after a 200 response. The indicator is dismissed after any reply, including
     * one that cannot be parsed.
     */
    private void deleteDefaultCustomField(final CustomField customField) {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", "");
            params.put("id", String.valueOf(customField.getCloudId()));
            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestName) {

                }

                @Override
                public void onResponse(String requestName, String response, Map<String, Object> objectData) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        int statusCode = jsonResponse.getInt("status_code");
                        String title = jsonResponse.getString("title");
                        String message = jsonResponse.getString("message");
                        if (statusCode == 200) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());
                            removeCustomView(customField);
                        } else if (statusCode == 5012) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                        } else {
                            showAlertMessage(title, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }
                    activityIndicator.dismiss();
                }

                @Override
                public void onError(String requestName, Exception error, Map<String, Object> objectData) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.alert, R.string.network_error);
                }
            });
        }
    }
    /**
     * Reuses the row already mapped to this field, updating its text, or inflates a new one. For a
     * new row, the tags let customFieldClickListener find the field from the tapped view. It ends
     * by applying the current mode to every row.
     */
    private void addNewCustomView(CustomField customField) {
        CustomView customViewOld = customFieldViewMap.get(customField);
        if (customViewOld == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            CustomView customView = new CustomView(view);
            customView.imgBtnRemoveCustomField = (ImageButton) view.findViewById(R.id.imgBtnRemoveCustomField);
            customView.edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            customView.edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);

            customView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            customView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);

            // A drop-down value cannot be typed in; its options come from the field's data as a
            // JSON array of strings. For example, with options Small and Large and an empty value,
            // the value becomes Small. A malformed array is printed and the value is left as it
            // is.
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.edTxtCustomFieldValue.setFocusable(false);
                customView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                customView.edTxtCustomFieldValue.setCursorVisible(false);
                List<String> stringOptions = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(customField.getData());
                    for (int index = 0; index < jsonArray.length(); index++) {
                        String option = jsonArray.getString(index);
                        stringOptions.add(option);
                    }
                    if (TextUtils.isEmpty(customField.getValue())) {
                        customField.setValue(stringOptions.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Touching a drop-down value switches the whole form to EDIT and clears the
                // current focus. Returning false lets the touch continue to the view's normal
                // handling.
                customView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        EditText edTxtCustomFieldValue = (EditText) v;
                        View view = getCurrentFocus();
                        if (view != null) {
                            view.clearFocus();
                        }
                        return false;
                    }
                });
            } else {
                // Text values enter EDIT on click and are tracked by the watcher, which remembers
                // the focused value box.
                customView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);

                etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                customView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            customView.edTxtCustomFieldKey.setText(customField.getName());
            customView.edTxtCustomFieldValue.setText(customField.getValue());

            customView.imgBtnRemoveCustomField.setTag(customField);
            customView.edTxtCustomFieldKey.setTag(customField);
            customView.edTxtCustomFieldValue.setTag(customField);

            lltCustomFieldViewGroup.addView(view);

            customFieldViewMap.put(customField, customView);
        } else {
            customViewOld.edTxtCustomFieldKey.setText(customField.getName());
            customViewOld.edTxtCustomFieldValue.setText(customField.getValue());
        }
        manageCustomViewMode();
    }


    /**
     * ADD and EDIT both unlock the rows, so a row created while adding a record is editable at
     * once.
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
     * The key can be edited only on fields scoped to this record, because shared definitions are
     * named on the server. Values are always unlocked. Drop-down rows hide the remove button, so
     * they cannot be deleted from this screen.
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
            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                customView.imgBtnRemoveCustomField.setVisibility(View.INVISIBLE);
            } else {
                customView.imgBtnRemoveCustomField.setVisibility(View.VISIBLE);
            }
            customView.edTxtCustomFieldValue.setBackgroundResource(R.drawable.bg_edit_text_editable);
        }
    }

    /**
     * Locks every key and value and hides every remove button, whatever the field's scope or type.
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
     * Takes the row off the screen and marks the field DELETED. The field stays in the model's
     * list and in customFieldViewMap, so it is still saved with its new status; setDataOnView uses
     * customFieldViewDeleted to skip it when rows are re-paired.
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
     * The warning text depends on the scope. Fields for this record only are removed locally and
     * count as an unsaved change; every other scope waits for the server to delete the definition.
     */
    private void showAlertForDeleteCustomField(final CustomField customField) {
        String customFieldScopeArea = "";
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            customFieldScopeArea = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            customFieldScopeArea = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            customFieldScopeArea = getResources().getString(R.string.current_folder);
        } else {
            customFieldScopeArea = getResources().getString(R.string.global_field);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InventoryManagmentDelta.this);
        alertDialogBuilder.setTitle(R.string.alert)
                .setMessage(customFieldScopeArea)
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
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

     TextWatcher customFieldValueWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Outside VIEW, after any change, it finds the row whose value box has focus and remembers
        // it in etSuggestionCustomFieldValue.
        @Override
        public void afterTextChanged(Editable editable) {
            if (activityMode != ActivityMode.VIEW) {
                for (Map.Entry<CustomField, CustomView> entry : customFieldViewMap.entrySet()) {
                    CustomView customView = entry.getValue();
                    CustomField customField = entry.getKey();
                    if (customView.edTxtCustomFieldValue.hasFocus()) {
                        etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                        String key = String.valueOf(customField.getCloudId());
                    }
                }
            }
        }
    };

    /**
     * The tag set in addNewCustomView tells which field was tapped. A tap on the remove button
     * asks for confirmation. A tap on the key enters EDIT only for fields scoped to this record,
     * and a tap on a value enters EDIT and raises the keyboard.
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
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                    break;
                case R.id.edTxtCustomFieldValue:
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    showKeyboard(getApplicationContext(), (EditText) v);
                    break;
            }
        }
    };
    /**
     * BasicDetailActivity declares this method; this screen leaves it empty.
     */
    @Override
    public void initTabBar() {

    }

    /**
     * BasicDetailActivity declares this method too; here it does nothing, because saving goes
     * through startAddingRecordOnCloud and startUpdatingRecordOnCloud.
     */
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {

    }
}
