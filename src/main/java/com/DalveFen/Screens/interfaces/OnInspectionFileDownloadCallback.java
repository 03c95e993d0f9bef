package com.DalveFen.Screens.interfaces;

import android.net.Uri;

/** An inspection report downloaded by RequestMaker. */
public interface OnInspectionFileDownloadCallback {
    void onCompleted(byte[] bytes, Uri outputFileUri, boolean status);
}
