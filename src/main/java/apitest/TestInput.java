package apitest;

import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.test.TestApiAct2b;

import app.api2.ApiPara;
import app.model.account.AccountInfo;

/**
 * The inputs the API test screen sends: one test library, its test login and one of its books.
 * The calls that need a logged-in user take the account the app holds for that library, which
 * the screen's login button stores.
 */
public final class TestInput {
    public static final String LIB_UID = "citylib";
    public static final int AUTH_ID = 1;
    public static final String LOGIN = "reader01";
    public static final String PASSWORD = "pass1234";
    public static final String UNION_ID = "unionlib";
    public static final String SORT = "B";
    public static final int CATEGORY_ID = 195;
    public static final int SUB_CATEGORY_ID = 1951;
    public static final int IID = 100101;
    /** The library holding the copy (lend-out and reservation send it as "bookuid", as the book page does). */
    public static final String BOOK_UID = LIB_UID;
    public static final String ISP = "N";
    public static final int THEME_ID = 31;
    public static final int TAG_ID = 311;
    public static final String KEYWORD = "旅遊";

    @NonNull
    public static AccountInfo account(@NonNull TestApiAct2b act) {
        return act.app.getAccount(LIB_UID);
    }

    /**
     * Fills the three parallel lists with the test account, for the calls that take a list of
     * logged-in libraries.
     */
    @NonNull
    public static <P extends ApiPara> P withAccount(@NonNull TestApiAct2b act, @NonNull P para) {
        AccountInfo user = account(act);
        para.libUidList.add(user.businessId);
        para.acctList.add(user.account);
        para.m2bUm2List.add(user.cookieValue);
        return para;
    }
}
