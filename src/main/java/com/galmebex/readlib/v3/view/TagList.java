package com.galmebex.readlib.v3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;

/**
 * A horizontal strip of tags. The owner fills {@link #container} with one view per
 * {@link Child}, each carrying a {@link ViewTag}; a tap on a tag selects it and tells the
 * {@link Holder}.
 */
public class TagList extends HorizontalScrollView {
    /**
     * One entry of the strip. Type 0 is the fast-view icon, 1 the "all" option, 2 a tag.
     */
    public static class Child {
        public final int type;
        public final int id;
        @NonNull public final String name;
        public final int iconRes;
        public boolean selected;

        public Child(int type, int id, @NonNull String name, int iconRes) {
            this.type = type;
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
        }

        public boolean isAll() {
            return type == 1;
        }

        @NonNull
        @Override
        public String toString() {
            return "Child{type=" + type + ", id=" + id + ", name=" + name + ", selected=" + selected + "}";
        }
    }

    /**
     * The tag object kept on each view of the strip.
     */
    public static class ViewTag {
        @Nullable public Child child;

        @NonNull
        public static ViewTag get(@NonNull View view) {
            Object tag = view.getTag();
            return (tag instanceof ViewTag) ? (ViewTag) tag : new ViewTag();
        }

        public static void set(@NonNull View view, @Nullable Child child) {
            ViewTag tag = new ViewTag();
            tag.child = child;
            view.setTag(tag);
        }
    }

    public static class SelectedChild {
        @NonNull public final Child child;
        @NonNull public final View view;

        public SelectedChild(@NonNull Child child, @NonNull View view) {
            this.child = child;
            this.view = view;
        }
    }

    public interface Holder {
        void onSelChildChanged(@Nullable Child child);

        /**
         * The fast-view icon was tapped.
         */
        void onFastView();
    }

    @NonNull public final LinearLayout container;
    @Nullable public Holder holder;
    public boolean populated = false;
    public final int tagMargin;
    public final int tagPadding;
    public final int tagHeight;

    public TagList(@NonNull Context context) {
        this(context, null);
    }

    public TagList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tagMargin = getResources().getDimensionPixelSize(R.dimen.margin_8);
        tagPadding = getResources().getDimensionPixelSize(R.dimen.margin_10);
        tagHeight = getResources().getDimensionPixelSize(R.dimen.size_40);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setHolder(@Nullable Holder holder) {
        this.holder = holder;
    }

    /**
     * @return the selected tag (not the fast-view icon) and its view, or null
     */
    @Nullable
    public SelectedChild getSelectedChild() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            Child child = ViewTag.get(view).child;
            if (child != null && child.type != 0 && child.selected) {
                return new SelectedChild(child, view);
            }
        }
        return null;
    }

    @Nullable
    public Child getSelected() {
        SelectedChild selected = getSelectedChild();
        return selected == null ? null : selected.child;
    }

    /**
     * Colours a tag card: the selected one in C1 with white text, the others white with C3 text.
     */
    public void applySelection(boolean selected, @NonNull CardView card) {
        Context ctx = getContext();
        card.setCardBackgroundColor(selected ? ContextCompat.getColor(ctx, R.color.C1)
                : ContextCompat.getColor(ctx, android.R.color.white));
        TextView name = card.findViewById(R.id.tvTag);
        if (name != null) {
            name.setTextColor(selected ? ContextCompat.getColor(ctx, android.R.color.white)
                    : ContextCompat.getColor(ctx, R.color.C3));
        }
    }

    /**
     * Selects the tag shown by view, clears the previous selection and tells the holder.
     */
    public void select(@NonNull View view) {
        Child child = ViewTag.get(view).child;
        if (child == null || child.selected) return;
        SelectedChild old = getSelectedChild();
        if (old != null) {
            old.child.selected = false;
            applySelection(false, (CardView) old.view);
        }
        child.selected = true;
        applySelection(true, (CardView) view);
        if (holder != null) {
            holder.onSelChildChanged(child);
        }
    }
}
