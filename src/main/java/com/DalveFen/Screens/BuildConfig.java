package com.DalveFen.Screens;

/**
 * Build constants of the app (what the Android Gradle plugin would generate).
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.DalveFen.Screens";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
