/*
 * Listens to the GPS and network providers on the main looper at the given interval, with no
 * minimum distance. It keeps the latest fix and passes each new one, with the priority given at
 * construction, to the Context if that Context implements LocationUpdate. Only providers enabled
 * at construction are registered, and the starting fix is the newest cached location among them. A
 * missing permission is caught separately for each provider. destroy unregisters the listener from
 * every provider at once.
 */
package com.dalvetia.driver.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the device's position through the platform LocationManager, every interval
 * milliseconds, and hands each fix to the LocationUpdate that created it.
 */
public class LocationFetcher implements LocationListener {
    private final LocationManager manager;
    private final LocationUpdate update;
    private final int priority;
    private Location last;

    public LocationFetcher(Context context, long interval, int priority) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A Context that does not implement LocationUpdate gets no callbacks, and fixes are then
        // only stored for the getters.
        this.update = context instanceof LocationUpdate ? (LocationUpdate) context : null;
        this.priority = priority;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    // A minimum distance of 0 makes updates depend on time only, and the main
                    // looper makes the callbacks run on the UI thread.
                    manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
                    Location known = manager.getLastKnownLocation(provider);
                    // Of the two cached fixes, the one with the later getTime wins, whatever its
                    // accuracy.
                    if (known != null && (last == null || known.getTime() > last.getTime())) {
                        last = known;
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public double getLatitude() {
        // Both getters return 0 until some fix exists, so at that point the position reads as (0,
        // 0).
        return last == null ? 0 : last.getLatitude();
    }

    public double getLongitude() {
        return last == null ? 0 : last.getLongitude();
    }

    public void destroy() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix from either provider replaces the stored one, without comparing age or accuracy.
        last = location;
        if (update != null) {
            update.onLocationChanged(location, priority);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
