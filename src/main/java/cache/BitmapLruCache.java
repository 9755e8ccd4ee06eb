/*
 * Bitmap cache bounded by total pixel bytes that evicts the bitmaps with the fewest hits rather
 * than the least recent ones. Each accepted put charges the bitmap's size to the inherited size
 * counter and tracks the bitmap in list and in hitCounts, starting at zero; each get of a tracked
 * bitmap adds one hit. The key map always gets a weak reference on put.
 */
package cache;

import android.graphics.Bitmap;

import app.cache2.SizedCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BitmapLruCache extends SizedCache {

    /**
     * Keyed by the Bitmap object; only bitmaps accepted by put get an entry.
     */
    public final Map<Bitmap, Integer> hitCounts = Collections.synchronizedMap(new HashMap<>());

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Reference createReference(Object value) {
        Bitmap bitmap = (Bitmap)value;
        return new WeakReference<>(bitmap);
    }

    @Override
    public int sizeOf(Object value) {
        Bitmap bitmap = (Bitmap)value;
        // Bytes per row times rows; for example, ARGB_8888 rows 200 px wide take 800 bytes, so 100
        // rows give 80,000.
        return (bitmap.getRowBytes() * bitmap.getHeight());
    }

    @Override
    public void clear() {
        hitCounts.clear();
        list.clear();
        size = 0;
        map.clear();
    }

    @Override
    public Object get(Object key) {
        String uri = (String)key;
        Bitmap bitmap = (Bitmap)super.get(uri);
        if (bitmap != null) {
            Integer cnt = hitCounts.get(bitmap);
            if (cnt != null) {
                hitCounts.put(bitmap, cnt + 1);
            }
        }
        return bitmap;
    }

    @Override
    public boolean put(Object key, Object value) {
        boolean added = false;
        String uri = (String)key;
        Bitmap bitmap = (Bitmap)value;
        Bitmap old = (Bitmap) super.get(uri);
        // Putting a different bitmap under an existing key first untracks the old one and refunds
        // its size, so it is not counted twice.
        if (old != null && old != bitmap) {
            hitCounts.remove(old);
            if (list.remove(old)) {
                size -= sizeOf(old);
            }
        }

        int itemSize = sizeOf(bitmap);
        // A bitmap at or above maxSize is never tracked: no eviction runs and put returns false,
        // yet the key still gets a weak reference below.
        if (itemSize < maxSize) {
            // evict the least used bitmaps until the new one fits
            while (size + itemSize > maxSize) {
                Set<Map.Entry<Bitmap, Integer>> entrySet = hitCounts.entrySet();
                Bitmap minHit = null;
                Integer lowestCnt = null;
                // Iterating a synchronizedMap requires holding its lock. Ties keep the first entry
                // met in HashMap order. Example: with max 100 and size 90, a new bitmap of 30
                // needs room, so a 25 is evicted, giving 65 + 30 = 95 and stopping the loop.
                synchronized (hitCounts) {
                    for (Map.Entry<Bitmap, Integer> entry : entrySet) {
                        if (minHit == null) {
                            minHit = entry.getKey();
                            lowestCnt = entry.getValue();
                        }
                        else {
                            Integer cnt = entry.getValue();
                            if (cnt < lowestCnt) {
                                minHit = entry.getKey();
                                lowestCnt = cnt;
                            }
                        }
                    }
                }
                hitCounts.remove(minHit);
                if (list.remove(minHit)) {
                    size -= sizeOf(minHit);
                }
            }
            list.add(bitmap);
            size += itemSize;
            added = true;
        }

        map.put(uri, createReference(bitmap));
        if (added) {
            hitCounts.put(bitmap, 0);
        }
        return added;
    }

    @Override
    public void remove(Object key) {
        String uri = (String)key;
        Bitmap bitmap = (Bitmap) super.get(uri);
        if (bitmap != null) {
            hitCounts.remove(bitmap);
        }
        super.remove(uri);
    }
}
