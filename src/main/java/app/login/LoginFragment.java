/*
 * Builds a library sign-in screen and then keeps it in step with the library data and the user's
 * sign-in state. createView reads the library from the arguments and starts two loads: the library
 * details and the logo. It then wires the account and password fields and the buttons, and calls
 * showLoginState. showLoginState picks one of three panels: the borrowing summary when signed in,
 * the list of sign-in methods, or the account/password form. Per-view state is stored in view
 * tags: the chosen method id on llAcctPwd, and the generated button ids on llAuthList. The async
 * callbacks reach the fragment through FragmentRef and drop their result when getRef returns null.
 */
package app.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.login.LoginAct2b;
import com.galmebex.readlib.v3.view.ProgressCircle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ui.ViewAnimator;
import app.ui.BackgroundTintTouchListener;
import app.ui.AlphaTouchListener;
import app.util3.AppContext;
import app.library.LibraryItem;
import app.library2.LibraryResult;
import app.library2.AuthMethodList;
import app.library2.PolicyData;
import app.library2.AuthTokenData;
import app.library2.LibraryDetail;
import app.model2.CacheHolder;
import app.model2.StringPair;
import app.model.account.AccountInfo;
import app.analytics.AnalyticsTracker;
import app.ui2.UtilityKt;
import app.ui2.DrawableCache;
import app.request.LibDataTask;
import app.request.LoginTask;
import app.cover.BaseLoadTask;
import app.model.Tagged;
import app.util4.StringHelper;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.common.DrawableUtils;
import base.BaseActivity;

/**
 * showLoginState, showAuthList, showLoggedInState and showLibName read loginInfo fields directly,
 * so each of them relies on createView having resolved loginInfo from the arguments first.
 */
public class LoginFragment extends LoginFragmentBase {
	/**
	 * Resolved in createView. LoadCallback.onSuccess later overwrites its fields in place, so
	 * every method that reads it sees the refreshed values.
	 */
	@Nullable
	public LibraryResult.Library loginInfo;
	/**
	 * First copied from the activity's user in createView. bindRules fills it only while it is
	 * still null, so the first non-null value wins.
	 */
	@Nullable
	public PolicyData borrowInfo;
	/**
	 * Reset to false each time the account/password form is shown. It is drawn by
	 * updateRememberCheckbox and passed into the AccountInfo that AuthTokenListener creates on a
	 * successful sign-in.
	 */
	public boolean rememberAcct = false;

	public LoginFragment() {
		new SimpleDateFormat("M/d HH:mm:ss", Locale.getDefault());
	}

	/**
	 * 依登入狀態送出會員登入頁或借閱狀況頁的頁面瀏覽記錄。
	 *
	 * @param simpLib 要開啟頁面的書庫簡化資訊
	 */
	@Deprecated
	public static void sendLoginOrStatusPageView(@NonNull final AppContext app,
	                                             @NonNull final LibraryItem simpLib) {
		// The [libName] token is replaced by the library name. For a library named A that is not
		// signed in, the result is "A/書城/會員/登入".
		final String URI_BASE_LOGIN = "[libName]/書城/會員/登入";
		final String URI_BASE_LOGIN2 = "[libName]/書城/會員/借閱狀況";
		String pageView = "";
		// The sign-in state is checked per library uid, so being signed in to a different library
		// still yields the sign-in page name.
		if (!app.isLoggedIn(simpLib.uid)) {
			pageView = URI_BASE_LOGIN.replace(
					"[libName]", simpLib.getLibName()
			);

		} else {
			pageView = URI_BASE_LOGIN2.replace(
					"[libName]", simpLib.getLibName()
			);

		}
		// Both branches overwrite the empty initial value, so a named page is always sent.
		AnalyticsTracker.sendPageView2(app, pageView);

	}

	/**
	 * @param simpLib 要開啟頁面的書庫簡化資訊
	 */
	public static void logLoginOrStatusScreen(@NonNull BaseActivity<?> activity, @NonNull final LibraryItem simpLib) {
		// Same choice as sendLoginOrStatusPageView, but these names start with a slash and go to
		// logViewScreen.
		final String URI_BASE_LOGIN = "/[libName]/書城/會員/登入";
		final String URI_BASE_LOGIN2 = "/[libName]/書城/會員/借閱狀況";
		String screen;
		if (!activity.app.isLoggedIn(simpLib.uid)) {
			screen = URI_BASE_LOGIN.replace(
					"[libName]", simpLib.getLibName()
			);
		} else {
			screen = URI_BASE_LOGIN2.replace(
					"[libName]", simpLib.getLibName()
			);
		}
		// The slash-prefixed name goes to the activity's screen logger rather than to
		// AnalyticsTracker.
		activity.logViewScreen(screen);
	}

	@NonNull
	@Override
	public View createView(@NonNull LoginAct2b loginActivity, @NonNull LayoutInflater inflater,
	                          @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the caller of createView adds the returned view to the
		// container.
		final View content = inflater.inflate(R.layout.frag_login, container, false);

		// 讀取 Bundle 中的書庫資訊
		final Bundle arguments = getArguments();
		// With no arguments only an error is logged and loginInfo is left as it was. The lines
		// below read loginInfo.uid and loginInfo.logo, so a library has to be supplied in the
		// arguments.
		if (arguments == null) {
			Log.e("Dev-E", "prvProcessBundle(): bundle == null");
		} else {
			final LibraryItem simpLib = (LibraryItem) arguments.getSerializable("simpLib");
			if (simpLib != null) {
				// The full library record is looked up from the app by uid and name. The
				// serialized LibraryItem only identifies which library to use.
				loginInfo = LibraryResult.lookupLibrary(loginActivity.app, simpLib.uid, simpLib.name);
			}
		}

		// This may still be null here; bindRules supplies the borrowing rules later when they
		// arrive.
		borrowInfo = loginActivity.user;

		// The fetch starts before the view is returned. LoadCallback later replaces the library
		// fields and redraws the state without animation.
		LibDataTask.fetchLibData(loginActivity, loginInfo.uid, new LoadCallback(this));

		// An empty logo URL shows the library name as text instead, and no download is started.
		if (loginInfo.logo.isEmpty()) {
			showLibName(content);
		} else {
			final Drawable cachedDrawable = DrawableCache.getCachedDrawable(loginInfo.logo);
			// loadLogo returns false when the cached drawable is null, which is a cache miss, so
			// the logo is downloaded only in that case.
			if (!loadLogo(content, cachedDrawable)) {
				final LogoDownloadTask task = new LogoDownloadTask(this);
				task.executeWithExecutor(getExecutor(), loginInfo.logo);
			}
		}

		// Both rows use the same inner ids (tvTitle, etVal, tvHint), so each lookup is scoped to
		// its own row view.
		final View rlAcct = content.findViewById(R.id.rlAcct);
		((TextView) rlAcct.findViewById(R.id.tvTitle)).setText(loginActivity.getStringFormatted(R.string.account));
		final EditText etAcct = ((EditText) rlAcct.findViewById(R.id.etVal));
		// The IME "next" action moves focus on to the password field. The password field uses
		// "done", which KeyboardDoneListener handles.
		etAcct.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etAcct.setInputType(InputType.TYPE_CLASS_TEXT);

		final View rlPwd = content.findViewById(R.id.rlPwd);
		((TextView) rlPwd.findViewById(R.id.tvTitle)).setText(loginActivity.getStringFormatted(R.string.password));
		final EditText etPwd = ((EditText) rlPwd.findViewById(R.id.etVal));
		etPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The password variation masks the typed characters; it only takes effect when combined
		// with the text class.
		etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPwd.setOnEditorActionListener(new KeyboardDoneListener(this));

		final View tvLogout = content.findViewById(R.id.tvLogout);
		tvLogout.setOnClickListener(new AccountSwitchClickListener(this));
		final BackgroundTintTouchListener tintTouchListener = new BackgroundTintTouchListener(AppContext.tintColor);
		tvLogout.setOnTouchListener(tintTouchListener);

		// The two trailing spaces separate the parts. The span runs from colored.length() to the
		// end, so only the second part takes the hint colour. For example, an 8-character colored
		// part and a 10-character normal part give a span over 8..18.
		final String colored = loginActivity.getStringFormatted(R.string.stay_signed_in) + "  ";
		final String normal = loginActivity.getStringFormatted(R.string.not_check_public);
		final SpannableString stringBuilder = new SpannableString(colored + normal);
		stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(loginActivity, R.color.login_frag_hint_color)), colored.length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) content.findViewById(R.id.tvRememberAcctDesc)).setText(stringBuilder);

		((TextView) content.findViewById(R.id.tvRememberAcctAlign)).setText(colored);

		// The image is drawn by updateRememberCheckbox from rememberAcct. AlphaTouchListener gives
		// press feedback on it.
		final ImageView ivRememberAcct = ((ImageView) content.findViewById(R.id.ivRememberAcct));
		ivRememberAcct.setOnClickListener(new ToggleClickListener(this));
		ivRememberAcct.setOnTouchListener(new AlphaTouchListener());

		final View tvLogin = content.findViewById(R.id.tvLogin);
		tvLogin.setOnClickListener(new LoginClickListener(this));
		final BackgroundTintTouchListener tintTouchListener1 = new BackgroundTintTouchListener(AppContext.tintColor);
		tvLogin.setOnTouchListener(tintTouchListener1);

		final TextView tvForgetPwd = ((TextView) content.findViewById(R.id.tvForgetPwd));
		tvForgetPwd.setOnClickListener(new ForgetPasswordClickListener(this));
		final BackgroundTintTouchListener tintTouchListener2 = new BackgroundTintTouchListener(AppContext.tintColor);
		tvForgetPwd.setOnTouchListener(tintTouchListener2);

		// The first display is not animated; later state changes can pass animate as true.
		showLoginState(loginActivity, content, false);

		return content;
	}

	@Override
	public void bindRules(@NonNull LoginAct2b loginActivity, @NonNull PolicyData user) {
		// Only the first rules delivered are applied; any later call returns without changing
		// anything.
		if (borrowInfo != null) return;

		borrowInfo = user;
		final View content = getView();
		// Only the signed-in summary panel (llLogout) shows the borrowing counts, so a redraw is
		// needed only while that panel is visible.
		if (content != null && content.findViewById(R.id.llLogout).getVisibility() == View.VISIBLE) {
			showLoggedInState(loginActivity, content, false);
		}
	}

	/**
	 * @param animate 是否啟用動畫化，初始進入頁面沒有動畫效果。
	 */
	public final void showLoginState(@NonNull LoginAct2b loginActivity, @Nullable View fragView, boolean animate) {
		if (fragView == null) return;

		// 沒登入
		if (!loginActivity.app.isLoggedIn(loginInfo.uid)) {
			final View rlLogin = fragView.findViewById(R.id.rlLogin);
			final View llLogout = fragView.findViewById(R.id.llLogout);

			// Switching panels animates as 500 ms fades. Without animation, visibility is set
			// directly, as on first display.
			if (animate) {
				ViewAnimator.fadeIn(rlLogin, 500L);
				ViewAnimator.fadeOutWithDuration(llLogout, 500L);
			} else {
				rlLogin.setVisibility(View.VISIBLE);
				llLogout.setVisibility(View.GONE);
			}

		} else {
			// The signed-in path returns here, so the choice of sign-in method below applies only
			// when signed out.
			showLoggedInState(loginActivity, fragView, animate);
			return;
		}

		// With no sign-in methods, neither the list nor the form is switched in; only the back
		// icons are updated.
		if (loginInfo.auths.size() == 0) {
			loginActivity.updateBackIcons(false, animate);

		} else {
			AuthMethodList.AuthMethod auth = null;
			// A single method skips the list and goes straight to its form.
			if (loginInfo.auths.size() == 1) {
				auth = (AuthMethodList.AuthMethod) loginInfo.auths.get(0);
			} else {
				// The selection remembered on llAcctPwd survives LoadCallback's refresh. If that
				// method id is no longer in the new list, a snackbar asks for another option, auth
				// stays null, and animate is forced so the list fades in. A null selectedId also
				// leads to the list.
				final SelectedIdTag selectedIdContainer = SelectedIdTag.from(fragView.findViewById(R.id.llAcctPwd));
				if (selectedIdContainer.selectedId != null) {
					auth = loginInfo.auths.findById(selectedIdContainer.selectedId);
					if (auth == null) {
						UtilityKt.showSnackbarRes(loginActivity,
								loginActivity.getMainLayout(), R.string.select_other_option, R.drawable.icon_remind_notice);
						animate = true;
					}
				}
			}

			if (auth != null) {
				showAccountPasswordForm(loginActivity, fragView, auth, animate);
			} else {
				showAuthList(loginActivity, fragView, animate);
			}
		}
	}

	public final void setScrollAboveBottom(@NonNull View fragView, boolean aboveBottom) {
		View scrollView = fragView.findViewById(R.id.svScrollView);
		// The rule is changed only when the scroll view sits in a RelativeLayout; otherwise this
		// method does nothing.
		if (scrollView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
			if (aboveBottom) {
				// Keeping the scroll area above llBottom stops the bottom bar from covering the
				// form. The list and signed-in panels hide llBottom, so they remove the rule.
				lp.addRule(RelativeLayout.ABOVE, R.id.llBottom);
			} else {
				lp.removeRule(RelativeLayout.ABOVE);
			}
			// The params are set back on the view so that the changed rule triggers a new layout.
			scrollView.setLayoutParams(lp);
		}
	}

	public final void showAuthList(@NonNull LoginAct2b loginActivity, @NonNull View fragView, boolean animate) {
		final LinearLayout llAuthList = fragView.findViewById(R.id.llAuthList);
		final LinearLayout llAcctPwd = (LinearLayout) fragView.findViewById(R.id.llAcctPwd);
		final LinearLayout llBottom = (LinearLayout) fragView.findViewById(R.id.llBottom);
		final View vGradForLlBottom = fragView.findViewById(R.id.vGradForLoginFragLlBottom);

		SelectedIdTag selectedIdContainer = SelectedIdTag.from(llAcctPwd);
		// The selection is cleared so that a later showLoginState call shows this list again
		// instead of returning to a form.
		selectedIdContainer.selectedId = null;

		// region 外部panel
		if (animate) {
			ViewAnimator.fadeIn(llAuthList, 500L);
			// This panel ends at GONE, which also removes its space from the layout while the list
			// is visible.
			ViewAnimator.fadeOutAndSetVisibility(llAcctPwd, 500L, View.GONE, null);
			ViewAnimator.fadeOutWithDuration(llBottom, 500L);
			ViewAnimator.fadeOutWithDuration(vGradForLlBottom, 500L);
		} else {
			llAuthList.setVisibility(View.VISIBLE);
			llAcctPwd.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			vGradForLlBottom.setVisibility(View.GONE);
		}
		// endregion

		setScrollAboveBottom(fragView, false);

		// region verifyDesc
		((TextView) llAuthList.findViewById(R.id.tvVeriDesc)).setText(loginInfo.verifyDesc);
		// endregion

		loginActivity.updateBackIcons(false, animate);

		// region lvAuthList
		boolean needCreateViewNow = false;

		// The reuse path keeps the existing buttons when the counts match and each stored id
		// resolves to a TextView whose AuthTag id equals the method at the same index. For
		// example, three ids tagged 5, 7, 9 against methods 5, 7, 9 only refresh the texts, while
		// methods 7, 5, 9 trigger a rebuild.
		try {
			AuthViewIds viewIdContainer = AuthViewIds.from(llAuthList);
			List<Integer> viewIds = viewIdContainer.viewIds;
			// 先嘗試沿用既有的按鈕，只更新內容
			needCreateViewNow = !(viewIds.size() == loginInfo.auths.size());
			for (int i = 0; i < viewIds.size() && !needCreateViewNow; i++) {
				Integer viewId = viewIds.get(i);
				AuthMethodList.AuthMethod auth = (AuthMethodList.AuthMethod) loginInfo.auths.get(i);
				if (viewId == null || auth == null) {
					Log.e("Dev-E", "prvLlAuthListUpdate(): viewId == null || auth == null");
					needCreateViewNow = true; break;
				}

				TextView tvAuth = llAuthList.findViewById(viewId);
				if (tvAuth == null) {
					Log.e("Dev-E", "prvLlAuthListUpdate(): tvAuth == null");
					needCreateViewNow = true; break;
				}

				AuthTag viewDataContainer = AuthTag.from(tvAuth);
				// A button without an AuthTag gets one whose authId is 0 and is compared with
				// that value.
				if (viewDataContainer.authId != auth.authId) {
					needCreateViewNow = true; break;
				}

				tvAuth.setText(auth.buttonText);
				viewDataContainer.authId = auth.authId;
			}

		} catch (Exception e) {
			ErrorLogger.logWithException("prvLlAuthListUpdate(): e = ", e, "Dev-E");
			// Any failure while checking for reuse falls back to a full rebuild.
			needCreateViewNow = true;
		}

		// The rebuild first removes every button recorded in viewIds, then clears the list, then
		// creates one button per current method.
		if (needCreateViewNow) {
			try {
				AuthViewIds viewIdContainer = AuthViewIds.from(llAuthList);
				List<Integer> viewIds = viewIdContainer.viewIds;
				for (int i = 0; i < viewIds.size(); i++) {
					Integer viewId = viewIds.get(i);
					// Missing ids or views are skipped, but the clear below still empties the
					// whole list.
					if (viewId == null) {
						Log.e("Dev-E", "prvUpdateLlAuthList(): viewId == null");
						continue;
					}

					TextView tvAuth = llAuthList.findViewById(viewId);
					if (tvAuth == null) {
						Log.e("Dev-E", "prvUpdateLlAuthList(): tvAuth");
						continue;
					}

					{
						llAuthList.removeView(tvAuth);
					}
				}

				// The list is emptied so that it holds exactly the ids of the buttons added next.
				viewIds.clear();

			} catch (Exception e) {
				ErrorLogger.logWithException("prvLlAuthListClear(): e = ", e, "Dev-E");
			}

			try {
				AuthViewIds viewIdContainer = AuthViewIds.from(llAuthList);
				List<Integer> viewIds = viewIdContainer.viewIds;
				// add views
				int margin10 = loginActivity.getDimenPixels(R.dimen.size_1);
				int colorC2  = ContextCompat.getColor(loginActivity, R.color.C2);
				int colorC8  = ContextCompat.getColor(loginActivity, R.color.C8);
				int color11  = ContextCompat.getColor(loginActivity, R.color.C10);
				int size1  = loginActivity.getDimenPixels(R.dimen.size_1);
				int margin11 = loginActivity.getDimenPixels(R.dimen.margin_10);
				int text17   = loginActivity.getDimenPixels(R.dimen.H4);
				int margin22 = loginActivity.getDimenPixels(R.dimen.margin_22);

				// The double cast treats auths as a list of AuthMethod so that it can be iterated
				// with that element type.
				for (AuthMethodList.AuthMethod authMethod : (java.util.List<AuthMethodList.AuthMethod>) (java.util.List) loginInfo.auths) {
					{
						TextView tvAuth = new TextView(loginActivity);
						// A generated id lets the next call find this button again through
						// findViewById and viewIds.
						tvAuth.setId(View.generateViewId());

						// The background is built from colour C2 and the size_1 dimension, then
						// given a stroke of width size1 in colour C10.
						final GradientDrawable bg = DrawableUtils.createRoundedBackground(colorC2, margin10);
						bg.setStroke(size1, color11);
						tvAuth.setBackground(bg);

						tvAuth.setGravity(Gravity.CENTER);
						tvAuth.setPadding(margin11, margin11, margin11, margin11);
						tvAuth.setTextColor(colorC8);
						tvAuth.setTextSize(TypedValue.COMPLEX_UNIT_PX, text17);
						tvAuth.setText(authMethod.buttonText);

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT
						);
						// Each button gets only a top margin, spacing it margin_22 below the
						// element before it.
						lp.setMargins(0, margin22, 0, 0);
						final BackgroundTintTouchListener touchListener = new BackgroundTintTouchListener(AppContext.tintColor);
						tvAuth.setOnTouchListener(touchListener);
						tvAuth.setOnClickListener(new AuthClickListener(this));
						// The tag carries the method id that the reuse check compares against and
						// that the click listener can read.
						tvAuth.setTag(new AuthTag(authMethod));

						llAuthList.addView(tvAuth, lp);
						viewIds.add(tvAuth.getId());
					}
				}
			} catch (Exception e) {
				ErrorLogger.logWithException("prvLlAuthListDisp(): e = ", e, "Dev-E");
			}
		}
		// endregion
	}

	public final void showLoggedInState(@NonNull LoginAct2b loginActivity, @NonNull View fragView, boolean animate) {
		final View rlLogin = fragView.findViewById(R.id.rlLogin);
		final View llLogout = fragView.findViewById(R.id.llLogout);
		final View llBottom = fragView.findViewById(R.id.llBottom);
		final View vGradForBottom = fragView.findViewById(R.id.vGradForLoginFragLlBottom);

		if (animate) {
			ViewAnimator.fadeOutWithDuration(rlLogin, 500L);
			// A view is faded out only when it is currently visible; a hidden bottom bar is left
			// as it is.
			if (llBottom.getVisibility() == View.VISIBLE)
				ViewAnimator.fadeOutAndSetVisibility(llBottom, 500L, View.GONE, null);
			if (vGradForBottom.getVisibility() == View.VISIBLE)
				ViewAnimator.fadeOutAndSetVisibility(vGradForBottom, 500L, View.GONE, null);
			ViewAnimator.fadeIn(llLogout, 500L);
		} else {
			rlLogin.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			vGradForBottom.setVisibility(View.GONE);
			llLogout.setVisibility(View.VISIBLE);
		}

		// The bottom bar is hidden in this state, so the scroll view no longer needs to stay above
		// it.
		setScrollAboveBottom(fragView, false);

		// The label is displayId when it is non-empty, otherwise email, unless email is the
		// literal text "null", in which case account. For example, displayId "", email "null" and
		// account "u1" show "u1".
		final AccountInfo ai = loginActivity.app.getAccount(loginInfo.uid);

		((TextView) llLogout.findViewById(R.id.tvAcct)).setText(
				ai.displayId != null && !ai.displayId.isEmpty() ? ai.displayId :
				ai.email.equals("null") ? ai.account : ai.email
		);

		final TextView tvLoading = (TextView) fragView.findViewById(R.id.tvOutDate);
		if (tvLoading != null) {
			tvLoading.setVisibility(View.GONE);
		}

		PolicyData.PolicyItem policyData = null;
		PolicyData.UserPolicyData userPolicyData = null;
		// The first policy item whose uid equals this library's uid is used. userPolicyData is
		// taken from borrowInfo as a whole, not from the matched item.
		if (borrowInfo != null) {
			final ArrayList<PolicyData.PolicyItem> plcyAry = borrowInfo.policyData;
			final String libUid = loginInfo.uid;
			for (PolicyData.PolicyItem plcy : plcyAry)
				if (plcy.uid.equals(libUid)) {
					policyData = plcy;
					break;
				}
			userPolicyData = borrowInfo.userPolicyData;
		}

		// 借閱資料
		int userAllowBorrowCount;
		int userBorrowedCount;
		// With no matching policy both counts are 0, so the borrowing circle shows 0 of 0.
		if (policyData == null) {
			userAllowBorrowCount = 0;
			userBorrowedCount = 0;
		} else {
			userAllowBorrowCount = policyData.lendNum;
			userBorrowedCount = userPolicyData.usedCount;
		}

		// 借閱進度框
		updateProgressCircle(
				loginActivity, llLogout.findViewById(R.id.llProgCircle1),
				userAllowBorrowCount, userBorrowedCount, R.string.borrowed_books, R.string.rules_book
		);

		// 點數資料
		View ll = null;
		int rulePoint;
		int userUsedPoint;
		boolean supportPoint;
		// Points are shown only when the matched policy's pointRight is exactly "Y"; with no
		// policy the points circle is hidden.
		if (policyData == null) {
			supportPoint = false;
			rulePoint = 0;
			userUsedPoint = 0;
		} else {
			rulePoint = policyData.point;
			userUsedPoint = userPolicyData.usedPoint;
			supportPoint = policyData.pointRight.equals("Y");
		}

		// 點數進度框
		ll = llLogout.findViewById(R.id.llProgCircle2);
		if (supportPoint) {
			ll.setVisibility(View.VISIBLE);
			updateProgressCircle(
					loginActivity, ll,
					rulePoint, userUsedPoint, R.string.deduction_points_login, R.string.rules_point
			);
		} else {
			ll.setVisibility(View.GONE);
		}

		// The first flag is passed as false for the signed-in view.
		loginActivity.updateBackIcons(false, animate);
	}

	public final void updateProgressCircle(
			@NonNull final LoginAct2b activity,
			@NonNull final View llProgCircle,
			final int allow, final int usedCur,
			@StringRes final int resIdName,
			@StringRes final int resIdAllow
	) {
		final ProgressCircle pc = (ProgressCircle) llProgCircle.findViewById(R.id.pcProgCircle);

		final String allowanceLeft;
		int usedUpTo;
		// The circle is capped at the allowance, but tvLending still shows the raw used count.
		// With allow 5 and usedCur 7, the circle shows 5 of 5, the text shows "7", and an error is
		// logged.
		if (usedCur > allow) {
			Log.e("Dev-E", "prvDispLlProgCircle(): prog > max (" + usedCur + ", " + allow + ")");
			usedUpTo = allow;
		} else {
			usedUpTo = usedCur;
		}
		pc.displayDynamically(allow, usedUpTo);

		// The allowance is formatted into the resIdAllow string, so that resource is expected to
		// contain one format argument.
		allowanceLeft = activity.getLocalizedContext().getString(resIdAllow, allow);

		((TextView) llProgCircle.findViewById(R.id.tvLending)).setText(String.valueOf(usedCur));
		((TextView) llProgCircle.findViewById(R.id.tvAllow)).setText(allowanceLeft);
		((TextView) llProgCircle.findViewById(R.id.tvProgCircleName)).setText(
				activity.getLocalizedContext().getString(resIdName, new Object[0])
		);
	}

	public final void showLibName(@Nullable View fragView) {
		// A null view is ignored; otherwise the name text replaces the logo image, both when the
		// logo URL is empty and when the download fails.
		if (fragView == null) return;

		final TextView tvLibName = (TextView) fragView.findViewById(R.id.tvLibName);
		tvLibName.setVisibility(View.VISIBLE);
		tvLibName.setText(loginInfo.libName);
		fragView.findViewById(R.id.ivLogo).setVisibility(View.GONE);
	}

	/**
	 * Receives the library details fetched in createView, copies them into the fragment's
	 * loginInfo, and redraws.
	 */
	public static class LoadCallback implements LibDataTask.LibDataListener {

		@NonNull
		public final FragmentRef fragRef;

		public LoadCallback(@NonNull final LoginFragment frag) {
			super();
			this.fragRef = new FragmentRef(frag);
		}

		@Override
		public void onError(int status, @NonNull String error) {
			Log.e("Dev-E", "onError(): status = " + status);
			Log.e("Dev-E", "onError(): errMsg = " + error);
		}

		@Override
		public void onSuccess(@NonNull final LibraryDetail libData) {
			base.FragmentRef.RefPair fragRefPair = fragRef.getRef();
			// A null reference means the fragment is gone, and the fetched data is dropped.
			if (fragRefPair == null) return;
			final LoginFragment frag = (LoginFragment) fragRefPair.fragment;

			LibraryResult.Library lib = frag.loginInfo;
			assert lib != null;
			lib.libName = libData.libName;
			lib.isOpen = libData.isOpen;
			{
				// 沿用原清單物件，只替換其內容
				final ArrayList<AuthMethodList.AuthMethod> target = lib.auths;
				final AuthMethodList source = libData.authList;
				target.clear();
				// Because the same list object is refilled rather than replaced, showAuthList sees
				// the new methods through lib.auths.
				target.addAll(source);
			}
			// The new logo URL is only stored here; this callback does not load it.
			lib.logo = libData.logo;
			lib.isUnity = libData.isUnityLib;
			lib.display = libData.display;
			lib.verifyDesc = libData.veriDescription;

			final View fragView = frag.getView();
			// The redraw is not animated. Because fields such as auths may have changed,
			// showLoginState re-checks the remembered selection against the new list.
			if (fragView != null) frag.showLoginState((LoginAct2b) fragRefPair.activity, fragView, false);
		}
	}

	/**
	 * Downloads the logo bytes, decodes them into the logo field, and hands the result to loadLogo
	 * or falls back to the name text.
	 */
	public static class LogoDownloadTask extends BaseLoadTask<Context> {
		@NonNull
		public final FragmentRef fragRef;
		@Nullable
		public Drawable logo;

		public LogoDownloadTask(@NonNull final LoginFragment frag) {
			super(frag.getContext());
			this.fragRef = new FragmentRef(frag);
		}

		@Override
		public void onDataReceived(@NonNull final byte[] result) {
			// Decoding is skipped when no reference is returned, so logo stays null.
			final base.FragmentRef.RefPair frag = fragRef.getRefIfAttached(true);
			if (frag == null) return;

			// The decoded drawable is kept in a field so that onPostExecute can read it.
			logo = UtilityKt.decodeScaledDrawable(result, this.sourceUrl, null);
		}

		@Override
		public void onPostExecute(Tagged result) {
			super.onPostExecute(result);

			base.FragmentRef.RefPair fragRefPair = fragRef.getRef();
			if (fragRefPair == null) return;

			final LoginFragment frag = (LoginFragment) fragRefPair.fragment;
			// An id of -1 is treated as a failed load: its label is logged and the library name is
			// shown instead.
			if (result.id == -1) {
				Log.e("Dev-E", "PrvAsyncDownloadToByteArrayIvLogo.onPostExecute(): " + result.label + " [mUrl = " + this.sourceUrl + "]");
				frag.showLibName(frag.getView());
			} else {
				// If decoding was skipped, logo is null and loadLogo returns false, leaving the
				// view unchanged.
				frag.loadLogo(frag.getView(), logo);
			}
		}
	}

	/**
	 * @return 是否已安排顯示 logo
	 */
	public final boolean loadLogo(@Nullable View fragView, @Nullable Drawable logo) {
		// The method returns true only when sizing has been posted. The sizing itself runs later
		// on rlLogo's message queue, after the view has been laid out.
		if (fragView == null) return false;
		if (logo == null) return false;

		final View rlLogo = fragView.findViewById(R.id.rlLogo);
		rlLogo.post(new Runnable() {
			@Override
			public void run() {
				LoginAct2b act = getBaseActivity();
				// The activity may be gone by the time the posted task runs; in that case nothing
				// is drawn.
				if (act == null) return;

				final float ratio = (float) logo.getIntrinsicHeight() / logo.getIntrinsicWidth();
				final DisplayMetrics dm = ContextUtils.getDisplayMetrics(act);
				// The logo is bounded by 75% of the screen width and 15% of its height. On a
				// 1080x1920 screen that gives 810 and 288 pixels.
				final int maxWidth = (int) (dm.widthPixels * 0.75f);
				final int maxHeight = (int) (dm.heightPixels * 0.15f);
				final ImageView ivLogo = (ImageView) rlLogo.findViewById(R.id.ivLogo);

				// With those bounds and sizes where the minimum sizes equal the intrinsic ones: a
				// 400x100 logo (ratio 0.25) gives 810*0.25=202.5, which is not above 288, so it is
				// sized 810x202. A 100x100 logo gives 810, which is above 288, so it is sized
				// 288x288.
				if (maxWidth * ratio > maxHeight) {
					// 以高度為限
					final int width = (int) (maxHeight / ((double) logo.getMinimumHeight() / logo.getMinimumWidth()));
					ViewAnimator.setLayoutSize(ivLogo, width, maxHeight);
					ivLogo.setImageDrawable(logo);
				} else {
					// 以寬度為限
					final int height = (int) (maxWidth * ((double) logo.getMinimumHeight() / logo.getMinimumWidth()));
					ViewAnimator.setLayoutSize(ivLogo, maxWidth, height);
					ivLogo.setImageDrawable(logo);
				}
			}
		});

		return true;
	}

	/**
	 * Fixes the generic types so that the callbacks can cast the activity to LoginAct2b and the
	 * fragment to LoginFragment.
	 */
	public static class FragmentRef extends base.FragmentRef<LoginAct2b, LoginFragment> {
		public FragmentRef(@NonNull final LoginFragment frag) { super(frag); }
	}

	/**
	 * 存放於登入方式按鈕 tag 中的 authId。
	 */
	public static class AuthTag {
		/**
		 * Stays 0 when the tag was created without a method, as AuthTag.from does.
		 */
		public int authId;

		public AuthTag(@Nullable AuthMethodList.AuthMethod auth) {
			if (auth != null) {
				this.authId = auth.authId;
			}
		}

		@NonNull
		public static AuthTag from(@NonNull final View view) {
			// Any other kind of tag already on the view is replaced by a new empty AuthTag.
			final Object tagObj = view.getTag();
			AuthTag tag;
			if (!(tagObj instanceof AuthTag)) {
				tag = new AuthTag(null);
				view.setTag(tag);
			} else {
				tag = (AuthTag) tagObj;
			}
			return tag;
		}

		@NonNull
		@Override
		public String toString() {
			return StringHelper.arrayToString(this.authId);
		}
	}

	/**
	 * Attached as the tag of llAuthList, it records the ids of the generated method buttons in
	 * display order.
	 */
	public static class AuthViewIds {
		@NonNull
		public final List<Integer> viewIds = new ArrayList<Integer>();

		public AuthViewIds() {}

		@NonNull
		public static AuthViewIds from(@NonNull final View view) {
			final Object tagObj = view.getTag();
			AuthViewIds tag;
			if (!(tagObj instanceof AuthViewIds)) {
				tag = new AuthViewIds();
				view.setTag(tag);
			} else {
				tag = (AuthViewIds) tagObj;
			}
			return tag;
		}
	}

	/**
	 * Attached as the tag of llAcctPwd. A null selectedId means no method is chosen, and
	 * showLoginState then shows the list.
	 */
	public static class SelectedIdTag {
		@Nullable
		public Integer selectedId;

		public SelectedIdTag() {
			this.selectedId = null;
		}

		@NonNull
		public static SelectedIdTag from(@NonNull final View view) {
			final Object tagObj = view.getTag();
			SelectedIdTag tag;
			if (!(tagObj instanceof SelectedIdTag)) {
				tag = new SelectedIdTag();
				view.setTag(tag);
			} else {
				tag = (SelectedIdTag) tagObj;
			}
			return tag;
		}
	}

	public final void updateRememberCheckbox(@Nullable View fragView) {
		// A null argument falls back to the fragment's own view; if that is also null, only an
		// error is logged.
		if (fragView == null) fragView = this.getView();
		if (fragView != null) {
			final ImageView ivRememberAcct = (ImageView) fragView.findViewById(R.id.ivRememberAcct);
			ivRememberAcct.setImageResource(
					rememberAcct ? R.drawable.icon_checkbox_on : R.drawable.icon_checkbox_off);
		} else {
			Log.e("Dev-E", "prvDispIvRememberAcct(): fragView == null");
		}
	}

	/**
	 * Completes a sign-in: it either reports the error message or stores the new account and
	 * closes the activity.
	 */
	public static class AuthTokenListener implements LoginTask.LoginListener {
		@NonNull
		public final FragmentRef fragRef;
		@NonNull
		public final String accountName;

		public AuthTokenListener(@NonNull LoginFragment frag, @NonNull String accountName) {
			this.fragRef = new FragmentRef(frag);
			this.accountName = accountName;
		}

		@Override
		public void onError(int status, @NonNull String errMsg) {
			// The error text received is shown as it is in a snackbar on the activity's main
			// layout.
			final base.FragmentRef.RefPair fragRefPair = fragRef.getRef();
			if (fragRefPair == null) return;

			final LoginAct2b activity = (LoginAct2b) fragRefPair.activity;
			UtilityKt.showSnackbarMsg(activity, activity.getMainLayout(), errMsg, R.drawable.icon_remind_notice);
		}

		@Override
		public void onSuccess(@NonNull AuthTokenData tokenData, @NonNull CacheHolder result) {
			final base.FragmentRef.RefPair fragRefPair = fragRef.getRef();
			if (fragRefPair == null) return;

			// The first entry of result.defaults supplies the key and value of the new
			// AccountInfo, together with the typed account name and the current rememberAcct
			// choice.
			final StringPair token = (StringPair) result.defaults.get(0);
			final LoginAct2b activity = (LoginAct2b) fragRefPair.activity;
			final LoginFragment frag = (LoginFragment) fragRefPair.fragment;
			final AccountInfo account = new AccountInfo(token.key, accountName, null, token.value, frag.rememberAcct);
			// The account is added and then saved, so the stored accounts include it before the
			// activity finishes.
			activity.app.addAccount(account);
			activity.app.saveAccounts();
			UtilityKt.showSnackbarRes(activity, activity.getMainLayout(), R.string.log_in, R.drawable.icon_remind_login);
			BaseActivity.logEventParam(activity.app, activity.analytics, "user_status_login", "type", "login");
			activity.setLoginProperty(true);
			// Analytics and the login property are set before the delayed finish closes the
			// screen.
			activity.finishDelayed();
		}
	}

	public final void showAccountPasswordForm(
			@NonNull final LoginAct2b activity, @NonNull View fragView,
			@NonNull AuthMethodList.AuthMethod selectedAuth, boolean animate
	) {
		final LinearLayout llAuthList = fragView.findViewById(R.id.llAuthList);
		final LinearLayout llAcctPwd = (LinearLayout) fragView.findViewById(R.id.llAcctPwd);
		final LinearLayout llBottom = (LinearLayout) fragView.findViewById(R.id.llBottom);
		final View vGradForLlBottom = fragView.findViewById(R.id.vGradForLoginFragLlBottom);

		final SelectedIdTag selectedIdContainer = SelectedIdTag.from(llAcctPwd);
		// The chosen method is remembered so that later showLoginState calls return to this form.
		selectedIdContainer.selectedId = selectedAuth.authId;

		// region 外部panel
		if (animate) {
			ViewAnimator.fadeOutWithDuration(llAuthList, 500L);
			ViewAnimator.fadeIn(llAcctPwd, 500L);
			ViewAnimator.fadeIn(llBottom, 500L);
			ViewAnimator.fadeIn(vGradForLlBottom, 500L);
		} else {
			llAuthList.setVisibility(View.GONE);
			llAcctPwd.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
			vGradForLlBottom.setVisibility(View.VISIBLE);
		}
		// The form shows the bottom bar, so the scroll area is kept above it.
		setScrollAboveBottom(fragView, true);
		// endregion

		// region rlAccountPassword
		final String keepLogin = selectedAuth.keepLogin;
		boolean showRememberCheckbox = false;
		// "Y" and "not_set" both show the remember checkbox; any other value hides it.
		switch (keepLogin) {
			case "Y":
				showRememberCheckbox = true; break;
			case "not_set":
				Log.i("Dev-I", "supportRememberAcct(): case Constant.NOT_SET");
				showRememberCheckbox = true; break;
			default:
				break;
		}

		// region RememberAcct
		rememberAcct = false;
		View rlRememberAcct = llBottom.findViewById(R.id.rlRememberAcct);
		if (showRememberCheckbox) {
			rlRememberAcct.setVisibility(View.VISIBLE);
			updateRememberCheckbox(fragView);
		} else {
			rlRememberAcct.setVisibility(View.GONE);
		}
		// endregion

		// region rlAcct

		View tvForgetPwd = llBottom.findViewById(R.id.tvForgetPwd);
		String authType = selectedAuth.authType;
		// The forgot-password link is shown only for the types "Install" and "D".
		switch (authType) {
			case "Install":
			case "D":
				tvForgetPwd.setVisibility(View.VISIBLE);
				break;
			default:
				tvForgetPwd.setVisibility(View.GONE);
				break;
		}

		final String accountHint = selectedAuth.accountText;
		// An empty hint from the method falls back to the default account prompt; the password
		// hint below does the same.
		final String acctHint = (accountHint.isEmpty()) ?
				activity.getStringFormatted(R.string.account_enter) : accountHint;
		((TextView) llAcctPwd.findViewById(R.id.rlAcct).findViewById(R.id.tvHint)).setText(acctHint);

		final String pwdHint = selectedAuth.passwordText;
		final String pwd = (pwdHint.isEmpty()) ?
				activity.getStringFormatted(R.string.password_enter) : pwdHint;
		((TextView) llAcctPwd.findViewById(R.id.rlPwd).findViewById(R.id.tvHint)).setText(pwd);
		// endregion

		View rlRememberAcctRoot = fragView.findViewById(R.id.rlRememberAcct);
		// TouchAreaExpander is posted, so it runs after this layout pass has measured the checkbox
		// row.
		rlRememberAcctRoot.post(new TouchAreaExpander(this, rlRememberAcctRoot, activity));

		// The first flag is true only when more than one sign-in method exists.
		activity.updateBackIcons(loginInfo.auths.size() > 1, animate);
	}
}
