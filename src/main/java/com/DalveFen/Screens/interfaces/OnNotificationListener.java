package com.DalveFen.Screens.interfaces;

/** Registered with MyFcmListenerService to hear of push notifications. */
public interface OnNotificationListener {
}
