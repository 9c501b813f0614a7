/*
 * Holds one alert as its caller builds it: the constructor sets every field and no setter follows.
 * Only some fields have getters, and isRead and driverId are not among them.
 */
package com.dalvetia.driver.models;

/**
 * One alert for the driver. flag 0 is a notice, 1 concerns a scheduled ride on multiDate, 2 a
 * favourite-driver request.
 */
public class Alerts {
    long alertId, driverId;
    int isRead, flag;
    /**
     * createdAt and multiDate keep the server's date text; nothing here parses them.
     */
    String subject, message, createdAt, multiDate;

    public Alerts(long alertId, long driverId, int isRead, int flag, String subject, String message,
                  String createdAt, String multiDate) {
        this.alertId = alertId;
        this.driverId = driverId;
        this.isRead = isRead;
        this.flag = flag;
        this.subject = subject;
        this.message = message;
        this.createdAt = createdAt;
        this.multiDate = multiDate;
    }

    public long getAlertId() {
        return alertId;
    }

    public int getFlag() {
        return flag;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getMultiDate() {
        return multiDate;
    }
}
