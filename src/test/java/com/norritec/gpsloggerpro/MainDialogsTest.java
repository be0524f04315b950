/*
 * Tests the main screen's dialogs: MigrationDialog reporting which button closed it, the first-run
 * message whose Explore button opens the FAQ, the exit question that the back key raises, and the
 * rate prompt on a later launch. The second test launches MainActivity three times in turn; what
 * one launch's dialogs leave behind is checked by the next launch, so the steps must run in order.
 * The helpers share one pattern: act, drain the main looper, then read the dialogs that are still
 * showing.
 */
package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norritec.faq.Activity_faq;
import com.norritec.faq.Activity_webview;
import com.norritec.main.MigrationDialog;
import com.norritec.more_app.Activity_moreapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first-run message, the exit question and the rate prompt on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    /**
     * Runs the work posted to the main thread, so the effects of a click are in place before
     * anything is asserted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's own dialogs that are showing, leaving out the database task's progress dialog. */
    static List<AlertDialog> shown() {
        List<AlertDialog> list = new ArrayList<>();
        // The shown-dialog list also keeps dialogs that were dismissed later, so isShowing()
        // filters those out; ProgressDialog is an AlertDialog and needs its own exclusion.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                list.add((AlertDialog) d);
            }
        }
        return list;
    }

    /**
     * Returns the same dialog, so a call can be chained.
     */
    static AlertDialog press(AlertDialog dlg, int which) {
        dlg.getButton(which).performClick();
        idle();
        return dlg;
    }

    /**
     * Sends only the key-down event and returns the first showing dialog, so earlier dialogs must
     * already be closed.
     */
    static AlertDialog backKey(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return shown().get(0);
    }

    @Test
    public void firstRunMessageReportsTheButtonPressed() {
        MainActivity main = MainMenu.launch().get();
        List<Integer> results = new ArrayList<>();
        // Each button gets a fresh dialog; the listener is set after show() but before the press,
        // and results keep the press order.
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            MigrationDialog dlg = new MigrationDialog();
            dlg.init(main, main, "Message");
            dlg.show();
            dlg.setListener((response, result) -> results.add(result));
            press(ShadowAlertDialog.getLatestAlertDialog(), which);
        }
        // Negative maps to CANCEL_RESULT, neutral to EXPLORE_RESULT and positive to OK_RESULT.
        assertEquals(Arrays.asList(MigrationDialog.CANCEL_RESULT, MigrationDialog.EXPLORE_RESULT, MigrationDialog.OK_RESULT), results);
    }

    @Test
    public void firstRunExitAndRateDialogsDoWhatTheirButtonsSay() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported for all three launches, so the third launch's rate
        // prompt is checked while online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Launch 1: the first-run message; "don't show again" ticked, Explore opens FAQ page 1.
        ActivityController<MainActivity> mc = MainMenu.launch();
        MainActivity main = mc.get();
        // Exactly one dialog: the first-run message.
        assertEquals(1, shown().size());
        AlertDialog first = shown().get(0);
        assertEquals(app.getString(R.string.MIGRATION_THANKS), ((TextView) first.findViewById(R.id.tv_msg)).getText().toString());
        ((CheckBox) first.findViewById(R.id.cb_notshow)).performClick();
        assertEquals("Explore", first.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(first, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(first.isShowing());
        Intent toFaq = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_faq.class.getName(), toFaq.getComponent().getClassName());
        // Building the FAQ activity starts its first page straight away, which is read here.
        Activity_faq faq = Robolectric.buildActivity(Activity_faq.class, toFaq).setup().get();
        Intent page = shadowOf(faq).getNextStartedActivity();
        assertEquals(Activity_webview.class.getName(), page.getComponent().getClassName());
        assertEquals("lang_en/faq1_en.htm", page.getStringExtra("html"));

        // Back asks to exit: Cancel stays, More Apps opens the list, OK ends.
        press(backKey(main), DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves the activity running and starts nothing.
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // More Apps starts the list but does not end the screen.
        press(backKey(main), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Activity_moreapp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
        press(backKey(main), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // The first activity is torn down before the next launch, so launch 2 starts fresh with
        // only the kept state.
        mc.pause().stop().destroy();

        // Launch 2: no first-run message any more, and no rate prompt yet.
        ActivityController<MainActivity> second = MainMenu.launch();
        // The ticked "don't show again" box leaves launch 2 with no dialog at all.
        assertTrue(shown().isEmpty());
        second.pause().stop().destroy();

        // Launch 3, online: the rate prompt; OK opens the app's store page.
        MainActivity third = MainMenu.launch().get();
        // The third launch shows exactly one dialog, the rate prompt.
        assertEquals(1, shown().size());
        AlertDialog rate = shown().get(0);
        assertEquals(app.getString(R.string.RATE_DESC), shadowOf(rate).getMessage().toString());
        press(rate, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // OK opens a store link built from the app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
