/*
 * Shows the list of entries for one book under a library, with a fixed header, and opens a tapped
 * entry in the book detail screen. onCreate reads the library and book detail from the launching
 * intent and stores them in the two public fields. It must do this before createAdapter runs,
 * because the adapter, the screen path and the page-view path are all built from those fields.
 * PassCatalogAdapter's click handler reads the same fields again to log the collection view before
 * it hands off to BookDtlAct2b and finishes this screen.
 */
package com.galmebex.dp.books.lib.android.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.CookieHelper;
import base.BaseActivity;
import app.analytics.AnalyticsTracker;
import app.books.BookListController;
import app.booklist.BookCatalogActivity;
import app.library.LibraryItem;
import app.library2.BookDetail;
import app.model3.ListItem;
import app.store.booklist.AbsTagBookUiCtl;
import app.store.booklist.TagBookController;
import app.store.path.StorePaths;
import app.util3.UrlTemplates;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

public class MagPassCatalogAct2b extends BookCatalogActivity<App> {

    public LibraryItem simpLib;
    public BookDetail.BookDetailInfo bookDetail;


    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are required. A missing "simpLib" fails when the title is set, and a missing
        // "bookDtlData" fails when createAdapter reads its book id.
        Intent it = getIntent();
        simpLib = (LibraryItem) it.getSerializableExtra("simpLib");
        bookDetail = (BookDetail.BookDetailInfo) it.getSerializableExtra("bookDtlData");

        TextView tvActTitle = this.findViewById(R.id.tvActTitle);
        tvActTitle.setText(simpLib.getLibName());
        CookieHelper.processSearchView(this, simpLib);

        bindBackButton();

        RelativeLayout cvList = this.findViewById(R.id.rlCatDtl);
        TagBookController<?, ?> adapter = createAdapter();
        // The adapter inflates the header with its host's themed inflater and attachToRoot set to
        // false, so the view is added to rlCatDtl explicitly on the next line.
        View header = adapter.inflateView(adapter.host.getThemedInflater(), cvList, false);
        cvList.addView(header);

        // The logged screen path is built from the library plus sort, main category, subcategory
        // and book name, in that order; onBookClicked logs the same path.
        String screenPath = StorePaths.bookPath(simpLib, bookDetail.sort, bookDetail.mainCategory
                , bookDetail.subCategory, bookDetail.bookName);
        logViewScreen(screenPath);
        // fillTemplate fills only the library and sort placeholders; the category, subcategory and
        // book name placeholders are replaced afterwards with plain String.replace, which throws a
        // NullPointerException if any of those three fields is null.
        AnalyticsTracker.sendPageView2(app, AnalyticsTracker.fillTemplate(
                "[libName]/\u66f8\u57ce/[sortName]/\u6b77\u53f2\u671f\u6578/[cateName]/[subCateName]/[bookName]",
                simpLib, bookDetail.sort)
                .replace("[cateName]", bookDetail.mainCategory)
                .replace("[subCateName]", bookDetail.subCategory)
                .replace("[bookName]", bookDetail.bookName));
    }

    @NonNull
    public TagBookController<?, ?> createAdapter() {
        // The book id from the intent's detail is passed into the constructor parameter named
        // pageSize.
        return new PassCatalogAdapter(this, simpLib, bookDetail.bookId);
    }

    public class PassCatalogAdapter extends BookListController {

        public PassCatalogAdapter(BaseActivity ctx, LibraryItem simpLib,
                                  int pageSize) {
            // That value is forwarded as the fourth superclass argument, after the fixed 3.
            super(ctx, simpLib, 3, pageSize);
        }

        @Override
        public boolean hasCustomHeader() {
            // Returning true makes the base controller use the two methods below for the header
            // row.
            return true;
        }

        @Override
        public @Nullable
        View getCustomHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
            // Inflated without attaching; the base controller places the returned view itself.
            return inflater.inflate(R.layout.v3_simp_book_list_item_head_leading_line, parent, false);
        }

        @Override
        public void onBindCustomHeaderView(View headerView, int position) {
            TextView header = headerView.findViewById(R.id.tvSimpBookListHeader);
            // The header text is always the pass_catalog string; position is not used.
            header.setText(getStringFormatted(R.string.pass_catalog));
        }

        @Override
        public void onBookClicked(@NonNull ListItem element) {
            // Taps on disabled items are ignored without logging anything.
            if (element.isEnabled()) {
                logViewCollection(StorePaths.bookPath(simpLib, bookDetail.sort
                        , bookDetail.mainCategory, bookDetail.subCategory, bookDetail.bookName)
                        , UrlTemplates.buildBookUrl(simpLib, null, element.getTitle()));
                // Opens the detail screen with an empty string, the fixed sort "M" and the item's
                // spacing value. The catalog then finishes, so going back from the detail does not
                // return here.
                BookDtlAct2b.launch(MagPassCatalogAct2b.this, simpLib, "", "M", element.getSpacing(), false);
                finish();

            }
        }

        @Override
        public void showFastView() {

        }

        @Override
        public AbsTagBookUiCtl.TagUiState createInitState() {
            // No initial tag UI state is supplied; callers of createInitState receive null.
            return null;
        }
    }
}
