package app.track;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.rltab.RlTab;

import java.util.ArrayList;

/**
 * The tabs of a store pager; highlights the tab whose value matches the page shown.
 */
public class PageTracker extends ArrayList<RlTab> {
    /**
     * The matching tab gets its title and bottom strip in C1, the others their own text colour
     * and no strip.
     */
    public void select(@Nullable String val) {
        for (RlTab tab : this) {
            final boolean selected = val != null && val.equals(tab.getVal());
            final int color = ContextCompat.getColor(tab.getContext(), R.color.C1);
            final TextView title = tab.findViewById(R.id.tvTabTitle);
            if (title != null) title.setTextColor(selected ? color : tab.mColorText);
            final View bottom = tab.findViewById(R.id.vBottom);
            if (bottom != null) bottom.setBackgroundColor(selected ? color : Color.TRANSPARENT);
        }
    }

    /**
     * Follows the pager to the page of the given value.
     */
    public void track(@Nullable String val) {
        select(val);
    }
}
