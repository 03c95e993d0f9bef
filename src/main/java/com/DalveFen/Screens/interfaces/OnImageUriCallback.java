package com.DalveFen.Screens.interfaces;

import android.net.Uri;

/** Local Uri of one image, and whether it could be had. */
public interface OnImageUriCallback {
    void onResult(Uri uri, boolean success);
}
