/*
 * Shows one book's detail. onCreate either restores the state kept across recreation or starts up
 * to four background requests: book detail, themes for the item, quota, and user data when the
 * library is logged in. Each result callback holds the activity through an ActivityHolder and
 * drops its result if the activity is gone. Otherwise it stores the result in a field and calls
 * showFragmentIfReady, which builds the detail fragment only after every required result has
 * arrived. The first failing request dismisses the progress indicator and shows one snackbar, and
 * onActivityResult reloads the detail after a login.
 */
package com.galmebex.dp.books.lib.android.bookdtl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.model.account.AccountInfo;
import app.api2.ApiPara;
import app.fenlevik.BookDetailActivity;
import app.fenlevik.BookDetailFragment;
import app.fenlevik.TranOptPopup;
import app.books.ui.BookDtlFrag;
import app.util3.AppContext;
import app.library2.BookDetail;
import app.library2.LibraryData;
import app.library2.LibraryDetailData;
import app.library2.LibraryResult;
import app.library2.ThemeListData;
import initpara.BookDetailModel;
import app.http.SimpleTask;
import app.http.TaskResult;
import app.library.LibraryItem;
import app.action.CookieHelper;
import ref.ActivityHolder;
import app.request.AsyncHttpGetProdInThemes;
import app.request.AsyncHttpGetQuotaData;
import app.request.AsyncHttpGetUserData;
import app.request.BookDetailTask;
import app.ui.fragment.SerializableModel;
import app.ui2.UtilityKt;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import java.util.Optional;
import java.util.concurrent.Executor;

public class BookDtlAct2b
    extends BookDetailActivity<App>
{
    /**
     * The library the book is viewed in; it may be a union, whose member library is resolved
     * separately for each request.
     */
    public LibraryItem simpLib;
    @Nullable public String sort;
    /**
     * Item id put into the request urls; it is Integer.MIN_VALUE when the intent carries none.
     */
    public int itemsId;
    public boolean useFree24hSort;
    @Nullable public BookDetailModel initPara;
    @Nullable
    public BookDetail jsonBookDtlData;
    @Nullable
    public ThemeListData jsonProdInThemes;
    @Nullable public LibraryDetailData jsonQuotaData;
    @Nullable public LibraryData jsonUserData;
    /**
     * Set by showError so that only the first failed request shows a message.
     */
    public boolean errorShown;

    /**
     * Builds a user-data query for one library: the uid, account name and cookie value are
     * appended to three parallel lists at the same index.
     */
    @NonNull
    public static ApiPara buildUserQuery(@NonNull final String libUid, @NonNull final AppContext app) {
        final AccountInfo account = app.getAccount(libUid);
        final ApiPara apiPara = new ApiPara();
        apiPara.libUidList.add(libUid);
        apiPara.acctList.add(account.account);
        apiPara.m2bUm2List.add(account.cookieValue);

        return apiPara;
    }

    /**
     * Receives the themes result. Like the other callers it keeps only a holder of the activity,
     * so a finished activity turns the callback into a no-op.
     */
    public static class ProdInThemesCaller
        implements AsyncHttpGetProdInThemes.Callback
    {
        @NonNull
        public final ActivityHolder activityRef;

        public ProdInThemesCaller(final BookDtlAct2b activity) {
            activityRef = new ActivityHolder(activity);
        }

        @Override
        public void onSuccess(@NonNull final ThemeListData result) {
            final BookDtlAct2b activity = (BookDtlAct2b)activityRef.get();
            if (activity == null)
                return;

            activity.jsonProdInThemes = result;
            showFragmentIfReady(activity, "PrvAsyncHttpGetProdInThemesCaller.onResult()");
        } // onResult()

        @Override
        public void onError(final int statusCode, @NonNull final String message) {
            showError(activityRef, message);
        }
    } // class ProdInThemesCaller

    public static class UserDataCaller
        implements AsyncHttpGetUserData.Callback
    {
        @NonNull
        public final ActivityHolder activityRef;
        public UserDataCaller(final BookDtlAct2b activity) {
            activityRef = new ActivityHolder(activity);
        }

        @Override
        public void onSuccess(@NonNull final LibraryData result) {
            final BookDtlAct2b activity = (BookDtlAct2b)activityRef.get();
            if (activity == null)
                return;

            activity.jsonUserData = result;
            showFragmentIfReady(activity, "PrvAsyncHttpGetUserDataCaller.onResult()");
        } // onResult()

        @Override
        public void onError(final int statusCode, @NonNull final String message) {
            showError(activityRef, message);
        }
    } // class UserDataCaller

    public static class QuotaDataCaller
        implements AsyncHttpGetQuotaData.Callback
    {
        @NonNull
        public final ActivityHolder activityRef;
        @NonNull
        public final String libUid;
        public QuotaDataCaller(final BookDtlAct2b activity, @NonNull final String libUid) {
            activityRef = new ActivityHolder(activity);
            this.libUid = libUid;
        }

        @Override
        public void onSuccess(@NonNull final LibraryDetailData result) {
            final BookDtlAct2b activity = (BookDtlAct2b)activityRef.get();
            if (activity == null)
                return;

            // Tags the detail with the uid that was queried, which for a union can be a member
            // library rather than simpLib.uid.
            result.detailData.setLibUid(libUid);
            activity.jsonQuotaData = result;
            showFragmentIfReady(activity, "PrvAsyncHttpGetQuotaDataCaller.onResult()");
        } // onResult()

        @Override
        public void onError(final int statusCode, @NonNull final String message) {
            showError(activityRef, message);
        }
    } // class QuotaDataCaller

    /**
     * Listener passed to BookDetailTask in onCreate for the book detail request.
     */
    public static class BookDetailCaller
        implements BookDetailTask.BookDetailListener
    {
        @NonNull
        public final ActivityHolder activityRef;

        public BookDetailCaller(final BookDtlAct2b activity) {
            activityRef = new ActivityHolder(activity);
        }
    } // class BookDetailCaller

    /**
     * Uid to query for quota: a union uses its accessible member library and falls back to its own
     * uid when getAccessibleLibUid returns null; any other library uses its own uid.
     */
    @NonNull
    public static String resolveLibUid(@NonNull final LibraryItem simpLib, @NonNull final App app) {
        return
            simpLib.isUnion2()
            ? Optional.ofNullable(simpLib.getAccessibleLibUid(app)).orElse(simpLib.uid)
            : simpLib.uid;
    }

    // BookDetailActivity
    @Override
    public void onResumeAgain() {
        // On resume, refreshes the floating view and the borrow button of the detail fragment when
        // it exists and has a view.
        final BookDtlFrag frag = getDetailFragment();
        if (frag != null) {
            frag.refreshFloatView();
            final View parent = frag.getView();

            if (parent != null) {
                frag.updateBorrowButton(this, parent);
            }
        }
    } // onResumeAgain()

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 is handled whatever the resultCode is. For a union library, the library
        // the login passes back is put into history right after the union uid and the helper is
        // rebuilt, before the detail is reloaded.
        if (requestCode == 0) {
            if (simpLib.isUnion2() && data != null) {
                final LibraryItem loginLib = (LibraryItem)data.getSerializableExtra("simpLib");
                if (loginLib != null) {
                    app.registerHistoryLib2(loginLib.uid, simpLib.uid);
                    app.initHelper();
                }
            }

            if (simpLib.isLoggedIn(app)) {
                final BookDtlFrag frag = getDetailFragment();
                if (frag != null) frag.loadData(this);
            }

            return;
        }

        // For request codes other than 0, only RESULT_OK is handled; other results are dropped
        // without calling super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
            case 2:
                // Requests 1 and 2 reload the detail when the stored library account has an email.
                // Otherwise they start a login with request code 0, whose result comes back to the
                // branch above.
                final String libUid = simpLib.getStoredLibUid(app);
                // With no stored library uid nothing is reloaded.
                if (libUid == null) {
                    break;
                }

                final AccountInfo account = app.getAccount(libUid);
                if (account.hasEmail()) {
                    final BookDtlFrag frag = getDetailFragment();
                    if (frag != null) frag.loadData(BookDtlAct2b.this);
                }
                else {
                    CookieHelper.startLogin(this, LibraryResult.accountOf(app, libUid), 0, false);
                }
                break;
            default:
                Log.i("Dev-I", "BookDtlAct2b.onActivityResult(): super.onActivityResult()");
                Log.i("Dev-I", "BookDtlAct2b.onActivityResult(): requestCode = " + requestCode);
                Log.i("Dev-I", "BookDtlAct2b.onActivityResult(): resultCode = " + resultCode);
                super.onActivityResult(requestCode, resultCode, data);
                break;
            } // switch (requestCode)
        }
    } // onActivityResult()

    @Override
    public void onBackPressed() {
        final BookDtlFrag frag = getDetailFragment();
        if (frag != null) {
            final TranOptPopup popup = frag.tranOptPopup;
            if (popup != null) {
                final View parent = popup.owner.getView();
                final View tranOpt = (parent != null) ? parent.findViewById(R.id.rlTranOpt) : null;
                // 選項面板顯示中時，返回鍵只把它關掉
                if (tranOpt != null && tranOpt.getVisibility() == View.VISIBLE) {
                    // A press while the popup is already closing is still consumed, without hiding
                    // it again.
                    if (! popup.closing) {
                        popup.hide();
                    }
                    return;
                }
            }
        }

        goBack();
    } // onBackPressed()

    /**
     * Finds the fragment added by showFragmentIfReady under BookDtlFrag.TAG; returns null when
     * none is attached or it is not a BookDetailFragment.
     */
    @Nullable
    public final BookDtlFrag getDetailFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(BookDtlFrag.TAG);
        return (BookDtlFrag)(fragment instanceof BookDetailFragment ? (BookDetailFragment)fragment : null);
    } // getDetailFragment()

    public static void showFragmentIfReady(@NonNull final BookDtlAct2b activity, @NonNull final String source) {
        // Book detail, themes and quota are always required; user data is required only while
        // simpLib is logged in, since onCreate requests it only then. Every callback calls this,
        // so the fragment is built by whichever result arrives last.
        if (activity.jsonBookDtlData != null
            && activity.jsonProdInThemes != null
            && activity.jsonQuotaData != null
            && (activity.jsonUserData != null || ! activity.simpLib.isLoggedIn(activity.app))
        ) {
            // The progress indicator shown in onCreate is dismissed once all data is in.
            activity.presenter.dismiss();
            final LibraryItem simpLib = activity.simpLib;
            final BookDetail jsonBookDtlData = activity.jsonBookDtlData;
            final ThemeListData jsonProdInThemes = activity.jsonProdInThemes;
            final LibraryDetailData jsonQuotaData = activity.jsonQuotaData;
            final LibraryData jsonUserData = activity.jsonUserData;
            // The title comes from the BookDetailData read from the intent or the restored state;
            // it is empty when that is absent.
            final String actTitle =
                (activity.fragment != null) ? activity.fragment.content : "";

            final BookDtlFrag frag = new BookDtlFrag();
            final Bundle bund = new Bundle();
            bund.putSerializable("simpLib", simpLib);
            bund.putSerializable("jsonBookDtlData", jsonBookDtlData);
            bund.putSerializable("jsonQuotaData", jsonQuotaData);
            bund.putSerializable("jsonProdInThemes", jsonProdInThemes);
            bund.putSerializable("jsonUserData", jsonUserData);
            bund.putString("actTitle", actTitle);
            frag.setArguments(bund);
            final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Replacing under the tag lets getDetailFragment find this fragment later.
            ft.replace(R.id.single_book_content_fragment, frag, BookDtlFrag.TAG);
            // onSaveInstanceState() 之後 commit() 會丟 IllegalStateException
            if (! activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                ft.commitAllowingStateLoss();
            }
            else {
                ft.commit();
            }
        }
    } // showFragmentIfReady()

    /**
     * Packs the arguments under the keys onCreate reads back; the title is wrapped in a
     * BookDetailData under "para".
     */
    @NonNull
    public static Intent createIntent(
        @NonNull final Activity caller,
        @NonNull final LibraryItem simpLib,
        @NonNull final String actTitle,
        @NonNull final String sort,
        final int itemsId,
        final boolean useFree24hSort,
        @Nullable final BookDetailModel initPara
    ) {
        final Intent newIntent = new Intent(caller, BookDtlAct2b.class);
        final Bundle paras = new Bundle();
        paras.putSerializable("simpLib", simpLib);
        final BookDetailActivity.BookDetailData para = new BookDetailData();
        para.content = actTitle;
        paras.putSerializable("para", para);
        paras.putString("sort", sort);
        paras.putInt("itemsId", itemsId);
        paras.putBoolean("useFree24hSort", useFree24hSort);
        paras.putSerializable("initPara", initPara);
        newIntent.putExtras(paras);

        return newIntent;
    } // createIntent()

    public static void launch(
        @NonNull final Activity caller,
        @NonNull final LibraryItem simpLib,
        @NonNull final String actTitle,
        @NonNull final String sort,
        final int itemsId,
        final boolean useFree24hSort
    ) {
        // Starts the screen without initPara and slides it in from the right.
        final Intent newIntent = createIntent(caller, simpLib, actTitle, sort, itemsId, useFree24hSort, null);
        caller.startActivity(newIntent);
        caller.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
    } // launch()

    @NonNull
    public String decideSort2() {
        if (useFree24hSort) {
            return "F";
        }

        final String sort = this.sort;
        if (sort != null) {
            return sort;
        }
        Log.e("Dev-E", "decideSort(): mSort == null");

        return "B";
    } // decideSort2()

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null SavedState means the activity was recreated after onDestroy stored its state,
        // so data is restored instead of requested again.
        final SavedState saved = (SavedState)takeRetainedTask();
        if (saved == null) {
            final Intent intent = getIntent();
            this.simpLib = (LibraryItem)intent.getSerializableExtra("simpLib");
            this.fragment = (BookDetailData)intent.getSerializableExtra("para");
            this.sort = intent.getStringExtra("sort");
            this.itemsId = intent.getIntExtra("itemsId", Integer.MIN_VALUE);
            this.useFree24hSort = intent.getBooleanExtra("useFree24hSort", false);
            this.initPara = (BookDetailModel)intent.getSerializableExtra("initPara");
            // Stays visible until showFragmentIfReady or showError dismisses it.
            presenter.show(this, getStringFormatted(R.string.please_wait_a_moment));
            final String sort = this.sort;
            // Without a sort the book detail request is not started; the case is only logged.
            if (sort == null) {
                Log.e("Dev-E", "prvHttpGetBookDtlData(): mSort == null");
            }
            else {
                final BookDetailCaller caller = new BookDetailCaller(this);
                // Runs on the shared pool executor; execute() is used only if that executor is
                // null.
                final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                // The placeholders in the template are filled with the library uid, the sort and
                // the item id; for example item id 42 fills [iid] with "42".
                final String url =
                    "https://books.example/libService/getBookDetailData/[uid]/[sort]/[iid]"
                        .replace("[uid]", simpLib.uid)
                        .replace("[sort]", sort)
                        .replace("[iid]", String.valueOf(itemsId));
                final AsyncTask<SimpleTask.UrlOnlyRequest, Void, TaskResult> task = new BookDetailTask(this, false, caller);
                if (executor != null) {
                    task.executeOnExecutor(executor, new SimpleTask.UrlOnlyRequest(url));
                }
                else {
                    task.execute(new SimpleTask.UrlOnlyRequest(url));
                }
            }
            // Themes are always requested with simpLib.uid, even for a union.
            AsyncHttpGetProdInThemes.start(this, simpLib.uid, itemsId, false, new ProdInThemesCaller(this), AsyncTask.THREAD_POOL_EXECUTOR);
            // User data is requested only when the library is logged in. For a union it targets
            // the accessible member library, and a null uid is only logged.
            if (simpLib.isLoggedIn(app)) {
                final String libUid =
                    simpLib.isUnion2()
                    ? simpLib.getAccessibleLibUid(app)
                    : simpLib.uid;
                if (libUid != null) {
                    AsyncHttpGetUserData.start(this, buildUserQuery(libUid, app), false, new UserDataCaller(this), AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    Log.e("Dev-E", "prvHttpGetUserData(): libUid == null");
                }
            }
            // Quota uses resolveLibUid, which falls back to the union's own uid in the case where
            // the user-data request above is skipped.
            final String libUid = resolveLibUid(simpLib, app);
            AsyncHttpGetQuotaData.start(this, libUid, decideSort2(), itemsId, false, new QuotaDataCaller(this, libUid), AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // Only the fields kept in SavedState come back: sort, initPara and the themes, quota
            // and user results are not restored, and no requests are started.
            simpLib = saved.simpLib;
            this.fragment = new BookDetailActivity.BookDetailData();
            this.fragment.content = saved.actTitle;
            this.itemsId = saved.itemsId;
            this.useFree24hSort = saved.useFree24hSort;
            this.jsonBookDtlData = saved.jsonBookDtlData;
        } // else
    } // onCreate()

    // AppCompatActivity
    @Override
    public void onDestroy() {
        // The state is built before super.onDestroy and stored only when a retained fragment
        // exists; onCreate takes it back through takeRetainedTask.
        final SavedState saved = new SavedState();
        saved.simpLib = simpLib;
        saved.actTitle = (fragment != null) ? fragment.content : "";
        saved.itemsId = itemsId;
        saved.useFree24hSort = useFree24hSort;
        saved.jsonBookDtlData = jsonBookDtlData;
        if (retainedFragment != null) {
            retainedFragment.payload = saved;
        }

        super.onDestroy();
    }

    /**
     * Logs a "borrow" analytics event with the action as content_type and the path as item_name.
     */
    public void logBorrowEvent(@NonNull final String action, @NonNull final String path) {
        final Bundle params = new Bundle();
        params.putString("content_type", action);
        params.putString("item_name", path);

        logEvent(app, analytics, "borrow", params);
    }

    /**
     * Ignores the error if the activity is gone or a message was already shown; the flag is never
     * cleared here, so later failures stay silent.
     */
    public static void showError(@NonNull final ActivityHolder activityRef, @NonNull final String message) {
        final BookDtlAct2b activity = (BookDtlAct2b)activityRef.get();
        if (activity == null || activity.errorShown)
            return;
        activity.presenter.dismiss();
        UtilityKt.showSnackbarMsg(activity, (RelativeLayout)activity.findViewById(R.id.rlMain), message, R.drawable.icon_remind_notice);
        activity.errorShown = true;
    }

    /**
     * Serializable snapshot held in the retained fragment between onDestroy and the next onCreate.
     */
    public static class SavedState
        extends SerializableModel
    {
        public LibraryItem simpLib;
        public String actTitle;
        public int itemsId;
        public boolean useFree24hSort;
        @Nullable public BookDetail jsonBookDtlData;
    } // class SavedState
} // class BookDtlAct2b
