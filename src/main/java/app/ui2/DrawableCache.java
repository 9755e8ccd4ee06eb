/*
 * Keeps two caches. A static LruCache holds cover bitmaps keyed by URL and is bounded by size in
 * kilobytes. A singleton EntryList holds text values under string keys, found by linear search.
 */
package app.ui2;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.EntryList;

public class DrawableCache extends EntryList {
    public static DrawableCache instance;
    public static LruCache<String, BitmapDrawable> cache;

    public static @Nullable
    BitmapDrawable getCachedDrawable(@Nullable String url) {
        // A null URL returns null without touching the cache. Otherwise the key is the URL with a
        // fixed prefix, so "u" looks up "drawableFromNet-u".
        if(null == url) { return null; }

        final String key = "drawableFromNet-[url]".replace("[url]", url);
        return getCache().get(key);
    }

    /**
     * The one cache of the app, made on first use. Besides covers it keeps theme data as text
     * under buildThemeKey keys.
     */
    @NonNull
    public static synchronized DrawableCache getInstance() {
        if (null == instance) { instance = new DrawableCache(); }
        return instance;
    }

    /** Stores the text under the key, replacing an earlier one. */
    public synchronized void set(@NonNull String key, @Nullable String value) {
        // Linear scan: an existing key gets its value overwritten, so each key appears at most
        // once; a new key is appended.
        for (KeyValue kv : entries) {
            if (kv.key.equals(key)) { kv.value = value; return; }
        }
        final KeyValue kv = new KeyValue();
        kv.key = key;
        kv.value = value;
        entries.add(kv);
    }

    /** The text stored under the key; null when none is. */
    @Nullable
    public synchronized String getKeyValue(@NonNull String key) {
        for (KeyValue kv : entries) {
            // The stored value is cast to String.
            if (kv.key.equals(key)) { return (String) kv.value; }
        }
        return null;
    }

    @NonNull
    public static String buildThemeKey(@NonNull String themeData, int themeId) {
        return DialogUtils.joinWithUnderscore("themeData2JsonCont", themeData, String.valueOf(themeId));
    }

    @NonNull
    public static synchronized LruCache<String, BitmapDrawable> getCache() {
        // Built lazily under the class lock, so concurrent first calls share one cache.
        if(null != cache) { return cache; }

        final int MAX_MEM = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // One eighth of the maximum heap in KB. For example, 262144 KB of heap gives a 32768 KB
        // budget.
        final int CACHE_SIZE = MAX_MEM / 8;

        cache = new LruCache<String, BitmapDrawable>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapDrawable bd) {

                int ret = 0;
                if (bd.getBitmap() == null) {
                    Log.e("Eric-E", "sizeOf(): key = " + key);
                    Log.e("Eric-E", "sizeOf(): bitmap == null");
                } else {
                    // Entries are weighed in KB to match the budget. A 100x100 bitmap at 4 bytes
                    // per pixel is 40000 bytes, which counts as 39. A missing bitmap counts as 0.
                    ret = bd.getBitmap().getByteCount() / 1024;
                }

                return ret;
            }
        };

        return cache;
    }
}
