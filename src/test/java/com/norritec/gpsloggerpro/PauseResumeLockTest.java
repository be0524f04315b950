/*
 * Starts a logging session from the main screen, then checks that iv_lock gates both the
 * pause/resume and the stop buttons. assertLocked reads the lock's icon and the pause button's
 * text colour together. Fixes fed while paused must not reach the track: the polyline's point
 * count and tv5_top show which fixes were taken. The steps depend on each other, since each tap on
 * the lock or pause button changes the state the next step starts from.
 */
package com.norritec.gpsloggerpro;

import static com.norritec.gpsloggerpro.Recording.app;
import static com.norritec.gpsloggerpro.Recording.feed;
import static com.norritec.gpsloggerpro.Recording.fix;
import static com.norritec.gpsloggerpro.Recording.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norritec.Service.LogServicePro_api24;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pause/Resume and Stop act only once iv_lock unlocks them; a paused screen takes no points. */
@RunWith(RobolectricTestRunner.class)
public class PauseResumeLockTest {

    @Test
    public void pausesAndResumesOnlyWhenUnlocked() {
        Recording.settings(2, false, 0);
        Recording.grantLocation();
        MainActivity activity = MainMenu.launch().get();
        activity.findViewById(R.id.btn_log).performClick();
        Recording.startedService(LogServicePro_api24.class);
        Button pause = activity.findViewById(R.id.btn_pauseResume);
        ImageView lock = activity.findViewById(R.id.iv_lock);

        // Locked at the start: both taps are ignored, points keep coming.
        assertLocked(lock, pause, true);
        // Both taps come while locked, so no service is stopped and btn_stop stays visible.
        pause.performClick();
        activity.findViewById(R.id.btn_stop).performClick();
        assertNull(shadowOf(app()).getNextStoppedService());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_stop).getVisibility());
        // This first fix is taken, and the button still offers pause.
        feed(fix(0, 22.39, 2));
        assertEquals(activity.getString(R.string.PAUSE), pause.getText().toString());

        // Unlock, pause: it locks again, and the next fix is not taken.
        lock.performClick();
        assertLocked(lock, pause, false);
        // Pausing locks the controls again at once.
        pause.performClick();
        assertLocked(lock, pause, true);
        assertEquals(activity.getString(R.string.RESUME), pause.getText().toString());
        feed(fix(1, 22.3901, 2));
        // This tap is ignored because the controls are locked again.
        pause.performClick();    // locked: stays paused
        feed(fix(2, 22.3902, 2));
        // Only the first fix, at 22.39, is on the track; the two fixes fed while paused were
        // dropped.
        assertEquals(1, activity.googleMap.getPolylines().get(0).getPoints().size());
        assertEquals("22.390000", text(activity, R.id.tv5_top).substring(0, 9));

        // Unlock, resume: fixes are taken again.
        lock.performClick();
        // Resuming needs a fresh unlock.
        pause.performClick();
        assertEquals(activity.getString(R.string.PAUSE), pause.getText().toString());
        feed(fix(3, 22.3903, 2));
        // The fix fed after resuming becomes the track's second point.
        assertEquals(2, activity.googleMap.getPolylines().get(0).getPoints().size());
        assertEquals(22.3903, activity.googleMap.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);
    }

    /**
     * Locked shows the lock icon with grey rgb(180, 180, 180) pause text; unlocked shows the open
     * icon with white text.
     */
    static void assertLocked(ImageView lock, Button pause, boolean locked) {
        assertEquals(locked ? R.drawable.icon_lock_white : R.drawable.icon_unlock_white,
                shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertEquals(locked ? Color.rgb(180, 180, 180) : Color.WHITE, pause.getCurrentTextColor());
    }
}
