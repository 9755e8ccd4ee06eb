/*
 * Keeps one CoverTag in a view's tag slot, created on the first call and reused after, so the view
 * records which cover URL it is waiting for.
 */
package app.booklist;

import android.view.View;

import androidx.annotation.NonNull;

public class CoverTag {
    /**
     * "" means no download should draw into this view.
     */
    @NonNull public String coverUrl = "";

    public static CoverTag forView(@NonNull final View itemView) {
        final Object tag = itemView.getTag();
        CoverTag coverTag;
        if (!(tag instanceof CoverTag)) {
            coverTag = new CoverTag();
            itemView.setTag(coverTag);
        } else {
            coverTag = (CoverTag) tag;
        }
        return coverTag;
    }
}
