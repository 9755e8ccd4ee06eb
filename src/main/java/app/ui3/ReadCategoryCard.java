/*
 * Builds a rounded, raised card whose color, elevation and corner radius come from resources. It
 * inflates the category layout into the card and gives touch handling to a TouchMaskListener,
 * which shows and hides the mask view inside that layout.
 */
package app.ui3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;

/**
 * Card for a library category that shows a mask while it is touched.
 */
@SuppressLint("ViewConstructor")
public class ReadCategoryCard extends CardView
{
    // -----------------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    public ReadCategoryCard(Context ctx)
    {
        super(ctx);

        setCardBackgroundColor(ContextCompat.getColor(ctx, R.color.C2));

        setCardElevation(ctx.getResources().getDimensionPixelSize(R.dimen.card_elevation_5));

        setRadius(ctx.getResources().getDimensionPixelSize(R.dimen.cv_lib_cate_size_half));

        // The layout is inflated without attaching it, then added on the next line at full size.
        // It has to contain the vMask view that TouchMaskListener looks up.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.v3_rl_lib_cate, this, false);
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setOnTouchListener(new TouchMaskListener(this));
    }
}
