/*
 * Process-wide bitmap cache. Constructing an instance replaces the static LruCache that the static
 * get and put share, and get returns null until one has been set.
 */
package jp.co.norvania.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private static LruCache<String, Bitmap> cache = null;

    public BitmapCache(Context ctx, LruCache<String, Bitmap> lruCache) {
        cache = lruCache;
    }

    public static Bitmap get(String key) {
        Bitmap bmp = null;
        if (cache != null) {
            bmp = cache.get(key);
        }
        return bmp;
    }

    public static void put(String key, Bitmap bmp) {
        // An existing entry is never overwritten. put needs an instance to have been constructed
        // first, because cache starts as null.
        if (get(key) == null) {
            cache.put(key, bmp);
        }
    }
}
