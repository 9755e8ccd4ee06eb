/*
 * Downloads a book cover and shows it in an ImageView. It holds both the activity and the view
 * weakly, so a late result does nothing once either is gone. onDataReceived hands the bytes and
 * sourceUrl to decodeCoverDrawable. onPostExecute then looks the drawable up in DrawableCache by
 * that same URL and sizes it according to displayMode. A result id of -1 is only logged.
 */
package app.cover;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;
import app.common.LogUtils;
import app.model.Tagged;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.UtilityKt;

import com.galmebex.dp.books.lib.android.R;

import java.lang.ref.WeakReference;

public class CoverLoadTask<C extends BaseActivity<?>> extends BaseLoadTask {

    /**
     * 0 selects the fixed-height layout in onPostExecute; any other value uses setCoverSmall.
     */
    public final int displayMode;

    /**
     * Held weakly so a pending download doesn't keep the view alive; once it has been cleared,
     * onPostExecute drops the result.
     */
    @NonNull
    public final WeakReference<ImageView> imageRef;

    public CoverLoadTask(@NonNull C baseActivity, @NonNull ImageView imageView, int displayMode) {
        super(baseActivity);
        this.imageRef = new WeakReference<>(imageView);
        this.displayMode = displayMode;
    }

    @Override
    public void onDataReceived(@NonNull byte[] result) {

        BaseActivity<?> baseActivity = (BaseActivity<?>) this.contextRef.get();
        if(baseActivity == null){
            return;
        }

        // onPostExecute() reads the cover from DrawableCache by sourceUrl, not from this call.
        UtilityKt.decodeCoverDrawable(baseActivity, result, sourceUrl);
    }

    @Override
    public void onPostExecute(Object obj) {
        Tagged callbackResultWrapper = (Tagged) obj;
        super.onPostExecute(callbackResultWrapper);

        BaseActivity baseActivity = (BaseActivity) contextRef.get();
        if(baseActivity == null){
            return;
        }

        // An id of -1 ends here after logging the wrapper's label together with sourceUrl; no
        // cover is set.
        if (callbackResultWrapper.id == -1) {
            LogUtils.logMessage(new StringBuilder("AsyncDownloadToByteArrayBookCover.onPostExecute(): ").append(callbackResultWrapper.label).append(" [mUrl = "), sourceUrl, "]", "Sam-K");
            return;
        }
        // A cache miss leaves the view untouched.
        BitmapDrawable cachedDrawable = DrawableCache.getCachedDrawable(sourceUrl);
        if (cachedDrawable != null) {
            @Nullable ImageView imageView = imageRef.get();
            if (imageView == null){
                return;
            }

            if (displayMode != 0) {
                DialogUtils.setCoverSmall(imageView, cachedDrawable);
                return;
            }
            // The target height is the book_cover_height_92 dimension in pixels, read from the
            // view's own context resources.
            DialogUtils.setCoverByHeight(imageView, cachedDrawable, imageView.getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_height_92));
        }

    }
}
