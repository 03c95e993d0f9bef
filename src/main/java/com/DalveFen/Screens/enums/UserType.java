/*
 * Account roles: user, manager, driver or fleet user.
 */
package com.DalveFen.Screens.enums;

public enum UserType {
    USER,
    MANAGER,
    DRIVER,
    FLEET_USER;


}
