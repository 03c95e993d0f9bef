/*
 * Steps of the login and sign-up flow, including sending a code.
 */
package com.DalveFen.Screens.enums;

public enum LoginAndSignupState {
    LOGIN,
    SIGN_UP_WITH_CATEGORY,
    SIGN_UP_PERSONAL,
    SIGN_UP_FLEET_MANAGMENT,
    SIGN_UP_FLEET_DRIVER,
    SEND_CODE
}
