/*
 * Drives a RecyclerView of book rows on a GridLayoutManager. The constructor wires in the adapter,
 * a span lookup and the adapter's scroll listener, and creates a one-thread executor for cover
 * downloads. Rows live in the adapter's ItemList as wrapper items (header, book or loading), and
 * each is mapped to an adapter view type by the holder's page type. Binding a book row either
 * draws a cached cover or tags the view with the cover URL and starts a CoverDownloadTask. That
 * task draws the result only if the view's tag still holds the URL. Scrolling near the end asks
 * the ItemHolder for the next page, and addBooks splices the results in ahead of the loading row.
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

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.common.ErrorLogger;
import app.common.LogUtils;
import app.cover.BaseLoadTask;
import app.list.ListItemBase;
import app.model.Tagged;
import app.model3.AuthItem;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.ui2.UtilityKt;
import app.ui2.ViewIdHolder;
import base.BaseActivity;

public class BookListController {
    @NonNull public final BaseActivity<?> host;
    @NonNull public final RecyclerView recyclerView;
    public final boolean isGridLayout;
    public final int spanCount;
    /**
     * When true, BookScrollListener never calls loadNextPage, whatever the request state says.
     */
    public final boolean noMoreData;
    /**
     * When true, onBindViewHolder hands every cover to host.app.loadBookCover and skips both the
     * drawable cache and CoverDownloadTask.
     */
    public final boolean coverMode;
    @NonNull public final ItemHolder holder;
    /**
     * Null exactly when the holder is a DynaRequestHolder. Otherwise BookScrollListener reads
     * visible as "request in progress" and selected as "more pages exist", and addBooks sets them
     * to false and hasMore.
     */
    @Nullable public final ViewIdHolder loadState;
    @NonNull public final BookAdapter adapter;
    /**
     * Replaced by rebuildItems. It can be null when newExecutor failed.
     */
    @Nullable public ExecutorService executor;

    public BookListController(
            @NonNull final BaseActivity<?> host,
            @Nullable final String name,
            @NonNull final RecyclerView recyclerView,
            final boolean isGridLayout,
            final int spanCount,
            final boolean noMoreData,
            final boolean coverMode,
            @NonNull final ItemHolder holder
    ) {
        this.host = host;
        this.recyclerView = recyclerView;
        this.isGridLayout = isGridLayout;
        this.spanCount = spanCount;
        this.noMoreData = noMoreData;
        this.coverMode = coverMode;
        this.holder = holder;
        executor = newExecutor();

        // A DynaRequestHolder reports its own request state, so no local state object is kept for
        // it.
        if (holder instanceof DynaRequestHolder) {
            loadState = null;
        } else {
            loadState = new ViewIdHolder();
        }
        adapter = new BookAdapter();
        recyclerView.setAdapter(adapter);
        // A grid manager is used for every page type; SpanLookup decides how many columns each row
        // takes.
        GridLayoutManager layoutManager = new GridLayoutManager(host.getLocalizedContext(), spanCount);
        layoutManager.setSpanSizeLookup(new SpanLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(adapter.scrollListener);
    }

    /**
     * The returned boolean decides the flow in onBindViewHolder: true means a cover was drawn and
     * no download is needed, false means a download starts. Large covers use
     * DialogUtils.setFullWidthCover; others are scaled from the 110 width.
     */
    public static boolean bindCover(BookListController controller, final int viewType, @NonNull final ImageView ivBookCover, final Drawable drawable) {
        return controller.isLargeCover(viewType) ? DialogUtils.setFullWidthCover(ivBookCover, drawable) : DialogUtils.setScaledImage(ivBookCover, drawable, defaultCoverWidth(ivBookCover.getContext()), 1.4090908765792847);
    }

    /**
     * Uses the 88 dimension when isLargeCover holds and the 110 dimension otherwise.
     */
    public static int coverWidth(BookListController controller, int viewType, @NonNull final Context context) {
        return controller.isLargeCover(viewType) ? context.getResources().getDimensionPixelSize(R.dimen.book_cover_width_88) : context.getResources().getDimensionPixelSize(R.dimen.book_cover_width_110);
    }

    /**
     * The width used for small (grid cover) cells, both here and in onBindViewHolder's placeholder
     * sizing.
     */
    public static int defaultCoverWidth(@NonNull final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.book_cover_width_110);
    }

    /**
     * A single worker at minimum thread priority, so queued cover downloads run one at a time and
     * yield to UI work. Any exception during creation is logged and null is returned.
     */
    @Nullable
    public final ExecutorService newExecutor() {
        try {
            return Executors.newFixedThreadPool(1, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull final Runnable r) {
                    final Thread thread = new Thread(r);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    return thread;
                }
            });
        } catch (Exception e) {
            ErrorLogger.logWithException("prvNewExeService(): e = ", e, "Dev-X");
            return null;
        }
    }

    /**
     * True for every non-cover view type, and for cover types too when isGridLayout is false.
     * Example: VIEW_TYPE_BOOK_COVER in a grid gives false, VIEW_TYPE_BOOK_LIST gives true, and
     * VIEW_TYPE_BOOK_COVER with isGridLayout false gives true.
     */
    public final boolean isLargeCover(final int viewType) {
        return (viewType != BookListController.BookAdapter.VIEW_TYPE_BOOK_COVER && viewType != BookListController.BookAdapter.VIEW_TYPE_LOADING_COVER) || !isGridLayout;
    }

    /**
     * Inserts books ahead of a trailing loading row and drops that row when hasMore is false.
     * Example: [header, loading] plus 3 books gives [header, b, b, b, loading] and
     * notifyItemRangeInserted(1, 3). With hasMore false the loading row is removed as well and
     * notifyItemRemoved(4) follows.
     */
    public void addBooks(@NonNull final List<? extends app.model3.ListItem> books, final boolean hasMore) {
        // The request state is updated before the list changes, so the next scroll event already
        // sees the request as finished and knows whether more pages exist.
        final ViewIdHolder state = loadState;
        if (state != null) {
            state.visible = false;
            state.selected = hasMore;
        }
        final BookAdapter adapter = this.adapter;
        final ItemList items = adapter.items;
        final ItemList newItems = new ItemList();
        for (final app.model3.ListItem book : books) {
            newItems.add(new ListItem(ListItem.VIEW_TYPE_BOOK, book));
        }
        final int insertAt;
        synchronized (items) {
            // new books go in front of a trailing loading item
            insertAt = items.size() == 0 ? 0
                    : items.get(items.size() - 1).type == ListItem.VIEW_TYPE_LOADING ? items.size() - 1 : items.size();
            // Only this insertion runs under the list's lock; the later removal and the reads do
            // not.
            items.addAll(insertAt, newItems);
        }
        boolean loadingRemoved = false;
        // On an empty list get(-1) throws, and the exception is only logged.
        if (!hasMore) {
            final ItemList list = adapter.items;
            Objects.requireNonNull(list);
            try {
                if (list.get(list.size() - 1).type == ListItem.VIEW_TYPE_LOADING) {
                    list.remove(list.size() - 1);
                    loadingRemoved = true;
                }
            } catch (Exception e) {
                Log.e("Dev-X", "removeLoadingItem(): e = " + e);
                Log.e("Dev-X", "removeLoadingItem(): size() = " + list.size());
            }
        }
        // An empty list gets a full refresh. The listener's end flag is reset only when rows are
        // present.
        if (adapter.items.size() == 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(insertAt, newItems.size());
            if (loadingRemoved) {
                // After the removal, the new size equals the loading row's former index, so this
                // names the removed row.
                adapter.notifyItemRemoved(adapter.items.size());
            }
            adapter.scrollListener.reachedEnd = false;
        }
    }

    /**
     * Cover cells, book or loading, take one span. Header and list rows take the span count
     * returned by DialogUtils.normalizeLevel(spanCount).
     */
    public class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        @SuppressLint("SwitchIntDef")
        @Override
        public int getSpanSize(final int position) {
            final int viewType = ListItem.viewType(adapter.items.get(position));
            return (viewType == BookAdapter.VIEW_TYPE_BOOK_COVER || viewType == BookAdapter.VIEW_TYPE_LOADING_COVER) ? 1 : DialogUtils.normalizeLevel(spanCount);
        }
    }

    /**
     * addBooks synchronizes on this instance while inserting.
     */
    public class ItemList extends ArrayList<ListItem> {
        public static final int DEFAULT_INDEX = 0;
    }

    /**
     * Page-specific behaviour the adapter calls into. The create methods may return null, and the
     * adapter then falls back to its own layouts. bindTitle returns false to let the adapter set
     * the plain title.
     */
    public interface ItemHolder {
        boolean hasMedia(@NonNull final app.model3.ListItem item);
        boolean bindTitle(@NonNull final TextView tvBookName, @NonNull final app.model3.ListItem item);
        void bindListDetails(@NonNull final View viewItem, @NonNull final app.model3.ListItem item);
        void bindCoverDetails(@NonNull final View viewItem, @NonNull final app.model3.ListItem item);
        boolean showHeader();
        @Nullable View createHeaderView(@NonNull final ViewGroup parent, @NonNull final LayoutInflater inflater);
        @Nullable View createViewForType(@NonNull final ViewGroup parent, @NonNull final LayoutInflater inflater, final int viewType);
        @Nullable View createItemView(@NonNull final ViewGroup parent, @NonNull final LayoutInflater inflater, final int viewType);
        void bindHeader(@NonNull final View itemView, final int position);
        void loadNextPage();
        int getPageType();
        void onBookClick(@NonNull final View view, @NonNull final app.model3.ListItem item);
        boolean onBookLongClick(@NonNull final View view, @NonNull final app.model3.ListItem item);
    }

    /**
     * Supplies request-in-progress and has-more flags directly; BookScrollListener reads these
     * instead of loadState.
     */
    public interface DynaRequestHolder extends ItemHolder {
        boolean isRequesting();
        boolean hasMore();
    }

    /**
     * Gives LoadMoreScrollListener the page type, the row count and a hook to fetch covers ahead
     * of binding.
     */
    public class ScrollSource implements LoadMoreScrollListener.LoadMoreCallback {
        @Override
        public int getPageType() {
            return BookListController.this.holder.getPageType();
        }

        @Override
        public int getTotalCount() {
            return adapter.items.size();
        }

        @Override
        public void prefetchItem(int i) {
            final ListItem item = adapter.items.get(i);
            // Only book rows with a model and no cached drawable start a download. The loading
            // flag, shared with onBindViewHolder, stops a second task for the same row.
            if (item.type == ListItem.VIEW_TYPE_BOOK && item.item != null) {
                final Drawable baseDrawable = DrawableCache.getCachedDrawable(item.item.getDescription());
                if (baseDrawable == null && !item.loading) {
                    item.loading = true;
                    new CoverDownloadTask(BookListController.this, i).executeWithExecutor(executor, item.item.getDescription());
                }
            }
        }
    }

    /**
     * Holds the controller weakly so a pending download does not keep it alive. onDataReceived
     * decodes into drawable, and onPostExecute applies it to whatever view the row has by then.
     */
    public static class CoverDownloadTask extends BaseLoadTask<Context> {
        public final int position;
        @NonNull public final WeakReference<BookListController> hostRef;
        /**
         * Stays null when the controller was gone at decode time.
         */
        public Drawable drawable;

        public CoverDownloadTask(@NonNull final BookListController host, final int position) {
            super(host.host);
            hostRef = new WeakReference<>(host);
            this.position = position;
        }

        @Override
        public Tagged doInBackground(String... strings) {
            return super.doInBackground(strings);
        }

        @Override
        public void onDataReceived(@NonNull final byte[] data) {
            final BookListController host = hostRef.get();
            if (host == null) {
                return;
            }
            drawable = UtilityKt.decodeCoverDrawable(host.host, data, sourceUrl);
        }

        @Override
        public void onPostExecute(Tagged o) {
            super.onPostExecute(o);

            final Tagged result = o;
            // contextRef is kept by the base task; either reference may have been cleared while
            // downloading, and the result is then dropped.
            final Context context = contextRef.get();
            final BookListController host = hostRef.get();
            if (context == null || host == null) {
                return;
            }

            // An id of -1 marks a failed download; it is logged with the URL and nothing is drawn.
            if (result.id == -1) {
                final StringBuilder builder = new StringBuilder("PrvAsyncDownloadToByteArrayBookCover.onPostExecute(): ");
                builder.append(result.label);
                builder.append(" [mUrl = ");
                LogUtils.logMessage(builder, sourceUrl, "]", "Dev-X");
                return;
            }
            ListItem item;
            View itemView;
            try {
                // position was taken when the task started. Any exception from get is caught and
                // leaves item null. Clearing loading lets a later bind or prefetch start another
                // task for the row.
                item = host.adapter.items.get(position);
                item.loading = false;
            } catch (Exception e) {
                item = null;
            }

            if (item != null && item.itemView != null) {
                itemView = item.itemView;
            } else {
                itemView = null;
            }

            if (itemView != null) {
                final CoverTag tag = CoverTag.forView(itemView);

                // The view may have been recycled for another book, or had a cached cover bound
                // (tag set to ""), since the task began. The drawable is applied only if the tag
                // still names this URL.
                if (sourceUrl.equals(tag.coverUrl)) {
                    final ImageView ivBookCover = itemView.findViewById(R.id.ivBookCover);
                    BookListController.bindCover(host, ListItem.viewType(item), ivBookCover, drawable);
                    // For page type 0 with large covers, heights are aligned across the row once
                    // layout has run, hence the post.
                    if (host.holder.getPageType() == 0 && host.isLargeCover(ListItem.viewType(item))) {
                        //regular book_cover settings
                        final int width = coverWidth(host, ListItem.viewType(item), context);

                        ivBookCover.post(new CoverHeightAligner(position, host.new CoverTarget(), width));
                    }
                }
            }
        }
    }

    /**
     * Decides on each scroll whether to ask the holder for the next page, and then lets the base
     * listener run.
     */
    public class BookScrollListener extends LoadMoreScrollListener {
        public BookScrollListener(@NonNull final LoadMoreCallback callback) {
            super(callback);
        }

        @Override
        public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
            boolean requesting = false;
            boolean hasMore = false;
            // Request state comes from loadState when it exists, otherwise from a
            // DynaRequestHolder. If neither applies, both flags stay false and no page is loaded.
            if (loadState == null) {
                if (holder instanceof BookListController.DynaRequestHolder) {
                    final BookListController.DynaRequestHolder dynaReqCtl = (BookListController.DynaRequestHolder) holder;
                    requesting = dynaReqCtl.isRequesting();
                    hasMore = dynaReqCtl.hasMore();
                } else {
                    Log.e("Dev-X", "onScrolled(): mDynaReqCtl == null && !(mHolder instanceof HolderWithDynaReqCtl)");
                }
            } else {
                requesting = loadState.visible;
                hasMore = loadState.selected;
            }

            boolean shouldLoadMore = !noMoreData && !requesting && hasMore;
            if (shouldLoadMore) {
                final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                Objects.requireNonNull(manager);
                final int lastVisibleItemPosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
                // The threshold counts rows from the end. Example: page type 0 with spanCount 3
                // gives 9, so with 30 rows loading starts once the last visible position is 21 or
                // more. Other page types use 3.
                final int visibleThreshold = (BookListController.this.holder.getPageType() == 0) ? spanCount * 3 : 3;
                if (lastVisibleItemPosition >= adapter.getItemCount() - visibleThreshold) {
                    // This runs on every qualifying scroll event; repeat calls stop only once the
                    // requesting flag turns true.
                    BookListController.this.holder.loadNextPage();
                }
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Maps ItemList entries to views and binds covers, text and click handlers.
     */
    public class BookAdapter
            extends RecyclerView.Adapter
    {
        @NonNull public final ItemList items;
        @NonNull public final BookScrollListener scrollListener;
        /**
         * Cover types (2, 5) are used when the holder's page type is 0, and list types (3, 6)
         * otherwise; the header is 0 in both.
         */
        public static final int VIEW_TYPE_HEADER = 0;
        public static final int VIEW_TYPE_BOOK_COVER = 2;
        public static final int VIEW_TYPE_BOOK_LIST = 3;
        public static final int VIEW_TYPE_LOADING_COVER = 5;
        public static final int VIEW_TYPE_LOADING_LIST = 6;


        public BookAdapter() {
            items = new ItemList();
            scrollListener = new BookScrollListener(new ScrollSource());
        }

        /**
         * Lets the click listeners reach the holder.
         */
        BookListController getController() {
            return BookListController.this;
        }

        public void clearItems() {
            items.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Resets to an optional header plus the loading row. shutdown lets already submitted
         * downloads run but accepts no new ones, so later tasks go to the fresh executor.
         */
        public void rebuildItems() {
            items.clear();
            if (BookListController.this.holder.showHeader()) {
                items.add(new ListItem(ListItem.VIEW_TYPE_HEADER, null));
            }
            items.add(new ListItem(ListItem.VIEW_TYPE_LOADING, null));
            if (executor != null) {
                executor.shutdown();
            }
            executor = newExecutor();
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(final int position) {
            return ListItem.viewType(items.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final LayoutInflater layoutInflater = BookListController.this.host.getThemedInflater();
            View itemView;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    itemView = BookListController.this.holder.createHeaderView(parent, layoutInflater);
                    if(itemView == null){
                        Log.e("Dev-X", "onCreateViewHolder(): mHolder.getCustomizeHeaderView(parent, layoutInflater) == null");
                        itemView = new View(BookListController.this.host);
                    }
                    break;

                case VIEW_TYPE_BOOK_LIST:
                    itemView = BookListController.this.holder.createViewForType(parent, layoutInflater, viewType);
                    if(itemView == null){
                        itemView = layoutInflater.inflate(R.layout.v3_book_list_item_list, parent, false);
                    }
                    break;

                case VIEW_TYPE_LOADING_COVER:
                    itemView = layoutInflater.inflate(R.layout.v3_book_list_item_loading_cover, parent, false);
                    break;

                case VIEW_TYPE_LOADING_LIST:
                    itemView = layoutInflater.inflate(R.layout.v3_book_list_item_loading_list, parent, false);
                    break;

                default:
                    itemView = BookListController.this.holder.createItemView(parent, layoutInflater, viewType);
                    if(itemView == null){
                        itemView = layoutInflater.inflate(R.layout.v3_book_list_item_cover, parent, false);
                    }
            }
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final int viewType = ListItem.viewType(items.get(position));
            if (viewType == VIEW_TYPE_HEADER){
                final View itemView = itemViewHolder.itemView;
                BookListController.this.holder.bindHeader(itemView, position);
            } else if (viewType == VIEW_TYPE_BOOK_COVER || viewType == VIEW_TYPE_BOOK_LIST) {
                final View itemView = itemViewHolder.itemView;
                final ListItem item = items.get(position);
                item.itemView = itemView;
                final app.model3.ListItem baseBook = item.item;
                if (baseBook == null) {
                    Log.e("Dev-X", "prvOnBindViewHolderBookIvBookCover(): baseBook == null (position = " + position + ')');
                } else {
                    final ImageView ivBookCover = itemView.findViewById(R.id.ivBookCover);
                    if(BookListController.this.coverMode){
                        DialogUtils.setDefaultCover(ivBookCover);
                        ivBookCover.setScaleType(ImageView.ScaleType.FIT_XY);
                        BookListController.this.host.app.loadBookCover(BookListController.this.host, ivBookCover, baseBook.getDescription());
                    }else if (BookListController.bindCover(BookListController.this, viewType, ivBookCover, DrawableCache.getCachedDrawable(baseBook.getDescription()))) {
                        // Clearing the tag means any download still running for an earlier book on
                        // this view will not draw over the cached cover.
                        CoverTag.forView(itemView).coverUrl = "";
                        // VIEW_TYPE_BOOK_COVER counts as large only when isGridLayout is false, so
                        // this alignment runs only outside grid mode.
                        if (viewType == VIEW_TYPE_BOOK_COVER && BookListController.this.isLargeCover(viewType)) {
                            //regular book_cover settings
                            final int width = BookListController.coverWidth(BookListController.this, viewType, itemView.getContext());

                            ivBookCover.post(new CoverHeightAligner(position, new CoverTarget(), width));
                        }
                    } else {
                        final String url = baseBook.getDescription();
                        final CoverTag tag = CoverTag.forView(itemView);
                        // Set before the download starts, so onPostExecute can check that the view
                        // still shows this book.
                        tag.coverUrl = url;

                        //regular book_cover settings
                        if(BookListController.this.isLargeCover(viewType)) {
                            // Sizes the empty cover while the download runs: fixed 88 by 124
                            // dimensions for large covers, and the default width with a ratio for
                            // grid cells.
                            DialogUtils.setCoverSize(ivBookCover, R.dimen.book_cover_width_88, R.dimen.book_cover_height_124);
                        }else{
                            DialogUtils.setCoverRatio(ivBookCover, BookListController.defaultCoverWidth(ivBookCover.getContext()), 1.4090908765792847);
                        }

                        // Skips starting a task when a download for this row is already pending,
                        // for example from prefetchItem.
                        if (!item.loading) {
                            item.loading = true;
                            final CoverDownloadTask task = new CoverDownloadTask(BookListController.this, position);
                            task.delayMillis = 0L;
                            task.executeWithExecutor(executor, baseBook.getDescription());
                        }
                    }
                }

                final View ivMedia = itemView.findViewById(R.id.ivMedia);
                if (ivMedia != null) {
                    ivMedia.setVisibility(baseBook != null && BookListController.this.holder.hasMedia(baseBook) ? View.VISIBLE : View.GONE);
                } else {
                    Log.e("Dev-X", BookAdapter.class.getSimpleName() + ".prvOnBindViewHolderBookIvMedia(): ivMedia == null");
                }

                if(baseBook != null) {
                    final TextView tvBookName = itemView.findViewById(R.id.tvBookName);
                    // false from the holder means it left the title alone, so the model's title is
                    // used.
                    if(!BookListController.this.holder.bindTitle(tvBookName, baseBook)){
                        tvBookName.setText(baseBook.getTitle());
                    }
                }

                switch (viewType) {
                    case VIEW_TYPE_BOOK_COVER:{
                        final View vPadding = itemView.findViewById(R.id.vPadding);
                        // The padding view is collapsed in cover cells.
                        new ViewAnimator(vPadding).setHeight(0);

                        final View vSep = itemView.findViewById(R.id.vSep);

                        if (baseBook != null) {
                            BookListController.this.holder.bindCoverDetails(itemView, baseBook);
                        }
                        break;
                    }
                    case VIEW_TYPE_BOOK_LIST:{
                        // Each label is collapsed by setLabel when its value is empty.
                        if (baseBook instanceof AuthItem) {
                            final AuthItem authItem = (AuthItem) baseBook;
                            setLabel(itemView, R.id.tvPublisher, R.string.publisher, authItem.getSessionId());
                            setLabel(itemView, R.id.tvTranslator, R.string.translator, authItem.getAccountName());
                            setLabel(itemView, R.id.tvAuth, R.string.author, authItem.getAuth());
                        }
                        if (baseBook != null) {
                            BookListController.this.holder.bindListDetails(itemView, baseBook);
                        }
                        break;
                    }
                }
                if(baseBook != null) {
                    // Both listeners capture this view and book; rebinding the view installs new
                    // ones.
                    itemView.setOnClickListener(new ItemClickListener2(this, itemView, baseBook));
                    itemView.setOnLongClickListener(new ItemLongClickListener(this, itemView, baseBook));
                }
            }
        }

        /**
         * An empty value collapses the view to zero height. Otherwise it shows the formatted
         * label, a space and the value at wrap-content height. A null value throws on isEmpty.
         */
        public final void setLabel(final View itemView, @IdRes final int id, @StringRes final int ref, final String value) {
            final TextView tvPublisher = itemView.findViewById(id);
            if (value.isEmpty()) {
                new ViewAnimator(tvPublisher).setHeight(0);
            } else {
                final String publisher = BookListController.this.host.getStringFormatted(ref) + ' ' + value;
                new ViewAnimator(tvPublisher).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                tvPublisher.setText(publisher);
            }
        }

    }

    /**
     * Row wrapper bound to its controller, which viewType uses to read the page type. loading
     * marks a pending cover download and itemView holds the last view bound to the row.
     */
    public class ListItem extends ListItemBase {
        public boolean loading;
        public View itemView;

        /**
         * Internal row kinds; viewType translates them into BookAdapter view types.
         */
        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_BOOK = 1;
        static final int VIEW_TYPE_LOADING = 4;

        public ListItem(final int type, @Nullable final app.model3.ListItem item) {
            super(type, item);
        }

        private BookListController getController(){
            return BookListController.this;
        }

        /**
         * Example: a book row maps to 2 when the page type is 0 and to 3 otherwise; a loading row
         * maps to 5 or 6. Any other type is returned unchanged.
         */
        public static int viewType(final ListItem item) {
            int viewType;
            switch (item.type) {
                case VIEW_TYPE_HEADER:
                    viewType = BookAdapter.VIEW_TYPE_HEADER;
                    break;

                case VIEW_TYPE_BOOK:
                    viewType = (item.getController().holder.getPageType() == 0) ? BookAdapter.VIEW_TYPE_BOOK_COVER : BookAdapter.VIEW_TYPE_BOOK_LIST;
                    break;

                case VIEW_TYPE_LOADING:
                    viewType = (item.getController().holder.getPageType() == 0) ? BookAdapter.VIEW_TYPE_LOADING_COVER : BookAdapter.VIEW_TYPE_LOADING_LIST;
                    break;

                default:
                    viewType = item.type;
            }
            return viewType;
        }
    }

    /**
     * Gives CoverHeightAligner access to the row count, each row's bound view and the positions
     * from DialogUtils.createRange.
     */
    public class CoverTarget implements CoverHeightAligner.AlignItemSource {
        @Override
        public int getItemCount() {
            return adapter.items.size();
        }

        @Override
        public View getItemView(final int position) {
            // null for rows that have not been bound yet.
            return adapter.items.get(position).itemView;
        }

        @Nullable
        @Override
        public int[] getItemIds(int position) {
            return DialogUtils.createRange(position, 0, spanCount);
        }
    }
}
