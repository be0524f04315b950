/*
 * Screen for exporting one stored workout to chosen file formats. onCreate loads the workout
 * summary named by the "SummaryID" extra, builds the format list and the KML setting, and prefills
 * the file name from the workout's timestamp. The export button validates the name and selection,
 * packs the checked formats into a bit mask, asks before overwriting existing files and then runs
 * WorkoutExporter. The KML row opens a dialog on a copy of the setting and applies it only on OK,
 * and onDestroy writes the format mask and the KML setting back to preferences.
 */
package com.norritec.save;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norritec.data.NamedToggle;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.main.DialogListeners;
import com.norritec.misc.AlertHelper;
import com.norritec.misc.FileShareUtils;
import com.norritec.misc.FileUtil;
import com.norritec.misc.StorageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class save_activity extends AppCompatActivity {

    Context context = this;
    SaveItemAdapter adapter;
    boolean autoUpload;
    /**
     * Preference key for auto-upload; it is read at startup, while the toggle handler only changes
     * the field.
     */
    final String key = "KEY_AUTO_UPLOAD";
    private String description = "";
    int pointCount = 0;
    final int requestCode = 1000;
    SummaryData summary;
    int selectedSummaryId;
    KMLSetting setting;


    public void showMessage(String msg) {
        AlertHelper.showAlert(context, this, getString(R.string.MESSAGE), msg);
    }

    @Override
    protected void onDestroy() {
        /* Save selected file type to preferences */
        Myapp app = (Myapp) context.getApplicationContext();
        ListView lvSave = findViewById(R.id.listView1);
        // Row i sets bit 1 << i; six rows fit in a byte, e.g. KML and CSV checked give 0x01 | 0x04
        // = 0x05.
        byte filetype = 0;
        int b = 1;
        for ( int i = 0 ; i < lvSave.getCount() ; i++ ) {
            NamedToggle nt = (NamedToggle) adapter.getItem(i);
            if (nt.isEnabled() ) {
                filetype |= b;
            }
            b = b << 1;
        }
        app.setSaveFileType( filetype);

        //save KMLsetting
        setting.save(context);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_layout);
        /* Every save is done in Portrait orientation */
        setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        selectedSummaryId = -1;
        // -1 means no workout was passed; summary then stays null and pointCount stays 0, which
        // export refuses.
        selectedSummaryId = getIntent().getIntExtra("SummaryID",-1);
        if (selectedSummaryId != -1) {
            summary = WorkoutDatabase2.getSummary(context, selectedSummaryId);
            pointCount = summary.workoutSize;
        }
        setting = new KMLSetting(context);
        adapter = new SaveItemAdapter(getLayoutInflater(), context, setting);
        ListView lvSave = findViewById(R.id.listView1);
        lvSave.setAdapter(adapter);
        lvSave.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { //KML line color selection dialog
                    openSettings();
                }
            }
        });

        // Prefill happens only for a workout with points, since it needs summary's timestamp.
        if ( pointCount != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
            String filename =  sdf.format(summary.timestamp);
            EditText editDesc = findViewById(R.id.desc_edit);
            editDesc.setText(filename);
        }


        autoUpload = isAutoUploadOn();
        ToggleButton toggleAutoUpload = findViewById(R.id.toggleBtn_autoUpload);
        toggleAutoUpload.setChecked(autoUpload);
    }

    public void OnBtnExport_Click(View v) {
        if ( pointCount == 0 ) {
            showMessage(getString(R.string.NO_DATA_TO_SAVE));
            return;
        }

        EditText editDesc = findViewById(R.id.desc_edit);
        // Every character other than letters, digits, parentheses and square brackets becomes an
        // underscore, e.g. "a-b c.d" becomes "a_b_c_d".
        final String filename = editDesc.getText().toString().replaceAll("[^A-Za-z0-9()\\[\\]]", "_");
        // Only an empty entry gives an empty name, since the replacement keeps the length.
        if ( filename.equals("")) {
            return;
        }

        /* check has selection */
        ListView lvSave = findViewById(R.id.listView1);

        int count = lvSave.getCount();
        int selected_count = 0;
        for ( int i = 0 ; i < count ; i++ ){
            NamedToggle nt = (NamedToggle) adapter.getItem(i);
            if (nt.isEnabled() ) {
                selected_count++;

            }
        }

        if (selected_count == 0) {
            Toast.makeText(this,  getString(R.string.NO_ITEM_IS_SELECTED), Toast.LENGTH_SHORT).show();
            return;
        }


        if (!StorageUtil.isExternalStorageMounted()) {
            Toast.makeText(this, R.string.SDCardNotFound, Toast.LENGTH_SHORT).show();
            return;
        }

        final byte flags;
        byte f = 0;
        int b = 1;
        // Same packing as onDestroy: row i maps to bit 1 << i.
        for ( int i = 0 ; i < count ; i++ ) {
            NamedToggle nt = (NamedToggle) adapter.getItem(i);
            if (nt.isEnabled() ) {
                f |= b;
            }
            b = b << 1;
        }


        flags = f;
        final int selectedCount = selected_count;

        Myapp app = (Myapp) context.getApplicationContext();
        final String FileCSVPath   = Myapp.getAppDirectory() + "/" + filename + ".csv";
        final String FileKMLPath = Myapp.getAppDirectory() + "/" + filename + ".kml";
        final String FileGPXPath =  Myapp.getAppDirectory() + "/" + filename + ".gpx";
        final String FileNMEAPath =   Myapp.getAppDirectory() + "/" + filename + ".txt";
        final String FileTcxPath =    Myapp.getAppDirectory() + "/" + filename + ".tcx";
        final String FileFitlogPath = Myapp.getAppDirectory() + "/" + filename + ".fitlog";
        final String FileTklPath =    Myapp.getAppDirectory() + "/" + filename + ".tkl";

        // Any existing file with one of these seven extensions triggers the prompt, whichever
        // formats are selected.
        boolean fileExist = FileUtil.fileExists(FileCSVPath) || FileUtil.fileExists(FileKMLPath) || FileUtil.fileExists(FileGPXPath) || FileUtil.fileExists(FileNMEAPath) || FileUtil.fileExists(FileTcxPath) || FileUtil.fileExists(FileFitlogPath) || FileUtil.fileExists(FileTklPath);

        if ( fileExist  ) {     // if file exits, ask user if they wanna overwrite.
            new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setMessage(filename + " " + getString(R.string.OVERWRITE))
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Export runs only if the user confirms the overwrite;
                                    // cancelling just closes the prompt.
                                    export(filename, selectedCount, flags);
                                }
                            })
                            .setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            }).show();
        } else {   // file not exist
            export(filename, selectedCount, flags);
        }

        //save selected file type to pref
        app.setSaveFileType( flags );
        Log.v("Pref", "Save type = " + flags);

    }

    public void export(String filename, int selectedCount, byte flags) {

        WorkoutExporter exporter = new WorkoutExporter(context, this, summary, selectedSummaryId , setting);
        exporter.exportFlags = flags;
        int total = pointCount;
        // One unit per point for each selected format, plus one more pass when markers and data
        // points are both on, e.g. 500 points, 2 formats, both on gives 500 * 2 + 500 = 1500.
        exporter.progressMax = total * selectedCount + ((setting.showDataPoint && setting.showDistanceMarker)?pointCount:0);
        exporter.execute(filename);
        exporter.setListener(new WorkoutExporter.ExportListener() {
            @Override
            public void onFinished(String[] paths, int n_successful) {
                // With auto-upload off a completion message shows; with it on, the exported files
                // go to the share flow instead.
                if (autoUpload==false) {
                    showMessage( getString(R.string.SAVE_COMPLETED));
                } else {
                    showFiles(paths);
                }
            }
        });
    }

    public boolean isAutoUploadOn() {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("gpsloggerapp", "SaveActivity : onResume()");
    }

    public void OnAutoUploadButton_click(View v){
        ToggleButton toggleAutoUpload = findViewById(R.id.toggleBtn_autoUpload);
        autoUpload = toggleAutoUpload.isChecked();
    }

    public  void openSettings() {
        // The dialog changes its color live, so it works on a copy that is discarded on cancel.
        final KMLSetting tmpSetting = setting.copy(context);
        final KMLSettingDialog dialog = new KMLSettingDialog();
        dialog.init(context, this,  getString(R.string.SETTING) , tmpSetting);
        dialog.show();
        dialog.setResultListener( new DialogListeners.ChoiceListener() {
            @Override
            public void onChoice(String option, int s) {
                if (s == KMLSettingDialog.RESULT_OK) {
                    // Copies the three fields back into the activity's setting only on OK.
                    applySettings(dialog.setting.showDistanceMarker, dialog.setting.showDataPoint, dialog.setting.color);
                }
            }
        });
    }

    public void applySettings(boolean distanceMarker, boolean dataPoint, int  color) {
        setting.color = color;
        setting.showDistanceMarker = distanceMarker;
        setting.showDataPoint = dataPoint;
        // Redraws the list so the KML row shows the new description and swatch.
        adapter.notifyDataSetChanged();
    }

    public void showFiles(String[] paths) {
        // Converts the exporter's path array into the list form shareFiles takes.
        ArrayList<String> alExportFilePath = new ArrayList<>();
        for (int i = 0 ; i< paths.length; i++) {
            alExportFilePath.add(paths[i]);
        }

        FileShareUtils.shareFiles(context, alExportFilePath);
    }
}
