package com.DalveFen.Screens.interfaces;

/** Whether a provider deleted the record. */
public interface OnRecordDeleteCallback {
    void onResult(boolean isDeleted);
}
