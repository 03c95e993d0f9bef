package com.DalveFen.Screens.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Count badge on the launcher icon, for launchers that take the badge broadcasts
 * (Samsung/LG and other launchers, Sony).
 */
public class BadgeUtils {

    /**
     * Shows the count on the app icon.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);

        Intent sonyIntent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        sonyIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(sonyIntent);
    }

    /**
     * Removes the count from the app icon.
     */
    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    /** Class name of this app's launcher activity, null when there is none. */
    private static String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfos.isEmpty()) {
            return null;
        }
        return resolveInfos.get(0).activityInfo.name;
    }
}
