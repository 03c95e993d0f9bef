/*
 * Ways of signing up or logging in, plus NOT_LOGIN for none.
 */
package com.DalveFen.Screens.enums;

public enum LoginType {
    EMAIL_SIGNUP,
    EMAIL_LOGIN,
    GMAIL_LOGIN,
    FB_LOGIN,
    TOUCH_LOGIN,
    LOGIN_WITH_CODE,
    NOT_LOGIN
}
