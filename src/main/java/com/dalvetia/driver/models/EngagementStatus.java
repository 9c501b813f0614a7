/*
 * Engagement states carrying the fixed codes 1 to 3 from getOrdinal, unlike Enum.ordinal's 0 to 2.
 */
package com.dalvetia.driver.models;

public enum EngagementStatus {
    ACCEPTED(1), STARTED(2), ENDED(3);

    private int ordinal;

    EngagementStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
