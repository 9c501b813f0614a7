/*
 * Callback that a Context implements to receive each fix from LocationFetcher together with its
 * priority.
 */
package com.dalvetia.driver.utils.location;

import android.location.Location;

public interface LocationUpdate {
    void onLocationChanged(Location location, int priority);
}
