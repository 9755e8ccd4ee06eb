package com.galmebex.readlib.v3.view;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Selects the tapped tag card of a {@link TagList}.
 */
public class TagClickListener implements View.OnClickListener {
    @NonNull public final TagList tagList;

    public TagClickListener(@NonNull TagList tagList) {
        this.tagList = tagList;
    }

    @Override
    public void onClick(View v) {
        tagList.select(v);
    }
}
