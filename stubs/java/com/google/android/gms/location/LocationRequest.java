// Stand-in for Google Play services location's LocationRequest (the pre-AndroidX library is not
// used here: its Play services backend is missing on the host). Written from the app's calls only.
package com.google.android.gms.location;

/**
 * How often the app wants fixes. The stand-in's FusedLocationProviderClient passes the fastest
 * interval on to LocationManager as the least time between fixes.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;

    public LocationRequest() {
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Accepted and ignored: the stand-in asks every GPS and network provider. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** The least time between two fixes: the fastest interval, or the interval when unset. */
    long getMinUpdateMillis() {
        return fastestInterval > 0 ? fastestInterval : interval;
    }
}
