/*
 * Abstract base for tag book lists, with one constructor per source. Book and magazine
 * subcategories copy subItemFactory into items and take pageSize from the id and title from the
 * name. A news category wraps itemFactory in an ItemList, and an int type is stored in position
 * with items left null. Each constructor fixes displayMode as "B", "M" or "N", and that value
 * alone decides fast view support, grid mode and span count. inflateView picks a layout and binds
 * items to it.
 */
package app.store.booklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model3.Identifiable;
import app.model3.ItemList;
import app.ui2.DialogUtils;
import base.BaseActivity;
import book.catalog.CategoryResponse;
import app.model.BookInfo;

import com.galmebex.dp.books.lib.android.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class TagBookController<A extends BaseActivity<?>, L extends BookInfo> extends AbsTagBookUiCtl<A, L> {

    public final int pageSize;
    public final int position;
    public final int columns;
    public final String title;

    @NonNull
    public final String displayMode; // B, M or N

    @Nullable
    public final List<Identifiable> items;

    public TagBookController(@NonNull A activity, @Nullable L library, int columns, @NonNull CategoryResponse.BookSubCategory subCate) {

        super(activity, library);

        this.columns = columns;
        displayMode = "B";
        // ArrayList's copy constructor takes a snapshot, so later changes to subItemFactory do not
        // reach items.
        items = new ArrayList<>(subCate.subItemFactory);
        // pageSize holds the subcategory's id.
        pageSize = subCate.id;
        // Integer.MIN_VALUE marks position as unset, and only the int-type constructor sets a real
        // value.
        position = Integer.MIN_VALUE;
        title = subCate.name;
    }

    public TagBookController(@NonNull A activity, @Nullable L library, int columns, @NonNull CategoryResponse.MagazineSubCategory subCate) {

        super(activity, library);

        this.columns = columns;
        displayMode = "M";
        items = new ArrayList<>(subCate.subItemFactory);
        pageSize = subCate.id;
        position = Integer.MIN_VALUE;
        title = subCate.name;
    }

    public TagBookController(@NonNull A activity, @Nullable L library, int columns, @NonNull CategoryResponse.NewsCategory subCate) {

        super(activity, library);

        this.columns = columns;
        displayMode = "N";
        items = new ItemList(subCate.itemFactory);

        // News has no page size or title, so these get the same unset marker and an empty string.
        pageSize = Integer.MIN_VALUE;
        position = Integer.MIN_VALUE;
        title = "";
    }

    public TagBookController(@NonNull A activity, @Nullable L library, int columns, int type) {

        super(activity, library);

        this.columns = columns;
        displayMode = "M";
        position = type;
        // With items null here, inflateView passes null to bindView.
        items = null;
        pageSize = Integer.MIN_VALUE;
        title = "";
    }

    /***
     * Inflates the tag book layout (the sticky scroll variant if requested) and binds the items to it.
     */
    public @NonNull View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean pShowBottomNoMoreHint) {

        View contentView;
        // The activity passes isStickyScroll() here: true selects the sticky-scroll layout, false
        // the plain tag book layout.
        if (pShowBottomNoMoreHint)
            contentView = inflater.inflate(R.layout.v3_ll_cate_sub_dtl_sticky_scroll, container, false);
        else
            contentView = inflater.inflate(R.layout.v3_ll_tag_book, container, false);

        bindView(contentView, items);

        return contentView;
    }

    @Override
    public boolean supportFastView() {

        // "N" (news) is the only mode without fast view, and the only one that isGridMode reports
        // as grid.
        return !"N".equals(displayMode);
    }

    @Override
    public boolean isGridMode() {

        return "N".equals(displayMode);
    }

    @Override
    public int getSpanCount() {

        // The column count comes from displayMode and host, not from the columns field.
        return DialogUtils.getColumnCount(displayMode, host);
    }
}
