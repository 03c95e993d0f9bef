/*
 * A two-state run flag: started or stopped.
 */
package com.DalveFen.Screens.enums;

public enum Status {
    STARTED,
    STOPPED;


}
