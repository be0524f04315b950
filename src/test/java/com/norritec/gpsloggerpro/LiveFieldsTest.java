package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tapping a live field changes its type or hides its row; menu_add shows a row again; the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class LiveFieldsTest {

    static AlertDialog tapField(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dlg, int which) {
        dlg.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fieldTypesAndRowsAreChosenAndKept() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);  // the start's tasks and their dialogs end before the fields are tapped
        ActivityController<MainActivity> mc = MainMenu.launch();
        MainActivity main = mc.get();

        // Field 3 shows Speed; its dialog offers the types with Speed checked; Max speed is chosen.
        AlertDialog dlg = tapField(main, R.id.ll_item3);
        assertTrue(((RadioButton) dlg.findViewById(R.id.radio5)).isChecked());
        dlg.findViewById(R.id.radio7).performClick();
        press(dlg, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Max Speed (km/h)", ((TextView) main.findViewById(R.id.tv3_top)).getText().toString());

        // Delete hides the field's row; menu_add shows the first hidden row again.
        press(tapField(main, R.id.ll_item2), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_line0).getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_add);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_line0).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_line2).getVisibility());
        press(tapField(main, R.id.ll_item4), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_line1).getVisibility());

        // The next start shows the same choices.
        mc.pause().stop().destroy();
        MainActivity again = MainMenu.launch().get();
        assertEquals("Max Speed (km/h)", ((TextView) again.findViewById(R.id.tv3_top)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_line0).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_line1).getVisibility());
    }
}
