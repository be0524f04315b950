/*
 * Builds and runs a modal filter dialog for the history list, editing a caller-supplied FilterData
 * in place. init inflates the layout, loads places and activity types into spinners with an empty
 * entry at index 0, and wires the date buttons. show then copies the filter into the views, shows
 * the dialog and installs the three button handlers. Apply copies the views back into the filter
 * and enables it, Clear only disables it, and Cancel changes no fields; each then reports its
 * ACTION_ code to the listener. Dates are written into the filter as soon as they are picked,
 * before any button is pressed.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.FilterData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.db.WorkoutDatabase;
import com.norritec.gpsloggerpro.R;
import com.norritec.main.DialogListeners;
import com.norritec.misc.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class FilterDialog {
    String title;
    Context context;
    Activity activity;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    Button startDateButton;
    Button endDateButton;
    Spinner originSpinner;
    Spinner destSpinner;
    Spinner sportTypeSpinner;

    EditText noteEdit;
    /**
     * Never assigned in this class, so Apply first copies 0 into filter.activityId and then
     * replaces it with the id from the sport-type spinner.
     */
    long activityId;
    public String note = "";
    /**
     * Shared by reference with the caller of init; the dialog reads and writes its fields
     * directly, so the caller sees every change without a return value.
     */
    public FilterData filter;
    /**
     * All three button handlers call this with no null check, so setFilterListener must be called
     * before the user can press a button.
     */
    private DialogListeners.ChoiceListener filterListener;

    /**
     * Passed as the second argument to the listener's onChoice; the first argument is always an
     * empty string.
     */
    public static int ACTION_APPLY = 0;
    public static int ACTION_CLEAR = 1;
    public static int ACTION_CANCEL = 2;

    /**
     * Must match the five ids in initViews and must not exceed the length of filter.filterFlags,
     * since loops in updateViews and the Apply handler index up to it.
     */
    final int CHECKBOX_COUNT = 5;
    CheckBox[] checkBoxes = new CheckBox[CHECKBOX_COUNT];
    ArrayList<ActivityTypeData> activityTypes = new ArrayList<>();
    ArrayList<PlaceData> places = new ArrayList<>();
    /**
     * Parallel to places: entry i is places.get(i).placeName, so a place spinner position indexes
     * straight into places.
     */
    List<String> placeNames;

    public void setFilterListener(DialogListeners.ChoiceListener listener) {
        this.filterListener = listener;
    }

    /**
     * Called from init with the inflated dialog layout; every other method needs the fields it
     * fills.
     */
    public void initViews(View v) {
        final int cb_id[] = {R.id.cb_check0, R.id.cb_check1, R.id.cb_check2, R.id.cb_check3, R.id.cb_check4};

        startDateButton = v.findViewById(R.id.btn_dateStart);
        endDateButton = v.findViewById(R.id.btn_dateEnd);
        sportTypeSpinner = v.findViewById(R.id.spinner_sporttype);
        noteEdit = v.findViewById(R.id.et_note);
        for (int i = 0; i < cb_id.length; i++) {
            checkBoxes[i] = v.findViewById(cb_id[i]);
        }

        originSpinner = v.findViewById(R.id.spinnner_origin);
        destSpinner = v.findViewById(R.id.spinnner_dest);
    }

    /**
     * Must be called before show. Both place spinners share one adapter, so they offer identical
     * lists and the same position maps to the same PlaceData in places.
     */
    public void init(Context c, Activity a, String msg, FilterData fdata) {
        this.context = c;
        this.activity = a;
        this.title = msg;
        this.filter = fdata;

        dialogBuilder = new AlertDialog.Builder(c);
        dialogBuilder.setTitle(msg);
        dialogView = a.getLayoutInflater().inflate(R.layout.dialog_history_filter, null);
        dialogBuilder.setView(dialogView);

        initViews(dialogView);

        // get all places
        places = WorkoutDatabase.getAllPlaces(context);
        // Entry with id -1 and an empty name at position 0, so choosing the blank entry stores -1
        // as the place id in the filter.
        PlaceData emp = new PlaceData(-1, "");
        places.add(0, emp);

        placeNames = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            placeNames.add(places.get(i).placeName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, placeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        originSpinner.setAdapter(adapter);
        destSpinner.setAdapter(adapter);

        // activity type spinner
        activityTypes = ActivityTypeDao.getAllActivityTypes(context);
        // sort activity types
        Collections.sort(activityTypes, new ActivityTypeData.ActivityTypeNameComparator());
        // add empty string to indicate no filter
        activityTypes.add(0, new ActivityTypeData(-1, ""));
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < activityTypes.size(); i++) {
            list.add(activityTypes.get(i).typeName);
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportTypeSpinner.setAdapter(adapter2);

        // onclick
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickStartDate();
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickEndDate();
            }
        });
    }

    public void show() {
        updateViews();
        // The positive button gets a null listener here and a real one after show, because a
        // builder listener makes AlertDialog dismiss on every click; the View listener set later
        // replaces that handling and decides itself when to dismiss.
        dialogBuilder.setPositiveButton(context.getString(R.string.ON), null);

        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialogBuilder.setNeutralButton(context.getString(R.string.OFF), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // Back presses and outside touches cannot close it, so the dialog ends only through the
        // three buttons, each of which notifies the listener.
        dialog.setCancelable(false);
        dialog.show();
        // onclick
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        note = noteEdit.getText().toString().trim();
                        filter.note = note;
                        filter.activityId = activityId;
                        filter.filterEnabled = true;
                        for (int j = 0; j < CHECKBOX_COUNT; j++) {
                            filter.filterFlags[j] = checkBoxes[j].isChecked();
                        }
                        // Spinner positions map into activityTypes because its adapter was built
                        // from that list in the same order; position 0 yields the empty entry's id
                        // -1.
                        int pos = sportTypeSpinner.getSelectedItemPosition();
                        filter.activityId = activityTypes.get(pos).typeId;

                        filter.placeOriginId = places.get(originSpinner.getSelectedItemPosition()).placeId;
                        filter.placeDestId = places.get(destSpinner.getSelectedItemPosition()).placeId;

                        dialog.dismiss();
                        filterListener.onChoice("", ACTION_APPLY);
                    }
                });

        // clear button
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Only the enabled flag is cleared; dates, note, checkbox flags and ids
                        // keep their values, so reopening the dialog shows the previous choices.
                        filter.filterEnabled = false;
                        filterListener.onChoice("", ACTION_CLEAR);
                    }
                });

        // cancel button
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        filterListener.onChoice("", ACTION_CANCEL);
                    }
                });

        // set all caps to false
        final int sdk = Build.VERSION.SDK_INT;
        // Button.setAllCaps exists from API level 14, so older devices keep the default all-caps
        // labels.
        if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    /**
     * Called by show before the dialog is shown. An activity id with no matching type falls back
     * to index 0, the empty entry; for example filter.activityId 7 with no type id 7 selects the
     * blank.
     */
    public void updateViews() {
        startDateButton.setText(filter.dateStartText());
        endDateButton.setText(filter.dateEndText());
        noteEdit.setText(filter.note);
        for (int i = 0; i < CHECKBOX_COUNT; i++) {
            checkBoxes[i].setChecked(filter.filterFlags[i]);
        }

        int idx = 0;
        for (int i = 0; i < activityTypes.size(); i++) {
            if (activityTypes.get(i).typeId == filter.activityId) {
                idx = i;
                break;
            }
        }
        sportTypeSpinner.setSelection(idx);

        int origin_idx = 0, dest_idx = 0;
        // Unlike the type loop this does not stop at the first match, so if two places share an id
        // the last one wins; an id not found leaves index 0.
        for (int i = 0; i < placeNames.size(); i++) {
            if (places.get(i).placeId == filter.placeOriginId)
                origin_idx = i;
            if (places.get(i).placeId == filter.placeDestId)
                dest_idx = i;
        }
        originSpinner.setSelection(origin_idx);
        destSpinner.setSelection(dest_idx);
    }

    // start Date picker
    public void pickStartDate() {
        // Opens the picker at the current filter.dateStart; Calendar.MONTH counts from 0 like the
        // picker, so the month is passed in unchanged.
        Calendar cal_dateStart = Calendar.getInstance();
        cal_dateStart.setTimeInMillis(filter.dateStart);
        // date picker dialog
        int y = cal_dateStart.get(Calendar.YEAR);
        int m = cal_dateStart.get(Calendar.MONTH);
        int day = cal_dateStart.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Log.v("DATE", "date=" + year + "-" + (month + 1) + "-" + dayOfMonth);
                        // Adds 1 so setStartDate receives a month counted from 1: the picker
                        // reports March as 2 and 3 is passed on.
                        setStartDate(year, month + 1, dayOfMonth);
                    }
                }, y, m, day
        );
        datePickerDialog.show();
    }

    public void setStartDate(int y, int m, int d) {
        // Stores 00:00:00 of the chosen day, then refreshes both buttons rather than one, so
        // whatever orderDates leaves in the two dates is what the user sees.
        filter.dateStart = DateTimeHelper.toMillis(y, m, d, 0, 0, 0);
        filter.orderDates();
        startDateButton.setText(filter.dateStartText());
        endDateButton.setText(filter.dateEndText());
    }

    // End Date picker
    public void pickEndDate() {
        // Mirrors pickStartDate but is seeded from and writes to the end date.
        Calendar cal_dateEnd = Calendar.getInstance();
        cal_dateEnd.setTimeInMillis(filter.dateEnd);
        // date picker dialog
        int y = cal_dateEnd.get(Calendar.YEAR);
        int m = cal_dateEnd.get(Calendar.MONTH);
        int day = cal_dateEnd.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int month, int dayOfMonth) {
                        Log.v("DATE", "date=" + year + "-" + (month + 1) + "-" + dayOfMonth);
                        setEndDate(year, month + 1, dayOfMonth);
                    }
                }, y, m, day
        );
        datePickerDialog.show();
    }

    public void setEndDate(int y, int m, int d) {
        // Like setStartDate, this writes to the shared filter at once, so pressing Cancel
        // afterwards does not undo the new end date.
        filter.dateEnd = DateTimeHelper.toMillis(y, m, d, 0, 0, 0);
        filter.orderDates();
        startDateButton.setText(filter.dateStartText());
        endDateButton.setText(filter.dateEndText());
    }
}
