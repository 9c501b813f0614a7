/*
 * Mutable record of one incoming ride request: session and customer ids, pickup position, start
 * time, address, customer details, distance and car type. The full constructor also writes the
 * session id into the shared static Data.dEngagementId. Equality treats two requests as the same
 * when either id matches.
 */
package com.dalvetia.driver.models;

import com.google.android.gms.maps.model.LatLng;
import com.dalvetia.driver.contants.Data;

public class DriverRideRequest {
  public String sessionId;
  public String customerId;
  public int carType = 0;
  public LatLng latLng;
  public String startTime;
  public String address;
  public String customerName;
  public String customerImage;
  public int customerRating;
  public double distance;
  public String carName;

  /**
   * Minimal form: latLng defaults to (0,0), and startTime and address default to empty strings.
   * The customer fields stay null and the numbers stay 0. Data.dEngagementId is left untouched.
   */
  public DriverRideRequest(String sessionId, String customerId) {
    this.sessionId = sessionId;
    this.customerId = customerId;
    latLng = new LatLng(0, 0);
    startTime = "";
    address = "";
  }

  public DriverRideRequest(String sessionId, String customerId, LatLng latLng, String startTime, String address, String customerName, String customerImage, int customerRating, double distance, int carType, String carName) {
    this.sessionId = sessionId;
    this.customerId = customerId;
    this.latLng = latLng;
    this.startTime = startTime;
    this.address = address;
    this.customerName = customerName;
    this.customerImage = customerImage;
    this.customerRating = customerRating;
    this.distance = distance;
    this.carType = carType;
    // Side effect on shared static state: the most recently built full request overwrites
    // Data.dEngagementId, even if that request is later discarded.
    Data.dEngagementId = sessionId;
    this.carName = carName;
  }

  @Override
  public String toString() {
    return sessionId + " " + customerId + " " + latLng + " " + startTime;
  }

  /**
   * Matches when either id equals the other request's id ignoring case, so ("s1","c1") equals
   * ("S1","c9"), and customerId is not checked once the session ids match. A null argument, a
   * non-DriverRideRequest argument or a null id on the argument throws inside the try and yields
   * false after printing the stack trace.
   */
  @Override
  public boolean equals(Object obj) {
    try {
      return (((DriverRideRequest) obj).sessionId.equalsIgnoreCase(sessionId) ||
          ((DriverRideRequest) obj).customerId.equalsIgnoreCase(customerId));
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
