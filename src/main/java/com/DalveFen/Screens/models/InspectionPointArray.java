/*
 * Represents one inspection point: string-valued settings plus a list of field-type options and a
 * list of attachments. It serializes to nested JSON by passing those two lists to
 * InspectionFieldTypeOptions.getJsonArray and Attachment.getJsonArray. There are two serializers.
 * The instance getJsonObject writes proper_working_order as stored and returns null on failure,
 * while the static list version turns "-1" into "N/A" and returns a partial array on failure.
 * deletedAttachment removes matching attachments from the list it owns. clone is shallow, so a
 * copy shares both lists with the original.
 */
package com.DalveFen.Screens.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionPointArray implements Serializable, Cloneable {

    /**
     * Kept as a String and written to JSON as text, not as a number.
     */
    public String minimumSelectionCount;
    public String name;
    public String comments;
    public String type;
    public String commentsType;
    /**
     * Read with equalsIgnoreCase in getJsonArray, so it must be non-null for any point passed to
     * that method.
     */
    public String properWorkingOrder;
    public String commentsMandatoryOnNo;
    public String commentsMandatoryOnNa;
    /**
     * Both lists start empty, so a point built with the no-argument constructor serializes them as
     * empty arrays.
     */
    public List<InspectionFieldTypeOptions> inspectionFieldTypeOptions = new ArrayList<>();
    public List<Attachment> attachments = new ArrayList<>();

    public InspectionPointArray() {
    }

    /**
     * Stores the passed list references directly without copying them, so later changes to the
     * caller's lists also show up here.
     */
    public InspectionPointArray(String minimumSelectionCount, String name, String comments, String type, String commentsType, String properWorkingOrder, String commentsMandatoryOnNo, String commentsMandatoryOnNa, List<InspectionFieldTypeOptions> inspectionFieldTypeOptions, List<Attachment> attachments) {
        this.name = name;
        this.minimumSelectionCount = minimumSelectionCount;
        this.comments = comments;
        this.type = type;
        this.commentsType = commentsType;
        this.properWorkingOrder = properWorkingOrder;
        this.commentsMandatoryOnNo = commentsMandatoryOnNo;
        this.commentsMandatoryOnNa = commentsMandatoryOnNa;
        this.inspectionFieldTypeOptions = inspectionFieldTypeOptions;
        this.attachments = attachments;
    }

    /**
     * Writes the same keys as getJsonArray, except that proper_working_order is written unchanged,
     * with no "-1" to "N/A" mapping. It returns null if any put fails.
     */
    public JSONObject getJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("comments", comments);
            jsonObject.put("type", type);
            jsonObject.put("comments_type", commentsType);
            jsonObject.put("proper_working_order", properWorkingOrder);
            jsonObject.put("comments_mandatory_on_no", commentsMandatoryOnNo);
            jsonObject.put("comments_mandatory_on_na", commentsMandatoryOnNa);
            jsonObject.put("minimum_selection_count", minimumSelectionCount);
            jsonObject.put("field_type_options", InspectionFieldTypeOptions.getJsonArray(inspectionFieldTypeOptions));
            jsonObject.put("attachments", Attachment.getJsonArray(attachments));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * InspectionSectionDetails.getJsonObject uses this method, so the "N/A" mapping applies to
     * points serialized as part of a section. A JSONException stops the loop, and the array then
     * holds only the points done so far.
     */
    public static JSONArray getJsonArray(List<InspectionPointArray> inspectionPointArrayList) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (InspectionPointArray pointArray : inspectionPointArrayList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", pointArray.getName());
                jsonObject.put("comments", pointArray.getComments());
                jsonObject.put("type", pointArray.getType());
                jsonObject.put("comments_type", pointArray.getCommentsType());
                // "-1" stands for a point marked as not applicable
                if (pointArray.getProperWorkingOrder().equalsIgnoreCase("-1")) {
                    jsonObject.put("proper_working_order", "N/A");
                } else {
                    jsonObject.put("proper_working_order", pointArray.getProperWorkingOrder());
                }
                jsonObject.put("comments_mandatory_on_no", pointArray.getCommentsMandatoryOnNo());
                jsonObject.put("comments_mandatory_on_na", pointArray.getCommentsMandatoryOnNa());
                jsonObject.put("minimum_selection_count", pointArray.minimumSelectionCount);
                jsonObject.put("field_type_options", InspectionFieldTypeOptions.getJsonArray(pointArray.getInspectionFieldTypeOptions()));
                jsonObject.put("attachments", Attachment.getJsonArray(pointArray.getAttachments()));
                jsonArray.put(jsonObject);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public String getName() {
        return name;
    }

    public String getCommentsMandatoryOnNa() {
        return commentsMandatoryOnNa;
    }

    public void setCommentsMandatoryOnNa(String commentsMandatoryOnNa) {
        this.commentsMandatoryOnNa = commentsMandatoryOnNa;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommentsType() {
        return commentsType;
    }

    public void setCommentsType(String commentsType) {
        this.commentsType = commentsType;
    }

    public String getProperWorkingOrder() {
        return properWorkingOrder;
    }

    public void setProperWorkingOrder(String properWorkingOrder) {
        this.properWorkingOrder = properWorkingOrder;
    }

    public String getCommentsMandatoryOnNo() {
        return commentsMandatoryOnNo;
    }

    public void setCommentsMandatoryOnNo(String commentsMandatoryOnNo) {
        this.commentsMandatoryOnNo = commentsMandatoryOnNo;
    }

    public List<InspectionFieldTypeOptions> getInspectionFieldTypeOptions() {
        return inspectionFieldTypeOptions;
    }

    public void setInspectionFieldTypeOptions(List<InspectionFieldTypeOptions> inspectionFieldTypeOptions) {
        this.inspectionFieldTypeOptions = inspectionFieldTypeOptions;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * First collects the matches, then removes them. Removing inside the for-each over the same
     * list would throw ConcurrentModificationException. Each stored attachment whose cloud id is
     * not -1 is matched by cloud id; the others are matched by local id. For example, take a
     * stored A with cloud 7 and a stored B with cloud -1 and local 3. An argument with cloud 7 and
     * local 3 matches both, so both are removed. The return value is the result of the last remove
     * only, and it is false when nothing matched.
     */
    public boolean deletedAttachment(Attachment attachment) {
        boolean deleted = false;
        List<Attachment> removeList = new ArrayList<>();
        for (Attachment attachment1 : this.attachments) {
            if (attachment1.getCloudId() != -1) {
                if (attachment.getCloudId() == attachment1.getCloudId())
                    removeList.add(attachment1);
            } else {
                if (attachment1.getLocalId() == attachment.getLocalId())
                    removeList.add(attachment1);
            }
        }
        for (Attachment attachment1 : removeList)
            deleted = attachments.remove(attachment1);

        return deleted;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
