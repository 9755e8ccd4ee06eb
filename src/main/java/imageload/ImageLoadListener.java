package imageload;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told when an image has been loaded for a view.
 */
public interface ImageLoadListener {
    void onImageLoaded(String imageName, View view, Bitmap bitmap);
}
