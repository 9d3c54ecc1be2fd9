// Stand-in for Google Play services' location API (com.google.android.gms.location), which needs
// Google Play services on the device: hands out a client over Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
