/*
 * Base for a titled horizontal book section inside an existing view tree, plus helpers for its
 * list. bind fills the background, title and optional more link, then sizes the root either at
 * once or through an expand animation toward getSectionHeight. BookList wraps books as list items.
 * BookAdapter binds each cover, title, touch effect, click and edge padding. BookCoverTask decodes
 * a downloaded cover and passes it to showCover while the loader and image view remain.
 */
package app.booklist;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;

import base.BaseActivity;
import base.BaseFragment;
import base.FragmentRef;

import app.cover.BaseLoadTask;
import app.drawer.AdapterHost;
import app.model.Tagged;
import app.model3.ListItem;
import app.common.LogUtils;
import app.ui.ExpandAnimator;
import app.ui.TextTintTouchListener;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.ui2.UtilityKt;
import app.list.ListItemBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Usage:
 * Extend the inner classes and implement the abstract methods for your book list section.
 */
public abstract class BookSection<A extends BaseActivity<?>> {

    @NonNull
    public final A activity;
    @NonNull
    public final View rootView;

    public BookSection(@NonNull A activity, @NonNull View parentView) {
        this.activity = activity;
        this.rootView = parentView;
    }

    /**
     * rootView is looked up under parentView by the given id. The bind steps call into it and into
     * its llHorBookListWithTitleAndMore and tvTitle children without null checks, so all of them
     * must exist.
     */
    public BookSection(@NonNull A activity, @NonNull View parentView, @IdRes int layoutResId) {
        this.activity = activity;
        this.rootView = parentView.findViewById(layoutResId);
    }

    /**
     * Overrides must call super. Body sizing runs last, after the background, title and more link
     * are set, and the result is always true.
     */
    @CallSuper
    public boolean bind(boolean immediate, boolean skipAnimation) {
        prvProcessViewRlBottom();
        prvProcessViewTvTitle();
        prvProcessViewTvMore();
        prvProcessViewTvBody(immediate, skipAnimation);

        return true;
    }

    @SuppressWarnings("SameReturnValue")
    @DrawableRes
    public int getBackgroundRes() {
        return R.color.C2;
    }

    @NonNull
    public abstract String getTitle();

    @SuppressWarnings("SameReturnValue")
    public abstract boolean hasMore();

    /**
     * Content height in pixels; getSectionHeight adds four fixed dimensions around it.
     */
    public abstract int getContentHeight();

    public void onMoreClick() {
        Log.e("Eric-E", this.getClass().getSimpleName() + "prtOnTvMoreClick(): Should be overridden.");
    }

    private void prvProcessViewRlBottom() {
        View rlBottom = rootView.findViewById(R.id.llHorBookListWithTitleAndMore);
        rlBottom.setBackgroundResource(getBackgroundRes());
    }

    private void prvProcessViewTvTitle() {
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(this.getTitle());
    }

    /**
     * A missing tvMore is only logged. When hasMore is false the label is hidden, so onMoreClick
     * is reachable only while hasMore returns true.
     */
    private void prvProcessViewTvMore() {
        TextView tvMore = rootView.findViewById(R.id.tvMore);
        if (tvMore == null) {
            Log.e("Eric-E", "prvProcessViewTvMore(): tvMore == null");
        } else if (hasMore()) {
            tvMore.setVisibility(View.VISIBLE);

            tvMore.setOnClickListener(new BookMoreClickListener(this));
            tvMore.setOnTouchListener(new TextTintTouchListener(0xaaffffff));
        } else {
            tvMore.setVisibility(View.GONE);
        }
    }

    /**
     * Sum of five pixel values: the height_1, ll_hor_book_List_height_65,
     * ll_hor_book_List_height_20 and shadow_go_down_height dimensions plus getContentHeight. If
     * those dimensions total 100px and the content is 300px, the section is 400px tall.
     */
    public final int getSectionHeight() {
        return activity.getLocalizedContext().getResources().getDimensionPixelSize(R.dimen.height_1) +
                activity.getDimenPixels(R.dimen.ll_hor_book_List_height_65) +
                getContentHeight() +
                activity.getDimenPixels(R.dimen.ll_hor_book_List_height_20) +
                activity.getDimenPixels(R.dimen.shadow_go_down_height);
    }

    private void prvProcessViewTvBody(boolean immediate, boolean skipAnimation) {
        ViewAnimator vt = new ViewAnimator(rootView);
        // Immediate mode sets the final height at once. Otherwise the root is collapsed to zero
        // and made visible first, then an ExpandAnimator is created toward the computed height.
        if (immediate) {
            vt.setHeight(getSectionHeight());
            rootView.setVisibility(View.VISIBLE);
        } else {
            vt.setHeight(0);
            rootView.setVisibility(View.VISIBLE);
            int height = getSectionHeight();
            new ExpandAnimator(rootView, ViewGroup.LayoutParams.MATCH_PARENT, height, 60, 600L, null);
        }
    }

    /**
     * addBooks wraps each ListItem in a ListItemBase that carries the given view type, and appends
     * them in input order.
     */
    public abstract static class BookList extends ArrayList<ListItemBase> {

        public void addBooks(@NonNull List<? extends ListItem> baseBooks, int viewType) {
            for (ListItem baseBook : baseBooks) {
                this.add(new ListItemBase(viewType, baseBook));
            }
        }
    }

    public abstract static class BookAdapter<A extends AdapterHost<?>> extends RecyclerView.Adapter<ItemViewHolder> {

        @NonNull
        public final A activity;
        @NonNull
        public final BookList books;
        /**
         * When false, bindBook hides the title label under each cover.
         */
        public final boolean showTitle;

        public BookAdapter(@NonNull A activity, @NonNull BookList books, boolean showTitle) {
            this.activity = activity;
            this.books = books;
            this.showTitle = showTitle;
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        /**
         * Receives the cached drawable for the book's description, or null when none is cached, so
         * implementations must handle a missing cover.
         */
        public abstract void loadCover(@NonNull ListItem item, @NonNull View itemView, @NonNull ImageView ivCover, @Nullable Drawable cover);

        public void bindBook(@NonNull ItemViewHolder holder, int position) {

            final View itemView = holder.itemView;
            final ListItem baseBook = books.get(position).item;
            // A book-less entry is only logged, which leaves the recycled view's padding and
            // listeners as they were.
            if (baseBook == null) {
                Log.e("Eric-E", "prtOnBindViewHolderBook(): baseBook == null (position = " + position + ")");
                return;
            }

            loadCover(baseBook, itemView, (ImageView) itemView.findViewById(R.id.ivBookCover), DrawableCache.getCachedDrawable(baseBook.getDescription()));

            final TextView tvBookName = itemView.findViewById(R.id.tvBookName);
            if (showTitle) {
                new ViewAnimator(tvBookName).setWidth(activity.getDimenPixels(R.dimen.book_cover_width_110));

                tvBookName.setText(baseBook.getTitle());
                tvBookName.setVisibility(View.VISIBLE);
                new ViewAnimator(tvBookName).setMargins(0, activity.getDimenPixels(R.dimen.margin_6), 0, 0);
            } else {
                tvBookName.setVisibility(View.GONE);
            }

            View rlBookCoverAndName = itemView.findViewById(R.id.rlBookCoverAndName);
            DialogUtils.registerTouchEffect(rlBookCoverAndName, null, ContextCompat.getColor(activity, R.color.C1_pressed_light), R.id.ivBookCover);

            rlBookCoverAndName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(itemView, baseBook);
                }
            });
            // Returning false leaves the long press unconsumed.
            rlBookCoverAndName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            View ivMedia = itemView.findViewById(R.id.ivMedia);
            if (ivMedia != null) {
                ivMedia.setVisibility(View.GONE);
            } else {
                Log.e("Eric-E", this.getClass().getSimpleName() + ".prvOnBindViewHolderBookIvMedia(): ivMedia == null");
            }

            // 最左端與最右端padding 3格，其餘為1格
            int space = activity.getDimenPixels(R.dimen.margin_8);

            // The first item gets three spaces on the left and the last gets three on the right;
            // all others get one on each side. With margin_8 at 16px, the first item is padded 48
            // left and 16 right. A single item matches the first branch, so it also gets 48 and
            // 16.
            if (position == 0) {
                itemView.setPadding(space * 3, 0, space, 0);
            } else if (position == getItemCount() - 1) {
                itemView.setPadding(space, 0, space * 3, 0);
            } else {
                itemView.setPadding(space, 0, space, 0);
            }
        }

        public abstract void onItemClick(@NonNull View itemView, @NonNull ListItem item);
    }

    public abstract static class BookCoverTask<F extends BaseFragment<?>> extends BaseLoadTask {

        @NonNull
        public final FragmentRef<BaseActivity<?>, F> loader;
        @NonNull
        public final WeakReference<ImageView> coverView;
        @Nullable
        public Drawable cover;

        public BookCoverTask(@NonNull F fragment, @NonNull ImageView coverView) {
            super(fragment.getContext());
            this.loader = new FragmentRef<>(fragment);
            this.coverView = new WeakReference<>(coverView);
        }

        public abstract void showCover(@NonNull ImageView coverView, @Nullable Drawable cover);

        @Override
        public void onDataReceived(@NonNull byte[] data) {
            // When getRefIfAttached returns no pair, decoding is skipped and cover stays null.
            FragmentRef.RefPair loaderRef = loader.getRefIfAttached(true);
            if (loaderRef == null) {
                return;
            }
            cover = UtilityKt.decodeCoverDrawable(loaderRef.activity, data, sourceUrl);
        }

        @Override
        public void onPostExecute(Object tagged) {
            // The result is cast to Tagged before the base class handles it. An id of -1 marks a
            // failed download, which is only logged.
            Tagged result = (Tagged) tagged;
            super.onPostExecute(result);

            if (loader.getRef() == null) {
                return;
            }

            if (result.id == -1) {
                LogUtils.logMessage(new StringBuilder("AbsAsyncDownloadToByteArrayBookCover.onPostExecute(): ")
                        .append(result.label).append(" [mUrl = "), sourceUrl, "]", "Eric-E");
                return;
            }

            // The ImageView is held weakly and skipped once it has been collected. showCover may
            // receive a null cover if decoding was skipped.
            ImageView coverImageView = coverView.get();
            if (coverImageView == null) {
                return;
            }

            showCover(coverImageView, cover);
        }
    }
}
