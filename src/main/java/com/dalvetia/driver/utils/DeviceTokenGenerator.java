/*
 * Registers the app with Google Cloud Messaging on a new thread and passes the token to the
 * receiver, which is called on that worker thread, not the main one.
 */
package com.dalvetia.driver.utils;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Gets the device's push token off the main thread and hands it to the receiver there.
 */
public class DeviceTokenGenerator {
    private static final String SENDER_ID = "dalvetia-driver";
    private final Context context;

    public DeviceTokenGenerator(Context context) {
        // Keeping the application context means the thread does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public void generateDeviceToken(Context context, final IDeviceTokenReceiver receiver) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = "";
                try {
                    token = GoogleCloudMessaging.getInstance(DeviceTokenGenerator.this.context).register(SENDER_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The receiver is called even when register throws, and then gets the token at its
                // initial value.
                receiver.deviceTokenReceived(token);
            }
        }).start();
    }
}
