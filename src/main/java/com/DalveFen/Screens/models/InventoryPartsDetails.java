package com.DalveFen.Screens.models;

import com.DalveFen.Screens.support.DateUtility;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inventory part that can be used in a service / work order (read from getInventoryPartsInfo
 * with Gson and stored by InventoryProvider), with the quantities picked for the record.
 * Two parts are equal when they have the same inventory id.
 */
public class InventoryPartsDetails {

    @SerializedName("id")
    private String inventoryId;

    @SerializedName("brand_name")
    private String brandName;

    @SerializedName("part_name")
    private String partName;

    @SerializedName("part_number")
    private String partNumber;

    /** The quantity in stock. */
    @SerializedName("quantity")
    private double quantity;

    @SerializedName("min_qty_alert")
    private double minQtyAlert;

    @SerializedName("unit_id")
    private String unitId;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("price_per_unit")
    private double pricePerUnit;

    @SerializedName("status")
    private String status;

    /** The updated date, in the server format "yyyy-MM-dd HH:mm:ss ZZZZ". */
    @SerializedName("updated_date")
    private String updatedDate;

    /** The quantity picked for the record. */
    public double currentQuantity;

    /** The quantity used by the record. */
    public double usedQuantity;

    /** The quantity that can still be picked. */
    public double remainingQuantity;

    /** The quantity in stock on the server. */
    public double serverQuantity;

    /** The quantity the record may use (used + in stock); null until it is read from the inventory. */
    public Double totalQuantity;

    private boolean selected;
    private boolean error;

    /** The picked quantity restored when the quantity field is emptied. */
    private double previousQuantity;

    public InventoryPartsDetails() {
    }

    public InventoryPartsDetails(String inventoryId, String brandName, String partName, String partNumber, double quantity,
                                 double minQtyAlert, String unitId, String categoryId, double pricePerUnit, String status,
                                 Date updatedDate) {
        this.inventoryId = inventoryId;
        this.brandName = brandName;
        this.partName = partName;
        this.partNumber = partNumber;
        this.quantity = quantity;
        this.minQtyAlert = minQtyAlert;
        this.unitId = unitId;
        this.categoryId = categoryId;
        this.pricePerUnit = pricePerUnit;
        this.status = status;
        this.updatedDate = DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public double getQuantity() {
        return quantity;
    }

    public Double getPricePerUnit() {
        return pricePerUnit;
    }

    public void setPricePerUnit(double pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    /** The cost of the picked quantity. */
    public double pricePerUnit() {
        return pricePerUnit * currentQuantity;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setCurrentQuantity(double currentQuantity) {
        this.currentQuantity = currentQuantity;
    }

    public void setUsedQuantity(double usedQuantity) {
        this.usedQuantity = usedQuantity;
    }

    public void setRemainingQuantity(double remainingQuantity) {
        this.remainingQuantity = remainingQuantity;
    }

    public void setTotalQuantity(double totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getFormattedUsedQuantity() {
        return String.valueOf(Math.round(usedQuantity * 100) / 100.0);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /** Picks one more unit, or the rest when less than one unit remains. */
    public void pressPlus() {
        double step = Math.min(1, remainingQuantity);
        currentQuantity += step;
        usedQuantity += step;
        remainingQuantity -= step;
        previousQuantity = currentQuantity;
    }

    /** Puts back one unit, or the rest when less than one unit is picked. */
    public void pressMinus() {
        double step = Math.min(1, currentQuantity);
        currentQuantity -= step;
        usedQuantity -= step;
        remainingQuantity += step;
        previousQuantity = currentQuantity;
    }

    /** Keeps the picked quantity as the one restorePreviousValue() goes back to (called before the part is added). */
    public void checkNumber() {
        previousQuantity = currentQuantity;
    }

    /** Goes back to the picked quantity of the last add or +/- (the quantity field was emptied). */
    public void restorePreviousValue() {
        currentQuantity = previousQuantity;
        usedQuantity = previousQuantity;
        remainingQuantity = totalQuantity - usedQuantity;
    }

    /**
     * get the part as json, in the shape InventoryProvider stores and reads back.
     * @return value in json object.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", inventoryId);
            jsonObject.put("brand_name", brandName);
            jsonObject.put("part_name", partName);
            jsonObject.put("part_number", partNumber);
            jsonObject.put("quantity", quantity);
            jsonObject.put("min_qty_alert", minQtyAlert);
            jsonObject.put("unit_id", unitId);
            jsonObject.put("category_id", categoryId);
            jsonObject.put("price_per_unit", pricePerUnit);
            jsonObject.put("status", status);
            jsonObject.put("updated_date", updatedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(inventoryId, ((InventoryPartsDetails) o).inventoryId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(inventoryId);
    }
}
