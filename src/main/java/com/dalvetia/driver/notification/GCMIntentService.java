package com.dalvetia.driver.notification;

import android.media.Ringtone;

/**
 * Push handling: the ring that announces a new ride request.
 */
public class GCMIntentService {
    static Ringtone ringtone;

    public static void stopRing() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        ringtone = null;
    }
}
