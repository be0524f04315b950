/*
 * Shows the file names in the GPSLogger_Pro folder on external storage. When one is tapped, it
 * returns that file's full path to the caller under the key "result" with RESULT_OK and closes. If
 * external storage is not mounted, it shows a toast and leaves the list empty, so the caller gets
 * the default RESULT_CANCELED when the user backs out.
 */
package com.norritec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.gpsloggerpro.R;
import com.norritec.misc.FileUtil;

public class Activity_filelist extends AppCompatActivity {
    Context context=this;
    String logTag="filelist";
    ListView listView;
    public void bindViews()
    {
        listView=findViewById(R.id.listView1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filelist_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();

        if (!FileUtil.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return;
        }

        //file list
        String folder= Environment.getExternalStorageDirectory().toString() + "/" + "GPSLogger_Pro";
        String[] files= FileUtil.listFileNames(folder,"");
        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename="";

                // simple_list_item_1 rows are plain TextViews, so the row's text is the file name
                // as listed.
                filename= ((TextView)view).getText().toString();
                Log.v(logTag,"select file : " + filename);
                Intent returnIntent = new Intent();
                // Rebuilds the same folder path used for the listing above. The two must stay
                // identical, or the returned path points somewhere else.
                returnIntent.putExtra("result",Environment.getExternalStorageDirectory().toString() + "/" + "GPSLogger_Pro/" + filename);
                setResult(RESULT_OK,returnIntent);
                finish();
            };
        });
    }
}
