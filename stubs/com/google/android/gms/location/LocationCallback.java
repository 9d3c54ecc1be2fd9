// Stand-in for Google Play services' location API (com.google.android.gms.location), which needs
// Google Play services on the device: receives the locations FusedLocationProviderClient reports.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
