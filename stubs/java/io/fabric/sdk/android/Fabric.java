// Stand-in for Fabric (a crash-report service, not served): with() only keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... given) {
        kits = given;
    }
}
