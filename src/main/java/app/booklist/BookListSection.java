/*
 * Drives a RecyclerView grid or list of book covers for one screen section. The constructor builds
 * the adapter from the given items, takes a column count from the cover style, and installs a span
 * lookup and a scroll listener that prefetches covers. The adapter keeps an ItemList of BookItem
 * rows, led by a header when hasHeader is true. Each row is bound from the in-memory drawable
 * cache, or gets a default cover and a CoverDownloadTask. A finished task writes its cover only if
 * the row's view still records its URL. Subclasses supply the page type, executor, selection
 * handling and list-row binding.
 */
package app.booklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.BookingBookListAct;

import base.BaseActivity;

import app.common.LogUtils;
import app.cover.BaseLoadTask;
import app.model.Tagged;
import app.model3.ListItem;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.TouchEffectListener;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.ui2.UtilityKt;
import app.list.ListItemBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Usage:
 * Extend this class and implement the abstract methods for your book list section.
 */
public abstract class BookListSection {
    /**
     * Supplies the context, themed inflater and colors, and is passed to each CoverDownloadTask as
     * its context.
     */
    @NonNull
    public final BaseActivity<?> activity;
    @NonNull
    public final BookListAdapter adapter;
    @Nullable
    public final String coverStyle;
    /**
     * Column count from DialogUtils.getColumnCount for the cover style. It feeds the grid, the
     * span lookup, isLargeCover and the id ranges used for cover alignment.
     */
    public final int spanCount;

    /**
     * The adapter is built before spanCount is set. Its constructor only consults hasHeader, so it
     * does not depend on spanCount.
     */
    public BookListSection(@NonNull BaseActivity<?> activity, @NonNull List<? extends ListItem> items, @NonNull RecyclerView recyclerView, @Nullable String coverStyle) {
        this.activity = activity;
        this.adapter = new BookListAdapter(items);
        this.coverStyle = coverStyle;
        this.spanCount = DialogUtils.getColumnCount(coverStyle, activity);
        recyclerView.setAdapter(adapter);
        GridLayoutManager glm = new GridLayoutManager(activity.getLocalizedContext(), spanCount);
        glm.setSpanSizeLookup(new HeaderSpanLookup());
        recyclerView.setLayoutManager(glm);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(new PrefetchCallback()));
    }

    /**
     * 設定book cover的ImageView layout與圖片長寬比
     */
    public static boolean loadCover(BookListSection section, int viewType, ImageView view, Drawable cover) {
        // Large covers go through setCoverLarge, and others are scaled to the default cover width
        // with the fixed ratio. onBindViewHolder treats a true result as a cached cover having
        // been applied.
        return section.isLargeCover(viewType) ?
                DialogUtils.setCoverLarge(view, cover) : DialogUtils.setScaledImage(view, cover, BookListController.defaultCoverWidth(view.getContext()), 1.4090908765792847);
    }

    /**
     * Only BookingListAdapter has no header row. The header decides whether books start at index 0
     * or 1, and the alignment offsets depend on that.
     */
    public boolean hasHeader() {
        return !(this instanceof BookingBookListAct.BookingListAdapter);
    }

    @NonNull
    public View createListView(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
        Log.i("Eric-I", "prtCreateBookListView(): Start");
        return inflater.inflate(R.layout.v3_book_list_item_list, parent, false);
    }

    @SuppressWarnings("unused")
    @Nullable
    public View createHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
        Log.e("Eric-E", this.getClass().getName() + ".prtCreateHeaderView(): Should be overridden.");
        return null;
    }

    public void bindBookItem(@NonNull View itemView, int position, @NonNull BookItem bookItem) {
        Log.e("Eric-E", this.getClass().getName() + ".prtOnBindViewHolderBookList(): Should be overridden.");
    }

    public void bindHeader(@NonNull View itemView) {
        Log.e("Eric-E", this.getClass().getName() + ".prtOnBindViewHolderHeader(): Should be overridden.");
    }

    /**
     * Large covers use the book_cover_width_88 dimension and others book_cover_width_110. The
     * value is handed to CoverHeightAligner.
     */
    public static int getCoverWidth(BookListSection section, int viewType, Context context) {
        return section.isLargeCover(viewType) ?
                context.getResources().getDimensionPixelSize(R.dimen.book_cover_width_88) : context.getResources().getDimensionPixelSize(R.dimen.book_cover_width_110);
    }

    public abstract int getPageType();

    /**
     * Only display type 2, a grid cover, can be small; headers and list rows count as large. For
     * type 2 a non-null coverStyle decides: "N" gives false and anything else gives true. Without
     * a style, two columns give false and any other count gives true, so spanCount 3 yields true.
     */
    @SuppressLint("SwitchIntDef")
    public final boolean isLargeCover(int viewType) {
        switch (viewType) {
            case 2:
                final String coverStyle = this.coverStyle;
                if (coverStyle != null) {
                    boolean doubleLineCovers = coverStyle.equals("N");
                    doubleLineCovers = !doubleLineCovers;
                    return doubleLineCovers;
                }
                return spanCount != 2;
            default:
                return true;
        }
    }

    /**
     * Called by ItemClickListener when a row that holds a book is clicked.
     */
    public abstract void onBookSelected(@NonNull ListItem item);

    /** Whether the section's rows can be selected; lists that only open their books return false. */
    public boolean isSelectable() {
        return true;
    }

    /**
     * Executor handed to every CoverDownloadTask started by binding or by prefetch.
     */
    @Nullable
    public abstract Executor getExecutor();

    /**
     * Grid covers (display type 2) take one column each, and every other row takes
     * DialogUtils.normalizeLevel(spanCount) columns.
     */
    public class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int position) {
            switch (BookItem.getViewType(adapter.items.get(position))) {
                case 2:
                    return 1;
                default:
                    return DialogUtils.normalizeLevel(spanCount);
            }
        }
    }

    /**
     * Feeds CoverHeightAligner the current rows: their count and their bound views, which are null
     * for rows never bound. For an index it gives the id range from DialogUtils.createRange,
     * offset by 1 when a header occupies position 0.
     */
    public class CoverLayoutProvider implements CoverHeightAligner.AlignItemSource {

        @Override
        public int getItemCount() {
            return adapter.items.size();
        }

        @Override
        public View getItemView(int index) {
            return adapter.items.get(index).itemView;
        }

        @Override
        @Nullable
        public int[] getItemIds(int index) {
            return DialogUtils.createRange(index, hasHeader() ? 1 : 0, spanCount);
        }
    }

    /**
     * Downloads one cover for the row at a fixed position. onDataReceived decodes the bytes while
     * the context is alive, and onPostExecute checks the context, section, result and row before
     * applying the cover. The section is held through a WeakReference, so a pending download does
     * not keep it reachable.
     */
    public static class CoverDownloadTask extends BaseLoadTask<Context> {

        @NonNull
        public final WeakReference<BookListSection> sectionRef;
        public final int position;
        @Nullable
        public Drawable cover;

        public CoverDownloadTask(@NonNull BookListSection section, int position) {
            super(section.activity);
            this.sectionRef = new WeakReference<>(section);
            this.position = position;
        }

        @Override
        public void onDataReceived(@NonNull byte[] data) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            cover = UtilityKt.decodeCoverDrawable(context, data, sourceUrl);
        }

        @Override
        public void onPostExecute(Tagged result) {
            super.onPostExecute(result);

            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            BookListSection section = sectionRef.get();
            if (section == null) {
                return;
            }

            // An id of -1 marks a failed download; it is only logged and the row is left as it is.
            if (result.id == -1) {
                LogUtils.logMessage(new StringBuilder("PrvAsyncDownloadToByteArrayBookCover.onPostExecute(): ")
                        .append(result.label).append(" [mUrl = "), sourceUrl, "]", "Eric-E");
                return;
            }
            BookItem bookItem = section.adapter.items.get(position);
            if (bookItem == null) {
                return;
            }
            View itemView = bookItem.itemView;
            // Rows reached only by prefetch were never bound, so their itemView is still null and
            // the cover is dropped here.
            if (itemView == null) {
                return;
            }

            CoverTag coverTag = CoverTag.forView(itemView);
            // The view may have been recycled for another book since the download began, so the
            // cover is applied only if the view's CoverTag still holds this task's URL. Binding a
            // cached cover sets the tag to an empty string, which makes late downloads for that
            // view no-ops.
            if (sourceUrl.equals(coverTag.coverUrl)) {
                ImageView ivBookCover = bookItem.itemView.findViewById(R.id.ivBookCover);

                loadCover(section, BookItem.getViewType(bookItem), ivBookCover, cover);

                // Height alignment runs only in grid mode (page type 0) with large covers. It
                // is posted so it runs after layout.
                if (section.getPageType() == 0 && section.isLargeCover(BookItem.getViewType(bookItem))) {
                    int coverWidth = getCoverWidth(section, BookItem.getViewType(bookItem), context);
                    ivBookCover.post(new CoverHeightAligner(position, section.new CoverLayoutProvider(), coverWidth, false));
                }
            }
        }
    }

    /**
     * Scroll callback that starts cover downloads ahead of display. prefetchItem skips rows
     * without a book, covers already in the drawable cache and rows whose loading flag is set. It
     * sets the flag before starting, so these paths fetch a row at most once.
     */
    public class PrefetchCallback implements LoadMoreScrollListener.LoadMoreCallback {
        @Override
        public int getPageType() {
            return BookListSection.this.getPageType();
        }

        @Override
        public int getTotalCount() {
            return adapter.items.size();
        }

        @Override
        public void prefetchItem(int offset) {
            final BookItem bookItem = adapter.items.get(offset);

            final ListItem baseBook = bookItem.item;
            if (baseBook != null) {
                String url = baseBook.getDescription();
                Drawable cover = DrawableCache.getCachedDrawable(url);
                if (cover == null && !bookItem.loading) {
                    bookItem.loading = true;
                    new CoverDownloadTask(BookListSection.this, offset).executeWithExecutor(getExecutor(), bookItem.item.getDescription());
                }
            }
        }
    }

    /**
     * Rows in adapter order. A stored type of 1 marks a book and 0 the header, so getBooks and
     * getBookCount skip the header. With a header and five books, size is 6 and getBookCount is 5.
     */
    public class ItemList extends ArrayList<BookItem> {

        @NonNull
        public List<ListItem> getBooks() {
            List<ListItem> books = new ArrayList<ListItem>();
            for (BookItem bookItem : this) {
                if (bookItem.type == 1) {
                    books.add(bookItem.item);
                }
            }
            return books;
        }

        public int getBookCount() {
            int count = 0;
            for (BookItem bookItem : this) {
                if (bookItem.type == 1) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * One adapter row: its stored type, its optional book, the view last bound to it, and whether
     * a cover download has been started.
     */
    public class BookItem extends ListItemBase {
        public View itemView;
        public boolean loading;

        public BookItem(int viewType, @Nullable ListItem book) {
            super(viewType, book);
        }

        /**
         * Maps the stored type to the display type. 0 (header) stays 0. 1 (book) becomes 2 (grid
         * cover) when getPageType() is 0, otherwise 3 (list row).
         */
        public static int getViewType(BookItem bookItem) {
            int viewType = bookItem.type;
            if (viewType == 1) {
                int c = bookItem.getSection().getPageType();
                if (c == 0) {
                    viewType = 2;
                } else {
                    viewType = 3;
                }
            }
            return viewType;
        }

        private BookListSection getSection() {
            return BookListSection.this;
        }
    }

    public class BookListAdapter extends RecyclerView.Adapter {

        @NonNull
        public final ItemList items = new ItemList();

        /**
         * When hasHeader is true, position 0 is the header row and every book position shifts by
         * one. The books follow in input order.
         */
        public BookListAdapter(List<? extends ListItem> books) {
            if (hasHeader()) {
                items.add(new BookItem(0, null));
            }
            for (ListItem baseBook : books) {
                final BookItem bookItem = new BookItem(1, baseBook);
                items.add(bookItem);
            }
        }

        public BookListSection getSection() {
            return BookListSection.this;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return BookItem.getViewType(items.get(position));
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int itemLayoutRes;
            LayoutInflater inflater = activity.getThemedInflater();
            View itemView;
            // Header views come from createHeaderView, and an empty View is created when it
            // returns null so a holder still exists. List rows come from createListView, while
            // grid covers and any other type use the cover layout.
            switch (viewType) {
                case 0:
                    itemView = createHeaderView(parent, inflater);
                    if (itemView == null) {
                        itemView = new View(parent.getContext());
                    }
                    break;
                case 3:
                    itemView = createListView(parent, inflater);
                    break;
                case 2:
                default:
                    itemLayoutRes = R.layout.v3_book_list_item_cover;
                    itemView = inflater.inflate(itemLayoutRes, parent, false);
                    break;
            }
            return new ItemViewHolder(itemView);
        }

        /**
         * Sizes the placeholder while a download runs. Large covers get the book_cover_width_88
         * and book_cover_height_124 dimensions, and others get the default width with the fixed
         * ratio.
         */
        private void loadDefaultCover(int viewType, ImageView ivBookCover) {
            if (isLargeCover(viewType)) {
                DialogUtils.setCoverSize(ivBookCover, R.dimen.book_cover_width_88, R.dimen.book_cover_height_124);
            } else {
                DialogUtils.setCoverRatio(ivBookCover, BookListController.defaultCoverWidth(ivBookCover.getContext()), 1.4090908765792847);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final int viewType = BookItem.getViewType(items.get(position));

            switch (viewType) {
                case 0:
                    bindHeader(viewHolder.itemView);
                    break;
                case 2:
                case 3:
                    View itemView = viewHolder.itemView;

                    final BookItem bookItem = items.get(position);
                    // The row remembers its current view so that a finished CoverDownloadTask or a
                    // CoverLayoutProvider can reach it later.
                    bookItem.itemView = itemView;

                    if (bookItem.item != null) {
                        ImageView ivBookCover = itemView.findViewById(R.id.ivBookCover);

                        final Drawable drawable = DrawableCache.getCachedDrawable(bookItem.item.getDescription());
                        boolean mapped = loadCover(BookListSection.this, viewType, ivBookCover, drawable);
                        // A cached cover was applied, so the tag is cleared to turn any older
                        // download for this view into a no-op. Grid rows with large covers then
                        // post height alignment.
                        if (mapped) {
                            CoverTag.forView(itemView).coverUrl = "";
                            if (viewType == 2 && isLargeCover(viewType)) {
                                int coverWidth = getCoverWidth(BookListSection.this, viewType, itemView.getContext());
                                ivBookCover.post(new CoverHeightAligner(position, new CoverLayoutProvider(), coverWidth, false));
                            }
                        } else {
                            // 圖片沒有cache在RAM中，需下載cover

                            // 記錄此itemView對應的cover url
                            {
                                String url = bookItem.item.getDescription();
                                CoverTag coverTag = CoverTag.forView(itemView);
                                coverTag.coverUrl = url;
                            }

                            // 第一次download cover時的default cover
                            loadDefaultCover(viewType, ivBookCover);

                            // The loading flag prevents a second download when the row is bound
                            // again or prefetched. The task captures this position.
                            if (!bookItem.loading) {
                                bookItem.loading = true;
                                final String message = bookItem.item.getDescription();

                                new CoverDownloadTask(BookListSection.this, position).executeWithExecutor(getExecutor(), message);
                            }
                        }
                    }

                    if (bookItem.item == null) {
                        Log.e("Eric-E", BookListAdapter.class.getSimpleName() + ".prvOnBindViewHolderBookIvMedia(): baseBook == null");
                    }
                    View ivMedia = itemView.findViewById(R.id.ivMedia);
                    if (ivMedia != null) {
                        ivMedia.setVisibility(View.GONE);
                    }
                    if (bookItem.item != null) {
                        ((TextView) itemView.findViewById(R.id.tvBookName)).setText(bookItem.item.getTitle());
                    }
                    // Grid covers collapse vPadding and get a pressed tint on the cover image.
                    // List rows are filled by the subclass through bindBookItem.
                    switch (viewType) {
                        case 2:
                            View vPadding = itemView.findViewById(R.id.vPadding);
                            new ViewAnimator(vPadding).setHeight(0);
                            itemView.findViewById(R.id.vSep);

                            int colorEffected = ContextCompat.getColor(activity, R.color.C1_pressed_light);
                            itemView.setOnTouchListener(new TouchEffectListener(R.id.ivBookCover, colorEffected, null));
                            break;
                        case 3:
                            bindBookItem(itemView, position, bookItem);
                            break;
                    }
                    // Every grid or list row gets a click listener, and a click on a row without a
                    // book only logs.
                    itemView.setOnClickListener(new ItemClickListener(this, bookItem));
                    break;
            }
        }
    }
}
