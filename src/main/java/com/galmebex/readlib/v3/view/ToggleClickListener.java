package com.galmebex.readlib.v3.view;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Switches the holder between list (0) and cover (1) mode, shows the matching icon as setHolder
 * does, then tells the holder.
 */
public class ToggleClickListener implements View.OnClickListener {
    @NonNull
    public final ImageViewBookCoverOrList view;

    public ToggleClickListener(@NonNull ImageViewBookCoverOrList view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ImageViewBookCoverOrList.Holder holder = view.holder;
        holder.mode = holder.mode == 0 ? 1 : 0;
        view.setImageResource(holder.mode == 0 ? view.listResId : view.coverResId);
        holder.onChanged();
    }
}
