package com.DalveFen.Screens.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.SessionManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "FillUpDetail";

    private DrawerLayout drawerLayout;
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
    private View viewEditableNote, view;
    private ScrollView scrollView;
    private RelativeLayout.LayoutParams tabBarParams;

    private DatePickerDialog datePickerDialog;
    private FillUp fillUp, originalFillUp;
    private Vehicle vehicle;
    private RequestMaker requestMaker;
    private ActivityMode activityMode;
    private SessionManager sessionManager;

    private Intent intent;
    private long id;
    private boolean isTabBarExpanded, totalCalculate, rateCalculate, volumeCalculate, notCalculate;
    private ActivityIndicator activityIndicator;
    private List<String> stringList;

    boolean isActivityRunning;
    boolean isFinish;
    private String   lastOdometer;

    private LinearLayout lltCustomFieldViewGroup, lltAdvanceDetails;

    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();

    private Dialog addCustomFieldDialog;

    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;

    private FirebaseAnalytics mFirebaseAnalytics;

    private SuggestionAdapter suggestionAdapter;

    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> arrayList, int operation) {
            if(arrayList.size() > 0) {
                vehicle = arrayList.get(0);

                if(vehicle.getCustomSectionList().size() > 0) {
                    for (CustomSections customSections : vehicle.getCustomSectionList()) {
                        TabItem tab = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state,
                                -3330771, -11579569);
                        tab.setSectionId(customSections.sectionId);
                        tabGridAdapter.setRuntimeTab(tab);
                    }
                }

                String distanceUnit = vehicle.getDistanceUnit().name;

                if(distanceUnit.equalsIgnoreCase("Hours")) {
                    textInputLayoutOdometer.setHint(distanceUnit);
                    String lastDistanceUnit = getResources().getString(R.string.last) + distanceUnit;
                    lastOdometer = lastDistanceUnit;
                }else {
                    lastOdometer = getResources().getString(R.string.last_odometer);
                }

                loadRecords();

                txtLastOdometer.setText(lastOdometer);
                txtVehicleName.setText(vehicle.getDisplayName());

                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());

                tabGridAdapter.notifyDataSetChanged();

                // Load all search data
                loadSearchPredictiveText("fillupNew", "title");
                loadSearchPredictiveText("fillupNew", "notes");
                loadSearchPredictiveText("fillupNew", "fuel_type");
                loadSearchPredictiveText("fillupNew", "fuel_brand");
                loadSearchPredictiveText("fillupNew", "fill_up_location");
            }else {
                finish();
            }

            if(tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }

        }
    };


    OnDataListCallBack<FillUp> fillUpOnDataListCallBack = new OnDataListCallBack<FillUp>() {
        @Override
        public void onItemListLoad(List<FillUp> arrayList, int operation) {
            if(arrayList.size() > 0 && operation == -1) {
                fillUp = arrayList.get(0);
                for(CustomField customField : fillUp.getCustomFields()) {
                    loadSearchPredictiveText("custom_field_keys", "", customField.getCloudId() + "");
                }
                try {
                    originalFillUp = fillUp.deepCopy();
                    id = fillUp.getId();
                    setDataOnView();
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            }
        }
    };



    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("ATTACHMENTS");

                boolean attachment_modified = data.getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);

                fillUp.getAttachments().clear();
                fillUp.getAttachments().addAll(attachments);

                if (activityMode == ActivityMode.VIEW && attachment_modified){
                    activityMode  = ActivityMode.EDIT;
                    manageActivityMode();
                }else{
                    manageActivityMode();
                }

                if (fillUp.getAttachments().size() != 0){
                    Attachment attachment =  fillUp.getAttachments().get(0);
                    ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, null, imgBtnAttachment, RecordType.FUEL, 0.7f);
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                }else{
                    imgBtnAttachment.setImageResource(0);
                    imgBtnAttachment.setImageResource(R.drawable.ic_place_holder);
                }
            }
        }
    });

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
                case R.id.edTxtCustomFieldValue: {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    showKeyboard(getApplicationContext(), (EditText) v);
                }
                break;

                case R.id.edTxtCustomFieldKey: {
                    if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
                break;
                case R.id.imgBtnRemoveCustomField : {
                    showAlertForDeleteCustomField(customField);
                }
                break;
            }

        }
    };

    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            Calendar calendar = Calendar.getInstance();

            calendar.set(year, monthOfYear, dayOfMonth);

            fillUp.setFillUpDate(calendar.getTime());
            String formatedDate = DateUtility.formatDate("MMM dd, yyyy", fillUp.getFillUpDate());
            edTxtFillUpDate.setText(formatedDate);

            edTxtOdometer.requestFocus();
            edTxtOdometer.setSelection(edTxtOdometer.getText().toString().length());
            toggleKeyBoard();
        }
    };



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
            return true;
        }
    };

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String totalFuelCostValue = edTxtTotalFuelCost.getText().toString().trim();
            String fuelVolumeValue = edTxtFuelVolume.getText().toString().trim();
            String fuelRateValue = edTxtFuelRate.getText().toString().trim();

            switch (v.getId()) {
                case R.id.edTxtFuelRate: {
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
                            if (!fuelVolumeValue.isEmpty() && totalFuelCostValue.isEmpty()) {
                                rateCalculate = false;
                                notCalculate = false;
                                totalCalculate = true;
                                volumeCalculate = false;
                            } else {
                                rateCalculate = false;
                                notCalculate = true;
                                totalCalculate = false;
                                volumeCalculate = false;
                            }
                        }
                    }
                }
                break; // Fuel Rate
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
                    if (edTxtLastOdometer.getText().length() != 0 || hasFocus) {
                        tilLastOdometer.setHint(lastOdometer);
                        txtLastOdometer.setVisibility(View.INVISIBLE);
                    } else {
                        tilLastOdometer.setHint("");
                        txtLastOdometer.setVisibility(View.VISIBLE);
                    }

                }
                break;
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

}
