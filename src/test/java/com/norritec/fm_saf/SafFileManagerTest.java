/*
 * Tests drive Activity_SAF_fm against FolderProvider, a ContentProvider that serves a temporary
 * folder through the document-tree URIs the activity asks the resolver for. folder() builds the
 * same files before each test and registers the provider; start() launches the activity with its
 * TYPE, FILTER, APPNAME and TREE_URI extras and drains the main looper. The test and the provider
 * share the static base and revoked fields, because the provider instance cannot reach the test's
 * own fields. names() and click() read and tap the list by item name, so the assertions follow
 * list order.
 */
package com.norritec.fm_saf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelableException;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritec.fm.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The storage-access file manager, over a documents provider standing in for Android's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SafFileManagerTest {

    /**
     * Must match the authority registered in folder() and the one inside tree, so the resolver
     * hands every tree query to FolderProvider.
     */
    static final String AUTHORITY = "com.norritec.test.documents";
    /**
     * Set in folder() before the provider is created, so file() resolves ids inside the current
     * test's temporary folder.
     */
    static File base;
    /**
     * While true, every query fails as a tree whose grant is gone; folder() resets it because the
     * static outlives each test.
     */
    static boolean revoked;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The tree's document id is "root", so every child id the provider builds starts with "root/".
     */
    Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");

    /**
     * Stands in for Android's documents provider over a temporary folder: document ids are "root"
     * and "root/<relative path>". Robolectric's resolver hands queries to the provider's
     * pre-Android-O query(), which DocumentsProvider refuses, so this answers the documents
     * contract as a plain ContentProvider.
     */
    public static class FolderProvider extends ContentProvider {
        /**
         * Drops the leading "root", so "root/tracks/t1.gpx" becomes "/tracks/t1.gpx" under base,
         * and "root" itself becomes the folder.
         */
        File file(String id) { return new File(base, id.substring(4)); }

        /**
         * Unknown columns give null, so any projection the activity asks for can be filled; every
         * document advertises delete and write support.
         */
        Object value(String id, String column) {
            File f = file(id);
            switch (column) {
                case Document.COLUMN_DOCUMENT_ID: return id;
                // The root has no file name of its own here, so it is shown as "root", the label
                // the directory view is checked against.
                case Document.COLUMN_DISPLAY_NAME: return id.equals("root") ? "root" : f.getName();
                case Document.COLUMN_MIME_TYPE: return f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
                // Size and modified time come from the file as make() wrote them, which is what
                // the size and time sort orders are checked against.
                case Document.COLUMN_SIZE: return f.length();
                case Document.COLUMN_LAST_MODIFIED: return f.lastModified();
                case Document.COLUMN_FLAGS: return Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE;
                default: return null;
            }
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (revoked) throw new SecurityException("Permission Denial: " + uri);   // as Android, for a tree no longer granted
            // getPathSegments decodes each segment, so "root%2Ftracks" comes back as the single id
            // "root/tracks": four segments ask for one document, five for its children.
            List<String> path = uri.getPathSegments();   // tree/<tree id>/document/<id>[/children]
            String id = path.get(3);
            List<String> ids = new ArrayList<>();
            // Children come in the file system's order, unsorted, so any order the list shows
            // comes from the activity; each child id is the parent id plus "/" plus the name.
            if (path.size() == 5) for (String name : file(id).list()) ids.add(id + "/" + name);
            else if (file(id).exists()) ids.add(id);
            // An id whose file is missing gives an empty cursor rather than an error.
            MatrixCursor c = new MatrixCursor(projection);
            for (String each : ids) {
                Object[] row = new Object[projection.length];
                // Each row follows the caller's projection column by column.
                for (int i = 0; i < row.length; i++) row[i] = value(each, projection[i]);
                c.addRow(row);
            }
            return c;
        }

        /**
         * Only the delete call that DocumentsContract.deleteDocument sends is handled; the
         * document URI arrives in the "uri" extra.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            if (method.equals("android:deleteDocument")) {
                Uri uri = extras.getParcelable("uri");
                // As DocumentsProvider.call passes a failed delete on.
                if (!file(DocumentsContract.getDocumentId(uri)).delete()) throw new ParcelableException(new FileNotFoundException(uri.toString()));
            }
            // Every method that does not throw returns no result bundle.
            return null;
        }

        /**
         * onCreate returns true so the provider counts as started; the other operations are unused
         * by these tests and report nothing done.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Root holds folder tracks plus b.gpx (300 bytes, 1000 s), a.gpx (200, 3000 s), c.kml (100,
     * 2000 s) and notes.txt, which a gpx/kml filter leaves out.
     */
    @Before
    public void folder() throws Exception {
        base = tmp.getRoot();
        revoked = false;
        new File(base, "tracks").mkdirs();
        make("b.gpx", 300, 1000);
        make("a.gpx", 200, 3000);
        make("c.kml", 100, 2000);
        make("notes.txt", 10, 2000);
        make("tracks/t1.gpx", 10, 1000);
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // Registering under AUTHORITY is what routes the resolver's tree queries and delete calls
        // here.
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
    }

    /**
     * Writes size zero bytes and takes modified in seconds, e.g. make("a.gpx", 200, 3000) gives
     * 200 bytes last modified at 3,000,000 ms.
     */
    static void make(String name, int size, long modified) throws Exception {
        File f = new File(base, name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified * 1000);
    }

    /**
     * Reads the adapter's FileItem names in list order, folders included.
     */
    static List<String> names(Activity_SAF_fm fm) {
        ListView list = fm.findViewById(R.id.lv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) out.add(((FileItem) list.getItemAtPosition(i)).name);
        return out;
    }

    /**
     * Rows must be laid out before getChildAt(i) can return row i, hence the idle first; the
     * second idle lets the click's work finish.
     */
    static void click(Activity_SAF_fm fm, String name) {
        ListView list = fm.findViewById(R.id.lv);
        shadowOf(Looper.getMainLooper()).idle();
        int i = names(fm).indexOf(name);
        list.performItemClick(list.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null treeUri leaves no tree to reuse, so the activity asks for one first.
     */
    Activity_SAF_fm start(int type, String[] filter, String treeUri) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.norritec.gpsloggerpro", Activity_SAF_fm.class.getName())
                .putExtra("TYPE", type).putExtra("FILTER", filter).putExtra("APPNAME", "GPS Logger").putExtra("TREE_URI", treeUri);
        Activity_SAF_fm fm = Robolectric.buildActivity(Activity_SAF_fm.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return fm;
    }

    @Test
    public void picksATreeBrowsesSortsAndHandsBackTheChoice() {
        // Open mode: the tree is asked for first.
        Activity_SAF_fm fm = start(2, new String[]{"gpx", "kml"}, null);
        // With no TREE_URI the activity starts the system tree picker.
        Intent asked = shadowOf(fm).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        shadowOf(fm).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        shadowOf(Looper.getMainLooper()).idle();
        TextView dir = fm.findViewById(R.id.tv_directory);
        assertEquals("root", dir.getText().toString());
        // The folder comes first, files by name follow, and notes.txt is filtered out.
        assertEquals(List.of("tracks", "a.gpx", "b.gpx", "c.kml"), names(fm));

        Spinner sort = fm.findViewById(R.id.spinnerSort);
        // Sort position 2 orders files by size: c.kml 100, a.gpx 200, b.gpx 300.
        sort.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tracks", "c.kml", "a.gpx", "b.gpx"), names(fm));
        // The direction button reverses the file order while tracks stays first.
        fm.findViewById(R.id.ibtn_sort).performClick();
        assertEquals(List.of("tracks", "b.gpx", "a.gpx", "c.kml"), names(fm));
        // Position 3 orders by time under the reversed direction: a.gpx 3000 s, c.kml 2000 s,
        // b.gpx 1000 s.
        sort.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("tracks", "a.gpx", "c.kml", "b.gpx"), names(fm));

        // Opening a folder extends the path label with its name.
        click(fm, "tracks");
        assertEquals("root/tracks", dir.getText().toString());
        assertEquals(List.of("t1.gpx"), names(fm));
        fm.findViewById(R.id.btn_updir).performClick();
        assertEquals("root", dir.getText().toString());

        click(fm, "a.gpx");
        fm.findViewById(R.id.btn_opensave).performClick();
        Intent result = shadowOf(fm).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertEquals("a.gpx", result.getStringExtra("FILENAME"));
        assertEquals(tree.toString(), result.getStringExtra("TREE_URI"));
        // The file's document URI is built from the tree and the child id "root/a.gpx".
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "root/a.gpx").toString(), result.getStringExtra("DOC_URI_FILE"));

        // Save mode on the kept tree: after going into a folder and back up, a name that exists
        // is asked about, the old document is deleted and the folder shown is handed back.
        fm = start(1, new String[]{"gpx"}, tree.toString());
        // A kept TREE_URI whose queries succeed starts no tree picker.
        assertEquals(null, shadowOf(fm).getNextStartedActivityForResult());
        click(fm, "tracks");
        fm.findViewById(R.id.btn_updir).performClick();
        ((EditText) fm.findViewById(R.id.et_filename2)).setText("a");
        fm.findViewById(R.id.btn_opensave).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("'a.gpx' " + fm.getString(R.string.fm_OVERWRITE), shadowOf(ask).getMessage().toString());
        // Confirming deletes the old file through the provider's delete call before the result is
        // set.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(base, "a.gpx").exists());
        result = shadowOf(fm).getResultIntent();
        assertEquals("a.gpx", result.getStringExtra("FILENAME"));
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "root").toString(), result.getStringExtra("DOC_URI_FOLDER"));
    }

    @Test
    public void startsWithoutAnAppNameAndAsksForAFolderWhenTheKeptTreeIsRevoked() {
        // Set before launch so the very first query on the kept tree throws SecurityException.
        revoked = true;
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.norritec.gpsloggerpro", Activity_SAF_fm.class.getName())
                .putExtra("TYPE", 1).putExtra("FILTER", new String[]{"gpx"}).putExtra("TREE_URI", tree.toString());
        Activity_SAF_fm fm = Robolectric.buildActivity(Activity_SAF_fm.class, intent).setup().get();
        // No APPNAME extra is given, and the title is the save string for type 1.
        assertEquals(fm.getString(R.string.fm_SAVE), fm.getTitle().toString());
        // The refused tree ends in a fresh request for a folder.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(fm).getNextStartedActivityForResult().intent.getAction());
    }
}
