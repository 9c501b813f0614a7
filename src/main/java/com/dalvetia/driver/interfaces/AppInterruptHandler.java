/*
 * Seven callbacks with no result that an implementer supplies; three take no arguments, four take
 * a string, and onCancelRideRequest also takes a boolean.
 */
package com.dalvetia.driver.interfaces;

public interface AppInterruptHandler
{
    public void onNewRideRequest();
    public void showMessage(String string);
    public void onChangeStatePushReceived();
    public void onCancelRideRequest(String msg, boolean showInAlert);
    public void onRideRequestTimeout(String msg);
    public void forceStateChange();
    public void setupRideTip(String msg);

}
