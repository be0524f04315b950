/*
 * Shows a non-cancelable end-of-session dialog where the user sets the sport type, note, origin
 * and destination, then picks Save or Discard. init pre-fills origin and destination from the
 * start point's addresses. It also loads saved places into two spinners and name-sorted activity
 * types into a third, each list with a blank entry at index 0. A button beside each field opens
 * its spinner, and a picked item's name is copied into the editable field. On Save the trimmed
 * field texts go into the public note, sportType, origin and dest fields before listener.onChoice
 * runs.
 */
package com.norritec.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.db.CGPSPoint_cum;
import com.norritec.db.WorkoutDatabase;
import com.norritec.gpsloggerpro.R;
import com.norritec.ui.ClearableEditText;
import com.norritec.ui.MySpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StopSessionDialog {
    public static int SAVE_RESULT = 0;
    public static int DISCARD_RESULT = 1;
    Context context;
    Activity activity;
    String title;
    MySpinner originSpinner;
    MySpinner destSpinner;
    Spinner sportTypeSpinner;
    EditText noteEdit;
    EditText sportTypeEdit;
    ClearableEditText originEdit;
    ClearableEditText destEdit;
    Button originButton;
    Button destButton;
    Button sportTypeButton;


    /**
     * Both lists are indexed by spinner position, so each onItemSelected handler looks up the
     * entry at position i.
     */
    ArrayList<ActivityTypeData> sportTypes = new ArrayList<>();
    ArrayList<PlaceData> places = new ArrayList<>();
    /**
     * The public result fields are written only by the Save handler, so the listener should read
     * them after SAVE_RESULT.
     */
    public String note = "";
    public String sportType = "";

    int sportTypeIndex = 0;
    int placeIndex = 0;
    AlertDialog.Builder builder;
    View v;
    public String origin;
    public String dest;
    CGPSPoint_cum start_point;
    private DialogListeners.ChoiceListener listener;

    public StopSessionDialog() {

    }

    public void setListener(DialogListeners.ChoiceListener listener) {
        this.listener = listener;
    }

    public void init(Context ct, Activity a, String s, CGPSPoint_cum sp) {
        context = ct;
        activity = a;
        title = s;
        start_point = sp;

        // Cleared on every init, so origin and dest hold the previous session's values only until
        // Save overwrites them.
        origin = "";
        dest = "";

        //inflate dialog_stop_session.xml
        builder = new AlertDialog.Builder(context);
        builder.setTitle(s);

        LayoutInflater inflater = a.getLayoutInflater();
        v = inflater.inflate(R.layout.dialog_stop_session, null);
        builder.setView(v);

        sportTypeSpinner = v.findViewById(R.id.spinner_sporttype);
        sportTypeButton = v.findViewById(R.id.btn_sporttype);

        noteEdit = v.findViewById(R.id.et_note);
        sportTypeEdit = v.findViewById(R.id.et_sporttype);
        originEdit = v.findViewById(R.id.et_origin);
        destEdit = v.findViewById(R.id.et_dest);
        originSpinner = v.findViewById(R.id.spinner_origin);
        destSpinner = v.findViewById(R.id.spinner_dest);
        originButton = v.findViewById(R.id.btn_origin);
        destButton = v.findViewById(R.id.btn_dest);

        //show default address
        String start_address = "";
        String end_address = "";
        // Without a start point, both address fields start empty.
        if (start_point != null) {
            start_address = start_point.startAddress(context);
            end_address = start_point.endAddress(context);
        }
        originEdit.setText(start_address);
        destEdit.setText(end_address);

        Log.v("gpsloggerapp", "Start location : " + start_address + "");
        Log.v("gpsloggerapp", "Finish location : " + end_address + "");

        //find places and setup originSpinner
        places = WorkoutDatabase.getAllPlaces(context);
        // Blank entry at index 0 takes the spinners' initial selection, so the addresses shown
        // from start_point stay until a place is picked.
        places.add(0, new PlaceData(-1, ""));
        List<String> placeArray = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            placeArray.add(places.get(i).placeName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, placeArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both spinners share one adapter, so origin and destination offer the same list, and a
        // position maps to the same entry in places.
        originSpinner.setAdapter(adapter);
        destSpinner.setAdapter(adapter);

        //get all active type name
        sportTypes = ActivityTypeDao.getAllActivityTypes(context);
        // Sorting happens before the blank entry is inserted, so the blank stays at position 0.
        Collections.sort(sportTypes, new ActivityTypeData.ActivityTypeNameComparator());
        //insert default activity
        ActivityTypeData default_a = new ActivityTypeData(-1, "");
        sportTypes.add(0, default_a);
        List<String> spinnerArray = new ArrayList<>();
        for (int i = 0; i < sportTypes.size(); i++) {
            spinnerArray.add(sportTypes.get(i).typeName);
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, spinnerArray);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportTypeSpinner.setAdapter(adapter2);

        //setup click listeners
        sportTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button opens the spinner's dropdown, so the spinner serves only as a picker
                // for the text field next to it.
                sportTypeSpinner.performClick();
            }
        });

        sportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every selection writes the field, including position 0, so choosing the blank
                // entry clears a typed sport type. The place spinners, by contrast, ignore
                // position 0.
                sportTypeEdit.setText(sportTypes.get(i).typeName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //setup click listener
        originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                originSpinner.performClick();
            }
        });

        destButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destSpinner.performClick();
            }
        });

        originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The initial selection is the blank entry; a picked place overwrites the address
                // shown from start_point.
                if (i > 0) originEdit.setText(places.get(i).placeName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        destSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) destEdit.setText(places.get(i).placeName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    public void onPrepare() {

    }

    public void show() {
        onPrepare();
        // The placeholder listeners make the builder create the buttons. The real handlers are
        // attached after show, because the buttons exist only then. A View listener set there also
        // replaces the automatic dismiss.
        builder.setPositiveButton(context.getString(R.string.STOP_SAVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setNegativeButton(context.getString(R.string.STOP_DISCARD), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        //positive
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are trimmed, so "  Park " is stored as "Park". They are copied before
                // the listener is called, so the listener sees the new values.
                note = noteEdit.getText().toString().trim();
                sportType = sportTypeEdit.getText().toString().trim();
                origin = originEdit.getText().toString().trim();
                dest = destEdit.getText().toString().trim();
                dialog.dismiss();
                listener.onChoice("", SAVE_RESULT);
            }
        });

        // Negative
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard does not copy the fields, so the public result fields keep their earlier
                // values.
                dialog.dismiss();
                listener.onChoice("", DISCARD_RESULT);
            }
        });

        // The neutral button is never added here; getButton still returns the layout's hidden one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

}
