package com.DalveFen.Screens.interfaces;

/** A sync is starting. */
public interface OnSyncListener {
    void onSyncStart();
}
