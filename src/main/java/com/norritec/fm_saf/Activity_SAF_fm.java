/*
 * Lets the user grant access to a folder tree through the system picker, browse it, and hand an
 * open or save target back to the caller in a result Intent. onCreate reads the extras, sets up
 * the mode-specific UI, then either reloads a stored tree URI or launches the picker;
 * onActivityResult takes a persistable grant and calls loadTree. Navigation keeps a stack of
 * PathEntry records whose top is the folder on screen, and each listing refills the shared items
 * list through FileItem.loadChildren before the current sort is applied again. OnLoadSaveBtn_Click
 * builds the result, and on a save whose name already exists it asks to delete that document
 * first.
 */
package com.norritec.fm_saf;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norritec.fm.R;
import com.norritec.fm.PathUtils;
import com.norritec.fm.SortSettings;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;

public class Activity_SAF_fm extends Activity {
    Context context = this;
    String logTag = "saf";
    /**
     * The "TYPE" extra is stored in mode: configureMode treats any value other than save or open
     * as browse, while OnLoadSaveBtn_Click treats any value other than open as save.
     */
    final int modeSave = 1, modeOpen = 2, modeBrowse = 3;
    final int minApiLevel = 21;
    int mode, iconResId;
    /**
     * One list object shared with the adapter: loadChildren clears and refills it in place, and
     * the sort helpers reorder it, so each change needs a notifyDataSetChanged to show.
     */
    ArrayList<FileItem> items = new ArrayList<FileItem>();
    FileListAdapter adapter;
    /**
     * Entry 0 is the tree root pushed by loadTree, each openFolder pushes one entry, and the up
     * button pops one; the top entry is always the folder on screen.
     */
    ArrayList<PathEntry> pathStack = new ArrayList<PathEntry>();
    String[] filters;
    String appName;


    /**
     * Stays true until onCreate has set up its listeners and the spinner selection; sortBy ignores
     * every call made while it is set.
     */
    boolean initializing = true;
    /**
     * The sort settings read at start-up, kept so that onDestroy writes back only the values the
     * user changed.
     */
    int defaultSortIndex;
    boolean defaultSortOrder;


    Uri currentTreeUri;
    /**
     * Set only when a file row is tapped, and sent as DOC_URI_FILE in open mode.
     */
    Uri selectedFileUri = null;
    /**
     * URI of the folder on screen, used for DOC_URI_FOLDER and as the base of the child URI built
     * in deleteDocument.
     */
    Uri folderUri;
    /**
     * Comes from the TREE_URI extra or from the picker result, and is returned as TREE_URI in
     * every OK result.
     */
    Uri persistedTreeUri = null;



    LinearLayout debugLayout;
    TextView logView, directoryView;
    Button upDirButton;
    ListView fileList;

    ImageButton filterButton;
    ToggleButton sortOrderToggle;
    Spinner sortSpinner;
    ImageButton sortButton;

    TextView filenameLabel;
    EditText filenameEdit;
    Button openSaveButton, extensionButton;



    /**
     * Must run after setContentView and before any other method touches these fields; the log view
     * starts hidden.
     */
    public void bindViews() {
        debugLayout = findViewById(R.id.ll_debug);
        logView = findViewById(R.id.tv_log);
        directoryView = findViewById(R.id.tv_directory);
        upDirButton = findViewById(R.id.btn_updir);
        fileList = findViewById(R.id.lv);

        logView.setVisibility(View.GONE);

        filterButton = findViewById(R.id.ibtn_filter);
        sortOrderToggle = findViewById(R.id.tb_sortOrder);
        sortSpinner = findViewById(R.id.spinnerSort);
        sortButton = findViewById(R.id.ibtn_sort);

        filenameLabel = findViewById(R.id.tv_filename2);
        filenameEdit = findViewById(R.id.et_filename2);
        openSaveButton = findViewById(R.id.btn_opensave);
        extensionButton = findViewById(R.id.btn_extension);
    }

    /**
     * With no extras at all the activity opens in open mode with the single "*.*" filter. With
     * extras, a missing FILTER array gets the same fallback, a missing ICON reads as 0, and a
     * missing or empty TREE_URI leaves persistedTreeUri null, which later makes onCreate launch
     * the folder picker.
     */
    public void readArguments(Bundle bundle) {
        if (bundle == null)  //No extras passed, use the default mode "OPEN" with the "*.*" filter and no app name
        {
            mode = modeOpen;
            iconResId = R.drawable.ic_launcher_fm;
            appName = "";
            String all = "*.*";
            filters = new String[]{all};
        } else {
            mode = bundle.getInt("TYPE");
            filters = bundle.getStringArray("FILTER");
            iconResId = bundle.getInt("ICON");
            appName = bundle.getString("APPNAME", "");
            if (filters == null) {
                String all = "*.*";
                filters = new String[]{all};
            }

            String stree = bundle.getString("TREE_URI");
            if (stree == null || stree.length() == 0)
                persistedTreeUri = null;
            else {
                persistedTreeUri = Uri.parse(stree);
            }
        }
        Log.v(logTag, String.format("filters size=%d, filter0=%s", filters.length, filters[0]));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(logTag, "Activity_SAF_fm:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_saf);
        // Preset so that leaving by back or by cancelAndFinish reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bindViews();

        final Intent intent = getIntent();
        readArguments(intent.getExtras() );

        // Has to follow readArguments, because it reads mode, filters and appName.
        configureMode();

        upDirButton.setEnabled(false);

        adapter = new FileListAdapter(context, items);
        fileList.setAdapter(adapter);
        // Tapping a folder descends into it; tapping a file only copies its name into the edit
        // field and remembers its URI, and the result is not sent until the open/save button is
        // pressed.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = items.get(position);
                Log.v(logTag, "file entry url : " + item.uri.toString() );
                if (item.directory)
                {
                    folderUri = item.uri;
                    openFolder(item);
                }
                else
                {
                    filenameEdit.setText(item.name);
                    selectedFileUri = item.uri;
                }
            }
        });

        defaultSortOrder = SortSettings.isSortingAscending(context);
        sortOrderToggle.setChecked(defaultSortOrder);
        updateSortIcon();

        defaultSortIndex = SortSettings.getSortingPref(context);
        // Set while initializing is still true, so a selection callback caused by this call does
        // not sort an empty list or change the filter icon.
        sortSpinner.setSelection(defaultSortIndex);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sortBy(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter button does no filtering of its own: it opens the sort spinner's
                // drop-down.
                sortSpinner.performClick();

            }
        });

        initializing = false;

        // A stored tree is tried first; if loadTree returns false, the user is asked to pick a
        // folder again.
        if (persistedTreeUri == null) {
            OnBtnSelectFolder_Click(null);
        } else {
            if (!loadTree(persistedTreeUri))
            {
                OnBtnSelectFolder_Click(null);
            }
        }
    }

    /**
     * The extension button shows one or two filters: for example {"txt","csv","log"} is shown as
     * "txt,csv", and a third filter is not shown.
     */
    public void configureMode() {
        if (filters != null) {
            if (filters.length == 1) {
                extensionButton.setText(filters[0]);
            } else {
                extensionButton.setText(filters[0] + "," + filters[1]);
            }
        }

        switch (mode) {
            case modeSave: //SAVE
                if (appName.length() == 0)
                    setTitle(R.string.fm_SAVE);
                else
                    setTitle(appName);
                openSaveButton.setText(getString(R.string.fm_SAVE));
                break;
            case modeOpen:   //OPEN
                if (appName.length() == 0)
                    setTitle(R.string.fm_OPEN);
                else
                    setTitle(appName);
                openSaveButton.setText(getString(R.string.fm_OPEN));
                filenameEdit.setEnabled(false);
                break;
            default:  //BROWSE
                setTitle(R.string.fm_FILE_MANAGER);
                filenameLabel.setVisibility(View.GONE);
                filenameEdit.setVisibility(View.GONE);
                openSaveButton.setVisibility(View.GONE);
                extensionButton.setVisibility(View.GONE);
                LinearLayout layoutFilename = findViewById(R.id.layout_filename);
                layoutFilename.setVisibility(View.GONE);
                break;
        }

    }

    public void OnBtnSelectFolder_Click(View v) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED",true);
        // Request code 1 is the value onActivityResult matches.
        startActivityForResult(intent, 1);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == 1) {
            // Any result other than OK, including backing out of the picker, ends this activity
            // with a cancel.
            if (resultCode != Activity.RESULT_OK)
                cancelAndFinish();
            else {
                // Keeps only the read and write grant bits of the returned flags, since those are
                // the bits takePersistableUriPermission accepts, so that access to the tree
                // survives later launches.
                int FLAG = result.getFlags() & ( Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(result.getData(), FLAG);
                persistedTreeUri = result.getData();
                Log.d(logTag, String.format("Open Directory result Uri : %s", result.getData()));
                loadTree(result.getData());
            }
        }
    }



    /**
     * Returns false only when the root document query yields no cursor or is refused. Resets the
     * path stack so the tree root is its single entry.
     */
    @SuppressLint("NewApi")
    boolean loadTree(Uri treeUri) {
        ContentResolver resolver = getContentResolver();
        Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri,
                DocumentsContract.getTreeDocumentId(treeUri));

        Log.v(logTag, "treeUri=" + treeUri.toString());
        Log.v(logTag, "docuri=" + docUri.toString());
        Log.v(logTag, "childrenUri=" + childrenUri.toString());

        logView.setText(treeUri.toString());

        pathStack.clear();
        PathEntry pe = new PathEntry();

        Cursor c;
        try {
            c = resolver.query(docUri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_SIZE}, null, null, null);
        } catch (SecurityException e) {   // permission on the tree revoked
            return false;
        }
        if (c==null)
            return false;
        try{
            // Reads the root document's display name; if there are several rows the last one wins,
            // and if there are none, pe.name stays null and currentTreeUri is not updated.
            while (c.moveToNext())
            {
                Log.d(logTag, "found doc =" + c.getString(0) + ", mime=" + c.getString(1));
                currentTreeUri = treeUri;
                directoryView.setText(c.getString(0));
                pe.name = c.getString(0);

            }
        }
        finally {
            closeQuietly(c);
        }

        // The listing comes from DocumentFile rather than from childrenUri, which is only logged.
        android.support.v4.provider.DocumentFile docRoot = android.support.v4.provider.DocumentFile.fromTreeUri(this, treeUri);
        FileItem.loadChildren(docRoot, items, filters);
        pe.document = docRoot;
        pathStack.add(pe);
        adapter.setItems(items);
        upDirButton.setEnabled(canGoUp());

        // Applies the current sort choice and order to the new listing and refreshes the list
        // view.
        OnAscendToggleBtn_Click(null);
        folderUri = docUri;
        return true;
    }

    /**
     * The root entry is never popped, so going up needs at least two entries.
     */
    public boolean canGoUp() {
        if (pathStack.size() <= 1)
            return false;
        else
            return true;
    }

    /**
     * Exceptions from close are swallowed, except runtime exceptions, which are rethrown.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    public void openFolder(FileItem fi) {
        if (fi==null)
            return;
        android.support.v4.provider.DocumentFile document = fi.document;
         // The new listing is loaded into items before the stack is changed, so the list and the
         // path stay in step.
         FileItem.loadChildren(document, items, filters);
         adapter.setItems(items);
         adapter.notifyDataSetChanged();

        PathEntry current = null;
        if (pathStack.size()!=0)
            current = pathStack.get(pathStack.size()-1);
        PathEntry pe = new PathEntry();
        // Builds the shown path from the parent's name: for a root named "Download" and a child
        // "pics" this gives "Download/pics".
        pe.name = current.name + "/" + fi.name;
        pe.document = document;
        pathStack.add(pe);

        directoryView.setText(pe.name);
        upDirButton.setEnabled(canGoUp());

        OnAscendToggleBtn_Click(null);
    }

    /**
     * Lists the parent before popping: with a stack [root, A, B] it loads A's children, removes B,
     * and makes A the current folder.
     */
    public void OnBtnUpDir_Click(View v)
    {
        if (canGoUp() == false)
            return;
        PathEntry pe = pathStack.get(pathStack.size() - 2);
        FileItem.loadChildren(pe.document, items, filters);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        pathStack.remove(pathStack.size()-1);
        pe = pathStack.get(pathStack.size()-1);
        folderUri = pe.document.getUri();
        directoryView.setText(pe.name);
        upDirButton.setEnabled(canGoUp());

        OnAscendToggleBtn_Click(null);
    }

    /**
     * Sorts by the spinner position (0 name, 1 extension, 2 size, 3 date) in the toggle's
     * direction; any other position leaves the order unchanged but still refreshes the view.
     */
    public void OnAscendToggleBtn_Click(View v) {
        boolean bAscending = sortOrderToggle.isChecked();
        int idx = sortSpinner.getSelectedItemPosition();
        switch (idx)
        {
            case 0:
                sortByName(bAscending);
                break;
            case 1:
                sortByExtension(bAscending);
                break;
            case 2:
                sortBySize(bAscending);
                break;
            case 3:
                sortByDate(bAscending);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same sort as OnAscendToggleBtn_Click, but it also changes the filter button icon to match
     * the chosen key.
     */
    public void sortBy(int idx) {
        if (initializing) return;
        boolean bAscending = sortOrderToggle.isChecked();
        switch (idx)
        {
            case 0:
                sortByName(bAscending);
                filterButton.setImageResource(R.drawable.fm_sort_name);
                break;
            case 1:
                sortByExtension(bAscending);
                filterButton.setImageResource(R.drawable.fm_sort_type);
                break;
            case 2:
                sortBySize(bAscending);
                filterButton.setImageResource(R.drawable.fm_sort_size);
                break;
            case 3:
                sortByDate(bAscending);
                filterButton.setImageResource(R.drawable.fm_sort_date);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each comparator keeps folders ahead of files in both directions, so only the order inside
     * each group changes.
     */
    public void sortByName(boolean bAscending) {
        if (bAscending)
            Collections.sort(items, new FileItem.ByName());
        else
            Collections.sort(items, new FileItem.ByNameDesc());
    }

    public void sortBySize(boolean bAscending) {
        if (bAscending)
            Collections.sort(items, new FileItem.BySize());
        else
            Collections.sort(items, new FileItem.BySizeDesc());
    }

    public void sortByDate(boolean bAscending) {
        if (bAscending)
            Collections.sort(items, new FileItem.ByDate());
        else
            Collections.sort(items, new FileItem.ByDateDesc());
    }

    public void sortByExtension(boolean bAscending) {
        if (bAscending)
            Collections.sort(items, new FileItem.ByExtension());
        else
            Collections.sort(items, new FileItem.ByExtensionDesc());
    }

    /**
     * Each preference is written only when it differs from the value read in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int idx = sortSpinner.getSelectedItemPosition();
        if (idx != defaultSortIndex)  //save index
        {
            SortSettings.setSortingPref(context, idx);
        }

        boolean bSortOrder = sortOrderToggle.isChecked();
        if (bSortOrder != defaultSortOrder)  //save Sort order
        {
            SortSettings.setSortingAscending(context, bSortOrder);
        }
    }

    /**
     * An empty file name does nothing. Every OK result carries TREE_URI and FILENAME; a save also
     * carries DOC_URI_FOLDER, and an open carries DOC_URI_FILE.
     */
    public void OnLoadSaveBtn_Click(View v) {
        String filename = filenameEdit.getText().toString();
        if (filename.length() == 0)
            return;
        Bundle extras = new Bundle();
        extras.putString("TREE_URI", persistedTreeUri.toString());
        if (mode != modeOpen) //Save
        {
            Log.v(logTag, "folder uri : " + folderUri.toString() );
            extras.putString("DOC_URI_FOLDER", folderUri.toString());
            String ext = PathUtils.getExtension(filename);
            boolean bMatch = false;
            // Here bMatch means that the extension must be appended: it becomes true only when the
            // last filter is reached and none of the filters is "*.*" or equal (ignoring case) to
            // the name's extension from PathUtils.getExtension. With filters {"txt","csv"} and a
            // name whose extension is neither, ".txt" is appended.
            for (int i = 0; i < filters.length; i++) {
                String f = filters[i];
                if (f.compareToIgnoreCase("*.*") == 0) //Match all filter
                {
                    bMatch = false;
                    break;
                }

                if (f.compareToIgnoreCase(ext) == 0) {
                    bMatch = false;
                    break;
                }
                if (i == (filters.length - 1)) {
                    bMatch = true;  //not match last filter
                }
            }

            if (bMatch) {  //append extension to filename
                filename = filename + "." + filters[0];
            }

            // A name clash goes through the overwrite dialog instead of returning; if the user
            // confirms and the delete succeeds, deleteDocument calls this method again to finish.
            int idx_file = indexOfName(filename);
            if (idx_file != -1) {
                confirmOverwrite(idx_file, filename);
                return;
            }

        } else //Open
        {
            Log.v(logTag, "selected file uri : " + selectedFileUri.toString() );
            extras.putString("DOC_URI_FILE", selectedFileUri.toString());
        }

        extras.putString("FILENAME", filename);

        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Compares case-insensitively, and only against the rows listed now, which hold just the
     * folders and the files that passed the filters.
     */
    public int indexOfName(String n) {
        for (int i = 0; i < items.size(); i++) {
            FileItem f = items.get(i);
            if (n.compareToIgnoreCase(f.name) == 0)
                return i;
        }
        return -1;
    }

    /**
     * OK passes the row index and name to deleteDocument; Cancel only closes the dialog and leaves
     * the activity open.
     */
    public void confirmOverwrite(int idx, String filename) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

        dlgAlert.setTitle(appName);
        if (iconResId != 0) {
            dlgAlert.setIcon(iconResId);
        }
        String msg = "'" + filename + "' " + getString(R.string.fm_OVERWRITE);
        dlgAlert.setMessage(msg);

        dlgAlert.setPositiveButton(getString(R.string.fm_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteDocument(idx, filename);
            }
        });


        dlgAlert.setNegativeButton(getString(R.string.fm_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        dlgAlert.show();
    }

    /**
     * The child URI is formed by appending an encoded "/" and the encoded name to the folder URI.
     * On success the item is removed and the save is retried, which now finds no clash and returns
     * the result.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void deleteDocument(int index, String filename) {
        // For example the name "a b.txt" is encoded to "a%20b.txt" and appended after an encoded
        // slash to the folder URI string.
        String filepath1 = folderUri.toString() + "%2F" + Uri.encode(filename);
        boolean r = false;
        try {
            r = DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(filepath1));
        } catch (FileNotFoundException e) {
            Log.e(logTag, "Overwrite_handler: " + e.getMessage());
            return;
        }

        Log.v(logTag, "Delete " + filename + " result=" + (r ? "ok" : "fail"));

        if (r == false)
            return;
        // The row is removed only after a successful delete, so the retried save no longer finds
        // the name in items.
        if (index == -1)
            return;
        items.remove(index);
        OnLoadSaveBtn_Click(null);
    }

    /**
     * Flips the sort direction, updates its icon, and sorts the current list again.
     */
    public void OnBtnSort_Click(View view) {
        sortOrderToggle.setChecked(!sortOrderToggle.isChecked());
        updateSortIcon();
        OnAscendToggleBtn_Click(null);
    }

    public void updateSortIcon() {
        ImageButton ibtn = this.findViewById(R.id.ibtn_sort);
        if (sortOrderToggle.isChecked())
            ibtn.setImageResource(R.drawable.fm_sort_asc);
        else
            ibtn.setImageResource(R.drawable.fm_sort_desc);
    }

    /**
     * Sends a cancel to the caller whatever result was set before.
     */
    public void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
