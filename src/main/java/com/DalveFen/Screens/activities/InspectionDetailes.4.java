package com.DalveFen.Screens.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.InspectionStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFieldTypeOptions;
import com.DalveFen.Screens.models.InspectionFormData;
import com.DalveFen.Screens.models.InspectionPermission;
import com.DalveFen.Screens.models.InspectionPointArray;
import com.DalveFen.Screens.models.InspectionSectionDetails;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.commons.lang3.math.NumberUtils;

public class InspectionDetailes extends BasicDetailActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnInspectionTemplateListener {

    private static final String TAG = InspectionDetailes.class.getSimpleName();

    private Vehicle vehicle;
    private ActivityMode activityMode;

    private InspectionData inspectionData;

    private InspectionStatus inspectionStatus = InspectionStatus.NONE;

    private final Map<View, InspectionPointArray> pointArrayViewMap = new LinkedHashMap<>();
    private final Map<String, EditText> stringEditTextMap = new LinkedHashMap<>();
    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    private Intent intent;
    private RelativeLayout rltLeftActions, rltRightActions;

    private InspectionPointArray insPointArray;

    private TextView txtGeneralCommentsValue;

    private ActivityIndicator activityIndicator;
    private ScrollView scrollView;
    private View viewEditableNote;
    private EditText edTxtNotes;
    boolean isGeneralComment;
    private boolean isBackgroundShow;
    private int currentIndex = 0;
    private EditText etElectronicSignature;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgBtnEditRecord:

                if (!inspectionData.getStatusForArchive().equalsIgnoreCase("1")) {
                    showAlertMessage(R.string.alert, R.string.please_unarchive);
                    return;
                }

                dismissKeyBoard();
                showPopupMenu(v);
                break;
            case R.id.imgBtnBackToRecordList:
                dismissKeyBoard();
                onBackPressed();
                overridePendingTransition(0, 0);
                break;

            case R.id.btnSaveRecord:
            case R.id.btnSave:
            case R.id.btnSubmit:
            case R.id.btnSaveBottom:
                save();
                break;

            case R.id.btnSaveAsDraft:
                saveAsDraft();
                break;

            case R.id.btnCancelEditedRecord:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                applyChanges();
                if (isAnyChanges()) {
                    showAlertForNavigate(getResources().getString(R.string.alert)
                            , getResources().getString(R.string.do_u_want), ActivityType.INSPECTION);
                } else {
                    if (activityMode == ActivityMode.ADD) {
                        onBackPressed();
                        overridePendingTransition(0, 0);
                    } else {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }

                }
                break;

            case R.id.btnUnarchived:
                callUnArchive();
                break;

            case R.id.btnAddAttachment:
                dismissKeyBoard();
                InspectionPermission draft = new InspectionPermission(sessionManager.getAddInspectionPermission(), sessionManager.getEditInspectionPermission(), 1, sessionManager.getDeleteInspectionPermission());
                List<Attachment> attachments = inspectionData.viewAttachmentAndSectionAttachment();

                inspectionData.getAttachments().clear();
                inspectionData.getAttachments().addAll(attachments);
                Intent intent = new Intent(getApplicationContext(), AttachmentDetail.class);
                intent.putParcelableArrayListExtra("ATTACHMENTS", (ArrayList<? extends Parcelable>) inspectionData.getAttachments());
                intent.putExtra("CURRENT_POSITION", 0);
                intent.putExtra("WILL_IMAGE_ZOOM", false);
                intent.putExtra("PERMISSION", vehicle.getPermission());
                intent.putExtra("INSPECTION_PERMISSION", draft);
                intent.putExtra("MULTIPLE_IMAGE_PERMISSION", true);
                activityResultLauncher1.launch(intent);
                break;

            case R.id.btnTakeAction:
                takeActionDialog();
                break;
            case R.id.etElectronicSignature:
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    etElectronicSignature.requestFocus();
                    etElectronicSignature.setSelection(etElectronicSignature.getText().toString().length());
                }
                break;
            case R.id.txtGeneralCommentsValue:
            case R.id.txtLabelGeneralComments:
            case R.id.rltContainerGeneralComment:
            case R.id.rltGeneralComments: {
                isGeneralComment = true;
                viewEditableNote.setVisibility(View.VISIBLE);
                edTxtNotes.setText(
                        txtGeneralCommentsValue.getText().toString());
                edTxtNotes.requestFocus();
                edTxtNotes.setSelection(txtGeneralCommentsValue.getText().toString().length());
                showKeyboard(getApplicationContext(), edTxtNotes);
                rltLeftActions.setVisibility(View.INVISIBLE);
                rltRightActions.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.imgCancelNote: {
                dismissKeyBoard();
                viewEditableNote.setVisibility(View.INVISIBLE);
                rltLeftActions.setVisibility(View.VISIBLE);
                rltRightActions.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.imgSaveNote: {
                if (activityMode == ActivityMode.VIEW) {
                    activityMode = ActivityMode.EDIT;
                    manageActivityMode();
                    edTxtNotes.requestFocus();
                    edTxtNotes.setSelection(edTxtNotes.getText().toString().trim().length());
                } else {
                    if (isGeneralComment) {
                        txtGeneralCommentsValue.setText(edTxtNotes.getText().toString());
                        etElectronicSignature.setSelection(etElectronicSignature.getText().toString().length());
                        isGeneralComment = false;
                    } else {
                        dismissKeyBoard();
                        insPointArray.setComments(edTxtNotes.getText().toString());
                        if (edTxtNotes.getText().toString().length() > 0) {
                            for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                if (entry.getValue().equals(insPointArray)) {
                                    View view = entry.getKey();
                                    ImageButton imgBtnComment = view.findViewById(R.id.imgBtnComment);
                                    ImageButton imgAttachment = view.findViewById(R.id.imgAttachment);
                                    imgBtnComment.setImageResource(R.drawable.icon_twitter_comment);

                                    if (entry.getValue().getAttachments().size() > 0) {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_g);
                                    } else {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_l);
                                    }
                                    RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);

                                    if (isBackgroundShow) {
                                        rltCommentAndAttachment.setBackgroundResource(0);
                                        isBackgroundShow = false;
                                    }
                                }
                            }
                        } else {
                            for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                if (entry.getValue().equals(insPointArray)) {
                                    View view = entry.getKey();
                                    ImageButton imgBtnComment = view.findViewById(R.id.imgBtnComment);
                                    ImageButton imgAttachment = view.findViewById(R.id.imgAttachment);
                                    imgBtnComment.setImageResource(R.drawable.icon_twitter);
                                    if (entry.getValue().getAttachments().size() > 0) {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_g);
                                    } else {
                                        imgAttachment.setImageResource(R.drawable.icon_camera_l);
                                    }
                                }
                            }
                        }
                    }
                    viewEditableNote.setVisibility(View.INVISIBLE);
                    rltLeftActions.setVisibility(View.VISIBLE);
                    rltRightActions.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    private void saveAsDraft() {
        this.inspectionStatus = InspectionStatus.SAVED_FOR_DRAFTS;
        hideSoftKeyboard(this);
        applyChanges();
        if (activityMode == ActivityMode.ADD) {
            View focus = getCurrentFocus();
            if (focus != null) {
                focus.clearFocus();
            }
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                currentIndex = 0;
                uploadSection();
            }else {
                saveRecordOffline();
            }
        } else {
            if (isAnyChanges()) {
                View focus = getCurrentFocus();
                if (focus != null){
                    focus.clearFocus();
                }
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    currentIndex = 0;
                    uploadSection();
                }else {
                    saveRecordOffline();
                }
            } else {
                activityMode = ActivityMode.VIEW;
                manageActivityMode();
            }
        }
    }


    private void save() {
        hideSoftKeyboard(this);
        this.inspectionStatus = InspectionStatus.SUBMITTED;
        applyChanges();
        if (validationWithAlert()){
            return;
        }
        if (inspectionData.isElectronicSignatureRequired()) {
            if (TextUtils.isEmpty(inspectionData.getSignature())) {
                showAlertMessage(R.string.alert, R.string.electronic_signature_is_required);
                return;
            }
        }
        if (inspectionData.getSectionIssues() > 0) {
            inspectionStatus = InspectionStatus.SUBMITTED_WITH_ISSUES;
            inspectionData.setInspectionStatus(inspectionStatus);
        }
        if (activityMode == ActivityMode.ADD) {
            View focus = getCurrentFocus();
            if (focus != null) {
                focus.clearFocus();
            }
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                currentIndex = 0;
                uploadSection();
            }else {
                saveRecordOffline();
            }

        } else {
            if (isAnyChanges()) {
                View focus = getCurrentFocus();
                if (focus != null){
                    focus.clearFocus();
                }
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    currentIndex = 0;
                    uploadSection();
                }else {
                    saveRecordOffline();
                }
            } else {
                activityMode = ActivityMode.VIEW;
                manageActivityMode();
            }
        }
    }

    private boolean validationWithAlert() {
        for (InspectionFormData insFormData : inspectionData.getInspectionFormData()) {
            if (insFormData.isMandatory && TextUtils.isEmpty(insFormData.value)) {
                showAlertMessage(R.string.alert, R.string.fill_out);
                EditText editText = stringEditTextMap.get(insFormData.name);
                if (editText != null) {
                    editText.setError(getResources().getString(R.string.fill_out));
                    scrollView.scrollTo(editText.getScrollX(), editText.getScrollY());
                }
                return true;
            }
        }
        for (InspectionSectionDetails sectionDetails : inspectionData.getFormJsonData()) {
            for (InspectionPointArray pointArray : sectionDetails.getPointArray()) {
                String minimumSelectionCount = pointArray.minimumSelectionCount;
                if (TextUtils.isEmpty(minimumSelectionCount)) {
                    minimumSelectionCount = "0";
                }
                if (pointArray.getInspectionFieldTypeOptions().size() > 0) {
                    int mandatoryField = 0;
                    for (InspectionFieldTypeOptions options : pointArray.getInspectionFieldTypeOptions()) {
                        if (options.name.equalsIgnoreCase(pointArray.getProperWorkingOrder())) {

                            mandatoryField++;
                            if (options.commentsMandatory) {
                                if (TextUtils.isEmpty(pointArray.getComments())) {
                                    showAlertMessage(R.string.alert, R.string.please_enter_in_a_comment);
                                    for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                        if (entry.getValue().equals(pointArray)) {
                                            View view = entry.getKey();
                                            RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                            rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                            isBackgroundShow = true;
                                        }
                                    }
                                    return true;
                                }
                            }
                            if (options.imageMandatory) {
                                if (pointArray.getAttachments().size() == 0) {
                                    showAlertMessage(R.string.alert, R.string.please_add_attachment);
                                    for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                        if (entry.getValue().equals(pointArray)) {
                                            View view = entry.getKey();
                                            RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                            rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                            isBackgroundShow = true;
                                        }
                                    }

                                    return true;
                                }
                            }
                        }
                    }
                    if (NumberUtils.createInteger(minimumSelectionCount) > mandatoryField) {
                        showAlertMessage(R.string.alert, R.string.please_select_any_one);
                        for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                            if (entry.getValue().equals(pointArray)) {
                                View view = entry.getKey();
                                RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                isBackgroundShow = true;
                            }
                        }
                        return true;
                    }
                } else {
                    if (pointArray.getProperWorkingOrder().equalsIgnoreCase("0")
                            && pointArray.getCommentsMandatoryOnNo().equalsIgnoreCase("1")) {

                        if (TextUtils.isEmpty(pointArray.getComments())) {
                            showAlertMessage(R.string.alert, R.string.please_enter_in_a_comment);
                            for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                                if (entry.getValue().equals(pointArray)) {
                                    View view = entry.getKey();
                                    RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                    rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                    isBackgroundShow = true;
                                }
                            }

                            return true;
                        }
                    } else if (pointArray.getProperWorkingOrder().equalsIgnoreCase("-1")
                            && pointArray.getCommentsMandatoryOnNa().equalsIgnoreCase("1")
                            && TextUtils.isEmpty(pointArray.getComments())) {
                        showAlertMessage(R.string.alert, R.string.please_enter_in_a_comment);
                        for (Map.Entry<View, InspectionPointArray> entry : pointArrayViewMap.entrySet()) {
                            if (entry.getValue().equals(pointArray)) {
                                View view = entry.getKey();
                                RelativeLayout rltCommentAndAttachment = view.findViewById(R.id.rltCommentAndAttachment);
                                rltCommentAndAttachment.setBackgroundResource(R.drawable.shape);
                                isBackgroundShow = true;
                            }
                        }

                        return true;
                    }
                }

            }
        }
        return false;
    }

    private void uploadSection() {
        Collection<InspectionPointArray> collectionPointArray = pointArrayViewMap.values();
        ArrayList<InspectionPointArray> attachmentArray = new ArrayList<>(collectionPointArray);

        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            postData.put("cloud_id", "-1");
            postData.put("action_type", String.valueOf(RecordType.IMAGE));

            activityIndicator.showWithMessage(InspectionDetailes.this.getResources().getString(R.string.uploading_image));

            // Setup an executor service with a fixed number of threads, e.g., 5
            ExecutorService executorService = Executors.newFixedThreadPool(5);
            AtomicInteger completedUploads = new AtomicInteger(0);
            int totalUploads = attachmentArray.size();

            // Nothing to upload: no completion callback would ever arrive
            if (totalUploads == 0) {
                executorService.shutdown();
                saveRecordOnline();
                return;
            }

            for (InspectionPointArray pointArray : attachmentArray) {
                final InspectionPointArray finalPointArray = pointArray;
                executorService.execute(() -> {new UploadAttachments().start(finalPointArray.attachments, postData, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                            @Override
                            public void onProgress(int current, int max) {
                            }

                            @Override
                            public void onCompleted() {
                                // Check if all uploads are completed
                                if (completedUploads.incrementAndGet() == totalUploads) {
                                    executorService.shutdown(); // Shutdown the executor service after completing all uploads
                                    // Proceed to save the record after all uploads have completed
                                         saveRecordOnline();
                                }
                            }
                        });
                    });
            }
        }
    }

    private void saveRecordOnline() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            postData.put("cloud_id", "-1");
            postData.put("action_type", String.valueOf(RecordType.IMAGE));
            UploadAttachments uploadAttachments = new UploadAttachments();
            activityIndicator.showWithMessage(InspectionDetailes.this.getResources().getString(R.string.uploading_image));
            uploadAttachments.start(inspectionData.getAttachments(), postData, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(final int current, final int max) {
                    Logger.d(TAG, "Image uploading " + (current + 1) + " Of " + max);
                    activityIndicator.showWithMessage(InspectionDetailes.this.getResources().getString(R.string.image_uploading) + (current + 1) + InspectionDetailes.this.getResources().getString(R.string.of) + max);
                }

                @Override
                public void onCompleted() {
                    if (activityMode != ActivityMode.ADD && inspectionData.getCloudId() != -1) {
                        startUpdatingRecordOnCloud();
                    } else {
                        startAddingRecordOnCloud();
                    }
                }
            });
        }
    }

    private void startAddingRecordOnCloud() {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("inspection_id", String.valueOf(inspectionData.getCloudId()));
            postData.put("form_template_id", String.valueOf(inspectionData.getFormTemplateId()));
            postData.put("title", inspectionData.getTitle());
            postData.put("local_id", String.valueOf(inspectionData.getLocalId()));
            postData.put("form_name", inspectionData.getFormName());
            postData.put("inspected_by", inspectionData.getInspectedBy());
            postData.put("inspection_status", inspectionData.getInspectionStatus().getValue());
            postData.put("inspection_date", DateUtility.formatDate("MMM dd, yyyy, hh:mm:ss a", inspectionData.getInspectionDate(), Locale.US));
            postData.put("issues", String.valueOf(inspectionData.getSectionIssues()));
            postData.put("odometer", String.valueOf((int) inspectionData.getOdometer()));
            postData.put("form_data", String.valueOf(inspectionData.getJsonArrayMerge()));
            postData.put("attachment_ids", inspectionData.getAttachmentIds());
            postData.put("custom_field_json", CustomField.getJsonObject(inspectionData.getCustomFields()).toString());
            postData.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.showWithMessage(getResources().getString(R.string.saving_your));
            requestMaker.postRequest("addInspection", RequestMaker.ResponseType.JSON, null, postData, null);
        } else {
            activityIndicator.dismiss();
        }
    }
}
