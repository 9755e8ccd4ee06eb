/*
 * Base for builders that add tappable text options to a vertical list inside an activity's layout.
 * Each addOption call appends a styled TextView row and then a one-pixel divider, so rows and
 * dividers alternate in the list. Subclasses define refresh, which the option and cancel click
 * listeners call.
 */
package shelf.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.ContextUtils;
import app.ui.BackgroundTintTouchListener;
import base.BaseActivity;
import com.galmebex.dp.books.lib.android.R;

public abstract class BookOptionBuilder<A extends BaseActivity> {
    @NonNull public final A item;
    @NonNull public final RelativeLayout container;

    public BookOptionBuilder(@NonNull A paItem, @NonNull RelativeLayout paRootView) {
        this.item = paItem;
        this.container = paRootView;
    }

    public abstract void refresh();

    /**
     * The activity is the Context for the new views. A null listener leaves the row with no click
     * action.
     */
    @SuppressWarnings("SameParameterValue")
    public void addOption(@NonNull LinearLayout paListView, @NonNull String paText, @Nullable View.OnClickListener paListener) {
        TextView mrTv = new TextView(item);
        mrTv.setBackgroundResource(R.color.C2);
        mrTv.setGravity(Gravity.CENTER);
        mrTv.setTextColor(ContextCompat.getColor(item, R.color.C5));
        // getDimenPixels already yields pixels, so COMPLEX_UNIT_PX applies the size as given, with
        // no further scaling as sp would get.
        mrTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getDimenPixels(R.dimen.H2));
        mrTv.setText(paText);
        mrTv.setOnClickListener(paListener);
        mrTv.setOnTouchListener(new BackgroundTintTouchListener(0x77DDDDDD));
        // Each row fills the list's width, and its height comes from the height_56 dimension.
        paListView.addView(mrTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, item.getDimenPixels(R.dimen.height_56)));
        // one-pixel divider below the option
        View mrDiv = new View(item);
        mrDiv.setBackgroundResource(R.color.C11);
        paListView.addView(mrDiv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ContextUtils.dipToPxInt(item, 1)));
    }
}
