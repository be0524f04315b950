package com.norritec.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageSaver
{


    //------------------------------------------------------------
    // fix image rotation
    //------------------------------------------------------------
    /**
     * fix image rotation
     * @param bitmap original bitmap
     * @param exif_orientation    Orientation from ExifInterfact.TAG_ORIENTATION()
     * @return bitmap with fixed orientation. null is returned if error
     */
    static public Bitmap applyExifOrientation(Bitmap bitmap, int exif_orientation)
    {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        switch (exif_orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                // NORMAL and unknown values return the same bitmap without recycling it.
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // -90 equals a 270 degree clockwise rotation.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // postScale mirrors after the rotation, so the order of set and post calls
                // matters: 180 plus a horizontal mirror is a vertical flip.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        try
        {
            // For 90 and -90 the output width and height swap. filter=true smooths resampling.
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // The source is recycled only on success, so callers must use the returned bitmap and
            // not the one passed in.
            bitmap.recycle();
            return bmRotated;
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            // On OutOfMemoryError the source is left intact and null is returned.
            return null;
        }
    }

    /**
     * Returns an ExifInterface ORIENTATION_* value. A file without the tag, or one that cannot be
     * read, gives ORIENTATION_NORMAL.
     */
    static public int getExifOrientation(String fname)
    {
        ExifInterface exif = null;
        try
        {
            exif = new ExifInterface(fname);
        }
        catch (IOException  e)
        {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        return orientation;
    }
    //--------------------------------------------
    // bitmap scaling
    //--------------------------------------------
    /**
     * scale bitmap to fit a certain dimension
     * @param b     source bitmap
     * @param width   target width
     * @param height  target height
     * @return new bitmap
     */
    public static Bitmap scaleBitmap(Bitmap b, int width, int height)
    {

        int sourceWidth = b.getWidth();
        int sourceHeight = b.getHeight();

        // Each scale is source size over target size, and the larger one wins so both sides fit.
        // 4000x3000 into 1920x1080 gives 2.08 and 2.78, so 2.78 and 1440x1080. A scale below 1
        // enlarges the bitmap.
        double xScale = (double) sourceWidth / width;
        double yScale = (double) sourceHeight / height;

        // pick the greater scale
        double scale = Math.max(xScale, yScale);

        // The cast truncates, so a side can come out one pixel short.
        int destW = (int) (sourceWidth / scale);
        int destH = (int) (sourceHeight / scale);

        //do the actual scaling of the bitmap, and return the new bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, destW, destH, false);
        return scaledBitmap;
    }



    //------------------------------------------------------------
    // generate file name from date time
    //------------------------------------------------------------
    /**
     * create an empty image file under current folder
     * @param folder    folder
     * @return          path of temp file
     */
    static public String createImageFile(String folder) throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(folder);
        // createTempFile puts a random number between the prefix and ".jpg", so names stay unique
        // within one second. The file is created empty in folder.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        return image.getAbsolutePath();
    }

    static public void saveThumbnail(Context context, String path,Bitmap bm, boolean scan_flag)
    {
        // The thumbnail fits within 192x192 and keeps its aspect ratio.
        int w=192,h=192;
        Bitmap bm_scale=scaleBitmap(bm,w,h);
        try
        {
            FileOutputStream out = new FileOutputStream(path);
            // JPEG quality 90. Write errors are only printed.
            bm_scale.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        catch (Exception  e)
        {

            e.printStackTrace();
        }

        // Scanning makes the new file visible to other apps' media queries.
        if (scan_flag)
            FileCopyUtil.scanFiles(context, new String[]{path, path});
    }

    /**
     * scale bitmap to designated size and save using JPEG, 90
     * @param context   app context (for rebuild database,optional)
     * @param path      target file name
     * @param bm        source bitmap
     * @param w         width e.g. 1920
     * @param h         height, e.g. 1080
     * @param scan_flag True to update database. Set this to false for save building thumbnail
     */
    static public void saveScaledBitmap(Context context, String path, Bitmap bm, int w, int h,boolean scan_flag)
    {
        if (bm.getWidth()*bm.getHeight() < (w*h))
            {}

        // Fits within w x h and keeps the aspect ratio, so a smaller source is enlarged.
        Bitmap bm_scale=scaleBitmap(bm,w,h);
            try
            {
                FileOutputStream out = new FileOutputStream(path);
                bm_scale.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
            catch (Exception  e)
            {

                e.printStackTrace();
            }

            if (scan_flag)
                FileCopyUtil.scanFiles(context, new String[]{path, path});
    }

}
