/*
 * Reaches the more-apps list as a user does: back is pressed on the main screen, then the exit
 * dialog's neutral button is taken. One row's store link is checked with and without a store app.
 * The apps wall is then started by its intent, and the test checks its rows, the timed reshuffle,
 * the delayed close button, a row's store link and closing. A second test, on a tall screen,
 * checks how many rows fit. Rows are compared by their tags, which index the wall's app list.
 */
package com.norritec.more_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.ads.Activity_ads_wall;
import com.norritec.gpsloggerpro.MainActivity;
import com.norritec.gpsloggerpro.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The more-apps list from the exit dialog, and the apps wall started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAppsAndRunsTheWall() throws Exception {
        MainActivity main = MainMenu.start();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling lets the back press put up the exit dialog.
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        Activity_moreapp more = Robolectric.buildActivity(Activity_moreapp.class, start).setup().get();
        assertEquals(more.getString(R.string.moreapp_dev), more.getTitle().toString());
        ListView list = more.findViewById(R.id.moreapp_lv);
        assertEquals(24, list.getAdapter().getCount()); // English apps only: no Hong Kong section
        // Row 5 shows a section header, Data Logger, as well as the app title.
        View row = list.getAdapter().getView(5, null, list);
        assertEquals("Data Logger", ((TextView) row.findViewById(R.id.tv_sectionname)).getText().toString());
        assertEquals("GPS Logger Lite", ((TextView) row.findViewById(R.id.moreapp_title)).getText().toString());
        shadowOf(list).performItemClick(5);
        assertEquals(Uri.parse("market://details?id=com.example.gpsloggerlite"), shadowOf(more).getNextStartedActivity().getData());
        // With checkActivities on, Robolectric throws when a started intent resolves to no
        // activity, which stands for a device without a store app; the screen then shows a toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app
        shadowOf(list).performItemClick(5);
        assertEquals(more.getString(R.string.MOREAPP_CANNOT_LAUNCH_GOOGLE_PLAY), ShadowToast.getTextOfLatestToast());
        // Turning the check off again means later starts are only recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The wall: 470 dp high gives 6 rows, the first pinned to the preferred app.
        Intent wallIntent = new Intent(RuntimeEnvironment.getApplication(), Activity_ads_wall.class)
                .putExtra("DelayCloseButton", 1).putExtra("TimerIntervalChange", 1)
                .putExtra("PreferPackageArray", new String[]{"com.example.archery"});
        Activity_ads_wall wall = Robolectric.buildActivity(Activity_ads_wall.class, wallIntent).setup().get();
        LinearLayout rows = wall.findViewById(R.id.ll_adswall);
        assertEquals(12, rows.getChildCount()); // a spacer before each row
        // Child 1 is the first row after its spacer, and the row's second child holds the title
        // text.
        LinearLayout first = (LinearLayout) rows.getChildAt(1);
        TextView title = (TextView) ((LinearLayout) first.getChildAt(1)).getChildAt(0);
        assertEquals("Archery Score Keeper", title.getText().toString());
        Object[] shown = new Object[6];
        // The tags are recorded so that the reshuffle shows as every row changing.
        for (int i = 0; i < 6; i++) shown[i] = rows.getChildAt(2 * i + 1).getTag();
        assertEquals(View.GONE, wall.findViewById(R.id.ll_close).getVisibility());

        // After 1.3 s the wall's timers have run: the close button is shown and each of the six
        // rows holds a different app.
        Thread.sleep(1300);
        idle();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.ll_close).getVisibility());
        for (int i = 0; i < 6; i++) assertNotEquals(shown[i], rows.getChildAt(2 * i + 1).getTag());

        first.performClick();
        Intent store = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("market://details?id=com.example."));
        // The row's tag is an index into AppList(true).apps, and the title shown is that app's
        // title.
        assertEquals(title.getText().toString(), new com.norritec.ads.data.AppList(true).apps.get((int) first.getTag()).title);

        wall.findViewById(R.id.ll_close).performClick();
        // Closing sets RESULT_OK and finishes the wall.
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        assertTrue(wall.isFinishing());
    }

    /** 1400 dp has room for 21 rows: the wall shows 19 of its 20 apps and can reshuffle them. */
    @Test
    @Config(qualifiers = "w800dp-h1400dp")
    public void tallScreenShowsOneRowFewerThanTheApps() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ads_wall.class).putExtra("TimerIntervalChange", 1);
        Activity_ads_wall wall = Robolectric.buildActivity(Activity_ads_wall.class, intent).setup().get();
        LinearLayout rows = wall.findViewById(R.id.ll_adswall);
        // Each row has two children, a spacer and the row itself, giving 19 rows.
        assertEquals(2 * 19, rows.getChildCount());
        // Child 37 is the last row, and its change shows that the reshuffle reaches it too.
        Object last = rows.getChildAt(37).getTag();
        Thread.sleep(1300);
        idle();
        assertNotEquals(last, rows.getChildAt(37).getTag());
    }
}
