/*
 * Holds vehicle details, an axle count, motorcycle flag and minimum occupancy, all set by the
 * constructor.
 */
package com.dalvetia.driver.models.coordtolls;

public class CoordVehicleData {

    int axles;
    boolean motorcycle;
    int min_occupancy;

    public CoordVehicleData(int axles, boolean motorcycle, int min_occupancy) {
        this.axles = axles;
        this.motorcycle = motorcycle;
        this.min_occupancy = min_occupancy;
    }
}
