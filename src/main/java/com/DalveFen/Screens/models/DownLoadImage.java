/*
 * Carries a cloud id, an attachment URL and an updated-date string as one read-only value. The
 * constructor is the only place they are set, and the date stays an unparsed string.
 */
package com.DalveFen.Screens.models;

public class DownLoadImage {

    private long cloudId;
    private String attachmentUrl;
    private String updatedDate;

    public DownLoadImage(long clId, String attachmentUrl, String updatedDate) {
        this.cloudId = clId;
        this.attachmentUrl = attachmentUrl;
        this.updatedDate = updatedDate;
    }

    public long getCloudId() {
        return cloudId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
