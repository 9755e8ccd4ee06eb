/*
 * Tab view built in code. On construction it reads colors, text size, title, margins and a string
 * value from styled attributes. It then adds a centered title TextView and a 4dp transparent bar
 * beneath it, and installs a touch listener that tints the background. The string value stays
 * available through getVal and setVal.
 */
package com.galmebex.readlib.v3.view.rltab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.ContextUtils;

import com.galmebex.dp.books.lib.android.R;

import app.ids.ResourceIds;

import app.ui.BackgroundTintTouchListener;
import app.ui.ViewAnimator;

public class RlTab extends RelativeLayout {

    @ColorInt
    public int mColorNormal;
    @ColorInt
    public int mColorText;
    @Nullable
    public String mValue;

    public RlTab(Context context) {
        super(context);
        prvInit(context, null);
    }

    public RlTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        prvInit(context, attrs);
    }

    public final void prvInit(@NonNull Context context, @Nullable AttributeSet attrs) {

        // Attributes are read by position in ResourceIds.listIds, so the indices must match that
        // array's order: 0 bottom margin, 1 top margin, 2 title, 3 normal color, 4 text color, 5
        // text size, 6 value.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.listIds, 0, 0);

        int textSize;
        String title;
        int marginTop;
        int marginBottom;
        try {
            mColorNormal = ta.getColor(3, ContextCompat.getColor(context, R.color.C5));
            mColorText = ta.getColor(4, ContextCompat.getColor(context, R.color.C8));
            textSize = (int) ta.getDimension(5, (float) context.getResources().getDimensionPixelSize(R.dimen.H2));
            title = ta.getString(2);

            marginTop = (int) ta.getDimension(1, 0);
            marginBottom = (int) ta.getDimension(0, 0);
            mValue = ta.getString(6);

        } catch (Exception e) {
            // If any read fails, the method returns after the finally block recycles the array, so
            // the tab gets no title or bar views.
            Log.e("Eric-E", "prvInit(): e = " + e);
            return;
        } finally {
            ta.recycle();
        }

        TextView tvTabTitle = new TextView(context);
        tvTabTitle.setId(R.id.tvTabTitle);
        // getDimension returns pixels, so the size is applied in px units.
        tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
        tvTabTitle.setTextColor(mColorText);
        tvTabTitle.setText(title);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, marginTop,0, marginBottom);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(tvTabTitle, layoutParams);

        View vBottom = new View(context);
        vBottom.setBackgroundResource(android.R.color.transparent);
        vBottom.setId(R.id.vBottom);

        // The bar is 4dp high, and the left, right and below rules make it span exactly the
        // title's width, directly under it.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ContextUtils.dipToPxInt(context, 4));
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, tvTabTitle.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, tvTabTitle.getId());
        layoutParams.addRule(RelativeLayout.BELOW, tvTabTitle.getId());
        addView(vBottom, layoutParams);

        int defaultValue = ViewAnimator.DEFAULT;
        setOnTouchListener(new BackgroundTintTouchListener(0x77dddddd));
    }

    @Nullable
    public String getVal() {
        return mValue;
    }

    /**
     * A null title is ignored and the current text stays.
     */
    public void setTitle(@Nullable String title) {
        if (title != null) {
            ((TextView)findViewById(R.id.tvTabTitle)).setText(title);
        }
    }

    public void setVal(@Nullable String value) {
        mValue = value;
    }
}
