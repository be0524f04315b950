/*
 * Shows a portrait list of five FAQ entries and opens the chosen one as a localized HTML asset in
 * Activity_webview. onCreate fills items, binds them through FaqAdapter and routes taps to
 * openItem. openItem maps the preference locale index to a language folder and file suffix. When
 * the launching intent carries EXTRA_SPECIFY_POS with a valid position, that entry opens at once
 * and this activity finishes, so the list is skipped.
 */
package com.norritec.faq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norritec.data.PreferenceData;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class Activity_faq extends AppCompatActivity {
    Context context=this;
    ListView listView;
    FaqAdapter adapter;
    ArrayList<FaqItem> items =new ArrayList<FaqItem>();

    /**
     * Intent extra key for the zero-based list position to open directly; a position outside 0 to
     * items.size()-1 is ignored and the list is shown.
     */
    public static String EXTRA_SPECIFY_POS="FAQ_SPECIFY_POS";
    final int faqIndex1 = 0;
    final int faqIndex2 = 1;
    final int faqIndex3 = 2;
    final int faqIndex4 = 3;
    final int faqIndexGps = 4;
    int selectedPos =-1;

    public void initViews() {
        listView= this.findViewById(R.id.lv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The result stays cancelled; no path in this class sets any other result.
        setResult(RESULT_CANCELED);
        initViews();

        //1. load into listview
        loadFaqItems();
        adapter=new FaqAdapter(this, 0, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });


        //2.get intent.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            // Without this key the position stays -1, and the list is shown.
            selectedPos = bd.getInt(EXTRA_SPECIFY_POS, -1);
        }
        // The range check keeps items.get in openItem from throwing on a bad position, such as 7
        // with five items.
        if (selectedPos >= 0 && selectedPos < items.size()) {
            openSelectedItem();
        }
    }



    /**
     * The order of the adds fixes the list positions, so a position sent in EXTRA_SPECIFY_POS must
     * follow this order. The list is appended to, not cleared, so a second call would duplicate
     * every entry.
     */
    public void loadFaqItems() {
        items.add(new FaqItem(getString(R.string.FAQ1), "faq1_", faqIndex1));
        items.add(new FaqItem(getString(R.string.FAQ2), "faq2_", faqIndex2));
        items.add(new FaqItem(getString(R.string.FAQ3), "faq3_", faqIndex3));
        items.add(new FaqItem(getString(R.string.FAQ4), "faq4_", faqIndex4));
        items.add(new FaqItem(getString(R.string.FAQ_GPS), "faq_gps_", faqIndexGps));
    }

    public void openItem(int i) {
        FaqItem menuItem=items.get(i);
        String file_postfix = "";
        PreferenceData prefData =new PreferenceData(context);
        int lang = prefData.resolveLocaleIndex(context);

        // Locale index -1 and 0 both give English. Any index outside -1 to 8 leaves the suffix
        // empty, which yields a path like "lang_/faq1_.htm".
        switch (lang) {
            case -1:
            case 0:
                file_postfix = "en";
                break;
            case 1:
                file_postfix = "de";
                break;
            case 2:
                file_postfix = "fr";
                break;
            case 3:
                file_postfix = "it";
                break;
            case 4:
                file_postfix = "es";
                break;
            case 5:
                file_postfix = "pt";
                break;
            case 6:
                file_postfix = "tw";
                break;
            case 7:
                file_postfix = "cn";
                break;
            case 8:
                file_postfix = "ja";
                break;
        }

        String htm_filename = menuItem.filePrefix + file_postfix + ".htm";
        Bundle bd = new Bundle();
        // Example: position 0 with locale index 1 gives "lang_de/faq1_de.htm", a path relative to
        // the assets root that Activity_webview prepends.
        bd.putString("html", "lang_" + file_postfix + "/" + htm_filename);
        bd.putString("title", getString(R.string.FAQ));
        startActivity(new Intent(this, Activity_webview.class).putExtras(bd));
    }

    public void openSelectedItem() {
        openItem(selectedPos);
        // Finishing after the viewer starts means that leaving the viewer returns to the caller,
        // not to this list.
        finish();
    }

}
