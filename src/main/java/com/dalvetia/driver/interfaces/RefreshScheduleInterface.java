/*
 * Single no-argument callback that the implementer fulfils through refreshSchedule.
 */
package com.dalvetia.driver.interfaces;

public interface RefreshScheduleInterface {
  public void refreshSchedule();
}
