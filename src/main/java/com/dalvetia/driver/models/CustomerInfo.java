/*
 * Plain holder whose public fields callers read and write directly. The constructor sets all of
 * them except schedulePickupTime, which stays "" until a caller sets it.
 */
package com.dalvetia.driver.models;

/**
 * The customer of the ride the driver is on.
 */
public class CustomerInfo {
    public String userId, name, image, phoneNumber;
    public double rating;
    public int freeRide;
    public String schedulePickupTime = "";

    public CustomerInfo(String userId, String name, String image, String phoneNumber, double rating, int freeRide) {
        this.userId = userId;
        this.name = name;
        this.image = image;
        this.phoneNumber = phoneNumber;
        this.rating = rating;
        this.freeRide = freeRide;
    }
}
