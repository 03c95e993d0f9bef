/*
 * Scan modes: reading a bar code or reading text.
 */
package com.DalveFen.Screens.enums;

public enum ScanType {
    BAR_CODE,
    TEXT_READER
}
