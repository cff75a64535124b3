// Stand-in for Google Play services location's LocationSettingsResponse. The app reads nothing
// from it; it is the result of a successful SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
