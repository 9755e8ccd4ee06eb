/*
 * Drives a screen with a horizontal row of tag chips above a book list. bindView finds the TagList
 * and RecyclerView in a layout and builds the chips through processTagList. It then creates a
 * BookListController and asks the subclass for the first page with requestBooks(true).
 * onTagChanged selects a chip and passes it to TagListHolder.onSelChildChanged, which rebuilds the
 * adapter, calls requestBooks(false) and records selectedTagId. The list controller calls back
 * through BookListUiCallbacks, and when the layout has a StickyScrollView, NestedScrollListener
 * asks for more books as the outer scroll nears the list's end. Subclasses supply the data hooks
 * and may override the default flags and header methods.
 */
package app.store.booklist;

import app.ui.BackgroundTintTouchListener;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.StickyScrollView;
import com.galmebex.readlib.v3.view.TagList;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import app.model.BookInfo;
import app.booklist.BookListController;
import app.common.ContextUtils;
import app.model3.Identifiable;
import app.model3.ListItem;
import app.ui.TintTouchListener;
import app.ui.ViewAnimator;
import app.ui2.TouchEffectListener;
import app.ui2.ViewIdHolder;
import app.ui3.ScrollResetTask;
import app.util3.AppContext;

/**
 * A is the hosting activity, which is also used as the Context for the list controller and the
 * pressed colour; L is an optional BookInfo configuration kept as listConfig.
 */
public abstract class AbsTagBookUiCtl<A extends BaseActivity<?>, L extends BookInfo> {
    /**
     * Holds the chip id to restore; createInitState supplies one at construction and newTagState
     * builds one from the current selection.
     */
    public static class TagUiState {
        public int tagId;
    }

    /**
     * Called by TagListHolder before the list is rebuilt. The default returns quietly for the two
     * listed class names and logs a warning for any other class that does not override it.
     */
    public void onSelTagChanged(@NonNull TagList.Child child) {
        if (this.getClass().getName().equals("com.galmebex.dp.books.android.store.catedtl.CateDtlAct2c$PrvCateDtlUiCtl2c") || this.getClass().getName().equals("com.galmebex.dp.books.lib.android.store.theme.ThemeAct$e")) {
            return;
        }
        Log.w("Dana-W", this.getClass().getName() + ".prtOnSelTagChanged(): child = " + child);
    }

    @NonNull public final A host;
    @Nullable public final L listConfig;
    /**
     * Built once by createInitState in the constructor; processTagList uses its tagId to pick the
     * first selected chip when there are two or more tags.
     */
    @Nullable public final TagUiState initState;

    /**
     * Null until bindView runs; onTagChanged, TagListHolder and NestedScrollListener check it and
     * log or return while it is still null.
     */
    @Nullable public BookListController bookListCtl;
    /**
     * Stays Integer.MIN_VALUE until processTagList selects a chip; the All chip uses
     * Integer.MIN_VALUE + 1 (-2147483647), so the two values differ.
     */
    public int selectedTagId = Integer.MIN_VALUE;

    public AbsTagBookUiCtl(@NonNull A host, @Nullable L lsConfig) {
        this.host = host;
        this.listConfig = lsConfig;
        // createInitState runs inside this constructor, before any subclass field initializer or
        // constructor body, so an override can read host and listConfig but sees subclass fields
        // at their default values.
        this.initState = createInitState();
    }

    @Nullable public abstract TagUiState createInitState();

    public abstract void onBookClicked(@NonNull ListItem item);

    public abstract void showFastView();

    public abstract void onLoadMore();

    public abstract void requestBooks(boolean reloadTag);

    public abstract int getSpanCount();

    public abstract boolean isGridMode();

    /**
     * Takes a snapshot of the current selection in the same form createInitState returns.
     */
    @NonNull
    public TagUiState newTagState() {
        TagUiState state = new TagUiState();
        state.tagId = this.selectedTagId;
        return state;
    }

    /**
     * Selects the chip whose id is tagId from code. Only type 2 chips, the ones built from the tag
     * list, are matched, so the All chip and the fast-view icon are never chosen here. A chip that
     * is already selected is skipped as well, which leaves found null and ends the call after the
     * rebuild.
     */
    public void onTagChanged(int tagId) {
        BookListController ctl = this.bookListCtl;
        if (ctl != null) ctl.adapter.rebuildItems();
        else Log.e("Dana-E", "AbsTagBookUiCtl.onTagChanged(): mRvBookListCtl == null");

        TagList viewTagList = this.tagList;
        if (viewTagList == null) {
            Log.e("Dana-E", "AbsTagBookUiCtl.onTagChanged(): mTlTagList == null");
            return;
        }
        int childCount = viewTagList.container.getChildCount();
        View found = null;
        for (int ii = 0; ii < childCount; ii++) {
            View view = viewTagList.container.getChildAt(ii);
            TagList.ViewTag viewTag = TagList.ViewTag.get(view);
            TagList.Child child = viewTag.child;
            // ViewTag.get is read for every container child, including the fast-view icon, which
            // carries a type 0 child and so fails the type test.
            if (child == null || child.type != 2 || child.selected || child.id != tagId) continue;
            // Deselect the current tag before selecting the matching one.
            TagList.SelectedChild selected = viewTagList.getSelectedChild();
            // When getSelectedChild returns null, for example after an initState id that matched
            // no chip, the new chip is selected without clearing anything.
            if (selected != null) {
                selected.child.selected = false;
                viewTagList.applySelection(false, (CardView) selected.view);
            }
            viewTag.child.selected = true;
            viewTagList.applySelection(true, (CardView) view);
            found = view;
            break;
        }
        if (found == null) return;
        // Scrolls the tag strip toward the chosen chip's x position inside the container.
        viewTagList.smoothScrollTo((int) found.getX(), 0);
        TagList.ViewTag viewTag = TagList.ViewTag.get(found);
        TagList.Holder holder = viewTagList.holder;
        // processTagList installs a TagListHolder as the holder; passing the chip to it runs the
        // rebuild, requestBooks(false) and the selectedTagId update.
        if (holder != null) {
            ((TagListHolder) holder).onSelChildChanged(viewTag.child);
        }
    }

    /**
     * Returns true unless overridden, and logs the warning for any class other than the three
     * listed names. processTagList reads it only when there are two or more tags.
     */
    public boolean supportAllOption() {
        String className = this.getClass().getName();
        if (!className.equals("com.galmebex.dp.books.lib.android.store.catedtl.CateDtlAct2b$a") && !className.equals("t0.j0$a") && !className.equals("com.galmebex.dp.books.android.store.catedtl.CateDtlAct2c$PrvCateDtlUiCtl2c")) {
            Log.w("Dana-W", this.getClass().getName() + ".prtSupportAllOption(): return true");
        }
        return true;
    }

    /**
     * Returns true unless overridden, with a warning for every class but the listed one; the
     * fast-view icon also needs more than two chips.
     */
    public boolean supportFastView() {
        if (!this.getClass().getName().equals("com.galmebex.dp.books.lib.android.store.theme.ThemeAct$e")) {
            Log.w("Dana-W", this.getClass().getName() + ".prtSupportFastView(): return true");
        }
        return true;
    }

    /**
     * Returns false unless overridden. BookListUiCallbacks.showHeader hands this value to the list
     * controller, alongside getCustomHeaderView and onBindCustomHeaderView below.
     */
    public boolean hasCustomHeader() {
        String className = this.getClass().getName();
        if (!className.equals("com.galmebex.dp.books.lib.android.store.catedtl.CateDtlAct2b$a") && !className.equals("t0.j0$a") && !className.equals("com.galmebex.dp.books.android.store.catedtl.CateDtlAct2c$PrvCateDtlUiCtl2c") && !className.equals("com.galmebex.dp.books.lib.android.store.theme.ThemeAct$e")) {
            Log.w("Dana-W", this.getClass().getName() + ".prtHasCustomizeHeader(): return false");
        }
        return false;
    }

    /**
     * Reached through BookListUiCallbacks.createHeaderView; the default logs and returns null.
     */
    @Nullable
    public View getCustomHeaderView(
            @NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
        Log.w("Dana-W", this.getClass().getName() + ".prtGetCustomizeHeaderView(): return null");
        return null;
    }

    /**
     * Reached through BookListUiCallbacks.bindHeader; the default only logs.
     */
    public void onBindCustomHeaderView(View position, int viewType) {
        Log.w("Dana-W", this.getClass().getName() + ".prtOnBindViewHolderCustomizeHeaderView(): return true");
    }

    /**
     * Handed to the list controller through getPageType. It returns 0 unless overridden, with a
     * warning except for the two listed names.
     */
    public int getBookListMode() {
        String className = this.getClass().getName();
        if (!className.equals("t0.j0$a") && !className.equals("com.galmebex.dp.books.lib.android.booklist.MagPassCatalogAct2b$a")) {
            Log.w("Dana-W", this.getClass().getName() + ".prtGetBookListMode(): return ImageViewBookCoverOrList.BOOK_COVER");
        }
        return 0;
    }

    /**
     * Must run once the layout holding tlTagList and rvBookList exists. Order matters: tagList is
     * assigned before processTagList, which reads it. processTagList also sets selectedTagId
     * before the closing requestBooks(true), so the first request sees the initial chip. A null
     * testTags hides the strip.
     */
    public void bindView(
            @NonNull View vMain,
            @Nullable List<Identifiable> testTags) {
        // The controller tag is this base class's simple name, so it is the same for every
        // subclass.
        String tag = AbsTagBookUiCtl.class.getSimpleName();
        TagList tlTagList = vMain.findViewById(R.id.tlTagList);
        this.tagList = tlTagList;
        processTagList(testTags);
        RecyclerView rvBookList = vMain.findViewById(R.id.rvBookList);
        StickyScrollView ssvMain = vMain.findViewById(R.id.ssvMain);
        // A StickyScrollView in the layout switches the controller to sticky mode and enables the
        // scroll-driven paging below.
        boolean isSticky = (ssvMain != null);

        int spanCnt = getSpanCount();
        BookListController ctl = new BookListController(
                this.host, tag, rvBookList,
                isGridMode(), spanCnt, isSticky, false, new BookListUiCallbacks());
        this.bookListCtl = ctl;
        ctl.adapter.rebuildItems();

        if (ssvMain != null) {
            RecyclerView bookList = ctl.recyclerView;
            bookList.setNestedScrollingEnabled(true);
            // In this mode, load-more checks follow the outer StickyScrollView's scroll position
            // rather than the list's own.
            ssvMain.setOnScrollChangeListener(new NestedScrollListener(bookList));
        }

        requestBooks(true);
    }

    /**
     * Null until bindView finds R.id.tlTagList; processTagList and onTagChanged log and return
     * while it is null.
     */
    @Nullable public TagList tagList;

    /**
     * Rebuilds the chip strip from tagList and replaces every existing child view. A null list
     * hides the strip, and an empty list leaves it visible with no chips and no selection. A
     * single tag is selected directly with no All chip. Two or more tags may gain a leading All
     * chip and take their selection from initState or the first chip.
     */
    public final void processTagList(@Nullable List<Identifiable> tagList) {
        TagList viewTagList = this.tagList;
        if (viewTagList == null) {
            Log.e("Dana-E", "prvProcessViewTlTagList(): mTlTagList == null");
            return;
        }
        viewTagList.container.removeAllViews();
        if (tagList == null) {
            viewTagList.setVisibility(View.GONE);
        } else {
            viewTagList.setHolder(new TagListHolder());

            ArrayList<TagList.Child> children = new ArrayList<>();
            for (Identifiable tag : tagList) {
                // Every chip built from the list is type 2 with iconRes 0.
                children.add(new TagList.Child(
                        2, tag.getId(), tag.getName(), 0));
            }
            int selectedChildTag;

            // Example: tags with ids 7 and 9, with supportAllOption true and no initState, give
            // the children All(-2147483647), 7 and 9, with All selected and selectedTagId
            // -2147483647.
            if (children.size() > 0) {
                if (children.size() > 1) {
                    if (supportAllOption())
                        children.add(0, new TagList.Child(
                                1,
                                -2147483647,
                                viewTagList.getContext().getString(R.string.all_filter),
                                0));
                    // If initState.tagId matches no child, no chip is marked selected and
                    // selectedTagId keeps its previous value.
                    if (initState != null) {
                        selectedChildTag = initState.tagId;
                    } else {
                        selectedChildTag = children.get(0).id;
                    }
                    // Every child with the matching id is marked, so duplicate ids in tagList all
                    // show as selected.
                    for (TagList.Child child : children) {
                        if (child.id == selectedChildTag) {
                            child.selected = true;
                            this.selectedTagId = child.id;
                            // The scroll is posted so it runs after this method has added the
                            // cards, when getSelectedChild can find the chosen card. The All chip
                            // sits at the start of the chips and is skipped.
                            if (selectedChildTag != -2147483647)
                                viewTagList.post(new Runnable() {
                                    public void run() {
                                        TagList tags = AbsTagBookUiCtl.this.tagList;
                                        TagList.SelectedChild itemHolder =
                                                tags.getSelectedChild();
                                        if (itemHolder == null) return;
                                        tags.smoothScrollTo((int) itemHolder.view.getX(), 0);
                                    }
                                });
                        }
                    }
                } else {
                    TagList.Child child = children.get(0);
                    child.selected = true;
                    this.selectedTagId = child.id;
                }
            }
            boolean supportFastView = supportFastView();
            if (!viewTagList.populated) {
                viewTagList.populated = true;
            }
            // children.size() includes the All chip: two tags plus All gives 3 and shows the icon,
            // while two tags alone do not. The icon is added before the cards, so it comes first
            // in the container.
            if (supportFastView && children.size() > 2) {
                // Its type 0 child with id Integer.MIN_VALUE keeps it out of onTagChanged's
                // search.
                TagList.Child child = new TagList.Child(0, Integer.MIN_VALUE, "", 0);
                ImageView icon = new ImageView(viewTagList.getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                icon.setImageResource(R.drawable.icon_fastview);
                icon.setOnTouchListener(new TintTouchListener(AppContext.tintColor));
                TagList.ViewTag.set(icon, child);
                icon.setOnClickListener(new com.galmebex.readlib.v3.view.FastViewClickListener(viewTagList));
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.CENTER_VERTICAL;
                lParams.setMargins(viewTagList.tagMargin, 0, 0, 0);
                viewTagList.container.addView(icon, lParams);
            }

            // Builds one CardView per child, in list order; applySelection styles each card from
            // the child's selected flag.
            for (TagList.Child child : children) {
                Context ctx = viewTagList.getContext();
                LinearLayout content = new LinearLayout(ctx);
                content.setOrientation(LinearLayout.HORIZONTAL);
                content.setPadding(viewTagList.tagPadding, 0, viewTagList.tagPadding, 0);
                content.setBackgroundColor(Color.TRANSPARENT);

                if (child.iconRes != 0) {
                    ImageView icon = new ImageView(ctx);
                    icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    icon.setImageResource(child.iconRes);
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lParams.gravity = Gravity.CENTER_VERTICAL;
                    lParams.setMargins(0, 0, ctx.getResources()
                            .getDimensionPixelSize(R.dimen.margin_4), 0);
                    content.addView(icon, lParams);
                }

                TextView name = new TextView(ctx);
                name.setId(R.id.tvTag);
                // getDimensionPixelSize already yields pixels, so the size is set in px to avoid
                // scaling it again.
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources()
                        .getDimensionPixelSize(R.dimen.H4));
                name.setText(child.name);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.gravity = Gravity.CENTER_VERTICAL;
                content.addView(name, lParams);

                CardView card = new CardView(ctx);
                int elevPx = ctx.getResources().getDimensionPixelSize(R.dimen.card_elevation_5);
                card.setCardElevation(elevPx);
                card.setRadius(viewTagList.tagPadding);
                card.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewTagList.applySelection(child.selected, card);
                // Attaching the child to the card lets ViewTag.get in onTagChanged read it back.
                TagList.ViewTag.set(card, child);
                card.setOnClickListener(new com.galmebex.readlib.v3.view.TagClickListener(viewTagList));
                card.setOnTouchListener(new BackgroundTintTouchListener(AppContext.tintColor));

                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, viewTagList.tagHeight);
                // Top and bottom margins equal the card elevation, leaving that much room above
                // and below each card.
                cardParams.setMargins(viewTagList.tagMargin, elevPx, 0, elevPx);
                viewTagList.container.addView(card, cardParams);
            }
            // Posted after any scroll-to-selection task above, so it runs after that task.
            viewTagList.post(new ScrollResetTask(viewTagList));
            viewTagList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installed only when the layout has a StickyScrollView; it asks for the next page as the
     * outer scroll approaches the book list's bottom edge.
     */
    public class NestedScrollListener implements NestedScrollView.OnScrollChangeListener {
        @NonNull public final RecyclerView recycler;
        public final int screenHeight;

        NestedScrollListener(RecyclerView recycler) {
            this.recycler = recycler;
            // The screen height is read once, from the host's display metrics, when the listener
            // is built.
            screenHeight = ContextUtils
                    .getDisplayMetrics(AbsTagBookUiCtl.this.host)
                    .heightPixels;
        }

        @Override
        public void onScrollChange(NestedScrollView scrollView, int x, int y, int xOld, int yOld) {
            BookListController ctl = AbsTagBookUiCtl.this.bookListCtl;
            if (ctl == null) {
                Log.e("Dana-E", "PrvNestedScrollViewOnScrollChangeListener.onScrollChange(): mRvBookListCtl == null");
                return;
            }
            ViewIdHolder loadState = ctl.loadState;
            // No load is started while loadState is null, while its visible flag is set or while
            // its selected flag is clear.
            if (loadState == null || loadState.visible || !loadState.selected) return;
            // Fires when the list's bottom edge is less than two screen heights below the scroll
            // offset. Example: with a 2000 px screen, a list at y 300 with height 6000 ends at
            // 6300, so any y above 2300 calls onLoadMore. It calls again on each further scroll
            // event while the flags allow it.
            if ((y + (screenHeight * 2)) > (recycler.getY() + recycler.getHeight())) {
                AbsTagBookUiCtl.this.onLoadMore();
            }
        }
    }

    /**
     * Bridges the list controller's item callbacks to this class's abstract hooks and header
     * methods; the remaining hooks return null or false, or do nothing.
     */
    public class BookListUiCallbacks implements BookListController.ItemHolder {
        @Override
        public void onBookClick(@NonNull View view, @NonNull ListItem item) {
            AbsTagBookUiCtl.this.onBookClicked(item);
        }

        @Override
        public boolean hasMedia(@NonNull ListItem item) {
            return false;
        }

        @Override
        public boolean showHeader() {
            return AbsTagBookUiCtl.this.hasCustomHeader();
        }

        @Nullable
        @Override
        public View createHeaderView(
                @NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {

            return AbsTagBookUiCtl.this.getCustomHeaderView(parent, inflater);
        }

        @Override
        public void loadNextPage() {
            AbsTagBookUiCtl.this.onLoadMore();
        }

        @Override
        public int getPageType() {
            return AbsTagBookUiCtl.this.getBookListMode();
        }

        @Nullable
        @Override
        public View createViewForType(
                @NonNull ViewGroup parent, @NonNull LayoutInflater inflater, int viewType) {
            return null;
        }

        @Override
        public void bindHeader(@NonNull View position, int viewType) {
            AbsTagBookUiCtl.this.onBindCustomHeaderView(position, viewType);
        }

        @Nullable
        @Override
        public View createItemView(
                @NonNull ViewGroup parent,
                @NonNull LayoutInflater inflater,
                int viewType) {
            return null;
        }

        @Override
        public void bindCoverDetails(@NonNull View view, @NonNull ListItem item) {
            // Each cover view gets a TouchEffectListener for the ivBookCover child, with the
            // pressed colour resolved against the host activity.
            view.setOnTouchListener(new TouchEffectListener(
                    R.id.ivBookCover,
                    ContextCompat.getColor(host, R.color.C1_pressed_light), null));
        }

        @Override
        public void bindListDetails(@NonNull View view, @NonNull ListItem item) {

        }

        @Override
        public boolean onBookLongClick(@NonNull View view, @NonNull ListItem item) {
            return false;
        }

        @Override
        public boolean bindTitle(@NonNull TextView title, @NonNull ListItem item) {
            return false;
        }
    }

    /**
     * On a selection change this notifies the subclass, empties the list, requests its books and then
     * records the id. onSelTagChanged therefore still sees the previous selectedTagId.
     */
    public class TagListHolder implements TagList.Holder {
        @Override
        public void onSelChildChanged(@Nullable TagList.Child child) {
            // A null child only logs, leaving the list and selectedTagId untouched.
            if (child == null) {
                Log.i("Dana-I", "PrvTagListHolder.onSelChildChanged(): child == null");
                return;
            }

            AbsTagBookUiCtl.this.onSelTagChanged(child);

            BookListController ctl = AbsTagBookUiCtl.this.bookListCtl;
            if (ctl != null) ctl.adapter.rebuildItems();
            else Log.e("Dana-E", "PrvTagListHolder.onSelChildChanged(): mRvBookListCtl == null");

            // Update UI.
            AbsTagBookUiCtl.this.requestBooks(false);
            // Assigned only after requestBooks(false) returns, so any read of selectedTagId inside
            // requestBooks also sees the previous id.
            AbsTagBookUiCtl.this.selectedTagId = child.id;
        }

        @Override
        public void onFastView() {
            // Forwards the fast-view action to the subclass's showFastView.
            AbsTagBookUiCtl.this.showFastView();
        }
    }
}
