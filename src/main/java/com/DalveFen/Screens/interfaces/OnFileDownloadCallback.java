package com.DalveFen.Screens.interfaces;

import android.net.Uri;

/** A file (report) downloaded by RequestMaker. */
public interface OnFileDownloadCallback {
    void onCompleted(byte[] bytes, Uri outputFileUri, boolean status);
}
