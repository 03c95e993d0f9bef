/*
 * Models one vehicle service record: title, shop, odometer, cost parts, notes, attachments, custom
 * fields, performed-service entries, inventory parts and work order links. The short constructor
 * starts a record with -1 ids, zero work order values and empty lists. The long constructor
 * rebuilds one from stored values. getJsonObject maps the state to payload keys. deepCopy gives a
 * fully separate copy, while clone gives a shallow one that shares its lists and dates.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.interfaces.RecordData;
import com.DalveFen.Screens.support.DateUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Service implements Serializable, RecordData, Cloneable {
    private long id;
    private long cloudId;
    private long vehicleId;
    private long ownerUserId;
    private String title;
    private double odometer;
    private String shop;
    private double partsCost;
    private double laborCost;
    private double totalCost;
    private double tax;
    private double other;
    private String notes;
    private List<Attachment> attachments;
    private List<CustomField> customFields;
    private List<ServicePerformed> servicePerformedList;
    private Date serviceDate;
    private Date addedDate;
    private Date updatedDate;
    private long workOrderId;
    private long workOrderNo;
    /**
     * Neither constructor sets both or linked_work_order_id, and getJsonObject does not send them;
     * they change only through their setters.
     */
    private boolean both;
    /**
     * Public and replaced outright by the long constructor's argument. getJsonObject calls it with
     * no null check, so it must not be null there.
     */
    public ServiceInventoryPartsDetails inventoryParts;
    private long linked_work_order_id;
    /**
     * Starts as an empty string in both constructors; only setCostInfoId changes it.
     */
    private String costInfoId;

    public Service(long vehicleId, long ownerUserId) {
        this.inventoryParts = new ServiceInventoryPartsDetails();
        // The -1 ids follow the same marker that getAttachmentIds tests for, while the work order
        // fields start at 0 instead.
        this.id = -1;
        this.cloudId = -1;
        this.workOrderId = 0;
        this.workOrderNo = 0;
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.title = "";
        this.attachments = new ArrayList<>();
        this.customFields = new ArrayList<>();
        this.servicePerformedList = new ArrayList<>();
        this.costInfoId = "";
    }

    /**
     * workOrderId and workOrderNo arrive as boxed Long values and are unboxed into long fields, so
     * passing null throws a NullPointerException.
     */
    public Service(long id, long cloudId, long vehicleId, long ownerUserId, String title, String shop, double odometer, double partsCost, double laborCost,
                   double totalCost, double tax, double other, String notes, List<Attachment> attachments, List<CustomField> customFields,
                   List<ServicePerformed> servicePerformedList, Date serviceDate, Date addedDate, Date updatedDate, ServiceInventoryPartsDetails inventoryParts, Long workOrderId, Long workOrderNo) {
        this.inventoryParts = new ServiceInventoryPartsDetails();
        this.attachments = new ArrayList<>();
        this.customFields = new ArrayList<>();
        this.servicePerformedList = new ArrayList<>();
        this.costInfoId = "";
        this.id = id;
        this.cloudId = cloudId;
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.title = title;
        this.odometer = odometer;
        this.shop = shop;
        this.partsCost = partsCost;
        this.laborCost = laborCost;
        this.totalCost = totalCost;
        this.other = other;
        this.tax = tax;
        this.notes = notes;
        // Lists and inventoryParts are stored by reference and replace the defaults just built.
        // linked_work_order_id, both and costInfoId keep their defaults.
        this.attachments = attachments;
        this.customFields = customFields;
        this.servicePerformedList = servicePerformedList;
        this.serviceDate = serviceDate;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
        this.inventoryParts = inventoryParts;
        this.workOrderId = workOrderId;
        this.workOrderNo = workOrderNo;
    }

    public boolean isBoth() {
        return both;
    }

    public void setBoth(boolean both) {
        this.both = both;
    }

    public long getLinked_work_order_id() {
        return linked_work_order_id;
    }

    public void setLinked_work_order_id(long linked_work_order_id) {
        this.linked_work_order_id = linked_work_order_id;
    }

    public long getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(long workOrderId) {
        this.workOrderId = workOrderId;
    }

    public long getWorkOrderNo() {
        return workOrderNo;
    }

    public void setWorkOrderNo(long workOrderNo) {
        this.workOrderNo = workOrderNo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    /**
     * Returns "" for a null shop. getJsonObject reads the field directly, so it does not get this
     * substitution.
     */
    public String getShop() {
        if (shop == null)
            return "";

        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public double getPartsCost() {
        return partsCost;
    }

    public void setPartsCost(double partsCost) {
        this.partsCost = partsCost;
    }

    public double getLaborCost() {
        return laborCost;
    }

    public void setLaborCost(double laborCost) {
        this.laborCost = laborCost;
    }

    /**
     * totalCost is stored as given; nothing here derives it from parts, labor, tax or other.
     */
    public double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    public String getNotes() {
        if (notes == null)
            return "";

        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Comma-joins the attachment cloud ids that are not -1. Ids 3, -1, 9 give "3,9"; an empty list
     * gives "".
     */
    public String getAttachmentIds() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Attachment attachment : attachments) {
            long serviceCloudId = attachment.getCloudId();
            if (serviceCloudId != -1) {
                if (stringBuilder.length() != 0)
                    stringBuilder.append(",");
                stringBuilder.append(serviceCloudId);
            }
        }
        return stringBuilder.toString();
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<ServicePerformed> getServicePerformedList() {
        return servicePerformedList;
    }

    public void setServicePerformedList(List<ServicePerformed> servicePerformedList) {
        this.servicePerformedList = servicePerformedList;
    }

    public Date getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(Date serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getServiceDateInDefaultFormat() {
        return DateUtility.formatDate("MMM dd, yyyy", serviceDate);
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getCustomFieldValues() {
        StringBuilder stringBuilder = new StringBuilder();
        for (CustomField customField : customFields)
            stringBuilder.append(" ").append(customField.getValue());
        return stringBuilder.toString().trim();
    }

    /**
     * Reads each entry's value field directly, puts a space before each and trims the ends, so
     * values x and y give "x y".
     */
    public String getServicePerformedValues() {
        StringBuilder stringBuilder = new StringBuilder();
        for (ServicePerformed servicePerformed : servicePerformedList)
            stringBuilder.append(" ").append(servicePerformed.value);
        return stringBuilder.toString().trim();
    }

    //region Utility Methods
    public JSONObject getJsonObject() {
        // A JSONException is printed and null is returned, so callers must check for null.
        try {
            JSONObject object = new JSONObject();
            // The cloud id, not the local id, is sent as service_id.
            object.put("service_id", cloudId);
            object.put("work_order_id", workOrderId);
            object.put("work_order_no", workOrderNo);
            object.put("vehicle_id", vehicleId);
            object.put("user_id", ownerUserId);
            object.put("title", title);
            object.put("parts_cost", partsCost);
            object.put("labor_cost", laborCost);
            object.put("total_cost", totalCost);
            object.put("other_cost", other);
            object.put("tax_cost", tax);
            object.put("odometer", odometer);
            // The raw shop and notes fields are sent, not the getters, so a null value reaches
            // put; org.json then leaves that key out.
            object.put("shop", shop);
            object.put("cost_info_id", costInfoId);
            object.put("custom_fields", CustomField.getJsonArray(customFields));
            object.put("attachments", Attachment.getJsonArray(attachments));
            object.put("service_performed_fields", ServicePerformed.getJsonArray(servicePerformedList));
            // The notes field is sent under the key details.
            object.put("details", notes);
            object.put("inventory_data", inventoryParts.getDictonaryValue());
            object.put("service_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", serviceDate));
            object.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", addedDate));
            object.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", updatedDate));

            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Round-trips this service through Java serialization, so the copy shares no objects with the
     * original, lists, dates and inventoryParts included. A value that is not Serializable makes
     * writeObject throw, and the error surfaces as a CopyException.
     */
    public Service deepCopy() throws CopyException {
        Service serviceclone;

        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                    bos.toByteArray()));
            serviceclone = (Service) in.readObject();

        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }

        return serviceclone;
    }
    //endregion

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one level deep, so the clone shares its lists, dates and
        // inventoryParts with this service. It succeeds because the class implements Cloneable.
        return super.clone();
    }

    public String getCostInfoId() {
        return costInfoId;
    }

    public void setCostInfoId(String costInfoId) {
        this.costInfoId = costInfoId;
    }
}
