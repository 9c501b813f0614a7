// Stand-in for Google Play services' device check (not served by Maven Central). The host here has
// no Play services to check, so it reports them available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
