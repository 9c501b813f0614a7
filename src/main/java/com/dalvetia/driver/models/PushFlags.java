/*
 * Push message kinds, each tied to a fixed integer code.
 */
package com.dalvetia.driver.models;

public enum PushFlags {
  REQUEST(105), REQUEST_TIMEOUT(1), REQUEST_CANCELLED(109), TIP_PAID(114), RIDE_ACCEPTED_BY_OTHER_DRIVER(103), WAITING_STARTED(9), WAITING_ENDED(10),
  CHANGE_STATE(20), DISPLAY_MESSAGE(21), ACKNOWLEDGEMENT(104), FORCE_END_RIDE(400), MESSAGE_FROM_ADMIN(500), FAVOURITE_ADDED(53),
  SCHEDULE_REQUEST(900), SHOW_MESSAGE(1414);

  private int ordinal;

  PushFlags(int ordinal) {
    this.ordinal = ordinal;
  }

  /**
   * Returns the assigned code, not Enum.ordinal(): REQUEST gives 105 although its position is 0.
   * The codes are unordered, so finding a constant by code means scanning values().
   */
  public int getOrdinal() {
    return ordinal;
  }
}
