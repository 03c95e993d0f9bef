package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.ServicePerformed;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.services.UploadAttachments;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG;

    private ActivityIndicator activityIndicator;
    private RequestMaker requestMaker;
    private Vehicle vehicle;
    private Service originalService;
    private SessionManager sessionManager;
    private ActivityMode activityMode;
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
    private Dialog addCustomFieldDialog;
    private long id;
    private String costInfoId = "";
    private Service service;
    private Intent intent;
    private List<FolderInformation> folderInformationList = new ArrayList<>();
    private long folderId = 0;

    private void saveRecordOffline() {
        if (hasOfflinePermission(vehicle)) {
            activityIndicator.show();
            ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.NOT_SYNCED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {

                @Override
                public void onResult(int rowsAffectedOrInsertedId) {
                    if (rowsAffectedOrInsertedId == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.fail_to_update_service), Toast.LENGTH_LONG).show();
                    }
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
                    if (activityMode == ActivityMode.ADD || service.getCloudId() == -1) {
                        startAddingRecordOnCloud();
                    } else {
                        startUpdatingRecordOnCloud();
                    }
                }
            });
        }
    }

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
            postParams.put("cost_info_id", costInfoId == null ? "" : costInfoId);
            postParams.put("app_version_code", String.valueOf(203));
            activityIndicator.showWithMessage(R.string.saving_your_record);
            requestMaker.postRequest("addServices", RequestMaker.ResponseType.JSON, null, postParams, null);
        } else {
            activityIndicator.dismiss();
        }
    }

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

    private void getAllFolderInformation(long folderId) {
        if (folderId != 0) {
            Folder folder = FolderProvider.getFolderInformation(folderId, sessionManager.getUserId());
            if (folder != null) {
                folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));
                getAllFolderInformation(folder.getParentFolderId());
            }
        }
    }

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

    private void addNewCustomField() {
        addNewCustomViewForOtherCost(new CustomField(DateUtility.getCurrentTimeInMillis(), -1, "", "", CustomFieldDataType.TEXT.toString(), "", false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED));
    }

}
