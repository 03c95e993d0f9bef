package com.DalveFen.Screens.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.support.CustomView;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ServiceDetail shows a service record and lets the user edit its values and costs.
 */
public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private EditText edTxtServiceTitle, edTxtShop, edTxtNotes, edTxtTotalCost,
            edTxtTax, edTxtOtherCost, edTxtOdometer, edTxtTotalCostUpper,
            etOtherPartValues, etSuggestionCustomFieldValue, edTxtRate, edTxtHour, edTxtLabourCost;


    private TextView txtTotalPrice;

    private Vehicle vehicle;

    private Service service;

    private ActivityMode activityMode;

    private SessionManager sessionManager;

    InputFilter filter;

    private Map<CustomField, CustomView> customFieldViewMapOtherCost = new LinkedHashMap<>();
    private double totalCostInventory = 0;
    private double totalOtherCost = 0;
    private PopupWindow popupWindow = null;
    private final HashSet<InventoryPartsDetails> usedInventoryPartDetail = new HashSet<>();
    private boolean isComeFromWorkOrder;
    private double totalCostForLabel;


    private SuggestionAdapter suggestionAdapter;


    private void filter(final String table, final String key, final String field, final String like) {
        if (TextUtils.isEmpty(key)) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } else {
            MetaDataProvider.findAllValues(table, field, key, like, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> response, int requestedPage) {
                    if (response.size() != 0) {
                        suggestionAdapter.filterList(response);
                        // show the suggestions below whichever field currently has focus
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (edTxtNotes.hasFocus())
                                        popupWindow.showAsDropDown(edTxtNotes, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                    else if (edTxtServiceTitle.hasFocus())
                                        popupWindow.showAsDropDown(edTxtServiceTitle, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                    else if (edTxtShop.hasFocus())
                                        popupWindow.showAsDropDown(edTxtShop, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                    else if (etSuggestionCustomFieldValue.hasFocus())
                                        popupWindow.showAsDropDown(etSuggestionCustomFieldValue, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    } else {
                        suggestionAdapter.suggestionList.clear();
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }




    /// *********************************************************************************************
    ///                                                   Calculate Total Part and other cost operation
    /// *********************************************************************************************
    private void addTotal(double item) {
        if (activityMode == ActivityMode.VIEW) {
            removeNumberFormatAndSetValues();
        }
        totalCostInventory = 0;
        totalOtherCost = 0;
        try {
            for (Map.Entry<CustomField, CustomView> entry : customFieldViewMapOtherCost.entrySet()) {
                CustomView customView = entry.getValue();
                if (entry.getKey().getFileStatus() != FileStatus.DELETED) {
                    String cComponentVal = customView.edTxtCustomFieldValue.getText().toString();
                    if (!TextUtils.isEmpty(cComponentVal))
                        totalOtherCost += Double.parseDouble(cComponentVal);
                }
            }
        } catch (Throwable e) {
        }
        for (InventoryPartsDetails invntryDetail : usedInventoryPartDetail) {
            totalCostInventory = totalCostInventory + invntryDetail.pricePerUnit();
        }

        String etOtherPartsValue = etOtherPartValues.getText().toString();
        String etTaxValue = edTxtTax.getText().toString();
        String txtOtherCost = edTxtOtherCost.getText().toString();
        double labourCost = parseDoubleWithDefault(edTxtLabourCost.getText().toString(), 0);
        double otherCost = parseDoubleWithDefault(txtOtherCost ,0);
        double taxCost = parseDoubleWithDefault(etTaxValue ,0);
        double otherPartsValue = parseDoubleWithDefault(etOtherPartsValue  ,0);


        //set total part cost value
        String totalPartCost = String.format("%.2f", (totalCostInventory + otherPartsValue
                + totalOtherCost));
        txtTotalPrice.setText(getResources().getString(R.string.total_part_cost) + vehicle.getCurrencyUnit().symbol + totalPartCost);
        //set total cost value
        double costValue = roundToTwoDecimal(labourCost
                + taxCost
                + otherCost
                + (totalCostInventory + otherPartsValue + totalOtherCost));
        edTxtTotalCost.setText(costValue + "");
        totalCostForLabel = costValue;
        edTxtTotalCostUpper.setText(costValue + "");
        if (isComeFromWorkOrder) {
            totalCostForLabel = service.inventoryParts.totalCost;
            edTxtTotalCost.setText(roundToTwoDecimal(service.inventoryParts.totalCost) + "");
            edTxtTotalCostUpper.setText(roundToTwoDecimal(service.inventoryParts.totalCost) + "");
        }

    }
    private double roundToTwoDecimal(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /// *********************************************************************************************
    ///                                           save record operation
    /// *********************************************************************************************
    private Intent intent;
    @Override
    public void saveRecordOnlineOrOffline(Intent intent) {
        this.intent = intent;
        if (TextUtils.isEmpty(service.getTitle())) {
            edTxtServiceTitle.setError(getResources().getString(R.string.title_required));
        } else {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                saveRecordOnline();
            } else {
                saveRecordOffline();
            }
        }
    }


    private void formatNumberAndSetValues() {
        edTxtTotalCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etOtherPartValues.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtLabourCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOtherCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtTax.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOdometer.setText(Utility.getFormatedOdometer(service.getOdometer()));

        // formate Other part cost edit text value
        String etOtherPartValue = formatter.formatToDecimal(service.inventoryParts.other_parts_cost, "");
        if (!TextUtils.isEmpty(etOtherPartValue) && activityMode == ActivityMode.VIEW) {
            etOtherPartValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.inventoryParts.other_parts_cost));
        }
        etOtherPartValues.setText(etOtherPartValue);

        String edLabourCostValue = formatter.formatToDecimal(service.inventoryParts.labor, "");
        if (!TextUtils.isEmpty(edLabourCostValue) && activityMode == ActivityMode.VIEW) {
            edLabourCostValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.inventoryParts.labor));
        }
        edTxtLabourCost.setText(edLabourCostValue);

        String rateValue = formatter.formatToDecimal(service.inventoryParts.rate == -1 ? 0 : service.inventoryParts.rate, "");
        if (!TextUtils.isEmpty(rateValue) && activityMode == ActivityMode.VIEW) {
            rateValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.inventoryParts.rate));
        }

        edTxtRate.setText(rateValue);


        String hourValue = formatter.formatToDecimal(service.inventoryParts.hour == -1 ? 0 : service.inventoryParts.hour, "");
        if (!TextUtils.isEmpty(hourValue) && activityMode == ActivityMode.VIEW) {
            hourValue = String.format("%s", String.format("%.2f", service.inventoryParts.hour));
        }
        edTxtHour.setText(hourValue);
        // formate Tax edit text value
        String ettaxValue = formatter.formatToDecimal(service.getTax(), "");
        if (!TextUtils.isEmpty(ettaxValue) && activityMode == ActivityMode.VIEW) {
            ettaxValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.getTax()));
        }
        edTxtTax.setText(ettaxValue);
        // formate Total Cost edit text value
        String edtotalValue = formatter.formatToDecimal(service.getTotalCost(), "");
        if (!TextUtils.isEmpty(edtotalValue) && activityMode == ActivityMode.VIEW) {
            edtotalValue = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.getTotalCost()));
        }
        edTxtTotalCost.setText(edtotalValue);

        // formate Other Cost edit text value
        String edOtherCost = formatter.formatToDecimal(service.getOther(), "");
        if (!TextUtils.isEmpty(edOtherCost) && activityMode == ActivityMode.VIEW) {
            edOtherCost = String.format("%s%s", vehicle.getCurrencyUnit().symbol,
                    String.format("%.2f", service.getOther()));
        }
        edTxtOtherCost.setText(edOtherCost);

        totalCostForLabel = service.inventoryParts.totalCost;
        //formate Total Part Price value
        txtTotalPrice.setText(getResources().getString(R.string.total_part_cost) + vehicle.getCurrencyUnit().symbol + String.format("%.2f", service.inventoryParts.inventory_total_parts_cost));

    }

    private void removeNumberFormatAndSetValues() {
        edTxtLabourCost.removeTextChangedListener(labourCostTextChangeWatcher);
        etOtherPartValues.removeTextChangedListener(partsCostTextChangeWatcher);
        edTxtTax.removeTextChangedListener(taxCostTextChangeWatcher);
        edTxtOtherCost.removeTextChangedListener(otherCostTextChangeWatcher);
        edTxtRate.removeTextChangedListener(rateTextChangeWatcher);

        edTxtHour.removeTextChangedListener(hourTextChangeWatcher);


        edTxtTotalCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etOtherPartValues.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtLabourCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOtherCost.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtTax.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edTxtOdometer.setText(formatter.removeGrouping(edTxtOdometer.getText().toString()));

        // formate Other part cost edit text value
        String etOtherPartValue = etOtherPartValues.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        etOtherPartValue = formatter.removeGrouping(etOtherPartValue);
        etOtherPartValues.setText(etOtherPartValue);

        String rateValue = edTxtRate.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        rateValue = formatter.removeGrouping(rateValue);
        edTxtRate.setText(rateValue);



        String edhourValue = edTxtHour.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edhourValue = formatter.removeGrouping(edhourValue);
        edTxtHour.setText(edhourValue);

        String edLabourValue = edTxtLabourCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edLabourValue = formatter.removeGrouping(edLabourValue);
        edTxtLabourCost.setText(edLabourValue);

        // formate Tax edit text value
        String ettaxValue = edTxtTax.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        ettaxValue = formatter.removeGrouping(ettaxValue);
        edTxtTax.setText(ettaxValue);
        // formate Other Cost edit text value
        String edtotalValue = edTxtOtherCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edtotalValue = formatter.removeGrouping(edtotalValue);
        edTxtOtherCost.setText(edtotalValue);
        // formate Total Cost edit text value
        String edOtherCost = edTxtTotalCost.getText().toString().replace(vehicle.getCurrencyUnit().symbol, "");
        edOtherCost = formatter.removeGrouping(edOtherCost);
        edTxtTotalCost.setText(edOtherCost);
        edTxtLabourCost.addTextChangedListener(labourCostTextChangeWatcher);
        etOtherPartValues.addTextChangedListener(partsCostTextChangeWatcher);
        edTxtTax.addTextChangedListener(taxCostTextChangeWatcher);
        edTxtOtherCost.addTextChangedListener(otherCostTextChangeWatcher);
        edTxtRate.addTextChangedListener(rateTextChangeWatcher);
        edTxtHour.addTextChangedListener(hourTextChangeWatcher);
    }

    /// *********************************************************************************************
    ///                                          Content Data Change Mechanism
    /// *********************************************************************************************
    private void notifyContentDataChanged(long parentId, long childId, ActionType actionType, RecordType
            recordType) {
        Uri uri = Utility.getContentUri(parentId, childId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    private void notifyContentDataChanged(ActionType actionType) {
        Uri uri = Utility.getContentUri(-1, -1, actionType, RecordType.SERVICE);
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Handles a content change notification; reloads the vehicle when its record was updated.
     *
     * @param parentId   parent Id.
     * @param childId    Child Id.
     * @param actionType Action Type of the change.
     * @param recordType Record Type of the changed record.
     */
    @Override
    public void onContentDataChanged(long parentId, long childId, ActionType actionType, RecordType
            recordType) {
        super.onContentDataChanged(parentId, childId, actionType, recordType);

        if (childId != -1 && actionType == ActionType.UPDATE) {
            if (recordType == RecordType.VEHICLE) {
                VehicleProvider.getVehicle(childId, sessionManager.getUserId(), (response, requestedPage)
                        -> {
                    if (response.size() > 0) {
                        if (vehicle.getVehicleId() == childId)
                            vehicle = response.get(0);
                    }
                });
            }

        }
    }



}
