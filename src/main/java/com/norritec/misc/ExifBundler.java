package com.norritec.misc;

import android.media.ExifInterface;
import android.os.Bundle;

import java.io.IOException;

public class ExifBundler
{
    /**
     * copy the date time and GPS tags of a photo into a bundle, keyed by ExifInterface tag name.
     * A missing tag is stored as null. If the file can't be read, the bundle is left unchanged.
     * @param path  photo file path
     * @param out   bundle that receives the tags
     */
    static public void readExif(String path, Bundle out)
    {
        String[] tags = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};
        try
        {
            ExifInterface exif = new ExifInterface(path);
            for (String tag : tags)
            {
                out.putString(tag, exif.getAttribute(tag));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
