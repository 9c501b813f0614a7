/*
 * Distance helper using the haversine formula on a sphere of the mean Earth radius.
 */
package com.dalvetia.driver.utils.location;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public class MapUtils {
    private static final double EARTH_RADIUS_METERS = 6371000;

    /** Great-circle distance between the two points, in metres. */
    public static double distance(LatLng from, LatLng to, Context context) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) keeps rounding error from pushing asin out of its domain for nearly
        // antipodal points. Two points one degree of latitude apart give 6371000 * pi / 180, about
        // 111195 m.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
