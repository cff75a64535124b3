// Stand-in for Google Play services location's LocationCallback. Written from the app's calls
// only (HomeActivity subclasses it and calls super.onLocationResult).
package com.google.android.gms.location;

/**
 * Receives the fixes requested through FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
