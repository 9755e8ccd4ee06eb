/*
 * Shows a two-tab screen for one library taken from the launching intent: a pager holds a login
 * fragment at index 0 and a rules fragment at index 1, and the tab labels move the pager. On
 * creation it fetches policy data through AsyncHttpGetPolicy unless a retained SavedState already
 * has it. LoginCallback stores the result, caches its content per library and passes it to both
 * pager fragments. A slide-up panel sends password-reset requests through FindPasswordTask, and
 * EmailCallback reports how they end. onDestroy packs the policy data and current page into
 * SavedState so that a recreated instance skips the refetch.
 */
package com.galmebex.dp.books.lib.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

import app.analytics.AnalyticsTracker;
import app.common.ContextUtils;
import ref.ActivityHolder;
import app.library.LibraryItem;
import app.library2.ConfigBase;
import app.library2.PolicyData;
import app.login.BackClickListener;
import app.login.LoginFragment;
import app.login.LoginFragmentBase;
import app.login.RuleFragment;
import app.model.account.AccountInfo;
import app.model3.ViewProvider;
import app.request.AsyncHttpGetPolicy;
import app.request.FindPasswordTask;
import app.ui.AlphaTouchListener;
import app.ui.TintTouchListener;
import app.ui.ViewAnimator;
import app.ui.ViewTintHelper;
import app.ui.common.ProgressDialogController;
import app.ui.fragment.SerializableModel;
import app.ui2.DialogUtils;
import app.ui2.UtilityKt;
import app.util3.AppContext;
import base.BaseActivity;

import java.util.ArrayList;

public class LoginAct2b extends BaseActivity<App> implements ViewProvider {
    public static final int DEFAULT_TAB = 0;

    /**
     * Callback from {@link LoginCallback#onSuccess(PolicyData)}
     */
    @Nullable
    public PolicyData user;
    /**
     * Set in onCreate from the "simpLib" extra and later read for its uid and name with no null
     * check, so the activity must be launched with that extra.
     */
    public LibraryItem lib;
    /**
     * Shown only while the rules page is selected before policy data has arrived; the page
     * listener or either LoginCallback result dismisses it.
     */
    @NonNull
    public final ProgressDialogController progress = new ProgressDialogController();

    /**
     * Assigned in onCreate after the pager is set up; onBackPressed reads it without a null check.
     */
    public FindPwdPanel findPwdPanel;

    /**
     * Inner, non-static class so it can reach the activity's views and fields; it keeps no state
     * and looks up the panel view on every call.
     */
    public class FindPwdPanel {
        public final View getPanelView() {
            return findViewById(R.id.rlFindPwd);
        }

        public final void hidePanel() {
            ViewAnimator.slideOutToBottom(getPanelView());
        }

        /**
         * An empty account field shows the forget_password reminder and leaves the panel open.
         * Otherwise it starts the reset request with the library uid and hides the panel at once,
         * without waiting for EmailCallback to report the result.
         */
        public static void sendResetRequest(FindPwdPanel panel) {
            EditText etAcct = (EditText) panel.getPanelView().findViewById(R.id.etAcct);
            String acct = etAcct.getText().toString();
            if (acct.isEmpty()) {
                UtilityKt.showSnackbarRes(panel.getOuter(), panel.getOuter().getMainLayout(), R.string.forget_password, R.drawable.icon_remind_notice);
            } else {
                FindPasswordTask.startFindPassword(panel.getOuter(), panel.getOuter().lib.uid, acct, new EmailCallback(panel.getOuter()));
                panel.hidePanel();
            }
        }

        private LoginAct2b getOuter() {
            return LoginAct2b.this;
        }
    }

    /**
     * Used as the anchor view for every snackbar this activity shows.
     */
    @Nullable
    public RelativeLayout getMainLayout() {
        return (RelativeLayout) findViewById(R.id.rlMain);
    }

    public final ViewPager getViewPager() {
        return (ViewPager) findViewById(R.id.vpPager);
    }

    /**
     * Joins the two formatted messages with a newline into one snackbar on the root view. It is
     * static, so any BaseActivity can show the same notice.
     */
    public static void showLibraryNotPublic(@NonNull BaseActivity<?> activity) {
        String msg = activity.getStringFormatted(R.string.library_not_public) + "\n" + activity.getStringFormatted(R.string.log_before_read);
        UtilityKt.showSnackbarMsg(activity, UtilityKt.findRootView(activity), msg, R.drawable.icon_remind_notice);
    }

    /**
     * Always puts false for isAutoLoginForUnOpenLib, so activities started here never show the
     * not-public notice. The slide-in from the bottom matches the slide-out used in goBack.
     */
    public static void start(@NonNull Activity activity,
                             @NonNull LibraryItem simpLib) {
        Intent intent = new Intent(activity, LoginAct2b.class);
        intent.putExtra("simpLib", simpLib);
        intent.putExtra("isAutoLoginForUnOpenLib", false);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_in_from_bottom_500, R.anim.steady);
    }

    /**
     * Passed between instances through the retained fragment's payload: onDestroy writes it and
     * onCreate reads it back.
     */
    public static class SavedState extends SerializableModel {
        @Nullable
        public PolicyData user;
        public int position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);

        // A null state means no earlier instance left data behind; the code below then treats this
        // as a first launch.
        SavedState state = (SavedState) takeRetainedTask();

        Intent intent = getIntent();
        this.lib = (LibraryItem) intent.getSerializableExtra("simpLib");
        if (intent.getBooleanExtra("isAutoLoginForUnOpenLib", false)) {
            showLibraryNotPublic(this);
        }

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new BackClickListener(this));
        ivBack.setOnTouchListener(new TintTouchListener(AppContext.tintColor));
        bindCloseButton();

        // Tab indices must match the FragmentList order: 0 is login and 1 is rules.
        bindTab(R.id.tvLogin, 0);
        bindTab(R.id.tvRules, 1);

        ViewPager pager = getViewPager();
        pager.setAdapter(new PagerAdapter2(this.lib));
        // The listener gets the restored state so that the first page selection after recreation
        // does not resend analytics for the same tab.
        pager.addOnPageChangeListener(new PageListener(state));
        final int defaultTab;
        // When restoring, only the tab styling follows state.position. On a first launch,
        // analytics for tab 0 are sent here directly.
        if (state != null) {
            defaultTab = state.position;
        } else {
            defaultTab = DEFAULT_TAB;
            updateTabContent(defaultTab);
        }
        updateTabStyles(defaultTab);

        this.findPwdPanel = new FindPwdPanel();
        View vPanel = this.findPwdPanel.getPanelView();
        // Setting any click listener, even null, makes the panel clickable, so taps on it are
        // consumed and do not reach the views underneath.
        vPanel.setOnClickListener(null);

        ImageView ivClosePanel = (ImageView) vPanel.findViewById(R.id.ivCloseFindPwd);
        ivClosePanel.setOnClickListener(new LoginClickListener(this.findPwdPanel));
        ivClosePanel.setOnTouchListener(new AlphaTouchListener());

        EditText etAcct = vPanel.findViewById(R.id.etAcct);
        etAcct.setOnEditorActionListener(new LoginEditorListener(this.findPwdPanel));

        View tvSend = vPanel.findViewById(R.id.tvSend);
        tvSend.setOnClickListener(new LoginSubmitClickListener(this.findPwdPanel));
        // 0x77DDDDDD
        ViewTintHelper.applyTintOnTouch(2011028957, tvSend);

        // Restored policy data skips the network fetch. Otherwise the stored account and cookie
        // are sent only when the account has an email; if not, the request goes out with both as
        // null.
        if (state != null && state.user != null) {
            this.user = state.user;
        } else {
            AccountInfo accountInfo = this.app.getAccount(this.lib.uid);
            if (accountInfo.hasEmail()) {
                AsyncHttpGetPolicy.start(this, this.lib.uid, accountInfo.account, accountInfo.cookieValue, false, new LoginCallback(this));
            } else {
                AsyncHttpGetPolicy.start(this, this.lib.uid, null, null, false, new LoginCallback(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The snapshot is built after super.onDestroy and is kept only when a retained fragment
        // exists to hold it; without one, the next instance fetches the policy data again.
        SavedState state = new SavedState();
        state.user = this.user;
        state.position = getViewPager().getCurrentItem();
        if (this.retainedFragment != null) {
            this.retainedFragment.payload = state;
        }
    }

    /**
     * Both fragments are created up front by FragmentList, and getItem returns those same
     * instances, which the callbacks later iterate. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * only the visible page's fragment is moved to the resumed state.
     */
    public class PagerAdapter2 extends FragmentStatePagerAdapter {
        @NonNull
        public final FragmentList fragments;

        public PagerAdapter2(LibraryItem lib) {
            super(LoginAct2b.this.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = new FragmentList(lib);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }

    /**
     * Both fragments get the same library under "simpLib", and their insertion order defines the
     * tab indices. The LoginFragmentBase element type lets LoginCallback call bindRules on each
     * one.
     */
    public class FragmentList extends java.util.ArrayList<LoginFragmentBase> {
        public static final int DEFAULT_INDEX = 0;

        public FragmentList(LibraryItem lib) {
            super();

            final Fragment login = new LoginFragment();
            {
                Bundle args = new Bundle();
                args.putSerializable("simpLib", lib);
                login.setArguments(args);
            }
            this.add((LoginFragment) login);

            final Fragment rule = new RuleFragment();
            {
                Bundle args = new Bundle();
                args.putSerializable("simpLib", lib);
                rule.setArguments(args);
            }
            this.add((RuleFragment) rule);
        }
    }

    public class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Consumed by the first onPageSelected call and then cleared.
         */
        @Nullable
        public SavedState pendingState;

        public PageListener(SavedState state) {
            this.pendingState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            /* DO NOTHING */
        }

        /**
         * Tab styles are always updated, but analytics are skipped once when the first selection
         * equals the restored page. Example: restored position 1, first selection 1, so no page
         * view is sent and pendingState becomes null. A later move to 0 then sends login analytics
         * as usual.
         */
        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
            final boolean isTabChanged;
            if (this.pendingState != null) {
                isTabChanged = this.pendingState.position != position;
                this.pendingState = null;
            } else {
                isTabChanged = true;
            }
            if (isTabChanged) {
                updateTabContent(position);
            }

            // Index 1 is the rules page. Without policy data, a progress dialog stays up until
            // LoginCallback.onSuccess or onError dismisses it.
            if (position == 1 && user == null) {
                progress.show(LoginAct2b.this, getStringFormatted(R.string.please_wait_a_moment));
            } else if (progress.isShowing()) {
                progress.dismiss();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Keeps the activity only through ActivityHolder. When get() returns null, each result is
     * dropped without touching views.
     */
    public static class LoginCallback implements AsyncHttpGetPolicy.Callback {
        @NonNull
        public final ActivityHolder activityRef;

        public LoginCallback(LoginAct2b act2b) {
            this.activityRef = new ActivityHolder(act2b);
        }

        /**
         * user stays null on error, so selecting the rules page again shows the progress dialog
         * again.
         */
        @Override
        public void onError(int errCode, @NonNull String errMsg) {
            LoginAct2b act2b = (LoginAct2b) this.activityRef.get();
            if (act2b == null) {
                return;
            }
            if (act2b.progress.isShowing()) {
                act2b.progress.dismiss();
            }
            UtilityKt.showSnackbarMsg(act2b, act2b.getMainLayout(), errMsg, R.drawable.icon_remind_notice);
        }

        @Override
        public void onSuccess(@NonNull PolicyData data) {
            LoginAct2b act2b = (LoginAct2b) this.activityRef.get();
            if (act2b == null) {
                return;
            }

            act2b.user = data;

            // The policy content is saved under "apiResultPolicyData" joined with the library uid,
            // so each library keeps its own copy.
            act2b.app.saveString(DialogUtils.joinWithUnderscore("apiResultPolicyData", act2b.lib.uid), data.content);

            // If the pager has no adapter, no fragment is bound, but user still holds the data for
            // a later restore.
            PagerAdapter2 adpt = (PagerAdapter2) act2b.getViewPager().getAdapter();
            if (adpt != null) {
                for (LoginFragmentBase fragment : adpt.fragments) {
                    fragment.bindRules(act2b, data);
                }
            }

            if (act2b.progress.isShowing()) {
                act2b.progress.dismiss();
            }
        }
    }

    /**
     * The click only moves the pager. Styling and analytics happen in PageListener.onPageSelected.
     */
    public final void bindTab(@IdRes int id, final int index) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewPager().setCurrentItem(index);
            }
        };
        View view = findViewById(id);
        view.setOnClickListener(listener);
        // 0x77DDDDDD
        ViewTintHelper.applyTintOnTouch(2011028957, view);
    }

    /**
     * For the rules tab, the library name is put in place of the "[libName]" placeholder. The
     * logged screen path starts with a slash, but the page view path does not. Positions other
     * than 0 and 1 send nothing.
     */
    public final void updateTabContent(final int position) {
        switch (position) {
            case 0:
                LoginFragment.logLoginOrStatusScreen(this, this.lib);
                LoginFragment.sendLoginOrStatusPageView(this.app, this.lib);
                break;
            case 1:
                logViewScreen("/[libName]/書城/借閱規則".replace("[libName]", this.lib.getLibName()));
                AnalyticsTracker.sendPageView2(this.app, "[libName]/書城/借閱規則".replace("[libName]", this.lib.getLibName()));
                break;
        }
    }

    /**
     * Positions other than 0 and 1 leave both tabs as they are.
     */
    public final void updateTabStyles(int position) {
        switch (position) {
            case 0:
                setTabState(R.id.tvLogin, R.id.vLogin, true);
                setTabState(R.id.tvRules, R.id.vRules, false);
                break;
            case 1:
                setTabState(R.id.tvLogin, R.id.vLogin, false);
                setTabState(R.id.tvRules, R.id.vRules, true);
                break;
        }
    }

    /**
     * The active tab gets C1 text and a C1 underline; the inactive tab gets C5 text and a
     * transparent underline.
     */
    public final void setTabState(@IdRes int tvId, @IdRes int vId, boolean isEnabled) {
        TextView tv = (TextView) findViewById(tvId);
        tv.setTextColor(ContextCompat.getColor(this, isEnabled ? R.color.C1 : R.color.C5));
        View view = findViewById(vId);
        view.setBackgroundResource(isEnabled ? R.color.C1 : android.R.color.transparent);
    }

    @Nullable
    @Override
    public View getAnchorView() {
        return getMainLayout();
    }

    /**
     * Each back press closes at most one layer: first the reset panel if it is visible, then the
     * login fragment's auth-list step, and only after both the activity itself.
     */
    @Override
    public void onBackPressed() {
        boolean isHandled = false;
        if (this.findPwdPanel.getPanelView().getVisibility() == View.VISIBLE) {
            this.findPwdPanel.hidePanel();
            isHandled = true;
        }
        if (isHandled) {
            return;
        }

        boolean hidePanel = hideLoginPanel();
        if (hidePanel) {
            return;
        }

        goBack();
    }

    /**
     * Returns RESULT_CANCELED along with the library, so the caller can tell which library's login
     * was left.
     */
    @Override
    public void goBack() {
        Intent intent = new Intent();
        intent.putExtra("simpLib", this.lib);
        ContextUtils.finishWithResult(this, Activity.RESULT_CANCELED, intent, R.anim.translate_out_to_bottom_500);
    }

    /**
     * isGoBack true shows the back icon and hides the close icon, and false does the reverse.
     * isAnimatedGoBack chooses between fades and an immediate swap.
     */
    public void updateBackIcons(final boolean isGoBack, final boolean isAnimatedGoBack) {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
        if (isGoBack) {
            switchIcons(isAnimatedGoBack, ivBack, ivClose);
        } else {
            switchIcons(isAnimatedGoBack, ivClose, ivBack);
        }
    }

    /**
     * Returns true only when the current page is the login fragment, its view exists, both rlLogin
     * and llAcctPwd are visible, and there is more than one auth; it then shows the auth list.
     * Example: with one auth it returns false, and onBackPressed goes on to goBack.
     */
    public final boolean hideLoginPanel() {
        PagerAdapter2 adpt = (PagerAdapter2) LoginAct2b.this.getViewPager().getAdapter();
        if (adpt == null) {
            Log.e("Eric-E", "prvOnBackPressedLoginFrag(): adpt == null");
            return false;
        }

        boolean hasPanel = false;

        LoginFragmentBase fragment = adpt.fragments.get(getViewPager().getCurrentItem());
        if (!(fragment instanceof LoginFragment)) {
            // DO NOTHING
        } else {
            LoginFragment loginFrag = (LoginFragment) fragment;
            View frgView = loginFrag.getView();
            if (frgView != null) {
                View rlLogin = frgView.findViewById(R.id.rlLogin);
                if (rlLogin.getVisibility() != View.VISIBLE) {
                    // DO NOTHING
                } else {
                    View llAcctPwd = frgView.findViewById(R.id.llAcctPwd);
                    if (llAcctPwd.getVisibility() != View.VISIBLE) {
                        // DO NOTHING
                    } else {
                        final int authSize = loginFrag.loginInfo.auths.size();
                        if (authSize <= 1) {
                            // DO NOTHING
                        } else {
                            LoginFragment losFrg = (LoginFragment) fragment;
                            losFrg.showAuthList(LoginAct2b.this, frgView, true);
                            hasPanel = true;
                        }
                    }
                }
            }
        }

        return hasPanel;
    }

    /**
     * Either way, the outgoing icon ends up GONE, so it takes no layout space.
     */
    public final void switchIcons(final boolean isAnimated, @NonNull ImageView vToFadeIn, @NonNull ImageView vToFadeOut) {
        if (isAnimated) {
            ViewAnimator.fadeIn(vToFadeIn, -1L);
            ViewAnimator.fadeOutAndSetVisibility(vToFadeOut, -1L, View.GONE, null);
        } else {
            vToFadeIn.setVisibility(View.VISIBLE);
            vToFadeOut.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the reset request only through snackbars: the server's errMsg on failure and the
     * check_email notice on success.
     */
    public static class EmailCallback implements FindPasswordTask.FindPasswordListener {
        @NonNull
        public final ActivityHolder activityRef;

        public EmailCallback(LoginAct2b act2b) {
            this.activityRef = new ActivityHolder(act2b);
        }

        @Override
        public void onError(int errCode, @NonNull String errMsg) {
            LoginAct2b act2b = (LoginAct2b) this.activityRef.get();
            if (act2b == null) {
                return;
            }
            UtilityKt.showSnackbarMsg(act2b, act2b.getMainLayout(), errMsg, R.drawable.icon_remind_notice);
        }

        @Override
        public void onSuccess(@NonNull ConfigBase cfg) {
            LoginAct2b act2b = (LoginAct2b) this.activityRef.get();
            if (act2b == null) {
                return;
            }
            UtilityKt.showSnackbarRes(act2b, act2b.getMainLayout(), R.string.check_email, R.drawable.icon_remind_login);
        }
    }
}
