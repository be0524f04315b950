/*
 * Shows a recorded workout's track on a Google map inside the history details tabs, reading the
 * points from the hosting activity's workouts list. The MapView is created in onCreateView, but
 * googleMap stays null until the asynchronous onMapReady callback, which draws the route, applies
 * the lock flag and applies the stored map type; any method that uses googleMap must run after
 * that callback. The lock flag and the map type live on the Myapp application object, so they
 * carry over between screens. A snapshot adds a temporary thick polyline and runs SnapshotTask,
 * and the task's message on handler brings control back to onSnapshotFinished, which removes that
 * polyline.
 */
package com.norritec.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.db.WorkoutData;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.AlertHelper;
import com.norritec.misc.FileCopyUtil;
import com.norritec.misc.Logout;

public class DetailMapFragment extends Fragment {
    /**
     * Route and marker currently on the map, kept so that each redraw can remove the previous ones
     * before adding new ones.
     */
    Polyline polyline;
    /**
     * Extra polyline that exists only while a snapshot is running; null when no snapshot is
     * pending.
     */
    Polyline snapshotPolyline;
    Marker marker;
    private MapView mapView;
    GoogleMap googleMap;
    ImageButton captureButton,lockButton;
    Spinner mapTypeSpinner;
    ProgressBar progressBar;
    /**
     * Camera target for the first zoom-0 view set in onMapReady, before drawRoute moves the camera
     * to the track.
     */
    private LatLng defaultLatLng = new LatLng(39, -100);
    Myapp app;

    /**
     * Created in onCreateView and passed to SnapshotTask; any message it receives is treated as
     * the end of the snapshot.
     */
    Handler handler;

    public void bindViews(View view) {
        captureButton = view.findViewById(R.id.ibtn_mapCapture);
        lockButton = view.findViewById(R.id.ibtn_lock);
        mapTypeSpinner = view.findViewById(R.id.spinner_map_type);
        progressBar = view.findViewById(R.id.progressBar1);
        // Stays hidden until takeSnapshot starts; onSnapshotFinished hides it again.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Only logs; the MapView itself is torn down in onDestroy.
        Logout.logVerbose("gpsloggerapp", "");
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.logVerbose("gpsloggerapp", "DetialMap:onCreateView");
        View view = inflater.inflate(R.layout.activity_history_details_map, null);
        bindViews(view);

        // Myapp holds googleMapLock and the map type, shared with the rest of the app.
        app = (Myapp) getActivity().getApplication();

        try {
            // A failure here is only printed, and the fragment carries on with getMapAsync.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView = view.findViewById(R.id.map);
        // Passing the saved state lets the MapView restore itself; MapView needs this call and the
        // lifecycle forwarding further down.
        mapView.onCreate(savedInstanceState);

        // googleMap is assigned only in this callback, so code elsewhere that uses the map has to
        // run after it.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setMyLocationEnabled(true);
                // Starts from a world view at zoom 0; when there are points, drawRoute(true) then
                // animates to the last point at zoom 17.
                CameraPosition.Builder cBuilder = new CameraPosition.Builder().target(defaultLatLng).zoom(0);
                CameraPosition position = cBuilder.build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                drawRoute(true);

                // Applies the stored lock state to the new map's gestures without toggling the
                // flag.
                onToggleBtnLock_Click();

                applyMapType();
            }
        });


        // The icon shows the stored lock state even before the map is ready.
        lockButton.setImageResource(app.googleMapLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
        lockButton.setOnClickListener(buttonClickListener);
        captureButton.setOnClickListener(buttonClickListener);

        // Spinner positions 0, 1 and 2 match the map type index stored by app.setMapType and read
        // by applyMapType.
        mapTypeSpinner.setSelection(app.getMapType());
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A selection made before onMapReady neither changes the map nor saves the
                // position; onMapReady then applies the stored type.
                if (googleMap != null) {
                    switch (position) {
                        case 0:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case 1:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            break;
                        case 2:
                            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;


                    }
                    app.setMapType(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs on the thread that created it, here the UI thread, so onSnapshotFinished can update
        // views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onSnapshotFinished();
            }
        };


        return view;
    }

    /**
     * Maps the stored index to a type: 0 is normal, 1 is terrain, and any other value is
     * satellite. googleMap must already be set, which holds when this is called from onMapReady.
     */
    public void applyMapType(){
        int mapType = app.getMapType();

        if (mapType==0)
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (mapType==1)
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        else
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    /**
     * One listener serves both buttons and tells them apart by comparing against the bound views.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton button=(ImageButton)v;
            if (button.equals(lockButton)) {
                // The shared flag is flipped first, then onToggleBtnLock_Click reads it to enable
                // or disable gestures.
                app.googleMapLock = !app.googleMapLock;
                lockButton.setImageResource(app.googleMapLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
                onToggleBtnLock_Click();
            }
            // Before onMapReady there is no map to capture.
            else if (button.equals(captureButton) && googleMap != null)
                takeSnapshot();
        }
    };

    /**
     * Rebuilds the track from the activity's workouts: one polyline through every point in list
     * order and a magenta marker on the last point. With an empty list it returns early and leaves
     * any existing overlays in place. With zoom_to_route set it also animates to the last point at
     * zoom 17.
     */
    public void drawRoute(boolean zoom_to_route){
        WorkoutData last_workout = null;
        activity_historyDetails_tab parent_activity = (activity_historyDetails_tab) getActivity();

        if (parent_activity.workouts.size() == 0)
            return;

        // Removes the previous overlays so that repeated calls replace the route instead of
        // stacking copies of it.
        if (polyline != null)
            polyline.remove();

        if (marker != null)
            marker.remove();

        // Instances of PolylineOptions
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10);
        polylineOptions.color(0x80FEFEF0);

        //Get values of latitude longitude from the parent activity's workout list.
        int count = parent_activity.workouts.size();

        for (int idx = 0; idx < count; idx++) {
            // After the loop, last_workout holds the final point used by the camera step; the
            // early return on an empty list keeps it non-null there.
            last_workout = parent_activity.workouts.get(idx);

            if (idx == count - 1) { //draw marker at the last point
                marker=googleMap.addMarker(new MarkerOptions().position(new LatLng(last_workout.getLatitude(), last_workout.getLongitude())).icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
            }

            //Build list of coordinates
            polylineOptions.add(new LatLng(last_workout.getLatitude(), last_workout.getLongitude()));
        }

        // Get back the mutable Polyline
        polyline = googleMap.addPolyline(polylineOptions);

        if (zoom_to_route) {
            // Showing the last coordinate in the google map
            CameraPosition.Builder cBuilder = new CameraPosition.Builder();
            cBuilder.target(new LatLng(last_workout.getLatitude(), last_workout.getLongitude()));
            cBuilder.zoom(17);
            CameraPosition position = cBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Same redraw as drawRoute but with a thicker line and a different color, no camera move and
     * no empty-list check: an empty list gives a polyline with no points and no marker.
     */
    public void drawRouteAndMarker() {
        activity_historyDetails_tab activity_workout_details = (activity_historyDetails_tab) getActivity();

        if (polyline != null)
            polyline.remove();

        if (marker != null)
            marker.remove();

        // Instances of PolylineOptions
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(25);
        polylineOptions.color(-1032128);

        //Get values of latitude longitude from the parent activity's workout list.
        int count = activity_workout_details.workouts.size();

        for (int idx = 0; idx < count; idx++) {
            WorkoutData lastlocationObject = activity_workout_details.workouts.get(idx);
            if (idx == count - 1) { //draw marker at the last point
                marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lastlocationObject.getLatitude(), lastlocationObject.getLongitude())).icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
            }
            //Build list of coordinates

            polylineOptions.add(new LatLng(lastlocationObject.getLatitude(), lastlocationObject.getLongitude()));
        }

        // Get back the mutable Polyline
        polyline = googleMap.addPolyline(polylineOptions);

    }

    /**
     * Reads the shared lock flag and disables all map gestures when it is set, enabling them
     * otherwise; it never flips the flag itself. Before onMapReady there is no map, and
     * onMapReady applies the flag.
     */
    public void onToggleBtnLock_Click() {
        boolean enabled = app.googleMapLock;
        if (googleMap != null)
            googleMap.getUiSettings().setAllGesturesEnabled(!enabled);

        app.googleMapLock = enabled;
    }

    /**
     * Checks for a network connection first; without one it shows a message and does nothing else.
     * The progress bar and the snapshot polyline are added before the task starts, and
     * onSnapshotFinished undoes both when the task signals through handler.
     */
    public void takeSnapshot() {

        Log.v("gpsloggerapp", "OnBtnSnapShot_Click() ");

        if (FileCopyUtil.isNetworkConnected(getActivity()) == false) {
            AlertHelper.showAlert(getActivity(), getActivity(), getString(R.string.GOOGLE_MAP_SNAPSHOT), getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }

        activity_historyDetails_tab activity_workout_details = (activity_historyDetails_tab) getActivity();

        progressBar.setVisibility(View.VISIBLE);

        //draw this polyline on the snapshot and remove it afterwards
        addSnapshotPolyline();


        new SnapshotTask(getActivity(), activity_workout_details.workouts, activity_workout_details.summaryId, googleMap, polyline, handler).execute("");

    }

    /**
     * Adds a second 25-pixel polyline through all the points and keeps it in snapshotPolyline so
     * that onSnapshotFinished can remove it. It leaves polyline and marker untouched.
     */
    void addSnapshotPolyline()
    {
        activity_historyDetails_tab activity_workout_details = (activity_historyDetails_tab) getActivity();

        // Instances of PolylineOptions
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(25);
        polylineOptions.color(-1032128);

        //Get values of latitude longitude from the parent activity's workout list.

        for (int idx = 0; idx < activity_workout_details.workouts.size(); idx++) {

            WorkoutData lastlocationObject = activity_workout_details.workouts.get(idx);
            //Build list of coordinates
            polylineOptions.add(new LatLng(lastlocationObject.getLatitude(), lastlocationObject.getLongitude()));

        }
        // Replaces the line of a snapshot still running, so only one stays on the map.
        if (snapshotPolyline != null)
            snapshotPolyline.remove();
        snapshotPolyline = googleMap.addPolyline(polylineOptions);
    }

    /**
     * Reached from handler on the UI thread once the snapshot task reports back; once the fragment
     * has left its activity there is nothing left to update.
     */
    public void onSnapshotFinished() {
        Log.v("gpsloggerapp", "gmap_snap_shot_post_handler() ");
        if (getActivity() == null)
            return;
        progressBar.setVisibility(View.GONE);

        //done, remove this snapshot's polyline
        if (snapshotPolyline != null) {
            snapshotPolyline.remove();
            // Cleared so that a later call without a new snapshot skips the removal.
            snapshotPolyline = null;
        }

        AlertHelper.showAlert(getActivity(), getActivity(), getString(R.string.app_name), getString(R.string.GMAP_UPDATE));
    }


    @Override
    public void onResume() {
        super.onResume();
        // MapView does not follow the fragment lifecycle on its own, so resume, pause, destroy and
        // state saving are forwarded to it here.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
