/*
 * Receives the push token that DeviceTokenGenerator obtains, on its worker thread.
 */
package com.dalvetia.driver.utils;

public interface IDeviceTokenReceiver {
    void deviceTokenReceived(String regId);
}
