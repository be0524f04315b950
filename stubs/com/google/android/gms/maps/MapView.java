// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout that owns one GoogleMap. The lifecycle calls the app forwards to it have
 * nothing to do here.
 */
public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap();
        map.setView(this);
    }

    /** Used by SupportMapFragment, whose map exists before its view. */
    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.setView(this);
    }

    /** Posts callback.onMapReady(map) to the main thread, so it runs after the caller returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        postMapReady(map, callback);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    static void postMapReady(final GoogleMap map, final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
