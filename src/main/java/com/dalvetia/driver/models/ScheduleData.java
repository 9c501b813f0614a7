/*
 * Holds one scheduled ride exactly as its caller builds it. The constructor sets every field and
 * the class offers only getters, so nothing here changes a ride after it is built.
 */
package com.dalvetia.driver.models;

import java.util.Date;

/**
 * One scheduled ride. status: 0 processed (pending), 1 accepted, 2 rejected, 3 cancelled.
 */
public class ScheduleData {
    /**
     * status uses the codes in the class comment; carType is passed through as given.
     */
    int scheduleId, carType, status;
    String date, dropLocation, pickupLocation;
    /**
     * A Date the caller passes alongside the ride's own date text; nothing in this class compares
     * the two.
     */
    Date currentDate;

    public ScheduleData(int scheduleId, String date, String dropLocation, String pickupLocation, int carType,
                        int status, Date currentDate) {
        this.scheduleId = scheduleId;
        this.date = date;
        this.dropLocation = dropLocation;
        this.pickupLocation = pickupLocation;
        this.carType = carType;
        this.status = status;
        this.currentDate = currentDate;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public String getDate() {
        return date;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public String getDropLocation() {
        return dropLocation;
    }

    public int getCarType() {
        return carType;
    }

    public int getStatus() {
        return status;
    }

    public Date getCurrentDate() {
        return currentDate;
    }
}
