/*
 * Single callback contract: an implementer supplies goToSchedule, which takes no arguments and
 * returns nothing.
 */
package com.dalvetia.driver.interfaces;

public interface AlertsToScheduleInterface
{
    public void goToSchedule();
}
