/*
 * Builds an Android notification channel from the given id, display name and importance level.
 */
package com.DalveFen.Screens.sync;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel create(
            String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
