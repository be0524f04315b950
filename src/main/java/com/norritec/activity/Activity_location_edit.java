/*
 * Lets the user rename, add and delete saved places shown in a list. All places are loaded from
 * WorkoutDatabase into one list that PlaceAdapter also reads. A tap opens a rename dialog, a long
 * press starts a delete, and the options menu opens an add dialog. Each change edits that shared
 * list in place and writes to the database. Renames and adds then go through refreshList, which
 * re-sorts by name and notifies the adapter, while deletes notify the adapter directly. A place
 * cannot be deleted while any summary row names it as its start or end place.
 */
package com.norritec.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.norritec.data.PlaceData;
import com.norritec.db.DbUtil;
import com.norritec.db.WorkoutDatabase;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.AlertHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Activity_location_edit extends AppCompatActivity {
    Context context = this;
    ListView listView;
    /**
     * The same list object is handed to the adapter, so click positions index straight into it.
     */
    ArrayList<PlaceData> places = new ArrayList<PlaceData>();
    PlaceAdapter placeAdapter;
    Myapp app;

    public void initViews() {
        listView = findViewById(R.id.lv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_edit);
        app = (Myapp)context.getApplicationContext();
        // Nothing in this activity sets another result, so callers always receive RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        initViews();
        // The list must be loaded before the adapter is built so that both share one object.
        places = WorkoutDatabase.getAllPlaces(context);
        placeAdapter = new PlaceAdapter(context, places);
        listView.setAdapter(placeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                showEditDialog(i);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                confirmDelete(i);
                return true;
            }
        });
    }

    /**
     * The dialog is not cancelable, so it closes only through Done or Cancel. Position is final so
     * the Done callback can use it.
     */
    public void showEditDialog(final int position) {
        PlaceData data = places.get(position);
        LayoutInflater li;
        li = getLayoutInflater();
        final View v = li.inflate(R.layout.dialog_location_modify, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(getString(R.string.EDIT));
        alertDialogBuilder.setView(v);
        alertDialogBuilder.setCancelable(false);


        final EditText editText = v.findViewById(R.id.et_place);
        editText.setText(data.placeName);
        // Done passes the typed text to updatePlace, and Cancel closes the dialog without changes.
        alertDialogBuilder.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updatePlace(editText.getText().toString(), position);
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

    }

    public void updatePlace(String name, int position) {
        // An empty name is ignored without any message.
        if (name.length() == 0) return;

        PlaceData data = places.get(position);
        // Renames the PlaceData object already in the list, then saves it. The re-sort in
        // refreshList can move the renamed entry to a new position.
        data.placeName = name;
        places.set(position, data);
        WorkoutDatabase.savePlace(context, data);
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_location_modify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = false;
        switch (item.getItemId()) {
            case R.id.menu_add:
                showAddDialog();
                rc = true;
                break;

            default:
                rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    /**
     * Uses the same layout as the rename dialog but starts with an empty field, and Done goes to
     * addPlace.
     */
    public void showAddDialog() {
        LayoutInflater li;
        li = getLayoutInflater();
        final View v = li.inflate(R.layout.dialog_location_modify, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(getString(R.string.ADD));
        alertDialogBuilder.setView(v);
        alertDialogBuilder.setCancelable(false);


        final EditText editText = v.findViewById(R.id.et_place);
        alertDialogBuilder.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addPlace(editText.getText().toString());
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * A new place carries id -1, which savePlace treats as an insert. A name that is already in
     * the place table (savePlace would hand back its id) is reported as one that already exists.
     */
    public void addPlace(String placename) {
        // An empty name is ignored without any message.
        if (placename.length() == 0) return;

        PlaceData data = new PlaceData(-1L, placename);
        // When getPlaceIdByName finds the name, rc is forced to -1 and savePlace is never called.
        // For example, adding "Park" when "Park" already exists yields an id other than -1, so rc
        // becomes -1 and the alert is shown with the list unchanged.
        long rc = WorkoutDatabase.getPlaceIdByName(context, placename) != -1 ? -1 : WorkoutDatabase.savePlace(context, data);
        if (rc == -1) {
            AlertHelper.showAlert(context, this, getString(R.string.app_name), getString(R.string.ITEM_EXIST));
        } else {
            // The entry is appended and then refreshList sorts it into name order.
            places.add(data);
            refreshList();
        }
    }

    /**
     * First counts summary rows that use this place; any nonzero count shows ITEM_IN_USE and
     * returns without asking. For example, placeId 7 builds the filter " PLACE_ID_START=7 OR
     * PLACE_ID_END=7".
     */
    public void confirmDelete(final int position) {
        final PlaceData data = places.get(position);

        // Locale.US keeps the formatted ids as ASCII digits whatever the device locale is.
        String strWhere = String.format(Locale.US, " PLACE_ID_START=%d OR PLACE_ID_END=%d", data.placeId, data.placeId);
        int count = DbUtil.countRows(context, "workout.db", "summary", strWhere);
        if (count != 0) {
            String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ITEM_IN_USE), data.placeName);
            AlertHelper.showAlert(context, this, getString(R.string.DELETE), msg);
            return;
        }

        // Only places with no summary rows reach this confirmation, and the dialog cannot be
        // dismissed without choosing a button.
        String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ASK_DEL_ITEM), data.placeName);
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.DELETE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.DELETE), new DialogInterface.OnClickListener() {
                    // do something when the OK button is clicked
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Uses the data and position captured when the dialog was built.
                        deletePlace(data, position);

                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.CANCEL), //CANCEL MEANS HERE NO.
                        new DialogInterface.OnClickListener() {
                            // do something when the Cancel button is clicked
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * Deletes the database row by id, narrowed to int, then removes the entry by position. No
     * re-sort is needed because removing an entry keeps the name order.
     */
    public void deletePlace(PlaceData data, int position) {
        String table = "place";
        DbUtil.deleteRowById(context, "workout.db", table, (int) data.placeId);
        places.remove(position);
        placeAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts the shared list by name, hands the same list back to the adapter and tells the views
     * to redraw.
     */
    public void refreshList() {
        Collections.sort(places, new PlaceData.PlaceNameComparator());
        placeAdapter.setPlaces(places);
        placeAdapter.notifyDataSetChanged();
    }


}
