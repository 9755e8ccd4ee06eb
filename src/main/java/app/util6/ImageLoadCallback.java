package app.util6;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told when an image has been loaded for a view. Subclasses override what they need; the base
 * does nothing.
 */
public abstract class ImageLoadCallback {
    public final int flags;

    public ImageLoadCallback(int flags) {
        this.flags = flags;
    }

    public void onLoadingComplete(String key, View view, Bitmap bitmap) {
    }
}
