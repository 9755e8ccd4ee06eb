/*
 * Shows one library's borrowing history as a list with a header row, and each book shows its lend
 * date and library name. The title counts the books. Tapping a book opens its detail screen when
 * the book has a sort, and unlike the favourites list, nothing is reloaded on return.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import app.analytics.AnalyticsTracker;
import app.library2.LibraryBook;
import app.library.LibraryItem;
import app.model3.ListItem;
import app.booklist.BookListSection;
import app.ui2.TouchEffectListener;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import java.util.List;

public class LendHisListAct extends SimpBookListAct<BookListSection> {
    public static final int UNSET = 0;

    @Override
    public void logScreenView() {
        // Without a library there is no name for the [libName] placeholder, so nothing is logged.
        if (this.mSimpLib == null) {
            Log.e("Leo-E", "prtOnPageViewFa(): mSimpLib == null");
            return;
        }
        String title = "/我的書櫃/[libName]/歷史借閱紀錄";
        title = title.replace("[libName]", this.mSimpLib.getLibName());
        logViewScreen(title);
    }

    @Override
    public void updateTitle() {
        // The count comes from getBookCount on the adapter's items, so the title shows the number
        // of history entries.
        String title = getStringFormatted(R.string.borrowed_history) + "(" + ((LendHisListAdapter) mAdapter).adapter.items.getBookCount() + ")";
        TextView tv = findViewById(R.id.tvActTitle);
        tv.setText(title);
    }

    @Override
    public void sendPageView() {
        String pageName = null;

        // The page view is sent only when a library is set.
        if (this.mSimpLib != null)
            pageName = "我的書櫃/[libName]/歷史借閱紀錄"
                    .replace("[libName]", this.mSimpLib.getLibName());

        if (pageName != null)
            AnalyticsTracker.sendPageView2(this.app, pageName);
    }

    @NonNull
    @Override
    public BookListSection createAdapter() {
        // Builds the history adapter over the base class's book list and sort.
        return new LendHisListAdapter(mBookList, super.mSort);
    }

    @Override
    public int getInitialPageType() {
        // Opens as a list (page type 1).
        return 1;
    }

    @Override
    public boolean shouldShowSearch() {
        return false;
    }

    public class LendHisListAdapter extends SectionAdapter {

        public LendHisListAdapter(@NonNull List list, @Nullable String s) {
            super(list, s);
        }

        @NonNull
        @Override
        public View createListView(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
            return inflater.inflate(R.layout.cv_book_list_item_booking_lend_his, parent, false);
        }

        @Nullable
        @Override
        public View createHeaderView(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
            // The history list adds a header row above the books.
            return inflater.inflate(R.layout.simp_book_list_item_head_shelf_lend_his, parent, false);
        }

        @Override
        public void bindBookItem(@NonNull View itemView, int position, @NonNull BookListSection.BookItem item) {
            LibraryBook book;
            // Only LibraryBook items get the lend date and library name; the touch effect below is
            // set on every row.
            if (item.item instanceof LibraryBook) {
                book = (LibraryBook) item.item;
                TextView tvXXXDate = itemView.findViewById(R.id.tvXXXDate);
                tvXXXDate.setText(book.lendDate);
                TextView tvLibName = itemView.findViewById(R.id.tvLibName);
                tvLibName.setText(book.account.name);
            }

            int defTintId = R.color.C2;
            Integer defbgcolor = ContextCompat.getColor(LendHisListAct.this, defTintId);
            int pClrId = R.color.C1_pressed_light;
            int pbClrId = ContextCompat.getColor(LendHisListAct.this, pClrId);
            View.OnTouchListener tl = new TouchEffectListener(R.id.ivBookCover, pbClrId, defbgcolor);
            itemView.setOnTouchListener(tl);
        }

        @Override
        public void onBookSelected(@NonNull ListItem baseBook) {
            if (!(baseBook instanceof LibraryBook)) {
                Log.e("Leo-E", "prtOnClickBook(): !(baseBook instanceof SimpBook2bFromLendHis)");
                Log.e("Leo-E", "prtOnClickBook(): baseBook.getClass().getName() = " + baseBook.getClass().getName());
                Log.e("Leo-E", "prtOnClickBook(): baseBook = " + baseBook);
                return;
            }
            LibraryBook bk = (LibraryBook) baseBook;
            LibraryItem ip = bk.account;
            String sort = bk.sort;

            // A book without a sort cannot open the detail screen, so the tap is only logged.
            if (sort == null) {
                Log.e("Leo-E", "prtOnClickBook(): sort == null");
                return;
            }

            // The detail screen is started without a request code, so returning does not refresh
            // this list.
            BookDtlAct2b.launch(LendHisListAct.this, ip, "", sort, baseBook.getSpacing(), false);
        }

    }
}
