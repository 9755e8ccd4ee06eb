/*
 * Displays loaded bitmaps in image views, fading in over 500 ms with deceleration the first time a
 * key is seen. A static list, shared across all instances, remembers which keys have been shown.
 */
package app.util3;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.util6.ImageLoadCallback;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Fades an image in the first time its key is shown; later loads set the bitmap directly.
 */
public class FadeInDisplayer extends ImageLoadCallback {

    /**
     * Synchronized and never cleared; a key is appended on every display, so a repeated key adds
     * another entry.
     */
    public static final List<String> shownImageKeys = Collections.synchronizedList(new LinkedList<String>());

    public FadeInDisplayer() {
        super(1);
    }

    @Override
    public void onLoadingComplete(String key, View view, Bitmap bitmap){
        // A null bitmap leaves the view untouched and the key unrecorded.
        if(bitmap != null) {
            final ImageView imageView = (ImageView) view;
            boolean firstDisplay = !shownImageKeys.contains(key);
            if (firstDisplay) {
                imageView.setImageBitmap(bitmap);
                AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                animation.setDuration(500);
                animation.setInterpolator(new DecelerateInterpolator());
                imageView.startAnimation(animation);
            }
            else {
                imageView.setImageBitmap(bitmap);
            }
            shownImageKeys.add(key);
        }
    }
}
