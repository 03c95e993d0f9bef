package com.DalveFen.Screens.interfaces;

/** Progress of UploadAttachments. */
public interface OnUploadAttachmentListener {
    void onProgress(int current, int total);

    void onCompleted();
}
