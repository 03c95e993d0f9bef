package com.DalveFen.Screens.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ActivityMode activityMode;
    private boolean isActivityRunning;
    private boolean isReminderPages;
    private boolean isComeFromWorkOrder;
    private SessionManager sessionManager;
    private Intent intent;
    private RequestMaker requestMaker;

    private long id;
    boolean isFinish;
    private Vehicle vehicle;
    private Service service, originalService;

    private ActivityIndicator activityIndicator;

    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();

    private TextView txtCostLabel;
    private double totalCostForLabel;
    private TextInputLayout tILTotalCostUpper;

    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(ServiceDetail.this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_service, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                switch (itemId) {

                    case R.id.itemMakeCopy:
                        popupMenu.dismiss();
                        VehicleProvider.totalRecords(sessionManager.getUserId(), data -> {
                            int totalRecords = (Integer) data.get("TOTAL_RECORD_COUNT");
                            if (totalRecords < sessionManager.getAllowedRecordCount()) {
                                if (hasAddPermission(vehicle)) {
                                    ServiceProvider.insertAsync(-1, vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), FileStatus.TEMP_CREATED, DateUtility.getCurrentTimeInRoundedMillis(), new OnDataListCallBack<Service>() {
                                        @Override
                                        public void onItemListLoad(List<Service> services, int totalCount) {

                                            Service service1 = services.get(0);
                                            id = service1.getId();

                                            try {
                                                Service copiedRecord = service.deepCopy();
                                                copiedRecord.setLinked_work_order_id(0);
                                                copiedRecord.setWorkOrderNo(0);
                                                copiedRecord.setWorkOrderId(0);

                                                copiedRecord.setId(id);
                                                copiedRecord.setCloudId(-1);
                                                copiedRecord.setAttachments(new ArrayList<>());
                                                service = copiedRecord;
                                                originalService = copiedRecord.deepCopy();

                                                activityMode = ActivityMode.ADD;
                                                manageActivityMode();
                                                recreate();
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.copy_of_record_created), Toast.LENGTH_LONG).show();
                                            } catch (CopyException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                upgradeAccount();
                            }
                        });
                        break;

                    case R.id.itemSetReminder:
                        popupMenu.dismiss();
                        if (hasEditPermission(vehicle)) {
                            VehicleProvider.totalRecords(sessionManager.getUserId(), data -> {
                                int totalRecords = (Integer) data.get("TOTAL_RECORD_COUNT");
                                if (totalRecords < sessionManager.getAllowedRecordCount()) {
                                    Intent intent = new Intent(getApplicationContext(), ReminderDetail.class);
                                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                    intent.putExtra("KEY_REMINDER_TITLE", service.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                    ServiceDetail.this.overridePendingTransition(0, 0);
                                } else {
                                    upgradeAccount();
                                }
                            });
                        }
                        break;

                    case R.id.itemEdit:
                        popupMenu.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;

                    case R.id.itemDelete:
                        popupMenu.dismiss();
                        if (hasDeletePermission(vehicle)) {
                            if (service.getLinked_work_order_id() == 0 || service.getLinked_work_order_id() == -1) {
                                showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), service);
                            } else {

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ServiceDetail.this);
                                alertDialog
                                        .setTitle(getResources().getString(R.string.alert))
                                        .setMessage(getResources().getString(R.string.linked_from_workorder))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.yes_both), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                    service.setBoth(true);
                                                    deleteRecordOnline(service);
                                                } else {
                                                    if (hasOfflinePermission(vehicle)) {
                                                        showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                                                    }
                                                }
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.unlike_service), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                    service.setBoth(false);
                                                    deleteRecordOnline(service);
                                                } else {
                                                    if (hasOfflinePermission(vehicle)) {
                                                        if (hasOfflinePermission(vehicle)) {
                                                            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                        .setNeutralButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = alertDialog.create();
                                alert.show();

                                Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                                Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

                                positive.setTextSize(14);
                                negative.setTextSize(14);
                                neutral.setTextSize(14);

                                positive.setAllCaps(false);
                                negative.setAllCaps(false);
                                neutral.setAllCaps(false);

                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.CENTER;
                                positive.setLayoutParams(layoutParams);
                                negative.setLayoutParams(layoutParams);
                                neutral.setLayoutParams(layoutParams);
                            }
                        }
                        break;

                    case R.id.itemEmail:
                        popupMenu.dismiss();
                        emailRecordDialog(service, RecordType.SERVICE, vehicle, activityIndicator);
                        break;
                    default:
                        popupMenu.dismiss();
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void loadSearchPredictiveText(String tableName, String columnName) {
        loadSearchPredictiveText(tableName, columnName, "");
    }

    private void loadSearchPredictiveText(String tableName, String columnName, String customId) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oauth_token = sessionManager.getOAuthToken(false);
            Map<String, String> map = new HashMap<>();
            map.put("token", oauth_token);
            map.put("device_id", sessionManager.getDeviceId());
            map.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            map.put("search_data", "");
            map.put("table_name", tableName);
            map.put("column_name", columnName);
            map.put("custom_id", customId);
            requestMaker.postRequest("searchPredictiveText", null, map, null);
        }
    }

    private void parseGetAllPredictive(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String table_name = jsonObject.getString("table_name");
            String column_name = jsonObject.getString("column_name");
            String custom_id = jsonObject.getString("custom_id");

            if (status_code == 200) {
                JSONArray results = jsonObject.getJSONArray("results");
                if (TextUtils.isEmpty(custom_id)) {
                    MetaDataProvider.insert(table_name, column_name, toList(results), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(table_name, custom_id, toList(results), DateUtility.getCurrentTimeInMillis());
                }

            } else if (status_code == 4001) {
                showAlertMessage(title, message);
            } else if (status_code == 5014) {
                showAlertMessage(getResources().getString(R.string.alert), message);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    private void parseAddRecord(JSONObject jsonObj) {

        int status_code = jsonObj.optInt("status_code");
        String title = jsonObj.optString("title");
        String message = jsonObj.optString("message");

        if (status_code == 200) {

            JSONArray serviceArray = jsonObj.optJSONArray("services");

            if (serviceArray != null && serviceArray.length() > 0) {

                JSONObject objService = serviceArray.optJSONObject(0);

                final Service service = JsonParser.getService(objService);
                service.setId(id);

                long updatedTimeMills = service.getUpdatedDate().getTime();
                ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.SYNCED, updatedTimeMills, new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int result) {
                        activityIndicator.dismissWithMessage(R.string.saved);

                        if (service.getOdometer() > vehicle.getOdometer()) {
                            VehicleProvider.updateOdometer(vehicle.getVehicleId(), service.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                            notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);

                        }

                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                            ServiceDetail.this.overridePendingTransition(0, 0);
                            ServiceDetail.this.finish();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    notifyContentDataChanged(ActionType.ADD);
                                    if (isReminderPages || isComeFromWorkOrder) {
                                        Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                                        startActivity(intent);
                                        ServiceDetail.this.finish();
                                    } else {
                                        if (isActivityRunning) {
                                            getOnBackPressedDispatcher().onBackPressed();
                                        } else {
                                            isFinish = true;
                                        }
                                    }
                                }
                            }, 1200);
                        }
                    }
                });
            } else {
                activityIndicator.dismissWithMessage(R.string.fail);
            }
        } else if (status_code == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        } else {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        }
    }

    private void parseUpdateRecord(JSONObject jsonObj) {

        int status_code = jsonObj.optInt("status_code");
        String title = jsonObj.optString("title");
        String message = jsonObj.optString("message");

        if (status_code == 200) {

            JSONArray serviceArray = jsonObj.optJSONArray("services");

            if (serviceArray != null && serviceArray.length() > 0) {

                JSONObject objService = serviceArray.optJSONObject(0);

                service = JsonParser.getService(objService);
                service.setId(id);

                try {
                    originalService = service.deepCopy();
                } catch (CopyException e) {
                    e.printStackTrace();
                    getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
                long updatedTimeMills = service.getUpdatedDate().getTime();
                ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.SYNCED, updatedTimeMills, new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int result) {
                        activityIndicator.dismissWithMessage(R.string.saved);
                        activityMode = ActivityMode.VIEW;

                        if (customFieldViewMap.size() != 0 && service.getCustomFields().size() != 0) {

                            Map<CustomField, CustomView> tmpMap = new LinkedHashMap<>();

                            List<CustomField> customFields = service.getCustomFields();

                            for (CustomField customField : customFieldViewDeleted) {
                                customFieldViewMap.remove(customField);
                            }

                            // Re-key the remaining views with the custom fields returned by the server
                            for (int i = 0; i < customFieldViewMap.size(); i++) {

                                CustomField customField = (CustomField) customFieldViewMap.keySet().toArray()[i];
                                CustomField servCustomField = customFields.get(i);
                                CustomView customView = customFieldViewMap.get(customField);

                                customView.imgBtnRemoveCustomField.setTag(servCustomField);

                                tmpMap.put(servCustomField, customView);
                            }

                            customFieldViewMap = tmpMap;
                        }

                        setDataOnView();
                        loadInventoriesInfo();

                        txtCostLabel.setText(getResources().getString(R.string.cost_label) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", totalCostForLabel));

                        tILTotalCostUpper.setVisibility(View.GONE);
                        txtCostLabel.setVisibility(View.VISIBLE);
                        notifyContentDataChanged(ActionType.UPDATE);

                        if (service.getOdometer() > vehicle.getOdometer()) {
                            VehicleProvider.updateOdometer(vehicle.getVehicleId(), service.getOdometer(), DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                            notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                        }
                    }
                });
            }
        } else if (status_code == 5004) {
            activityIndicator.dismissWithMessage(R.string.fail);

            AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                        getOnBackPressedDispatcher().onBackPressed();
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (status_code == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 4001) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        }
    }

    private boolean isAnyChanges() {
        String originalJsonString = originalService.getJsonObject().toString();
        String updatedJsonString = service.getJsonObject().toString();

        return !TextUtils.equals(updatedJsonString, originalJsonString);
    }
}
