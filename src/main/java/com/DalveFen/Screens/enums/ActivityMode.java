/*
 * Three modes, add, edit and view; the enum declares Serializable.
 */
package com.DalveFen.Screens.enums;

import java.io.Serializable;

public enum ActivityMode implements Serializable {
    ADD,
    EDIT,
    VIEW
}
