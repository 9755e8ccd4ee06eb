/*
 * Shows a user's reservation records for one library, each row with a cancel button, and returns
 * the remaining list to the caller when the user goes back. Rows are LocalFavorite items. Binding
 * fills in the reservation date and library name, and adds a cancel button to each row view the
 * first time it is bound. Tapping cancel starts CancelBookTask with a CancelCallback that reaches
 * the activity through an ActivityHolder. On success the callback removes the matching row and
 * calls updateTitle to refresh the count. On code 500 it logs the library out. goBack packs
 * whatever rows remain into the result intent, so cancellations are visible to the caller.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.analytics.AnalyticsTracker;
import app.booklist.BookListSection;
import app.common.ContextUtils;
import app.common.DrawableUtils;
import app.library.LibraryItem;
import app.library2.ConfigBase;
import app.library2.LocalFavorite;
import app.model.account.AccountInfo;
import app.model3.ItemContainer;
import app.model3.ListItem;
import ref.ActivityHolder;
import app.request.CancelBookTask;
import app.ui2.TouchEffectListener;
import app.ui2.UtilityKt;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import java.util.List;

public class BookingBookListAct extends SimpBookListAct<BookListSection> {

    @Override
    public void logScreenView() {
        // Without a library nothing is logged, because the path needs its name.
        if (mSimpLib == null) {
            Log.e("Dev-E", "prtOnPageViewFa(): mSimpLib == null");
        } else {
            String pageTitle = "/我的書櫃/[libName]/預約紀錄";
            pageTitle = pageTitle.replace("[libName]", mSimpLib.getLibName());
            logViewScreen(pageTitle);
        }
    }

    @Override
    public void updateTitle() {
        String title = getStringFormatted(R.string.reservation_record);
        // The count comes from the adapter's current items. With three reservations the title
        // reads the reservation_record string followed by "(3)". The cast holds because
        // createAdapter always returns a BookingListAdapter.
        String logTitle = title + "(" + ((BookingListAdapter) this.mAdapter).adapter.items.getBookCount() + ")";
        TextView tvActTitle = this.findViewById(R.id.tvActTitle);
        tvActTitle.setText(logTitle);
    }

    @Override
    public void sendPageView() {
        String pageName = null;

        // pageName stays null when there is no library, and then no page view is sent.
        if(mSimpLib != null) {
            pageName = "我的書櫃/[libName]/預約冊數";
            pageName = pageName.replace("[libName]", mSimpLib.getLibName());
        }

        if(pageName != null) {
            AnalyticsTracker.sendPageView2(app, pageName);
        }
    }

    @Override
    public void goBack() {
        Intent it = new Intent();
        // Wraps the adapter's current books rather than mBookList, so rows removed by a
        // cancellation are left out of the result.
        ItemContainer tilList = new ItemContainer(((BookingListAdapter) mAdapter).adapter.items.getBooks());
        it.putExtra("baseBookListHolder", tilList);
        // Always returns RESULT_OK, and exits with the slide-out-to-right animation.
        ContextUtils.finishWithResult(this, RESULT_OK, it, R.anim.translate_out_to_right_500);
    }

    @Override
    @NonNull
    public BookListSection createAdapter() {
        return new BookingListAdapter(mBookList, mSort);
    }

    @Override
    public int getInitialPageType() {
        return 1;
    }

    public class BookingListAdapter extends SectionAdapter {

        public BookingListAdapter(List<? extends ListItem> bookList, String source) {
            super(bookList, source);
        }

        @Override
        public @NonNull
        View createListView(@NonNull ViewGroup viewGroup, @NonNull LayoutInflater inflater) {
            return inflater.inflate(R.layout.cv_book_list_item_booking_lend_his, viewGroup, false);
        }

        @Override
        public void bindBookItem(@NonNull View view, int adapterPosition, @NonNull BookItem element) {
            ListItem item = element.item;
            // Rows that are not LocalFavorite are logged and left unbound, with no cancel button
            // or touch effect.
            if(!(item instanceof LocalFavorite)) {
                Log.e("Dev-E", "prtOnBindViewHolderBookList(): !(item.getBaseBook() instanceof SimpBook2bFromBooking)");
                if (element.item != null) {
                    Log.e("Dev-E", "prtOnBindViewHolderBookList(): item.getBaseBook().getClass().getName() = " + element.item.getClass().getName());
                }
                Log.e("Dev-E", "prtOnBindViewHolderBookList(): item.getBaseBook() = " + element.item);
            } else {
                final LocalFavorite favorite = (LocalFavorite) item;
                ((TextView) view.findViewById(R.id.tvXXXDate)).setText(favorite.dateTime);
                ((TextView) view.findViewById(R.id.tvLibName)).setText(favorite.account.name);

                View itemView = view.findViewById(R.id.rlItem);
                // The cancel button is placed using RelativeLayout rules, so binding stops here if
                // rlItem is some other view type.
                if(!(itemView instanceof RelativeLayout)) {
                    Log.e("Dev-E", "prtOnBindViewHolderBookList(): !(view instanceof RelativeLayout)");
                    Log.e("Dev-E", "prtOnBindViewHolderBookList(): view = " + itemView);
                } else {

                    RelativeLayout rlItem = (RelativeLayout) itemView;
                    int margin3 = getResources().getDimensionPixelSize(R.dimen.margin_3);

                    // Row views can be reused for other rows, so the button is looked up by id
                    // first. It is created only on a row view's first bind, and later binds reuse
                    // it.
                    TextView tvCancel = rlItem.findViewById(R.id.tvCancel);
                    if (tvCancel == null) {
                        int colorP = ContextCompat.getColor(BookingBookListAct.this, R.color.C1);
                        int colorN = ContextCompat.getColor(BookingBookListAct.this, R.color.C2);
                        int borderSize = getResources().getDimensionPixelSize(R.dimen.size_1);
                        tvCancel = new TextView(BookingBookListAct.this);
                        tvCancel.setId(R.id.tvCancel);
                        // The pressed drawable is filled with C2 and outlined in C1. The normal
                        // drawable is filled with C1.
                        GradientDrawable pDrawable = DrawableUtils.createRoundedBackground(colorN, 0.0F);
                        GradientDrawable nDrawable = DrawableUtils.createRoundedBackground(colorP, 0.0F);
                        pDrawable.setStroke(borderSize, colorP);
                        Drawable selector = DrawableUtils.createPressedSelector(pDrawable, nDrawable);
                        tvCancel.setBackground(selector);

                        tvCancel.setClickable(true);
                        tvCancel.setFocusable(true);
                        tvCancel.setPadding(margin3, 0, margin3, 0);
                        tvCancel.setText(getStringFormatted(R.string.reserved_cancel));
                        // A ColorStateList matches its state sets in order: the pressed entry
                        // matches first, and the empty set matches every other state. Pressed text
                        // is therefore C2, and any other state is C1.
                        tvCancel.setTextColor(new ColorStateList(new int[][] {
                                new int[] { android.R.attr.state_pressed },
                                new int[] { /* default */ } },
                                new int[] { colorN, colorP }));

                        tvCancel.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // -1 is RelativeLayout.TRUE, so the button is pinned to the row's
                        // bottom-right corner.
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                        rlItem.addView(tvCancel, params);
                    }

                    // The listener is reset on every bind so it captures this row's favorite, not
                    // the one from the row view's earlier use.
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String libId = favorite.account.uid;
                            // The account and cookie used for the cancel request come from the
                            // login stored under the reservation's own library uid, not from
                            // mSimpLib.
                            AccountInfo loginData = app.getAccount(libId);
                            CancelBookTask.cancelReservation(
                                    BookingBookListAct.this,
                                    libId,
                                    loginData.account,
                                    favorite.name,
                                    favorite.itemsId,
                                    loginData.cookieValue,
                                    new CancelCallback(BookingBookListAct.this, favorite));
                        }
                    });

                    int colorN = ContextCompat.getColor(BookingBookListAct.this, R.color.C2);
                    int colorP = ContextCompat.getColor(BookingBookListAct.this, R.color.C1_pressed_light);
                    // The touch effect targets the cover image, using a lighter pressed C1 and C2
                    // as its two colors.
                    view.setOnTouchListener(new TouchEffectListener(
                            R.id.ivBookCover, colorP, colorN));
                }
            }
        }

        @Override
        public void onBookSelected(@NonNull ListItem element) {
            if (!(element instanceof LocalFavorite)) {
                Log.e("Dev-E", "prtOnClickBook(): !(baseBook instanceof SimpBook2bFromBooking)");
                Log.e("Dev-E", "prtOnClickBook(): baseBook.getClass().getName() = " + element.getClass().getName());
                Log.e("Dev-E", "prtOnClickBook(): baseBook = " + element);
            } else {
                LocalFavorite fav = (LocalFavorite) element;
                LibraryItem lib = fav.account;
                // The reservation's name field is passed to the detail screen as its sort
                // argument; a null value only logs, and nothing is opened.
                String sort = fav.name;
                if (sort == null) {
                    Log.e("Dev-E", "prtOnClickBook(): sort == null");
                } else {
                    BookDtlAct2b.launch(BookingBookListAct.this, lib, "", sort, element.getSpacing(), false);
                }
            }
        }
    }

    /**
     * Receives the result of the cancel request. It holds the activity only through
     * ActivityHolder. When get() returns null, both callbacks return at once without touching the
     * UI or the account.
     */
    static public class CancelCallback implements CancelBookTask.CancelListener {
        @NonNull
        public final ActivityHolder actRef;
        @NonNull
        public final LocalFavorite book;

        public CancelCallback(BookingBookListAct act, LocalFavorite book) {
            this.actRef = new ActivityHolder(act);
            this.book = book;
        }

        @Override
        public void onSuccess(@NonNull ConfigBase response) {
            BookingBookListAct act = (BookingBookListAct) actRef.get();
            if (act == null) {
                return;
            }

            UtilityKt.showSnackbarRes(
                    act, act.getMainLayout(), R.string.cancel_success, R.drawable.icon_remind_login);

            if (act.mAdapter != null) {
                // The row list is only edited when an adapter exists, but the title is refreshed
                // either way.
                BookListSection listSection = (BookingListAdapter) act.mAdapter;
                // Remove the first row holding the same reservation as the cancelled one
                for (int i = 0; i < listSection.adapter.items.size(); i++) {
                    ListItem listItem = listSection.adapter.items.get(i).item;
                    boolean sameBooking;
                    if (listItem instanceof LocalFavorite) {
                        LocalFavorite other = (LocalFavorite) listItem;
                        // A row matches only if library, book id, items id, name, date and book
                        // name all agree. For example, two reservations with the same title but
                        // different dates are not confused.
                        sameBooking = book.account.isSameLib(other.account)
                                && book.bookId == other.bookId
                                && book.itemsId == other.itemsId
                                && book.name.equals(other.name)
                                && book.dateTime.equals(other.dateTime)
                                && book.bookName.equals(other.bookName);
                    } else {
                        sameBooking = false;
                    }
                    if (sameBooking) {
                        // Removes at most one row, then breaks out of the loop so the indices are
                        // not walked after the list has shifted.
                        listSection.adapter.items.remove(i);
                        listSection.adapter.notifyItemRemoved(i);
                        break;
                    }
                }
            }

            // Recomputes the count in the title from the items that remain.
            act.updateTitle();
        }

        @Override
        public void onError(int code, @NonNull String message) {
            BookingBookListAct act = (BookingBookListAct) actRef.get();
            if (act == null) {
                return;
            }

            // Code 500 is handled as an expired login: the library is logged out, and a
            // confirm dialog shows time_expired_log_again with no negative listener. Any other
            // code shows the server's message.
            if (code != 500) {
                UtilityKt.showSnackbarMsg(act, act.getMainLayout(), message, R.drawable.icon_remind_notice);
            } else {
                // The logout uses the cancelled reservation's own library uid, and it happens
                // before the dialog is shown.
                act.app.logout(book.account.uid);
                ContextUtils.showConfirm(
                        act,
                        act.getStringFormatted(R.string.time_expired_log_again),
                        new SimpDialogClickListener(this, act),
                        null);
            }
        }
    }

    public static final int DEFAULT_CODE = 0;
}
