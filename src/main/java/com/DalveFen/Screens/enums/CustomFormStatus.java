package com.DalveFen.Screens.enums;

public enum CustomFormStatus {
    NONE,
    SAVED_FOR_DRAFTS,
    SUBMITTED;

    public static CustomFormStatus getValueOf(String value) {
        for (CustomFormStatus customFormStatus : values()) {
            if (customFormStatus.name().equalsIgnoreCase(value)) {
                return customFormStatus;
            }
        }
        return NONE;
    }

}
