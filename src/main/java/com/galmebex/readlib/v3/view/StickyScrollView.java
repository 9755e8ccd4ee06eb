package com.galmebex.readlib.v3.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * The outer scroll view of a tag strip above a book list (layout v3_ll_cate_sub_dtl_sticky_scroll).
 */
public class StickyScrollView extends NestedScrollView {
    public StickyScrollView(@NonNull Context context) {
        super(context);
    }

    public StickyScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
