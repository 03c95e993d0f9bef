/*
 * Which spinner is in use: type, year or status.
 */
package com.DalveFen.Screens.enums;

public enum SpinnerView {
    type,
    year,
    status
}
