/*
 * Plan action kinds, normal or fleet, each with a link variant.
 */
package com.DalveFen.Screens.enums;

public enum PlanActionType {
    NONE, NORMAL, NORMAL_LINK, FLEET, FLEET_LINK
}
