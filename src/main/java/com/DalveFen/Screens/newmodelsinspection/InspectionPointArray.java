/*
 * Models one inspection point as Gson reads it, keeping every flag and count as the string
 * received rather than parsing it. Each point carries its option list and its attachments. Both
 * lists start empty, so a point built with the no-arg constructor can be filled in place. The
 * point can drop attachments by id through deletedAttachment, which changes the attachments list
 * in place.
 */
package com.DalveFen.Screens.newmodelsinspection;

import com.DalveFen.Screens.models.Attachment;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InspectionPointArray implements Serializable {

    @SerializedName("name")
    @Expose
    public String name;

    /**
     * Has no getter or setter, so callers use the public field directly. The full constructor
     * takes it as its first argument, ahead of name.
     */
    @SerializedName("minimum_selection_count")
    @Expose
    public String minimumSelectionCount;

    @SerializedName("comments")
    @Expose
    public String comments;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("comments_type")
    @Expose
    public String commentsType;

    @SerializedName("proper_working_order")
    @Expose
    public String properWorkingOrder;

    @SerializedName("comments_mandatory_on_no")
    @Expose
    public String commentsMandatoryOnNo;

    @SerializedName("comments_mandatory_on_na")
    @Expose
    public String commentsMandatoryOnNa;

    @SerializedName("field_type_options")
    @Expose
    public List<InspectionFieldTypeOptions> inspectionFieldTypeOptions = new ArrayList<InspectionFieldTypeOptions>();

    @SerializedName("attachments")
    @Expose
    public List<Attachment> attachments = new ArrayList<Attachment>();

    public InspectionPointArray(){}

    /**
     * Stores the given lists themselves rather than copies, so later changes by the caller show up
     * in this point. Passing null replaces the empty defaults with null.
     */
    public InspectionPointArray(String minimumSelectionCount,String name, String comments, String type, String commentsType, String properWorkingOrder, String commentsMandatoryOnNo, String commentsMandatoryOnNa, List<InspectionFieldTypeOptions> inspectionFieldTypeOptions, List<Attachment> attachments) {
        this.name = name;
        this.minimumSelectionCount=minimumSelectionCount;
        this.comments = comments;
        this.type = type;
        this.commentsType = commentsType;
        this.properWorkingOrder = properWorkingOrder;
        this.commentsMandatoryOnNo = commentsMandatoryOnNo;
        this.commentsMandatoryOnNa = commentsMandatoryOnNa;
        this.inspectionFieldTypeOptions = inspectionFieldTypeOptions;
        this.attachments = attachments;
    }

    public String getCommentsMandatoryOnNa() {
        return commentsMandatoryOnNa;
    }

    public void setCommentsMandatoryOnNa(String commentsMandatoryOnNa) {
        this.commentsMandatoryOnNa = commentsMandatoryOnNa;
    }

    public String getName() {
        return name;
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
     * Removes every stored attachment that matches the argument and returns the result of the last
     * remove call, which is false when nothing matched. A stored attachment whose cloud id is not
     * -1 is matched by cloud id; otherwise it is matched by local id. For example, with stored
     * attachments (cloud 5) and (cloud -1, local 3), an argument with cloud 5 and local 3 matches
     * both, and both are removed. The attachments list and the argument must be non-null.
     */
    public boolean deletedAttachment(Attachment attachment) {
        // Matches are gathered first and removed in a second loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        List<Attachment> attachmentsArray = new ArrayList<Attachment>();
        for (Attachment a : this.attachments) {
            if (a.getCloudId() != -1) {
                if (attachment.getCloudId() == a.getCloudId()) {
                    attachmentsArray.add(a);
                }
            } else {
                if (a.getLocalId() == attachment.getLocalId()) {
                    attachmentsArray.add(a);
                }
            }
        }

        boolean deleted = false;
        for (Attachment a : attachmentsArray) {
            deleted = this.attachments.remove(a);
        }
        return deleted;
    }
}
