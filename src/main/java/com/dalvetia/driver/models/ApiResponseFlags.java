/*
 * Maps each named kind of answer to the number the server sends; getOrdinal returns that number,
 * not the enum's position.
 */
package com.dalvetia.driver.models;

/**
 * The "flag" codes of the server's answers.
 */
public enum ApiResponseFlags {
    ACTIVE_REQUESTS(1), ENGAGEMENT_DATA(2), DRIVER_END_RIDE_SCREEN(3), INVALID_ACCESS_TOKEN(101);

    private final int ordinal;

    ApiResponseFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
