package com.norritec.misc;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class NoMediaUtil
{
    /**
     * create an empty .nomedia file, so gallery apps skip the folder that holds it
     * @param context  context
     * @param path     absolute path of the .nomedia file, e.g. [app directory]/.nomedia
     */
    public static void createNoMediaFile(Context context, String path)
    {
        File f = new File(path);
        try
        {
            // createNewFile leaves an existing file as it is.
            f.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
