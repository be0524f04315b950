/*
 * Shows, adds, deletes, shares and exports the photos attached to one workout summary, which are
 * stored as JPEG blobs in the SQLite photo table. photoIds holds the row IDs for the summary and
 * currentIndex picks one of them. reloadPhotos refreshes that list, clamps the index and starts
 * LoadTask, which reads the medium blob, orientation and GPS text in the background, then fits,
 * rotates and shows the photo with a slide animation and a location line. New photos come from the
 * camera or gallery through photoPath and SaveTask. ShareTask and ExportTask rebuild JPEG files
 * from the blobs into exportPaths and then hand them to the share chooser or the media scanner.
 * Every task opens its own database helper and closes it before onPostExecute.
 */
package com.norritec.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.activity.setting_activity;
import com.norritec.data.GpsCoordinateParser;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.db.WorkoutDbOpenHelper;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.AlertHelper;
import com.norritec.misc.BitmapLoader;
import com.norritec.misc.ExifBundler;
import com.norritec.misc.FileCopyUtil;
import com.norritec.misc.FileShareUtils;
import com.norritec.misc.FileUtil;
import com.norritec.misc.ImageSaver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
import static android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL;
import static android.media.ExifInterface.ORIENTATION_NORMAL;
import static android.media.ExifInterface.ORIENTATION_ROTATE_180;
import static android.media.ExifInterface.ORIENTATION_ROTATE_270;
import static android.media.ExifInterface.ORIENTATION_ROTATE_90;
import static android.media.ExifInterface.ORIENTATION_TRANSPOSE;
import static android.media.ExifInterface.ORIENTATION_TRANSVERSE;
import static android.media.ExifInterface.ORIENTATION_UNDEFINED;
import static android.media.ExifInterface.TAG_DATETIME;
import static android.media.ExifInterface.TAG_GPS_LATITUDE;
import static android.media.ExifInterface.TAG_GPS_LATITUDE_REF;
import static android.media.ExifInterface.TAG_GPS_LONGITUDE;
import static android.media.ExifInterface.TAG_GPS_LONGITUDE_REF;

public class activity_history_photo extends AppCompatActivity {
    /**
     * The activity itself, passed to dialogs, toasts, database helpers and FileProvider throughout
     * the class and its inner tasks.
     */
    Context context=this;
    /**
     * Filled from the "SelectedSummary" parcelable extra in onCreate. Its getId keys every photo
     * query and delete, and its date, distance and duration feed the label and share text, so the
     * launching intent is expected to carry that extra.
     */
    public SummaryData summary;
    /**
     * Row IDs from the photo table for this summary, in the order WorkoutDatabase2.getPhotoIds
     * returns them. reloadPhotos replaces the list object rather than refilling it, so nothing
     * should keep a reference to an older list.
     */
    ArrayList<Integer> photoIds =new ArrayList<>();
    TextView dateText;
    ImageView photoView;

    /**
     * Kept in 0..size-1 by the navigation handlers and by the clamp in reloadPhotos. When the list
     * is empty the clamp leaves it at -1, which is why the background tasks range-check it before
     * calling photoIds.get.
     */
    int currentIndex=0;     //index into photoIds of the photo shown in the imageview

    /**
     * Coordinates captured on ACTION_DOWN and ACTION_UP, whose differences decide the swipe
     * direction in onTouchEvent.
     */
    float downX = 0;
    float upX = 0;
    float downY = 0;
    float upY = 0;
    /**
     * Swipe directions passed to navigate. Only LEFT and RIGHT change the photo; UP and DOWN reach
     * no case there and do nothing.
     */
    final int DIR_LEFT = 1;
    final int DIR_RIGHT = 2;
    final int DIR_UP = 3;
    final int DIR_DOWN = 4;
    /**
     * Read by LoadTask.showPhoto to choose the slide animation. navigate sets it after the button
     * handler has already started the task, which still works because onPostExecute runs later on
     * the main thread. Button presses never change it, so a button tap reuses the direction of the
     * last swipe.
     */
    boolean showingNext = true;     // animation for NEXT , or PREV image

    /**
     * Loaded in onCreate. showPhoto uses the two slide animations, left for a forward move and
     * right for a backward one.
     */
    Animation scaleAnim, slideLeftAnim, slideRightAnim;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    final int REQUEST_CAMERA = 2;
    final int REQUEST_GALLERY = 3;


    /**
     * Application object. ShareTask reads its removeExif flag to decide whether shared files keep
     * their date and GPS tags.
     */
    Myapp app;
    /**
     * Shown by ExportTask.onPreExecute and dismissed in ExportTask.finishExport and
     * SaveTask.finishSave.
     */
    ProgressDialog progressDialog;


    /**
     * Set as a side effect of createImageFile, then overwritten with the copy destination for
     * gallery picks. SaveTask reads it in the background, and an empty value makes the save do
     * nothing.
     */
    String photoPath = "";          //photo file path from gallery or camera
    TextView locationText;          // textview to show GPS location at the bottom
    /**
     * Set to a database result with currentIndex on every navigation and reload, and cleared when
     * there are no photos. isNoResult sends sharing to the text-only dialog, and isDbResult makes
     * shareWithOptions rebuild the files through ShareTask first.
     */
    ResultHolder shareState= new ResultHolder();  //Share option will be determined by this variable
    /**
     * Set by shareWithOptions just before ShareTask runs. saveTempPhoto returns early while it is
     * empty, and finishShare logs its file name.
     */
    String tempPhotoPath = "";      //Temp photo shared from db
    /**
     * Holds the last text handed to shareText, which also copies it to the clipboard.
     */
    String sharedText = "";         //Temp text shared from distance, time
    /**
     * Set true when a photo share starts in shareWithOptions and false when a text-only share
     * starts in shareText.
     */
    boolean pendingShare = false;   // Start sharing after AsyncTask finished.
    /**
     * Copied from the share dialog choice. When true, ShareTask writes only the photo at
     * currentIndex; when false, it writes every photo in photoIds.
     */
    boolean shareCurrent = true;    //share the current photo only

    /**
     * Shared by ShareTask and ExportTask. Each one clears and refills it in doInBackground, then
     * its onPostExecute scans the files, and shareSelectedPhotos turns them into stream URIs.
     * Whichever task ran last owns the contents.
     */
    ArrayList<String> exportPaths = new ArrayList<>();   //Contains one time export/temp share file paths

    /****************************************
     * All UI handling
     *****************************************/
    public void bindViews() {
        // Must run after setContentView, or findViewById returns null for these layout IDs.
        dateText = findViewById(R.id.tv_datetime);
        photoView = findViewById(R.id.iv_myPhoto);
        progressDialog = new ProgressDialog(context);
        locationText= findViewById(R.id.tv_latlng);
    }

    /**
     * Order matters here: the views must be bound and summary read before reloadPhotos, because
     * reloadPhotos uses both and starts the first LoadTask. The animations are loaded after that
     * call, which still works because the task's onPostExecute only runs after onCreate has
     * returned to the main looper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("gpsloggerapp", "activity_history_photo:onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_photo);
        // Locks the screen to portrait, so rotation does not recreate the activity while a task is
        // still pointing at the old views.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bindViews();
        // Cast to Myapp to reach app-wide settings such as removeExif.
        app= (Myapp) context.getApplicationContext();

        //get data from parcel
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Without the extra, summary stays null and the reloadPhotos call below dereferences
            // it.
            summary = b.getParcelable("SelectedSummary");
        }

        // Fills photoIds, clamps currentIndex (0 on first entry), sets the date label and starts
        // loading the first photo if there is one.
        reloadPhotos();

        //set animation     translation
        scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale);
        slideLeftAnim = AnimationUtils.loadAnimation(this, R.anim.translate_left);
        slideRightAnim = AnimationUtils.loadAnimation(this, R.anim.translate_right);

        //create progress dialog
        progressDialog = new ProgressDialog(context);

    }

    //forward button
    public void OnBtnIncIdx_Click(View v) {
        // At the last photo the index and image stay put and only the label is refreshed. For
        // example, with 3 photos and the index at 2, the label stays "( 3 / 3 )".
        if (currentIndex < photoIds.size() - 1) {
            currentIndex++;
            // Keeps the share target in step with the shown photo, so a share right after
            // navigating uses the new index.
            shareState.setDbResult(currentIndex);

            //show the photo in imageview
            LoadTask task = new LoadTask();
            // Each task instance can execute only once, so a new LoadTask is created per
            // navigation. The "" argument fills params[0], which runTask reads.
            task.execute("");
        }
        // Called outside the if, so the label is rewritten even when the index did not move.
        updateDateLabel();
    }

    //backward button
    public void OnBtnDecIdx_Click(View v) {
        // Stops at index 0, the mirror of the forward bound, so a backward swipe on the first
        // photo only refreshes the label.
        if (currentIndex>0) {
            currentIndex--;
            shareState.setDbResult(currentIndex);

            //show the photo in imageview
            LoadTask task = new LoadTask();
            task.execute("");
        }

        updateDateLabel();
    }

    /**
     * Shows the summary short date, a line break and a 1-based position. For example, index 1 of 4
     * photos gives "( 2 / 4 )", and an empty list gives "( 0 / 0 )" so that -1 never shows as a
     * position.
     */
    public void updateDateLabel() {
        if (photoIds.size() == 0) {
            dateText.setText(summary.formatShortDate(context) + "\r\n  ( 0 / 0 )");
        } else {
            dateText.setText( summary.formatShortDate(context)
                    + "\r\n" + String.format("  ( %d / %d )", currentIndex + 1, photoIds.size()));
        }

    }

    /**
     * Get the photo_id index from database
     * then clamp the index and updateDateLabel()
     */
    public void reloadPhotos() {
        // The clear empties the old list, which the next line then swaps for the list returned
        // from the database.
        photoIds.clear();
        photoIds = WorkoutDatabase2.getPhotoIds(context, summary.getId());

        //check range.  May happen after delele. change shared state
        if (currentIndex < 0) currentIndex = 0;
        if (currentIndex >= photoIds.size()) currentIndex = photoIds.size() - 1;
        updateDateLabel();
        // With no photos, the image is cleared here directly, because LoadTask would find no valid
        // index and show nothing.
        if (photoIds.size()==0) {
            photoView.setImageBitmap(null);
            shareState.clear();
        } else {
            // The non-empty path re-syncs the share state to the clamped index before loading that
            // photo.
            shareState.setDbResult(currentIndex);
            LoadTask task = new LoadTask();
            task.execute("");
        }
    }


    //swipe left/right/up/down to change photos
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        // Only DOWN and UP matter: DOWN records the start point, and UP measures the swipe and
        // acts on it. MOVE and other actions fall through.
        switch (touchevent.getAction()) {
            // when user first touches the screen we get x and y coordinate
            case MotionEvent.ACTION_DOWN: {
                downX = touchevent.getX();
                downY = touchevent.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = touchevent.getX();
                upY = touchevent.getY();

                float deltaX = upX - downX;
                float deltaY = upY - downY;

                //FILTER the movement distance.   If both moves is lower than threshold, just ignore
                final int SWIPE_THRESHOLD = 50;
                // Gestures shorter than 50 px on both axes count as taps and are ignored. The
                // larger of the two moves picks the axis, and a tie goes vertical. For example,
                // dx=-120 and dy=40 passes the threshold, is horizontal and negative, so it
                // becomes DIR_LEFT and the next photo.
                if (Math.abs(deltaX) < SWIPE_THRESHOLD && Math.abs(deltaY) < SWIPE_THRESHOLD) break;

                //HORIZONL SWIPE
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // A positive dx means the finger moved right, which maps to the previous photo
                    // through navigate(DIR_RIGHT).
                    if (deltaX > 0) {
                        // left to right swipe
                        navigate(DIR_RIGHT);
                    } else {
                        // right to left swipe
                        navigate(DIR_LEFT);
                    }
                } else {
                    //VERTICAL SWIPE
                    if (deltaY > 0) {
                        // top to bottom
                        navigate(DIR_DOWN);
                    } else {
                        // bottom to top
                        navigate(DIR_UP);
                    }
                }
                break;
            }
        }
        // Returns false, so the event is not reported as consumed.
        return false;
    }

    //navigate left/right to next/prev photo
    public void navigate(int dir) {
        // Follows the usual swipe convention: swiping left brings the next photo and swiping right
        // the previous one. Other directions are ignored.
        switch (dir) {
            case DIR_LEFT:
                OnBtnIncIdx_Click(null);
                // Set after the index change and task start; this is still early enough, since
                // showPhoto runs on a later main-thread turn.
                showingNext = true;
                break;
            case DIR_RIGHT:
                OnBtnDecIdx_Click(null);
                showingNext = false;
                break;
        }
    }

    /**
     * Delete the current selected image
     */
    public void OnBtnDelete_Click(View v) {
        //check if photo count is zero
        if (photoIds.size() == 0) return;

        //create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Asks for confirmation before removing the row. The empty-list check above keeps
        // photoIds.get(currentIndex) from running with index -1.
        builder.setTitle(getString(R.string.DELETE));
        builder.setMessage(getString(R.string.DELETE_PHOTO));

        //yes button
        builder.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The WHERE clause matches both this summary and the shown photo's ID, so only
                // that one row is removed.
                WorkoutDatabase2.deleteRows(context, "photo", String.format(Locale.US, "summary_id=%d and ID=%d", summary.getId(), photoIds.get(currentIndex)));
                dialog.cancel();
                // Keeps currentIndex as it is, so the following photo moves into the same
                // position. If the last photo was deleted, the clamp steps back one, and if none
                // are left the view is cleared.
                reloadPhotos();
            }
        });

        //no button
        builder.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog2 = builder.create();
        dialog2.show();
    }

    //Show the GPS information as text at locationText.
    public void showLocation(GpsCoordinateParser photoInfo) {
        // Picks one of three outputs. Missing latitude or longitude gives "---". Offline gives the
        // raw coordinates, such as "( 1.5, 2.25)". Online gives the geocoded address text.
        if (photoInfo == null) return;
        // Both values are boxed Floats, and null marks a value the parser could not produce from
        // the stored text.
        Float lat=photoInfo.getLatitude();
        Float lng=photoInfo.getLongitude();
        if ((lat==null)|| (lng==null)) {        //not valid GPS data
            locationText.setText("---");
            return;
        }

        // Checked first, so no Geocoder lookup is tried without a network connection.
        if (!FileCopyUtil.isNetworkConnected(context)) {
            //not connected to network.
            String s="( " + lat.floatValue() + ", " +  lng.floatValue()+ ")";
            locationText.setText(s);
            return;
        }

        // The geocoder lookup blocks on the network, so it runs in the background, one at a time
        // so that the last photo shown sets the text last.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            String strAddress= getAddressText(lat.floatValue(),lng.floatValue());
            runOnUiThread(() -> locationText.setText(strAddress));
        });
    }

    /**
     * return the string describing the address/city/state/country
     * @param lat
     * @param lng
     * @return
     */
    public String getAddressText(double lat, double lng) {
        // Returns "" when offline, "( lat, lng)" when the lookup throws, "" when it finds no
        // address, and otherwise the joined address parts.
        String s="";
        if (!FileCopyUtil.isNetworkConnected(context)) {
            //not connected to network.
            return s;
        }
        // Uses the device default locale, so place and country names come back in the user's
        // language where the geocoder has them.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;

        try {
            // Asks for at most one result. An IOException leaves addresses null, which the next
            // branch turns into the plain coordinate text.
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null list means the lookup failed. An empty list (no match) falls through and returns
        // "".
        if (addresses == null) {
            s = "( " + lat + ", " +  lng + ")";
        } else {
            // Every field of the first address may be null, so each one is turned into "" before
            // any length check.
            if (addresses.size()!=0) {
                String address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality(); // city
                String state = addresses.get(0).getAdminArea();     //state
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();

                //get non null string
                if (address == null) address = "";
                if (city == null) city = "";
                if (state == null) state = "";
                if (country == null) country = "";
                if (postalCode == null) postalCode = "";
                if (knownName == null) knownName = "";

                Log.v("gpsloggerapp", "Address=" + address);
                Log.v("gpsloggerapp", "city=" + city);
                Log.v("gpsloggerapp", "state=" + state);
                Log.v("gpsloggerapp", "country=" + country);
                Log.v("gpsloggerapp", "postalCode=" + postalCode);
                Log.v("gpsloggerapp", "knownName=" + knownName);

                // Joins the non-empty parts in the order address, city, state, country, with ", "
                // only between parts that are present. For example, an empty address, city "A",
                // empty state and country "C" give "A, C". The postal code and feature name are
                // only logged.
                boolean bComma = false;
                if (address.length() != 0) {
                    s += address;
                    bComma = true;
                }
                if (city.length() != 0) {
                    if (bComma) s += ", ";
                    s += city;
                    bComma = true;
                }
                if (state.length() != 0) {
                    if (bComma) s += ", ";
                    s += state;
                    bComma = true;
                }
                if (country.length() != 0) {
                    if (bComma) s += ", ";
                    s += country;
                }


            }
        }

        return s;
    }

    /**
     * ADD PHOTO
     */
    public void OnBtnAddPic_Click(View v) {

        // Offers three choices in a custom layout: camera, gallery and cancel. Each button
        // dismisses the dialog before acting.
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View dialogView = inflater.inflate(R.layout.dialog_add_photo, null); //parent view in parameter null
        //create alert dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getString(R.string.app_name));
        alert.setView(dialogView);

        // Created before the listeners and declared final so the anonymous handlers can cancel it.
        final AlertDialog dialog = alert.create();

        // bind button
        Button takePhotoButton = dialogView.findViewById(R.id.btn_takephoto);
        Button selectPhotoButton = dialogView.findViewById(R.id.btn_selectphoto);
        Button cancelButton = dialogView.findViewById(R.id.btn_cancel);

        //take photo button clicked
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                takePhoto();
            }
        });


        //select photo button clicked
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                openGallery();
            }
        });

        //cancel button clicked
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Shows the dialog. The flow continues in takePhoto or openGallery, and then in
        // onActivityResult.
        dialog.show();
    }


    /**
     * Starts any image picker. The chosen content URI comes back in onActivityResult under
     * REQUEST_GALLERY and is copied to a file there.
     */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Runs only when some activity can handle ACTION_IMAGE_CAPTURE. An empty target file is
     * created first and passed as EXTRA_OUTPUT, so the camera writes the full image to photoPath.
     * If the file cannot be created, nothing starts.
     */
    public void takePhoto() {
        Intent takePreviewIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePreviewIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {          //marshmallow OK
                    // give the camera app a content:// uri through the FileProvider
                    Uri pathUri = FileProvider.getUriForFile(context, "com.norritec.gpsloggerpro.myfileprovider",photoFile);

                    // The camera app writes into this URI, so the image data lands in the file
                    // that photoPath already names.
                    takePreviewIntent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);

                    // Grants the receiving camera app read permission on the content URI along
                    // with the intent.
                    takePreviewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(takePreviewIntent, REQUEST_CAMERA);
                } else {
                    // Before Android M the raw file path URI is passed and no permission flag is
                    // added.
                    Uri pathUri = Uri.fromFile(photoFile);
                    takePreviewIntent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
                    startActivityForResult(takePreviewIntent, REQUEST_CAMERA);
                }
            }
        }

    }


    /**
     * Creates an empty uniquely named file in the public Pictures directory. Its name is "JPEG_"
     * plus a yyyyMMdd_HHmmss timestamp and "_", then the random digits createTempFile adds, then
     * ".jpg". Storing the path in photoPath is part of its contract with onActivityResult.
     */
    private File createImageFile() throws IOException {
        File file = null;

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The shared Pictures directory, so captured photos are visible to the gallery once
        // scanned.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random part between prefix and suffix, so two calls in the same
        // second still get different names.
        file = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The camera path relies on this assignment; SaveTask later reads photoPath to find the
        // image the camera wrote.
        photoPath = file.getAbsolutePath();
        Log.v("PHOTO", "image file location = " + file.getAbsolutePath());

        return file;
    }

    // This method will scan the photo location and adds the captured photo to the gallery
    private void scanPhotoFile(){
        // Broadcasts a media-scan request for photoPath, so the new camera file shows up in
        // gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    // After capturing the photo with intent, there will be an activity result
    public void onActivityResult(int requestCode, int resultCode, Intent picturePathIntent) {
        // Only a successful capture is saved. photoPath was set by createImageFile before the
        // camera started, so SaveTask reads the file the camera just wrote.
        if ((requestCode == REQUEST_CAMERA) && (resultCode == Activity.RESULT_OK)) {
            Log.i("gpsloggerapp", "take phone return ");
            // Scans before saving, so the gallery picks up the file while the blob copy goes into
            // the database.
            scanPhotoFile();        // Scan to gallery
            Toast.makeText(context, FileCopyUtil.getFileName(photoPath), Toast.LENGTH_SHORT).show();

            // asynctask (database operation in background)
            SaveTask task = new SaveTask();
            // Decoding and insertion run off the main thread. finishSave then moves to the new
            // photo.
            task.execute("");
        }

        // The gallery result has no request for a success check on the outer if, so resultCode and
        // the intent are checked inside.
        if (requestCode == REQUEST_GALLERY) {       //get from gallery
            // Both are checked because a cancelled picker can return a null intent.
            if (null != picturePathIntent && (resultCode == Activity.RESULT_OK)) {

                Uri selectedImage = picturePathIntent.getData();

                //find out a temp location
                String destPath = "";
                // createImageFile is called only to get a unique file name; it also creates an
                // empty file in Pictures and changes photoPath as a side effect. If it throws,
                // destPath stays "", and photoPath becomes "", so SaveTask skips the insert.
                try {
                    File f = createImageFile();
                    // The copy goes to the app temp directory under that unique name, not to the
                    // Pictures file just created.
                    destPath = Myapp.getTempDirPath() + "/" + FileCopyUtil.getFileName(f.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //copy from uri to file
                FileShareUtils.copyFileFromUri(context, selectedImage, destPath);
                // Replaces the path set by createImageFile, so SaveTask decodes the copied image.
                photoPath = destPath;
                // asynctask (database operation in background)
                SaveTask task = new SaveTask();
                task.execute("");
            }
        }
    }



    /****************************************
     * Action Bar menu
     ****************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_photo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the three menu items to share, settings and export. Other items go to the
        // superclass handler.
        switch (item.getItemId()) {
            case R.id.menu_share:
                showShareOptions();
                return true;
            case R.id.menu_setting:
                startActivity(new Intent(context, setting_activity.class));
                return true;
            case R.id.menu_export:
                showExportDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /****************************************************************
     * SHARE with/without photos
     **************************************************************** */
    public void showShareOptions() {
        // With no photo selected, only distance and time text is shared. Otherwise a dialog asks
        // whether to share the current photo or all photos.
        if (shareState.isNoResult()) {      //share distance and time only
            showShareTextDialog(context);
        } else {
            // The dialog views are read inside the OK listener, so the radio group is captured as
            // an effectively final local.
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_share_photo, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(getString(R.string.SHARE));
            dialog.setView(dialogView);

            RadioButton rad_curr = dialogView.findViewById(R.id.rad_share_cur);
            RadioButton rad_all = dialogView.findViewById(R.id.rad_share_all);
            RadioGroup shareGroup = dialogView.findViewById(R.id.radioGroup1);

            // OK passes isCurrent = true only when the current-photo button is checked. Any other
            // state, including nothing checked, shares all photos.
            dialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean isCurrent = false;
                    if (shareGroup.getCheckedRadioButtonId() == R.id.rad_share_cur) isCurrent = true;
                    shareWithOptions(isCurrent);

                }
            });
            dialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();

        }
    }

    /**
     * Stores the text, copies it to the clipboard and opens a chooser for a plain-text
     * ACTION_SEND.
     */
    public void shareText(String shareText) {

        sharedText = shareText;
        pendingShare = false;

        //COPY TO CLIPBOARD
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Also puts the text on the clipboard, so it can be pasted into apps that ignore
        // EXTRA_TEXT.
        ClipData clip = ClipData.newPlainText("text", sharedText);
        clipboard.setPrimaryClip(clip);

        // A chooser is always shown, so the user picks the target app each time.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.setType("text/plain");

        startActivity(Intent.createChooser(sharingIntent, "SHARE TO"));

    }

    /**
     * SHARE data to other application with descriptive text .   The values is on screen (Distance, duration)
     */
    public void showShareTextDialog(Context context) {
        // Builds two lines, "<Distance label> : <distance>" and "<Duration label> : <duration>",
        // each ending in "\r\n". They are prefilled into an editable field, so the user can change
        // the text before it is sent.
        String strDistance = getString(R.string.DISTANCE) + " : " + summary.formatDistance(context, true) + "\r\n";
        String strTime = getString(R.string.DURATION) + " : " + summary.formatDuration() + "\r\n";
        String shareText = strDistance + strTime;

        //share text dialog
        LayoutInflater linflater = getLayoutInflater();
        View v = linflater.inflate(R.layout.dialog_share, null);


        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.SHARE_MSG));
        dialog.setView(v);

        final EditText editText = v.findViewById(R.id.editText1);
        // Prefills the text. The Share button sends whatever the field holds at that moment, not
        // this original string.
        editText.setText(shareText);

        //Yes button
        dialog.setPositiveButton(context.getResources().getString(R.string.SHARE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                // Reads the edited text after the dialog is cancelled; the EditText still holds
                // its content.
                String s = editText.getText().toString();
                shareText(s);

            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        dialog.create().show();
    }

    /**
     * The share entry point after the dialog choice. A database result first rebuilds the JPEG
     * files in ShareTask, whose onPostExecute then calls shareSelectedPhotos. Any other result
     * shares the files already in exportPaths.
     */
    public void shareWithOptions(boolean shareCurrent) {
        // The state is checked again, because it can change between the dialog opening and OK
        // being pressed.
        if (shareState.isNoResult()) {
            showShareTextDialog(context);
            return;
        }
        // Must be stored before ShareTask starts, because saveTempPhoto reads this field in the
        // background.
        this.shareCurrent = shareCurrent;
        pendingShare = true;
        if (shareState.isDbResult()) {       //write temp photos from db before sharing
            // Setting a non-empty path lets saveTempPhoto pass its emptiness check. The actual
            // file names are chosen inside the task.
            tempPhotoPath = Myapp.getTempDirPath() + "/temp.jpg";
            ShareTask task = new ShareTask();
            task.execute("");
        } else {
            //share the photos written before
            shareSelectedPhotos();
        }
    }

    /**
     * normal procedures for sharing
     *
     */
    public void shareSelectedPhotos() {
        // Puts the distance and duration text on the clipboard and in EXTRA_TEXT. It then turns
        // each path in exportPaths into a FileProvider content URI and sends them all with
        // ACTION_SEND_MULTIPLE. An empty exportPaths sends the text with an empty stream list.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.DISTANCE) + " : " + summary.formatDistance(context, true) + "\r\n");
        sb.append(getString(R.string.DURATION) + " : " + summary.formatDuration() + "\r\n");

        //Add text to clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", sb.toString());
        clipboard.setPrimaryClip(clip);

        //share photo
        ArrayList<Uri> files = new ArrayList<Uri>();
        // The order of the URIs follows exportPaths, which is photoIds order for all-photo shares.
        for (int i = 0; i < exportPaths.size(); i++) {
            File f = new File(exportPaths.get(i));
            // The same authority string as in takePhoto, so these temp files must lie under a path
            // the provider serves.
            Uri pathUri = FileProvider.getUriForFile(context, "com.norritec.gpsloggerpro.myfileprovider", f);
            files.add(pathUri);
        }

        Intent sharingIntent = new Intent();
        // Used even for a single photo, so the receiving app always gets EXTRA_STREAM as a list.
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        startActivity(Intent.createChooser(sharingIntent, "SHARE TO"));


    }



    /****************************************************************
     * EXPORTING PHOTO INTO PUBLIC FOLDER
     * *************************************************************/

    public void showExportDialog() {
        // Asks whether to strip the date and GPS tags before writing every photo of this summary
        // to the app directory.
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_export_photos, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.EXPORT));
        dialog.setView(dialogView);

        CheckBox removeExifBox = dialogView.findViewById(R.id.cb_removeEXIF);

        // The checkbox state is read when OK is pressed, not when the dialog opens.
        dialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isRemoveExif = false;
                if (removeExifBox.isChecked()) {
                    isRemoveExif = true;
                } else {
                    isRemoveExif = false;
                }

                // Cancel closes the dialog without exporting.
                exportPhotos(isRemoveExif);

            }
        });
        dialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    public void exportPhotos(boolean isRemoveExif) {
        // A new task per export, because an AsyncTask instance can run only once.
        ExportTask task = new ExportTask();
        // Set before execute, so exportAllPhotos in the background sees the chosen value.
        task.removeExif = isRemoveExif;
        task.execute("");

    }

    /**
     * SAVE PHOTO TASK
     * <p>
     * Saving photo blob , thumbnail ( blob) and photo INFO to database
     */
    private class SaveTask extends AsyncTask<String, Integer, Void> {
        /**
         * Each task keeps its own helper and database handle, opened in doInBackground and closed
         * before it returns.
         */
        WorkoutDbOpenHelper dbHelper;
        SQLiteDatabase db;
        long startTime, elapsedMillis;
        /**
         * Declared for progress reporting; the shown updateProgress body is empty.
         */
        int primary_counter = 0;
        int secondary_counter = 0;

        @Override
        protected void onPreExecute() {
            // Start time for the benchmark that finishSave logs.
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }


        //background, open db
        @Override
        protected Void doInBackground(String... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Void unused) {
            finishSave(unused);
        }

        /**
         * Opens workout.db (version 1) for writing, saves photoPath as a new row and closes both
         * handles. The null check comes after getWritableDatabase, which throws rather than
         * returning null when it cannot open.
         */
        protected Void runTask(String... params) {
            String type = params[0];

            // Uses the same database name and version as the other tasks, so all of them read and
            // write one file.
            dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
            db = dbHelper.getWritableDatabase();
            if ((dbHelper != null) && (db != null)) {

                saveSelectedPhoto();

                db.close();
                dbHelper.close();
            }
            return null;
        }

        protected void updateProgress(Integer... values) {
        }

        /**
         * Save selected photo to photo table
         */
        protected void saveSelectedPhoto() {
            // Reads photoPath at run time, not when the task was created, so a later change to the
            // field would be seen here.
            String filePath = photoPath;

            // An empty path means no image to save, for example after the gallery copy failed to
            // get a destination, so no row is inserted.
            if (photoPath.length() == 0) return;
            //get photo needed information
            int summaryID = summary.getId();
            // Decodes three sampled sizes from one file: large (2048x1536 bound), medium (1024x768
            // bound) and thumbnail (192x192 bound). The other tasks display and share the medium
            // copy.
            Bitmap bmp = BitmapLoader.decodeSampledBitmap(filePath, 2048, 1536);
            Bitmap bmp_m = BitmapLoader.decodeSampledBitmap(filePath, 1024, 768);
            Bitmap bmp_t = BitmapLoader.decodeSampledBitmap(filePath, 192, 192);
            // Reads the file's EXIF orientation. Pixels are stored unrotated and the tag is saved
            // beside them, so readers rotate on load.
            int orientation = readOrientation(filePath);

            //read GPS information to ExifBundle
            Bundle bundle = new Bundle();
            // Copies the file's EXIF tags into the bundle under their TAG_ names, for datetime and
            // GPS storage.
            ExifBundler.readExif(filePath, bundle);

            //print LatLng
            bundle.getString(TAG_DATETIME);
            // These locals feed only the log line below; insertPhotoRow reads the bundle again
            // itself.
            String lat = bundle.getString(TAG_GPS_LATITUDE);
            String lat_ref = bundle.getString(TAG_GPS_LATITUDE_REF);
            String lng = bundle.getString(TAG_GPS_LONGITUDE);
            String lng_ref = bundle.getString(TAG_GPS_LONGITUDE_REF);
            if (lat==null) lat = "";
            if (lat_ref==null) lat_ref = "";
            if (lng==null) lng = "";
            if (lng_ref==null) lng_ref = "";
            Log.v("gpsloggerapp", "Activity_historyPhoto:Saving:");
            Log.v("gpsloggerapp", "phtotofile = " + filePath);
            Log.v("gpsloggerapp", "LatLng=" + lat + lat_ref + "," + lng + lng_ref);

            //saving to database
            insertPhotoRow(bmp, bmp_m, bmp_t, summaryID, orientation, bundle);


        }

        //compress to byte[]
        public byte[] compressToBytes(Bitmap bmp) {
            // Encodes as JPEG at quality 90, so every stored blob is a re-encoded JPEG, not the
            // original file bytes.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The compressed bytes go to an in-memory stream, so the whole blob is held in memory
            // before binding.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);

            byte[] byteArray = stream.toByteArray();

            return byteArray;
        }

        /**
         * read TAG_ORIENTATION_INT from exif information.
         * @param fpath
         * @return
         */
        public int readOrientation(String fpath) {
            // Returns the EXIF orientation of the file, or ORIENTATION_UNDEFINED when the tag is
            // absent.
            ExifInterface exif = null;
            try {
                exif=new ExifInterface(fpath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The UNDEFINED default is later stored and treated like NORMAL by the rotate and
            // tag-writing code.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ORIENTATION_UNDEFINED);
            return orientation;
        }


        /**
         * INSERT photo blob rows
         * <p>
         * Note: 3 photos were saved for each record.  (PHOTO, THUNMNAIL, PHOTO_M)
         */
        public void insertPhotoRow(Bitmap photo, Bitmap photo_m, Bitmap photo_s, int summary_id, int orientation, Bundle exif_bundle) {
            //convert to byte[]
            byte[] photo_blob = compressToBytes(photo);
            // Note the column mapping: the large bitmap goes to PHOTO, the small one to THUNMNAIL
            // and the medium one to PHOTO_M. The parameter order is photo, photo_m, photo_s, while
            // the bind order differs.
            byte[] s_blob = compressToBytes(photo_s);
            byte[] m_blob = compressToBytes(photo_m);
            // The EXIF strings are stored as found in the file, for example a latitude in EXIF
            // rational text with a separate N or S reference.
            String datetime = exif_bundle.getString(TAG_DATETIME);
            String lat = exif_bundle.getString(TAG_GPS_LATITUDE);
            String lat_ref = exif_bundle.getString(TAG_GPS_LATITUDE_REF);
            String lng = exif_bundle.getString(TAG_GPS_LONGITUDE);
            String lng_ref = exif_bundle.getString(TAG_GPS_LONGITUDE_REF);

            // Missing tags become "" rather than SQL NULL, because bindString does not accept
            // null.
            if (datetime == null) datetime = "";
            if (lat == null) lat = "";
            if (lat_ref == null) lat_ref = "";
            if (lng == null) lng = "";
            if (lng_ref == null) lng_ref = "";

            // The positional placeholders 1..10 must stay in the same order as the column list,
            // since the bind calls below use these indexes.
            String sql = "insert into photo (SUMMARY_ID, PHOTO ,THUNMNAIL, ORIENTATION, PHOTO_M,DATETIME,LAT,N_S,LNG,E_W) values(?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement stmt = db.compileStatement(sql);
            // If any bind or execute throws, setTransactionSuccessful is skipped and
            // endTransaction rolls the insert back.
            db.beginTransaction();
            try {
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);
                stmt.bindBlob(2, photo_blob);
                stmt.bindBlob(3, s_blob);
                stmt.bindLong(4, orientation);
                stmt.bindBlob(5, m_blob);
                stmt.bindString(6, datetime);
                stmt.bindString(7, lat);
                stmt.bindString(8, lat_ref);
                stmt.bindString(9, lng);
                stmt.bindString(10, lng_ref);
                stmt.execute();
                stmt.close();
                // Marked successful only after execute and close, so the commit in endTransaction
                // covers the finished insert.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }



        /**
         * Runs on the main thread after the insert, logs the elapsed time and moves the view to
         * the new photo.
         */
        protected void finishSave(Void unused) {
            elapsedMillis = (System.currentTimeMillis() - startTime);
            Log.v("gpsloggerapp", "Benchmark write DB = " + elapsedMillis + " ms");

            progressDialog.dismiss();
            // The old count is the position the new row takes when its ID comes last. For example,
            // 3 photos before the save give index 3, and after the reload the label reads "( 4 / 4
            // )". The clamp in reloadPhotos keeps the index in range anyway.
            currentIndex = photoIds.size(); //add at last photo
            // Reloading re-reads the IDs, so the new row appears in photoIds and LoadTask shows
            // it.
            reloadPhotos();
        }


    }

    /**
     * SHARE PHOTO TASK
     * <p>
     * Writing photos from database to temp jpg files, then sharing them
     */
    private class ShareTask extends AsyncTask<String, Integer, Void> {
        /**
         * Its own database handle, distinct from the other tasks' handles even when they run close
         * together.
         */
        WorkoutDbOpenHelper dbHelper;
        SQLiteDatabase db;
        long startTime, elapsedMillis;

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }


        //background, open db
        @Override
        protected Void doInBackground(String... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Void unused) {
            finishShare(unused);
        }

        /**
         * Opens workout.db for reading, writes the share files and closes. finishShare then runs
         * on the main thread.
         */
        protected Void runTask(String... params) {
            String type = params[0];

            dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
            // A readable handle is enough, because this task only selects blobs and metadata.
            db = dbHelper.getReadableDatabase();
            if ((dbHelper != null) && (db != null)) {

                saveTempPhoto();

                db.close();
                dbHelper.close();
            }
            return null;
        }

        protected void updateProgress(Integer... values) {
        }


        /**
         * Save temp photos into the temp folder
         */
        protected void saveTempPhoto() {
            // This parser is replaced by loadPhotoInfo for each photo, so each file gets its own
            // photo's tags.
            GpsCoordinateParser gps = new GpsCoordinateParser();


            //check if it is out of image bound.
            if ((currentIndex < 0) || (currentIndex >= photoIds.size())) {
                return;
            }
            // The share path set by shareWithOptions must be non-empty. With an out-of-range index
            // or an empty path, exportPaths is left as it was, and finishShare shares those older
            // files.
            if (tempPhotoPath.length() == 0) return;

            // Cleared only after both checks pass, so the list then holds exactly the files
            // written by this run.
            exportPaths.clear();

            // The app-wide setting, not the export checkbox, controls whether shared files keep
            // their date and GPS tags.
            boolean removeTag = app.removeExif;

            //share current / all photo  option.   temp.jpg only for single photo
            if (shareCurrent) {
                //saving current photo shown in imageview only.
                String fname = "temp.jpg";
                // Single-photo shares always reuse temp.jpg in the temp directory, so each share
                // overwrites the previous file.
                String fullpath = Myapp.getTempDirPath() + "/" + fname;

                // The index is range-checked above, so this get cannot fail for the current photo.
                int photo_id = photoIds.get(currentIndex);
                Bitmap bmp = loadPhotoBlob(photo_id);
                int orientation = loadOrientation(photo_id);
                gps = loadPhotoInfo(photo_id);

                // The stored orientation is applied to the pixels here, so the written file looks
                // right even in viewers that ignore EXIF.
                bmp = ImageSaver.applyExifOrientation(bmp, orientation);       //rotate bmp accordingly

                // The orientation tag is written as NORMAL because the pixels are already rotated;
                // writing the original tag would rotate them twice.
                saveJpeg(fullpath, bmp, ExifInterface.ORIENTATION_NORMAL, removeTag, gps);       //rotated photo with no flag ( ORIENTATION_NORMAL)  Becuase it has rotated

                exportPaths.add(fullpath);
            } else {
                //saving all photos  photo1.jpg...
                for (int i = 0; i < photoIds.size(); i++) {
                    // Names run photo1.jpg, photo2.jpg and so on, from 1, in photoIds order. Files
                    // from an earlier, larger share are overwritten only up to the current count.
                    String fname = "photo" + Integer.toString(i + 1) + ".jpg";
                    String fullpath = Myapp.getTempDirPath() + "/" + fname;

                    int photo_id = photoIds.get(i);
                    Bitmap bmp = loadPhotoBlob(photo_id);
                    int orientation = loadOrientation(photo_id);
                    gps = loadPhotoInfo(photo_id);

                    bmp = ImageSaver.applyExifOrientation(bmp, orientation);       //rotate bmp accordingly

                    saveJpeg(fullpath, bmp, ExifInterface.ORIENTATION_NORMAL, removeTag, gps);       //rotated photo with no flag ( ORIENTATION_NORMAL)  Becuase it has rotated

                    // The added paths keep photoIds order, which becomes the order of the share
                    // stream list.
                    exportPaths.add(fullpath);
                }

            }


        }


        /**
         * Returns the medium-size PHOTO_M blob decoded to a bitmap, or null when no row matches or
         * the query throws.
         */
        public Bitmap loadPhotoBlob(int photo_id) {
            Bitmap bmp = null;
            // The ID is concatenated into the SQL text. It is an int, so only digits and a
            // possible minus sign can appear.
            String sql = "select PHOTO_M from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    byte[] byteArray = c.getBlob(0);
                    // The cursor is closed before the decode and return. Other paths close it at
                    // the end of the method instead.
                    c.close();
                    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
            } catch (Exception e) {
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return bmp;
        }

        /**
         * read datetime/ coordinates info from photo table
         * @param photo_id
         * @return
         */
        public GpsCoordinateParser loadPhotoInfo(int photo_id) {
            // Fills the parser's text fields from one row, and every null column becomes "".
            // saveJpeg relies on that when it checks length before writing each tag.
            GpsCoordinateParser gps=new GpsCoordinateParser();
            String sql = "select DATETIME,lat,lng,N_S,E_W from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    // DATETIME holds the raw EXIF date text saved at insert time; it is written
                    // back unchanged as TAG_DATETIME.
                    gps.rawText = c.getString(0);
                    if (gps.rawText==null) gps.rawText = "";

                    gps.latitudeText = c.getString(1);       //lat
                    if (gps.latitudeText==null) gps.latitudeText = "";

                    gps.longitudeText = c.getString(2);       //lng
                    if (gps.longitudeText==null) gps.longitudeText = "";

                    gps.latitudeRef = c.getString(3);        //N_S
                    if (gps.latitudeRef==null) gps.latitudeRef = "";

                    gps.longitudeRef = c.getString(4);       //E_W
                    if (gps.longitudeRef==null) gps.longitudeRef = "";
                }
            } catch (Exception e) {
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return gps;
        }

        /**
         * Read ORIENTATION info
         * @return INT
         */
        public int loadOrientation(int photo_id) {
            // Defaults to ORIENTATION_NORMAL when the row is missing or the query fails, so the
            // pixels are left unrotated.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    orientation = c.getInt(0);
                }
            } catch (Exception e) {
                // These tasks run this off the UI thread, where a toast needs a Looper.
                runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return orientation;
        }
        /**
         * [ BITMAP ->JPG]  Writing binary from BITMAP . Added Date/GPS/Orientation header
         * @param fullpath      full path of the jpg file
         * @param bmp           bitmap photo to be saved
         * @param orientation   in EXIF information
         * @param removeTag     check if remove all tags like DateTime, GPSlatitude...
         * @param gps           GpsCoordinateParser including raw datetime, lat,lng text , ref text
         */
        public void saveJpeg(String fullpath, Bitmap bmp, int orientation, boolean removeTag, GpsCoordinateParser gps) {

            // Writes the bitmap as a JPEG at quality 90, then reopens the file with ExifInterface
            // to set tags. If removeTag is false, each non-empty date and GPS field plus the
            // orientation is written. If it is true, only the orientation tag is written.
            OutputStream fOutputStream = null;
            File file = new File(fullpath);

            //write to the file
            try {
                // Creating the stream truncates any existing file at this path, so a re-share
                // replaces the old image.
                fOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The file must be fully written and closed before ExifInterface reads it below.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOutputStream);
            try {
                fOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Add exif tags
            ExifInterface exif = null;
            // Each date and GPS tag is written only when its stored text is non-empty, so an empty
            // value leaves that tag out instead of writing "".
            if (removeTag == false) {
                try {
                    exif = new ExifInterface(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //add datetime
                if (gps.rawText.length()!=0) exif.setAttribute(TAG_DATETIME, gps.rawText);

                //add GPS
                if (gps.latitudeText.length()!=0)  exif.setAttribute(TAG_GPS_LATITUDE, gps.latitudeText  );
                if (gps.longitudeText.length()!=0) exif.setAttribute(TAG_GPS_LONGITUDE, gps.longitudeText  );
                if (gps.latitudeRef.length()!=0) exif.setAttribute(TAG_GPS_LATITUDE_REF, gps.latitudeRef  );
                if (gps.longitudeRef.length()!=0)exif.setAttribute(TAG_GPS_LONGITUDE_REF, gps.longitudeRef  );

                //add Orientation
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationToString(orientation));
                try {
                    // saveAttributes writes the new tag block back into the same JPEG file.
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                //no exif. Just reset the orientation
                writeOrientation(file.getAbsolutePath(), orientation, true);
            }
        }

        /**
         * Sets TAG_ORIENTATION on the file. It is saved only when bWrite is true; with false the
         * change stays in the ExifInterface object and is dropped.
         */
        public void writeOrientation(String fpath, int orientation, boolean bWrite) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(fpath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            //add Orientation
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationToString(orientation));
            // Every caller shown passes true, so the orientation always reaches the file.
            if (bWrite == true) {
                try {
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Turns an orientation constant into the decimal text that ExifInterface.setAttribute
         * expects. The eight defined orientations map to their own value, and anything else,
         * ORIENTATION_UNDEFINED included, maps to NORMAL's value.
         */
        private String orientationToString(int orientation) {
            String orientString = null;
            switch (orientation) {
                case ORIENTATION_NORMAL:
                    orientString = String.valueOf(ORIENTATION_NORMAL);
                    break;
                case ORIENTATION_FLIP_HORIZONTAL:
                    orientString = String.valueOf(ORIENTATION_FLIP_HORIZONTAL);
                    break;
                case ORIENTATION_ROTATE_180:
                    orientString = String.valueOf(ORIENTATION_ROTATE_180);
                    break;
                case ORIENTATION_FLIP_VERTICAL:
                    orientString = String.valueOf(ORIENTATION_FLIP_VERTICAL);
                    break;
                case ORIENTATION_TRANSPOSE:
                    orientString = String.valueOf(ORIENTATION_TRANSPOSE);
                    break;
                case ORIENTATION_ROTATE_90:
                    orientString = String.valueOf(ORIENTATION_ROTATE_90);
                    break;
                case ORIENTATION_TRANSVERSE:
                    orientString = String.valueOf(ORIENTATION_TRANSVERSE);
                    break;
                case ORIENTATION_ROTATE_270:
                    orientString = String.valueOf(ORIENTATION_ROTATE_270);
                    break;
                // The fallback means an unknown stored value is written as NORMAL rather than
                // copied through.
                default:
                    orientString = String.valueOf(ORIENTATION_NORMAL);
                    break;
            }
            return orientString;
        }

        /**
         * Runs on the main thread once the files exist. It requests a media scan of each one and
         * then starts the share with the refreshed exportPaths.
         */
        protected void finishShare(Void unused) {
            Log.v("gpsloggerapp", "Create temp jpg in private folder : " +FileCopyUtil.getFileName(tempPhotoPath));
            // Scans every path, so the temp files also become visible to the media store.
            for (int i = 0; i < exportPaths.size(); i++) {
                FileUtil.notifyMediaScanner(context, exportPaths.get(i));
            }

            // Sharing starts only after all files are written, which is why photo shares go
            // through this task and not straight to shareSelectedPhotos.
            shareSelectedPhotos();
        }
    }

    /**
     * EXPORT PHOTO TASK
     * <p>
     * Writing photos + INFO from db to public folder
     */
    private class ExportTask extends AsyncTask<String, Integer, Void> {
        /**
         * Writes every photo of the summary to the app directory, with a progress dialog around
         * the work.
         */
        WorkoutDbOpenHelper dbHelper;
        SQLiteDatabase db;
        /**
         * Public so exportPhotos can set it before execute; it is read in doInBackground through
         * saveJpeg.
         */
        public boolean removeExif;
        long startTime, elapsedMillis;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background work. It is not cancelable, so the
            // user waits until finishExport dismisses it.
            progressDialog.setTitle(getString(R.string.EXPORT) + "...");
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }


        //background, open db
        @Override
        protected Void doInBackground(String... params) {
            return runExport(params);
        }

        @Override
        protected void onPostExecute(Void unused) {
            finishExport(unused);
        }

        /**
         * Opens workout.db for reading, writes all files and closes. finishExport then scans the
         * files and reports.
         */
        protected Void runExport(String... params) {
            String type = params[0];

            dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
            // Only selects are run, so a readable handle is enough.
            db = dbHelper.getReadableDatabase();
            if ((dbHelper != null) && (db != null)) {

                exportAllPhotos();

                db.close();
                dbHelper.close();
            }
            return null;
        }

        protected void updateProgress(Integer... values) {
        }


        /**
         * Save all photos into public folder, named after the summary date.
         */
        protected void exportAllPhotos() {
            // This parser is replaced for each photo by loadPhotoInfo, so the tags never carry
            // over between files.
            GpsCoordinateParser gps = new GpsCoordinateParser();

            //List of exported path file, used in MediaScanner
            exportPaths.clear();
            // An empty photoIds writes nothing and leaves exportPaths empty, which finishExport
            // treats as nothing to report.
            for (int i = 0; i < photoIds.size(); i++) {
                // Files are named after the summary date string plus a 3-digit 1-based counter.
                // For example, i=0 gives "<date>_001.jpg" and i=11 gives "<date>_012.jpg".
                String fname = summary.getDateString() + String.format("_%03d.jpg", i + 1);
                // Files go to the app directory, so exporting the same summary again overwrites
                // files with the same names.
                String fullpath = Myapp.getAppDirectory() + "/" + fname;

                int photo_id = photoIds.get(i);
                Bitmap bmp = loadPhotoBlob(photo_id);
                int orientation = loadOrientation(photo_id);
                gps = loadPhotoInfo(photo_id);

                // Bakes the stored orientation into the pixels, the same as for shared files.
                bmp = ImageSaver.applyExifOrientation(bmp, orientation);       //rotate bmp accordingly

                // The checkbox value decides whether the date and GPS tags are written. The
                // orientation tag is always NORMAL, because the pixels are already upright.
                saveJpeg(fullpath, bmp, ExifInterface.ORIENTATION_NORMAL, removeExif, gps);       //rotated photo with no flag ( ORIENTATION_NORMAL)  Becuase it has rotated

                // Recorded so finishExport can request a media scan of each exported file.
                exportPaths.add(fullpath);
            }
        }

        /**
         * Exports the medium PHOTO_M copy, not the larger PHOTO blob, so exported images have the
         * medium size bound.
         */
        public Bitmap loadPhotoBlob(int photo_id) {
            Bitmap bmp = null;
            String sql = "select PHOTO_M from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    byte[] byteArray = c.getBlob(0);
                    c.close();
                    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
            } catch (Exception e) {
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return bmp;
        }

        /**
         * read datetime/ coordinates info from photo table
         * @param photo_id
         * @return
         */
        public GpsCoordinateParser loadPhotoInfo(int photo_id) {
            // Same column order and null-to-"" rule as ShareTask's copy. saveJpeg depends on
            // non-null fields for its length checks.
            GpsCoordinateParser gps=new GpsCoordinateParser();
            String sql = "select DATETIME,lat,lng,N_S,E_W from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    gps.rawText = c.getString(0);
                    if (gps.rawText==null) gps.rawText = "";

                    gps.latitudeText = c.getString(1);       //lat
                    if (gps.latitudeText==null) gps.latitudeText = "";

                    gps.longitudeText = c.getString(2);       //lng
                    if (gps.longitudeText==null) gps.longitudeText = "";

                    gps.latitudeRef = c.getString(3);        //N_S
                    if (gps.latitudeRef==null) gps.latitudeRef = "";

                    gps.longitudeRef = c.getString(4);       //E_W
                    if (gps.longitudeRef==null) gps.longitudeRef = "";
                }
            } catch (Exception e) {
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return gps;
        }

        /**
         * Read ORIENTATION info
         * @return INT
         */
        public int loadOrientation(int photo_id) {
            // A missing row or a failed query gives ORIENTATION_NORMAL, so the pixels are left as
            // stored.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    orientation = c.getInt(0);
                }
            } catch (Exception e) {
                // These tasks run this off the UI thread, where a toast needs a Looper.
                runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return orientation;
        }

        /**
         * [ BITMAP ->JPG]  Writing binary from BITMAP . Added Date/GPS/Orientation header
         *
         * @param fullpath         full path stored in public storage folder
         * @param bmp               bitmap photo to be saved
         * @param orientation       orientation to be saved in Exif
         * @param removeTag        check if remove all Exif information.
         * @param gps               GpsCoordinateParser including raw datetime, lat,lng text , ref text
         */
        public void saveJpeg(String fullpath, Bitmap bmp, int orientation, boolean removeTag, GpsCoordinateParser gps) {

            // Same write-then-tag steps as in ShareTask, driven here by the export checkbox. With
            // removeTag true, the exported file gets only an orientation tag of NORMAL.
            OutputStream fOutputStream = null;
            File file = new File(fullpath);

            //write to the file
            try {
                fOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOutputStream);
            try {
                fOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Add exif tags
            ExifInterface exif = null;
            // The tag block is reopened from the file just written. Each date and GPS tag is added
            // only when its stored text is non-empty.
            if (removeTag == false) {
                try {
                    exif = new ExifInterface(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //add datetime
                if (gps.rawText.length()!=0) exif.setAttribute(TAG_DATETIME, gps.rawText);

                //add GPS
                if (gps.latitudeText.length()!=0)  exif.setAttribute(TAG_GPS_LATITUDE, gps.latitudeText  );
                if (gps.longitudeText.length()!=0) exif.setAttribute(TAG_GPS_LONGITUDE, gps.longitudeText  );
                if (gps.latitudeRef.length()!=0) exif.setAttribute(TAG_GPS_LATITUDE_REF, gps.latitudeRef  );
                if (gps.longitudeRef.length()!=0)exif.setAttribute(TAG_GPS_LONGITUDE_REF, gps.longitudeRef  );

                //add Orientation
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationToString(orientation));
                try {
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                //no exif. Just reset the orientation
                writeOrientation(file.getAbsolutePath(), orientation, true);
            }
        }

        /**
         * Saves the orientation tag only when bWrite is true; the export path always passes true.
         */
        public void writeOrientation(String fpath, int orientation, boolean bWrite) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(fpath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            //add Orientation
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientationToString(orientation));
            if (bWrite == true) {
                try {
                    exif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Converts the orientation to its decimal text. Unknown values, including UNDEFINED, come
         * out as NORMAL's value.
         */
        private String orientationToString(int orientation) {
            String orientString = null;
            switch (orientation) {
                case ORIENTATION_NORMAL:
                    orientString = String.valueOf(ORIENTATION_NORMAL);
                    break;
                case ORIENTATION_FLIP_HORIZONTAL:
                    orientString = String.valueOf(ORIENTATION_FLIP_HORIZONTAL);
                    break;
                case ORIENTATION_ROTATE_180:
                    orientString = String.valueOf(ORIENTATION_ROTATE_180);
                    break;
                case ORIENTATION_FLIP_VERTICAL:
                    orientString = String.valueOf(ORIENTATION_FLIP_VERTICAL);
                    break;
                case ORIENTATION_TRANSPOSE:
                    orientString = String.valueOf(ORIENTATION_TRANSPOSE);
                    break;
                case ORIENTATION_ROTATE_90:
                    orientString = String.valueOf(ORIENTATION_ROTATE_90);
                    break;
                case ORIENTATION_TRANSVERSE:
                    orientString = String.valueOf(ORIENTATION_TRANSVERSE);
                    break;
                case ORIENTATION_ROTATE_270:
                    orientString = String.valueOf(ORIENTATION_ROTATE_270);
                    break;
                default:
                    orientString = String.valueOf(ORIENTATION_NORMAL);
                    break;
            }
            return orientString;
        }

        /**
         * Runs on the main thread. It closes the progress dialog, requests a media scan for each
         * exported file and shows where the files went.
         */
        protected void finishExport(Void unused) {
            progressDialog.dismiss();
            Log.v("gpsloggerapp", "export photos to sdcard =" + photoIds.size());
            // The scan makes the exported files appear in gallery apps without a device rescan.
            for (int i = 0; i < exportPaths.size(); i++) {
                FileUtil.notifyMediaScanner(context, exportPaths.get(i));
            }
            // The completion alert appears only when there were photos; with none, the progress
            // dialog simply closes.
            if (photoIds.size() != 0) {
                //Show alertbox
                String s = String.format(getString(R.string.PHOTO_EXPORT_DONE), Myapp.getAppDirectory());
                AlertHelper.showAlert(context,activity_history_photo.this, getString(R.string.app_name), s);
            }

        }


    }


    /**
     * DISPLAY PHOTO TASK
     * <p>
     * 1.Load the photo (stored as byte[] ) from sqlite database.
     * 2. Scaled to display size ( view width/height)  ImageView
     * 3. Rotate according to exif orientation
     * 4. Show on imageview
     */
    private class LoadTask extends AsyncTask<String, Integer, Void> {
        /**
         * Handles for this load only, opened and closed inside doInBackground.
         */
        WorkoutDbOpenHelper dbHelper;
        SQLiteDatabase db;
        /**
         * Replaced in the background by the photo's metadata and read in showPhoto on the main
         * thread. If no valid photo index exists, it keeps this fresh instance.
         */
        GpsCoordinateParser gps =new GpsCoordinateParser();
        long starttime, elapsedMillis;

        @Override
        protected void onPreExecute() {
            // Start time for the logged wait on the image view.
            starttime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }


        //open db
        @Override
        protected Void doInBackground(String... strings) {
            return runTask(strings);
        }

        //call this function after the task is finished
        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread, where the ImageView can be changed safely under Android's
            // single UI thread rule.
            showPhoto(unused);
        }

        /**
         * Opens the database for reading, loads and prepares the bitmap, then closes. The result
         * is passed to showPhoto through fields, not through the return value.
         */
        protected Void runTask(String... params) {
            String type = params[0];

            dbHelper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
            db = dbHelper.getReadableDatabase();

            if ((dbHelper != null) && (db != null)) {
                waitAndLoadPhoto();

                db.close();
                dbHelper.close();
            }
            return null;
        }


        /**
         * Polls the ImageView size every 100 ms until both width and height are non-zero. The
         * first load starts from onCreate before layout, while the view still reports 0x0, and the
         * scaling below divides by those sizes.
         */
        protected void waitAndLoadPhoto() {
            //check if view is ready for imageview
            while (true) {
                int w = photoView.getWidth();    //not possible in ONCREATE
                int h = photoView.getHeight();
                if ((w != 0) && (h != 0)) break;
                try {
                    // Sleeps on the background thread, so the UI thread can finish layout while
                    // this loop waits.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The logged time covers only the wait for layout, measured from onPreExecute.
            elapsedMillis = (System.currentTimeMillis() - starttime);
            Log.v("gpsloggerapp", "Wait for imageview = " + elapsedMillis + " ms");

            // check if currentIndex out of image bound.
            if ((currentIndex < 0) || (currentIndex >= photoIds.size())) {
                return;
            }

            // The range check above makes this index valid. When it fails, scaledBitmap stays null
            // and showPhoto clears the image.
            int photo_id = photoIds.get(currentIndex);
            Bitmap bmp = loadPhotoBlob(photo_id);
            int orientation = loadOrientation(photo_id);
            gps= loadPhotoInfo(photo_id);

            // Leaves the fitted, rotated bitmap in the scaledBitmap field for showPhoto.
            scaleToView(bmp, photoView, orientation);
        }

        /**
         * Load GPS information from photo table.
         * @param photo_id
         * @return
         */
        public GpsCoordinateParser loadPhotoInfo(int photo_id) {
            // Returns the date and GPS text for one photo, with nulls turned into "". showLocation
            // then parses the latitude and longitude from it.
            GpsCoordinateParser gps=new GpsCoordinateParser();
            String sql = "select DATETIME,lat,lng,N_S,E_W from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    gps.rawText = c.getString(0);
                    if (gps.rawText==null) gps.rawText = "";

                    gps.latitudeText = c.getString(1);       //lat
                    if (gps.latitudeText==null) gps.latitudeText = "";

                    gps.longitudeText = c.getString(2);       //lng
                    if (gps.longitudeText==null) gps.longitudeText = "";

                    gps.latitudeRef = c.getString(3);        //N_S
                    if (gps.latitudeRef==null) gps.latitudeRef = "";

                    gps.longitudeRef = c.getString(4);       //E_W
                    if (gps.longitudeRef==null) gps.longitudeRef = "";
                }
            } catch (Exception e) {
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return gps;
        }

        /**
         * read BLOB from medium quality photos
         *
         * @param photo_id
         * @return
         */
        public Bitmap loadPhotoBlob(int photo_id) {
            // Decodes the PHOTO_M blob, the 1024x768-bound copy, which is large enough for the
            // screen while staying small. Returns null if no row matches.
            Bitmap bmp = null;
            String sql = "select PHOTO_M from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    byte[] byteArray = c.getBlob(0);
                    c.close();
                    return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
            } catch (Exception e) {
                // These tasks run this off the UI thread, where a toast needs a Looper.
                runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return bmp;
        }

        /**
         * Read ORIENTATION info
         *
         * @return INT
         */
        public int loadOrientation(int photo_id) {
            // Defaults to ORIENTATION_NORMAL when the row or query fails, so rotateBitmap returns
            // the bitmap unchanged.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where ID=" + photo_id;
            Cursor c = null;
            try {
                c = db.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    orientation = c.getInt(0);
                }
            } catch (Exception e) {
                // These tasks run this off the UI thread, where a toast needs a Looper.
                runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
                Log.i("gpsloggerapp", e.getMessage());
            }
            if (c != null) c.close();
            return orientation;
        }


        // maximize the image scaling to fit inside image view
        Bitmap scaledBitmap;

        /**
         * Fits the bitmap inside the view while keeping its aspect ratio, then rotates it and
         * stores the result in the scaledBitmap field.
         */
        public void scaleToView(Bitmap bmp, ImageView imageView, int orientation) {
            //resize to maximum view dimension
            int bw = bmp.getWidth();
            int bh = bmp.getHeight();
            // Each ratio is bitmap size over view size. The larger one decides the scale, so both
            // sides fit. For example, 1024x768 into a 1080x1500 view gives 0.948 and 0.512, so the
            // scale is 0.948 and the result is 1080x810.
            double w_scale_factor = (double) bw / (double) imageView.getWidth();
            double h_scale_factor = (double) bh / (double) imageView.getHeight();
            // The fit uses the stored, unrotated size. After a 90 or 270 rotation the shown width
            // and height are swapped relative to this fit.
            double scale_factor = Math.max(w_scale_factor, h_scale_factor);
            int imgW = (int) (bw / scale_factor);
            int imgH = (int) (bh / scale_factor);
            // filter=false uses nearest-neighbour sampling.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, imgW, imgH, false);

            scaledBitmap.getWidth();
            scaledBitmap.getHeight();
            // Assigns the field; the local of the same name above only holds the unrotated scaled
            // copy.
            this.scaledBitmap = rotateBitmap(scaledBitmap, orientation);
        }

        /**
         * Maps the EXIF orientation to a Matrix and draws a new bitmap from it. NORMAL and unknown
         * values, including UNDEFINED, return the input unchanged. On success the input is
         * recycled; on OutOfMemoryError the result is null.
         */
        public Bitmap rotateBitmap(Bitmap bitmap, int orientation) {

            int w = bitmap.getWidth();      //original width
            int h = bitmap.getHeight();     //original height

            Matrix matrix = new Matrix();
            switch (orientation) {
                case ORIENTATION_NORMAL:
                    // Returning the same bitmap here skips both the copy and the recycle.
                    return bitmap;
                case ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ORIENTATION_FLIP_VERTICAL:
                    // A vertical mirror is built as a 180 degree rotation followed by a horizontal
                    // mirror.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ORIENTATION_TRANSPOSE:
                    // TRANSPOSE is a 90 degree rotation followed by a horizontal mirror;
                    // TRANSVERSE below does the same with -90 degrees.
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                case ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return bitmap;
            }

            try {
                // filter=true smooths the pixels as the matrix rotates them.
                Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The input is recycled only after the new bitmap exists. Callers must not use the
                // bitmap they passed in afterwards.
                bitmap.recycle();
                return bmRotated;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // A null result makes showPhoto set no image.
                return null;
            }
        }

        protected void updateProgress(Integer... values) {
        }

        //Show image
        protected void showPhoto(Void unused) {
            // scaledBitmap is null when no photo was loaded, which clears the view.
            photoView.setImageBitmap(scaledBitmap);
            // A forward move slides in from one side and a backward move from the other, using the
            // direction navigate last recorded.
            if (showingNext) {
                //Show animation
                photoView.startAnimation(slideLeftAnim);
            } else {
                photoView.startAnimation(slideRightAnim);
            }
            // Updates the location line from the metadata loaded with this photo. This may run a
            // geocoder lookup on the main thread.
            showLocation(gps);
        }


    }     // END of subclass LoadTask


}
