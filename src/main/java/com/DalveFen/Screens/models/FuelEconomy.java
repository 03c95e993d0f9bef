/*
 * Groups a vehicle id, average economy and total spend as strings, with no methods.
 */
package com.DalveFen.Screens.models;

public class FuelEconomy {
    private String vehicleId;
    private String averageEconomy;
    private String totalSpend;
}
