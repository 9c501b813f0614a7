/*
 * Record of the customer and payment outcome at ride end, held in public fields and filled once by
 * the constructor.
 */
package com.dalvetia.driver.models;

public class EndRideCustomerInfo {

    public String name;
    public String image, userId;
    public double toPay;
    public int isPaymentSucessfull;
    public int paymentMethod;
    public String engagementId;
    public int defaulterFlag;

    /**
     * Parameter order differs from field order: id lands in userId, and engagementId is fourth,
     * between id and toPay, so positional callers must follow this signature.
     */
    public EndRideCustomerInfo(String name, String image, String id, String engagementId, double toPay, int isPaymentSuccessful, int paymentMethod, int defaulterFlag) {
        this.name = name;
        this.image = image;
        userId = id;
        this.toPay = toPay;
        this.isPaymentSucessfull=isPaymentSuccessful;
        this.paymentMethod=paymentMethod;
        this.defaulterFlag = defaulterFlag;
        this.engagementId = engagementId;
    }
}
