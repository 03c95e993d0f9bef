package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inventory part as the inventory screens edit it (addInventory / updateInventory); the values are kept as
 * the strings the server sends and the form shows. Read by JsonParser.getInventoryPartForServer.
 */
public class InventoryManagementModel implements Serializable {

    private String inventoryId;
    private String userId;
    private String email;
    private String brandName;
    private String partName;
    private String partNumber;
    private String partLocation;
    private String quantity;
    private String minQtyAlert;
    private String unitId;
    private String unitName;
    private String categoryId;
    private String categoryName;
    private String pricePerUnit;
    private String status;
    private String notes;
    private List<CustomField> customFields = new ArrayList<>();

    public InventoryManagementModel() {
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventoryId) {
        this.inventoryId = inventoryId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getPartLocation() {
        return partLocation;
    }

    public void setPartLocation(String partLocation) {
        this.partLocation = partLocation;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getMinQtyAlert() {
        return minQtyAlert;
    }

    public void setMinQtyAlert(String minQtyAlert) {
        this.minQtyAlert = minQtyAlert;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPricePerUnit() {
        return pricePerUnit;
    }

    public void setPricePerUnit(String pricePerUnit) {
        this.pricePerUnit = pricePerUnit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    /**
     * get the part as json, in the shape JsonParser.getInventoryPartForServer reads.
     * @return value in json object.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inventory_id", inventoryId);
            jsonObject.put("user_id", userId);
            jsonObject.put("email", email);
            jsonObject.put("brand_name", brandName);
            jsonObject.put("part_name", partName);
            jsonObject.put("part_number", partNumber);
            jsonObject.put("part_location", partLocation);
            jsonObject.put("quantity", quantity);
            jsonObject.put("min_qty_alert", minQtyAlert);
            jsonObject.put("unit_id", unitId);
            jsonObject.put("unit_name", unitName);
            jsonObject.put("category_id", categoryId);
            jsonObject.put("category_name", categoryName);
            jsonObject.put("price_per_unit", pricePerUnit);
            jsonObject.put("status", status);
            jsonObject.put("notes", notes);
            jsonObject.put("custom_fields", CustomField.getJsonArray(customFields));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public InventoryManagementModel deepCopy() throws CopyException {
        try {
            //write the object
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);

            //Read the Object
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (InventoryManagementModel) ois.readObject();
        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }
    }
}
