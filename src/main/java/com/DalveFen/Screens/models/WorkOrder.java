/*
 * Holds one work order for a vehicle and turns it into the JSON object keyed as the snake_case
 * names in the field comments, or copies it. The three enums and every list start non-null, so an
 * instance from the no-arg constructor can go straight to getJsonObject. getJsonObject walks the
 * fields in a fixed order and hands lists to each element type's static getJsonArray, or to
 * AssignTo.getJsonObject for assignees. deepCopy gives a fully independent copy by a serialization
 * round trip, while clone shares every referenced object with the original. getAttachmentIds
 * builds a comma-joined id string from the attachments list.
 */
package com.DalveFen.Screens.models;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.IntervalType;
import com.DalveFen.Screens.enums.WorkOrderCompletionType;
import com.DalveFen.Screens.enums.WorkOrderPriorityType;
import com.DalveFen.Screens.enums.WorkOrderStatus;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrder implements Serializable, RecordData, Cloneable {

    private long localId;
    /**
     * Defaults to -1 and is written unchanged as work_order_id, so an instance without an id sends
     * -1.
     */
    private long cloudId = -1;      //work_order_id
    private long vehicleId;       //vehicle_id
    private long ownerUserId;
    private long userId;          //user_id
    private long workOrderNumber; //work_order_number
    private String title;         //title
    private String totalTimeToComplete; //total_time_to_complete
    private double odometer;        //odometer
    /**
     * These defaults matter because getJsonObject calls equals on status and writes the other two
     * directly.
     */
    private WorkOrderCompletionType completionTimeType = WorkOrderCompletionType.DEFAULT; //completion_time_type
    private WorkOrderStatus status = WorkOrderStatus.OPEN;      //status
    private List<AssignTo> assignedTo = new ArrayList<AssignTo>();   //assigned_to
    private WorkOrderPriorityType priorityLevelValue = WorkOrderPriorityType.NONE;  //priority_level
    private List<String> additionalDetails = new ArrayList<>();  //additional_details
    private String notes;               //notes
    private List<Attachment> attachments = new ArrayList<>();     //attachments
    private List<CustomField> customFields = new ArrayList<>();

    /**
     * Written as recurring_every_unit and recurring_every_value. A fresh instance sends MONTH with
     * value 0.
     */
    private IntervalType intervalType = IntervalType.MONTH;
    private long intervalValue;
    private boolean both;

    public boolean isBoth() {
        return both;
    }

    public void setBoth(boolean both) {
        this.both = both;
    }

    public long getLinked_service_id() {
        return linked_service_id;
    }

    public void setLinked_service_id(long linked_service_id) {
        this.linked_service_id = linked_service_id;
    }

    private long linked_service_id;

    public Date getStrIssueDate() {
        return strIssueDate;
    }

    public void setStrIssueDate(Date strIssueDate) {
        this.strIssueDate = strIssueDate;
    }

    public Date getStrStartDate() {
        return strStartDate;
    }

    public void setStrStartDate(Date strStartDate) {
        this.strStartDate = strStartDate;
    }

    public Date getStrDueDate() {
        return strDueDate;
    }

    public void setStrDueDate(Date strDueDate) {
        this.strDueDate = strDueDate;
    }

    public Date getStrCompletionDate() {
        return strCompletionDate;
    }

    public void setStrCompletionDate(Date strCompletionDate) {
        this.strCompletionDate = strCompletionDate;
    }

    /**
     * Aliases of the strCompletionDate getter and setter; both pairs read and write the same
     * field.
     */
    public Date getCompletionDate() {
        return strCompletionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.strCompletionDate = completionDate;
    }

    public Date getStrAddedDate() {
        return strAddedDate;
    }

    public void setStrAddedDate(Date strAddedDate) {
        this.strAddedDate = strAddedDate;
    }

    public Date getStrUpdatedDate() {
        return strUpdatedDate;
    }

    public void setStrUpdatedDate(Date strUpdatedDate) {
        this.strUpdatedDate = strUpdatedDate;
    }

    /**
     * These hold Date values, not text. getJsonObject formats each one with "yyyy-MM-dd HH:mm:ss",
     * and strAddedDate and strUpdatedDate go out as created_date and updated_date.
     */
    private Date strIssueDate;
    private Date strStartDate;
    private Date strDueDate;
    private Date strCompletionDate;
    private Date strAddedDate;
    private Date strUpdatedDate;

    /**
     * Public and defaulting to -1, so callers may set them directly instead of through the
     * setters. Both are written as reminder_id and inspection_id.
     */
    public long reminderId=-1;
    public long inspectionId=-1;

    private List<WorkOrderReminder> workOrderReminderList = new ArrayList<>();
    private List<WorkOrderInspection> workOrderInspectionList = new ArrayList<>();
    /**
     * Read only when status is none of the five named statuses. In that case a non-empty value
     * here is sent as status in place of the enum, so it must not be null then.
     */
    private String workOrderStatusValue = "";
    private boolean isOverDue = false;
    private boolean isDue = false;
    private boolean isComplete = false;
    private Date nextRecurringDate;
    private int days;
    private int months;

    private List<WorkOrderTimerData> workOrderTimerDataList = new ArrayList<>();

    public void setOtherPartCost(double otherPartCost) {
        this.otherPartCost = otherPartCost;
    }

    public double getOtherPartCost() {
        return otherPartCost;
    }

    private double otherPartCost = 0.0;

    /**
     * Public, and getJsonObject calls getDictonaryValue on it, so it must be non-null when
     * serializing. The long constructor replaces it with whatever is passed.
     */
    public ServiceInventoryPartsDetails inventoryParts = new ServiceInventoryPartsDetails();

    public String getWorkOrderStatusValue() {
        return workOrderStatusValue;
    }

    public void setWorkOrderStatusValue(String workOrderStatusValue) {
        this.workOrderStatusValue = workOrderStatusValue;
    }

    public List<WorkOrderTimerData> getWorkOrderTimerDataList() {
        return workOrderTimerDataList;
    }

    public void setWorkOrderTimerDataList(List<WorkOrderTimerData> workOrderTimerDataList) {
        this.workOrderTimerDataList = workOrderTimerDataList;
    }

    public List<WorkOrderReminder> getWorkOrderReminderList() {
        return workOrderReminderList;
    }

    public void setWorkOrderReminderList(List<WorkOrderReminder> workOrderReminderList) {
        this.workOrderReminderList = workOrderReminderList;
    }

    public List<WorkOrderInspection> getWorkOrderInspectionList() {
        return workOrderInspectionList;
    }

    public void setWorkOrderInspectionList(List<WorkOrderInspection> workOrderInspectionList) {
        this.workOrderInspectionList = workOrderInspectionList;
    }

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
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

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getWorkOrderNumber() {
        return workOrderNumber;
    }

    public void setWorkOrderNumber(long workOrderNumber) {
        this.workOrderNumber = workOrderNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalTimeToComplete() {
        return totalTimeToComplete;
    }

    public void setTotalTimeToComplete(String totalTimeToComplete) {
        this.totalTimeToComplete = totalTimeToComplete;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public WorkOrderStatus getStatus() {
        return status;
    }

    public void setStatus(WorkOrderStatus status) {
        this.status = status;
    }

    public List<AssignTo> getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(List<AssignTo> assignedTo) {
        this.assignedTo = assignedTo;
    }

    public WorkOrderPriorityType getPriorityLevelValue() {
        return priorityLevelValue;
    }

    public void setPriorityLevelValue(WorkOrderPriorityType priorityLevelValue) {
        this.priorityLevelValue = priorityLevelValue;
    }

    public WorkOrderCompletionType getCompletionTimeType() {
        return completionTimeType;
    }

    public void setCompletionTimeType(WorkOrderCompletionType completionTimeType) {
        this.completionTimeType = completionTimeType;
    }

    public List<String> getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(List<String> additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public String getNotes() {
        // Returns "" for null, but getJsonObject reads the raw field, so a null note leaves out
        // the notes key instead of sending "".
        return notes == null ? "" : notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public long getReminderId() {
        return reminderId;
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    public long getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(long inspectionId) {
        this.inspectionId = inspectionId;
    }

    public boolean isOverDue() {
        return isOverDue;
    }

    public void setOverDue(boolean overDue) {
        isOverDue = overDue;
    }

    public boolean isDue() {
        return isDue;
    }

    public void setDue(boolean due) {
        isDue = due;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public Date getNextRecurringDate() {
        return nextRecurringDate;
    }

    public void setNextRecurringDate(Date nextRecurringDate) {
        this.nextRecurringDate = nextRecurringDate;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    private String stopwatchStatus;     //stopwatch_status
    private String stopwatchStartTime;  //stopwatch_start_time
    private String costInfoId = "";

    public String getStopwatchStatus() {
        // Same null-to-"" rule as getNotes. getJsonObject also uses the raw field here, so a null
        // value omits stopwatch_status.
        return stopwatchStatus == null ? "" : stopwatchStatus;
    }

    public void setStopwatchStatus(String stopwatchStatus) {
        this.stopwatchStatus = stopwatchStatus;
    }

    public String getStopwatchStartTime() {
        return stopwatchStartTime;
    }

    public void setStopwatchStartTime(String stopwatchStartTime) {
        this.stopwatchStartTime = stopwatchStartTime;
    }

    public IntervalType getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(IntervalType intervalType) {
        this.intervalType = intervalType;
    }

    public long getIntervalValue() {
        return intervalValue;
    }

    public void setIntervalValue(long intervalValue) {
        this.intervalValue = intervalValue;
    }

    public WorkOrder() {
    }

    /**
     * Sets title to "" so the title key is present in JSON; put with a null value would remove the
     * key. cloudId stays -1 and everything else keeps its default.
     */
    public WorkOrder(long vehicleId, long ownerUserId) {
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
        this.title = "";
    }

    /**
     * Stores every list and inventoryParts by reference, so the caller's objects are shared with
     * this instance. ownerUserId, costInfoId, both, linked_service_id, isComplete,
     * nextRecurringDate, days, months and otherPartCost are not parameters and keep their
     * defaults.
     */
    public WorkOrder(long localId, long wId, long vId, long uId, long wNumber, String title, double odometer,
                     String totalTimeToComplete, WorkOrderStatus status, List<AssignTo> assignedTo,
                     WorkOrderPriorityType priorityLevelValue, List<String> additionalDetails,
                     String notes, List<Attachment> attachments, List<CustomField> customFields,
                     Date strIssueDate, Date strStartDate, Date strDueDate, Date strCompletionDate,
                     Date strAddedDate, Date strUpdatedDate, long reminderId, long inspectionId,
                     List<WorkOrderReminder> workOrderReminderList, List<WorkOrderInspection> workOrderInspectionList,
                     String workOrderStatusValue, boolean isOverDue, boolean isDue, List<WorkOrderTimerData> workOrderTimerDataList,
                     WorkOrderCompletionType completionTimeType, ServiceInventoryPartsDetails inventoryParts, String stopwatchStatus, String stopwatchStartTime, IntervalType intervalType, long intervalValue) {

        this.localId = localId;
        this.cloudId = wId;
        this.vehicleId = vId;
        this.userId = uId;
        this.workOrderNumber = wNumber;
        this.title = title;
        this.odometer = odometer;
        this.totalTimeToComplete = totalTimeToComplete;
        this.status = status;
        this.assignedTo = assignedTo;
        this.priorityLevelValue = priorityLevelValue;
        this.additionalDetails = additionalDetails;
        this.notes = notes;
        this.attachments = attachments;
        this.customFields = customFields;
        this.strIssueDate = strIssueDate;
        this.strStartDate = strStartDate;
        this.strDueDate = strDueDate;
        this.strCompletionDate = strCompletionDate;
        this.strAddedDate = strAddedDate;
        this.strUpdatedDate = strUpdatedDate;
        this.reminderId = reminderId;
        this.inspectionId = inspectionId;
        this.workOrderReminderList = workOrderReminderList;
        this.workOrderInspectionList = workOrderInspectionList;
        this.workOrderStatusValue = workOrderStatusValue;
        this.isOverDue = isOverDue;
        this.isDue = isDue;
        this.workOrderTimerDataList = workOrderTimerDataList;
        this.completionTimeType = completionTimeType;
        this.inventoryParts = inventoryParts;
        this.stopwatchStatus = stopwatchStatus;
        this.stopwatchStartTime = stopwatchStartTime;
        this.intervalType = intervalType;
        this.intervalValue = intervalValue;
    }

    /**
     * Returns null when a JSONException occurs, for example when odometer is NaN or infinite,
     * because JSONObject rejects non-finite doubles; callers must check for null. Any String field
     * that is null drops its key, since put with null removes the mapping. localId, ownerUserId,
     * both, linked_service_id, the reminder and inspection lists, nextRecurringDate, days, months
     * and otherPartCost are not written.
     */
    public JSONObject getJsonObject() {

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("work_order_id", cloudId);
            jsonObject.put("vehicle_id", vehicleId);
            jsonObject.put("user_id", userId);
            jsonObject.put("work_order_number", workOrderNumber);
            jsonObject.put("title", title);
            jsonObject.put("odometer", odometer);
            jsonObject.put("reminder_id", reminderId);
            jsonObject.put("inspection_id", inspectionId);
            jsonObject.put("total_time_to_complete", totalTimeToComplete);
            jsonObject.put("is_over_due", isOverDue);
            jsonObject.put("is_due", isDue);
            jsonObject.put("cost_info_id", costInfoId);

            // completionTimeType is written twice, here as completion_time_type and again below as
            // time_type.
            jsonObject.put("completion_time_type", completionTimeType);

            // The five named statuses store the enum itself. Any other status sends
            // workOrderStatusValue when it is non-empty, otherwise the text of CUSTOM_STATUS. For
            // example, a CUSTOM_STATUS order with value "Waiting" sends "Waiting", and with "" it
            // sends String.valueOf(CUSTOM_STATUS). status must be non-null because equals is
            // called on it.
            if (status.equals(WorkOrderStatus.OPEN))
                jsonObject.put("status", status);
            else if (status.equals(WorkOrderStatus.ON_HOLD))
                jsonObject.put("status", status);
            else if (status.equals(WorkOrderStatus.IN_PROGRESS))
                jsonObject.put("status", status);
            else if (status.equals(WorkOrderStatus.COMPLETED))
                jsonObject.put("status", status);
            else if (status.equals(WorkOrderStatus.DUE))
                jsonObject.put("status", status);
            else {
                WorkOrderStatus temp = WorkOrderStatus.CUSTOM_STATUS;

                if (!workOrderStatusValue.isEmpty()) {
                    jsonObject.put("status", workOrderStatusValue);
                } else {
                    jsonObject.put("status", String.valueOf(temp));
                }
            }

            JSONArray jsonArrayAssignTo = new JSONArray();

            // Each assignee serializes itself; a null list element would fail here.
            for (AssignTo assignTo : assignedTo) {
                jsonArrayAssignTo.put(assignTo.getJsonObject());
            }

            jsonObject.put("assigned_to", jsonArrayAssignTo);

            jsonObject.put("priority_level", priorityLevelValue);

            JSONArray jsonArrayAdditionalDetails = new JSONArray();

            for (String value : additionalDetails) {
                jsonArrayAdditionalDetails.put(value);
            }

            jsonObject.put("additional_details", jsonArrayAdditionalDetails);

            jsonObject.put("notes", notes);
            jsonObject.put("time_type", completionTimeType);
            // All dates share one pattern and go through DateUtility; strStartDate is sent under
            // the key start_time.
            jsonObject.put("issue_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", strIssueDate));
            jsonObject.put("start_time", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", strStartDate));
            jsonObject.put("due_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", strDueDate));
            jsonObject.put("completion_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", strCompletionDate));

            // Each list type builds its own array through its static getJsonArray, so key names
            // for those entries live in those classes.
            jsonObject.put("custom_fields", CustomField.getJsonArray(customFields));
            jsonObject.put("attachments", Attachment.getJsonArray(attachments));
            jsonObject.put("time_json_data", WorkOrderTimerData.getJsonArray(workOrderTimerDataList));

            jsonObject.put("inventory_data", inventoryParts.getDictonaryValue());
            jsonObject.put("created_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", strAddedDate));
            jsonObject.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss", strUpdatedDate));

            jsonObject.put("stopwatch_status", stopwatchStatus);
            jsonObject.put("stopwatch_start_time", stopwatchStartTime);
            jsonObject.put("recurring_every_unit", intervalType);
            jsonObject.put("recurring_every_value", intervalValue);

            return jsonObject;

        } catch (JSONException e) {
            // The partly filled object is discarded and null is returned, so no partial JSON
            // reaches the caller.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Writes this object through Java serialization into a byte array and reads it back, giving a
     * copy that shares no mutable objects with the original. Every object reachable from the
     * fields must be Serializable. A non-serializable one raises NotSerializableException, an
     * IOException, which is wrapped in CopyException like a missing class.
     */
    public WorkOrder deepCopy() throws CopyException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bis);
            return (WorkOrder) ois.readObject();
        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }
    }

    public String getCostInfoId() {
        return costInfoId;
    }

    public void setCostInfoId(String costInfoId) {
        this.costInfoId = costInfoId;
    }

    /**
     * Object.clone copies field values only, so the lists and inventoryParts stay shared: adding
     * to the copy's attachments also changes the original. Implementing Cloneable keeps
     * super.clone from throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Joins the cloud ids of attachments, skipping any equal to -1, in list order with no trailing
     * comma. Ids 5, -1, 9 give "5,9", and an empty list or all -1 ids give "".
     */
    public String getAttachmentIds() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment.getCloudId() != -1) {

                // The comma goes before every id except the first one appended, which may not be
                // the list's first attachment if earlier ones were skipped.
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(attachment.getCloudId());
            }
        }
        return sb.toString();
    }
}
