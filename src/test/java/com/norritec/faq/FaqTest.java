/*
 * Opens the FAQ list under the zh-rTW resource qualifiers and follows each of its five rows to its
 * page. It checks that the rows are numbered, that each click starts a page intent carrying a
 * lang_tw asset path, and that the web view loads that asset from android_asset. Page headings are
 * read straight from the HTML assets and matched against the list labels. A second test starts the
 * list with an extra that names no topic and checks that it stays open without starting a page.
 */
package com.norritec.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.gpsloggerpro.MainMenu;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The FAQ list from the main menu and each page, in the device's language (Chinese, Taiwan). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class FaqTest {

    @Test
    public void opensEachPageInTheDeviceLanguage() throws Exception {
        Intent start = MainMenu.open(R.id.menu_faq);
        assertEquals(Activity_faq.class.getName(), start.getComponent().getClassName());
        Activity_faq faq = Robolectric.buildActivity(Activity_faq.class, start).setup().get();
        ListView list = faq.findViewById(R.id.lv);
        // The prefixes follow the list order. Each page path is lang_tw/ plus the prefix plus
        // tw.htm, for example lang_tw/faq3_tw.htm for index 2.
        String[] prefixes = {"faq1_", "faq2_", "faq3_", "faq4_", "faq_gps_"};
        assertEquals(prefixes.length, list.getAdapter().getCount());
        // Each row is numbered from 1 and shows its topic's label.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < prefixes.length; i++) {
            String text = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString();
            // Row i starts with i+1, a dot and a space, for example "1. " at index 0. Stripping
            // that leaves the label compared below.
            String number = (i + 1) + ". ";
            assertTrue(text, text.startsWith(number));
            labels.add(text.substring(number.length()));
        }
        assertEquals(faq.getString(R.string.FAQ_GPS), labels.get(4));

        for (int i = 0; i < prefixes.length; i++) {
            // getNextStartedActivity takes the intent off the started list, so each pass sees only
            // the page its own click started.
            shadowOf(list).performItemClick(i);
            Intent page = shadowOf(faq).getNextStartedActivity();
            String path = "lang_tw/" + prefixes[i] + "tw.htm";
            assertEquals(path, page.getStringExtra("html"));
            // Each page's heading is its own topic's label; topics 1 and 5 word theirs differently, so no label.
            try (Scanner html = new Scanner(RuntimeEnvironment.getApplication().getAssets().open(path), "UTF-8")) {
                // Only the first h2 is read, and group(1) is its inner text.
                html.findWithinHorizon("<h2>(.*)</h2>", 0);
                // indexOf returns -1 when no label matches. For indexes 1 to 3 the heading must
                // equal the label at the same index, for example i=2 expects 2.
                assertEquals(path, i == 0 || i == 4 ? -1 : i, labels.indexOf(html.match().group(1)));
            }
            Activity_webview view = Robolectric.buildActivity(Activity_webview.class, page).setup().get();
            assertEquals("file:///android_asset/" + path,
                    shadowOf((WebView) view.findViewById(R.id.webView1)).getLastLoadedUrl());
        }
    }

    @Test
    public void extrasWithoutATopicShowTheList() {
        // The extra "from" names no topic, so the list must neither finish nor forward to a page.
        Activity_faq faq = Robolectric.buildActivity(Activity_faq.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_faq.class).putExtra("from", "menu")).setup().get();
        assertFalse(faq.isFinishing());
        assertNull(shadowOf(faq).getNextStartedActivity());
    }
}
