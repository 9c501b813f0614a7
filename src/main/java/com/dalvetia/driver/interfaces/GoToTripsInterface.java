/*
 * Single callback that hands a ride request id, as an int, to tripDetails.
 */
package com.dalvetia.driver.interfaces;

public interface GoToTripsInterface {
  public void tripDetails(int rideRequestId);
}
