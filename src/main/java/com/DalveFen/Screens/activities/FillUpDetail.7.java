package com.DalveFen.Screens.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.FillUpType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.FillUpProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private FillUp fillUp;
    private ActivityMode activityMode;
    private FillUp originalFillUp;

    private EditText edTxtFillUpTitle, edTxtFillUpDate, edTxtOdometer, edTxtLastOdometer, edTxtFuelVolume;
    private EditText edTxtFuelRate, edTxtTotalFuelCost, edTxtFuelType, edTxtFuelBrand, edTxtFillUpLocation;
    private Button btnSaveRecord, btnSaveBottom, btnCancelEditedRecord, btnAddCustomField;
    private ActivityIndicator activityIndicator;
    private Intent intent;
    private RequestMaker requestMaker;
    private SessionManager sessionManager;

    private static final String TAG;
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    private EditText edTxtNotes;
    private View viewEditableNote;
    private TextView txtNoteValue;
    private ImageView imgSaveNote, imgCancelNote;
    private ImageButton imgBtnBackToRecordList, imgBtnEditRecord;
    private Vehicle vehicle;

    List<FolderInformation> folderInformationList = new ArrayList<>();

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
        removeNumberFormatAndSetValues();
        makeExpandedNoteViewEditable();
        makeCustomViewEditable();

        edTxtFillUpTitle.requestFocus();
        edTxtFillUpTitle.setSelection(edTxtFillUpTitle.getText().toString().trim().length());
        showKeyboard(getApplicationContext(), edTxtFillUpTitle);
    }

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
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);

            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("token", token);
            queryMap.put("device_id", sessionManager.getDeviceId());
            queryMap.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            queryMap.put("user_id", String.valueOf(vehicle.getOwnerUserId()));
            queryMap.put("cloud_id", "-1");
            queryMap.put("action_type", String.valueOf(RecordType.IMAGE));

            UploadAttachments uploadAttachments = new UploadAttachments();
            activityIndicator.showWithMessage(getResources().getString(R.string.uploading_image));
            uploadAttachments.start(fillUp.getAttachments(), queryMap, sessionManager.getUserId(), new OnUploadAttachmentListener() {
                @Override
                public void onProgress(int current, int total) {

                    Logger.d(TAG, "Image uploading " + (current + 1) + " Of " + total);
                    activityIndicator.showWithMessage(getResources().getString(R.string.image_uploading) + (current + 1) + getResources().getString(R.string.of) + total);
                }

                @Override
                public void onCompleted() {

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
            requestMaker.postRequest("addFillUps", RequestMaker.ResponseType.JSON, null, queryMap, null);
        } else {
            activityIndicator.dismiss();
        }

    }

    /**
     * Update record on cloud
     */
    private void startUpdatingRecordOnCloud() {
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
                        e.printStackTrace();

                        activityIndicator.dismiss();
                    }

                }

                @Override
                public void onError(String url, Exception e, Map<String, Object> queryMap) {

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
        if (folderId != 0) {
            Folder folder = FolderProvider.getFolderInformation(folderId, sessionManager.getUserId());
            if (folder != null) {
                folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                getAllFolderInformation(folder.getParentFolderId());
            }
        }
    }

}
