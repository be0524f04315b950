package com.norritec.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.norritec.fm.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    MemoryCache memoryCache = new MemoryCache();
    /**
     * Maps each view to the last url requested for it; weak keys let recycled views be collected,
     * and the synchronized wrapper allows worker threads to read it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;
    CacheDirectory diskCache;
    final int placeholderRes = R.drawable.pic48;
    boolean isUri;
    Context context;

    public ImageLoader(Context context) {
        diskCache = new CacheDirectory(context);
        // At most five decodes run at once; further requests wait in the executor queue.
        executor = Executors.newFixedThreadPool(5);
        isUri = false;
        this.context = context;
    }

    public ImageLoader(Context context, boolean isUri) {
        diskCache = new CacheDirectory(context);
        executor = Executors.newFixedThreadPool(5);
        this.isUri = isUri;
        this.context = context;

    }

    /**
     * Displays an image for the given url/uri, loading asynchronously if not cached.
     *
     * @param url       file system path or content uri string
     * @param imageView target view to populate
     */
    public void displayImage(String url, ImageView imageView) {
        // Recording the url before any load lets late results for an earlier url be dropped by
        // isImageViewReused.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            queuePhoto(url, imageView);
            // The placeholder shows until the background task posts a bitmap.
            imageView.setImageResource(placeholderRes);
        }
    }

    /**
     * Queues a background task to load and decode the image for the given target.
     */
    private void queuePhoto(String url, ImageView imageView) {
        LoadRequest p=new LoadRequest(url, imageView, isUri, context);
        executor.submit(new PhotosLoader(p));
    }

    /**
     * Loads and decodes a bitmap from a file system URL or content Uri.
     *
     * @param url     input source url/path
     * @param isUri   indicates whether {@code url} is a content Uri string
     * @param context used to resolve content resolver when decoding Uri
     * @return decoded bitmap, or null on failure
     */
    private Bitmap loadBitmap(String url, boolean isUri, Context context) {
        Bitmap b = null;
        if (isUri == false) {
            /* url for real file*/
            File f = new File(url);

            b = decodeFile(f);
            if (b != null)
                return b;
        } else {
            /* Uri for media file*/
            Uri imgUri = Uri.parse(url);

            try {
                b = decodeUri(context, imgUri);
            } catch (IOException e) {

                e.printStackTrace();
            }
            if (b != null) {
                return b;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Decodes an image file from the file system using a down-sampled decode strategy.
     */
    private Bitmap decodeFile(File f) {

        Bitmap b = null;

        try {
            // Target edge in pixels for the down-sampling loop below.
            int IMAGE_MAX_SIZE = 70;

            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // First pass reads only the dimensions, without allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            int orig_width = o.outWidth;
            int orig_height = o.outHeight;
            // Halves both sides while each half stays at least 70. Example: 1000x600 gives scale 8
            // (125x75); a side under 140 gives scale 1.
            while (true) {
                if (orig_width / 2 < IMAGE_MAX_SIZE || orig_height / 2 < IMAGE_MAX_SIZE) break;

                orig_width /= 2;
                orig_height /= 2;
                scale *= 2;
            }

            //decode with inSampleSize which is used as inSampleSize; power of 2
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The first stream was consumed by the bounds pass, so a fresh stream is opened for
            // the real decode.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
        }
        return b;
    }

    /**
     * Decodes an image from a content Uri using ContentResolver and a down-sampled decode strategy.
     */
    private Bitmap decodeUri(Context context, Uri imgUri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                context.getContentResolver().openFileDescriptor(imgUri, "r");
        // A null descriptor from the resolver would throw here; IOException propagates to
        // loadBitmap, which then returns null.
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

        Bitmap b = null;

        try {
            int IMAGE_MAX_SIZE = 70;

            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // Reads bounds through the descriptor; the same descriptor is decoded again below for
            // pixels.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o);

            int scale = 1;
            int orig_width = o.outWidth;
            int orig_height = o.outHeight;
            while (true) {
                if (orig_width / 2 < IMAGE_MAX_SIZE ||
                        orig_height / 2 < IMAGE_MAX_SIZE)
                    break;
                orig_width /= 2;
                orig_height /= 2;
                scale *= 2;
            }

            //decode with inSampleSize which is used as inSampleSize; power of 2
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o2);
            parcelFileDescriptor.close();
        } catch (FileNotFoundException e) {
        }
        return b;
    }

    /**
     * Determines whether the ImageView has been recycled for another request.
     */
    boolean isImageViewReused(LoadRequest photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        // True when the view has since been bound to another url or dropped from the map, so the
        // result must not be shown there.
        if (tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    /**
     * Task that loads a bitmap in background and posts it back to the UI thread.
     */
    class PhotosLoader implements Runnable {
        LoadRequest photoToLoad;

        PhotosLoader( LoadRequest photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // Skips the decode for a view that was already reused while this task waited in the
            // queue.
            if (isImageViewReused(photoToLoad))
                return;
            Bitmap bmp = loadBitmap(photoToLoad.url, photoToLoad.isUri, photoToLoad.context);
            // Caches even a null bitmap; that url then stays on the placeholder path in
            // displayImage.
            memoryCache.put(photoToLoad.url, bmp);
            // Checked again because the view may be reused during the decode.
            if (isImageViewReused(photoToLoad))
                return;
            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);

            //UI thread
            Activity activity = (Activity) photoToLoad.imageView.getContext();
            activity.runOnUiThread(bd);
        }
    }

    /**
     * Runnable that displays a decoded bitmap or a placeholder on the UI thread.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        LoadRequest photoToLoad;

        public BitmapDisplayer(Bitmap b, LoadRequest p) {
            bitmap = b;
            photoToLoad = p;
        }

        public void run() {
            // Third check on the UI thread, since a newer request can arrive between posting and
            // running.
            if (isImageViewReused(photoToLoad))
                return;
            if (bitmap != null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else
                photoToLoad.imageView.setImageResource(placeholderRes);
        }
    }

    private class LoadRequest {
        public String url;
        public ImageView imageView;
        boolean isUri;
        Context context;

        public LoadRequest(String u, ImageView i, boolean isUri, Context context) {
            url = u;
            imageView = i;
            this.isUri = isUri;
            this.context = context;
        }
    }
}
