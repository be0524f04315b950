package com.norritec.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapLoader
{
    //-----------------------------------------------------------------------
    // read sampled image
    //-----------------------------------------------------------------------
    /**
     * check source image and return a decode of sample size so that the width and height is less than screen. Sample size eg 1,2,4,8
    */
    static public Bitmap decodeSampledBitmap(String filename, int reqwidth, int reqheight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight without allocating pixels, and decodeFile
        // returns null here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        Log.v("gpsloggerapp","Origin options : "+options.outWidth+"x"+options.outHeight);


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqwidth, reqheight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The real decode, reduced by inSampleSize. It returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(filename, options);
    }


    /**
     * Calculate sample size by checking width and height to fit in screen size
     * @param options           BitmapFactory.Options()
     * @param reqWidth          required width (pixels)
     * @param reqHeight         required height (pixels)
     * @return sample size like 1,2,4
    */
    static private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int inSampleSize = 1;
        int w=options.outWidth;
        int h=options.outHeight;

        // No subsampling unless the image is larger than the target on at least one side.
        if (h>reqHeight || w>reqWidth)          // origin size bigger than screen size
        {
            int hh=h/2;
            int ww=w/2;
            inSampleSize=1;
            // Doubles only while both halved sides still meet the target, so the decoded size
            // never drops below it. 4000x3000 for 1080x1080 gives 2: 1500/2=750 is below 1080,
            // which stops the loop.
            while ((hh/inSampleSize)>=reqHeight && (ww/inSampleSize)>=reqWidth)     // loop to shrink the size until within screen
            {
                inSampleSize *= 2;
            }
        }
        Log.v("gpsloggerapp","Required size ="+reqWidth+"x"+reqHeight);
        Log.v("gpsloggerapp","InSampleSize = "+inSampleSize);
        return inSampleSize;
    }



}
