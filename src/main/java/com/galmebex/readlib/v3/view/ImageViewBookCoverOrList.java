/*
 * A clickable image that shows a list icon or a cover icon, chosen by a mode kept in a replaceable
 * Holder. The icon resource ids come from styled attributes, with built-in defaults. A
 * ToggleClickListener handles clicks, and a TintTouchListener tints the image while it is touched.
 */
package com.galmebex.readlib.v3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.AppContext;
import app.ids.ResourceIds;
import app.ui.TintTouchListener;

import com.galmebex.dp.books.lib.android.R;

@SuppressLint("AppCompatCustomView")
public class ImageViewBookCoverOrList extends ImageView {
    public static abstract class Holder {
        /**
         * setHolder treats 0 as list and any other value as cover.
         */
        public int mode = 0; // 0: List; 1: Cover.

        public abstract void onChanged();
    }


    /**
     * The default holder ignores changes.
     */
    @NonNull
    public Holder holder = new Holder() {
        @Override
        public void onChanged() {
        }
    };

    /**
     * List icon.
     */
    @DrawableRes
    public int listResId;

    /**
     * Cover icon.
     */
    @DrawableRes
    public int coverResId;

    @NonNull
    public Holder getHolder() {
        return holder;
    }

    /**
     * Shows the icon that matches the holder's mode but does not call onChanged.
     */
    public void setHolder(@NonNull Holder holder) {
        this.holder = holder;
        if (holder.mode == 0) {
            setImageResource(listResId);
        } else {
            setImageResource(coverResId);
        }
    }


    public ImageViewBookCoverOrList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attribute index 1 gives the list icon and index 0 the cover icon. The array is recycled
        // in finally, even when reading fails.
        TypedArray t = context.getTheme().obtainStyledAttributes(
                attrs, ResourceIds.imageViewBookCoverOrList, 0, 0);
        try {
            listResId = t.getResourceId(1, R.drawable.icon_listview);
            coverResId = t.getResourceId(0, R.drawable.icon_coverview);
        } catch (Exception e) {
            Log.e("Eric-E", "prvInit(): e = " + e);
        } finally {
            t.recycle();
        }

        // Set initial image.
        setImageResource(listResId);

        // Set toggle view.
        setOnClickListener(new ToggleClickListener(this));

        // Set pressed.
        setOnTouchListener(new TintTouchListener(AppContext.tintColor));
    }
}
