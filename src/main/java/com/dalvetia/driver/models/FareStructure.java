package com.dalvetia.driver.models;

/**
 * How a fare is worked out: a fixed part covering the first distance and time, then per km and
 * per minute, and waiting per minute past its threshold.
 */
public class FareStructure {
    public double fixedFare, thresholdDistance, farePerKm, farePerMin, waitFarePerMin, thresholdTime, waitThresholdTime;

    public FareStructure(double fixedFare, double thresholdDistance, double farePerKm, double farePerMin,
                         double waitFarePerMin, double thresholdTime, double waitThresholdTime) {
        this.fixedFare = fixedFare;
        this.thresholdDistance = thresholdDistance;
        this.farePerKm = farePerKm;
        this.farePerMin = farePerMin;
        this.waitFarePerMin = waitFarePerMin;
        this.thresholdTime = thresholdTime;
        this.waitThresholdTime = waitThresholdTime;
    }
}
