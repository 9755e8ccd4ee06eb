/*
 * Arranges a list of text labels into left-to-right rows inside a RelativeLayout, moving a label
 * to a new row when it would not fit the layout's width. addParas builds one TextView per
 * ChildPara, clears every item's row, and posts an ArrangeRunnable for index 0. Each runnable
 * places one item relative to the item before it and then posts the runnable for the next index.
 * Placement therefore happens one item per message, and each step reads the positions that earlier
 * steps set. Items that share a row are centred vertically against the row's tallest view.
 */
package com.galmebex.readlib.v3.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.util2.LogUtil;
import app.math.FloatPair;
import app.math.QuadValue;
import app.ui.ViewAnimator;
import app.util4.StringHelper;

import com.galmebex.dp.books.lib.android.R;

import java.util.ArrayList;
import java.util.List;

public class AutoArrangeLayout extends RelativeLayout {
    /**
     * Vertical extent of a group of views: the smallest top and the largest bottom.
     */
    public static class CombinedBounds {
        public int top, bottom;

        public CombinedBounds(int top, int bottom) {
            this.top = top;
            this.bottom = bottom;
        }
    }


    public static class ChildParaList extends ArrayList<ChildPara> {
        /**
         * Takes the smallest getTop and the largest getBottom over the items that have a view. For
         * example, tops 8 and 20 with bottoms 40 and 52 give (8, 52). When the list is empty or no
         * item has a view, it logs and returns (0, 0).
         */
        public static CombinedBounds combinePos(ChildParaList list) {
            Integer top = null;
            Integer bottom = null;
            for (ChildPara item : list) {
                if (item.view != null) {
                    int curTop = item.view.getTop();
                    if (top == null || top > curTop) {
                        top = curTop;
                    }
                    int curBottom = item.view.getBottom();
                    if (bottom == null || bottom < curBottom) {
                        bottom = curBottom;
                    }
                }
            }

            if (top == null) {
                Log.e("Eric-E", "getCombinePos(): top == null");
                top = 0;
            }
            if (bottom == null) {
                Log.e("Eric-E", "getCombinePos(): bottom == null");
                bottom = 0;
            }
            return new CombinedBounds(top, bottom);
        }

        /**
         * Lays out one row from x = 0, moving right by each view's width plus margin. Items whose
         * row is not this row, or that have no view, get no position.
         */
        public static void positionRow(ChildParaList curRowItems, int row, int top, int height) {
            int nowLeft = 0;
            for (ChildPara item : curRowItems) {
                if (item.row == null || item.row != row) {
                    String tag = "Eric-E";
                    Log.e(tag, LogUtil.logAndAppend(tag, "position2(): mCurRows == null || mCurRows != curRows",
                            "position2(): mCurRows =").append(item.row).toString());
                    Log.e("Eric-E", "position2(): curRows =" + row);
                    // A skipped item restarts the row from the left edge.
                    nowLeft = 0;
                    continue;
                }

                if (item.view == null) {
                    Log.e("Eric-E", "position2(): mView == null");
                    nowLeft = 0;
                    continue;
                }

                // A view shorter than the row is centred in it: with height 50 and a view 30 tall,
                // offs is 20, so the view's top is top + 10. A view as tall as the row or taller
                // has a non-positive offs and is aligned to top.
                int offs = height - item.view.getHeight();
                int nowTop;
                if (offs <= 0) {
                    nowTop = top;
                } else {
                    nowTop = top + offs / 2;
                }
                ChildPara.setPosition(item, row, nowLeft, nowTop);

                // The next item starts one width plus one margin to the right.
                nowLeft += item.view.getWidth();
                nowLeft += margin;
            }
        }
    }


    /**
     * Describes one label: styling inputs for the TextView, the view itself (filled in by
     * addParas), and the row it was placed in (null until placed).
     */
    public static class ChildPara {
        @Nullable
        public View view;
        @Nullable
        public Drawable background;
        @Nullable
        public String text;
        @Nullable
        public QuadValue padding;
        @Nullable
        public View.OnClickListener clickListener;
        /**
         * Positioned row.
         */
        @Nullable
        public Integer row = null;
        @Nullable
        public Integer textSize;
        @ColorInt
        @Nullable
        public Integer textColor;


        /**
         * Sets only the text size, in pixels because addParas applies it with COMPLEX_UNIT_PX, and
         * the colour. The other fields are assigned directly by the caller.
         */
        public ChildPara(int textSize, @ColorInt @Nullable Integer textColor) {
            this.textSize = textSize;
            this.textColor = textColor;
        }

        /**
         * Position this item.
         */
        public static void setPosition(@NonNull ChildPara item, int curRow, int nowLeft, int nowTop) {
            // The row is recorded even when there is no view to move, so later items can still
            // find this item's row.
            item.row = curRow;
            if (item.view != null) {
                // The position is applied as the left and top margins, through ViewAnimator, and a
                // failure it reports is logged.
                if (!new ViewAnimator(item.view).setMargins(nowLeft, nowTop, 0, 0)) {
                    Log.e("Eric-E", "prvSetMargin(): !ViewEx.setMargins()");
                }
            } else {
                Log.e("Eric-E", "position(): mView == null");
            }
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(row, text);
        }
    }


    /**
     * Places childParas[index], then posts a runnable for index + 1 on that item's view. The chain
     * ends when index reaches the list size. It also ends at any early return, and items after
     * that point stay unplaced.
     */
    public class ArrangeRunnable implements Runnable {
        public final int index;


        public ArrangeRunnable(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            try {
                if (index >= childParas.size()) {
                    return;
                }

                ChildPara curPara = childParas.get(index);
                if (curPara == null) {
                    Log.e("Eric-E", "PrvRunnable.run(): curPara == null (mCurIdx = " + index + ")");
                    return;
                }
                if (curPara.view == null) {
                    Log.e("Eric-E", "PrvRunnable.run(): curView == null");
                    return;
                }
                View curView = curPara.view;

                // First.
                ChildPara prevPara = getPrevChildPara(AutoArrangeLayout.this, index);
                // With no previous item, this is index 0: it opens row 0 at left margin and top 0.
                if (prevPara == null) {
                    ChildPara.setPosition(curPara, 0, margin, 0);
                    curView.post(new ArrangeRunnable(index + 1));
                    return;
                }
                if (prevPara.view == null) {
                    Log.e("Eric-E", "PrvRunnable.run(): prevView == null");
                    return;
                }
                View prevView = prevPara.view;
                // The previous item must already have a row. The one-at-a-time chain gives it one
                // before this runnable runs.
                if (prevPara.row == null) {
                    Log.e("Eric-E", "PrvRunnable.run(): curRows == null");
                    return;
                }
                int prevRow = prevPara.row;

                // Collects the items already in the previous item's row. The current item is not
                // among them, because addParas reset its row to null.
                ChildParaList curRowItems = new ChildParaList();
                for (ChildPara item : childParas) {
                    if (item.row != null && item.row == prevRow) {
                        curRowItems.add(item);
                    }
                }
                if (curRowItems.size() == 0) {
                    Log.e("Eric-E", "PrvRunnable.run(): curRowList.size() == 0");
                    return;
                }

                CombinedBounds bounds = ChildParaList.combinePos(curRowItems);
                // Wraps when the previous item's right edge, plus this view's width, plus two
                // margins exceeds the layout width. For example, with the previous view at left
                // 300 and width 200, the current width 150 and margin 16, the total is 650 + 32 =
                // 682. That fits a width of 700, but not a width of 680.
                int widthNeed = prevView.getLeft() + prevView.getWidth() + curView.getWidth();
                // Does goto next row?
                if (widthNeed + margin * 2 > layoutSize.first.intValue()) {
                    // The new row starts at x = 0, one margin below the lowest bottom of the
                    // previous row.
                    int d = bounds.bottom + margin;
                    ChildPara.setPosition(curPara, prevRow + 1, 0, d);
                } else {
                    // Joining the row changes its tallest height, so the whole row is laid out
                    // again. Earlier items may move down to stay centred.
                    curPara.row = prevRow;
                    curRowItems.add(curPara);
                    int maxHeight = 0;
                    for (ChildPara item : curRowItems) {
                        if (item.view != null && maxHeight < item.view.getHeight()) {
                            maxHeight = item.view.getHeight();
                        }
                    }
                    ChildParaList.positionRow(curRowItems, prevRow, bounds.top, maxHeight);
                }

                curView.post(new ArrangeRunnable(index + 1));
            } catch (Exception e) {
                ErrorLogger.logWithException("PrvRunnable.run(): e = ", e, "Eric-E");
            }
        }
    }


    /**
     * Static, so it is shared by every instance. Each constructor overwrites it with the margin_8
     * dimension in pixels.
     */
    public static int margin;
    /**
     * Display width and height in pixels, read from DisplayMetrics in the constructor.
     */
    public final FloatPair screenSize = new FloatPair(1);
    @NonNull
    public final ChildParaList childParas = new ChildParaList();
    /**
     * The first value is the width that ArrangeRunnable uses as the row limit. onSizeChanged
     * writes it.
     */
    public final FloatPair layoutSize = new FloatPair(1);


    public AutoArrangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = ContextUtils.getDisplayMetrics(context);
        screenSize.first = dm.widthPixels;
        screenSize.second = dm.heightPixels;

        margin = context.getResources().getDimensionPixelSize(R.dimen.margin_8);
    }

    @Nullable
    public static ChildPara getPrevChildPara(AutoArrangeLayout parent, int idx) {
        ChildPara childPara = null;
        idx--;
        if (idx >= parent.childParas.size()) {
            Log.e("Eric-E", "prvGetPrevChildPara(): idx >= mChildParaList.size()");
            Log.e("Eric-E", "prvGetPrevChildPara(): idx = " + idx);
            Log.e("Eric-E", "prvGetPrevChildPara(): mChildParaList.size() = " + parent.childParas.size());
        } else if (idx >= 0) {
            try {
                childPara = parent.childParas.get(idx);
            } catch (Exception e) {
                ErrorLogger.logWithException("prvGetPrevChildPara(): e = ", e, "Eric-E");
            }
        }
        return childPara;
    }

    public void addParas(@NonNull Context context, @NonNull List<ChildPara> items) {
        // New items are appended, so the rows are rebuilt over the whole list, old items included.
        childParas.addAll(items);
        View lastView = null;
        for (ChildPara item : items) {
            TextView view = new TextView(context);
            lastView = view;
            view.setId(View.generateViewId());

            if (item.background != null) {
                view.setBackground(item.background);
            }
            if (item.textSize != null) {
                // Applied in pixels, not sp.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize);
            }
            if (item.textColor != null) {
                view.setTextColor(item.textColor);
            }
            if (item.text != null) {
                view.setText(item.text);
            }
            if (item.padding != null) {
                // The four parts are cast to Integer and passed as left, top, right and bottom, so
                // each part must hold an Integer.
                view.setPadding((Integer) item.padding.first, (Integer) item.padding.second,
                        (Integer) item.padding.third, (Integer) item.padding.fourth);
            }
            if (item.clickListener != null) {
                view.setOnClickListener(item.clickListener);
            }

            item.view = view;
            // Calls the superclass addView, because this class's own addView overloads only log.
            super.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // Clearing every row, including those of earlier items, makes the chain started at index 0
        // re-place the whole list.
        for (ChildPara item : childParas) {
            item.row = null;
        }

        // Nothing is posted for an empty list. Posting on the last new view puts the first arrange
        // step in that view's message queue.
        if (lastView != null) {
            lastView.post(new ArrangeRunnable(0));
        }
    }

    /**
     * Each addView overload only logs and adds nothing, so the layout gets its children through
     * addParas.
     */
    @Deprecated
    @Override
    public void addView(View child) {
        Log.e("Eric-E", "addView(View): Not supported.");
    }

    @Deprecated
    @Override
    public void addView(View child, int index) {
        Log.e("Eric-E", "addView(View, int): Not supported.");
    }

    @Deprecated
    @Override
    public void addView(View child, int width, int height) {
        Log.e("Eric-E", "addView(View, int, int): Not supported.");
    }

    @Deprecated
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        Log.e("Eric-E", "addView(View, ViewGroup.LayoutParams): Not supported.");
    }


    @Override
    public void onSizeChanged(int w, int h, int m, int n) {
        // Records the new size only when it differs from the old one. The width becomes the row
        // limit for later arrange steps.
        if (w != m || h != n) {
            layoutSize.first = w;
            layoutSize.second = h;
        }

        super.onSizeChanged(w, h, m, n);
    }
}
