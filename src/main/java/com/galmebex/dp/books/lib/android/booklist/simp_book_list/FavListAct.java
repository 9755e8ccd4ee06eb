/*
 * Shows one library's favourite books as a list and keeps it in step with the app-wide favourites
 * held by the FavDataController. Each row's heart icon starts an add or remove request. The
 * AddFavCallback and DelRemFavCallback results go through updateFavState, which flips the row's
 * selected flag, redraws the row and recounts the title, and they also update the controller's
 * data. A removed favourite stays in the list, flagged as selected and shown with the off icon, so
 * it can be added back. Opening a book starts the detail screen with request code 1, and on return
 * onActivityResult rebuilds the rows from the controller's current favourites; goBack hands the
 * final list back to the caller.
 */
package com.galmebex.dp.books.lib.android.booklist.simp_book_list;

import app.model.account.AccountInfo;
import app.analytics.AnalyticsTracker;
import app.libapi.AddFavoriteRequest;
import app.libapi.RemoveFavCaller;
import app.library2.ConfigBase;
import app.library2.FavDataList;
import app.library2.JsonFavorite;
import app.library2.JsonFavoriteList;
import app.library2.LibraryResult;
import app.util2.FavDeleteClickListener;
import app.common.ContextUtils;
import app.action.CookieHelper;
import app.util3.AppContext;
import app.library.LibraryItem;
import app.model3.ItemContainer;
import app.model3.ListItem;
import ref.ActivityHolder;
import app.booklist.BookListSection;
import app.books.ui2.FavDataController;
import app.books.ui2.ShelfFragment;
import app.ui.ImageTouchEffects;
import app.ui2.TouchEffectListener;
import app.ui2.UtilityKt;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class FavListAct extends SimpBookListAct<BookListSection> {
    public static final int UNSET = 0;

    @Override
    public void logScreenView() {
        // Without a library there is no name for the [libName] placeholder, so nothing is logged.
        if (this.mSimpLib == null) {
            Log.e("Leo-E", "prtOnPageViewFa(): mSimpLib == null");
            return;
        }
        String title = "/我的書櫃/[libName]/收藏清單";
        title = title.replace("[libName]", this.mSimpLib.getLibName());
        logViewScreen(title);
    }

    @Override
    public void updateTitle() {
        // Counts only favourites that are still active. A row whose selected flag is true has been
        // removed on the server and is left out, and rows that are not JsonFavorite are skipped;
        // for example, three rows with one removed give a title ending in "(2)".
        int count = 0;
        for (Iterator<BookListSection.BookItem> iterator = ((FavListAdapter) mAdapter).adapter.items.iterator(); iterator.hasNext(); ) {
            BookListSection.BookItem item = iterator.next();
            ListItem baseBook = item.item;
            if (!(baseBook instanceof JsonFavorite)) {
                Log.e("Leo-E", "prtProcessViewTvActTitle(): !(item.getBaseBook() instanceof SimpBook2bFromFav)");
                if (item.item != null) {
                    Log.e("Leo-E", "prtProcessViewTvActTitle(): item.getBaseBook().getClass().getName() = " + item.item.getClass().getName());
                }
                Log.e("Leo-E", "prtProcessViewTvActTitle(): item.getBaseBook() = " + item.item);
                continue;
            }
            if (!((JsonFavorite) baseBook).selected)
                ++count;
        }

        String title = getStringFormatted(R.string.collection_list) + "(" + count + ")";
        TextView tv = findViewById(R.id.tvActTitle);
        tv.setText(title);
    }

    @Override
    public void sendPageView() {
        String pageName = null;

        // The page view is sent only when a library is set; otherwise pageName stays null and
        // nothing is sent.
        if (this.mSimpLib != null)
            pageName = "我的書櫃/[libName]/收藏清單".replace("[libName]", this.mSimpLib.getLibName());

        if (pageName != null)
            AnalyticsTracker.sendPageView2(this.app, pageName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // request code 1 is used when the book detail screen is opened from this list
        if (requestCode != 1) {
            Log.i("Leo-I", "FavListAct.onActivityResult(): super.onActivityResult()");
            Log.i("Leo-I", "FavListAct.onActivityResult(): requestCode = " + requestCode);
            Log.i("Leo-I", "FavListAct.onActivityResult(): resultCode = " + resultCode);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Status 2 is the only case where the controller's favourites are read. In any other
        // status favs stays empty, so the pass below drops every favourite row.
        FavDataController helper = this.app.getHelper();

        JsonFavoriteList favs;
        if (helper.status != 2) {
            favs = new JsonFavoriteList();
        } else {
            ArrayList favDataLists = helper.favList;
            App owner = helper.app;
            favs = new JsonFavoriteList();
            // Flattens every account's list into one JsonFavoriteList, pairing each entry with the
            // library item looked up from the account uid and with the account label.
            for (FavDataList favDataList : (ArrayList<FavDataList>) favDataLists) {
                LibraryItem libItem = LibraryResult.accountOf(owner, favDataList.libAcct.uid);
                for (Iterator iterator = favDataList.favorites.iterator(); iterator.hasNext(); ) {
                    FavDataList.FavData favData = (FavDataList.FavData) iterator.next();
                    favs.add(new JsonFavorite(libItem, favDataList.libAcct.label, favData));
                }
            }
        }

        JsonFavoriteList chkFavs = new JsonFavoriteList();

        // Walk backwards so removals keep the remaining indexes valid and chkFavs keeps the list order.
        ArrayList<BookListSection.BookItem> items = ((FavListAdapter) this.mAdapter).adapter.items;
        // First pass: a favourite row that the controller no longer has is dropped, and rows it
        // still has are kept in chkFavs; rows that are not JsonFavorite are only logged and stay.
        // For example, rows [A, B, C] checked against favourites [B, D] leave [B], and chkFavs is
        // [B].
        for (int pos = items.size() - 1; pos >= 0; pos--) {
            BookListSection.BookItem item = items.get(pos);
            ListItem baseBook = item.item;
            if (!(baseBook instanceof JsonFavorite)) {
                Log.e("Leo-E", "prvOnActResultBookDtlAct(): !(item.getBaseBook() instanceof SimpBook2bFromFav)");
                if (item.item != null) {
                    Log.e("Leo-E", "prvOnActResultBookDtlAct(): item.getBaseBook().getClass().getName() = " + item.item.getClass().getName());
                }
                Log.e("Leo-E", "prvOnActResultBookDtlAct(): item.getBaseBook() = " + item.item);
            } else {
                JsonFavorite chkBook = (JsonFavorite) baseBook;
                if (favs.find(chkBook.account.uid, chkBook.libAcct, chkBook) == null) {
                    items.remove(pos);
                } else {
                    chkFavs.add(0, chkBook);
                }
            }
        }

        // Second pass: favourites of this library that are not yet on screen are copied and
        // inserted at the top, while favourites of other libraries are skipped. Continuing the
        // example, D is added to give [D, B].
        for (JsonFavorite chkBook : favs) {
            if (!CookieHelper.isSameLibrary(mSimpLib, chkBook.account.uid)
                    || chkFavs.find(chkBook.account.uid, chkBook.libAcct, chkBook) != null)
                continue;

            JsonFavorite addBook;

            try {
                // A favourite whose copy throws is skipped; a copy that does not match its source
                // is only logged and is still added.
                addBook = chkBook.copy();

                if (!addBook.matches(chkBook.account.uid, chkBook.libAcct, chkBook)) {
                    Log.e("Leo-E", "prvOnActResultBookDtlAct(): !addBook.equalEx(chkBook.getSimpLib().getUid(), chkBook.getAcct(), chkBook)");
                    Log.e("Leo-E", "prvOnActResultBookDtlAct(): addBook = " + addBook);
                    Log.e("Leo-E", "prvOnActResultBookDtlAct(): chkBook = " + chkBook);
                }
            }
            catch (Exception e) {
                Log.e("Leo-E", "prvOnActResultBookDtlAct(): e = " + e);
                continue;
            }

            BookListSection section = (FavListAdapter) this.mAdapter;
            BookListSection.BookItem newItem = section.new BookItem(1, addBook);
            section.adapter.items.add(0, newItem);
        }
        ((FavListAdapter) this.mAdapter).adapter.notifyDataSetChanged();

        // Recounts the title after rows were removed or added.
        updateTitle();
    }

    @Override
    public void goBack() {
        // Hands the current books back to the caller under "baseBookListHolder", so it can see
        // which favourites remain, then closes with a slide-out animation.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("baseBookListHolder", new ItemContainer(((FavListAdapter) this.mAdapter).adapter.items.getBooks()));

        ContextUtils.finishWithResult(this, RESULT_OK, resultIntent, R.anim.translate_out_to_right_500);
    }

    @NonNull
    @Override
    public BookListSection createAdapter() {
        // Builds the favourite-row adapter over the book list and sort held by the base class.
        return new FavListAdapter(mBookList, super.mSort);
    }

    @Deprecated
    @Override
    public boolean shouldShowSearch() {
        return false;
    }

    @Override
    public int getInitialPageType() {
        // Opens as a list (page type 1).
        return 1;
    }

    /**
     * Adapter for favourite rows: each row shows the add date, the library name and a heart icon
     * that toggles the favourite on the server, and tapping a book opens its detail screen.
     */
    public class FavListAdapter extends SectionAdapter {

        public FavListAdapter(@NonNull List list, @Nullable String s) {
            super(list, s);
        }

        @NonNull
        @Override
        public View createListView(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
            return inflater.inflate(R.layout.cv_book_list_item_fav, parent, false);
        }

        @Override
        public void bindBookItem(@NonNull View itemView, int position, @NonNull BookListSection.BookItem item) {
            ListItem baseBook = item.item;
            // Only JsonFavorite rows get the date, library name and heart; other items are logged
            // and keep the default layout, but still get the touch effect below.
            if (baseBook instanceof JsonFavorite) {
                final JsonFavorite fav = (JsonFavorite) baseBook;
                TextView tvXXXDate = itemView.findViewById(R.id.tvXXXDate);
                tvXXXDate.setText(fav.addDate);
                TextView tvLibName = itemView.findViewById(R.id.tvLibName);
                tvLibName.setText(fav.account.name);
                ImageView ivFavorite = itemView.findViewById(R.id.ivFavorite);
                // The off icon marks a favourite that was already removed, and the on icon marks
                // an active one.
                if (fav.selected)
                    ivFavorite.setImageResource(R.drawable.btn_off_fav);
                else
                    ivFavorite.setImageResource(R.drawable.btn_on_fav);
                ImageTouchEffects.applyAlphaOnTouch(ivFavorite);
                ivFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callbacks keep the row position as it was bound, so updateFavState
                        // later updates that row; the please-wait message is passed to both
                        // requests.
                        AccountInfo acct = FavListAct.this.app.getAccount(fav.account.uid);
                        String msg = FavListAct.this.getStringFormatted(R.string.please_wait_a_moment);
                        // a deselected favourite is added back, otherwise it is removed
                        if (fav.selected)
                            AddFavoriteRequest.addFavorite(FavListAct.this, acct, fav.itemsId, new AddFavCallback(FavListAct.this, acct, position, fav), msg);
                        else
                            RemoveFavCaller.removeFavorite(FavListAct.this, acct, fav.itemsId, new DelRemFavCallback(FavListAct.this, acct, position, fav), msg);
                    }
                });
            } else {
                Log.e("Leo-E", "prtOnBindViewHolderBookList(): !(item.getBaseBook() instanceof SimpBook2bFromFav)");
                if (item.item != null) {
                    Log.e("Leo-E", "prtOnBindViewHolderBookList(): item.getBaseBook().getClass().getName() = " + item.item.getClass().getName());
                }
                Log.e("Leo-E", "prtOnBindViewHolderBookList(): item.getBaseBook() = " + item.item);
            }

            int defTintId = R.color.C2;
            Integer defbgcolor = ContextCompat.getColor(FavListAct.this, defTintId);
            int pClrId = R.color.C1_pressed_light;
            int pbClrId = ContextCompat.getColor(FavListAct.this, pClrId);
            // Pressed and default colours are resolved from resources on each bind and given to a
            // touch listener together with the cover view's id.
            View.OnTouchListener tl = new TouchEffectListener(R.id.ivBookCover, pbClrId, defbgcolor);
            itemView.setOnTouchListener(tl);
        }

        @Override
        public void onBookSelected(@NonNull ListItem baseBook) {
            if (!(baseBook instanceof JsonFavorite)) {
                Log.e("Leo-E", "prtOnClickBook(): !(baseBook instanceof SimpBook2bFromFav)");
                Log.e("Leo-E", "prtOnClickBook(): baseBook.getClass().getName() = " + baseBook.getClass().getName());
                Log.e("Leo-E", "prtOnClickBook(): baseBook = " + baseBook);
                return;
            }

            // The detail screen is started with request code 1 so that returning to this screen
            // runs the resync in onActivityResult.
            JsonFavorite book = (JsonFavorite) baseBook;
            LibraryItem ip = book.account;
            String sort = book.sort;

            Intent i = BookDtlAct2b.createIntent(FavListAct.this, ip, "", sort, baseBook.getSpacing(), false, null);
            startActivityForResult(i, 1);

            overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
        }

        @Override
        public boolean isSelectable() {
            // Rows are not selectable; the favourite flag changes only through the heart icon.
            return false;
        }

    }

    /**
     * Receives the outcome of a remove request for one row, holding the activity through an
     * ActivityHolder together with the account, the row position and the favourite.
     */
    public static class DelRemFavCallback implements RemoveFavCaller.RemoveFavCallback {
        @NonNull
        public final ActivityHolder actRef;
        @NonNull
        public final AccountInfo acctInfo;
        public final int position;
        @NonNull
        public final JsonFavorite favBook;

        public DelRemFavCallback(@NonNull FavListAct act, @NonNull AccountInfo acctInfo, int position, @NonNull JsonFavorite favBook) {
            this.actRef = new ActivityHolder(act);
            this.acctInfo = acctInfo;
            this.position = position;
            this.favBook = favBook;
        }

        @Override
        public void logInfo(@Nullable String msg) {
            Log.e("Leo-E", "PrvHttpApiDelRemFavCaller.onCanceled(): msg = " + msg);
        }

        @Override
        public void onFavRemoved(@NonNull ConfigBase ret) {
            // The activity may be gone by the time the request finishes; in that case the result
            // is only logged.
            FavListAct act = (FavListAct) actRef.get();
            if (act == null) {
                Log.e("Leo-E", "PrvHttpApiDelRemFavCaller.onResult(): ref == null");
                return;
            }

            // Marks the row as removed, then drops the favourite from the controller's data and
            // records a new sync time for the shelf.
            FavListAct.updateFavState(act, position, true);

            FavDataController helper = act.app.getHelper();
            helper.removeFav(acctInfo.businessId, acctInfo.account, this.favBook);

            ShelfFragment.updateSyncTime();
        }

        @Override
        public void handleCanceled(int errorCode, @NonNull String msg) {
            FavListAct act = (FavListAct) actRef.get();
            if (act == null) {
                Log.e("Leo-E", "PrvHttpApiDelRemFavCaller.onError(): ref == null");
                return;
            }

            // Error code 500 is treated as an expired login; any other error shows the server's
            // message.
            if (errorCode == 500) {
                onTimeExpired(act, favBook.account);
            }
            else {
                UtilityKt.showSnackbarMsg(act, act.getMainLayout(), msg, R.drawable.icon_remind_notice);
            }
        }
    }

    /**
     * Receives the outcome of an add request for one row, with the same fields and the same
     * activity handling as DelRemFavCallback.
     */
    public static class AddFavCallback implements AddFavoriteRequest.AddFavoriteListener {
        @NonNull
        public final ActivityHolder actRef;
        @NonNull
        public final AccountInfo acctInfo;
        public final int position;
        @NonNull
        public final JsonFavorite favBook;

        public AddFavCallback(@NonNull FavListAct act, @NonNull AccountInfo acctInfo, int position, @NonNull JsonFavorite favBook) {
            this.actRef = new ActivityHolder(act);
            this.acctInfo = acctInfo;
            this.position = position;
            this.favBook = favBook;
        }

        @Override
        public void onAddFavoriteSuccess(@NonNull ConfigBase result) {
            FavListAct act = (FavListAct) actRef.get();
            if (act == null) {
                Log.e("Leo-E", "PrvHttpApiPostAddFavCaller.onResult(): ref == null");
                return;
            }

            // Clears the row's removed flag, then queues a new FavData entry for the account with
            // the controller.
            FavListAct.updateFavState(act, position, false);

            FavDataController helper = act.app.getHelper();

            String businessId = acctInfo.businessId;
            String account = acctInfo.account;
            JsonFavorite newFav = favBook;

            Objects.requireNonNull(helper);
            final Date now = new Date();
            // The new entry copies the book's name, items id, book id, sort and cover, and takes
            // the current date, formatted by the app's shared date formatter, as its add date.
            FavDataList.FavData nf = new FavDataList.FavData();
            nf.bookName = newFav.bookName;
            nf.itemsId = newFav.itemsId;
            nf.fid = newFav.bookId;
            nf.sort = newFav.sort;
            nf.coverUrl = newFav.cover;
            nf.addDate = AppContext.dateFormatter.dateFormat.format(now);

            helper.addPending(businessId, account, nf);

            ShelfFragment.updateSyncTime();
        }

        @Override
        public void logInfo(@Nullable String msg) {
            Log.e("Leo-E", "PrvHttpApiPostAddFavCaller.onCanceled(): msg = " + msg);
        }

        @Override
        public void handleCanceled(int errorCode, @NonNull String msg) {
            FavListAct act = (FavListAct) actRef.get();
            if (act == null) {
                Log.e("Leo-E", "PrvHttpApiPostAddFavCaller.onError(): ref == null");
                return;
            }

            // Code 407 means the favourites limit was reached and 500 means an expired login;
            // other errors show the server's message.
            if (errorCode == 407) {
                UtilityKt.showSnackbarRes(act, act.getMainLayout(), R.string.collection_limit, R.drawable.icon_remind_notice);
            }
            else if (errorCode == 500) {
                onTimeExpired(act, favBook.account);
            }
            else {
                UtilityKt.showSnackbarMsg(act, act.getMainLayout(), msg, R.drawable.icon_remind_notice);
            }
        }
    }

    /**
     * Logs out the library of libInfo and then asks the user to log in again. The dialog has no
     * handler for the negative button.
     */
    public static void onTimeExpired(final FavListAct act, LibraryItem libInfo) {

        App app = act.app;

        app.logout(libInfo.uid);

        String msg = act.getStringFormatted(R.string.time_expired_log_again);
        // The confirm button gets a FavDeleteClickListener for the same library that was just
        // logged out.
        ContextUtils.showConfirm(act, msg
                , new FavDeleteClickListener(act, libInfo), null);

    }

    /**
     * Shows the deleted or added message first, then sets the row's selected flag: true after a
     * removal, false after an add. A position no longer in the list is caught and logged, and a
     * non-favourite row is left unchanged.
     */
    public static void updateFavState(FavListAct act, int pos, boolean selected) {
        if (selected)
            UtilityKt.showSnackbarRes(act, act.getMainLayout(), R.string.collection_deleted, R.drawable.icon_remind_login);
        else
            UtilityKt.showSnackbarRes(act, act.getMainLayout(), R.string.added_collection, R.drawable.icon_remind_login);

        BookListSection.BookItem item;
        try {
            item = ((FavListAdapter) act.mAdapter).adapter.items.get(pos);
        } catch (Exception e) {
            Log.e("Leo-E", "prvOnResult(): e = " + e);
            Log.e("Leo-E", "prvOnResult(): pos = " + pos);
            return;
        }
        if (!(item.item instanceof JsonFavorite)) {
            Log.e("Leo-E", "prvOnResult(): !(item.getBaseBook() instanceof SimpBook2bFromFav)");
            if (item.item != null) {
                Log.e("Leo-E", "prvOnResult(): item.getBaseBook().getClass().getName() = " + item.item.getClass().getName());
            }
            Log.e("Leo-E", "prvOnResult(): item.getBaseBook() = " + item.item);
            return;
        }
        ((JsonFavorite) item.item).selected = selected;
        ((FavListAdapter) act.mAdapter).adapter.notifyItemChanged(pos);
        // Rebinding the changed row switches its heart icon, and updateTitle recounts the active
        // favourites.
        act.updateTitle();
    }
}
