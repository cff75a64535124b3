// Stand-in for Google Play services maps' SupportMapFragment (the pre-AndroidX maps library is not
// served by the registries). Written from the app's use only: util/WorkaroundMapFragment extends it
// and adds a view to what onCreateView returns. It shows no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    /** An empty FrameLayout where the map would be drawn. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
