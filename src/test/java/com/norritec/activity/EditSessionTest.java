package com.norritec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.db.SavedSessions;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.gpsloggerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Edit a session's sport type, note and places, and manage sport types and places. */
@RunWith(RobolectricTestRunner.class)
public class EditSessionTest {

    @Test
    public void editsTheSessionAndManagesSportTypesAndPlaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SavedSessions.createDatabase(app);
        int id = SavedSessions.save(app, "2024-03-05 10:00", 5, "Running", "Home", "Park", "Morning run");
        ActivityController<Activity_history_edit> controller = Robolectric.buildActivity(Activity_history_edit.class,
                new Intent(app, Activity_history_edit.class).putExtra("Summary", WorkoutDatabase2.getSummary(app, id))).setup();
        Activity_history_edit edit = controller.get();
        assertEquals("Running", selected(edit, R.id.spinner_activity));
        assertEquals("Home", selected(edit, R.id.spinnner_origin));
        assertEquals("Park", selected(edit, R.id.spinnner_dest));
        assertEquals("Morning run", ((EditText) edit.findViewById(R.id.et_note)).getText().toString());

        // Sport types: add, refuse a duplicate, rename, refuse one in use, delete.
        edit.findViewById(R.id.btn_activity_modify).performClick();
        Activity_SportType_modify types = Robolectric.buildActivity(Activity_SportType_modify.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView typeList = types.findViewById(R.id.lv);
        addByMenu(types, R.id.et_sporttype, "Rowing");
        assertEquals(7, typeList.getAdapter().getCount());
        addByMenu(types, R.id.et_sporttype, "Rowing");
        assertEquals(types.getString(R.string.ITEM_EXIST), alertMessage());
        assertEquals(7, typeList.getAdapter().getCount());
        rename(typeList, "Rowing", R.id.et_sporttype, "Kayak");
        longPress(typeList, "Running");
        assertTrue(alertMessage().startsWith(types.getString(R.string.ITEM_IN_USE)));
        longPress(typeList, "Walking");
        confirm();
        assertEquals(6, typeList.getAdapter().getCount());
        assertEquals("[Biking, Driving, Kayak, Running, Skiing, Snowboarding]", names(ActivityTypeDao.getAllActivityTypes(app)));

        // Places: add, refuse a name that exists, rename, refuse one in use, delete.
        ((EditText) edit.findViewById(R.id.et_note)).setText("Evening paddle");
        edit.findViewById(R.id.btn_location_modify).performClick();
        Activity_location_edit places = Robolectric.buildActivity(Activity_location_edit.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView placeList = places.findViewById(R.id.lv);
        addByMenu(places, R.id.et_place, "Office");
        assertEquals(3, placeList.getAdapter().getCount());
        addByMenu(places, R.id.et_place, "Home");
        assertEquals(places.getString(R.string.ITEM_EXIST), alertMessage());
        assertEquals(3, placeList.getAdapter().getCount());
        rename(placeList, "Office", R.id.et_place, "Work");
        longPress(placeList, "Home");
        assertTrue(alertMessage().startsWith(places.getString(R.string.ITEM_IN_USE)));
        addByMenu(places, R.id.et_place, "Lake");
        longPress(placeList, "Lake");
        confirm();
        assertEquals("[Home, Park, Work]", names(WorkoutDatabase.getAllPlaces(app)));
        assertEquals(3, placeList.getAdapter().getCount());

        // Back on the edit screen, the note typed before is kept: choose the new values and save them to the summary.
        controller.pause().resume();
        assertEquals("Evening paddle", ((EditText) edit.findViewById(R.id.et_note)).getText().toString());
        select(edit, R.id.spinner_activity, "Kayak");
        select(edit, R.id.spinnner_origin, "Work");
        select(edit, R.id.spinnner_dest, "Home");
        ((EditText) edit.findViewById(R.id.et_note)).setText("Evening paddle");
        edit.findViewById(R.id.btn_done).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        SummaryData saved = WorkoutDatabase2.getSummary(app, id);
        assertEquals("Kayak", ActivityTypeDao.getActivityName(app, saved.sportType));
        assertEquals("Evening paddle", saved.note);
        assertEquals("Work", WorkoutDatabase.getPlaceName(app, saved.originPlaceId));
        assertEquals("Home", WorkoutDatabase.getPlaceName(app, saved.destPlaceId));
        SummaryData returned = shadowOf(edit).getResultIntent().getParcelableExtra("Summary");
        assertEquals("Work", returned.originName);
        assertEquals("Home", returned.destName);
    }

    private static void addByMenu(Activity screen, int field, String name) {
        shadowOf(screen).clickMenuItem(R.id.menu_add);
        fillAndConfirm(field, name);
    }

    private static void rename(ListView list, String from, int field, String to) {
        shadowOf(list).performItemClick(position(list, from));
        fillAndConfirm(field, to);
        position(list, to);
    }

    private static void fillAndConfirm(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void longPress(ListView list, String name) {
        int position = position(list, name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The row whose text is name, read from the row views the list's adapter makes. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).contains(name)) return i;
        }
        throw new AssertionError(name + " not in the list");
    }

    private static String rowText(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static String selected(Activity a, int spinner) {
        return (String) ((Spinner) a.findViewById(spinner)).getSelectedItem();
    }

    private static void select(Activity a, int spinnerId, String item) {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem());
    }

    private static String names(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) {
            out.add(o instanceof PlaceData ? ((PlaceData) o).placeName : ((ActivityTypeData) o).typeName);
        }
        Collections.sort(out);
        return out.toString();
    }
}
