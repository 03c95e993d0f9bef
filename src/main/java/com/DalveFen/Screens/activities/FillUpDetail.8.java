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
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.FolderInformation;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private ActivityIndicator activityIndicator;
    private Intent intent;

    private long id;
    private Vehicle vehicle;
    private FillUp fillUp, originalFillUp;
    private ActivityMode activityMode;

    private View view;
    private Dialog addCustomFieldDialog;
    private CustomFieldScope customFieldScope = CustomFieldScope.NONE;
    List<FolderInformation> folderInformationList = new ArrayList<>();
    private long folderId = 0;

    private EditText edTxtFillUpTitle;

    private void showAddCustomFieldDialog() {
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
            if (TextUtils.isEmpty(sessionManager.getFolderCustomFieldObject())) {
                rltFolder.setVisibility(View.GONE);
            } else {
                try {
                    rbAllVehicleAllFolderRecord.setVisibility(View.VISIBLE);
                    rltFolder.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(sessionManager.getFolderCustomFieldObject());
                    Folder folder = JsonParser.getFolderForCustomField(jsonObject);

                    folderInformationList.clear();
                    folderInformationList.add(new FolderInformation(folder.getFolderName(), folder.getFolderId()));

                    getAllFolderInformation(folder.getParentFolderId());

                    ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.spinner_list, folderInformationList);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_list);
                    spinnerFolder.setAdapter(dataAdapter);
                    spinnerFolder.setEnabled(false);
                } catch (JSONException e) {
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
            rbThisRecordOnly.setChecked(true);
            customFieldScope = CustomFieldScope.CURRENT_RECORD;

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
                                CustomFieldProvider.insertUpdate(customFieldInfoArray, DateUtility.getCurrentTimeInRoundedMillis());
                                long newAddedCustomFieldId = mainJson.getLong("new_added_custom_field_id");
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                                final CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), newAddedCustomFieldId, keyName, "", CustomFieldDataType.TEXT.toString(), "data", true, false, customFieldScope, FileStatus.SYNCED);

                                try {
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
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (activityType) {
                    case FUEL: {
                        //Restore data from the original fill-up
                        try {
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
}
