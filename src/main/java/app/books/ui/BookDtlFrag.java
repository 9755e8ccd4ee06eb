/*
 * Runs the detail screen for a single library item. createView reads the item, the library and any
 * theme, quota and user data from the fragment arguments. It then fills in the cover, the intro
 * tabs, the info rows, the theme chips and the bottom list, and logs page views. loadData asks the
 * server for quota (QuotaCaller), lending policy (LibStatusCaller) and the user's loans
 * (UserDataCaller), which land in quotaData, pointData and userData. The borrow button,
 * LibQuotaAdapter and hasBorrowed all read those three fields. Borrowing, reserving and favorites
 * start in click listeners and finish in static callbacks; a lend, reserve, favorite or
 * user-update failure with code 500 logs the library out and asks the user to log in again.
 */
package app.books.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.booklist.MagPassCatalogAct2b;
import com.galmebex.dp.books.lib.android.store.lib.SelUnionLibAct;
import com.galmebex.dp.books.lib.android.store.theme.ThemeAct;
import com.galmebex.readlib.v3.view.AutoArrangeLayout;
import com.galmebex.readlib.v3.view.ViewBackMask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.account.AccountInfo;
import base.BaseActivity;
import base.FragmentRef;
import base.LocaleActivity;
import app.fenlevik.BackClickListener;
import app.fenlevik.BookDetailActivity;
import app.fenlevik.BookDetailFragment;
import app.fenlevik.ExpandClickListener;
import app.fenlevik.SaveClickListener;
import app.fenlevik.TranOptClickListener;
import app.fenlevik.TranOptPopup;
import app.common.ContextUtils;
import app.common.DrawableUtils;
import app.action.CookieHelper;
import app.api2.ApiPara;
import app.library2.BookDetail;
import app.model3.ListItem;
import app.ui2.TouchEffectListener;
import app.library2.BookItemList;
import app.library2.BookListResult;
import app.library2.LibraryData;
import app.library2.LibraryDetailData;
import app.library2.LibraryResult;
import app.library2.PolicyData;
import app.library2.ConfigBase;
import app.library2.FavDataList;
import app.library2.ThemeGroupData;
import app.library2.ThemeListData;
import app.math.QuadValue;
import app.libapi.AddFavoriteRequest;
import app.libapi.GetLibUnionCaller;
import app.libapi.RemoveFavCaller;
import app.library.LibraryItem;
import app.library3.LibraryListResponse;
import model.Quota;
import app.request.AsyncHttpGetPolicy;
import app.request.AsyncHttpGetQuotaData;
import app.request.AsyncHttpGetUserData;
import app.request.LendOutTask;
import app.request.LibBookListTask;
import app.request.ReservationTask;
import app.request.UpdateUserTask;
import app.ui.select.AccountSelectView;
import app.books.ui2.FavDataController;
import app.books.ui2.ShelfFragment;
import app.analytics.AnalyticsTracker;
import app.ui.TextTintTouchListener;
import app.ui.TintTouchListener;
import app.ui.ViewAnimator;
import app.util3.AppContext;
import app.util3.UrlTemplates;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.ui2.UtilityKt;

/**
 * Detail screen for one library item of sort B, M or N. Network callbacks are static nested
 * classes that reach the fragment and activity through ActRef. Each one does nothing once
 * getRef() returns null.
 */
public class BookDtlFrag extends BookDetailFragment {

    //////////////////////////////////////////////////////////////////////
    // Inner classes

    public class TagClickListener implements View.OnClickListener {

        public TagClickListener(@NonNull ThemeListData.Theme tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View view) {

            // Opens the theme screen for the tapped chip in the current library. The tap is
            // ignored, with only a log line, when getBaseActivity() returns null or when simpLib
            // was never set from the fragment arguments.
            BookDtlAct2b act = (BookDtlAct2b) getBaseActivity();
            if (act == null) {
                Log.e("Eric-E", "PrvTagOnClickListener(): act == null");
                return;
            }

            if (simpLib == null) {
                Log.e("Eric-E", "PrvTagOnClickListener(): mSimpLib == null");
                return;
            }

            ThemeAct.start(act, simpLib, tag, true);
        }

        /**
         * The theme this chip stands for. createView builds one listener per theme in
         * prodInThemes, so each chip opens its own theme.
         */
        @NonNull
        public final ThemeListData.Theme tag;

    }

    /**
     * Handles the lend-out result. remainPoints and costPoint are used only for the
     * insufficient-points message.
     */
    public static class BorrowCaller implements LendOutTask.LendOutListener {

        /**
         * The adapter is held only weakly, so a lend request still in flight does not keep the
         * borrow options list reachable. The two point values are captured now and cannot change
         * before the answer comes back.
         */
        public BorrowCaller(BookDtlFrag frag, LibQuotaAdapter adapter, int remainPoints,
                            int costPoint) {
            actRefs = new ActRef(frag);
            pRef = new WeakReference<>(adapter);
            this.remainPoints = remainPoints;
            this.costPoint = costPoint;
        }

        @Override
        public void onSuccess(@NonNull ConfigBase prodData) {

            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;
            // A collected adapter drops the result as well, so both the fragment and the borrow
            // list must still exist before anything is shown.
            LibQuotaAdapter adapter = pRef.get();
            if (adapter == null) {
                return;
            }

            //
            // Show alert dialog.

            LoginCallback listener = new LoginCallback(this, act, frag);
            // The success dialog gets LoginCallback as its listener. The main button then switches
            // to its borrowed look at once, without waiting for user data to be loaded again.
            DialogUtils.showSimpleTextDialog(act,
                        act.getStringFormatted(R.string.borrow_success),
                        act.getStringFormatted(R.string.start_reading),
                        3, listener);

            // getView() is null once the fragment's view has been destroyed. In that case only the
            // dialog and the shelf sync time change.
            View fragView = frag.getView();
            if (fragView != null) {
                frag.showBorrowed(act, fragView);
            }

            // Every successful lend, reservation and favorite add or remove in this file calls
            // updateSyncTime.
            ShelfFragment.updateSyncTime();
        }

        @Override
        public void onError(int code, @NonNull String msg) {

            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;
            LibQuotaAdapter adapter = pRef.get();
            if (adapter == null) {
                return;
            }

            // Server codes map to replies. 500 is treated as an expired login and goes to
            // onTimeExpired. 409 shows a lent-out snackbar, 410 the maximum-borrowing dialog and
            // 411 the insufficient-points dialog. Any other code shows the server's own message in
            // a snackbar.
            switch (code) {
                case 500:
                    onTimeExpired(frag, act);
                    break;

                case 409:
                    UtilityKt.showSnackbarRes(act, frag.getView(), R.string.books_lent_out,
                            R.drawable.icon_remind_notice, false);
                    break;

                case 410:
                    DialogUtils.showSimpleTextDialog(act,
                            act.getStringFormatted(R.string.maximum_borrowing_num),
                            act.getStringFormatted(R.string.returning_books), 1, null);
                    break;

                case 411:
                    DialogUtils.showSimpleTextDialog(act,
                            act.getStringFormatted(R.string.insufficient_points),
                            act.getStringFormatted(R.string.point_alert, this.costPoint, this.remainPoints),
                            1, null);
                    break;

                default:
                    UtilityKt.showSnackbarMsg(act, frag.getView(), msg, R.drawable.icon_remind_notice);
                    break;
            }
        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final WeakReference<LibQuotaAdapter> pRef;
        public final int remainPoints;
        public final int costPoint;

    }

    /**
     * Stores the lending policy in pointData. BorrowClickListener needs pointData before it opens
     * the borrow options, and LibQuotaAdapter uses it to compute the remaining points. A failure
     * only shows a snackbar.
     */
    public static class LibStatusCaller implements AsyncHttpGetPolicy.Callback {

        public LibStatusCaller(BookDtlFrag frag) {
            actRefs = new ActRef(frag);
        }

        @Override
        public void onSuccess(@NonNull PolicyData jsonLibPolicy) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            BookDtlFrag frag = (BookDtlFrag) ref.fragment;
            // The view is not refreshed here, because the policy is read only when the borrow
            // options list is built.
            frag.pointData = jsonLibPolicy;
        }

        @Override
        public void onError(int code, @NonNull String msg) {
            // false leaves the progress dialog alone. The quota and user-data paths are the ones
            // that close it.
            showError(actRefs, msg, false);
        }

        @NonNull
        public final ActRef actRefs;

    }

    /**
     * Receives the per-library quota for this item and keeps it in quotaData for
     * updateBorrowButton, BorrowClickListener and LibQuotaAdapter.
     */
    public static class QuotaCaller implements AsyncHttpGetQuotaData.Callback {

        public QuotaCaller(BookDtlFrag frag, @NonNull String libUid) {
            actRefs = new ActRef(frag);
            this.libUid = libUid;
        }

        @Override
        public void onSuccess(@NonNull LibraryDetailData jsonLibQuota) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            // The requested libUid is passed to moveToFront before the data is stored, so
            // LibQuotaAdapter shows the rows in the order this call leaves them.
            jsonLibQuota.detailData.moveToFront(this.libUid);

            BookDtlFrag frag = (BookDtlFrag) ref.fragment;
            // The button is not redrawn from here. In this file updateBorrowButton runs only from
            // createView and UserDataCaller, and it returns early while quotaData is still null.
            frag.quotaData = jsonLibQuota;
        }

        @Override
        public void onError(int code, @NonNull String msg) {
            // true also closes the progress dialog that loadData opened, because a failed quota
            // load leaves the user-data success as the only other path that closes it.
            showError(actRefs, msg, true);
        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final String libUid;

    }

    /**
     * Fixes FragmentRef's type arguments to this screen's activity and fragment. The callbacks
     * cast ref.activity and ref.fragment back to BookDtlAct2b and BookDtlFrag before using them.
     */
    public static class ActRef extends FragmentRef<BookDtlAct2b, BookDetailFragment<?>> {

        public ActRef(BookDtlFrag frag) {
            super(frag);
        }

    }

    /**
     * Fills the bottom horizontal list from a LibBookListTask result. createView starts it only
     * for sort M, with listType "M".
     */
    public static class BtmBookCaller implements LibBookListTask.LibBookListListener {

        public BtmBookCaller(BookDtlFrag frag, @NonNull String listType) {
            this.actRefs = new ActRef(frag);
            this.listType = listType;
        }

        @Override
        public void onSuccess(@NonNull BookListResult jsonBookList,
                              boolean hasMore,
                              @NonNull Quota query) {

            FragmentRef.RefPair ref = this.actRefs.getRef();
            if (ref == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;
            View fragView = frag.getView();
            if (fragView == null) {
                return;
            }

            // An empty result skips all of this, so the bottom list section is never made visible
            // by this callback.
            if (jsonBookList.books.size() > 0) {
                View llBtmBookList = fragView.findViewById(R.id.llBtmBookList1);
                llBtmBookList.setVisibility(View.VISIBLE);
                RecyclerView recyclerView = llBtmBookList.findViewById(R.id.rvBtmBookList);

                // DtlBookListAdapter is a non-static inner class, so it must be created through
                // frag. showMore is false here, unlike the list built for sort B.
                BookDtlFrag.DtlBookListAdapter adapter = frag.new DtlBookListAdapter(act, this.listType,
                        jsonBookList.books, false);

                recyclerView.setAdapter(adapter);
                LinearLayoutManager llm = new LinearLayoutManager(act.getLocalizedContext());
                llm.setOrientation(RecyclerView.HORIZONTAL);
                recyclerView.setLayoutManager(llm);
                // Keeps up to 30 scrolled-off item views bound, so scrolling back and forth across
                // a long horizontal list does not rebind them.
                recyclerView.setItemViewCacheSize(30);

                TextView btnMore = llBtmBookList.findViewById(R.id.tvMore);
                btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LibraryItem lib = frag.simpLib;
                        BookDetail.BookDetailInfo bookInfo = frag.bookData;
                        String sort = bookInfo.sort;
                        String category = bookInfo.mainCategory;
                        String category1 = bookInfo.subCategory;
                        String name = bookInfo.bookName;
                        // The tracker fills in the library and sort. The category, subcategory and
                        // book name are then put in with plain String.replace, which throws on a
                        // null replacement, so all three must be non-null.
                        String path = AnalyticsTracker.fillTemplate(
                                "[libName]/書城/[sortName]/歷史期數/[cateName]/[subCateName]/[bookName]", lib, sort)
                                .replace("[cateName]", category)
                                .replace("[subCateName]", category1)
                                .replace("[bookName]", name);
                        reportSource(frag, "歷史期數", path);

                        // Opens the catalog with the library and this book, slides it in from the
                        // right, and finishes this detail screen so the catalog replaces it
                        // instead of being stacked on it.
                        Activity activity = act;
                        Intent intent = new Intent(activity, MagPassCatalogAct2b.class);
                        intent.putExtra("simpLib", frag.simpLib);
                        intent.putExtra("bookDtlData", frag.bookData);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(com.radaee.viewlib.R.anim.translate_in_from_right_500,
                                com.radaee.viewlib.R.anim.translate_out_to_left_500);
                        act.finish();
                    }
                });
                btnMore.setOnTouchListener(new TextTintTouchListener(0xAAFFFFFF));

            }
        }

        @Override
        public void onError(int code, @NonNull String msg) {
            // false leaves any progress dialog as it is, since this list is extra content and not
            // part of the loading that loadData started.
            showError(this.actRefs, msg, false);
        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final String listType;
    }

    /**
     * Stores the user's current loans in userData, redraws the borrow button and closes the
     * progress dialog.
     */
    public static class UserDataCaller implements AsyncHttpGetUserData.Callback {

        public UserDataCaller(BookDtlFrag frag) {
            actRefs = new ActRef(frag);
        }

        @Override
        public void onSuccess(@NonNull LibraryData data) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;
            // With userData set, hasBorrowed can now tell whether this item is already on loan, so
            // the button is redrawn. If quotaData has not arrived yet, updateBorrowButton returns
            // without changing anything.
            frag.userData = data;
            if (frag.getView() != null) {
                frag.updateBorrowButton(act, frag.getView());
            }
            act.presenter.dismiss();
        }

        @Override
        public void onError(int code, @NonNull String msg) {
            showError(actRefs, msg, true);
        }

        @NonNull
        public final ActRef actRefs;

    }

    /**
     * Checks isFavorite off the main thread. A yes turns the favorite button on. A no schedules a
     * PresenterRunnable 200 ms later with the current attempt count, and retries stop once the
     * count reaches 50.
     */
    public static class CheckFavTask extends AsyncTask<Void, Void, Boolean> {

        public CheckFavTask(BookDtlFrag frag, int times) {
            actRefs = new ActRef(frag);
            mTimes = times;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Boolean hasFav;

            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                Log.e("Eric-E", "PrvAsyncCheckFavorite.doInBackground(): ref == null");
                // A lost fragment forces the count up to the cap of 50, so this run can never
                // schedule another attempt.
                this.mTimes = 50;
                hasFav = Boolean.FALSE;
            }
            else {
                // mTimes starts at the constructor's value and grows by one per run. A task built
                // with 0 leaves it at 1 after this line.
                this.mTimes++;

                BookDtlFrag frag = (BookDtlFrag) ref.fragment;
                BookDtlAct2b act = (BookDtlAct2b) ref.activity;

                // isFavorite is called on the background thread and reads the favorites
                // controller's lists from there.
                hasFav = frag.isFavorite(act);
            }

            return hasFav;
        }

        @Override
        public void onPostExecute(Boolean hasFav) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                Log.e("Eric-E", "PrvAsyncCheckFavorite.onPostExecute(): ref == null");
            }
            else if (hasFav == null || !hasFav) {
                int times = this.mTimes;
                if (times < 50) {
                    BookDtlFrag frag = (BookDtlFrag) ref.fragment;
                    // new Handler() binds to the thread running onPostExecute, which for AsyncTask
                    // is the main thread, so the next attempt starts there after 200 ms.
                    PresenterRunnable runnable = new PresenterRunnable(frag, times);
                    Handler handler = new Handler();
                    handler.postDelayed(runnable, 200L);
                }
                else {
                    Log.e("Eric-E", "PrvAsyncCheckFavorite.onPostExecute(): mTimes = " + this.mTimes);
                }
            }
            else {
                BookDtlFrag frag = (BookDtlFrag) ref.fragment;
                BookDtlAct2b act = (BookDtlAct2b) ref.activity;
                View view = frag.getView();

                // view may be null if the view was destroyed while the check ran. setFavoriteState
                // then only logs.
                frag.setFavoriteState(act, view, true);
            }
        }

        @NonNull
        public final ActRef actRefs;
        public int mTimes;

    }

    /**
     * On a successful remove, shows a snackbar, deletes the book from the local favorites of the
     * account's businessId and account pair, turns the button off and updates the shelf sync time.
     */
    public static class DelFavCaller implements RemoveFavCaller.RemoveFavCallback {

        public DelFavCaller(BookDtlFrag frag, @NonNull AccountInfo account) {
            actRefs = new ActRef(frag);
            this.accountInfo = account;
        }

        @Override
        public void onFavRemoved(@NonNull ConfigBase prodData) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;

            UtilityKt.showSnackbarRes(act, frag.getView(), R.string.collection_deleted, R.drawable.icon_remind_login);

            FavDataController favDataCtl = act.app.getHelper();
            // The local list is keyed by businessId and account, the same pair that isFavorite
            // looks up, so the button and the stored list stay in step.
            favDataCtl.removeFav(this.accountInfo.businessId, this.accountInfo.account, frag.bookData);
            frag.setFavoriteState(act, frag.getView(), false);

            ShelfFragment.updateSyncTime();
        }

        @Override
        public void handleCanceled(int code, @NonNull String msg) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                Log.e("Eric-E", "PrvHttpApiDelRemFavCaller.onError(): ref == null");
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;

            // 500 starts the log-in-again flow. Every other code shows the server's message.
            switch (code) {
                case 500:
                    onTimeExpired(frag, act);
                    break;

                default:
                    UtilityKt.showSnackbarMsg(act, frag.getView(), msg, R.drawable.icon_remind_notice);
                    break;
            }

        }

        @Override
        public void logInfo(@NonNull String msg) {
            // Only logs the message. The button and the local list are left unchanged.
            Log.e("Eric-E", "PrvHttpApiDelRemFavCaller.onCanceled(): msg = " + msg);
        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final AccountInfo accountInfo;

    }

    /**
     * On a successful add, records the book locally as a pending favorite and turns the button on.
     * Failures are mapped to snackbars or to the log-in-again flow.
     */
    public static class AddFavCaller implements AddFavoriteRequest.AddFavoriteListener {

        public AddFavCaller(BookDtlFrag frag, @NonNull AccountInfo account) {
            actRefs = new ActRef(frag);
            this.accountInfo = account;
        }

        @Override
        public void onAddFavoriteSuccess(@NonNull ConfigBase prodData) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;

            UtilityKt.showSnackbarRes(act, frag.getView(), R.string.added_collection, R.drawable.icon_remind_login);

            FavDataController favDataCtl = act.app.getHelper();
            String libUid = this.accountInfo.businessId;
            String acct = this.accountInfo.account;
            BookDetail.BookDetailInfo bookInfo = frag.bookData;

            // The entry copies the name, item id, book id, sort and cover from bookData. addDate
            // is today's date in the app's shared date format.
            Date date = new Date();
            FavDataList.FavData entry = new FavDataList.FavData();
            entry.bookName = bookInfo.bookName;
            entry.itemsId = bookInfo.itemsId;
            entry.fid = bookInfo.bookId;
            entry.sort = bookInfo.sort;
            entry.coverUrl = bookInfo.cover;
            entry.addDate = AppContext.dateFormatter.dateFormat.format(date);
            // The entry goes in through addPending, not straight into the synced list, under the
            // same businessId and account pair that isFavorite checks.
            favDataCtl.addPending(libUid, acct, entry);
            frag.setFavoriteState(act, frag.getView(), true);

            ShelfFragment.updateSyncTime();
        }

        @Override
        public void handleCanceled(int code, @NonNull String msg) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                Log.e("Eric-E", "PrvHttpApiPostAddFavCaller.onError(): ref == null");
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;

            // 500 is treated as an expired login. 407 means the favorites limit is reached. Any
            // other code shows the server's message.
            switch (code) {
                case 500:
                    onTimeExpired(frag, act);
                    break;

                case 407:
                    UtilityKt.showSnackbarRes(act, frag.getView(), R.string.collection_limit, R.drawable.icon_remind_notice);
                    break;

                default:
                    UtilityKt.showSnackbarMsg(act, frag.getView(), msg, R.drawable.icon_remind_notice);
                    break;
            }

        }

        @Override
        public void logInfo(@NonNull String msg) {
            Log.e("Eric-E", "PrvHttpApiPostAddFavCaller.onCanceled(): msg = " + msg);
        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final AccountInfo accountInfo;
    }

    /**
     * After the union library list loads, opens the library selection screen with the library uid,
     * the list and mode. mode is 1 when the load came from a log-in prompt and 2 when it came from
     * logging out through the account selector.
     */
    public static class LibUnionCaller implements GetLibUnionCaller.GetLibUnionCallback {

        public LibUnionCaller(BookDtlFrag frag, @NonNull LibraryItem simpLib, int mode) {
            actRefs = new ActRef(frag);
            this.lib = simpLib;
            this.mode = mode;
        }

        @Override
        public void onUnionLoaded(@NonNull LibraryListResponse jsonLibByLoc) {

            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            SelUnionLibAct.start(ref.activity, this.lib.uid, jsonLibByLoc, this.mode);
        }

        @Override
        public void handleCanceled(int code, @NonNull String msg) {
            // A failure only shows the message. The progress dialog is left as it is.
            showError(actRefs, msg, false);
        }

        @Override
        public void logInfo(@NonNull String msg) {
            Log.e("Eric-E", "PrvHttpApiGetLibUnion1Caller.onCanceled(): msg = " + msg);
        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final LibraryItem lib;
        public final int mode;

    }

    /**
     * libUid is reused when the reservation is retried after an email update.
     */
    public static class ReserveCaller implements ReservationTask.ReservationListener {

        /**
         * As in BorrowCaller, the adapter is held weakly, and both it and the fragment must still
         * exist for a result to be shown.
         */
        public ReserveCaller(BookDtlFrag frag, LibQuotaAdapter adapter, @NonNull String libUid) {
            actRefs = new ActRef(frag);
            pRef = new WeakReference<>(adapter);
            this.libUid = libUid;
        }

        @Override
        public void onSuccess(@NonNull ConfigBase prodData) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            LibQuotaAdapter adapter = pRef.get();
            if (adapter == null) {
                return;
            }

            // A successful reservation only shows a snackbar. Unlike a lend, the main button keeps
            // its current state.
            UtilityKt.showSnackbarRes(ref.activity, ((BookDtlFrag) ref.fragment).getView(),
                    R.string.reserve_alert2, R.drawable.icon_remind_login);
            ShelfFragment.updateSyncTime();
        }

        @Override
        public void onError(int code, @NonNull String msg) {

            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                return;
            }

            LibQuotaAdapter adapter = pRef.get();
            if (adapter == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;

            // 201 means already reserved and 500 an expired login. 408 and 409 are the two
            // reservation limits. 410 asks for an email address. Anything else shows the server's
            // message under the reserve_alert title.
            switch (code) {
                case 201:
                    DialogUtils.showSimpleTextDialog(act,
                            act.getStringFormatted(R.string.already_reserved),
                            act.getStringFormatted(R.string.reserved_borrow_already), 1, null);
                    break;

                case 500:
                    onTimeExpired(frag, act);
                    break;

                case 408:
                    DialogUtils.showSimpleTextDialog(act,
                            act.getStringFormatted(R.string.reservation_limit), "", 1, null);
                    break;
                case 409:
                    DialogUtils.showSimpleTextDialog(act,
                            act.getStringFormatted(R.string.reservation_limit_book), "", 1, null);
                    break;

                case 410:
                    String sTitleReserve = act.getStringFormatted(R.string.reserve_alert);
                    String sTitle = sTitleReserve + act.getStringFormatted(R.string.reserve_alert1);
                    String hint = "";

                    // The entered text must be non-empty and match Patterns.EMAIL_ADDRESS.
                    // Otherwise a format snackbar is shown and no request is sent.
                    DialogUtils.showTextDialog(act, sTitle, null, hint, null,
                            3,
                            new DialogUtils.DialogCallbackAdapter() {
                                @Override
                                public void onEnter(@Nullable final String text) {
                                    if (text != null && !TextUtils.isEmpty(text)
                                            && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {

                                        // With no network the prompt closes and nothing is sent,
                                        // with no message.
                                        if (ContextUtils.isNetworkAvailable(adapter.act)) {
                                            AccountInfo accountInfo = adapter.accountInfo;
                                            // The stored password goes out as both the old and the
                                            // new value, so the request carries the entered email
                                            // while the password stays the same.
                                            String oldPwd = accountInfo.password;
                                            String newPwd = oldPwd;
                                            UpdUserDataCaller caller = new UpdUserDataCaller(adapter.getFrag(), adapter, libUid);
                                            UpdateUserTask.startUpdateUser(adapter.act, adapter.lib.uid, accountInfo.account,
                                                    text, oldPwd, newPwd, accountInfo.cookieValue, caller);
                                        }
                                    } else {
                                        UtilityKt.showSnackbarRes(act, frag.getView(), R.string.correct_email_format, R.drawable.icon_remind_notice);
                                    }
                                }
                            });
                    break;

                default:
                    String title = act.getStringFormatted(R.string.reserve_alert);
                    DialogUtils.showSimpleTextDialog(act, title, msg, 1, null);
                    break;
            }

        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final WeakReference<LibQuotaAdapter> pRef;
        @NonNull
        public final String libUid;

    }

    /**
     * Handles taps on the main borrow button. When logged in and all three data sets are present,
     * it slides up a list of the libraries that can lend this item. When logged out, it first
     * offers to log in.
     */
    public class BorrowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            BookDtlAct2b act = (BookDtlAct2b) getBaseActivity();
            if (act == null) {
                Log.e("Eric-E", "PrvTvGetOnClickListener(): act == null");
                return;
            }

            // If any of userData, quotaData or pointData is missing, loadData's requests are still
            // running or have failed, so the tap only asks the user to wait.
            if (simpLib.isLoggedIn(act.app)) {
                if (userData == null || quotaData == null || pointData == null) {
                    UtilityKt.showSnackbarRes(act, getView(), R.string.please_wait_a_moment, R.drawable.icon_remind_notice);
                    return;
                }

                // An item already on loan, or a quota list with no entries, makes the tap do
                // nothing.
                if (!hasBorrowed(act) && quotaData.detailData.size() != 0) {

                    // Open the borrow options list.

                    LibraryDetailData quota = quotaData;
                    PolicyData policy = pointData;
                    BookDtlAct2b act2 = (BookDtlAct2b) getBaseActivity();
                    if (act2 != null) {
                        LibraryItem lib;
                        // For a union library the list is built for the member library the user
                        // can access. If getAccessibleLibUid finds none, the tap ends here.
                        if (simpLib.isUnion2()) {
                            String libUid = simpLib.getAccessibleLibUid(act2.app);
                            if (libUid == null) {
                                Log.e("Eric-E", "openBorrowView(): libUid == null");
                                return;
                            }
                            lib = LibraryResult.accountOf(act2.app, libUid);
                        } else {
                            lib = simpLib;
                        }

                        // The adapter is built from the data as it is now. A later reload replaces
                        // quotaData and pointData but does not change a list that is already open.
                        LibQuotaAdapter adapter = new LibQuotaAdapter(act2, lib, bookData, act2.decideSort2(),
                                quota, policy);
                        // One TranOptPopup is created for each fragment and reused on later taps.
                        if (tranOptPopup == null) {
                            tranOptPopup = new TranOptPopup(BookDtlFrag.this);
                        }

                        TranOptPopup popup = tranOptPopup;
                        ViewGroup rootView = (ViewGroup) popup.owner.getView();
                        if (rootView != null) {
                            LocaleActivity baseAct = popup.owner.getBaseActivity();
                            if (baseAct != null) {
                                // Any panel left from an earlier tap is removed first, so at most
                                // one rlTranOpt is attached to the root view.
                                popup.closing = false;
                                RelativeLayout oldLayout = rootView.findViewById(R.id.rlTranOpt);
                                if (oldLayout != null) {
                                    rootView.removeView(oldLayout);
                                }

                                RelativeLayout rlTranOpt = (RelativeLayout) baseAct.getThemedInflater()
                                        .inflate(R.layout.v3_rl_book_dtl_tran_opt, rootView, false);
                                RecyclerView rvTranOpt = rlTranOpt.findViewById(R.id.rvTranOpt);
                                // The list gets half the screen height. A 2000 px tall display
                                // gives a 1000 px list.
                                new ViewAnimator(rvTranOpt).setHeight(ContextUtils.getDisplayMetrics(baseAct).heightPixels / 2);
                                rvTranOpt.setLayoutManager(new LinearLayoutManager(baseAct.getLocalizedContext()));
                                rvTranOpt.setAdapter(adapter);
                                rootView.addView(rlTranOpt);
                                ViewAnimator.fadeIn(rlTranOpt, -1L);
                                ViewAnimator.animateIn(rvTranOpt, -1L, null,
                                        com.radaee.viewlib.R.anim.translate_in_from_bottom_500);
                                // Taps on the panel's own background go to TranOptClickListener
                                // with this popup.
                                rlTranOpt.setOnClickListener(new TranOptClickListener(popup));
                            }
                        }
                    }
                }
            } else {
                // When logged out and the user confirms, a union library first loads its member
                // libraries so one can be picked (mode 1). Any other library goes straight to the
                // log-in screen.
                ContextUtils.showConfirm(act, act.getStringFormatted(R.string.log_in_alert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (simpLib.isUnion2()) {
                            BookDtlFrag frag = BookDtlFrag.this;
                            LibraryItem lib = frag.simpLib;
                            GetLibUnionCaller.fetchUnion(act, lib.uid,
                                    new LibUnionCaller(frag, lib, 1));
                        } else {
                            CookieHelper.startLogin(act, simpLib, 0, false);
                        }
                    }
                }, null);
            }
        }

    }

    /**
     * Toggles the favorite for the logged-in account. It sends a remove when isFavorite says the
     * book is already saved, and otherwise sends an add and logs an add_to_favorites event.
     */
    public class FavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            BookDtlAct2b act = (BookDtlAct2b) getBaseActivity();
            if (act == null) {
                Log.e("Eric-E", "PrvLlFavOnClickListener(): act == null");
                return;
            }

            if (simpLib.isLoggedIn(act.app)) {

                // For a union library this is the accessible member library. If there is none, the
                // tap is ignored.
                String libUid2 = getLibUid(act.app);
                if (libUid2 == null) {
                    Log.w("Eric-W", "PrvLlFavOnClickListener(): libUid == null");
                    return;
                }

                AccountInfo accountInfo = act.app.getAccount(libUid2);
                String hint = act.getStringFormatted(R.string.please_wait_a_moment);
                if (isFavorite(act)) {
                    DelFavCaller caller = new DelFavCaller(BookDtlFrag.this, accountInfo);
                    RemoveFavCaller.removeFavorite(act, accountInfo, BookDtlFrag.this.bookData.itemsId, caller, hint);
                } else {
                    AddFavCaller caller = new AddFavCaller(BookDtlFrag.this, accountInfo);
                    // The analytics event is sent as soon as the add is requested, before the
                    // server answers. It names the account's library, looked up by libUid2, not
                    // simpLib.
                    AddFavoriteRequest.addFavorite(act, accountInfo, BookDtlFrag.this.bookData.itemsId, caller, hint);

                    BookDtlFrag frag = BookDtlFrag.this;
                    BaseActivity act2 = (BookDtlAct2b) frag.getBaseActivity();
                    if (act2 == null) {
                        Log.e("Eric-E", "prvFaEventAddToFav(): act == null");
                    }
                    else {
                        LibraryItem lib = LibraryResult.accountOf(act2.app, libUid2);
                        BookDetail.BookDetailInfo prodData = frag.bookData;
                        String sort = prodData.sort;
                        String name = prodData.bookName;
                        String itemName = UrlTemplates.buildTemplate("[libName]/[sortName]/[bookName]", lib, sort);
                        itemName = itemName.replace("[bookName]", name);
                        BaseActivity.logEventParam(act2.app, act2.analytics, "add_to_favorites", "item_name", itemName);
                    }

                }
            } else {
                ContextUtils.showConfirm(act, act.getStringFormatted(R.string.log_in_alert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (simpLib.isUnion2()) {
                            BookDtlFrag frag = BookDtlFrag.this;
                            LibraryItem lib = frag.simpLib;
                            GetLibUnionCaller.fetchUnion(act, lib.uid,
                                    new LibUnionCaller(frag, lib, 1));
                        } else {
                            CookieHelper.startLogin(act, simpLib, 0, false);
                        }
                    }
                }, null);
            }
        }

    }

    /**
     * Reacts to the account selector shown for union libraries. It opens a login dialog whose
     * confirm button forgets the stored library login, clears the loaded data and, half a second
     * later, reopens library selection in mode 2.
     */
    public class HolderCallback implements AccountSelectView.OnSelectListener {

        @Override
        public void onSelect() {

            if (simpLib == null) {
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) getBaseActivity();
            if (act == null) {
                return;
            }

            DialogInterface.OnClickListener listener = new ConfirmDialogListener(this, act);
            CookieHelper.openLoginDialog(act, simpLib, listener);
        }

        public class ConfirmDialogListener implements DialogInterface.OnClickListener {

            public final HolderCallback holder;
            public final BookDtlAct2b act;


            public ConfirmDialogListener(HolderCallback holder, BookDtlAct2b act) {
                this.holder = holder;
                this.act = act;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (simpLib != null) {
                    // Removes the stored library login first, then unbinds the selector so it no
                    // longer shows an account.
                    CookieHelper.removeLibrary(act, act.app.getPrefs(), simpLib);
                    AccountSelectView selectView = floatView;
                    if (selectView != null) {
                        selectView.bind(null);
                    }

                    Handler handler = new Handler();
                    // The union list is fetched 500 ms later through DelayedOpenRunnable, not
                    // right away.
                    handler.postDelayed(new DelayedOpenRunnable(this), 500L);

                    // With all three fields cleared, BorrowClickListener answers taps with the
                    // wait message until they are loaded again.
                    quotaData = null;
                    userData = null;
                    pointData = null;

                }
            }

            /**
             * Keeps the confirm listener only for its activity. When run, it fetches the union
             * list for the current simpLib with mode 2.
             */
            public class DelayedOpenRunnable implements Runnable {

                public final HolderCallback.ConfirmDialogListener listener;

                public DelayedOpenRunnable(HolderCallback.ConfirmDialogListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    BookDtlFrag frag = BookDtlFrag.this;
                    LibraryItem lib = frag.simpLib;
                    GetLibUnionCaller.fetchUnion(listener.act, lib.uid,
                            new LibUnionCaller(frag, lib, 2));

                }

            }

        }

    }

    /**
     * Finishes the email update started from ReserveCaller's 410 prompt. On success it sends the
     * reservation again, and on failure it shows the same messages as the other callbacks.
     */
    public static class UpdUserDataCaller implements UpdateUserTask.UpdateUserListener {

        public UpdUserDataCaller(BookDtlFrag frag, BookDtlFrag.LibQuotaAdapter adapter,
                                 @NonNull String libUid) {
            actRefs = new ActRef(frag);
            pUserRef = new WeakReference<>(adapter);
            this.libUid = libUid;
        }

        @Override
        public void onSuccess(@NonNull ConfigBase prodData) {
            // Only the fragment's presence is checked here. The weakly held adapter supplies
            // everything reserveBook needs.
            if (actRefs.getRef() == null) {
                return;
            }

            LibQuotaAdapter adapter = pUserRef.get();
            if (adapter == null) {
                return;
            }

            // Once the user data update succeeds, the reservation is sent again for the same libUid.
            LibQuotaAdapter.reserveBook(adapter, libUid);
        }

        @Override
        public void onError(int code, @NonNull String msg) {
            FragmentRef.RefPair ref = actRefs.getRef();
            if (ref == null) {
                Log.e("Eric-E", "PrvAsyncHttpPutUpdUserDataCaller.onError(): ref == null");
                return;
            }

            BookDtlAct2b act = (BookDtlAct2b) ref.activity;
            BookDtlFrag frag = (BookDtlFrag) ref.fragment;

            switch (code) {
                case 500:
                    onTimeExpired(frag, act);
                    break;

                default:
                    UtilityKt.showSnackbarMsg(act, frag.getView(), msg, R.drawable.icon_remind_notice);
                    break;
            }

        }

        @NonNull
        public final ActRef actRefs;
        @NonNull
        public final WeakReference<BookDtlFrag.LibQuotaAdapter> pUserRef;
        @NonNull
        public final String libUid;

    }

    //////////////////////////////////////////////////////////////////////
    // Inner class members

    public class LibQuotaAdapter extends RecyclerView.Adapter {

        /**
         * Only the policy entry whose uid equals lib.uid is kept, and if several match, the last
         * one wins. With no match, pointRule and pointState stay null and rows that cost points
         * show 0 remaining points.
         */
        public LibQuotaAdapter(BookDtlAct2b act, @NonNull LibraryItem lib,
                               @NonNull BookDetail.BookDetailInfo bookData,
                               @NonNull String libType,
                               @NonNull LibraryDetailData jsonLibQuota,
                               @NonNull PolicyData jsonLibPolicy) {
            this.act = act;
            this.lib = lib;
            this.bookData = bookData;
            this.libType = libType;
            this.quotaList = jsonLibQuota.detailData;

            Iterator iterator = jsonLibPolicy.policyData.iterator();
            while (iterator.hasNext()) {
                PolicyData.PolicyItem item = (PolicyData.PolicyItem) iterator.next();
                if (this.lib.uid.equals(item.uid)) {
                    this.pointRule = item;
                    this.pointState = jsonLibPolicy.userPolicyData;
                }
            }

            // The account is looked up for lib. For a union library that is the accessible member
            // library that BorrowClickListener picked.
            this.accountInfo = act.app.getAccount(this.lib.uid);
        }

        /**
         * Only when the row's library is itself a union library, saves the account's businessId
         * under that library's union login key.
         */
        public static void rememberUnionLib(LibQuotaAdapter adapter, LibraryDetailData.DetailItem item) {
            LibraryItem lib = LibraryResult.accountOf(adapter.act.app, item.uid);
            if (lib.isUnion2()) {
                adapter.act.app.saveString(App.unionLoginKey(lib.uid), adapter.accountInfo.businessId);
            }
        }

        /**
         * usePoint "Y" means a point borrow and any other value a collection borrow. It selects
         * the analytics labels and is passed unchanged to LendOutTask. With no network, nothing is
         * logged or sent.
         */
        public static void borrowBook(LibQuotaAdapter adapter, LibraryDetailData.DetailItem item, int remainPoints,
                                      String usePoint) {
            if (ContextUtils.isNetworkAvailable(adapter.act)) {
                String itemLibUid = item.uid;
                LibraryItem itemLib = LibraryResult.accountOf(adapter.act.app, itemLibUid);
                String action = usePoint.equals("Y") ? "點數借閱" : "館藏借閱";
                BookDetail.BookDetailInfo info = adapter.bookData;
                String path = UrlTemplates.buildTemplate("[libName]/[sortName]/[bookName]", itemLib, info.sort)
                        .replace("[bookName]", info.bookName);
                adapter.act.logBorrowEvent(action, path);

                String label = usePoint.equals("Y") ? "借閱 - 點數借閱" : "借閱 - 館藏借閱";
                BookDtlFrag.sendBookEvent(adapter.act.app, adapter.lib, adapter.bookData, label);

                AccountInfo accountInfo = adapter.accountInfo;
                // Two library ids go out: the account's library (adapter.lib.uid) and the row's
                // lending library (item.uid), together with the item id and libType.
                LendOutTask.sendLendOut(adapter.act, adapter.lib.uid, accountInfo.account, item.uid,
                        adapter.bookData.itemsId, adapter.libType, usePoint, accountInfo.cookieValue,
                        new BorrowCaller(adapter.getFrag(), adapter, remainPoints, item.costPoint));
            }
        }

        /**
         * Unlike borrowBook, the reserve event is logged before the network check, so it is logged
         * even when offline, when nothing is sent. UpdUserDataCaller also calls this to send the
         * reservation again after an email update.
         */
        public static void reserveBook(LibQuotaAdapter adapter, String libUid) {
            LibraryItem itemLib = LibraryResult.accountOf(adapter.act.app, libUid);
            BookDetail.BookDetailInfo info = adapter.bookData;
            String path = UrlTemplates.buildTemplate("[libName]/[sortName]/[bookName]", itemLib, info.sort)
                    .replace("[bookName]", info.bookName);
            adapter.act.logBorrowEvent("預約借閱", path);

            if (ContextUtils.isNetworkAvailable(adapter.act)) {
                AccountInfo accountInfo = adapter.accountInfo;
                ReservationTask.sendReservation(adapter.act, adapter.lib.uid, accountInfo.account, libUid,
                        adapter.bookData.itemsId, adapter.libType, accountInfo.cookieValue,
                        new ReserveCaller(adapter.getFrag(), adapter, libUid));
            }
        }

        @Override
        public int getItemCount() {
            // One row per library in the quota list, in the order QuotaCaller left it.
            return this.quotaList.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {
            LayoutInflater inflater = act.getThemedInflater();
            View view = inflater.inflate(R.layout.ll_quota_list_item, parent, false);

            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder vh = (ItemViewHolder) holder;

            // Nothing is bound while the quota list is empty.
            if (this.quotaList.size() == 0) {
                // Do nothing.
            } else {
                final LibraryDetailData.DetailItem jsonLibQuotaList = (LibraryDetailData.DetailItem) this.quotaList.get(position);
                final View itemView = vh.itemView;

                {
                    TextView tv = itemView.findViewById(R.id.tvLibName);
                    tv.setText(jsonLibQuotaList.libName);
                }

                {
                    // A null or blank expiry date hides the line. Otherwise the trimmed value is
                    // appended to the authorization_time_limits label, so " X " is shown as the
                    // label followed by X.
                    TextView tv = itemView.findViewById(R.id.tvExpireDate);
                    String text = jsonLibQuotaList.expireDate;
                    if (text == null) {
                        tv.setVisibility(View.GONE);
                    } else {
                        text = text.trim();
                        if (text.isEmpty()) {
                            tv.setVisibility(View.GONE);
                        } else {
                            tv.setVisibility(View.VISIBLE);
                            text = this.act.getStringFormatted(R.string.authorization_time_limits) + text;
                            tv.setText(text);
                        }
                    }
                }

                // A row shows the quota and lend sections only when its lendNum is above 0.
                boolean hasQuota = jsonLibQuotaList.lendNum > 0;

                if (hasQuota) {
                    itemView.findViewById(R.id.llQuotaDesc).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.llLendOut).setVisibility(View.VISIBLE);

                    int remainBooks = jsonLibQuotaList.quota;
                    TextView tvQuota = itemView.findViewById(R.id.tvQuotaDesc);
                    tvQuota.setText(this.act.getStringFormatted(R.string.available_books, remainBooks));

                    TextView tvLendNum = itemView.findViewById(R.id.tvLendNumDesc);
                    String text = this.act.getStringFormatted(R.string.available_books_maximum_books, jsonLibQuotaList.lendNum);
                    tvLendNum.setText(text);

                    {
                        TextView tvLendTime = itemView.findViewById(R.id.tvLendTimeDesc);
                        text = formatKeepTime(jsonLibQuotaList.lendTime);
                        tvLendTime.setText(text);
                    }

                    TextView button = itemView.findViewById(R.id.tvLendOut);
                    // The button reads borrow when copies remain (quota above 0) or when the
                    // library type is free, and reserve when quota is 0. The click goes to the
                    // package-level BorrowClickListener, not the inner class of the same name.
                    if (remainBooks > 0 || CookieHelper.isFree(this.libType)) {
                        String text2 = this.act.getStringFormatted(R.string.borrow_library);
                        button.setText(text2);
                    } else {
                        String text2 = this.act.getStringFormatted(R.string.reserve_borrow);
                        button.setText(text2);
                    }

                    button.setOnClickListener(new app.books.ui.BorrowClickListener(this, jsonLibQuotaList, button));
                    TouchListenerBinder.attachTouchListener(AppContext.tintColor, button);
                } else {
                    itemView.findViewById(R.id.llQuotaDesc).setVisibility(View.GONE);
                    itemView.findViewById(R.id.llLendOut).setVisibility(View.GONE);
                }

                boolean hasPointBorrow = false;
                // Remaining points are the rule's point total minus used points, and only when
                // used is below the total. Point 10 and usedPoint 3 give 7. usedPoint 10 or more
                // leaves remainPoints at its old value, which is 0 unless an earlier bind set it.
                if (this.pointRule != null && this.pointState != null) {
                    int onePerYear = this.pointRule.point;
                    int usedPoint = this.pointState.usedPoint;
                    if (usedPoint < onePerYear) {
                        int remainPoint = onePerYear - usedPoint;
                        this.remainPoints = remainPoint;
                    }
                }

                // Point borrowing is offered whenever the row costs more than 0 points, whether or
                // not the quota section is shown.
                hasPointBorrow = jsonLibQuotaList.costPoint > 0;

                if (hasPointBorrow) {
                    itemView.findViewById(R.id.llRemainPointDesc).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.llLendOutPoint).setVisibility(View.VISIBLE);

                    TextView tv = itemView.findViewById(R.id.tvPLendTimeDesc);
                    String text = formatKeepTime(jsonLibQuotaList.pLendTime);
                    tv.setText(text);

                    TextView tvRemainPoint = itemView.findViewById(R.id.tvRemainPointDesc);
                    text = this.act.getStringFormatted(R.string.available_points_month, this.remainPoints);

                    tvRemainPoint.setText(text);

                    TextView tvLendOutPoint = itemView.findViewById(R.id.tvLendOutPoint);
                    tvLendOutPoint.setOnClickListener(new PointBorrowClickListener(this, jsonLibQuotaList));
                } else {
                    itemView.findViewById(R.id.llRemainPointDesc).setVisibility(View.GONE);
                    itemView.findViewById(R.id.llLendOutPoint).setVisibility(View.GONE);
                }

                // Only the last row, where position is at least size minus 1, shows the padding
                // view at height_16. All other rows hide it.
                int lastIndex = this.quotaList.size() - 1;
                View vPadding = itemView.findViewById(R.id.vPadding);
                if (vPadding != null) {
                    if (position >= lastIndex) {
                        vPadding.setVisibility(View.VISIBLE);
                        ViewAnimator animator = new ViewAnimator(vPadding);
                        animator.setHeight(this.act.getDimenPixels(R.dimen.height_16));
                    } else {
                        vPadding.setVisibility(View.GONE);
                    }
                } else {
                    Log.e("Eric-E", "prvOnBindViewHolderVPadding(): vPadding == null");
                }

            }
        }

        /**
         * 24 hours or more is shown in whole days, rounded down: 47 gives keep_days with 1 and 48
         * gives 2. Less than 24, for example 5, uses keep_hrs with 5.
         */
        public final String formatKeepTime(int hours) {
            final String result;
            if (hours >= 24) {
                int days = hours / 24;
                result = this.act.getStringFormatted(R.string.keep_days, days);
            } else {
                result = this.act.getStringFormatted(R.string.keep_hrs, hours);
            }
            return result;
        }

        /**
         * Lets the static helpers and callbacks reach the fragment that owns this adapter.
         */
        public BookDtlFrag getFrag() {
            return BookDtlFrag.this;
        }

        /**
         * Set in onBindViewHolder and shared by every row of this adapter, not kept per row.
         */
        public int remainPoints = 0;
        @NonNull
        public final BookDtlAct2b act;
        @NonNull
        public final LibraryItem lib;
        @NonNull
        public final BookDetail.BookDetailInfo bookData;
        @NonNull
        public final String libType;
        @NonNull
        public final LibraryDetailData.DetailList quotaList;
        /**
         * Null when no policy entry matches lib.uid. The same holds for pointState.
         */
        public PolicyData.PolicyItem pointRule;
        public PolicyData.UserPolicyData pointState;
        @NonNull
        public final AccountInfo accountInfo;

    } // class LibQuotaAdapter

    /**
     * Adapter for the bottom horizontal book list. Taps arrive in handleClick, and listType is
     * passed on to the screen that opens.
     */
    public class DtlBookListAdapter extends app.ui2.BookListAdapter<BookDtlAct2b> {

        public DtlBookListAdapter(BookDtlAct2b act, @NonNull String listType, @NonNull BookItemList bookList,
                               boolean showMore) {
            super(act, bookList, 1);
            this.listType = listType;
            this.showMore = showMore;
        }

        /**
         * A single-thread pool owned by each adapter instance, so the tasks it gets run one at a
         * time.
         */
        @NonNull
        public final ExecutorService executor = Executors.newFixedThreadPool(1);
        @NonNull
        public final String listType;
        public final boolean showMore;

        /**
         * Opens the tapped book of the bottom list (further reading or past issues) in a new
         * detail screen.
         */
        public void handleClick(@NonNull ListItem item) {
            reportSource(BookDtlFrag.this, listType.equals("M") ? "歷史期數" : "延伸閱讀", item.getTitle());
            BookDtlAct2b.launch(host, simpLib, "", listType, item.getSpacing(), false);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Members variable values

    @NonNull
    public static final String TAG = BookDtlFrag.class.getName();

    /**
     * Comes from the jsonBookDtlData argument in createView. Most getters read it with no null
     * check, so it must be set before the view is built.
     */
    public BookDetail.BookDetailInfo bookData;
    /**
     * The themes the item belongs to, shown as tag chips. Null or an empty list hides the chip
     * row.
     */
    @Nullable
    public ThemeListData prodInThemes;
    /**
     * Null until it arrives in the arguments or from QuotaCaller. It is cleared again when the
     * user logs out through the account selector.
     */
    @Nullable
    public LibraryDetailData quotaData;
    /**
     * The user's loans, read by hasBorrowed. Null until it arrives in the arguments or from
     * UserDataCaller.
     */
    @Nullable
    public LibraryData userData;
    /**
     * The lending policy from LibStatusCaller. BorrowClickListener will not open the borrow list
     * while this is null.
     */
    @Nullable
    public PolicyData pointData;
    /**
     * The library the screen was opened for. For a union library, account-specific calls use the
     * member library from getAccessibleLibUid.
     */
    public LibraryItem simpLib;
    /**
     * Created only for union libraries. Otherwise it stays null and refreshFloatView does nothing.
     */
    @Nullable
    public AccountSelectView floatView;

    //////////////////////////////////////////////////////////////////////
    // Static methods

    @Deprecated
    public static String buildBookPath(LibraryItem lib, BookDetail.BookDetailInfo bookInfo) {
        // Still used by sendBookEvent and onShare. Category, subcategory and name are put in with
        // plain replace, unlike the screen path in createView, which goes through
        // replaceOrRemoveSegment.
        String sort = bookInfo.sort;
        String category = bookInfo.mainCategory;
        String category1 = bookInfo.subCategory;
        String name = bookInfo.bookName;

        String templ = "[libName]/書城/[sortName]/出版品/[cateName]/[subCateName]/[bookName]";
        String path = AnalyticsTracker.fillTemplate(templ, lib, sort)
                .replace("[cateName]", category)
                .replace("[subCateName]", category1)
                .replace("[bookName]", name);

        return path;
    }

    public static void onTimeExpired(BookDtlFrag frag, BookDtlAct2b act) {
        // The account is logged out of simpLib before the prompt appears, so it is logged out even
        // if the user cancels.
        act.app.logout(frag.simpLib.uid);
        DialogInterface.OnClickListener listener = new ConfirmClickListener(frag, act);
        String msg = act.getStringFormatted(R.string.time_expired_log_again);
        ContextUtils.showConfirm(act, msg, listener, new CancelClickListener(frag));
    }

    /**
     * Sends a source event with the fixed category and the given label and link. The path comes
     * from AnalyticsTracker.buildBookPath. Nothing is sent when the fragment has no activity.
     */
    public static void reportSource(BookDtlFrag frag, String eventLabel, String link) {
        if (frag.getBaseActivity() != null) {
            LibraryItem lib = frag.simpLib;
            BookDetail.BookDetailInfo bookInfo = frag.bookData;
            String path = AnalyticsTracker.buildBookPath(lib, bookInfo.sort, bookInfo.mainCategory, bookInfo.subCategory,
                    bookInfo.bookName);
            String category = "出版品來源";
            BookDtlAct2b act2b = (BookDtlAct2b) frag.getBaseActivity();
            AnalyticsTracker.sendEvent2(act2b.app, path, category, eventLabel, link);
        }
    }

    /**
     * Shows msg as a snackbar on the fragment's view and, when dismissProgress is set, closes the
     * progress dialog. With the screen gone, nothing happens.
     */
    public static void showError(ActRef actRefs, String msg, boolean dismissProgress) {
        FragmentRef.RefPair ref = actRefs.getRef();
        if (ref != null) {
            BookDetailActivity act = (BookDtlAct2b) ref.activity;
            UtilityKt.showSnackbarMsg(act, ((BookDtlFrag) ref.fragment).getView(), msg, R.drawable.icon_remind_notice);
            if (dismissProgress) {
                act.presenter.dismiss();
            }
        }
    }

    /**
     * The event path comes from the deprecated buildBookPath, and the link is the short library,
     * sort and name template.
     */
    public static void sendBookEvent(AppContext app, LibraryItem lib, BookDetail.BookDetailInfo bookInfo,
                                     String eventLabel) {
        String path = buildBookPath(lib, bookInfo);
        String sort = bookInfo.sort;
        String name = bookInfo.bookName;
        AnalyticsTracker.sendEvent2(app, path, "出版品", eventLabel,
                AnalyticsTracker.fillTemplate("[libName]/[sortName]/[bookName]", lib, sort).replace("[bookName]", name));
    }

    //////////////////////////////////////////////////////////////////////
    // Instance methods

    public void loadData(@NonNull BookDtlAct2b act) {

        // This dialog is dismissed by UserDataCaller on success, by showError when the quota or
        // user-data request fails, or below when the user-data request is skipped.
        act.presenter.show(act, act.getLocalizedContext().getString(R.string.please_wait_a_moment));

        // resolveLibUid picks the library for the quota request. User data below picks its library
        // on its own.
        String libUid = BookDtlAct2b.resolveLibUid(this.simpLib, act.app);
        {
            int itemId = bookData.itemsId;
            String memberType = act.decideSort2();
            QuotaCaller caller = new QuotaCaller(this, libUid);
            // Quota is asked for this item id and the member type from decideSort2.
            AsyncHttpGetQuotaData.start(act, libUid, memberType, itemId, false, caller, null);
        }

        // loadLibStatus is also called from createView, so the policy is requested again here.
        // Nothing orders the three requests, and each callback fills only its own field.
        loadLibStatus(act);

        {
            String param;
            // A union library with no accessible member cannot load user data. The dialog is
            // closed and only the favorite state is refreshed before returning.
            if (this.simpLib.isUnion2()) {
                String libUid2 = this.simpLib.getAccessibleLibUid(act.app);
                if (libUid2 == null) {
                    Log.e("Eric-E", "prvHttpPost2bGetUserData(): libUid == null");
                    act.presenter.dismiss();
                    refreshFavorite(act, getView());
                    return;
                } else {
                    param = libUid2;
                }
            } else {
                param = this.simpLib.uid;
            }

            ApiPara query = BookDtlAct2b.buildUserQuery(param, act.app);
            AsyncHttpGetUserData.Callback caller1 = new UserDataCaller(this);

            AsyncHttpGetUserData.start(act, query, false, caller1, null);

        }

        // Runs right after the requests are sent, without waiting for their results.
        refreshFavorite(act, getView());
    }

    @NonNull
    public String getRating() {
        return bookData.classify;
    }

    @NonNull
    public String getCoverUrl() {
        return bookData.cover;
    }

    @NonNull
    public String getFormats() {
        String formats = "";

        // A copy is sorted with BookFormatComparator, so bookData.tags keeps its own order.
        // Empty entries are skipped and the rest are joined with a full-width comma: entries A, ""
        // and B give "A，B". An empty list gives an empty string.
        ArrayList<String> list = new ArrayList<>(bookData.tags);
        Collections.sort(list, new BookDetail.BookFormatComparator());
        for (String item: list) {
            if (!item.isEmpty()) {
                if (formats.isEmpty()) {
                    formats = item;
                } else {
                    formats = formats + "，" + item;
                }
            }
        }

        return formats;
    }

    @NonNull
    public String getDescription() {
        return bookData.description;
    }

    @NonNull
    public String getIntroAuthor() {

        String text;
        // Sorts B and M swap fields: B uses authData here and description2 for the catalog tab,
        // while M does the reverse. N or any other sort gives an empty string, which hides the
        // tab.
        switch (bookData.sort) {
            case "B":
                text = bookData.authData;
                break;
            case "M":
                text = bookData.description2;
                break;
            case "N":
            default:
                text = "";
                break;
        }

        return text;
    }

    @NonNull
    public String getIntroCatalog() {

        String text;
        // The mirror of getIntroAuthor for the third tab. N or an unknown sort gives an empty
        // string.
        switch (bookData.sort) {
            case "B":
                text = bookData.description2;
                break;
            case "M":
                text = bookData.authData;
                break;
            case "N":
            default:
                text = "";
                break;
        }

        return text;
    }

    @NonNull
    public String getFrequency() {
        return bookData.issuePeriod;
    }

    public String getLanguage() {
        return bookData.lang;
    }

    @NonNull
    public String getPublished() {
        return bookData.publishDate; // 出版日期
    }

    @NonNull
    public String getPublisher() {
        return bookData.publisher; // 出版商
    }

    @Nullable
    public String getTranslator() {
        return bookData.translator;
    }

    public boolean hasMedia() {
        // Only an exact "Y" shows the media badge. Any other value, including lowercase, hides it.
        return bookData.media.equals("Y");
    }

    @NonNull
    public View createView(@NonNull BookDtlAct2b act, @NonNull LayoutInflater inf,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragView = inf.inflate(R.layout.v3_frag_book_dtl, container, false);
        ViewBackMask backMask = fragView.findViewById(R.id.vBackMask);
        backMask.setDrawMask(false);

        Bundle bundle = getArguments();
        String actTitle = null;
        if (bundle != null) {
            // Everything arrives as Serializable arguments. Quota and user data may be missing and
            // are then filled in later by loadData.
            this.simpLib = (LibraryItem) bundle.getSerializable("simpLib");

            BookDetail bookDetail = (BookDetail) bundle.getSerializable("jsonBookDtlData");
            if (bookDetail != null) {
                this.bookData = bookDetail.info;
            }

            this.prodInThemes = (ThemeListData) bundle.getSerializable("jsonProdInThemes");
            this.quotaData = (LibraryDetailData) bundle.getSerializable("jsonQuotaData");
            this.userData = (LibraryData) bundle.getSerializable("jsonUserData");
        }

        bundle = getArguments();
        if (bundle != null) {
            actTitle = bundle.getString("actTitle");
        }

        // Show data in UI.

        {
            ImageView iv = fragView.findViewById(R.id.ivBack);
            iv.setOnClickListener(new BackClickListener(this));
            iv.setOnTouchListener(new TintTouchListener(AppContext.tintColor));
        }

        {
            ImageView iv = fragView.findViewById(R.id.ivShare);
            iv.setOnClickListener(new SaveClickListener(this));
            iv.setOnTouchListener(new TintTouchListener(AppContext.tintColor));
        }

        {
            TextView tv = fragView.findViewById(R.id.tvActTitle);
            tv.setText(actTitle);
        }

        // ll_book_dtl_banner
        {
            View rlCover = fragView.findViewById(R.id.rlBookCover);
            // The cover frame is the cover width plus the tag margin on both sides. A 300 px cover
            // with a 12 px margin gives 324 px.
            int inset = fragView.getContext().getResources().getDimensionPixelSize(R.dimen.frag_book_dtl_book_cover_margin_for_book_tag) * 2;
            int width = inset + coverWidth(fragView.getContext());

            ViewAnimator viewAnimator = new ViewAnimator(rlCover);
            viewAnimator.setWidth(width);
        }

        {
            View iv = fragView.findViewById(R.id.ivMedia);
            if (hasMedia()) {
                // The badge is a tenth of the cover width, with size_24 as the minimum. A 300 px
                // cover gives 30 px. A 200 px cover gives 20 px, which is raised to size_24 if
                // that is larger.
                int size80 = (int)(coverWidth(act) * 0.1);
                int size24 = act.getDimenPixels(R.dimen.size_24);

                if (size80 < size24) {
                    Log.i("Eric-I", "prvProcessViewIvMedia(): size < size24");
                    Log.i("Eric-I", "prvProcessViewIvMedia(): size = " + size80);
                    Log.i("Eric-I", "prvProcessViewIvMedia(): size24 = " + size24);
                    size80 = size24;
                }

                ViewAnimator.setLayoutSize(iv, size80, size80);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }

        // ll_intro

        {
            this.moreLayout = fragView.findViewById(R.id.rlIntro);
            if (this.moreLayout != null) {
                this.contentLayout = this.moreLayout.findViewById(R.id.rlWebView);

                TextView tvIntro1 = this.moreLayout.findViewById(R.id.tvIntro1);
                TextView tvIntro2 = this.moreLayout.findViewById(R.id.tvIntro2);
                TextView tvIntro3 = this.moreLayout.findViewById(R.id.tvIntro3);
                // The order added here is the order the selection loop below uses when it looks
                // for the first tab with content.
                tabViews.add(tvIntro1);
                tabViews.add(tvIntro2);
                tabViews.add(tvIntro3);

                {
                    // Sort N titles only the first tab. A null or unknown sort leaves all three
                    // titles empty.
                    String sort = this.getSort();
                    String sTitle1 = "";

                    if (sort != null) {
                        switch (sort) {
                            case "B":
                                sTitle1 = act.getStringFormatted(R.string.description);
                                break;
                            case "M":
                                sTitle1 = act.getStringFormatted(R.string.current_introduction);
                                break;
                            case "N":
                                sTitle1 = act.getStringFormatted(R.string.about_the_newspaper);
                                break;
                        }
                    }
                    tvIntro1.setText(sTitle1);
                }

                {
                    String sort = this.getSort();
                    String sTitle2 = "";

                    if (sort != null) {
                        switch (sort) {
                            case "B":
                                sTitle2 = act.getStringFormatted(R.string.author_book);
                                break;
                            case "M":
                                sTitle2 = act.getStringFormatted(R.string.current_catalog);
                                break;
                        }
                    }

                    tvIntro2.setText(sTitle2);
                }

                {
                    String sort = this.getSort();
                    String sTitle3 = "";

                    if (sort != null) {
                        switch (sort) {
                            case "B":
                                sTitle3 = act.getStringFormatted(R.string.content_book);
                                break;
                            case "M":
                                sTitle3 = act.getStringFormatted(R.string.about_mags);
                                break;
                        }
                    }
                    tvIntro3.setText(sTitle3);
                }

                {
                    String url = getDescription();
                    TabTag tag = TabTag.getTabTag(tvIntro1);
                    tag.index = 1;
                    tag.url = url;
                }

                {
                    String url = getIntroAuthor();
                    TabTag tag = TabTag.getTabTag(tvIntro2);
                    tag.index = 2;
                    tag.url = url;
                }

                {
                    String url = getIntroCatalog();
                    TabTag tag = TabTag.getTabTag(tvIntro3);
                    tag.index = 3;
                    tag.url = url;
                }

                // Tabs with no content are hidden, so for sort N only the description tab can
                // appear.
                tvIntro1.setVisibility(TabTag.getTabTag(tvIntro1).url.isEmpty() ? View.GONE : View.VISIBLE);
                tvIntro2.setVisibility(TabTag.getTabTag(tvIntro2).url.isEmpty() ? View.GONE : View.VISIBLE);
                tvIntro3.setVisibility(TabTag.getTabTag(tvIntro3).url.isEmpty() ? View.GONE : View.VISIBLE);

                tvIntro1.setOnClickListener(new TabClickListener());
                tvIntro2.setOnClickListener(new TabClickListener());
                tvIntro3.setOnClickListener(new TabClickListener());

                // Select the first tab that has content.
                String url = "";
                Iterator<TextView> iterator = this.tabViews.iterator();
                while (iterator.hasNext()) {
                    TextView tabView = iterator.next();
                    url = TabTag.getTabTag(tabView).url;
                    if (!url.isEmpty()) {
                        selectTab(act, tabView);
                        break;
                    }
                }

                // url keeps the last value checked, so it is empty only when every tab is empty.
                // In that case the whole intro block is hidden. Otherwise the selected tab's
                // content is loaded.
                if (url.isEmpty()) {
                    this.moreLayout.setVisibility(View.GONE);
                } else {
                    loadDetailHtml(act, url);

                    this.moreLayout.findViewById(R.id.tvMore).setOnClickListener(new ExpandClickListener(this));

                }
            } else {
                Log.e("Eric-E", "prvProcessViewRlIntro(): mRlIntro == null");

                // Without the intro layout the activity is finished, yet the rest of this method
                // still runs on the inflated view.
                if (getBaseActivity() != null) {
                    BookDetailActivity presenter = (BookDetailActivity) getBaseActivity();
                    presenter.finish();
                }
            }
        }

        {
            TextView tvBookName = fragView.findViewById(R.id.tvBookName);
            String bookName = getBookName();
            tvBookName.setText(bookName);
        }

        // The author and translator row is shown only for sort B.
        if (!isBook()) {
            View llAuthTranslator = fragView.findViewById(R.id.llAuthTranslator);
            llAuthTranslator.setVisibility(View.GONE);
        }

        // The cached entry under getBookCoverUrl has its own key. If setCover accepts it, the
        // placeholder is hidden. Otherwise a cached plain cover, if any, is shown as a
        // placeholder, and CoverLoadTask loads the cover with no delay.
        if (setCover(fragView, DrawableCache.getCachedDrawable(getBookCoverUrl()))) {
            ImageView tempCover = (ImageView) fragView.findViewById(R.id.ivBookCoverTemp);
            tempCover.setVisibility(View.GONE);
        } else {
            String coverUrl = getCoverUrl();
            Drawable cover = DrawableCache.getCachedDrawable(coverUrl);

            ImageView tempCover = (ImageView) fragView.findViewById(R.id.ivBookCoverTemp);
            if (cover == null) {
                tempCover.setVisibility(View.GONE);
            } else {
                tempCover.setVisibility(View.VISIBLE);

                int width = coverWidth(fragView.getContext());
                // The height keeps the drawable's aspect ratio. A 200 by 300 drawable at a width
                // of 400 gives a height of 600.
                int height = (int)(width * ((double)cover.getMinimumHeight() / cover.getMinimumWidth()));
                ViewAnimator.setLayoutSize(tempCover, width, height);
                tempCover.setImageDrawable(cover);
            }

            CoverLoadTask coverTask = new BookDetailFragment.CoverLoadTask(this);
            coverTask.delayMillis = 0L;
            coverTask.executeWithExecutor(getExecutor(), coverUrl);
        }

        // ll_auth_translator.

        {
            TextView tvAuth = fragView.findViewById(R.id.tvAuth);
            String text = getBookAuthor();
            tvAuth.setText(text);
        }

        {

            String translator = getTranslator();
            TextView tvTranslator = fragView.findViewById(R.id.tvTranslator);
            // A null or empty translator hides the separator, the title and the value together.
            if (translator == null || translator.isEmpty()) {
                fragView.findViewById(R.id.tvAuthTranslatorSep).setVisibility(View.GONE);
                fragView.findViewById(R.id.tvTranslatorTitle).setVisibility(View.GONE);
                tvTranslator.setVisibility(View.GONE);
            } else {
                tvTranslator.setText(translator);
            }
        }

        String[] title = null;
        String[] desc = null;

        {
            TextView tvBookInfo = (TextView) fragView.findViewById(R.id.tvBookInfo);
            String sort = this.getSort();

            // Each sort has its own list of info titles and values at matching positions. An
            // unknown sort leaves both null and adds no rows.
            if (sort != null) {
                switch (sort) {
                    case "B":
                        tvBookInfo.setText(act.getStringFormatted(R.string.information));
                        title = new String[] {
                                act.getStringFormatted(R.string.author),
                                act.getStringFormatted(R.string.translator),
                                act.getStringFormatted(R.string.publisher),
                                act.getStringFormatted(R.string.published),
                                act.getStringFormatted(R.string.rating),
                                act.getStringFormatted(R.string.format)};
                        desc = new String[] {
                                getBookAuthor(),
                                getTranslator(),
                                getPublisher(),
                                getPublished(),
                                getRating(),
                                getFormats()};
                        break;
                    case "M":
                        tvBookInfo.setText(act.getStringFormatted(R.string.information_mags));
                        title = new String[] {
                                act.getStringFormatted(R.string.publisher),
                                act.getStringFormatted(R.string.published),
                                act.getStringFormatted(R.string.rating),
                                act.getStringFormatted(R.string.language_mags),
                                act.getStringFormatted(R.string.publication_frequency)};
                        desc = new String[] {
                                getPublisher(),
                                getPublished(),
                                getRating(),
                                getLanguage(),
                                getFrequency()};
                        break;
                    case "N":
                        tvBookInfo.setText(act.getStringFormatted(R.string.information_papers));
                        title = new String[] {act.getStringFormatted(R.string.format)};
                        desc = new String[] {getFormats()};
                        break;
                }
            }
        }

        if (title != null) {
            int titleColor = ContextCompat.getColor(act, R.color.book_dtl_frag_book_info_title);
            int descColor = ContextCompat.getColor(act, R.color.book_dtl_frag_book_info_text);

            // Pairs with a null or empty value are skipped entirely, so the left and right columns
            // always get the same rows in the same order.
            for (int i = 0; i < title.length; i++) {
                if (desc[i] == null || desc[i].isEmpty()) {
                    continue;
                }

                {
                    TextView tv = new TextView(act);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tv.setMaxLines(1);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    tv.setTextColor(descColor);
                    tv.setText(desc[i]);
                    ((LinearLayout) fragView.findViewById(R.id.single_book_content_book_detail_right)).addView(tv);
                }
                {
                    TextView tv = new TextView(act);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tv.setTextColor(titleColor);
                    tv.setText(title[i]);
                    ((LinearLayout) fragView.findViewById(R.id.single_book_content_book_detail_left)).addView(tv);
                }
            }

        }

        if (this.simpLib != null) {
            CookieHelper.processSearchView(act, fragView, this.simpLib);
        }

        // Account selector below the title bar for union libraries.
        if (this.simpLib != null && this.simpLib.isUnion2()) {

            // The selector is added below the title bar with a height of 0. The scroll view and
            // the title shadow are then moved below it so they do not overlap it.
            this.floatView = new AccountSelectView(act);
            this.floatView.setHolder(new HolderCallback());

            View selectView = this.floatView;
            if (!(fragView instanceof RelativeLayout)) {
                Log.e("Eric-E", "prtInsertViewBelowActTitle(): !(fragView instanceof RelativeLayout)");
            } else {
                // The BELOW rules need an id, and one is generated only when the view has none.
                if (selectView.getId() == View.NO_ID) {
                    selectView.setId(View.generateViewId());
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                params.addRule(RelativeLayout.BELOW, R.id.rlActTitle);
                ((RelativeLayout) fragView).addView(selectView, params);
                placeBelow(fragView.findViewById(R.id.nsvMain), selectView.getId());
                placeBelow(fragView.findViewById(R.id.vActTitleShadow), selectView.getId());
            }

            refreshFloatView();
        }

        // Uses whatever quota and user data came in the arguments. Without quota it changes
        // nothing.
        updateBorrowButton(act, fragView);

        // ll_btm.

        if (!act.useFree24hSort) {

            // Shown only when the activity is not in free-24h mode. The initial state comes from
            // refreshFavorite.
            View llFavorite = fragView.findViewById(R.id.llFavorite);
            llFavorite.setVisibility(View.VISIBLE);

            refreshFavorite(act, fragView);

            llFavorite.setOnClickListener(new FavClickListener());

            int pressColor = ContextCompat.getColor(act, R.color.C1_pressed_light);
            llFavorite.setOnTouchListener(new TouchEffectListener(R.id.ivFavorite, pressColor, null));
        }

        AutoArrangeLayout aalTag = fragView.findViewById(R.id.aalTagList);
        // A null or empty theme list hides the chip row. Otherwise each theme becomes one chip
        // with its own click listener.
        if (this.prodInThemes == null || this.prodInThemes.themeList.size() == 0) {
            aalTag.setVisibility(View.GONE);
        } else {
            aalTag.setVisibility(View.VISIBLE);

            ArrayList<AutoArrangeLayout.ChildPara> paras = new ArrayList<>();
            int textSize = act.getDimenPixels(R.dimen.H4);
            int textColor = ContextCompat.getColor(act, R.color.C9);

            Iterator iterator = this.prodInThemes.themeList.iterator();
            while (iterator.hasNext()) {
                ThemeListData.Theme theme = (ThemeListData.Theme) iterator.next();

                AutoArrangeLayout.ChildPara para = new AutoArrangeLayout.ChildPara(textSize, textColor);
                // Each chip gets its own rounded pressed-state selector with radius size_1, padded
                // by margin_10 horizontally and margin_6 vertically.
                float radius = act.getDimenPixels(R.dimen.size_1);

                GradientDrawable backDrawable = DrawableUtils.createRoundedBackground(ContextCompat.getColor(act, R.color.C6), radius);
                GradientDrawable actDrawable = DrawableUtils.createRoundedBackground(ContextCompat.getColor(act, R.color.C11), radius);
                para.background = DrawableUtils.createPressedSelector(backDrawable, actDrawable);

                int yPad = act.getDimenPixels(R.dimen.margin_6);
                int xPad = act.getDimenPixels(R.dimen.margin_10);
                para.padding = new QuadValue(xPad, yPad, xPad, yPad);

                para.text = theme.label;
                para.clickListener = new TagClickListener(theme);

                paras.add(para);
            }

            aalTag.addParas(act, paras);
        }

        // ll_btm_booklist.

        {
            View llBtmBookList = fragView.findViewById(R.id.llBtmBookList1);
            TextView tvBtmBookListTitle = llBtmBookList.findViewById(R.id.tvBtmBookListTitle);

            // Sort B shows the stored theme data: the first entry of type 0 is used, and only when
            // it has books. Sort M fetches its list through BtmBookCaller. Any other sort leaves
            // the section as the layout defines it.
            String sort = bookData.sort;
            switch (sort) {
                case "B":
                    tvBtmBookListTitle.setText(R.string.extend_reading);

                    BookItemList extBooks = null;

                    ThemeGroupData tagData = ThemeGroupData.loadFromPreferences(act.app, this.simpLib.uid);
                    if (tagData != null) {
                        Iterator<ThemeGroupData.ThemeEntry> iterator = tagData.themeList.iterator();
                        while (iterator.hasNext()) {
                            ThemeGroupData.ThemeEntry entry = iterator.next();
                            if (entry.type == 0) {
                                extBooks = new BookItemList();
                                extBooks.addAll(entry.books);
                                break;
                            }
                        }
                    }

                    if (extBooks != null && extBooks.size() > 0) {
                        llBtmBookList.setVisibility(View.VISIBLE);
                        RecyclerView rvBtmBookList = llBtmBookList.findViewById(R.id.rvBtmBookList);
                        BookDtlFrag.DtlBookListAdapter adapter = new DtlBookListAdapter(act, "B", extBooks, true);
                        rvBtmBookList.setAdapter(adapter);
                        LinearLayoutManager llm = DialogUtils.createHorizontalLayoutManager(act.getLocalizedContext());
                        rvBtmBookList.setLayoutManager(llm);

                        TextView tvMore = llBtmBookList.findViewById(R.id.tvMore);
                        tvMore.setOnClickListener(new PreviewClickListener(this, extBooks));
                        tvMore.setOnTouchListener(new TextTintTouchListener(0xAAFFFFFF));
                    }
                    break;
                case "M":
                    tvBtmBookListTitle.setText(R.string.pass_catalog);

                    Quota query = Quota.create(simpLib.uid, Integer.MIN_VALUE, bookData.bookId);
                    LibBookListTask.fetchLibBooks(getBaseActivity(), query, new BtmBookCaller(this, "M"));
                    break;
            }
        }

        // A second policy request for the same library. loadData sends another one.
        loadLibStatus(act);

        {
            LibraryItem lib = this.simpLib;
            BookDetail.BookDetailInfo bookInfo = this.bookData;

            String sort = bookInfo.sort;
            String category = bookInfo.mainCategory;
            String category1 = bookInfo.subCategory;
            String name = bookInfo.bookName;

            // Library uid "2C" gets a different store segment in the screen path.
            String store = lib.uid.equals("2C") ? "書店" : "書城";
            String path;
            String templ = "/[libName]/[store]/[sortName]/出版品/[cateName]/[subCateName]/[bookName]";
            path = UrlTemplates.buildTemplate(templ, lib, sort);
            path = path.replace("[store]", store);
            // Unlike the page-view path below, the categories here go through
            // replaceOrRemoveSegment, not plain replace.
            path = UrlTemplates.replaceOrRemoveSegment(path, "[cateName]", category);
            path = UrlTemplates.replaceOrRemoveSegment(path, "[subCateName]", category1);
            path = path.replace("[bookName]", name);
            act.logViewScreen(path);
        }

        // A second path, built from the older template, is sent as a page view only while an
        // activity is attached.
        if (getBaseActivity() != null) {
            String path;
            {
                LibraryItem libItem = this.simpLib;
                BookDetail.BookDetailInfo bookInfo = this.bookData;

                String sort = bookInfo.sort;
                String category = bookInfo.mainCategory;
                String category1 = bookInfo.subCategory;
                String name = bookInfo.bookName;

                String templ = "[libName]/書城/[sortName]/出版品/[cateName]/[subCateName]/[bookName]";
                String path2 = AnalyticsTracker.fillTemplate(templ, libItem, sort);
                path2 = path2.replace("[cateName]", category);
                path2 = path2.replace("[subCateName]", category1);
                path2 = path2.replace("[bookName]", name);
                path = path2;
            }
            BookDtlAct2b activity = (BookDtlAct2b) getBaseActivity();
            AnalyticsTracker.sendPageView2(activity.app, path);
        }

        return fragView;
    }

    public boolean isBook() {
        return bookData.sort.equals("B");
    }

    /**
     * True only when all of these hold: an accessible library exists, its account has an email,
     * the favorites controller is in status 2, and the book is in the synced favList or the
     * pending tmpFavList.
     */
    public final boolean isFavorite(@NonNull BookDtlAct2b act) {

        String libUid2 = getLibUid(act.app);
        if (libUid2 == null) {
            return false;
        }

        AccountInfo accountInfo = act.app.getAccount(libUid2);
        if (!accountInfo.hasEmail()) return false;

        boolean hasFavorite = false;
        FavDataController favDataCtl = act.app.getHelper();
        // Any status other than 2 gives false. refreshFavorite handles status 1 separately by
        // polling.
        if (favDataCtl.status == 2) {
            String libUid = accountInfo.businessId;
            String acct = accountInfo.account;
            BookDetail.BookDetailInfo prodData = this.bookData;

            if (FavDataController.SyncJsonFavList.containsSync(favDataCtl.favList, libUid, acct, prodData)) {
                hasFavorite = true;
            } else if (FavDataController.SyncJsonFavList.containsSync(favDataCtl.tmpFavList, libUid, acct, prodData)) {
                Log.i("Eric-I", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                Log.i("Eric-I", "GetFavDataCtl.checkFavorite(): Find match in mTmpJsonFavList.");
                Log.i("Eric-I", "GetFavDataCtl.checkFavorite(): libUid = " + libUid);
                Log.i("Eric-I", "GetFavDataCtl.checkFavorite(): acct = " + acct);
                Log.i("Eric-I", "GetFavDataCtl.checkFavorite(): bookEquals = " + prodData);

                ArrayList<FavDataList> tmpList = favDataCtl.tmpFavList;
                Log.d("Eric-D", "GetFavDataCtl.checkFavorite(): ********");
                Log.d("Eric-D", "GetFavDataCtl.checkFavorite(): size() = " + tmpList.size());
                for (FavDataList entry : tmpList) {
                    entry.dump("GetFavDataCtl.checkFavorite()");
                }
                Log.d("Eric-D", "GetFavDataCtl.checkFavorite(): ********");
                Log.i("Eric-I", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                hasFavorite = true;
            }
        }

        return hasFavorite;
    }

    /**
     * Binds the selector to the accessible member library, or to null when there is none or no
     * simpLib. Without a selector or an activity, nothing changes.
     */
    public final void refreshFloatView() {
        if (this.floatView == null) {
            return;
        }

        BaseActivity act = (BookDtlAct2b) getBaseActivity();
        if (act == null) {
            return;
        }

        if (this.simpLib != null) {
            String libUid = this.simpLib.getAccessibleLibUid(act.app);
            if (libUid != null) {
                LibraryItem lib = LibraryResult.accountOf(act.app, libUid);
                this.floatView.bind(lib);
                return;
            }
        }

        this.floatView.bind(null);
    }

    public final void refreshFavorite(@NonNull BookDtlAct2b act, @Nullable View fragView) {
        // Status 1 shows the button as off for now and starts polling through PresenterRunnable
        // after 200 ms with a count of 0. Any other status is answered at once by isFavorite.
        if (act.app.getHelper().status == 1) {
            setFavoriteState(act, fragView, false);

            Handler myHandler = new Handler();
            myHandler.postDelayed(new PresenterRunnable(this, 0), 200L);
        } else {
            setFavoriteState(act, fragView, isFavorite(act));
        }
    }

    public final void setFavoriteState(@NonNull BookDtlAct2b act, @Nullable View fragView, boolean on) {

        // A null view only logs, so callbacks may pass getView() without checking it.
        if (fragView == null) {
            Log.e("Eric-E", "prvDispTvFavIvFav(): fragView == null");
            return;
        }

        ImageView ivFav = fragView.findViewById(R.id.ivFavorite);
        TextView tvFav = fragView.findViewById(R.id.tvFavorite);

        int imageId;
        int textId;

        if (on) {
            imageId = R.drawable.btn_on_fav;
            textId = R.string.delete_collection;
        } else {
            imageId = R.drawable.btn_off_fav;
            textId = R.string.add_collection;
        }

        ivFav.setImageResource(imageId);
        tvFav.setText(act.getStringFormatted(textId));
    }

    /**
     * Sets the main button's background resource, localized text and text color together, so that
     * the borrow and borrowed looks differ only in the arguments passed.
     */
    public final void setBorrowButton(@NonNull BookDtlAct2b act, @NonNull View fragView,
                                      @DrawableRes int backColor, @StringRes int text,
                                      @ColorRes int textColor) {
        TextView tvGet = findGetButton(fragView);
        tvGet.setBackgroundResource(backColor);
        tvGet.setText(act.getLocalizedContext().getString(text));
        tvGet.setTextColor(ContextCompat.getColor(act, textColor));
    }

    /**
     * Null only for a union library with no accessible member library.
     */
    @Nullable
    public final String getLibUid(@NonNull App app) {
        String libUid2;
        if (this.simpLib.isUnion2()) {
            libUid2 = this.simpLib.getAccessibleLibUid(app);
        } else {
            libUid2 = this.simpLib.uid;
        }
        return libUid2;
    }

    /**
     * False while userData is missing or no library can be found. Otherwise it searches the loans
     * of the first matching library entry for this book.
     */
    public final boolean hasBorrowed(@NonNull BookDtlAct2b act) {

        if (userData == null) {
            return false;
        }

        String libUid2;
        if (this.simpLib.isUnion2()) {
            libUid2 = this.simpLib.getAccessibleLibUid(act.app);
        } else {
            libUid2 = this.simpLib.uid;
        }

        if (libUid2 == null) {
            return false;
        }

        BookDetail.BookDetailInfo bookInfo = this.bookData;
        // In free-24h mode the key's sort is "F". Each loan is compared twice, once by its epub
        // item id and once by its pdf item id (0 when that format is missing), so a loan in either
        // format counts.
        boolean useFree = act.useFree24hSort;
        Iterator libIterator = userData.lends.iterator();
        while (libIterator.hasNext()) {
            LibraryData.LendEntry userLib = (LibraryData.LendEntry) libIterator.next();
            if (userLib.uid.equals(libUid2)) {
                ArrayList lendEntries = userLib.books;
                String sort = useFree ? "F" : bookInfo.sort;
                DialogUtils.BookKey key = new DialogUtils.BookKey(sort, bookInfo.bookId, bookInfo.itemsId);
                Iterator iterator = lendEntries.iterator();
                while (iterator.hasNext()) {
                    LibraryData.LendBook entry = (LibraryData.LendBook) iterator.next();
                    DialogUtils.BookKey itemKey = new DialogUtils.BookKey(entry.sort, entry.bookId, entry.epubFormat != null ? entry.epubFormat.itemId : 0);
                    DialogUtils.BookKey prodKey = new DialogUtils.BookKey(entry.sort, entry.bookId, entry.pdfFormat != null ? entry.pdfFormat.itemId : 0);
                    if (DialogUtils.isSameBook(key, itemKey) || DialogUtils.isSameBook(key, prodKey)) {
                        return true;
                    }
                }
                // Only the first loan entry whose uid matches is searched. A miss there returns
                // false without looking at later entries.
                return false;
            }
        }

        return false;
    }

    public final void loadLibStatus(@NonNull BookDtlAct2b act) {
        String libUid = BookDtlAct2b.resolveLibUid(simpLib, act.app);
        AccountInfo accountInfo = act.app.getAccount(libUid);
        // The policy request uses the account's login and cookie for the resolved library.
        // LibStatusCaller stores the result.
        AsyncHttpGetPolicy.start(act, libUid, accountInfo.account, accountInfo.cookieValue, false, new LibStatusCaller(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void updateBorrowButton(@NonNull BookDtlAct2b act, @NonNull View fragView) {

        // Without quota nothing changes, so the button keeps the layout's state until a later call
        // has quota.
        if (this.quotaData == null) {
            return;
        }

        TextView tvGet = findGetButton(fragView);

        //
        // Any available quota?

        boolean hasQuota = false;
        Iterator<LibraryDetailData.DetailItem> iterator = this.quotaData.detailData.iterator();
        while (iterator.hasNext()) {
            LibraryDetailData.DetailItem item = iterator.next();
            // A library that lends from its collection or for points makes the button visible. The
            // loop stops at the first such library.
            hasQuota = item.lendNum > 0 || item.costPoint > 0;
            if (hasQuota) {
                break;
            }
        }

        if (hasQuota) {
            tvGet.setVisibility(View.VISIBLE);

            // An item already on loan gets the disabled borrowed look. Otherwise the button reads
            // borrow and opens the inner BorrowClickListener's list.
            if (hasBorrowed(act)) {
                showBorrowed(act, fragView);
            } else {
                setBorrowButton(act, fragView, R.color.C1, R.string.borrow, R.color.C2);
                tvGet.setOnClickListener(new BorrowClickListener());
                tvGet.setClickable(true);
                TouchListenerBinder.attachTouchListener(AppContext.tintColor, tvGet);
            }
        } else {
            tvGet.setVisibility(View.GONE);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showBorrowed(@NonNull BookDtlAct2b act, @NonNull View fragView) {

        // Swaps the colors, shows the borrowed text, removes the click and touch listeners and
        // makes the button unclickable.
        TextView tvGet = findGetButton(fragView);

        setBorrowButton(act, fragView, R.color.C2, R.string.borrowed, R.color.C1);

        tvGet.setOnClickListener(null);
        tvGet.setOnTouchListener(null);
        tvGet.setClickable(false);
    }

    //////////////////////////////////////////////////////////////////////
    // Super class's methods

    @NonNull
    @Override
    public View createView(@NonNull BaseActivity activity, @NonNull LayoutInflater inf,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both superclass createView overloads forward here. Any activity that is not a
        // BookDtlAct2b fails the cast.
        return createView((BookDtlAct2b) activity, inf, container, savedInstanceState);
    }

    @Override
    public String getBookAuthor() {
        return this.bookData.auth;
    }

    @NonNull
    @Override
    public String getBookName() {
        return this.bookData.bookName;
    }

    @Override
    public String getBookCoverUrl() {
        // The suffix gives this screen its own cache key, separate from the plain cover URL that
        // createView falls back to.
        return this.bookData.cover + "_BookDtlFrag";
    }

    @NonNull
    @Override
    public String getBookLink() {
        // Built from the library uid and item id, not from the account library of a union member.
        return CookieHelper.buildBookLink(simpLib.uid, bookData.itemsId);
    }

    @Nullable
    @Override
    public String getSort() {
        return bookData.sort;
    }

    @NonNull
    @Override
    public View createView(@NonNull BookDetailActivity activity, @NonNull LayoutInflater inf,
                           @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView((BookDtlAct2b) activity, inf, container, savedInstanceState);
    }

    //////////////////////////////////////////////////////////////////////
    // Override BookListener's methods

    @Override
    public void onPageSelected(@NonNull BookDetailActivity actp, int position) {
    }

    @Override
    public void onShare(@NonNull BookDetailActivity actp) {
        // Logs the share twice: once through the activity with a book URL, and once as a tracker
        // event under the older path built by buildBookPath.
        BookDtlAct2b act = (BookDtlAct2b) actp;

        {
            LibraryItem lib = this.simpLib;
            BookDetail.BookDetailInfo bookInfo = this.bookData;
            String sort = bookInfo.sort;
            String name = bookInfo.bookName;
            act.logShare("出版品", UrlTemplates.buildBookUrl(lib, sort, name));
        }

        {
            String path = buildBookPath(this.simpLib, this.bookData);
            String category = "出版品";
            String eventLabel = "分享";

            LibraryItem libItem = this.simpLib;
            BookDetail.BookDetailInfo bookInfo = this.bookData;
            String sortName = bookInfo.sort;
            String bookName = bookInfo.bookName;

            String name = AnalyticsTracker.fillTemplate("[libName]/[sortName]/[bookName]", libItem, sortName);
            name = name.replace("[bookName]", bookName);
            AnalyticsTracker.sendEvent2(act.app, path, category, eventLabel, name);
        }
    }

}
