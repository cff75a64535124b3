// Stand-in for Firebase Instance ID's InstanceIdResult (the pre-AndroidX firebase-iid is not served
// by the registries). Written from the app's calls only.
package com.google.firebase.iid;

public interface InstanceIdResult {

    /** The push token of this install. */
    String getToken();
}
