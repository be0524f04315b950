// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps what the app puts on the map (polylines, markers, circles), the camera and the map type, so
 * that tests can read them back. Nothing is drawn.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    /** Snapshot size used while the map has no laid-out view. */
    static final int DEFAULT_SNAPSHOT_SIZE = 256;
    /** Plain colour that snapshots are filled with. */
    static final int SNAPSHOT_COLOR = 0xffe5e3df;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private View view;

    /** A map with no view; MapView and SupportMapFragment each make their own. */
    public GoogleMap() {
    }

    /** The view whose size snapshots take. */
    void setView(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    /** Moves at once, like moveCamera. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    /** Takes every polyline, marker and circle off the map. */
    public void clear() {
        polylines.clear();
        markers.clear();
        circles.clear();
    }

    /** Polylines now on the map, oldest first (read-only view). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Markers now on the map, oldest first (read-only view). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Circles now on the map, oldest first (read-only view). */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    /** The map counts as loaded at once: a non-null callback is posted to the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /**
     * Hands a bitmap of the view's size (256x256 while the size is 0 or there is no view), filled
     * with one plain colour, to the callback: at once on the main thread, otherwise posted to it.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(makeSnapshot());
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    private Bitmap makeSnapshot() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        if (width <= 0 || height <= 0) {
            width = DEFAULT_SNAPSHOT_SIZE;
            height = DEFAULT_SNAPSHOT_SIZE;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SNAPSHOT_COLOR);
        return bitmap;
    }
}
