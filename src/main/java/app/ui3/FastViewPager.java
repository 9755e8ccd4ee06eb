package app.ui3;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * The two-page pager of the fast view (backdrop page and list page).
 */
public class FastViewPager extends ViewPager {

    public FastViewPager(@NonNull Context context) {
        super(context);
    }

    public FastViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
