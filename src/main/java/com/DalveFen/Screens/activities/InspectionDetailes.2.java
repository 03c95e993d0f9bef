package com.DalveFen.Screens.activities;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFieldTypeOptions;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.MyFcmListenerService;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionDetailes extends BasicDetailActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnInspectionTemplateListener {

    private InspectionData inspectionData, originalInspectionData;
    private ActivityIndicator activityIndicator;
    private Vehicle vehicle;
    private InspectionPointArray insPointArray;

    private ActivityMode activityMode;
    private long id;
    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    boolean isActivityRunning; // this variable to check whether the activity is running or not
    boolean isFinish; // this variable will be used for checking whether to finish the activity or not on resuming.
    private String jsonData;
    private boolean isViewLoad;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Button btnAddAttachment;
    private Button btnCancelEditedRecord;
    private Button btnSaveAsDraft;
    private Button btnSaveBottom;
    private Button btnSaveRecord;
    private Button btnSubmit;
    private Button btnTakeAction;
    private Button btnUnarchived;
    private EditText edTxtNotes;
    private EditText etElectronicSignature;
    private ImageButton imgBtnBackToRecordList;
    private ImageButton imgBtnEditRecord;
    private ImageView imgCancelNote;
    private ImageView imgSaveNote;
    private View includeArchive;
    private LinearLayout lltContainerTabelHeader;
    private LinearLayout lltDuplicate;
    private LinearLayout lltDynamicContainerView;
    private LinearLayout lltFooter;
    private LinearLayout lltHeader;
    private LinearLayout lltWholeContent;
    private RelativeLayout rltBtnAttachment;
    private RelativeLayout rltContainerGeneralComment;
    private RelativeLayout rltElectronicSignature;
    private RelativeLayout rltGeneralComments;
    private RelativeLayout rltLeftActions;
    private RelativeLayout rltRightActions;
    private RelativeLayout rltSaveAsDraftSubmit;
    private RelativeLayout rltTabBar;
    private LinearLayout rltTabelHeader;
    private ScrollView scrollView;
    private RelativeLayout.LayoutParams tabBarParams;
    private TextView txtArchive;
    private TextView txtCommentesNotes;
    private TextView txtCommentesNotesD;
    private TextView txtGeneralCommentsValue;
    private TextView txtItemLabel;
    private TextView txtItemLabelD;
    private TextView txtLabelElectronicSignature;
    private TextView txtLabelGeneralComments;
    private TextView txtProperWorkingOrder;
    private TextView txtProperWorkingOrderD;
    private TextView txtRecordTitle;
    private TextView txtVehicleName;
    private View viewEditableNote;


    @Override
    public void initView() {
        includeArchive = findViewById(R.id.includeArchive);
        lltWholeContent = (LinearLayout) findViewById(R.id.lltWholeContent);
        txtArchive = (TextView) includeArchive.findViewById(R.id.txtArchive);
        btnUnarchived = (Button) includeArchive.findViewById(R.id.btnUnarchived);

        rltRightActions = (RelativeLayout) findViewById(R.id.rltRightActions);
        rltLeftActions = (RelativeLayout) findViewById(R.id.rltLeftActions);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        btnSaveRecord = (Button) findViewById(R.id.btnSaveRecord);
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        btnCancelEditedRecord = (Button) findViewById(R.id.btnCancelEditedRecord);
        imgBtnBackToRecordList = (ImageButton) findViewById(R.id.imgBtnBackToRecordList);
        rltTabelHeader = (LinearLayout) findViewById(R.id.rltTabelHeader);
        lltContainerTabelHeader = (LinearLayout) findViewById(R.id.lltContainerTabelHeader);
        imgBtnEditRecord = (ImageButton) findViewById(R.id.imgBtnEditRecord);
        lltDynamicContainerView = (LinearLayout) findViewById(R.id.lltDynamicContainerView);
        lltHeader = (LinearLayout) findViewById(R.id.lltHeader);
        lltDuplicate = (LinearLayout) findViewById(R.id.lltDuplicate);
        lltFooter = (LinearLayout) findViewById(R.id.lltFooter);
        viewEditableNote = findViewById(R.id.viewEditableNote);
        imgSaveNote = (ImageView) findViewById(R.id.imgSaveNote);
        imgCancelNote = (ImageView) findViewById(R.id.imgCancelNote);
        edTxtNotes = (EditText) findViewById(R.id.edTxtNotes);

        //INITILIZE FOOTER
        btnTakeAction = (Button) findViewById(R.id.btnTakeAction);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSaveAsDraft = (Button) findViewById(R.id.btnSaveAsDraft);
        btnAddAttachment = (Button) findViewById(R.id.btnAddAttachment);
        btnSaveBottom = (Button) findViewById(R.id.btnSaveBottom);
        etElectronicSignature = (EditText) findViewById(R.id.etElectronicSignature);
        rltBtnAttachment = (RelativeLayout) findViewById(R.id.rltBtnAttachment);
        rltGeneralComments = (RelativeLayout) findViewById(R.id.rltGeneralComments);
        rltElectronicSignature = (RelativeLayout) findViewById(R.id.rltElectronicSignature);
        rltContainerGeneralComment = (RelativeLayout) findViewById(R.id.rltContainerGeneralComment);
        rltSaveAsDraftSubmit = (RelativeLayout) findViewById(R.id.rltSaveAsDraftSubmit);
        txtItemLabel = (TextView) findViewById(R.id.txtItemLabel);
        txtProperWorkingOrder = (TextView) findViewById(R.id.txtProperWorkingOrder);
        txtCommentesNotes = (TextView) findViewById(R.id.txtCommentesNotes);
        txtLabelElectronicSignature = (TextView) findViewById(R.id.txtLabelElectronicSignature);
        txtLabelGeneralComments = (TextView) findViewById(R.id.txtLabelGeneralComments);
        txtGeneralCommentsValue = (TextView) findViewById(R.id.txtGeneralCommentsValue);

        /*** SEPARATE VIEWS FOR THE DUPLICATE HEADER VALUES ****/
        txtItemLabelD = (TextView) findViewById(R.id.txtItemLabelD);
        txtProperWorkingOrderD = (TextView) findViewById(R.id.txtProperWorkingOrderD);
        txtCommentesNotesD = (TextView) findViewById(R.id.txtCommentesNotesD);


        Typeface robotoRegular = Utility.getMyriadProRegular(getApplicationContext());

        /** Apply Fonts**/
        txtItemLabelD.setTypeface(robotoRegular);
        txtProperWorkingOrderD.setTypeface(robotoRegular);
        txtCommentesNotesD.setTypeface(robotoRegular);

        txtArchive.setTypeface(robotoRegular);
        btnUnarchived.setTypeface(robotoRegular);
        txtRecordTitle.setTypeface(robotoRegular);
        txtVehicleName.setTypeface(robotoRegular);
        btnCancelEditedRecord.setTypeface(robotoRegular);
        edTxtNotes.setTypeface(robotoRegular);
        btnSaveBottom.setTypeface(robotoRegular);

        btnSaveAsDraft.setTypeface(robotoRegular);
        btnTakeAction.setTypeface(robotoRegular);
        btnSaveRecord.setTypeface(robotoRegular);
        btnSubmit.setTypeface(robotoRegular);
        txtItemLabel.setTypeface(robotoRegular);
        txtProperWorkingOrder.setTypeface(robotoRegular);
        txtCommentesNotes.setTypeface(robotoRegular);
        txtLabelElectronicSignature.setTypeface(robotoRegular);
        txtLabelGeneralComments.setTypeface(robotoRegular);
        txtGeneralCommentsValue.setTypeface(robotoRegular);
        etElectronicSignature.setTypeface(robotoRegular);
        btnAddAttachment.setTypeface(robotoRegular);


        /** Set Listeners**/
        btnCancelEditedRecord.setOnClickListener(this);
        imgBtnBackToRecordList.setOnClickListener(this);
        imgBtnEditRecord.setOnClickListener(this);
        rltBtnAttachment.setOnClickListener(this);
        btnSaveAsDraft.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnTakeAction.setOnClickListener(this);
        etElectronicSignature.setOnClickListener(this);
        btnAddAttachment.setOnClickListener(this);
        imgSaveNote.setOnClickListener(this);
        imgCancelNote.setOnClickListener(this);
        rltGeneralComments.setOnClickListener(this);
        txtCommentesNotes.setOnClickListener(this);
        btnUnarchived.setOnClickListener(this);
        rltContainerGeneralComment.setOnClickListener(this);
        btnSaveRecord.setOnClickListener(this);
        btnSaveBottom.setOnClickListener(this);

        /** Add listener on scrollview **/
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollView.getScrollY();
                scrollView.getScrollX();
                // Show the duplicate header only while the table header is scrolled out of view
                if (isViewLoad) {
                    boolean isshown = isVisible(rltTabelHeader);
                    if (isshown) {
                        lltDuplicate.setVisibility(View.INVISIBLE);
                    } else {
                        lltDuplicate.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public static boolean isVisible(final View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        /* The screen window */
        final Rect screen = new Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        return actualPosition.intersect(screen);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (activityMode != ActivityMode.VIEW) {
            try {
                applyChanges();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        outState.putLong("KEY_LOCAL_ID", id);
        outState.putSerializable("KEY_ACTIVITY_MODE", activityMode);
        outState.putSerializable("KEY_INSPECTION", inspectionData);
        outState.putSerializable("KEY_INSPECTION_COPY", originalInspectionData);
        outState.putSerializable("KEY_INS_POINT_ARRAY", insPointArray);
        outState.putSerializable("KEY_VEHICLE", vehicle);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (isFinish && activityMode == ActivityMode.ADD) {
            finish();
        }
        isActivityRunning = true;
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        InspectionProvider.setProviderCallBack(inspectionDataOnDataListCallBack);
        MyFcmListenerService.addInspectionTemplateListener(this);
        requestMaker.setRequestListener(onRequestListener);

        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            loadRecords();
        }

        recordScreenView();

        // SetBadge value
        int badgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (badgeCount > 0) {
            BadgeUtils.setBadge(this, badgeCount);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    @Override
    public void recordScreenView() {
        // Post screen view
        super.recordScreenView();
        String screenName = this.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    private void notifyContentDataChanged(long recordId, long vehicleId, ActionType actionType, RecordType recordType) {
        Uri newUri = Utility.getContentUri(recordId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(newUri, null);
    }

    private void notifyContentDataChanged(ActionType type) {
        Uri newUri = Utility.getContentUri(-1, -1, type, RecordType.INSPECTION);
        getContentResolver().notifyChange(newUri, null);

    }

    @Override
    public void onContentDataChanged(long id, long vId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(id, vId, actionType, recordType);
        if (vId == -1 || actionType != ActionType.UPDATE)
            return;

        if (recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(vId, sessionManager.getUserId(), (list, isSuccess) -> {
                if (list.size() > 0 && vehicle.getVehicleId() == vId)
                    vehicle = list.get(0);
            });
        }
    }

    private void addParsing() {

        try {
            JSONObject jsonObj = new JSONObject(jsonData);
            /**** parsing *****/
            if (jsonObj.has("inspection_setting")) {

                // Getting JSON Object Of Inspection Setting
                JSONObject inspectionSetingJsonObject = jsonObj.getJSONObject("inspection_setting");
                //Getting common field JSON Object from Inspection Setting JSON Object
                JSONObject commonFieldObject = inspectionSetingJsonObject.getJSONObject("commom_field");

                JSONArray headingArray = inspectionSetingJsonObject.getJSONArray("table_heading");
                JSONObject headingObject = headingArray.getJSONObject(0);
                inspectionData.setHeadingArray(String.valueOf(headingObject));

                boolean isGeneralCommentsShow = commonFieldObject.optInt("is_general_comment_show") > 0;
                boolean isElectronicSignatureShow = commonFieldObject.optInt("is_electronic_signature_show") > 0;
                boolean isElectronicSignatureRequired = commonFieldObject.optInt("is_electronic_signature_required") > 0;
                String electronicSignatureText = commonFieldObject.optString("electronic_signture_text");
                String generalCommentsText = commonFieldObject.optString("general_comments_text");
                inspectionData.setGeneralCommentShow(isGeneralCommentsShow);
                inspectionData.setElectronicSignatureShow(isElectronicSignatureShow);
                inspectionData.setElectronicSignatureRequired(isElectronicSignatureRequired);
                inspectionData.setElectronicSigntureText(electronicSignatureText);
                inspectionData.setGeneralCommentsText(generalCommentsText);

            }

            /********* Parsing form data ************/
            JSONArray formDataArray = jsonObj.getJSONArray("formData");
            for (int formdata_size = 0; formdata_size < formDataArray.length(); formdata_size++) {

                JSONObject jObject = formDataArray.getJSONObject(formdata_size);
                long id = jObject.optLong("id");
                String name = jObject.optString("name", "");
                String value = jObject.optString("value", "");
                String inputType = jObject.optString("input_type", "");
                String isEditable = jObject.optString("isEditable", "");
                String isMandatory = jObject.optString("isMandatory", "");
                String defaultvalue = jObject.optString("default_value", "");
                String storageLocation = jObject.optString("storage_location", "");

                boolean isEditableFlagEnable = false;
                boolean isMandatoryFlagEnable = false;
                if (NumberUtils.isNumber(isEditable)) {
                    isEditableFlagEnable = (Integer.parseInt(isEditable) > 0);
                }
                if (NumberUtils.isNumber(isMandatory)) {
                    isMandatoryFlagEnable = (Integer.parseInt(isMandatory) > 0);
                }

                InspectionFormData formArrayData = new InspectionFormData(id, name, value, inputType, isEditableFlagEnable, isMandatoryFlagEnable, defaultvalue, storageLocation);
                inspectionData.getInspectionFormData().add(formArrayData);
            }

            /********* Parsing form json data ************/

            /********** inspection point array parsing Start  **********/

            List<InspectionSectionDetails> formJsonDataArray = new ArrayList<>();

            //Getting JSON Array node
            JSONArray formJsonDataJsonArray = jsonObj.getJSONArray("result");
            // looping through All result data
            for (int form_data_json = 0; form_data_json < formJsonDataJsonArray.length(); form_data_json++) {
                JSONObject sectionJsonObjectOfResultArray = formJsonDataJsonArray.getJSONObject(form_data_json);
                JSONObject sectionJsonObject = sectionJsonObjectOfResultArray.getJSONObject("section");
                //Getting section name and point array from section Json Object
                String sectionName = sectionJsonObject.getString("section_name");
                JSONArray pointArrayJsonArray = sectionJsonObject.getJSONArray("PointArray");
                List<InspectionPointArray> pointArray = new ArrayList<>();

                for (int point_array = 0; point_array < pointArrayJsonArray.length(); point_array++) {

                    JSONObject pointArrayItemObject = pointArrayJsonArray.getJSONObject(point_array);
                    String name = pointArrayItemObject.optString("name", "");
                    String proper_working_order = pointArrayItemObject.optString("proper_working_order", "");
                    String comments = pointArrayItemObject.optString("comments", "");
                    String arrtype = pointArrayItemObject.optString("type", "");
                    String minimumSlectionCount = pointArrayItemObject.optString("minimum_selection_count", "");
                    String comment_typ = pointArrayItemObject.optString("comment_type", "");
                    String commentsMandatoryOnNo = pointArrayItemObject.optString("comments_mandatory_on_no", "");
                    String commentsMandatoryOnNa = pointArrayItemObject.optString("comments_mandatory_on_na", "");
                    List<InspectionFieldTypeOptions> fieldTypeOptionsArray = new ArrayList<>();

                    if (pointArrayItemObject.has("field_type_options")) {
                        JSONArray fieldTypeOptionsJsonArray = pointArrayItemObject.getJSONArray("field_type_options");
                        for (int field_type_options = 0; field_type_options < fieldTypeOptionsJsonArray.length(); field_type_options++) {
                            JSONObject fieldTypeOptionsJsonObject = fieldTypeOptionsJsonArray.getJSONObject(field_type_options);
                            String name1 = fieldTypeOptionsJsonObject.optString("name", "");
                            boolean comments_mandatory = fieldTypeOptionsJsonObject.optBoolean("comments_mandatory", false);
                            boolean image_mandatory = fieldTypeOptionsJsonObject.optBoolean("image_mandatory", false);
                            boolean is_selected = fieldTypeOptionsJsonObject.optBoolean("is_selected", false);
                            boolean is_for_issues = fieldTypeOptionsJsonObject.optBoolean("is_for_issues", false);

                            fieldTypeOptionsArray.add(new InspectionFieldTypeOptions(name1, comments_mandatory, image_mandatory, is_selected, is_for_issues));
                        }
                    }

                    List<Attachment> attachmentsList = new ArrayList<>(); // for each pointArray
                    if (pointArrayItemObject.has("attachments")) {
                        JSONArray attachmentJsonarray = pointArrayItemObject.getJSONArray("attachments");
                        for (int attachment_array = 0; attachment_array < attachmentJsonarray.length(); attachment_array++) {
                            JSONObject attachmentItemJsonobject = attachmentJsonarray.getJSONObject(attachment_array);
                            long attachmentid = attachmentItemJsonobject.optLong("attachment_id");
                            int position = attachmentItemJsonobject.optInt("position");
                            attachmentsList.add(new Attachment(attachmentid, position, 0, FileStatus.SYNCED));
                        }
                        pointArray.add(new InspectionPointArray(minimumSlectionCount, name, comments, arrtype, comment_typ, proper_working_order, commentsMandatoryOnNo, commentsMandatoryOnNa, fieldTypeOptionsArray, attachmentsList));
                    } else {
                        pointArray.add(new InspectionPointArray(minimumSlectionCount, name, comments, arrtype, comment_typ, proper_working_order, commentsMandatoryOnNo, commentsMandatoryOnNa, fieldTypeOptionsArray, attachmentsList));
                    }
                }
                formJsonDataArray.add(new InspectionSectionDetails(sectionName, pointArray));
            }
            inspectionData.setFormJsonData(formJsonDataArray);

            /********* after parsing ********/

            //Getting heading JSON Object stored from Inspection Setting
            if (!TextUtils.isEmpty(inspectionData.getHeadingArray())) {
                JSONObject headingJsonObject = new JSONObject(inspectionData.getHeadingArray());
                //Getting Header Names
                String headingName1 = headingJsonObject.getString("heading1");
                String headingName2 = headingJsonObject.getString("heading2");
                String headingName3 = headingJsonObject.getString("heading3");
                String headingName4 = headingJsonObject.getString("heading4");

                /********* Set inspection  heading on View ********/
                txtItemLabelD.setText(headingName1);
                txtProperWorkingOrderD.setText(headingName2);
                txtCommentesNotesD.setText(headingName3 + "/" + headingName4);
            }
        } catch (JSONException e) {
            activityIndicator.dismiss();
            e.printStackTrace();
        }
    }


    private void loadRecords() {

        if (inspectionData == null) {
            if (activityMode == ActivityMode.ADD) {
                InspectionProvider.insertAsync(
                        -1,
                        vehicle.getVehicleId(),
                        vehicle.getOwnerUserId(),
                        sessionManager.getUserId(),
                        FileStatus.TEMP_CREATED,
                        DateUtility.getCurrentTimeInRoundedMillis());
            } else {
                InspectionProvider.getRecordById(id, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId());
            }
        } else {
            setDataOnView();
        }
    }

    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);
        for (TabItem item : tabGridAdapter.getTabItemList()) {
            if (item.getTabName().equalsIgnoreCase("Inspections") || item.getTabName().equalsIgnoreCase("Inspecciones")) {
                tabGridAdapter.selectedObject(item);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(this);
    }

}
