/*
 * Single callback that hands the implementer an int alert number through viewAlert.
 */
package com.dalvetia.driver.interfaces;

public interface ViewAlertInterface {
  public void viewAlert(int alertNumber);
}
