package com.DalveFen.Screens.interfaces;

import android.net.Uri;

import java.util.ArrayList;

/** Local Uris of a record's images. */
public interface OnImageUrisCallback {
    void OnResult(ArrayList<Uri> uris);
}
