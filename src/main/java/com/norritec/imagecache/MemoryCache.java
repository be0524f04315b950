package com.norritec.imagecache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    /**
     * Soft references let the system reclaim cached bitmaps when memory runs low; the
     * synchronized wrapper allows the loader threads to put while the UI thread reads.
     */
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * @return the cached bitmap, or null if none is cached (or it was null or reclaimed)
     */
    public Bitmap get(String id) {
        SoftReference<Bitmap> ref = cache.get(id);
        if (ref == null)
            return null;
        return ref.get();
    }

    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }
}
