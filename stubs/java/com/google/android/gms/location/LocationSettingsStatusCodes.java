// Stand-in for Google Play services location's LocationSettingsStatusCodes. Written from the
// app's calls only; the shared codes (RESOLUTION_REQUIRED...) come from the real CommonStatusCodes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /** The settings are off and no dialog can fix them here. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
