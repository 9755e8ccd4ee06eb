/*
 * Makes the covers in one group of list items the same height, such as the items that share a row.
 * run() asks the AlignItemSource for the positions grouped with position and works out each
 * cover's displayed height. It then fills the shorter items' vPadding views so that each one
 * reaches the tallest cover. Heights are read from the views and drawables at the moment run()
 * executes.
 */
package app.booklist;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import app.ui.ViewAnimator;

public class CoverHeightAligner implements Runnable {

    public final int position;
    /**
     * The width that each drawable's aspect ratio is scaled to.
     */
    public final int coverWidth;
    @NonNull
    public final AlignItemSource source;

    public CoverHeightAligner(int position, @NonNull AlignItemSource source, int coverWidth) {
        this.position = position;
        this.source = source;
        this.coverWidth = coverWidth;
    }

    // The flag is not used.
    public CoverHeightAligner(int position, @NonNull AlignItemSource source, int coverWidth, boolean flag) {
        this.position = position;
        this.source = source;
        this.coverWidth = coverWidth;
    }

    /**
     * getItemIds returns the positions to align, or null to skip alignment; positions at or beyond
     * getItemCount are ignored, as are positions for which getItemView returns null.
     */
    public interface AlignItemSource {

        int getItemCount();
        @Nullable
        int[] getItemIds(int pos);
        View getItemView(int pos);
    }

    /**
     * For example, with coverWidth 100 and a drawable whose minimum size is 200×300, the result is
     * 100 × 1.5 = 150. A missing drawable, a ColorDrawable or a zero minimum width falls back to
     * the view's current height, which also avoids dividing by zero.
     */
    public final int computeCoverHeight(@NonNull final ImageView cover) {
        Drawable b = cover.getDrawable();
        if (b == null || b instanceof ColorDrawable || b.getMinimumWidth() <= 0) {
            return cover.getHeight();
        }
        return (int) (coverWidth * ((double) b.getMinimumHeight() / b.getMinimumWidth()));
    }

    @Override
    public void run() {
        final int[] itemIds = source.getItemIds(position);
        if (itemIds == null) {
            return;
        }
        // While this first pass finds the maximum, it also resets every padding to 0, so padding
        // left from an earlier alignment does not remain.
        int maxHeight = 0;
        final int count = source.getItemCount();
        // Find the max height
        for (int id : itemIds) {
            if (id >= count)
                continue;
            final View v = source.getItemView(id);
            if (v == null)
                continue;
            final ImageView cover = v.findViewById(R.id.ivBookCover);
            int h = computeCoverHeight(cover);
            if (maxHeight < h)
                maxHeight = h;
            new ViewAnimator(v.findViewById(R.id.vPadding)).setHeight(0);
        }
        // Pad shorter covers up to the max height
        for (int id : itemIds) {
            if (id >= count)
                continue;
            final View v = source.getItemView(id);
            if (v == null)
                continue;
            final ImageView cover = v.findViewById(R.id.ivBookCover);
            int h = computeCoverHeight(cover);
            // For example, with a maximum of 150, a cover of height 120 gets 30 of padding, while
            // the tallest cover keeps the 0 set in the first pass.
            if (h < maxHeight)
                new ViewAnimator(v.findViewById(R.id.vPadding)).setHeight(maxHeight - h);
        }
    }
}
