package com.norritec.gpsloggerpro;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.norritec.misc.ScreenPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: opens MainActivity as the launcher does and saves a picture of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStartTest {

    @Test
    public void startsAndShowsItsPanel() throws Exception {
        MainActivity activity = MainMenu.launch().get();
        int[] panel = {R.id.ll_item1, R.id.ll_item2, R.id.ll_item3, R.id.ll_item4, R.id.ll_item5, R.id.ll_item6, R.id.btn_log};
        for (int id : panel) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Stop, pause and the lock show only while a session logs.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_stop).getVisibility());

        System.out.println("Main screen saved as " + ScreenPicture.save(activity, "main-screen.png"));
    }
}
