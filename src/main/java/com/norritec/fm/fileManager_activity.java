/*
 * A file browser and picker screen, driven by intent extras (TITLE, TYPE, FILTER,
 * DEF_FILE_OR_PATH, FLAG, APP_ICON_ID, APP_NAME, SDCARD_FOLDER, HideLocationSpinner) read in
 * onCreate. Its shared state is currentPath: list taps, the up button and the quick-jump spinner
 * each change it, relist into fileItems and then call OnAscendToggleBtn_Click so the list is
 * re-sorted and the adapter refreshed. In save and open modes the chosen full path goes back to
 * the caller as the FILENAME extra through setResult and finish; in view mode, tapping a file
 * opens it in another app through a chooser. Rename, delete and view act on long-pressed rows, and
 * the sort choices are written to preferences in onDestroy only if they changed.
 */
package com.norritec.fm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class fileManager_activity extends AppCompatActivity {

    /**
     * Set at construction to the activity itself; the dialogs, toasts and preference calls all use
     * it.
     */
    Context context = this;
    String logTag = "filemgr";
    String title;
    int type; // MODE_VIEW, MODE_SAVE or MODE_OPEN
    String filter;
    String defaultFileOrPath;
    int flag; // 0: filename included in defaultFileOrPath. otherwise: only path.
    int appIconId;
    String fileName;

    /**
     * These are final with constant initialisers, so they count as compile-time constants and can
     * serve as switch case labels in setupMode although they are instance fields. Callers must
     * pass the same numbers in the TYPE extra.
     */
    public final int MODE_VIEW = 0;
    public final int MODE_SAVE = 1;
    public final int MODE_OPEN = 2;
    public final int MODE_OTHER = 3;

    boolean hideLocationSpinner;

    TextView filenameLabel;
    EditText filenameEdit;
    Button openSaveButton;
    Button extensionButton;
    Spinner folderSpinner;
    TextView pathTextView;
    ImageButton filterButton;
    ImageButton upDirButton;
    ListView fileListView;

    Spinner sortSpinner;
    ToggleButton sortOrderToggle;
    FileListAdapter fileAdapter;
    /**
     * A single list object shared by the adapter, the listing call and every sort method. Sorting
     * reorders it in place, and the adapter only shows the change after notifyDataSetChanged.
     */
    ArrayList<FileItem> fileItems = new ArrayList<>();
    /**
     * The directory on show. The code joins names onto it with no extra slash when it is exactly
     * "/", so the root never yields "//name".
     */
    String currentPath;
    /**
     * A subfolder under external storage; empty means the storage root itself.
     */
    String sdcardFolder = "";

    final String configFileName = "config.txt";
    String appName = "";

    /**
     * The findViewById calls only succeed after setContentView has set the layout, so onCreate
     * calls this right after that.
     */
    public void initViews() {
        sortSpinner = findViewById(R.id.spinnerSort);
        fileListView = findViewById(R.id.lv_filelist);
        sortOrderToggle = findViewById(R.id.tb_sortOrder);
        filenameLabel = findViewById(R.id.tv_filename2);
        filenameEdit = findViewById(R.id.et_filename2);
        openSaveButton = findViewById(R.id.btn_opensave);
        extensionButton = findViewById(R.id.btn_extension);
        folderSpinner = findViewById(R.id.spinner_folder);
        pathTextView = findViewById(R.id.tv_path);
        filterButton = findViewById(R.id.ibtn_filter);
        upDirButton = findViewById(R.id.ibtn_updir);
    }

    /**
     * Writes a sort setting back only when it differs from the value loaded in onCreate, so
     * leaving the screen unchanged writes nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int current_sortIndex;

        current_sortIndex = sortSpinner.getSelectedItemPosition();

        if (current_sortIndex != savedSortIndex)
            SortSettings.setSortingPref(context, current_sortIndex);
        boolean is_ascending = sortOrderToggle.isChecked();
        if (is_ascending != savedAscending)
            SortSettings.setSortingAscending(context, is_ascending);
    }


    /**
     * The sort index and direction as loaded at startup; onDestroy compares the current ones
     * against these.
     */
    int savedSortIndex;
    boolean savedAscending;

    /**
     * Returns true without adding any items, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu_list) {

        return true;
    }


    /**
     * Expects filter, title and defaultFileOrPath to be non-null, which is why onCreate swaps any
     * nulls for defaults before calling this.
     */
    public void setupMode(int type) {
        if (hideLocationSpinner) folderSpinner.setVisibility(View.GONE);

        String ext = PathUtils.getExtension(defaultFileOrPath);
        // The extension button shows the filter list as given: "gpx,kml" splits into gpx and kml
        // and joins back to "gpx,kml", while a filter whose first entry is "*.*" shows just "*.*".
        String filter_array[] = filter.split(",");
        if (filter_array[0].compareToIgnoreCase("*.*") == 0)
            extensionButton.setText("*.*");
        else {
            String t = "";
            for (int i = 0; i < filter_array.length; i++) {
                if (i != 0) t += ",";
                t += filter_array[i];
            }
            extensionButton.setText(t);
        }


        // MODE_VIEW, MODE_OTHER and any other value take the default branch, which hides the whole
        // filename row and so turns the screen into a plain browser.
        switch (type) {
            case MODE_SAVE:
                if (title.length() == 0) setTitle(R.string.fm_SAVE);
                else setTitle(title);
                openSaveButton.setText(getString(R.string.fm_SAVE));
                break;
            case MODE_OPEN:
                if (title.length() == 0) setTitle(R.string.fm_OPEN);
                else setTitle(title);
                openSaveButton.setText(getString(R.string.fm_OPEN));
                // In open mode the name can't be typed; it only arrives from tapping a file in the
                // list.
                filenameEdit.setEnabled(false);
                break;
            default:
                setTitle(R.string.fm_FILE_MANAGER);
                filenameLabel.setVisibility(View.GONE);
                filenameEdit.setVisibility(View.GONE);
                openSaveButton.setVisibility(View.GONE);
                extensionButton.setVisibility(View.GONE);
                LinearLayout layout = findViewById(R.id.layout_filename);
                layout.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fm_listfile);
        // Marks the result as cancelled up front, so any exit before a file is chosen reports a
        // cancel to the caller.
        setResult(RESULT_CANCELED);


        initViews();


        // Without mounted storage it shows a toast, returns an empty FILENAME with RESULT_CANCELED
        // and returns early, skipping all the setup below.
        if (!FileUtils.isSdCardMounted()) {
            String ss = this.getString(R.string.fm_SDCardNotFound);
            Toast.makeText(context, ss, Toast.LENGTH_LONG).show();
            Intent data = new Intent();
            data.putExtra("FILENAME", "");
            setResult(RESULT_CANCELED, data);
            finish();
            return;
        }

        hideLocationSpinner = false;

        // intent field
        Intent startingIntent = getIntent();
        // The key names read here are what the calling activity must put into the starting intent.
        Bundle myExtras = startingIntent.getExtras();

        title = myExtras.getString("TITLE");
        type = myExtras.getInt("TYPE");
        filter = myExtras.getString("FILTER");
        defaultFileOrPath = myExtras.getString("DEF_FILE_OR_PATH");
        flag = myExtras.getInt("FLAG");
        appIconId = myExtras.getInt("APP_ICON_ID");
        appName = myExtras.getString("APP_NAME");
        sdcardFolder = myExtras.getString("SDCARD_FOLDER");
        if (appName == null) appName = "";
        if (sdcardFolder == null) sdcardFolder = "";
        hideLocationSpinner = myExtras.getBoolean("HideLocationSpinner");


        // A missing filter means no filtering: "*.*" takes the match-all branch in setupMode and
        // in the save-time extension check.
        if (filter == null) filter = "*.*";

        if (defaultFileOrPath == null) {
            defaultFileOrPath = "";
            currentPath = "";
        }

        if (title == null) title = "";

        // Runs only after the null defaults above, since setupMode splits filter and reads title.
        setupMode(type);
        // A checked toggle means ascending, and the sort icon is set to match before the list is
        // first sorted.
        savedAscending = SortSettings.isSortingAscending(context);
        sortOrderToggle.setChecked(savedAscending);
        updateSortIcon();


        // **********  Set current path and filename  ***********
        if (defaultFileOrPath.length() != 0) {
            // With FLAG 0 the default is a file path: "/sdcard/folder/file.txt" gives currentPath
            // "/sdcard/folder" and fileName "file.txt". If that parent is not a directory, the
            // storage root plus sdcardFolder is used instead, and the name is kept.
            if (flag == 0) // default is a file
            {
                currentPath = PathUtils.getParentPath(defaultFileOrPath);
                fileName = PathUtils.getFileNameFromPath(defaultFileOrPath);
                if (FileUtils.isDirectory(currentPath) == false)
                    currentPath = Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
            } else // default is a path
            {
                // Any nonzero FLAG takes the default as a directory, with no filename, and falls
                // back the same way if it isn't one.
                currentPath = defaultFileOrPath;
                fileName = "";
                if (FileUtils.isDirectory(currentPath) == false)
                    currentPath = Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
            }
        } else {
            currentPath = Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
            fileName = "";
        }

        pathTextView.setText(currentPath);
        // The edit box is only prefilled when a name came from the default file path.
        if (fileName.length() != 0)
            filenameEdit.setText(fileName);

        // ***************   show file list
        ArrayList<String> allowedHiddenName = new ArrayList<String>();
        allowedHiddenName.add("config.txt");
        // The same fileItems object goes to the listing call and then to the adapter, so later
        // listings into it show up once the adapter is notified.
        FileUtils.listFilesFiltered(currentPath, filter, allowedHiddenName, fileItems);
        fileAdapter = new FileListAdapter(this, fileItems);
        fileListView.setAdapter(fileAdapter);
        // Long-pressing a row now raises onCreateContextMenu.
        registerForContextMenu(fileListView);
        // Sorts the first listing and gives the adapter the current directory before anything is
        // drawn.
        OnAscendToggleBtn_Click(null);


        // file list click
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Log.v("Listview", "select " + position);

                FileItem fi = getItem(position);
                if (fi.isDirectory) {
                    // Opening a folder appends its name: from "/" and "sdcard" the path becomes
                    // "/sdcard", and from "/sdcard" it becomes "/sdcard/folder".
                    if (currentPath.equalsIgnoreCase("/")) currentPath += fi.name;
                    else currentPath += "/" + fi.name;
                    pathTextView.setText(currentPath);
                    ArrayList<String> allowedHiddenName = new ArrayList<String>();
                    allowedHiddenName.add("config.txt");
                    FileUtils.listFilesFiltered(currentPath, filter, allowedHiddenName, fileItems);
                    OnAscendToggleBtn_Click(null);

                } else {
                    // Only the browser modes open a file here; in save and open modes a tap just
                    // puts its name in the edit box for the action button.
                    if (type != MODE_SAVE && type != MODE_OPEN) {


                        String path;
                        if (currentPath.equalsIgnoreCase("/")) path = currentPath + fi.name;
                        else path = currentPath + "/" + fi.name;
                        openFileWithChooser(context, path);

                    } else
                        filenameEdit.setText(fi.name);
                }
            }
        });


        // ************ Sorting spinner

        savedSortIndex = SortSettings.getSortingPref(context);
        // Restores the sort criterion from the last session; the direction was already restored
        // above.
        sortSpinner.setSelection(savedSortIndex);

        // Positions 0 to 3 mean name, type, size and date, and each also sets the filter button
        // icon to show the criterion; any other position leaves the order and icon unchanged.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v("start selected", String.valueOf(position));
                boolean is_ascending = sortOrderToggle.isChecked();
                switch (position) {
                    case 0: //  name
                        sortByName(is_ascending);
                        filterButton.setImageResource(R.drawable.fm_sort_name);
                        break;
                    case 1: // type
                        sortByType(is_ascending);
                        filterButton.setImageResource(R.drawable.fm_sort_type);
                        break;
                    case 2: //  size
                        sortBySize(is_ascending);
                        filterButton.setImageResource(R.drawable.fm_sort_size);
                        break;
                    case 3:
                        sortByDate(is_ascending);
                        filterButton.setImageResource(R.drawable.fm_sort_date);
                        break;
                }
                // Refreshes the list without calling setCurrentDir, since the directory has not
                // changed.
                fileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // *************** up dir button
        upDirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParentPathKeepRoot maps "/sdcard" to "/" and "/" to itself, so at the root
                // the equality check below stops any further climb and no relisting happens.
                String parentPath = PathUtils.getParentPathKeepRoot(currentPath);
                if (!parentPath.equalsIgnoreCase(currentPath)) {
                    currentPath = parentPath;
                    pathTextView.setText(currentPath);
                    // Resets the quick-jump spinner to its first entry; since position 0 changes
                    // nothing, this reset doesn't move away from the parent just opened.
                    folderSpinner.setSelection(0);
                    ArrayList<String> allowedHiddenName = new ArrayList<String>();
                    allowedHiddenName.add("config.txt");
                    FileUtils.listFilesFiltered(currentPath, filter, allowedHiddenName, fileItems);
                    OnAscendToggleBtn_Click(null);
                }
            }
        });

        // ***************************** location quick jump spinner

        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // done records whether a new location was chosen: 1 opens the sdcardFolder
                // subfolder, 2 the storage root, and any higher position the public Downloads
                // folder.
                int done = 0;
                if (position == 0) done = 0; // first entry keeps the current location
                else if (position == 1) {
                    currentPath = getSdcardFolder();
                    done = 1;
                } else if (position == 2) {
                    File rootDirectory = new File(Environment.getExternalStorageDirectory().toString());
                    currentPath = rootDirectory.toString();
                    done = 1;
                } else {
                    currentPath = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    done = 1;
                }

                if (done == 1) {
                    pathTextView.setText(currentPath);
                    ArrayList<String> allowedHiddenName = new ArrayList<String>();
                    allowedHiddenName.add("config.txt");
                    FileUtils.listFilesFiltered(currentPath, filter, allowedHiddenName, fileItems);
                    OnAscendToggleBtn_Click(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter button just opens the sort spinner's dropdown.
                sortSpinner.performClick();
            }
        });

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Only list rows get the menu; the header shows the long-pressed item's name.
        if (v.getId() == R.id.lv_filelist) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            FileItem fi = getItem(info.position);
            menu.setHeaderTitle(fi.name);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.fm_contextmenu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // menuInfo.position marks the long-pressed row; it is final so the dialog callbacks below
        // can reach that same row later.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        final int id = item.getItemId();
        final FileItem it = getItem(menuInfo.position);
        final String path = currentPath + "/" + it.name;

        if (id == R.id.menu_rename) {
            View view = View.inflate(this, R.layout.fm_rename_details, null);
            final EditText editText;
            editText = view.findViewById(R.id.et_newFilename);
            editText.setText(it.name);


            // Preselects the base name so typing replaces it but keeps the extension: for
            // "track.gpx" the dot is at 5 and characters 0 to 5 ("track") are selected; a name
            // with no dot is selected whole.
            int lastpos = it.name.lastIndexOf(".");
            if (lastpos == -1) editText.setSelection(0, editText.length());
            else
                editText.setSelection(0, lastpos);

            AlertDialog.Builder alertDialog2;
            alertDialog2 = new AlertDialog.Builder(context);
            alertDialog2.setTitle(getString(R.string.fm_RENAME));

            if (appIconId != 0) alertDialog2.setIcon(appIconId);
            alertDialog2.setView(view);
            alertDialog2.setPositiveButton(context.getResources().getString(R.string.fm_OK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name = editText.getText().toString();
                            String path2 = currentPath + "/" + name;
                            // A result of 0 is success, -2 is shown as the target already
                            // existing, and any other value as a general rename failure.
                            int ret = FileUtils.renameFile(path, path2);

                            if (ret == 0) {
                                // Scanning both the old and new paths lets the media index drop
                                // the old entry and add the new one.
                                String[] filepart = {path, path2};
                                scanMediaFiles(filepart);
                                // The row's item is renamed in place and then the list is
                                // re-sorted, because the new name may belong elsewhere in the
                                // order.
                                it.name = name;
                                replaceItem(menuInfo.position, it);
                                OnAscendToggleBtn_Click(null);
                            } else {
                                if (ret == -2) {
                                    DialogUtils.showAlertDialog(context, appName, getString(R.string.fm_FAIL_RENAME_DST_EXIST), appIconId);
                                } else
                                    DialogUtils.showAlertDialog(context, appName, getString(R.string.fm_FAIL_TO_RENAME), appIconId);
                            }
                        }
                    });
            alertDialog2.setCancelable(true);
            final AlertDialog dialog = alertDialog2.create();
            dialog.show();
            // The window only exists after create, so the keyboard mode is set after show to bring
            // up the keyboard for the name field.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if (id == R.id.menu_delete) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
            alertbox.setTitle(getString(R.string.fm_DELETE));

            if (appIconId != 0) alertbox.setIcon(appIconId);
            // The confirmation text ends with the item name after a blank line.
            alertbox.setMessage(getString(R.string.fm_DEL_CONFRIM) + "\r\n\r\n" + it.name);
            alertbox.setCancelable(true);
            alertbox.setPositiveButton(getString(R.string.fm_OK),
                    new DialogInterface.OnClickListener() {
                        // do something when the OK button is clicked
                        public void onClick(DialogInterface v, int arg) {
                            if (FileUtils.deleteFile(path) == false) {
                                DialogUtils.showAlertDialog(context, appName, getString(R.string.fm_FAIL_TO_DELETE), appIconId);
                            } else {
                                String[] filepart = {path, path};
                                scanMediaFiles(filepart);
                                // Removing a row keeps the rest in order, so only a refresh is
                                // needed here, not a re-sort.
                                removeItem(menuInfo.position);
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            alertbox.setNegativeButton(getString(R.string.fm_CANCEL),
                    new DialogInterface.OnClickListener() {
                        // do something when the Cancel button is clicked
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
            alertbox.show();
        } else if (id == R.id.menu_view) openFile(path);

        return true;
    }

    /**
     * Scan media files such that the system will rescan the SDcard.
     *
     * @param filepart array of string containing paths.
     */
    private void scanMediaFiles(String[] filepart) {
        // Passing null MIME types leaves the scanner to infer each type from the extension; the
        // callback only logs the path and the URI it gets back.
        MediaScannerConnection.scanFile(this, filepart, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorageEx", "Scanned " + path + ":");
                Log.i("ExternalStorageEx", "-> uri=" + uri);
            }
        });
    }


    /**
     * The common re-sort step after every relisting or direction change: it applies the sort
     * spinner's criterion in the toggle's direction, tells the adapter the current directory and
     * refreshes. Positions outside 0 to 3 leave the order unchanged.
     */
    public void OnAscendToggleBtn_Click(View v) {
        boolean is_ascending = sortOrderToggle.isChecked();

        switch (sortSpinner.getSelectedItemPosition()) {
            case 0:  // by name
                sortByName(is_ascending);
                break;
            case 1:  // by type
                sortByType(is_ascending);
                break;
            case 2: // by size
                sortBySize(is_ascending);
                break;
            case 3: // by date
                sortByDate(is_ascending);
                break;
        }
        fileAdapter.setCurrentDir(currentPath);
        fileAdapter.notifyDataSetChanged();

    }

    /* user press load or save button */
    public void OnLoadSaveBtn_Click(View v) {
        boolean bFileExist;

        // This local fileName hides the field of the same name, so the field keeps its startup
        // value.
        String fileName = filenameEdit.getText().toString();
        if (fileName.length() == 0) return;
        // In save mode an extension from the filter is added unless the name already has one on
        // the list. With filter "gpx,kml", "track" becomes "track.gpx" while "track.kml" stays as
        // typed; a "*.*" entry sets the flag without breaking, which gives the same end result.
        if (type == MODE_SAVE) {
            String file_ext;
            boolean ext_suffixed_by_user = false;
            file_ext = PathUtils.getExtension(fileName);

            String filter_array[] = filter.split(",");
            for (int i = 0; i < filter_array.length; i++) {
                if (filter_array[i].compareToIgnoreCase("*.*") == 0) {
                    ext_suffixed_by_user = true;
                } else if (filter_array[i].compareToIgnoreCase(file_ext) == 0) {
                    ext_suffixed_by_user = true;
                    break;
                }
            }

            if (ext_suffixed_by_user == false) {
                fileName += "." + filter_array[0];
            }
        }

        final String s;
        // Joins with no extra slash at the root, as in list navigation.
        if (currentPath.equalsIgnoreCase("/")) s = currentPath + fileName;
        else s = currentPath + "/" + fileName;
        bFileExist = FileUtils.fileExists(s);

        // Saving over an existing file asks for confirmation first; open mode instead demands that
        // the file exists, showing a not-found alert if it does not.
        if (type == MODE_SAVE) {
            if (bFileExist == true) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
                alertbox.setTitle(appName);

                if (appIconId != 0) alertbox.setIcon(appIconId);
                alertbox.setMessage(fileName + " " + getString(R.string.fm_OVERWRITE));
                alertbox.setPositiveButton(getString(R.string.fm_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface v, int arg) {
                                returnFileName(s);
                            }
                        });

                alertbox.setNegativeButton(getString(R.string.fm_CANCEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                            }
                        });
                alertbox.show();
            } else // return file directly.
                returnFileName(s);
        } else if (type == MODE_OPEN) {
            if (bFileExist == false) {
                String s2 = fileName + "\r\n" + getString(R.string.fm_FILENOTFOUND);
                DialogUtils.showAlertDialog(context, appName, s2, appIconId);
            } else {   // return file full path name directly.
                returnFilePath(s);
            }
        }


    }

    /**
     * returnFileName and returnFilePath do the same thing: put the full path in FILENAME, set
     * RESULT_OK and finish.
     */
    public void returnFileName(String path) {
        Intent data = new Intent();
        data.putExtra("FILENAME", path);
        setResult(RESULT_OK, data);
        finish();
    }

    public void returnFilePath(String path) {
        Intent data = new Intent();
        data.putExtra("FILENAME", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The back key ends here with RESULT_OK and an empty FILENAME, not RESULT_CANCELED, so callers
     * must check for the empty string.
     */
    public void returnEmptyFileName() {
        Intent data = new Intent();
        data.putExtra("FILENAME", "");
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Catching back on ACTION_DOWN and returning true consumes the event, so the default back
     * handling never runs and the result above is what the caller gets.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    returnEmptyFileName();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Returns null for an out-of-range position rather than throwing.
     */
    public FileItem getItem(int position) {
        FileItem item;
        int numItem = fileItems.size();

        if ((position < 0) || (position >= numItem)) {
            item = null;
        } else {
            item = fileItems.get(position);
        }

        return item;
    }


    /**
     * Out-of-range positions are silently ignored; the caller still has to notify the adapter.
     */
    public void removeItem(int position) {
        int numItem = fileItems.size();

        if ((position < 0) || (position >= numItem)) {
            return;
        }

        fileItems.remove(position);
    }


    /**
     * Like removeItem, this ignores bad positions and leaves refreshing and re-sorting to the
     * caller.
     */
    public void replaceItem(int position, FileItem item_) {
        int numItem = fileItems.size();

        if ((position < 0) || (position >= numItem)) {
            return;
        }

        fileItems.set(position, item_);
    }

    /**
     * Each sort method reorders fileItems in place using the given comparator; the view only
     * changes when the adapter is notified afterwards.
     */
    public void sortByName(boolean ascending) {
        if (ascending == true)
            Collections.sort(fileItems, new FileItem.NameComparator());
        else
            Collections.sort(fileItems, new FileItem.NameDescComparator());
    }

    public void sortBySize(boolean ascending) {
        if (ascending) {
            Collections.sort(fileItems, new FileItem.SizeComparator());
        } else {
            Collections.sort(fileItems, new FileItem.SizeDescComparator());
        }
    }

    public void sortByDate(boolean ascending) {
        if (ascending) {
            Collections.sort(fileItems, new FileItem.DateComparator());
        } else {
            Collections.sort(fileItems, new FileItem.DateDescComparator());
        }
    }

    public void sortByType(boolean ascending) {
        if (ascending) {
            Collections.sort(fileItems, new FileItem.ExtensionComparator());
        } else {
            Collections.sort(fileItems, new FileItem.ExtensionDescComparator());
        }
    }

    /**
     * Get the sdcard folder name, e.g  /sdcard/myfolder
     *
     * @return: the constructed string.
     */
    public String getSdcardFolder() {
        // With an empty sdcardFolder this gives the storage root with no trailing slash; otherwise
        // the root plus "/" plus the folder.
        if (sdcardFolder.length() == 0) return Environment.getExternalStorageDirectory().toString();
        else
            return Environment.getExternalStorageDirectory().toString() + "/" + sdcardFolder;
    }

    void openFile(String FileName) {
        openFileWithChooser(context, FileName);
    }

    /**
     * Builds a FileProvider content URI for the path and a MIME type from the text after the last
     * dot, lowercased, so "/a/Log.GPX" is looked up as "gpx". An extension MimeTypeMap doesn't
     * know gives a null type.
     */
    public void openFileWithChooser(Context context, String logFile) {
        File file = new File(logFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(
                context,
                "com.norritec.gpsloggerpro.myfileprovider",
                file);

        // Get file type
        int dot = logFile.lastIndexOf(".");
        String ext = logFile.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        intent.setDataAndType(uri, type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the app that is picked read access to the content URI, which it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Set open using
        context.startActivity(Intent.createChooser(intent, "Open file using"));
    }

    /**
     * Flips the sort direction, updates its icon to match and re-sorts the current list.
     */
    public void OnBtnSort_Click(View view) {
        sortOrderToggle.setChecked(!sortOrderToggle.isChecked());
        updateSortIcon();
        OnAscendToggleBtn_Click(null);
    }

    public void updateSortIcon() {
        // Checked means ascending, and shows the ascending icon.
        int id = sortOrderToggle.isChecked() ? R.drawable.fm_sort_asc : R.drawable.fm_sort_desc;
        ImageButton ibtn_sort = findViewById(R.id.ibtn_sort);
        ibtn_sort.setImageResource(id);
    }
}
