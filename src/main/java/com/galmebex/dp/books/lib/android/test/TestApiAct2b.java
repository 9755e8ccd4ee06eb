/*
 * Debug screen for exercising library, account, favourite and theme API requests. onCreate binds
 * each text view in act_test_api to its own click listener and to a BackgroundTintTouchListener.
 * The static nested callers receive the request results: success handlers mostly log the payload,
 * and errors show their message as a toast. Each caller keeps the activity in an ActivityHolder
 * and returns early when get() yields null. Paging callers ask for the next page while hasMore is
 * true, so one click can start a chain of requests. LoginCaller stores a new AccountInfo on the
 * app.
 */
package com.galmebex.dp.books.lib.android.test;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import app.model.account.AccountInfo;
import apitest.AddFavClickListener;
import app.test.listeners.CheckLoginClickListener;
import apitest.FindPwdClickListener;
import app.test.listeners.GeographyMagazineClickListener;
import apitest.GetFavClickListener;
import apitest.GetLibUnion1ClickListener;
import apitest.GetUserDataClickListener;
import app.test.listeners.LibraryUnionClickListener;
import apitest.LoginClickListener;
import app.test.listeners.ReadingBookClickListener;
import app.test.listeners.ReadingBookInfoClickListener;
import app.test.listeners.ReadingDataClickListener;
import app.test.listeners.ReadingFavoriteClickListener;
import app.test.listeners.ReadingMinValueClickListener;
import app.test.listeners.ReadingNoteClickListener;
import app.test.listeners.ReadingPageClickListener;
import app.test.listeners.ReadingQueryClickListener;
import app.test.listeners.ReadingSearchClickListener;
import app.test.listeners.ReadingSetupClickListener;
import app.test.listeners.ReadingTokenClickListener;
import app.test.listeners.ReadingTokenFlagClickListener;
import app.test.listeners.ReadingUploadClickListener;
import app.test.listeners.RegisterClickListener;
import apitest.RemFavClickListener;
import apitest.RenewBookClickListener;
import apitest.ResBookClickListener;
import apitest.RetBookClickListener;
import app.test.listeners.TokenBookClickListener;
import apitest.UpdUserDataClickListener;
import base.BaseActivity;
import app.model2.CacheHolder;
import app.model2.StringPair;
import app.common.ContextUtils;
import app.library2.AnnouncementData;
import app.library2.AppMessageData;
import app.library2.AuthTokenData;
import app.library2.BookListResult;
import app.library2.CheckResult;
import app.library2.ConfigBase;
import app.library2.ExpiryData;
import app.library2.FavDataList;
import app.library2.LibraryBookList;
import app.library2.LibraryData;
import app.library2.LibraryDetail;
import app.library2.LibraryDetailData;
import app.library2.LibraryResult;
import app.library2.PolicyData;
import app.library2.ProductListData;
import app.library2.SearchResultData;
import app.library2.TagListData;
import app.library2.ThemeGroupData;
import app.library2.ThemeListData;
import app.libapi.AddFavoriteRequest;
import app.libapi.GetFavCaller;
import app.libapi.GetLibDataCaller;
import app.libapi.GetLibUnion1Caller;
import app.libapi.GetLibUnionCaller;
import app.libapi.GetThemeData3Caller;
import app.libapi.GetThemeDataCaller;
import app.libapi.RemoveFavCaller;
import app.libapi.RenewBookRequest;
import app.library3.LibraryList;
import app.library3.LibraryListResponse;
import model.Badge;
import model.KeyValue;
import model.Quota;
import model.ResponseInfo;
import app.api2.IntApiPara;
import ref.ActivityHolder;
import app.request.AppAnnouncementTask;
import app.request.AsyncHttpGetPolicy;
import app.request.AsyncHttpGetProdInThemes;
import app.request.AsyncHttpGetQuotaData;
import app.request.AsyncHttpGetThemeProdData;
import app.request.AsyncHttpGetUserData;
import app.request.AsyncHttpSearchBookData;
import app.request.CancelBookTask;
import app.request.DeviceManagementTask;
import app.request.FindPasswordTask;
import app.request.LendHistoryTask;
import app.request.LendOutTask;
import app.request.LibBookListTask;
import app.request.LibCategoryTask;
import app.request.LibDataTask;
import app.request.LoginTask;
import app.request.ReservationTask;
import app.request.ReturnBookTask;
import app.request.UpdateUserTask;
import app.ui.BackgroundTintTouchListener;

/**
 * Activity whose callers are static nested classes, so none of them holds an implicit outer
 * reference; they reach the activity only through an ActivityHolder. The app field used in
 * createLoginEnjUser and LoginCaller is not declared here, so it comes from BaseActivity<App>.
 * DEFAULT_FLAG is the result code that goBack hands to finishWithResult.
 */
public class TestApiAct2b extends BaseActivity<App> {

    //PROPERTY
    public static final int DEFAULT_FLAG = 0;
    //--PROPERTY

    //CONSTRUCTOR
    public TestApiAct2b() { }
    //--CONSTRUCTOR

    //METHOD
    // --Base
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs first, as Android requires, so the base activity's setup is done
        // before this screen installs its own layout.
        super.onCreate(savedInstanceState);
        // Every findViewById below searches this layout. An id missing from act_test_api returns
        // null, and the chained setOnClickListener call would then throw NullPointerException
        // while the screen is being created.
        setContentView(R.layout.act_test_api);
        // Each button gets a click listener built with this activity and a touch listener. To
        // learn what a button does, follow the listener class set on its id here. The two kinds of
        // name do not always match, for example tvAppAnnounce is bound to
        // ReadingTokenClickListener.
        findViewById(R.id.tvAppAnnounce).setOnClickListener(new ReadingTokenClickListener(this));
        // Every view gets its own new BackgroundTintTouchListener, and all of them are built with
        // the same int argument. A View keeps only one touch listener, so a later
        // setOnTouchListener call on the same id replaces an earlier one.
        findViewById(R.id.tvAppAnnounce).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvDevMgmtChk).setOnClickListener(new CheckLoginClickListener(this));
        findViewById(R.id.tvDevMgmtChk).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvDevMgmtReg).setOnClickListener(new RegisterClickListener(this));
        findViewById(R.id.tvDevMgmtReg).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetLibBookCate).setOnClickListener(new ReadingFavoriteClickListener(this));
        findViewById(R.id.tvGetLibBookCate).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetLibBookData).setOnClickListener(new ReadingMinValueClickListener(this));
        findViewById(R.id.tvGetLibBookData).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetLibDataKt).setOnClickListener(new ReadingUploadClickListener(this));
        findViewById(R.id.tvGetLibDataKt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetLibData1).setOnClickListener(new ReadingDataClickListener(this));
        findViewById(R.id.tvGetLibData1).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetLibUnion).setOnClickListener(new LibraryUnionClickListener(this));
        findViewById(R.id.tvGetLibUnion).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetLibUnion1Kt).setOnClickListener(new GetLibUnion1ClickListener(this));
        findViewById(R.id.tvGetLibUnion1Kt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetProdInThemes).setOnClickListener(new ReadingSetupClickListener(this));
        findViewById(R.id.tvGetProdInThemes).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetThemeData2Kt).setOnClickListener(new ReadingPageClickListener(this));
        findViewById(R.id.tvGetThemeData2Kt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetThemeData3Kt).setOnClickListener(new ReadingQueryClickListener(this));
        findViewById(R.id.tvGetThemeData2Kt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetThemeData3Kt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetThemeProd).setOnClickListener(new ReadingNoteClickListener(this));
        findViewById(R.id.tvGetThemeProd).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvSearchBookData).setOnClickListener(new GeographyMagazineClickListener(this));
        findViewById(R.id.tvSearchBookData).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        // From here on, several listeners are imported from the apitest package rather than
        // app.test.listeners. They are bound the same way, with this activity as their only
        // constructor argument.
        findViewById(R.id.tvAddFavKt).setOnClickListener(new AddFavClickListener(this));
        findViewById(R.id.tvAddFavKt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvCancelResBook).setOnClickListener(new ReadingBookClickListener(this));
        findViewById(R.id.tvCancelResBook).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvFindPwd).setOnClickListener(new FindPwdClickListener(this));
        findViewById(R.id.tvFindPwd).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvFindPwd).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetFavKt).setOnClickListener(new GetFavClickListener(this));
        findViewById(R.id.tvGetFavKt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetLendHis).setOnClickListener(new TokenBookClickListener(this));
        findViewById(R.id.tvGetLendHis).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetPolicy).setOnClickListener(new ReadingTokenFlagClickListener(this));
        findViewById(R.id.tvGetPolicy).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetQuotaData).setOnClickListener(new ReadingBookInfoClickListener(this));
        findViewById(R.id.tvGetQuotaData).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvGetUserData).setOnClickListener(new GetUserDataClickListener(this));
        findViewById(R.id.tvGetUserData).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvLendOut).setOnClickListener(new ReadingSearchClickListener(this));
        findViewById(R.id.tvLendOut).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvLogin).setOnClickListener(new LoginClickListener(this));
        findViewById(R.id.tvLogin).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvRemFavKt).setOnClickListener(new RemFavClickListener(this));
        findViewById(R.id.tvRemFavKt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvRenewBookKt).setOnClickListener(new RenewBookClickListener(this));
        findViewById(R.id.tvRenewBookKt).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvResBook).setOnClickListener(new ResBookClickListener(this));
        findViewById(R.id.tvResBook).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvRetBook).setOnClickListener(new RetBookClickListener(this));
        findViewById(R.id.tvRetBook).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
        findViewById(R.id.tvUpdUserData).setOnClickListener(new UpdUserDataClickListener(this));
        findViewById(R.id.tvUpdUserData).setOnTouchListener(new BackgroundTintTouchListener(2011028957));
    }

    /**
     * Closes the screen through ContextUtils with result code DEFAULT_FLAG (0), no result data,
     * and the translate_out_to_bottom_500 exit animation. BaseActivity decides when goBack is
     * called.
     */
    @Override public void goBack() {
        ContextUtils.finishWithResult(TestApiAct2b.this, DEFAULT_FLAG, null, R.anim.translate_out_to_bottom_500);
    }
    // --Base

    // --Helper
    @Nullable public final AccountInfo createLoginEnjUser(@NonNull String result) {
        // Builds an account from the raw response string through the app. An account without an
        // email is treated as a failed login, so callers must handle a null return.
        AccountInfo enjoyUser = app.createAccountInfo(result);
        if (!enjoyUser.hasEmail()) {
            // The complete raw response string goes into the error log, so this line is the place
            // to check what the server actually returned.
            Log.e("Dana-E", "prvCreateLoginEnjUser(): !enjoyUser.isLogin() <" + result + ">");
            return null;
        }
        // Only an account for which hasEmail() was true reaches this return.
        return enjoyUser;
    }
    // --Helper

    //call api
    // --CancelResBook
    public static class CancelResBookCaller implements CancelBookTask.CancelListener {

        // CONSTRUCTOR
        public CancelResBookCaller(TestApiAct2b act) {
            // The only state this caller keeps is the holder set on the next line. The other
            // callers without BaseCaller use the same constructor shape.
            super();
            // The activity is kept only inside the holder. Every handler reads it back with get()
            // and treats null as "no activity to report to".
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ConfigBase cancelResBook) {
            // The cast holds because the constructor accepts only a TestApiAct2b, so the holder
            // can only hand back that type or null.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            // With no activity, the result is dropped silently, with no log line and no toast.
            if (act == null) {
                return;
            }

            // The result is printed through string concatenation, so the log shows whatever
            // toString() ConfigBase provides.
            Log.d("Dana-D", "onResult(): jsonCancelResBook = " + cancelResBook);
        }

        /**
         * errId is not used. Only errMsg reaches the user, and showing the toast needs the live
         * activity as its Context.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --CancelResBook

    // --GetLendHis
    public static class LendHisCaller implements LendHistoryTask.LendHistoryListener {

        // CONSTRUCTOR
        public LendHisCaller(TestApiAct2b act) {
            // Same holder setup as the other callers. This instance is reused for every later
            // history page because onPageLoaded passes this back to the task.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onPageLoaded(@NonNull LibraryBookList page, boolean hasMore, int pageNum, @NonNull IntApiPara para) {
            // The activity is needed below both as the toast context and as the argument for the
            // next page request.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Logs the count field and the number of books actually in this page, so the two can
            // be compared side by side. For example, count 35 and a list of 10 both appear.
            Log.d("Dana-D", "onResult(): jsonLendHis.getCount() = " + page.count);
            Log.d("Dana-D", "onResult(): jsonLendHis.getBookList().size() = " + page.books.size());

            // The full page is also logged through its toString().
            Log.d("Dana-D", "onResult(): jsonLendHis = " + page);

            // Paging chain: when the task reports more data, the same para, the pageNum the task
            // handed over, and this same listener go back into fetchLendHistory. Each later page
            // lands here again. If hasMore is true for pages 1 and 2 and false for page 3, one
            // click makes three requests.
            if (hasMore) {
                LendHistoryTask.fetchLendHistory(act, para, pageNum, this);
            }
        }

        /**
         * An error ends the paging chain, because only onPageLoaded issues the next request.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --GetLendHis

    // --RetBook
    public static class RetBookCaller implements ReturnBookTask.ReturnListener {

        // CONSTRUCTOR
        public RetBookCaller(TestApiAct2b act) {
            // Holder setup as in CancelResBookCaller. The return result is only logged.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ConfigBase retBook) {
            // Looks up the activity even though only logging follows, so no log line is written
            // once the holder returns null.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Prints the ConfigBase result of the return request.
            Log.d("Dana-D", "onResult(): jsonRetBook = " + retBook);
        }

        /**
         * Failures show errMsg as a toast, and errId is not used.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --RetBook

    // --AppAnnounce
    public static class NoOpCaller implements AppAnnouncementTask.AppAnnouncementListener {

        // CONSTRUCTOR
        public NoOpCaller(TestApiAct2b act) {
            // Holder setup matches the other callers. onError is the only handler here that does
            // anything.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull AnnouncementData bookCate) {
        }

        /**
         * The success handler is empty, so for the announcement request only failures show
         * anything, as a toast.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --AppAnnounce

    // --GetLibBookCate
    public static class PolicyCaller implements LibCategoryTask.LibCategoryListener {

        // CONSTRUCTOR
        public PolicyCaller(TestApiAct2b act) {
            // This caller implements LibCategoryListener, and its success payload type is
            // AppMessageData.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull AppMessageData bookCate) {
            // Returns before dumping when the activity is gone, the same as the logging-only
            // callers.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // The payload logs itself through dump(), labelled "onResult".
            bookCate.dump("onResult");
        }

        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --GetLibBookCate

    // --LibBookList
    public static class PagedDataCaller implements LibBookListTask.LibBookListListener {

        // CONSTRUCTOR
        public PagedDataCaller(TestApiAct2b act) {
            // The listener is reused across pages: onSuccess passes this back to fetchLibBooks.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull BookListResult libData, boolean hasMore, @NonNull Quota prevQuota) {
            // The activity is needed as the first argument of the next fetchLibBooks call.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Continues paging by handing the task the Quota it returned as prevQuota. The book
            // list in libData is not read here. The chain stops when hasMore is false, when an
            // error arrives, or when the activity is gone.
            if (hasMore) {
                // The next page is delivered to this same instance, so the check above runs again
                // for each page.
                LibBookListTask.fetchLibBooks(act, prevQuota, this);
            }
        }

        /**
         * Any failure in the chain ends it with a toast, since no further fetch is issued from
         * onError.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }
            // The toast uses the activity as its Context, which is why the null check above comes
            // first.
            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --LibBookList

    // --LibData1
    public static class LibData1Caller implements LibDataTask.LibDataListener {

        // CONSTRUCTOR
        public LibData1Caller(TestApiAct2b act) {
            // Holder setup shared with the other listener-style callers.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull LibraryDetail jsonLibData1) {
            // Early return as in the other callers. LibraryDetail is logged only while the
            // activity exists.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // The log label keeps the older caller name, so search the log for
            // "PrvAsyncHttpGetLibData1Caller".
            Log.d("Dana-D", "PrvAsyncHttpGetLibData1Caller.onResult(): jsonLibData1 = " + jsonLibData1);
        }

        /**
         * The handling is the same as in the other callers, a toast with the message.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            // Without an activity there is no Context for the toast, so the error is dropped.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --LibData1

    // --GetPolicy
    public static class GetPolicyCaller implements AsyncHttpGetPolicy.Callback {

        // CONSTRUCTOR
        public GetPolicyCaller(TestApiAct2b act) {
            // Holder setup. This caller receives PolicyData from AsyncHttpGetPolicy.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull PolicyData userData) {
            // Returns early when the activity is gone, so nothing is logged after that.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // The policy data writes its own log output through logPolicyData, labelled
            // "onResult()". The parameter name userData does not change its type.
            userData.logPolicyData("onResult()");
        }

        /**
         * errId is not used, and the message goes to a toast.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }
            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --GetPolicy

    // --UserData
    public static class UserDataCaller implements AsyncHttpGetUserData.Callback {

        // CONSTRUCTOR
        public UserDataCaller(TestApiAct2b act) {
            // Holder setup. The LibraryData result is dumped rather than concatenated.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull LibraryData userData) {
            // Same early return when the activity is gone.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // dump() is given the label "onResult()" for its log output.
            userData.dump("onResult()");
        }

        /**
         * Errors become a toast with the server or task message.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }
            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --UserData

    // --QuotaData
    public static class QuotaDataCaller implements AsyncHttpGetQuotaData.Callback {

        // CONSTRUCTOR
        public QuotaDataCaller(TestApiAct2b act) {
            // Holder setup. The quota request's result type is LibraryDetailData.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull LibraryDetailData quotaData) {
            // Early return when the activity is gone, before anything is logged.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Logs the whole LibraryDetailData through toString() under the older caller name.
            Log.d("Dana-D", "PrvAsyncHttpGetQuotaDataCaller.onResult(): jsonQuotaData = " + quotaData);
        }

        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --QuotaData

    // --FindPwd
    public static class GenericResultCaller implements FindPasswordTask.FindPasswordListener {

        // CONSTRUCTOR
        public GenericResultCaller(TestApiAct2b act) {
            // Holder setup for the find-password request.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ConfigBase registerResult) {
            // The activity is needed here even on success, because this caller shows its result on
            // screen.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Unlike the other success handlers, this one shows the result as a toast, prefixed
            // "onResult(): ", so the outcome is visible without reading the log.
            ContextUtils.showToast(act, "onResult(): " + registerResult);
        }

        /**
         * Errors use the same toast path, with errMsg alone and no prefix.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }
            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --FindPwd

    // --ThemeProdData
    public static class ThemeProdDataCaller implements AsyncHttpGetThemeProdData.Callback {

        // CONSTRUCTOR
        public ThemeProdDataCaller(TestApiAct2b act) {
            // Holder setup. The theme product data arrives as ThemeGroupData.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ThemeGroupData themeProdData) {
            // Early return, so logThemes is never called once the activity is gone.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // The data logs its themes itself, under the older caller label.
            themeProdData.logThemes("PrvAsyncHttpGetThemeProdDataCaller.onResult()");
        }

        /**
         * errId is not used, and errMsg is shown as a toast.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --ThemeProdData

    // --ProdInThemes
    public static class ProdInThemesCaller implements AsyncHttpGetProdInThemes.Callback {

        // CONSTRUCTOR
        public ProdInThemesCaller(TestApiAct2b act) {
            // Holder setup for the products-in-themes request, whose result type is ThemeListData.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ThemeListData prodInThemes) {
            // Same early return when the activity is gone.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // The payload logs its themes through logThemes with this caller's label.
            prodInThemes.logThemes("PrvAsyncHttpGetProdInThemesCaller.onResult()");
        }

        /**
         * The failure message is shown as a toast.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --ProdInThemes

    // --SearchBookData
    public static class SearchBookDataCaller implements AsyncHttpSearchBookData.Callback {

        // CONSTRUCTOR
        public SearchBookDataCaller(TestApiAct2b act) {
            // Holder setup. This instance is reused for every search page through start(...,
            // this).
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull SearchResultData searchBookData, boolean hasMore, int pageNum, @NonNull KeyValue para) {
            // The activity is needed as the first argument when the next page is started.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Each page's full result is logged, one line per page.
            Log.d("Dana-D", "PrvAsyncHttpGetSearchBookDataCaller.onResult(): jsonSearchBookData = " + searchBookData);

            // Paging: the same KeyValue para and the pageNum supplied by the task go back into
            // start. The chain runs until hasMore is false, an error arrives, or the activity is
            // gone.
            if (hasMore) {
                // The next page is delivered to this same caller.
                AsyncHttpSearchBookData.start(act, para, pageNum, this);
            }
        }

        /**
         * A failure stops further search pages, since only onSuccess starts a new request.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --SearchBookData

    // --CheckData
    public static class CheckDataCaller implements DeviceManagementTask.DeviceManagementListener {

        // CONSTRUCTOR
        public CheckDataCaller(TestApiAct2b act) {
            // Holder setup for the device-management check.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull CheckResult checkData) {
            // Early return before any of the block of log lines is written.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Output is framed by "========" lines, with "--------" before the extra field. With 2
            // checks this writes six lines: frame, two checkData lines, divider, extra, frame.
            Log.d("Dana-D", "onResult(): ========");
            // checks is iterated as plain Objects, so every element has to be cast below.
            for (Object item : checkData.checks) {
                // An element that is not a CheckResult.CheckData throws ClassCastException and
                // aborts the remaining log lines.
                CheckResult.CheckData data = (CheckResult.CheckData) item;
                Log.d("Dana-D", "onResult(): checkData = " + data);
            }
            Log.d("Dana-D", "onResult(): --------");
            // The extra field is logged under the label mLogoutList.
            Log.d("Dana-D", "onResult(): mLogoutList = " + checkData.extra);
            Log.d("Dana-D", "onResult(): ========");
        }

        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --CheckData

    // --LendOut
    public static class LendOutCaller implements LendOutTask.LendOutListener {

        // CONSTRUCTOR
        public LendOutCaller(TestApiAct2b act) {
            // Holder setup for the lend-out request.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ConfigBase tokenResult) {
            // Early return when the activity is gone.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Logs the ConfigBase result. The parameter is named tokenResult but has the same type
            // as the other simple results.
            Log.d("Dana-D", "onResult(): jsonLendOut = " + tokenResult);
        }

        /**
         * Errors show as a toast, and errId is not used.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --LendOut

    // --ResBook
    public static class ResBookCaller implements ReservationTask.ReservationListener {

        // CONSTRUCTOR
        public ResBookCaller(TestApiAct2b act) {
            // Holder setup for the reservation request.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ConfigBase resBook) {
            // Early return, so a result that arrives after the activity is gone is not logged.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Logs the reservation result through toString().
            Log.d("Dana-D", "onResult(): jsonResBook = " + resBook);
        }

        /**
         * The failure message goes to a toast.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --ResBook

    // --UpdUserData
    public static class UpdUserDataCaller implements UpdateUserTask.UpdateUserListener {

        // CONSTRUCTOR
        public UpdUserDataCaller(TestApiAct2b act) {
            // Holder setup for the user-data update request.
            super();
            prvWeakReference = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull ConfigBase updUserData) {
            // Early return when the activity is gone.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Logs the update result.
            Log.d("Dana-D", "onResult(): jsonUpdUserData = " + updUserData);
        }

        /**
         * errId is not used, and errMsg is shown as a toast.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --UpdUserData

    // --RemFav
    public static class RemFavCaller extends BaseCaller implements RemoveFavCaller.RemoveFavCallback {
        /**
         * Uses BaseCaller's holder, and handleCanceled and logInfo are inherited. Only the success
         * callback is written here.
         */
        public RemFavCaller(TestApiAct2b act) {
            // BaseCaller wraps the activity in activityRef.
            super(act);
        }
        /**
         * Called with the remove-favourite result.
         */
        @Override public void onFavRemoved(@NonNull ConfigBase remFav) {
            // The field comes from BaseCaller here rather than from a prvWeakReference of its own.
            TestApiAct2b act = (TestApiAct2b) activityRef.get();
            if (act == null) {
                return;
            }

            // Reached only while the activity still exists, and only logs.
            Log.d("Dana-D", "onResult(): jsonRemFav = " + remFav);
        }
    }
    // --RemFav

    // --LoginAct
    public static class LoginCaller implements LoginTask.LoginListener {

        // CONSTRUCTOR
        public LoginCaller(TestApiAct2b act, String login) {
            // Besides the activity, the caller keeps the login string the request was made with,
            // because the login response is not read for it.
            super();
            // Holder setup as in the other callers.
            prvWeakReference = new ActivityHolder(act);
            // Stored so that onSuccess can put the same login into the new AccountInfo.
            prvStrLogin = login;
        }
        // --CONSTRUCTOR

        // PROPERTY
        @NonNull public final ActivityHolder prvWeakReference;
        /**
         * The login passed to the constructor. It becomes the second argument of the AccountInfo
         * built in onSuccess.
         */
        @NonNull public final String prvStrLogin;
        // --PROPERTY

        // METHOD
        // IMPLEMENTATION
        @Override public void onSuccess(@NonNull AuthTokenData auth, @NonNull CacheHolder data) {
            // Precondition: the first element of data.defaults must be a StringPair. An empty list
            // throws IndexOutOfBoundsException and any other type throws ClassCastException, both
            // before anything is saved.
            StringPair um2 = (StringPair) data.defaults.get(0);
            // The pair's key is logged as the library uid and its value as um2, and the same two
            // values are used to build the account below.
            Log.d("Dana-D", "onResult(): um2Data.getLibUid() = " + um2.key);
            Log.d("Dana-D", "onResult(): um2Data.getUm2() = " + um2.value);

            // The auth details are framed by "========" lines, like the other block logs in this
            // file.
            Log.d("Dana-D", "onResult(): ========");
            // the token itself stays out of the log
            Log.d("Dana-D", "onResult(): mToken = " + (auth.token != null ? "<hidden>" : "null"));
            // displayId is logged as is. Only the token is masked.
            Log.d("Dana-D", "onResult(): mDispId = " + auth.displayId);
            Log.d("Dana-D", "onResult(): ========");

            // The activity is fetched only after logging, so the log lines appear even when the
            // activity is gone, but no account is stored then.
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            // Builds the account from the pair key, the stored login, null, the pair value and
            // true, in that order.
            AccountInfo enjoyUser = new AccountInfo(um2.key, prvStrLogin, null, um2.value, true);
            // Replaces the account held by the app, which makes this the step that has an effect
            // outside this screen.
            act.app.setAccountInfo(enjoyUser);
        }

        /**
         * A failed login only shows a toast. The account on the app is not changed.
         */
        @Override public void onError(int errId, @NonNull String errMsg) {
            TestApiAct2b act = (TestApiAct2b) prvWeakReference.get();
            if (act == null) {
                return;
            }

            ContextUtils.showToast(act, errMsg);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --LoginAct

    // --GetFav
    public static class FavCaller extends BaseCaller implements GetFavCaller.GetFavCallback {

        // CONSTRUCTOR
        public FavCaller(@NonNull TestApiAct2b act) {
            // The activity must be non-null, and BaseCaller keeps it in activityRef.
            super(act);
        }
        // --CONSTRUCTOR

        // METHOD
        // IMPLEMENTATION
        @Override public void onFavoritesLoaded(@NonNull FavDataList data, boolean hasMore, @NonNull ResponseInfo caller) {
            // The activity is required here both to continue paging and as the fetch context.
            TestApiAct2b act = (TestApiAct2b) activityRef.get();
            if (act == null) {
                return;
            }

            // The favourites list dumps itself with this caller's label.
            data.dump("PrvHttpApiGetFavCaller.onResult()");
            Log.d("Dana-D", "PrvHttpApiGetFavCaller.onResult(): hasMore = " + hasMore);

            // Paging: while more favourites exist, fetchFavorites is called again with the
            // ResponseInfo the previous page returned.
            if (hasMore) {
                // Each later page gets a new FavCaller wrapping the same activity, not this
                // instance. That works the same way because a caller's only state is activityRef.
                // The fourth argument is passed as null.
                GetFavCaller.fetchFavorites(act, caller, new FavCaller(act), null);
            }
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --GetFav

    // --LibData
    public static class LibDataCaller extends BaseCaller implements GetLibDataCaller.GetLibDataCallback {

        // CONSTRUCTOR
        public LibDataCaller(TestApiAct2b act) {
            // BaseCaller holds the activity. onLibDataLoaded below never reads it.
            super(act);
        }
        // --CONSTRUCTOR

        // METHOD
        // IMPLEMENTATION
        @Override public void onLibDataLoaded(@NonNull LibraryResult library) {
            // Only logs, so there is no activity lookup or early return. The block is written even
            // when the activity is gone.
            Log.d("Dana-D", "PrvAsyncHttpGetLibDataCaller.onResult(): ========");
            // Two-level walk: each library type's name is logged, then each of its libraries, then
            // a "--------" divider. For example, 2 types with 3 and 1 libraries give 2+4+2 lines
            // between the frames.
            for (LibraryResult.LibraryType bType : library.types) {
                Log.d("Dana-D", "PrvAsyncHttpGetLibDataCaller.onResult(): bType.getBTypeName() = " + bType.typeName);

                // Each library is logged through toString() under the name customer.
                for (LibraryResult.Library customer : bType.libraries) {
                    Log.d("Dana-D", "PrvAsyncHttpGetLibDataCaller.onResult(): customer = " + customer);
                }
                Log.d("Dana-D", "PrvAsyncHttpGetLibDataCaller.onResult(): --------");
            }
            Log.d("Dana-D", "PrvAsyncHttpGetLibDataCaller.onResult(): ========");
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --LibData

    // --LibUnion1
    public static class LibBookDataCaller extends BaseCaller implements GetLibUnion1Caller.Union1Callback {

        // CONSTRUCTOR
        public LibBookDataCaller(TestApiAct2b act) {
            // Declares only the constructor, so beyond the interface it implements this class has
            // what BaseCaller provides.
            super(act);
        }
        // --CONSTRUCTOR
    }
    // --LibUnion1

    // --LibUnion
    public static class LibUnion1Caller extends BaseCaller implements GetLibUnionCaller.GetLibUnionCallback {

        // CONSTRUCTOR
        public LibUnion1Caller(TestApiAct2b act) {
            // Despite its name, this class implements GetLibUnionCaller.GetLibUnionCallback, and
            // it uses BaseCaller for the activity holder.
            super(act);
        }
        // --CONSTRUCTOR

        // METHOD
        // IMPLEMENTATION
        @Override public void onUnionLoaded(LibraryListResponse mv) {
            // Logging only: the activity is never looked up, so the output does not depend on
            // whether the screen is still open.
            Log.d("Dana-D", "PrvHttpApiGetLibUnion1Caller.onResult(): ========");
            // One log line per library in the response, between two "========" frames.
            for (LibraryList.Library lib : mv.libraries) {
                Log.d("Dana-D", "PrvHttpApiGetLibUnion1Caller.onResult(): lib = " + lib);
            }
            Log.d("Dana-D", "PrvHttpApiGetLibUnion1Caller.onResult(): ========");
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --LibUnion

    // --GetThemeData2
    public static class ThemeData2Caller extends BaseCaller implements GetThemeDataCaller.GetThemeDataCallback {

        // CONSTRUCTOR
        public ThemeData2Caller(TestApiAct2b act) {
            // BaseCaller keeps the activity, and the tag list handler does not use it.
            super(act);
        }
        // --CONSTRUCTOR

        // METHOD
        // IMPLEMENTATION
        @Override public void onThemeDataLoaded(@NonNull TagListData tagList) {
            // Logs without checking for the activity, because nothing here needs a Context.
            Log.d("Dana-D", "PrvAsyncHttpGetThemeData2Caller.onResult(): ========");
            // The list size is logged before the individual tags, so a count of 0 shows an empty
            // response at a glance.
            Log.d("Dana-D", "PrvAsyncHttpGetThemeData2Caller.onResult(): mTagList.size() = " + tagList.tagList.size());
            // Each tag is logged through its toString().
            for (TagListData.Tag tag : tagList.tagList) {
                Log.d("Dana-D", "PrvAsyncHttpGetThemeData2Caller.onResult(): tag = " + tag);
            }
            Log.d("Dana-D", "PrvAsyncHttpGetThemeData2Caller.onResult(): ========");
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --GetThemeData2

    // --GetThemeData3
    public static class ThemeData3Caller extends BaseCaller implements GetThemeData3Caller.GetThemeData3Callback {

        // CONSTRUCTOR
        public ThemeData3Caller(@NonNull TestApiAct2b act) {
            // The activity must be non-null. It is reused for every later page this caller
            // requests.
            super(act);
        }
        // --CONSTRUCTOR

        // METHOD
        // IMPLEMENTATION
        @Override public void onThemeData3Loaded(@NonNull ProductListData productList, boolean hasMore, @NonNull Badge badge) {
            // Needed because the next page request takes the activity as its first argument.
            TestApiAct2b act = (TestApiAct2b) activityRef.get();
            if (act == null) {
                return;
            }

            Log.d("Dana-D", "PrvHttpApiGetThemeData3Caller.onResult(): ========");
            // Logs the count field and the size of the product list in this response side by side,
            // for example 57 and 20.
            Log.d("Dana-D", "PrvHttpApiGetThemeData3Caller.onResult(): mCount = " + productList.count);
            Log.d("Dana-D", "PrvHttpApiGetThemeData3Caller.onResult(): mProdList.size() = " + productList.productList.size());
            for (ProductListData.Product prod : productList.productList) {
                Log.d("Dana-D", "PrvHttpApiGetThemeData3Caller.onResult(): prod = " + prod);
            }
            Log.d("Dana-D", "PrvHttpApiGetThemeData3Caller.onResult(): ========");

            Log.d("Dana-D", "PrvHttpApiGetThemeData3Caller.onResult(): hasMore = " + hasMore);

            // Paging: the Badge returned with this page is handed back to fetchThemeData3. A new
            // ThemeData3Caller for the same activity receives the next page, until hasMore is
            // false.
            if (hasMore) {
                // Every page repeats the framed block above, so a chain of three pages produces
                // three blocks.
                GetThemeData3Caller.fetchThemeData3(act, badge, new ThemeData3Caller(act));
            }
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --GetThemeData3

    // --AddFav
    public static class AddFavCaller extends BaseCaller implements AddFavoriteRequest.AddFavoriteListener {

        // CONSTRUCTOR
        public AddFavCaller(TestApiAct2b act) {
            // BaseCaller holds the activity. The add-favourite success handler does not read it.
            super(act);
        }
        // --CONSTRUCTOR

        // METHOD
        // IMPLEMENTATION
        @Override public void onAddFavoriteSuccess(@NonNull ConfigBase addFav) {
            // Logs the result without checking for the activity, since no Context is needed.
            Log.d("Dana-D", "PrvHttpApiPostAddFavCaller.onResult(): jsonAddFav = " + addFav);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --AddFav

    // --RenewBook
    public static class RenewBookCaller extends BaseCaller implements RenewBookRequest.RenewBookListener{
        // CONSTRUCTOR
        public RenewBookCaller(TestApiAct2b act) {
            // Holder setup through BaseCaller. Only the success callback is declared here.
            super(act);
        }
        // --CONSTRUCTOR

        // METHOD
        // IMPLEMENTATION
        @Override public void onRenewBookSuccess(@NonNull ExpiryData renewBook) {
            // The renewal result is an ExpiryData and is only logged, with no activity lookup.
            Log.d("Dana-D", "onResult(): jsonRenewBook = " + renewBook);
        }
        // --IMPLEMENTATION
        // --METHOD
    }
    // --RenewBook
    //call api

    // base caller: shared cancel and info handling
    public abstract static class BaseCaller {

        // CONSTRUCTOR
        public BaseCaller(@NonNull TestApiAct2b act) {
            // The constructor takes a non-null activity, and every subclass passes its own
            // activity up through super(act).
            super();
            // Subclasses read the activity only through this holder, and get() may return null
            // when the activity is no longer available.
            activityRef = new ActivityHolder(act);
        }
        // --CONSTRUCTOR

        // METHOD
        public void handleCanceled(int errId, @NonNull String errMsg) {
            // getClass() returns the runtime subclass, so the log lines name the actual caller,
            // for example "RemFavCaller.onCanceled()".
            String strLogTag = this.getClass().getSimpleName();
            // The error id appears only in the log. The toast below shows just the message.
            Log.e("Dana-E", strLogTag + ".onCanceled(): status = " + errId);
            Log.e("Dana-E", strLogTag + ".onCanceled(): errMsg = " + errMsg);

            // Both log lines above are written before this check, so a cancel is always logged,
            // but the toast needs the activity.
            TestApiAct2b act = (TestApiAct2b) activityRef.get();
            if (act == null) {
                return;
            }

            // Shown with the activity as Context, the same way the callers without BaseCaller
            // report errors.
            ContextUtils.showToast(act, errMsg);

        }

        /**
         * The message may be null, in which case string concatenation logs the literal text
         * "null".
         */
        public void logInfo(@Nullable String msg) {
            // Logged at info level under the subclass's simple name. Unlike handleCanceled, this
            // never touches the activity, so it works after the screen has closed.
            Log.i("Dana-I", this.getClass().getSimpleName() + ".onCanceled(): msg = " + msg);
        }
        // --METHOD

        // PROPERTY
        @NonNull public final ActivityHolder activityRef;
        // --PROPERTY
    }
    // base caller

}
