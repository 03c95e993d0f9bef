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

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG;
    private long id, workOrderId, workOrderNumber;
    private DatePickerDialog datePickerDialog;
    private ImageButton tabMoreOption;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord, imgBtnAttachment, imgBtnDeItemizeCost;
    private Handler handler;
    private Runnable runnable;
    private ExecutorService executorService;
    private double totalCostForLabel;
    private Button btnSaveRecord, btnSaveBottom, btnCancelEditedRecord, btnAddCustomField, btnItemizeCost, btnAddOtherCostField, btnWorkOrderView;
    private TextInputLayout textInputLayoutServiceDate, textInputLayoutOdometer, textInputLayoutShop, textILPartCost, textILLabourCost;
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
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    private Map<CustomField, CustomView> customFieldViewMapOtherCost = new LinkedHashMap<>();
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    InputFilter filter;
    boolean isFinish;
    private boolean isActivityRunning;
    private boolean isReminderPages;
    private boolean isInventoryLoading;
    private boolean isHideForLabour;
    private boolean isHideForParts;
    private boolean isTabBarExpanded;
    private boolean isComeFromWorkOrder;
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
    private Service service, originalService;
    private ActivityIndicator activityIndicator;
    private List<String> stringList;
    private EditText etSuggestionCustomFieldValue;
    private final HashMap<View, InventoryPartsDetails> hashMapInventory = new HashMap<>();
    private String reminderNotes = "";
    private DrawerLayout drawerLayout;
    private RelativeLayout.LayoutParams tabBarParams;
    private ServiceInventoryPartsDetails inventoryPartsDetails = null;
    private ActivityMode activityMode;
    private String serviceTitle, costInfoId = "";
    private View viewEditableNote, viewDividerLabourCost, viewDividerParts, viewDividerTotalCost, viewDividerHours, viewDividerRate, viewDividerOtherCost, viewDividerTaxCost;
    private PopupWindow popupWindow = null;
    private String notesFromBundle = "";
    private double workOrderOdometer;

    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> itemList, int totalCount) {
            if (itemList.size() > 0) {
                vehicle = itemList.get(0);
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
                loadRecords();
            } else {
                finish();
            }
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams((tabBarParams));
                rltTabBar.requestLayout();

            }
        }
    };

    OnDataListCallBack<Service> serviceOnDataListCallBack = new OnDataListCallBack<Service>() {
        @Override
        public void onItemListLoad(List<Service> itemList, int totalCount) {
            if (itemList.size() > 0) {
                if (totalCount == -1) {
                    service = itemList.get(0);
                    if (activityMode != ActivityMode.ADD) {
                        costInfoId = service.getCostInfoId();
                    }
                    if (activityMode == ActivityMode.ADD) {
                        service.setTitle(serviceTitle);
                        service.setNotes(reminderNotes);
                        service.setWorkOrderId(workOrderId);
                        service.setWorkOrderNo(workOrderNumber);
                    }
                    for (CustomField salePrice : service.getCustomFields()) {
                        if (vehicle != null) {
                            loadSearchPredictiveText("custom_field_keys", "", salePrice.getCloudId() + "");
                        }
                    }
                    try {
                        if (inventoryPartsDetails != null) {
                            service.inventoryParts = inventoryPartsDetails;
                            service.setTax(inventoryPartsDetails.tax);
                            service.setTotalCost(inventoryPartsDetails.totalCost);
                            service.setOther(inventoryPartsDetails.other_cost);
                            service.setOdometer(workOrderOdometer);
                            service.setNotes(notesFromBundle);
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

    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {

                ArrayList<Attachment> attachments = result.getData().getParcelableArrayListExtra("ATTACHMENTS");
                boolean isAttachmentChange = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);
                service.getAttachments().clear();
                service.getAttachments().addAll(attachments);
                if (activityMode == ActivityMode.VIEW) {
                    if (isAttachmentChange) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    }
                }
                if (service.getAttachments().size() != 0) {
                    Attachment attachment = service.getAttachments().get(0);
                    ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, null, imgBtnAttachment, RecordType.SERVICE, 0.7f);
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
            String stringText = s.toString();
            if (stringText.isEmpty()) {
                stringText = "0.0";
            }
            totalCostForLabel = Double.parseDouble(stringText);
            edTxtTotalCost.setText(stringText);

        }
    };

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
                if (edTxtNotes.equals(getCurrentFocus())) {
                    filter("receipt", s.toString(), "details", "");
                }
            }
        }
    };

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
                String keyID = "";
                for (Map.Entry<CustomField, CustomView> customFieldCustomViewEntry : customFieldViewMap.entrySet()) {
                    CustomView customView = customFieldCustomViewEntry.getValue();
                    CustomField customField = customFieldCustomViewEntry.getKey();
                    if (customView.edTxtCustomFieldValue.hasFocus()) {
                        etSuggestionCustomFieldValue = customView.edTxtCustomFieldValue;
                        keyID = String.valueOf(customField.getCloudId());
                    }
                }
                filter("custom_field_keys", s.toString(), keyID, keyID);
            }
        }
    };

    private double totalCostInventory = 0.0;
    private double totalOtherCost = 0.0;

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

    View.OnClickListener customFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            CustomField customField = (CustomField) view.getTag();

            switch (view.getId()) {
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

                case R.id.imgBtnRemoveCustomField:
                    showAlertForDeleteCustomField(customField);
                    break;
            }
        }
    };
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

}
