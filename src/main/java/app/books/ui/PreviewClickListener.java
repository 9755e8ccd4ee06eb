/*
 * Handles the tap that opens a related book list from the detail screen. It reports a source event
 * with a page path built from the book's sort and category data. It then opens the simple book
 * list screen for the same library and sort under the preview title, and finishes the current
 * detail activity.
 */
package app.books.ui;

import android.view.View;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.BookDtlBtmBookListAct;

import app.analytics.AnalyticsTracker;
import app.booklist.AbsSimpBookListAct;
import app.library.LibraryItem;
import app.library2.BookDetail;
import app.library2.BookItemList;

public class PreviewClickListener implements View.OnClickListener {

    public final BookDtlFrag presenter;

    public final BookItemList bookState;

    public PreviewClickListener(BookDtlFrag presenter, BookItemList bookState) {
        this.presenter = presenter;
        this.bookState = bookState;
    }

    @Override
    public void onClick(View v) {
        BookDtlAct2b act = (BookDtlAct2b) presenter.getBaseActivity();
        // With no host activity the tap is ignored and no report is sent.
        if (act == null) return;

        LibraryItem lib = presenter.simpLib;

        final BookDetail.BookDetailInfo bookInfo = presenter.bookData;
        String sort = bookInfo.sort;
        String cateName = bookInfo.mainCategory;
        String subCateName = bookInfo.subCategory;
        String bookName = bookInfo.bookName;

        String template = "[libName]/書城/[sortName]/延伸閱讀/[cateName]/[subCateName]/[bookName]";
        // The last three placeholders are filled here from bookData, whose category and name
        // fields must be non-null because String.replace rejects a null replacement.
        String pagePath = AnalyticsTracker.fillTemplate(template, lib, sort)
                .replace("[cateName]", cateName)
                .replace("[subCateName]", subCateName)
                .replace("[bookName]", bookName);
        BookDtlFrag.reportSource(presenter, "延伸閱讀", pagePath);

        AbsSimpBookListAct.start(act, BookDtlBtmBookListAct.class, lib,
                sort, act.getStringFormatted(R.string.free_preview_24h), bookState);
        // Finishing right after the start call replaces the detail screen with the list instead of
        // stacking it.
        act.finish();
    }
}
