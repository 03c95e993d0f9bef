package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFieldProvider;
import com.DalveFen.Screens.providers.InventoryProvider;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RequestMaker requestMaker;
    private SessionManager sessionManager;

    private ActivityMode activityMode;
    private Vehicle vehicle;
    private Service service, originalService;
    private Intent intent;
    private boolean isReminderPages = false, isComeFromWorkOrder = false;

    private ActivityIndicator activityIndicator;
    private Dialog addCustomFieldDialog;

    // layouts
    private RelativeLayout rltTabBar;
    private RelativeLayout.LayoutParams tabBarParams;
    private EditText edTxtServiceTitle;

    private PopupWindow popupWindow = null;

    private long folderId = 0;


    private void addNewCustomField(String fieldName, CustomFieldScope customFieldScope) {

        if (customFieldScope == CustomFieldScope.CURRENT_RECORD) {
            // for current record only, no alert need
            CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1, fieldName, "",
                    CustomFieldDataType.TEXT.toString(), "", false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
            service.getCustomFields().add(customField);
            addNewCustomView(customField);
            if (addCustomFieldDialog != null) {
                addCustomFieldDialog.dismiss();
            }
        } else {
            if (sessionManager.isOAuthTokenValid()) {
                String token = sessionManager.getOAuthToken(false);
                Map<String, String> postParams = new HashMap<>();
                postParams.put("token", token);
                postParams.put("device_id", sessionManager.getDeviceId());
                if (this.folderId == 0) {
                    postParams.put("vehicle_id", vehicle.getVehicleId() + "");
                } else {
                    postParams.put("vehicle_id", "-1");
                }
                postParams.put("record_type", String.valueOf(RecordType.SERVICE));
                postParams.put("lang", "en");
                postParams.put("folder_id", String.valueOf(folderId));
                postParams.put("field_type", customFieldScope.getValue());
                postParams.put("key_name", fieldName);

                activityIndicator.showWithMessage(R.string.msg_adding_custom_field);
                requestMaker.postRequest("addDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, postParams, null, new OnRequestListener() {
                    @Override
                    public void onPreRequest(String tag) {
                    }

                    @Override
                    public void onResponse(String tag, String response, Map<String, Object> headers) {
                        activityIndicator.dismiss();
                        try {
                            JSONObject resObj = new JSONObject(response);
                            final int STATUS_CODE = resObj.getInt("status_code");
                            final String TITLE = resObj.getString("title");
                            final String MESSAGE = resObj.getString("message");

                            if (STATUS_CODE == 200) {

                                JSONArray jsonArray = resObj.getJSONArray("custom_field_info");
                                CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());

                                long newCustomFieldId = resObj.getLong("new_added_custom_field_id");

                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }

                                CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), newCustomFieldId, fieldName, "",
                                        CustomFieldDataType.TEXT.toString(), "", true, true, customFieldScope, FileStatus.SYNCED);

                                try {
                                    CustomField customFieldOriginal = customField.deepCopy();
                                    service.getCustomFields().add(customField);
                                    originalService.getCustomFields().add(customFieldOriginal);
                                    addNewCustomView(customField);
                                } catch (CopyException e) {
                                    e.printStackTrace();
                                }

                            } else if (STATUS_CODE == 5012) {
                                if (addCustomFieldDialog != null) {
                                    addCustomFieldDialog.dismiss();
                                }
                            } else {
                                showAlertMessage(TITLE, MESSAGE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showAlertMessage(R.string.alert, R.string.invalid_responce);
                        }
                    }

                    @Override
                    public void onError(String tag, Exception errorMessage, Map<String, Object> headers) {
                        activityIndicator.dismiss();
                        showAlertMessage(R.string.alert, R.string.network_error_message_default);
                    }
                });
            }
        }
    }

    private void deleteDefaultCustomField(CustomField customField) {
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.show();
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("token", token);
            postParams.put("device_id", sessionManager.getDeviceId());
            postParams.put("vehicle_id", vehicle.getVehicleId() + "");
            postParams.put("id", String.valueOf(customField.getCloudId()));
            requestMaker.postRequest("deleteDefaultCustomFieldInfo", RequestMaker.ResponseType.JSON, null, postParams, null,
                    new OnRequestListener() {
                        @Override
                        public void onPreRequest(String tag) {

                        }

                        @Override
                        public void onResponse(String tag, String response, Map<String, Object> headers) {
                            try {
                                JSONObject resObj = new JSONObject(response);
                                final int STATUS_CODE = resObj.getInt("status_code");
                                final String TITLE = resObj.getString("title");
                                final String MESSAGE = resObj.getString("message");

                                if (STATUS_CODE == 200) {

                                    JSONArray jsonArray = resObj.getJSONArray("custom_field_info");
                                    CustomFieldProvider.insertUpdate(jsonArray, DateUtility.getCurrentTimeInRoundedMillis());

                                    removeCustomView(customField);

                                } else if (STATUS_CODE == 5012) {
                                    addCustomFieldDialog.dismiss();
                                } else {
                                    showAlertMessage(TITLE, MESSAGE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showAlertMessage(R.string.alert, R.string.invalid_responce);
                            }
                            activityIndicator.dismiss();
                        }

                        @Override
                        public void onError(String tag, Exception errorMessage, Map<String, Object> headers) {
                            activityIndicator.dismiss();
                            showAlertMessage(R.string.alert, R.string.network_error);
                        }
                    });
        }
    }

    private void showAlertForNavigate(String title, String message, ActivityType activityType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (activityType) {
                            case SERVICE:
                                if (isReminderPages) {
                                    // return to the service list
                                    Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                                    startActivity(intent);
                                    finish();
                                } else if (isComeFromWorkOrder) {
                                    // return to the service list
                                    Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    try {
                                        service = originalService.deepCopy();
                                    } catch (CopyException e) {
                                        e.printStackTrace();
                                    }
                                    if (activityMode == ActivityMode.ADD) {
                                        getOnBackPressedDispatcher().onBackPressed();
                                        overridePendingTransition(0, 0);
                                    } else {
                                        activityMode = ActivityMode.VIEW;
                                        InventoryProvider.clearService();
                                        recreate();
                                        vehicle = null;
                                        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // check if part cost is not zero
                        for (InventoryParts inventoryParts : service.inventoryParts.inventories) {
                            if (inventoryParts.inventoryUnitCost == 0) {
                                showAlertMessage(getResources().getString(R.string.alert), inventoryParts.inventoryPartName + " : " + "Inventory unit cost cannot be zero.");
                                return;
                            }
                        }
                        for (OtherPartsCost otherPartsCost : service.inventoryParts.otherPartsCosts) {
                            if (TextUtils.isEmpty(otherPartsCost.getKeyName()) || TextUtils.isEmpty(otherPartsCost.getKeyValue())) {
                                showAlertMessage(getResources().getString(R.string.alert), "Parts Name and Parts Cost Can't Be Blank");
                                return;
                            }
                        }
                        if (TextUtils.isEmpty(service.getTitle())) {
                            edTxtServiceTitle.setError(getResources().getString(R.string.title_required));
                        } else {
                            if (service.getCustomFields().size() > 0) {
                                for (CustomField field : service.getCustomFields()) {
                                    if (field.isMandatory() && TextUtils.isEmpty(field.getValue())) {
                                        String message = field.getName() + getResources().getString(R.string.cant_not_be_blank);
                                        showAlertMessage(getResources().getString(R.string.alert), message);
                                        return;
                                    }
                                }

                                // if network is available then make online attempt, else offline attempt
                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                    saveRecordOnline();
                                } else {
                                    saveRecordOffline();
                                }
                            } else {
                                // if network is available then make online attempt, else offline attempt
                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                    saveRecordOnline();
                                } else {
                                    saveRecordOffline();
                                }
                            }
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAlertForDeleteCustomField(final CustomField customField) {
        String message = "";
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            message = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            message = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            message = getResources().getString(R.string.current_folder);
        } else {
            message = getResources().getString(R.string.global_field);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
        builder.setTitle(R.string.alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                            removeCustomView(customField);
                        } else {
                            deleteDefaultCustomField(customField);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteRecordOffline(Service service) {
        activityIndicator.show();
        ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.DELETED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int result) {
                        activityIndicator.dismiss();
                        notifyContentDataChanged(ActionType.DELETE);
                        syncEngine.triggerRefresh(2000L);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                });
    }

    private void deleteRecordOnline(Service service) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postParams = new HashMap<>();
            postParams.put("token", token);
            postParams.put("device_id", sessionManager.getDeviceId());
            postParams.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postParams.put("service_id", String.valueOf(service.getCloudId()));
            postParams.put("lang", sessionManager.getDefaultLanguage());
            postParams.put("is_update_inventory_quantity", "1");
            if (service.isBoth()) {
                postParams.put("delete_linked_work_order", "1");
            } else {
                postParams.put("delete_linked_work_order", "0");
            }
            activityIndicator.show();
            requestMaker.postRequest("deleteServices", RequestMaker.ResponseType.JSON, null, postParams, null,
                    new OnRequestListener() {
                        @Override
                        public void onPreRequest(String tag) {

                        }

                        @Override
                        public void onResponse(String tag, String response, Map<String, Object> headers) {
                            try {
                                JSONObject resObj = new JSONObject(response);
                                final int STATUS_CODE = resObj.optInt("status_code");
                                final String TITLE = resObj.optString("title");
                                final String MESSAGE = resObj.optString("message");

                                if (STATUS_CODE == 200 || STATUS_CODE == 5013) {
                                    ServiceProvider.deleteById(service.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                        @Override
                                        public void onResult(boolean isDeleted) {
                                            notifyContentDataChanged(ActionType.DELETE);
                                            getOnBackPressedDispatcher().onBackPressed();
                                        }
                                    });
                                } else if (STATUS_CODE == 5012) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(TITLE, MESSAGE);
                                } else if (STATUS_CODE == 5011) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(TITLE, MESSAGE);
                                } else if (STATUS_CODE == 4001) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(TITLE, MESSAGE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                activityIndicator.dismiss();
                            }
                        }

                        @Override
                        public void onError(String tag, Exception errorMessage, Map<String, Object> headers) {
                            activityIndicator.dismiss();
                        }
                    });
        }
    }

    private void showRecordDeleteAlert(String title, String message, Service service) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // if network is available then make online attempt, else offline attempt
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(service);
                        } else if (hasOfflinePermission(vehicle)) {
                            deleteRecordOffline(service);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        View llGridView = rltTabBar.findViewById(R.id.includedLayout);
        GridView gridView = (GridView) llGridView.findViewById(R.id.gridview);

        gridView.setAdapter(tabGridAdapter);

        // select tab as per module
        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Service") || tabItem.getTabName().equalsIgnoreCase("Servicio")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();

        gridView.setOnItemClickListener(this);
    }

    public void onTabClick(View view) {

        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
    }

    private void showKeyboard(Context context, EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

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

}
