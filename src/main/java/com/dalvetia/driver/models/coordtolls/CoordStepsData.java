/*
 * Holds one route step, its encoded polyline, road name and duration, set once by the constructor.
 */
package com.dalvetia.driver.models.coordtolls;

public class CoordStepsData {

    String encoded_polyline;
    String road_name;
    int duration;

    public CoordStepsData(String encoded_polyline, String road_name, int duration) {
        this.encoded_polyline = encoded_polyline;
        this.road_name = road_name;
        this.duration = duration;
    }
}
