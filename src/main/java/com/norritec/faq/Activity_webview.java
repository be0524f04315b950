/*
 * Displays a bundled HTML asset in a portrait WebView with JavaScript and built-in zoom enabled.
 * The asset is named by the "html" intent extra, relative to the assets folder. A missing bundle
 * or extra leaves the path empty, so the assets root URL is loaded.
 */
package com.norritec.faq;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.norritec.gpsloggerpro.R;

public class Activity_webview extends AppCompatActivity {
    Context context=this;
    String html = "";

    public void setUp() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setUp();
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            html = bd.getString("html");
            if (html == null) {
                html = "";
            }
        }
        loadHtml();
    }


    public void loadHtml() {
        WebView webview = findViewById(R.id.webView1);
        {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setBuiltInZoomControls(true);

            String url = "file:///android_asset/" + html;
            webview.loadUrl(url);
        }

    }
}
