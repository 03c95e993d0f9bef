package com.DalveFen.Screens.activities;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionIssueResolve;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDetailes extends BasicDetailActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, OnInspectionTemplateListener {

    private static final String TAG = InspectionDetailes.class.getCanonicalName();
    private long id;
    private Long inspectionTemplateId;
    private ActivityMode activityMode;
    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    private Vehicle vehicle;
    private InspectionData inspectionData;
    private InspectionData originalInspectionData;
    private LinearLayout lltHeader;
    private LinearLayout lltFooter;
    private LinearLayout lltDynamicContainerView;
    private RelativeLayout rltTabBar;
    private RelativeLayout.LayoutParams tabBarParams;
    private Intent intent;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private Dialog dialogSelectSortingType;
    private String jsonData;
    private InspectionPointArray insPointArray;
    private boolean isBackgroundShow;
    boolean isFinish;
    private boolean isTabBarExpanded;
    private boolean isClearForUse;
    private boolean dialogDate;
    private String inspectionFormName;
    private boolean isViewLoad;
    private InspectionIssueResolve inspectionIssueResolve;
    private ActivityIndicator activityIndicator;
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> dataList, int requestCode) {
            if (dataList.size() > 0) {
                vehicle = dataList.get(0);

                if (vehicle.getCustomSectionList().size() > 0) {

                    for (CustomSections cs : vehicle.getCustomSectionList()) {

                        TabItem tab = new TabItem(R.drawable.ic_schedule,
                                cs.sectionName,
                                R.drawable.ic_schedule_state,
                                0xFFCD2D2D, 0xFF4F4F4F);

                        tab.setSectionId(cs.sectionId);
                        tabGridAdapter.setRuntimeTab(tab);
                    }
                }

                loadRecords();
                txtVehicleName.setText(vehicle.getDisplayName());
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
            } else {
                finish();
            }

            if (tabGridAdapter.getCount() > 10) {

                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };
    OnDataListCallBack<InspectionData> inspectionDataOnDataListCallBack = new OnDataListCallBack<InspectionData>() {
        @Override
        public void onItemListLoad(List<InspectionData> dataList, int requestCode) {
            if (dataList.size() > 0 && requestCode == -1) {
                try {
                    inspectionData = dataList.get(0);

                    if (activityMode == ActivityMode.ADD) {
                        inspectionData.setFormTemplateId(inspectionTemplateId);
                        inspectionData.setFormName(inspectionFormName);
                        txtRecordTitle.setText(getResources().getString(R.string.add_inspection));
                        addParsing();
                    }
                    originalInspectionData = inspectionData.deepCopy();
                    id = inspectionData.getLocalId();
                    inspectionStatus = originalInspectionData.getInspectionStatus();
                    setDataOnView();
                } catch (CopyException e) {

                    e.printStackTrace();
                }
            }
        }
    };
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onResponse(String reqId, String response, Map<String, Object> params) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (reqId.equalsIgnoreCase("addInspection")) {

                    parseAddRecord(jsonObject);
                } else if (reqId.equalsIgnoreCase("updateInspection")) {

                    parseUpdateRecord(jsonObject);
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                } else if (reqId.equalsIgnoreCase("inspectionIssuesResolved")) {

                    parseInspectionResolve(jsonObject);
                } else if (reqId.equalsIgnoreCase("unArchiveInspection")) {

                    parseUpdateRecord(jsonObject);
                }
            } catch (JSONException e) {
                activityIndicator.dismissWithMessage(R.string.fail);
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String reqId, Exception error, Map<String, Object> params) {

        }

        @Override
        public void onPreRequest(String reqId) {

        }
    };
    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.set(year, month, dayOfMonth);
            if (dialogDate) {
                String date = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime());
                txtDateValue.setText(date);
                dialogDate = false;
            } else {
                inspectionData.setInspectionDate(calendar.getTime());
                String date = DateUtility.formatDate("MMM dd, yyyy", inspectionData.getInspectionDate());
                etRuntimeCreatedDate.setText(date);
                etRuntimeCreatedDate.clearFocus();
            }
        }
    };
    private final DatePickerDialog.OnDateSetListener datePickerListenerr = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.set(year, month, dayOfMonth);
            if (dialogDate) {
                String date = DateUtility.formatDate("MMM dd, yyyy", calendar.getTime());
                txtDateValue.setText(date);
                dialogDate = false;
            } else {
                inspectionData.setInspectionDate(calendar.getTime());
                String date = DateUtility.formatDate("MMM dd, yyyy", inspectionData.getInspectionDate());
                etDateTimeWithAmPm.setText(date);
                etDateTimeWithAmPm.clearFocus();
            }
        }
    };
    private ScrollView scrollView;
    private final Map<View, InspectionPointArray> pointArrayViewMap = new LinkedHashMap<>();
    private final Map<String, EditText> stringEditTextMap = new LinkedHashMap<>();
    private RelativeLayout rltContainerGeneralComment;
    private RelativeLayout rltLeftActions;
    private RelativeLayout rltRightActions;
    private RelativeLayout rltSaveAsDraftSubmit;
    private RelativeLayout rltBtnAttachment;
    private Button btnSaveAsDraft;
    private Button btnSaveBottom;
    private RelativeLayout rltGeneralComments;
    private EditText edTxtNotes;
    private TextView txtProperWorkingOrder;
    private TextView txtLabelElectronicSignature;
    private LinearLayout lltWholeContent;
    private LinearLayout rltTabelHeader;
    private RelativeLayout rltElectronicSignature;
    private EditText etDateTime;
    private EditText etDateTimeWithAmPm;
    private EditText etElectronicSignature;
    private TextView txtDateValue;
    private View viewEditableNote;
    private TextView txtVehicleName;
    private TextView txtCommentesNotesD;
    private TextView txtCommentesNotes;
    private TextView txtItemLabel;
    private TextView txtItemLabelD;
    private TextView txtProperWorkingOrderD;
    private Button btnSaveRecord;
    private TextView txtGeneralCommentsValue;
    private CheckBox selectedCheckBoxOdometer;
    private TextView txtLabelGeneralComments;
    private Button btnTakeAction;
    private TextView txtRecordTitle;
    private ImageButton imgBtnEditRecord;
    private EditText etRuntimeCreatedDate;
    private LinearLayout lltContainerTabelHeader;
    private ImageButton imgBtnBackToRecordList;
    private TextView txtArchive;
    private View includeArchive;
    private LinearLayout lltDuplicate;
    private Button btnCancelEditedRecord;
    private DrawerLayout drawerLayout;
    private boolean isMarkIssueResolved;
    private boolean isIssueCheckBox;
    boolean isActivityRunning;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Button btnUnarchived;
    private ImageView imgSaveNote;
    private ImageView imgCancelNote;
    boolean isGeneralComment;
    private InspectionStatus inspectionStatus = InspectionStatus.NONE;
    private Button btnSubmit;
    private Button btnAddAttachment;
    /**
     * This callback is used to receive new attachments from attachmentActivity screen.
     */
    ActivityResultLauncher<Intent> activityResultLauncher1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {

                if ((activityMode == ActivityMode.ADD) || (sessionManager.getEditInspectionPermission() != 0)) {

                    ArrayList<Attachment> attachments = (ArrayList<Attachment>) result.getData().
                            getParcelableArrayListExtra("ATTACHMENTS");
                    ArrayList<Attachment> deletedAttachments = (ArrayList<Attachment>) result.
                            getData().getParcelableArrayListExtra("DELETED_ATTACHMENT");
                    HashMap<String, Attachment> replaceAttachments = (HashMap<String, Attachment>) result.
                            getData().getSerializableExtra("REPLACE_ATTACHMENT");
                    boolean isAttachmentsChanged = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);

                    // Make inspection data attachment same as like attachmentlist of this screen.
                    inspectionData.getAttachments().clear();
                    inspectionData.getAttachments().addAll(attachments);

                    List<InspectionPointArray> pointArrays = new ArrayList<>(pointArrayViewMap.values());
                    List<Boolean> isDeletedAttachment = new ArrayList<>();
                    if (replaceAttachments.size() > 0) {

                        // Replace attachments in each point Array.
                        for (InspectionPointArray insPointArr : pointArrays) {

                            for (Attachment attachment : insPointArr.getAttachments()) {

                                if (replaceAttachments.containsKey(attachment.getCloudId())) {
                                    Attachment newAttach = replaceAttachments.get(attachment.getCloudId());
                                    int index = insPointArr.getAttachments().indexOf(attachment);
                                    insPointArr.getAttachments().set(index, newAttach);
                                }
                                if (replaceAttachments.containsKey(attachment.getLocalId())) {
                                    Attachment newAttach = replaceAttachments.get(attachment.getLocalId());
                                    int index = insPointArr.getAttachments().indexOf(attachment);
                                    insPointArr.getAttachments().set(index, newAttach);
                                }
                            }
                        }
                    }

                    // Remove deleted attachment in each point Array.
                    for (Attachment attachment : deletedAttachments) {

                        for (InspectionPointArray insPointArr : pointArrays) {

                            isDeletedAttachment.add(insPointArr.deletedAttachment(attachment));
                        }
                    }

                    if (isDeletedAttachment.contains(true)) {
                        // Update camera icon on deleted attachment point arrays.
                        for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                            View view = entry.getKey();
                            ImageButton btnAttachment = view.findViewById(R.id.imgAttachment);
                            InspectionPointArray pointArray = entry.getValue();
                            if (pointArray.getAttachments().size() > 0) {
                                btnAttachment.setImageResource(R.drawable.icon_camera_g);

                            } else {
                                btnAttachment.setImageResource(R.drawable.icon_camera_l);
                            }
                        }
                    }
                    if (activityMode == ActivityMode.VIEW && isAttachmentsChanged) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        manageActivityMode();
                    }
                }
            }
        }
    });
    private int currentIndex = 0;
    /**
     * This callback is used to receive the attachments of the selected inspection point.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {

                if ((activityMode == ActivityMode.ADD) || (sessionManager.getEditInspectionPermission() != 0)) {

                    ArrayList<Attachment> attachments = (ArrayList<Attachment>) result.getData().
                            getParcelableArrayListExtra("ATTACHMENTS");
                    ArrayList<Attachment> deletedAttachments = (ArrayList<Attachment>) result.
                            getData().getParcelableArrayListExtra("DELETED_ATTACHMENT");
                    HashMap<String, Attachment> replaceAttachments = (HashMap<String, Attachment>) result.
                            getData().getSerializableExtra("REPLACE_ATTACHMENT");
                    boolean isAttachmentsChanged = result.getData().getBooleanExtra("IS_ATTACHMENTS_CHANGED", false);

                    if (isAttachmentsChanged) {
                        // Remove deleted attachments from the inspection data.
                        List<Attachment> removedAttachments = new ArrayList<>();
                        for (Attachment deletedAttachment : deletedAttachments) {

                            for (Attachment attachment : inspectionData.getAttachments()) {

                                if (attachment.getLocalId() != -1L) {
                                    if (attachment.getLocalId() == deletedAttachment.getLocalId()) {
                                        removedAttachments.add(attachment);
                                    }
                                } else if (attachment.getCloudId() == deletedAttachment.getCloudId()) {
                                    removedAttachments.add(attachment);
                                }
                            }
                        }
                        for (Attachment attachment : removedAttachments) {
                            inspectionData.getAttachments().remove(attachment);
                        }
                    }

                    if (replaceAttachments.size() > 0) {
                        // Remove replaced attachments from the inspection data.
                        List<Attachment> replacedAttachments = new ArrayList<>();
                        for (Attachment attachment : inspectionData.getAttachments()) {

                            if (replaceAttachments.containsKey(attachment.getCloudId())) {
                                replacedAttachments.add(attachment);
                            }
                            if (replaceAttachments.containsKey(attachment.getLocalId())) {
                                replacedAttachments.add(attachment);
                            }
                        }
                        for (Attachment attachment : replacedAttachments) {
                            inspectionData.getAttachments().remove(attachment);
                        }
                    }

                    insPointArray.getAttachments().clear();
                    insPointArray.getAttachments().addAll(attachments);

                    // Update camera icon of the selected point array.
                    for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                        InspectionPointArray pointArray = entry.getValue();
                        if (pointArray.equals(insPointArray)) {
                            View view = entry.getKey();
                            ImageButton btnAttachment = view.findViewById(R.id.imgAttachment);
                            if (pointArray.getAttachments().size() > 0) {
                                btnAttachment.setImageResource(R.drawable.icon_camera_g);

                            } else {
                                btnAttachment.setImageResource(R.drawable.icon_camera_l);
                            }
                        }
                    }
                    if (activityMode == ActivityMode.VIEW && isAttachmentsChanged) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                    } else {
                        manageActivityMode();
                    }
                }
            }
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_detailes);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                activityMode = (ActivityMode) extras.get("KEY_ACTIVITY_MODE");
                id = extras.getLong("KEY_LOCAL_ID");
                jsonData = extras.getString("KEY_INSPECTION_JSON_DATA");
                inspectionTemplateId = extras.getLong("KEY_INSPECTION_TEMPLATE_ID");
                inspectionFormName = extras.getString("INSPECTION_FORM_NAME");
            }
        } else {
            id = savedInstanceState.getLong("KEY_LOCAL_ID");
            activityMode = (ActivityMode) savedInstanceState.get("KEY_ACTIVITY_MODE");
            inspectionData = (InspectionData) savedInstanceState.get("KEY_INSPECTION");
            originalInspectionData = (InspectionData) savedInstanceState.get("KEY_INSPECTION_COPY");
            vehicle = (Vehicle) savedInstanceState.get("KEY_VEHICLE");
            insPointArray = (InspectionPointArray) savedInstanceState.get("KEY_INS_POINT_ARRAY");
        }
        initTabBar();
        initView();
        activityIndicator.show();
    }


}
