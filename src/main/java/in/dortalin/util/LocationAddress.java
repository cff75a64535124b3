/*
 * Turns a latitude and longitude into a one-line address on a new worker thread. The result comes
 * back as a Message sent to the caller's Handler, so the reply is handled on that handler's
 * thread.
 */
package in.dortalin.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding off the main thread.
 */
public class LocationAddress {

    /**
     * Replies to handler with what 1 and the address text under "address", or with what 0 when no
     * address was found.
     */
    public void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        // A new thread on each call, because Geocoder lookups block and may go to the network.
        new Thread(() -> {
            String result = null;
            try {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // At most one result is asked for; only the best match is used.
                List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    StringBuilder sb = new StringBuilder();
                    // getMaxAddressLineIndex is -1 when there are no lines, so the loop is
                    // skipped. Two lines such as "12 Main St" and "Springfield" give "12 Main St,
                    // Springfield".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            sb.append(", ");
                        }
                        sb.append(address.getAddressLine(i));
                    }
                    // An empty line list falls back to the locality, which may itself be null. A
                    // null result is then sent as what 0.
                    result = sb.length() > 0 ? sb.toString() : address.getLocality();
                }
            } catch (Exception e) {
                // Any failure, such as no network or no geocoder service, is only logged. It
                // leaves result null, so the caller still gets a reply.
                Log.e("LocationAddress", "Unable to get address: " + e.getMessage());
            }
            // Message.obtain(handler) sets the target, which sendToTarget needs.
            Message message = Message.obtain(handler);
            if (result != null) {
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("address", result);
                message.setData(bundle);
            } else {
                message.what = 0;
            }
            message.sendToTarget();
        }).start();
    }
}
