/*
 * Single callback that hands the implementer a received string through onReceiveOTP.
 */
package com.dalvetia.driver.interfaces;

public interface SmsReceivedHandler {
  public void onReceiveOTP(String string);
}
