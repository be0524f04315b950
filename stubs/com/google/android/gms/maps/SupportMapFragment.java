// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment that owns one GoogleMap and shows it in a MapView. */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }

    /** Posts callback.onMapReady(map) to the main thread, so it runs after the caller returns. */
    public void getMapAsync(OnMapReadyCallback callback) {
        MapView.postMapReady(map, callback);
    }
}
