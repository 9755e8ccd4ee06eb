/*
 * Reference cache that holds bitmaps through weak references, so the garbage collector can reclaim
 * bitmaps nothing else holds.
 */
package cache;

import android.graphics.Bitmap;

import app.cache2.ReferenceCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakBitmapCache extends ReferenceCache {

    @Override
    public Reference createReference(Object value) {
        Bitmap bitmap = (Bitmap)value;
        return new WeakReference<>(bitmap);
    }
}
