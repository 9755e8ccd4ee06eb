/*
 * Builds a one-row layout entirely in code. A bold localized label sits on the left and a rounded,
 * bordered "select >" button is pinned on the right. A single-line summary is placed between them.
 * Clicking the button goes through SelectClickListener to whatever OnSelectListener is set as
 * holder. bind fills the summary with an item's name and animates the row's height, collapsing it
 * to zero when there is no item.
 */
package app.ui.select;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;

import app.common.DrawableUtils;
import app.library.LibraryItem;
import app.ui.ViewAnimator;
import app.ui.BackgroundTintTouchListener;
import app.util3.AppContext;
import base.BaseActivity;

public class AccountSelectView extends RelativeLayout {
    public interface OnSelectListener {
        void onSelect();
    }

    public @Nullable
    TextView summary;
    public @Nullable
    OnSelectListener holder;

    public AccountSelectView(Context context) {
        super(context);
        // Only the string lookups use this context, so the label and button text follow the
        // activity's localized context; colors and sizes come from the plain context.
        Context realContext = context instanceof BaseActivity
                ? ((BaseActivity) context).getLocalizedContext()
                : context;
        Resources resources = context.getResources();
        int fillColor = resources.getColor(R.color.C1);
        int strokeColor = resources.getColor(R.color.C2);
        int textSize = resources.getDimensionPixelOffset(R.dimen.H5);
        int gap_4 = resources.getDimensionPixelSize(R.dimen.margin_2);
        int gap_8 = resources.getDimensionPixelSize(R.dimen.margin_5);
        int gap_26 = resources.getDimensionPixelSize(R.dimen.margin_18);
        setBackgroundColor(fillColor);
        LinearLayout select = new LinearLayout(context);
        {
            // A generated id is needed so the summary's LEFT_OF rule can refer to this button.
            select.setId(View.generateViewId());
            select.setPadding(gap_8, gap_4, gap_8, gap_4);
            int cornerSize = resources.getDimensionPixelSize(com.radaee.viewlib.R.dimen.corner_2);
            GradientDrawable drawable = DrawableUtils.createRoundedBackground(fillColor, cornerSize);
            int strokeSize = resources.getDimensionPixelSize(R.dimen.size_1);
            drawable.setStroke(strokeSize, strokeColor);
            select.setBackground(drawable);
            // The listener keeps a reference to this view and reads holder at click time, so a
            // holder set after construction still receives clicks.
            select.setOnClickListener(new SelectClickListener(this));
            select.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));
            {
                TextView selectView = new TextView(context);
                selectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                selectView.setTextColor(strokeColor);
                final String selectText = realContext.getString(R.string.select);
                selectView.setText(selectText);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER_VERTICAL;
                select.addView(selectView, params);
            }
            {
                TextView selectView = new TextView(context);
                selectView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                selectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                selectView.setTextColor(strokeColor);
                selectView.setText(" >");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER_VERTICAL;
                select.addView(selectView, params);
            }
            // Pinned to the right and vertically centered; the right margin gap_26 mirrors the
            // label's left margin.
            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            layoutParams.addRule(CENTER_VERTICAL, TRUE);
            layoutParams.setMargins(0, gap_8, gap_26, gap_8);
            addView(select, layoutParams);
        }
        // Declared outside the inner block so the summary's RIGHT_OF rule below can use the
        // label's id.
        TextView labelView;
        {
            {
                labelView = new TextView(context);
                labelView.setId(View.generateViewId());
                labelView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                labelView.setTextColor(strokeColor);
                final String login = realContext.getString(R.string.currently_login);
                labelView.setText(login);
                LayoutParams layoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
                layoutParams.addRule(CENTER_VERTICAL, TRUE);
                layoutParams.setMargins(gap_26, gap_8, 0, gap_8);
                addView(labelView, layoutParams);
            }
            // Limited to one line and ellipsized at the end, so a long name is cut off instead of
            // overlapping the label or button.
            summary = new TextView(context);
            summary.setMaxLines(1);
            summary.setEllipsize(TextUtils.TruncateAt.END);
            summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            summary.setTextColor(strokeColor);
            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Constrained between label and button; the right margin is twice gap_8, so a gap_8 of
            // 8 px leaves 16 px before the button.
            layoutParams.addRule(RIGHT_OF, labelView.getId());
            layoutParams.addRule(LEFT_OF, select.getId());
            layoutParams.addRule(CENTER_VERTICAL, TRUE);
            layoutParams.setMargins(0, gap_8, gap_8 * 2, gap_8);
            addView(summary, layoutParams);
        }
    }

    /**
     * A non-null item shows its name with wrap-content height. A null item clears the text and
     * animates the height to 0. Each call builds a new ViewAnimator for the change.
     */
    public final void bind(@Nullable LibraryItem item) {
        String text;
        int height;
        if (item != null) {
            text = item.name;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            text = "";
            // collapse the view when there is nothing to show
            height = 0;
        }
        // The constructor always sets summary, but the field is public and nullable, so it is
        // checked before use.
        if (summary != null) summary.setText(text);
        ViewAnimator animator = new ViewAnimator(this);
        animator.setHeight(height);
    }

    public void setHolder(@Nullable OnSelectListener holder) {
        this.holder = holder;
    }
}
