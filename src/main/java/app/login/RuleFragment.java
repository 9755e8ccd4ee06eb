/*
 * Shows a library's lending rules. createView reads the library from the "simpLib" argument and
 * takes the rules from the activity's user data when online, or from cached JSON in preferences
 * when offline, then showRules fills the layout. bindRules supplies rules later, but only while
 * none are held, and redraws only if the view exists. showRules reveals one row per enabled rule,
 * and showLimitRow shows only limits above zero, hiding its whole row when none are.
 */
package app.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ContextUtils;
import app.library.LibraryItem;
import app.library2.PolicyData;
import app.library2.PolicyData.PolicyItem;
import app.library2.PolicyData.UserPolicyData;
import app.ui2.DialogUtils;
import app.util3.AppContext;
import base.BaseActivity;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;

import java.util.Objects;

public class RuleFragment extends LoginFragmentBase {

    public static final int DEFAULT_FLAG;

    public LibraryItem libInfo;
    @Nullable public PolicyData rule;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Picks one of two limit sets from a PolicyItem: target 0 selects the plain book, magazine and
     * newspaper limit times, and any other value the point-based ones.
     */
    public class LimitTimes {
        public final int bookLimit;
        public final int magLimit;
        public final int newsLimit;

        public LimitTimes(PolicyItem rule, int target) {

            if (target == 0) {
                bookLimit = rule.bookLimitTime;
                magLimit  = rule.magLimitTime;
                newsLimit = rule.paperLimitTime;
            } else {
                bookLimit = rule.bookPointLimitTime;
                magLimit  = rule.magPointLimitTime;
                newsLimit = rule.paperPointLimitTime;
            }
        }
    }

    @NonNull
    @Override
    public View createView(@NonNull LoginAct2b activity, @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

        LoginAct2b act2 = activity;
        View view = inflater.inflate(R.layout.frag_rule, container, false);

        Bundle args = getArguments();
        // Missing arguments throw here instead of failing later while reading libInfo.
        Objects.requireNonNull(args);
        libInfo = (LibraryItem) args.getSerializable("simpLib");

        // Online, rule may still be null, and showRules then draws nothing until bindRules
        // supplies rules.
        if (ContextUtils.isNetworkAvailable(getContext())) {
            rule = act2.user;
        } else {
            // 離線時改讀快取的規則資料
            AppContext app = act2.app;
            String libId = libInfo.uid;
            SharedPreferences preferences = app.getPrefs();
            // The key is built from a fixed prefix and the library uid, so each library has its
            // own cached rules.
            String key = DialogUtils.joinWithUnderscore("apiResultPolicyData", libId);
            PolicyData cached = null;
            String json = preferences.getString(key, null);
            PolicyData parsed = new PolicyData();
            // When fromJsonCont2 reports failure, cached stays null and rule is left unchanged.
            if (parsed.fromJsonCont2(json)) {
                cached = parsed;
            }
            if (cached != null) {
                UserPolicyData userData = cached.userPolicyData;
                // Usage counters from the cached user data are reset to zero before the cache
                // becomes rule.
                userData.usedCount = 0;
                userData.usedPoint = 0;
                userData.reservationNow = 0;
                rule = cached;
            }
        }

        showRules(act2, view);

        return view;
    }

    @Override
    public void bindRules(@NonNull LoginAct2b act2, @NonNull PolicyData rule) {

        // The first rules win: once rule is set, by createView or an earlier call, later calls are
        // ignored.
        if (this.rule != null) return;

        this.rule = rule;

        // 畫面已建立時才更新
        View view = getView();
        // Before the view exists, the stored rule is drawn when createView calls showRules.
        if (view != null) {
            showRules(act2, view);
        }
    }

    public final void showRules(@NonNull LoginAct2b act2, @NonNull View view) {

        if (rule == null) return;

        // Only the first entry of policyData is read.
        PolicyItem booking = (PolicyItem) rule.policyData.get(0);
        String tmpString;

        // 『資料庫』標題
        TextView tvLibName = view.findViewById(R.id.tvLibName);
        tvLibName.setVisibility(View.VISIBLE);
        tvLibName.setText(booking.libName);

        // 可出借數量
        View vSepColRight = null;
        if (booking.collectionRight.equals("Y")) {
            tmpString = act2.getStringFormatted(R.string.rules_book, String.valueOf(booking.lendNum));
            TextView tvLendCount = view.findViewById(R.id.tvRuleBook);
            tvLendCount.setText(tmpString);
            view.findViewById(R.id.llColRight).setVisibility(View.VISIBLE);

            vSepColRight = view.findViewById(R.id.vSepLlColRight);
        }

        // 可借閱天數
        if (showLimitRow(view, R.id.llLimitTime, new LimitTimes(booking, 0))) {
            if (vSepColRight != null) {
                vSepColRight.setVisibility(View.VISIBLE);
            }
            vSepColRight = view.findViewById(R.id.vSepLlLimitTime);
        }

        // 可借閱點數
        if (booking.pointRight.equals("Y")) {
            tmpString = act2.getStringFormatted(R.string.rules_point, String.valueOf(booking.point));
            TextView tvPoint = view.findViewById(R.id.tvRulePoint);
            tvPoint.setText(tmpString);
            view.findViewById(R.id.llPointRight).setVisibility(View.VISIBLE);

            if (vSepColRight != null) {
                vSepColRight.setVisibility(View.VISIBLE);
            }
            vSepColRight = view.findViewById(R.id.vSepLlPointRight);
        }

        // 可借閱天數(點數)
        boolean isPointShow = showLimitRow(view, R.id.llPointLimitTime, new LimitTimes(booking, 1));
        if (isPointShow) {
            if (vSepColRight != null) {
                vSepColRight.setVisibility(View.VISIBLE);
            }
        }

        // The description always has the two header strings and the closing rule text; the
        // fixed-points text goes between them only when the point limit row is visible.
        tmpString = act2.getStringFormatted(R.string.login_books) + "\n" +
                    act2.getStringFormatted(R.string.login_books_rule) + "\n\n";
        if (isPointShow) {
            tmpString += act2.getStringFormatted(R.string.fixed_points) + "\n\n";
        }
        tmpString += act2.getStringFormatted(R.string.login_books_rule1);

        TextView tvDesc = view.findViewById(R.id.tvDesc);
        tvDesc.setText(tmpString);

        View vSepTvDesc = view.findViewById(R.id.vSepTvDesc);
        vSepTvDesc.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the title and value of each limit above zero inside row llId and returns whether any
     * was shown. Example: limits 14, 0, 0 reveal only the book pair and return true, while 0, 0, 0
     * set the row to GONE and return false.
     */
    public final boolean showLimitRow(@NonNull View view, int llId, @NonNull LimitTimes times) {

        boolean isShow = false;
        View row = view.findViewById(llId);

        // 書籍(借閱天數)
        if (times.bookLimit > 0) {
            row.findViewById(R.id.tvBookLimitTimeTitle).setVisibility(View.VISIBLE);

            TextView tvBookLimitTime = row.findViewById(R.id.tvBookLimitTime);
            tvBookLimitTime.setVisibility(View.VISIBLE);

            // The placeholder stays when there is no base activity to format with.
            String tmpString = "????????";
            if (getBaseActivity() != null)
                tmpString = PolicyData.formatRuleTime(getBaseActivity(), times.bookLimit);
            tvBookLimitTime.setText(tmpString);

            isShow = true;
        }

        // 雜誌(借閱天數)
        if (times.magLimit > 0) {
            row.findViewById(R.id.tvMagLimitTimeTitle).setVisibility(View.VISIBLE);

            TextView tvMagLimitTime = row.findViewById(R.id.tvMagLimitTime);
            tvMagLimitTime.setVisibility(View.VISIBLE);

            String tmpString = "????????";
            if (getBaseActivity() != null)
                tmpString = PolicyData.formatRuleTime(getBaseActivity(), times.magLimit);
            tvMagLimitTime.setText(tmpString);

            isShow = true;
        }

        // 報紙(借閱天數)
        if (times.newsLimit > 0) {
            row.findViewById(R.id.tvNewsLimitTimeTitle).setVisibility(View.VISIBLE);

            TextView tvPaperLimitTime = row.findViewById(R.id.tvNewsLimitTime);
            tvPaperLimitTime.setVisibility(View.VISIBLE);

            String tmpString = "????????";
            if (getBaseActivity() != null)
                tmpString = PolicyData.formatRuleTime(getBaseActivity(), times.newsLimit);
            tvPaperLimitTime.setText(tmpString);

            isShow = true;
        }

        // Setting GONE when nothing qualifies also hides a row that had been visible.
        if (isShow)
            row.setVisibility(View.VISIBLE);
        else row.setVisibility(View.GONE);

        return isShow;
    }
}
