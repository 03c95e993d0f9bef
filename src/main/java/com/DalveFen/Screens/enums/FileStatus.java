/*
 * Sync states of a stored file, parsed leniently from text.
 */
package com.DalveFen.Screens.enums;

import android.text.TextUtils;

public enum FileStatus {
    DELETED, SYNCED, NOT_SYNCED, TEMP_CREATED, EMPTY;


    public static FileStatus getValueOf(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // "1" is accepted as SYNCED besides exact constant names.
                if (value.equalsIgnoreCase("1")) {
                    return SYNCED;
                } else {
                    return FileStatus.valueOf(value);
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Empty, null or unknown text falls back to TEMP_CREATED.
        return TEMP_CREATED;

    }


}
