package com.DalveFen.Screens.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.FillUpProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillUpDetail extends BasicDetailActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ActivityMode activityMode;
    private long id;
    private FillUp fillUp, originalFillUp;
    private ActivityIndicator activityIndicator;
    private RequestMaker requestMaker;
    private LinearLayout lltCustomFieldViewGroup;
    private Vehicle vehicle;
    private List<String> stringList;
    private Map<CustomField, CustomView> customFieldViewMap = new LinkedHashMap<>();
    private final List<CustomField> customFieldViewDeleted = new ArrayList<>();
    private EditText edTxtFillUpTitle, edTxtOdometer, edTxtLastOdometer,
            edTxtFuelVolume, edTxtFuelRate, edTxtTotalFuelCost,
            edTxtFuelType, edTxtFuelBrand, edTxtFillUpLocation,
            etSuggestionCustomFieldValue;
    private SessionManager sessionManager;
    private View view;
    private Intent intent;
    boolean isActivityRunning;
    private TextView txtNoteValue;
    boolean isFinish;

    private void addNewCustomView(CustomField customField) {
        CustomView currentCustomView = customFieldViewMap.get(customField);
        if (currentCustomView == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_custom_field, null);
            CustomView addNewCustomView = new CustomView(view);

            addNewCustomView.imgBtnRemoveCustomField = (ImageButton) view.findViewById(R.id.imgBtnRemoveCustomField);
            addNewCustomView.edTxtCustomFieldKey = (EditText) view.findViewById(R.id.edTxtCustomFieldKey);
            addNewCustomView.edTxtCustomFieldValue = (EditText) view.findViewById(R.id.edTxtCustomFieldValue);

            addNewCustomView.imgBtnRemoveCustomField.setOnClickListener(customFieldClickListener);
            addNewCustomView.edTxtCustomFieldKey.setOnClickListener(customFieldClickListener);

            if (customField.getDataType().equalsIgnoreCase(CustomFieldDataType.DROP_DOWN.toString())) {
                addNewCustomView.edTxtCustomFieldValue.setFocusable(false);
                addNewCustomView.edTxtCustomFieldValue.setFocusableInTouchMode(false);
                addNewCustomView.edTxtCustomFieldValue.setCursorVisible(false);

                final List<String> stringList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(customField.getData());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String item = jsonArray.getString(i);
                        stringList.add(item);
                    }

                    // default to the first option when no value is set
                    if (TextUtils.isEmpty(customField.getValue()) && !stringList.isEmpty()) {
                        customField.setValue(stringList.get(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                addNewCustomView.edTxtCustomFieldValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        EditText editTextView = (EditText) view;
                        View currentFocus = getCurrentFocus();
                        if (currentFocus != null) {
                            currentFocus.clearFocus();
                        }
                        openItemPickerDialog(editTextView, "", getResources().getString(R.string.select_currency_unit), stringList);
                        return false;
                    }
                });
            } else {
                addNewCustomView.edTxtCustomFieldValue.setOnClickListener(customFieldClickListener);
                etSuggestionCustomFieldValue = addNewCustomView.edTxtCustomFieldValue;
                addNewCustomView.edTxtCustomFieldValue.addTextChangedListener(customFieldValueWatcher);
            }
            addNewCustomView.edTxtCustomFieldKey.setText(customField.getName());
            addNewCustomView.edTxtCustomFieldValue.setText(customField.getValue());

            addNewCustomView.imgBtnRemoveCustomField.setTag(customField);
            addNewCustomView.edTxtCustomFieldKey.setTag(customField);
            addNewCustomView.edTxtCustomFieldValue.setTag(customField);

            lltCustomFieldViewGroup.addView(view);
            customFieldViewMap.put(customField, addNewCustomView);
        } else {
            currentCustomView.edTxtCustomFieldKey.setText(customField.getName());
            currentCustomView.edTxtCustomFieldValue.setText(customField.getValue());
        }

        manageCustomViewMode();
    }

    //remove custom field view
    private void removeCustomView(CustomField customField) {
        CustomView removeCustomView = customFieldViewMap.get(customField);
        if (removeCustomView.getView() != null) {

            View customView = removeCustomView.getView();
            lltCustomFieldViewGroup.removeView(customView);
            customField.setFileStatus(FileStatus.DELETED);
            customFieldViewDeleted.add(customField);
        }
    }

    private void showPopupMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_fill_up, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.itemShareEmail).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.itemEmail:
                        popupMenu.dismiss();
                        emailRecordDialog(fillUp, RecordType.FUEL, vehicle, activityIndicator);

                        break;
                    case R.id.itemMakeCopy:
                        popupMenu.dismiss();
                        VehicleProvider.totalRecords(sessionManager.getUserId(),
                                result -> {
                                    int total_records = (Integer) result.get("TOTAL_RECORD_COUNT");
                                    if (total_records < sessionManager.getAllowedRecordCount()) {
                                        if (hasAddPermission(vehicle)) {

                                            FillUpProvider.insertAsync(-1L, vehicle.getVehicleId(), vehicle.getOwnerUserId(),
                                                    sessionManager.getUserId(), FileStatus.TEMP_CREATED,
                                                    DateUtility.getCurrentTimeInRoundedMillis(),
                                                    (list, isInserted) -> {
                                                        FillUp fillUp1 = list.get(0);
                                                        FillUpDetail.this.id = fillUp1.getId();
                                                        try {
                                                            FillUp copyFillUp = fillUp.deepCopy();
                                                            copyFillUp.setId(FillUpDetail.this.id);
                                                            copyFillUp.setCloudId(-1L);
                                                            copyFillUp.setAttachments(new ArrayList<>());

                                                            FillUpDetail.this.fillUp = copyFillUp;
                                                            originalFillUp = copyFillUp.deepCopy();

                                                            activityMode = ActivityMode.ADD;
                                                            manageActivityMode();
                                                            FillUpDetail.this.recreate();

                                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.copy_of_record_created), Toast.LENGTH_LONG).show();
                                                        } catch (CopyException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                        }
                                    } else {
                                        upgradeAccount();
                                    }
                                });
                        break;
                    case R.id.itemEdit:
                        popupMenu.dismiss();
                        activityMode = ActivityMode.EDIT;
                        manageActivityMode();
                        break;
                    case R.id.itemDelete:
                        popupMenu.dismiss();
                        if (hasDeletePermission(vehicle)) {
                            showRecordDeleteAlert(getResources().getString(R.string.delete),
                                    getResources().getString(R.string.do_you_want_delete), fillUp);
                        }
                        break;
                    default:
                        popupMenu.dismiss();
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void popOver(View v, String _errorMessage) {
        PopupWindow popover = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.custom_pop, null);
        popover.setContentView(view);
        popover.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popover.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popover.setOutsideTouchable(true);
        popover.setFocusable(true);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtPopMessage);
        txtMessage.setText(_errorMessage);
        txtMessage.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
        popover.showAsDropDown(v);
    }

    private void parseGetAllPredictive(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            String value = jsonArray.getString(i);
            list.add(value);
        }
        return list;
    }

    private void loadSearchPredictiveText(String table_name, String column_name, String custom_id) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String OAuth2Token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", OAuth2Token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", table_name);
            params.put("column_name", column_name);
            params.put("custom_id", custom_id);
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    private void loadSearchPredictiveText(String table_name, String column_name) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String OAuth2Token = sessionManager.getOAuthToken(false);

            Map<String, String> params = new HashMap<>();
            params.put("token", OAuth2Token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", table_name);
            params.put("column_name", column_name);
            params.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    private void parseAddRecord(JSONObject jsonObject) {
        int status_code = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");

        if (status_code == 200) {
            JSONArray fillUps = jsonObject.optJSONArray("fill_ups");
            List<FillUp> fillUpList = JsonParser.getFillUp(fillUps);
            FillUpProvider.syncWithServer(fillUpList, sessionManager.getUserId(), FileStatus.SYNCED);

            try {
                JSONObject fuelEconomy = jsonObject.getJSONObject("fuel_economy");

                double averageEconomy = fuelEconomy.getDouble("average_economy");
                double totalSpendOnFuel = fuelEconomy.getDouble("total_spend");

                vehicle.setAverageEconomy(averageEconomy);
                vehicle.setTotalSpendOnFuel(totalSpendOnFuel);

                VehicleProvider.update(vehicle.getVehicleId(), averageEconomy, totalSpendOnFuel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FillUpProvider.insertAndUpdate(fillUpList, sessionManager.getUserId(), FileStatus.SYNCED);

            activityIndicator.dismissWithMessage(R.string.saved);

            if (fillUp.getOdometer() > vehicle.getOdometer()) {
                VehicleProvider.updateOdometer(vehicle.getVehicleId(), fillUp.getOdometer(),
                        DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
            }

            if (intent != null) {

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyContentDataChanged(ActionType.ADD);
                        if (isActivityRunning) {
                            getOnBackPressedDispatcher().onBackPressed();
                        } else {
                            isFinish = true;
                        }
                    }
                }, 1200);
            }

        } else if (status_code == 5012) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 5011) {
            activityIndicator.dismiss();
            showAlertMessage(title, message);
        } else if (status_code == 4001) {
            activityIndicator.dismiss();
        } else if (status_code == 5014) {
            activityIndicator.dismiss();
            showAlertMessage(getResources().getString(R.string.alert), message);
        } else {
            showAlertMessage(title, message);
        }
    }

    private void parseUpdateRecord(JSONObject jsonObject) {
        int status_code = jsonObject.optInt("status_code");
        String title = jsonObject.optString("title");
        String message = jsonObject.optString("message");

        if (status_code == 200) {
            JSONArray fillUps = jsonObject.optJSONArray("fill_ups");
            List<FillUp> fillUpList = JsonParser.getFillUp(fillUps);
            FillUpProvider.syncWithServer(fillUpList, sessionManager.getUserId(), FileStatus.SYNCED);

            try {
                JSONObject fuelEconomy = jsonObject.getJSONObject("fuel_economy");

                double averageEconomy = fuelEconomy.getDouble("average_economy");
                double totalSpendOnFuel = fuelEconomy.getDouble("total_spend");

                vehicle.setAverageEconomy(averageEconomy);
                vehicle.setTotalSpendOnFuel(totalSpendOnFuel);

                VehicleProvider.update(vehicle.getVehicleId(), averageEconomy, totalSpendOnFuel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            fillUp = FillUpProvider.findByLocalId(fillUp.getId(), vehicle.getVehicleId(), sessionManager.getUserId());
            notifyContentDataChanged(ActionType.UPDATE);

            if (fillUp != null) {
                try {
                    originalFillUp = fillUp.deepCopy();
                    activityIndicator.dismissWithMessage(R.string.saved);
                    activityMode = ActivityMode.VIEW;

                    if (customFieldViewMap.size() != 0 && fillUp.getCustomFields().size() != 0) {

                        Map<CustomField, CustomView> updateCustomViewMap = new LinkedHashMap<>();
                        List<CustomField> updatecCustomFields = fillUp.getCustomFields();

                        //remove deleted custom field from customFieldViewMap
                        for (CustomField customField : customFieldViewDeleted) {
                            customFieldViewMap.remove(customField);
                        }
                        for (int i = 0; i < customFieldViewMap.size(); i++) {
                            CustomField customField = (CustomField) customFieldViewMap.keySet().toArray()[i];
                            CustomField customField1 = updatecCustomFields.get(i);
                            CustomView customView = customFieldViewMap.get(customField);
                            customView.imgBtnRemoveCustomField.setTag(customField1);
                            updateCustomViewMap.put(customField1, customView);
                        }
                        customFieldViewMap = updateCustomViewMap;
                    }

                    setDataOnView();

                    if (fillUp.getOdometer() > vehicle.getOdometer()) {
                        long recentRecordDate = fillUp.getUpdatedDate().getTime();
                        VehicleProvider.updateOdometer(vehicle.getVehicleId(), fillUp.getOdometer(), recentRecordDate, FileStatus.SYNCED);
                        notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                    }
                } catch (CopyException e) {
                    e.printStackTrace();
                }
            } else {
                activityIndicator.dismiss();
                getOnBackPressedDispatcher().onBackPressed();
                overridePendingTransition(0, 0);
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

    private boolean isAnyChanges() {
        String o1 = originalFillUp.getJsonObject().toString();
        String fu = fillUp.getJsonObject().toString();

        return !TextUtils.equals(fu, o1);
    }

    private void applyChanges() {
        String strFillUpTitle = edTxtFillUpTitle.getText().toString().trim();
        String strOdometer = edTxtOdometer.getText().toString().trim();
        String strLastOdometer = edTxtLastOdometer.getText().toString().trim();
        String strFuelVolume = edTxtFuelVolume.getText().toString().trim();
        String strFuelRate = edTxtFuelRate.getText().toString().trim();
        String strTotalFuelCost = edTxtTotalFuelCost.getText().toString().trim();

        double odometer, lastOdometer, fuelVolume, fuelRate, totalFuelCost;

        try {
            odometer = Double.parseDouble(strOdometer.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            odometer = 0;
            e.printStackTrace();
        }

        try {
            lastOdometer = Double.parseDouble(strLastOdometer.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            lastOdometer = 0;
            e.printStackTrace();
        }

        try {
            fuelVolume = Double.parseDouble(strFuelVolume.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            fuelVolume = 0;
            e.printStackTrace();
        }

        try {
            fuelRate = Double.parseDouble(strFuelRate.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            fuelRate = 0;
            e.printStackTrace();
        }

        try {
            totalFuelCost = Double.parseDouble(strTotalFuelCost.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            totalFuelCost = 0;
            e.printStackTrace();
        }

        String strFuelType = edTxtFuelType.getText().toString().trim();
        String strFuelBrand = edTxtFuelBrand.getText().toString().trim();
        String strFillUpLocation = edTxtFillUpLocation.getText().toString().trim();
        String strFillUpNote = txtNoteValue.getText().toString().trim();

        fillUp.setTitle(strFillUpTitle);
        fillUp.setOdometer(odometer);
        fillUp.setLastOdometer(lastOdometer);
        fillUp.setVolume(fuelVolume);
        fillUp.setRate(fuelRate);
        fillUp.setTotalCost(totalFuelCost);
        fillUp.getAdvanceDetail().setFuelType(strFuelType);
        fillUp.getAdvanceDetail().setBrand(strFuelBrand);
        fillUp.getAdvanceDetail().setFillUpLocation(strFillUpLocation);
        fillUp.setNotes(strFillUpNote);

        for (CustomField customField : fillUp.getCustomFields()) {
            CustomView customView = customFieldViewMap.get(customField);
            customField.setName(customView.edTxtCustomFieldKey.getText().toString().trim());
            customField.setValue(customView.edTxtCustomFieldValue.getText().toString().trim());
        }
    }
}
