/*
 * Mutable record of one trip for display. It holds pickup and drop-off times and addresses, car
 * type, and ride time and distance as strings, plus the trip id and a set of fare components as
 * doubles. One positional constructor fills every field, and paired accessors read or replace
 * them. No totals are computed here, so each amount is whatever the caller supplied.
 */
package com.dalvetia.driver.models;

public class Trips {
  /**
   * startTime and pickupTime are separate fields, each set from its own constructor argument.
   */
  String startTime, dropoffTime, destinationAddress, pickUpAddress, carType, pickupTime, ride_time, ride_distance;
  /**
   * Trip id, exposed through getEngagementId and setEngagementId rather than under its own name.
   */
  int session_id;
  /**
   * Independent amounts; nothing here checks that the components add up to actualFare or
   * paytoDriver.
   */
  double salesTax, blackCarFund, actualFare, tollAmount, driverServiceFee, tipPaid, timeFare, distanceFare, paytoDriver, congestion_fees;

  /**
   * Nineteen positional arguments whose order does not follow the field declarations: actualFare
   * comes third, and blackCarFund is sixth, before salesTax at seventh. Many neighbouring
   * parameters share a type, so swapping two doubles or two strings still compiles and silently
   * stores the wrong value.
   */
  public Trips(String startTime, String dropoffTime, double actualFare, String destinationAddress, String pickUpAddress, double blackCarFund, double salesTax, String carType, int session_id, String pickupTime, double paytoDriver, double distanceFare, double timeFare, double tipPaid, double tollAmount, double driverServiceFee, String ride_time, String ride_distance, double congestion_fees) {
    this.startTime = startTime;
    this.dropoffTime = dropoffTime;
    this.actualFare = actualFare;
    this.destinationAddress = destinationAddress;
    this.pickUpAddress = pickUpAddress;
    this.blackCarFund = blackCarFund;
    this.salesTax = salesTax;
    this.carType = carType;
    this.session_id = session_id;
    this.pickupTime = pickupTime;
    this.paytoDriver = paytoDriver;
    this.distanceFare = distanceFare;
    this.timeFare = timeFare;
    this.tipPaid = tipPaid;
    this.tollAmount = tollAmount;
    this.driverServiceFee = driverServiceFee;
    this.ride_time = ride_time;
    this.ride_distance = ride_distance;
    this.congestion_fees = congestion_fees;
  }

  public double getCongestion_fees() {
    return congestion_fees;
  }

  public void setCongestion_fees(double congestion_fees) {
    this.congestion_fees = congestion_fees;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getDropoffTime() {
    return dropoffTime;
  }

  public void setDropoffTime(String dropoffTime) {
    this.dropoffTime = dropoffTime;
  }

  public double getSalesTax() {
    return salesTax;
  }

  public void setSalesTax(double salesTax) {
    this.salesTax = salesTax;
  }


  public String getDestinationAddress() {
    return destinationAddress;
  }

  public void setDestinationAddress(String destinationAddress) {
    this.destinationAddress = destinationAddress;
  }

  public String getPickUpAddress() {
    return pickUpAddress;
  }

  public void setPickUpAddress(String pickUpAddress) {
    this.pickUpAddress = pickUpAddress;
  }


  public double getBlackCarFund() {
    return blackCarFund;
  }

  public void setBlackCarFund(double blackCarFund) {
    this.blackCarFund = blackCarFund;
  }

  public String getPickupTime() {
    return pickupTime;
  }

  public void setPickupTime(String pickupTime) {
    this.pickupTime = pickupTime;
  }

  public double getActualFare() {
    return actualFare;
  }

  public void setActualFare(double actualFare) {
    this.actualFare = actualFare;
  }


  public String getCarType() {
    return carType;
  }

  public void setCarType(String carType) {
    this.carType = carType;
  }

  /**
   * Returns session_id, so the engagement id and the trip's session id are the same field here.
   */
  public int getEngagementId() {
    return session_id;
  }

  public void setEngagementId(int session_id) {
    this.session_id = session_id;
  }

  public double getPaytoDriver() {
    return paytoDriver;
  }

  public void setPaytoDriver(double paytoDriver) {
    this.paytoDriver = paytoDriver;
  }

  public double getDistanceFare() {
    return distanceFare;
  }

  public void setDistanceFare(double distanceFare) {
    this.distanceFare = distanceFare;
  }

  public double getTimeFare() {
    return timeFare;
  }

  public void setTimeFare(double timeFare) {
    this.timeFare = timeFare;
  }

  public double getTipPaid() {
    return tipPaid;
  }

  public void setTipPaid(double tipPaid) {
    this.tipPaid = tipPaid;
  }

  public double getTollAmount() {
    return tollAmount;
  }

  public void setTollAmount(double tollAmount) {
    this.tollAmount = tollAmount;
  }

  public double getDriverServiceFee() {
    return driverServiceFee;
  }

  public void setDriverServiceFee(double driverServiceFee) {
    this.driverServiceFee = driverServiceFee;
  }

  /**
   * Camel-case accessor over the underscore field ride_time; getRideDistance does the same for
   * ride_distance.
   */
  public String getRideTime() {
    return ride_time;
  }

  public void setRideTime(String rideTime) {
    ride_time = rideTime;
  }

  public String getRideDistance() {
    return ride_distance;
  }

  public void setRideDistance(String rideDistance) {
    ride_distance = rideDistance;
  }
}
