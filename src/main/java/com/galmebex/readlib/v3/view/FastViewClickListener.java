package com.galmebex.readlib.v3.view;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The fast-view icon of a {@link TagList}: asks the holder to open the overview of all tags.
 */
public class FastViewClickListener implements View.OnClickListener {
    @NonNull public final TagList tagList;

    public FastViewClickListener(@NonNull TagList tagList) {
        this.tagList = tagList;
    }

    @Override
    public void onClick(View v) {
        if (tagList.holder != null) {
            tagList.holder.onFastView();
        }
    }
}
