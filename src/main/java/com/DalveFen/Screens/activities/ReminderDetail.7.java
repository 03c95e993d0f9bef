package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * dialog used to display add new custom field Dialog
     */
    private Dialog addCustomFieldDialog;

    /**
     * variable used to keep the reminder instance of selected Reminder
     */
    private Reminder reminder;

    /**
     * variable used to keep an unmodified copy of the selected Reminder
     */
    private Reminder originalReminder;

    /**
     * variable used to keep the vehicle instance of selected Vehicle
     */
    private Vehicle vehicle;

    /**
     * variable is used to declare RequestMaker class object
     */
    private RequestMaker requestMaker;

    /**
     * variable is used to declare SessionManager class object
     */
    private SessionManager sessionManager;

    /**
     * variable is used to display Activity Indicator
     */
    private ActivityIndicator activityIndicator;

    /**
     * variable used to keep the folder id in which the current reminder exists; 0 when it belongs to a vehicle
     */
    private long folderId = 0;

    private void addNewCustomField(final String fieldKey, final CustomFieldScope scope) {
        CustomField customField;

        if (scope == CustomFieldScope.CURRENT_RECORD) {
            customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1L, fieldKey, "", CustomFieldDataType.TEXT.toString(), "", false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
            reminder.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else if (sessionManager.isOAuthTokenValid()) {
            final Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());

            if (folderId == 0) {
                params.put("vehicle_id", (vehicle.getVehicleId() + ""));
            } else {
                params.put("vehicle_id", "-1");
            }

            params.put("record_type", RecordType.REMINDER + "");
            params.put("lang", "en");
            params.put("folder_id", folderId + "");
            params.put("field_type", scope.getValue());
            params.put("key_name", fieldKey);

            // show loading dialog
            activityIndicator.showWithMessage(R.string.msg_adding_custom_field);

            // send request to server
            requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {

                @Override
                public void onResponse(String methodName, String response, Map<String, Object> parameters) {
                    activityIndicator.dismiss();

                    try {
                        // create object for creating JSON object from Server' response
                        JSONObject reader = new JSONObject(response);

                        int statusCode = reader.getInt("status_code");
                        reader.getString("title");
                        final String message = reader.getString("message");

                        if (statusCode == 200) {
                            // we got Server's responce save responce data in local
                            JSONArray customFieldData = reader.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(customFieldData, DateUtility.getCurrentTimeInRoundedMillis());

                            // added custom field id
                            long newAddedCustomField = reader.getLong("new_added_custom_field_id");
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }

                            try {
                                // create custom field instance for display in UI
                                final CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), newAddedCustomField, fieldKey, "", CustomFieldDataType.TEXT.toString(), "", true, true, scope, FileStatus.SYNCED);
                                CustomField originalCustomField = customField.deepCopy();

                                // add custom field instance in reminder instance custom field list
                                reminder.getCustomFields().add(customField);

                                // add copied custom field instance in original reminder instance custom field list
                                originalReminder.getCustomFields().add(originalCustomField);

                                // add custom field view
                                addNewCustomView(customField);

                            } catch (CopyException e) {
                                e.printStackTrace();
                            }

                        } else if (statusCode == 5012) {
                            if (addCustomFieldDialog != null) {
                                addCustomFieldDialog.dismiss();
                            }
                        } else if (statusCode == 5014) {
                            addCustomFieldDialog.dismiss();
                            showAlertMessage(getResources().getString(R.string.alert), message);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }
                }

                @Override
                public void onError(String methodName, Exception error, Map<String, Object> parameters) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.alert, R.string.network_error);
                }

                @Override
                public void onPreRequest(String methodName) {

                }
            });
        }
    }

    private void deleteDefaultCustomField(final CustomField customField) {
        // verify session token is valid or not
        if (sessionManager.isOAuthTokenValid()) {
            // show loading dialog
            activityIndicator.show();

            // create parameters
            final Map<String, String> params = new HashMap<>();
            params.put("token", sessionManager.getOAuthToken(false));
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", vehicle.getVehicleId() + "");
            params.put("id", customField.getCloudId() + "");

            // send request to server
            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {

                @Override
                public void onResponse(String tag, String response, Map<String, Object> parameters) {

                    try {
                        // create object for creating JSON object from Server' responce
                        JSONObject json = new JSONObject(response);
                        int statusCode = json.getInt("status_code");
                        json.getString("title");
                        String message = json.getString("message");

                        if (statusCode == 200) {
                            // we got Server's responce save responce data in local
                            JSONArray customFieldData = json.getJSONArray("custom_field_info");
                            CustomFieldProvider.insertUpdate(customFieldData, DateUtility.getCurrentTimeInRoundedMillis());

                            // delete record
                            removeCustomView(customField);
                        } else if (statusCode == 5012) {
                            addCustomFieldDialog.dismiss();
                        } else if (statusCode == 5014) {
                            addCustomFieldDialog.dismiss();
                            showAlertMessage(getResources().getString(R.string.alert), message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlertMessage(R.string.alert, R.string.invalid_responce);
                    }

                    activityIndicator.dismiss();
                }

                @Override
                public void onError(String tag, Exception error, Map<String, Object> parameters) {
                    activityIndicator.dismiss();
                    showAlertMessage(R.string.alert, R.string.network_error);
                }

                @Override
                public void onPreRequest(String tag) {

                }
            });
        }
    }

}
