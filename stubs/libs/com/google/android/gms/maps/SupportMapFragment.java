// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is a MapView placeholder.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }

    /** The fragment's map; usable at once, it is drawn once the fragment has its view. */
    public GoogleMap getMap() {
        // Never null here; the library's getMap can return null.
        return map;
    }
}
