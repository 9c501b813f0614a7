/*
 * Groups a departure time, one vehicle record and a list of route steps.
 */
package com.dalvetia.driver.models.coordtolls;

import java.util.ArrayList;

public class RequestBody1 {

    String departure_time;
    CoordVehicleData vehicle;
    ArrayList<CoordStepsData> steps;

    public RequestBody1(String departure_time, CoordVehicleData vehicle, ArrayList<CoordStepsData> steps) {
        this.departure_time = departure_time;
        this.vehicle = vehicle;
        // The list is kept by reference, so later caller changes show here.
        this.steps = steps;
    }
}
