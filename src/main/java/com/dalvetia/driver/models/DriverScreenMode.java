/*
 * Seven screen states for the driver flow, with no attached data.
 */
package com.dalvetia.driver.models;

public enum DriverScreenMode
{
  D_INITIAL, D_REQUEST_ACCEPT, D_START_RIDE, D_IN_RIDE, D_RIDE_END, D_SEARCH, D_RIDE_COMPLETE
}
