package com.DalveFen.Screens.activities;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldDataType;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.models.OtherPartsCost;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.newmodelsinspection.DoubleTypeAdapter;
import com.DalveFen.Screens.providers.InventoryProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ServiceDetail.class.getSimpleName();
    private ActivityMode activityMode;
    private Vehicle vehicle;
    private Service service, originalService;
    private SessionManager sessionManager;
    private boolean isInventoryLoading;
    private EditText edTxtServiceTitle, edTxtServiceDate, edTxtShop, edTxtWorkOrderNumber;
    private TextView txtNoteValue;
    private ImageButton imgBtnAttachment;
    private RadioButton radioFixed, radioHourly;
    private RequestMaker requestMaker;
    private DatePickerDialog datePickerDialog;
    private LinearLayout lltDynamicOtherParts;
    private Map<CustomField, CustomView> customFieldViewMapOtherCost = new LinkedHashMap<CustomField, CustomView>();
    private RelativeLayout rltHour, rltRate;
    private final HashSet<InventoryPartsDetails> usedInventoryPartDetail = new HashSet<>();
    private View viewDividerRate, viewDividerHours;
    private List<InventoryPartsInfo> inventoryPartsInfoListFromDataBase = new ArrayList<>();
    private HashSet<InventoryPartsDetails> unusedInventory = new HashSet<>();

    private void loadInventoriesInfo() {
        if (sessionManager.isOAuthTokenValid()) {
            isInventoryLoading = true;
            String url;
            //  If token is valid, make API calls accordingly
            String token = sessionManager.getOAuthToken(false);
            url = "getInventoryPartsInfo";
            Map<String, String> param = new HashMap<>();
            param.put("token", token);
            param.put("device_id", sessionManager.getDeviceId());
            param.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            param.put("last_updated_date", InventoryProvider.getLatestDate(sessionManager.getUserId()));
            requestMaker.postRequest(url, null, param, null);
        }
    }

    private void parseGetAllParts(String parts) {
        try {
            JSONObject jsonObject = new JSONObject(parts);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (statusCode == 200) {
                JSONArray itemArray = jsonObject.getJSONArray("inventory_parts");
                JsonReader reader = new JsonReader(new StringReader(itemArray.toString()));
                GsonBuilder gsonMapBuilder = new GsonBuilder();
                gsonMapBuilder.registerTypeAdapter(double.class, new DoubleTypeAdapter());
                Gson gson = gsonMapBuilder.create();
                ArrayList<InventoryPartsInfo> partsDetailList = gson.fromJson(reader, new TypeToken<ArrayList<InventoryPartsInfo>>() {
                }.getType());
                InventoryProvider.insertAndUpdate(partsDetailList, sessionManager.getUserId(), FileStatus.SYNCED, false);
                boolean isUpdate = false;
                for (InventoryPartsDetails inventory1 : usedInventoryPartDetail) {
                    try {
                        InventoryPartsDetails inventory = InventoryProvider.getInventoriesPartsDetailByID(inventory1.getInventoryId());
                        inventory1.setRemainingQuantity(inventory.getQuantity());
                        inventory1.serverQuantity = inventory.getQuantity();
                        inventory1.setTotalQuantity(inventory1.usedQuantity + inventory.getQuantity());
                        for (InventoryPartsInfo info : inventoryPartsInfoListFromDataBase) {
                            for (InventoryPartsDetails details : info.getInventories()) {
                                if (details.getInventoryId().equalsIgnoreCase(inventory1.getInventoryId())) {
                                    int index = info.getInventories().indexOf(details);
                                    info.getInventories().set(index, inventory1);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                    isUpdate = true;
                }
                for (InventoryPartsDetails inventory : unusedInventory) {
                    try {
                        InventoryPartsDetails inventoryPartsDetails = InventoryProvider.getInventoriesPartsDetailByID(inventory.getInventoryId());
                        if (inventoryPartsDetails == null)
                            return;
                        for (InventoryPartsInfo info : inventoryPartsInfoListFromDataBase) {
                            for (InventoryPartsDetails details : info.getInventories()) {
                                if (details.getInventoryId().equalsIgnoreCase(inventoryPartsDetails.getInventoryId())) {
                                    int index = info.getInventories().indexOf(details);
                                    info.getInventories().set(index, inventoryPartsDetails);
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
                if (!unusedInventory.isEmpty()) unusedInventory.clear();
                isInventoryLoading = false;
                if (isUpdate) {
                    inventoryShow();
                }
            } else if (statusCode == 4002) {
                showAlertMessage(title, message);
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else {
                showAlertMessage(title, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDataOnView() {
        Calendar calendar = Calendar.getInstance();
        edTxtServiceTitle.setText(service.getTitle());
        Date serviceDate = service.getServiceDate();
        if (serviceDate != null) {
            calendar.setTime(serviceDate);
            String strDate = DateUtility.formatDate("MMM dd, yyyy", service.getServiceDate());
            edTxtServiceDate.setText(strDate);
        } else {
            edTxtServiceDate.setText("");
        }
        edTxtShop.setText(service.getShop());
        txtNoteValue.setText(service.getNotes());
        edTxtWorkOrderNumber.setText(String.valueOf(service.getLinked_work_order_id()));
        if (service.getAttachments() != null && service.getAttachments().size() > 0) {
            Attachment attachment = service.getAttachments().get(0);
            Attachment oldAttachment = (originalService.getAttachments().size() != 0) ? originalService.getAttachments().get(0) : null;
            ImageDisplayCache.getInstance().displayImage(getApplicationContext(), attachment, oldAttachment, imgBtnAttachment, RecordType.SERVICE, 0.7f);
        }
        for (CustomField field : service.getCustomFields()) {
            addNewCustomView(field);
        }
        datePickerDialog = new DatePickerDialog(ServiceDetail.this, R.style.datePickerDialogTheme,
                datePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        usedInventoryPartDetail.clear();
        for (InventoryParts inventoryParts : service.inventoryParts.inventories) {
            InventoryPartsDetails inventoryPartsDetails = new InventoryPartsDetails();
            inventoryPartsDetails.setInventoryId(String.valueOf(inventoryParts.inventoryId));
            inventoryPartsDetails.setCurrentQuantity(inventoryParts.noOfUnit);
            inventoryPartsDetails.setUsedQuantity(inventoryParts.noOfUnit);
            inventoryPartsDetails.setBrandName(inventoryParts.inventoryBrandName);
            inventoryPartsDetails.setPartName(inventoryParts.inventoryPartName);
            inventoryPartsDetails.setPartNumber(inventoryParts.inventoryPartNumber);
            inventoryPartsDetails.setPricePerUnit(inventoryParts.inventoryPerUnitPrice);
            inventoryPartsDetails.setSelected(true);
            usedInventoryPartDetail.add(inventoryPartsDetails);
        }
        inventoryShow();
        if (service.inventoryParts.otherPartsCosts.size() > 0) {
            customFieldViewMapOtherCost.clear();
            lltDynamicOtherParts.removeAllViews();
            for (OtherPartsCost inventoryParts : service.inventoryParts.otherPartsCosts) {
                CustomField customField = new CustomField(DateUtility.getCurrentTimeInMillis(), -1L, inventoryParts.getKeyName(), inventoryParts.getKeyValue(),
                        CustomFieldDataType.TEXT.toString(), "",
                        false, false, CustomFieldScope.CURRENT_RECORD, FileStatus.TEMP_CREATED);
                if (activityMode == ActivityMode.VIEW) {
                    customField.setUnitPrice(vehicle.getCurrencyUnit().symbol + String.format(Locale.ENGLISH, "%.2f", safeParseDouble(inventoryParts.getUnitPrice())));
                    customField.setQuantity("" + safeParseDouble(inventoryParts.getQuantity()));
                    customField.setValue(vehicle.getCurrencyUnit().symbol + String.format(Locale.ENGLISH, "%.2f", safeParseDouble(inventoryParts.getKeyValue())));
                } else {
                    customField.setUnitPrice(inventoryParts.getUnitPrice());
                    customField.setQuantity(inventoryParts.getQuantity());
                }
                addNewCustomViewForOtherCost(customField);
            }
        }
        if (service.inventoryParts.labourPartsInfo.equalsIgnoreCase("hourly")) {
            radioHourly.setChecked(true);
            rltHour.setVisibility(View.VISIBLE);
            rltRate.setVisibility(View.VISIBLE);
            viewDividerRate.setVisibility(View.VISIBLE);
            viewDividerHours.setVisibility(View.VISIBLE);
        } else {
            radioFixed.setChecked(true);
            rltHour.setVisibility(View.GONE);
            rltRate.setVisibility(View.GONE);
            viewDividerRate.setVisibility(View.GONE);
            viewDividerHours.setVisibility(View.GONE);
        }
        manageActivityMode();
    }

    private void toggleCostItemization() {}
}
