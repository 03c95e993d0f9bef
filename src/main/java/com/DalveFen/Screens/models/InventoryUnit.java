package com.DalveFen.Screens.models;

/**
 * An inventory unit of the server's unit_list (getAllUnitList).
 */
public class InventoryUnit {

    private final String unitId;
    private final String unitName;

    public InventoryUnit(String unitId, String unitName) {
        this.unitId = unitId;
        this.unitName = unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }
}
