package com.DalveFen.Screens.interfaces;

/** Number of records a provider inserted or updated. */
public interface OnRecordUpdateCallback {
    void onResult(int updatedCount);
}
