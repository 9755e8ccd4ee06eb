/*
 * Shows a web page inside the app in a WebView under a themed title bar with close, share and a
 * "more" dropdown, and hands special links to other apps. Callers open it through start, which
 * packs the URL, a theme value and a serializable BrowserParameter into the intent. onCreate reads
 * these back, builds the bar from the parameter's flags and icons, then loads the URL. As pages
 * load, the page and chrome clients update shared UI state: the progress bar, the share button's
 * enabled look and the dropdown's back/next row. Icons use the parameter's resource id when it is
 * non-zero and a theme-dependent default otherwise.
 */
package com.galmebex.lib.hybridad.inappbrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.galmebex.dp.books.lib.android.R;

import app.browser.BrowserCloseListener;
import app.browser.ShareClickListener;
import app.common.ErrorLogger;
import app.ui.view.ViewWrapper;
import app.webview.WebViewDestroyer;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Fields are public so the static helpers below, which receive the activity as an argument, can
 * read them.
 */
@SuppressWarnings("WeakerAccess")
public class InAppBrowserActivity extends Activity {

    public static void start(@NonNull Context context, @NonNull String url, int primaryColor,
                             @NonNull BrowserParameter parameter) {
        // Animation is used only for an Activity caller, because overridePendingTransition exists
        // only on Activity. The flag travels in the intent so closeActivity can play the matching
        // slide-out.
        boolean useAnim = (context instanceof Activity);
        Intent intent = new Intent(context, InAppBrowserActivity.class);
        intent.putExtra("useAnim", useAnim);
        intent.putExtra("url", url);
        intent.putExtra("primaryColor", primaryColor);
        intent.putExtra("parameter", parameter);
        context.startActivity(intent);
        // Called right after startActivity so the new screen slides up from the bottom while the
        // caller stays still.
        if (useAnim)
            ((Activity) context).overridePendingTransition(com.radaee.viewlib.R.anim.translate_in_from_bottom_500,
                    com.radaee.viewlib.R.anim.steady);
    }

    /**
     * Enabled: the button becomes clickable and shows the parameter's shareIcon, or the theme
     * default if its id is 0. Disabled: it is not clickable and always shows the built-in dimmed
     * image, ignoring any custom icon. The page client calls this with false when a page starts
     * and true when it finishes.
     */
    public static void setShareEnabled(@NonNull InAppBrowserActivity activity, boolean enabled) {
        final ImageView ivShare = (ImageView) activity.findViewById(R.id.ivShare);
        ivShare.setClickable(enabled);
        if (enabled) {
            @DrawableRes int defaultValue = (activity.themeStyle == 1)
                    ? R.drawable.btn_share_w
                    : R.drawable.btn_share_b;
            ivShare.setImageDrawable(activity.getIconDrawable(activity.parameter.shareIcon, defaultValue));
        } else {
            @DrawableRes int defaultValue = (activity.themeStyle == 1)
                    ? R.drawable.btn_share_w_d
                    : R.drawable.btn_share_b_d;
            // Throws only if shareIcon was set to null; its id is not used in this branch.
            Objects.requireNonNull(activity.parameter.shareIcon);
            ivShare.setImageResource(defaultValue);
        }
    }

//-----------------------------------------------------------------------------------------------//

    public static void updateSpinner(@NonNull InAppBrowserActivity activity, @NonNull WebView w) {
        // Syncs the dropdown with the WebView's history after each page start and finish.
        Spinner mSpinner = activity.findViewById(R.id.spnSpinner);
        // The adapter is set only when showSpinner is true, so a hidden spinner has no adapter;
        // returning here avoids using it.
        if (mSpinner.getVisibility() != View.VISIBLE) return;

        boolean canGoBack = w.canGoBack();
        boolean canGoForward = w.canGoForward();

        MoreMenuAdapter adapter = (MoreMenuAdapter) mSpinner.getAdapter();

        if (canGoBack || canGoForward) {
                // Back/next is inserted at most once at the head and never removed. Example:
                // [COPY, OPEN, REFRESH] becomes [BACK_AND_NEXT, COPY, OPEN, REFRESH] once history
                // exists, and later calls see it at index 0 and skip. The list is never empty here
                // because the constructor adds three ids.
                if (adapter.menuItemIds.get(0) != MoreMenuAdapter.MENU_ITEM_ID_BACK_AND_NEXT)
                    adapter.menuItemIds.add(0, MoreMenuAdapter.MENU_ITEM_ID_BACK_AND_NEXT);
        }

        adapter.canGoBack = canGoBack;
        adapter.canGoForward = canGoForward;
        // Makes the dropdown rebuild its rows so the arrows show enabled or dimmed images from the
        // new flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes an open dropdown by invoking Spinner's own onDetachedFromWindow through reflection.
     * Any reflection failure is only printed, so the dropdown stays open.
     */
    public static void dismissSpinnerPopup(@NonNull InAppBrowserActivity activity) {
        Spinner mSpinner = activity.findViewById(R.id.spnSpinner);
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(mSpinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An id of 0 means no custom icon. Example: closeIcon left unset with themeStyle 1 gives
     * btn_down_w.
     */
    public final Drawable getIconDrawable(IconResourceBuilder iconResourceBuilder, @DrawableRes int defaultValue) {
        int id = iconResourceBuilder.resourceId;
        if (id == 0) id = defaultValue;
        return getResources().getDrawable(id);
    }

    /**
     * Same fallback rule, but static and typed to the base IconResource, which is how copyIcon,
     * openIcon and refreshIcon are declared.
     */
    public static Drawable resolveIconResource(InAppBrowserActivity activity, IconResource iconResource, int defaultValue) {
        int id = iconResource.resourceId;
        if (id == 0) id = defaultValue;
        return activity.getResources().getDrawable(id);
    }

    /**
     * Sets RESULT_OK and finishes. The exit animation is overridden after finish, with 0 for the
     * enter side. When the browser was started without animation, anim1 is 0 and the default
     * transition is kept.
     */
    public final void closeActivity() {
        Objects.requireNonNull(parameter);
        int anim1 = useAnim
                ? com.radaee.viewlib.R.anim.translate_out_to_bottom_500
                : 0;
        setResult(Activity.RESULT_OK);
        finish();
        if (anim1 != 0) overridePendingTransition(0, anim1);
    }

//-----------------------------------------------------------------------------------------------//

    public boolean useAnim;

    public String url;

    public WebView webView;

    public int themeStyle;

    public ProgressBar progressBar;

    public ItemList items = new ItemList();

    public List<TrustManagerFactory> trustManagerFactories;

    public final List<Certificate> certificates = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Steps back through WebView history unless the current page is the offline asset; on that
        // page, or with no history, back closes the browser.
        if (webView.canGoBack() & !"file:///android_asset/html/offline/offline.html".equals(webView.getUrl()))
            webView.goBack();
        else
            closeActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);

        Intent intent = getIntent();
        // A missing url leaves the WebView unloaded. A missing parameter makes requireNonNull
        // throw during creation.
        useAnim = intent.getBooleanExtra("useAnim", false);
        url = intent.getStringExtra("url");
        // The "primaryColor" extra selects the theme: 1 gives a black bar with white text and "_w"
        // icons, and any other value gives the light variant.
        themeStyle = intent.getIntExtra("primaryColor", PRIMARY_COLOR_DEFAULT);
        parameter = (BrowserParameter) Objects.requireNonNull(intent.getSerializableExtra("parameter"));

        Objects.requireNonNull(parameter);

        if (themeStyle == 1)
            findViewById(R.id.rlActivityTitle).setBackgroundResource(android.R.color.black);
        else
            findViewById(R.id.rlActivityTitle).setBackgroundResource(android.R.color.white);

        // 設定關閉按鈕
        ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
        @DrawableRes int defaultValue = (themeStyle == 1) ? R.drawable.btn_down_w : R.drawable.btn_down_b;
        // BrowserCloseListener receives this activity and is the close button's only click
        // handler.
        ivClose.setImageDrawable(getIconDrawable(parameter.closeIcon, defaultValue));
        ivClose.setOnClickListener(new BrowserCloseListener(this));

        TextView mTitle = (TextView) findViewById(R.id.tvActivityTitle);
        if (themeStyle == 1)
            mTitle.setTextColor(getResources().getColor(android.R.color.white));
        else
            mTitle.setTextColor(getResources().getColor(android.R.color.black));

        // 設定 top right container margin
        if (parameter.showShare && !parameter.showSpinner) {
            // Runs only when share is shown without the spinner, giving the function container a
            // 10dp right margin.
            ViewWrapper wrapper = new ViewWrapper(findViewById(R.id.llXXXFunc));
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            // Converts 10dp to pixels for the current screen. Example: a density of 2.0 gives 20
            // px.
            int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
            // Layout params without margin support are left unchanged.
            if (wrapper.mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) wrapper.mView.getLayoutParams();
                layoutParams.setMargins(0, 0, mWidth, 0);
                wrapper.mView.setLayoutParams(layoutParams);
            }
        }

        ImageView ivShare = (ImageView) findViewById(R.id.ivShare);
        if (!parameter.showShare) {
            ivShare.setVisibility(View.GONE);
        } else {
            @DrawableRes int defaultShareIconResourceId =
                    themeStyle == 1 ? R.drawable.btn_share_w_d : R.drawable.btn_share_b_d;
            Objects.requireNonNull(parameter.shareIcon);
            // Share starts with the dimmed image even when enabled by the parameter;
            // setShareEnabled switches it when the first page finishes.
            ivShare.setImageResource(defaultShareIconResourceId);
            ivShare.setOnClickListener(new ShareClickListener(this));
        }

        progressBar = (ProgressBar) findViewById(R.id.prgProgress);
        Spinner mSpinner = (Spinner) findViewById(R.id.spnSpinner);
        {
            if (!parameter.showSpinner) {
                mSpinner.setVisibility(View.GONE);
            } else {
                // Only a visible spinner gets an adapter, which updateSpinner's early return
                // relies on.
                mSpinner.setAdapter(new MoreMenuAdapter());
            }
        }

        //add webview
        webView = findViewById(R.id.wvWebView);
        // These clients drive the progress bar, title, share state and spinner rows; both read
        // fields set above, so they are attached after those fields are set.
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 需要啟動縮放功能
        settings.setBuiltInZoomControls(true);
        // 隱藏webview縮放按鈕
        settings.setDisplayZoomControls(false);

        settings.setSupportZoom(true); // 支援縮放
        settings.setUseWideViewPort(true);//設定此屬性，可任意比例縮放。大視圖模式
        settings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解決網頁自適應
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDomStorageEnabled(true);
        // Lets HTTPS pages load some HTTP content under WebView's compatibility rules.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 載入網頁
        if (url != null) {
            webView.loadUrl(url);
        }

        // Starts empty. onReceivedSslError skips its loop when the list is null, and with an empty
        // list it goes straight to cancel.
        trustManagerFactories = new ArrayList<>();

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Pauses the page immediately while actual disposal is deferred.
            webView.onPause();

            // 等縮放控制項逾時後再銷毀 WebView
            new Handler().postDelayed(new WebViewDestroyer(webView),
                    ViewConfiguration.getZoomControlsTimeout() + 1000L);
        }
        super.onDestroy();
    }

    /**
     * The dropdown's rows come from menuItemIds rather than from ArrayAdapter's own item list;
     * getCount returns that list's size.
     */
    public class MoreMenuAdapter extends ArrayAdapter<String> {

        /**
         * Package-visible because updateSpinner checks for and inserts this id; the other ids are
         * private.
         */
        static final int MENU_ITEM_ID_BACK_AND_NEXT = 0;

        public boolean canGoBack;

        public boolean canGoForward;

        private static final int MENU_ITEM_ID_COPY_URL = 1;

        private static final int MENU_ITEM_ID_OPEN_URL = 2;

        private static final int MENU_ITEM_ID_REFRESH = 3;

        /**
         * The order here is the dropdown order. It starts as COPY, OPEN, REFRESH and may gain
         * BACK_AND_NEXT at the head.
         */
        public final List<Integer> menuItemIds = new ArrayList<>();

        MoreMenuAdapter() {
            super(InAppBrowserActivity.this, R.layout.spinner_view);

            canGoBack = canGoForward = false;
            menuItemIds.addAll(Arrays.asList(
                    MENU_ITEM_ID_COPY_URL,
                    MENU_ITEM_ID_OPEN_URL,
                    MENU_ITEM_ID_REFRESH));
        }

        @Override
        public int getCount() {
            return menuItemIds.size();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // This is the collapsed spinner face: it always shows the more icon whatever the
            // position, reusing convertView when given.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi != null) v = vi.inflate(R.layout.spinner_view, parent, false);
            }

            ImageView ivMore = (ImageView) Objects.requireNonNull(v).findViewById(R.id.ivMore);

            @DrawableRes int defaultValue = (themeStyle == 1) ? R.drawable.btn_more_w : R.drawable.btn_more_b;
            ivMore.setImageDrawable(getIconDrawable(parameter.moreIcon, defaultValue));

            return v;
        }

        @Override
        public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
            // Each row is freshly inflated without reusing convertView, since rows use two
            // different layouts.
            View v;
            ImageView ivIcon;
            TextView tvTitle;
            final int menuItemId = menuItemIds.get(position);
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (menuItemId) {
                case MENU_ITEM_ID_BACK_AND_NEXT:
                    // The back/next row carries two arrow buttons with separate click handlers.
                    v = vi.inflate(R.layout.spinner_more_item_1, parent, false);

                    ivIcon = v.findViewById(R.id.ivPreviousPage);
                    {
                        // When back is unavailable, the dimmed image is shown but the listener is
                        // still attached; the click re-checks canGoBack on the WebView itself.
                        if (canGoBack) {
                            ivIcon.setImageDrawable(getIconDrawable(parameter.backIcon, R.drawable.btn_arrowback));
                        } else {
                            // Throws only if backIcon was set to null; the custom icon is not used
                            // for the dimmed state.
                            Objects.requireNonNull(parameter.backIcon);
                            ivIcon.setImageResource(R.drawable.btn_arrowback_d);
                        }
                    }
                    ivIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (webView.canGoBack()) webView.goBack();

                            // 關閉 spinner 的 dropdown
                            dismissSpinnerPopup(InAppBrowserActivity.this);
                        }
                    });

                    ivIcon = v.findViewById(R.id.ivNextPage);
                    {
                        if (canGoForward) {
                            ivIcon.setImageDrawable(getIconDrawable(parameter.nextIcon, R.drawable.btn_arrownext));
                        } else {
                            Objects.requireNonNull(parameter.nextIcon);
                            ivIcon.setImageResource(R.drawable.btn_arrownext_d);
                        }
                    }
                    ivIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (webView.canGoForward()) webView.goForward();

                            // 關閉 spinner 的 dropdown
                            dismissSpinnerPopup(InAppBrowserActivity.this);
                        }
                    });

                    // Clears the row's own click so only the two arrows respond.
                    v.setOnClickListener(null);
                    break;
                default:
                    v = vi.inflate(R.layout.spinner_more_item_2, parent, false);

                    // The top separator shows only on a plain item at position 0, meaning no
                    // back/next row is above it. Example: in [COPY, OPEN, REFRESH] the copy row
                    // shows it; in [BACK_AND_NEXT, COPY, …] it is hidden.
                    v.findViewById(R.id.vSepTop).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                    ivIcon = v.findViewById(R.id.ivIcon);
                    tvTitle = v.findViewById(R.id.tvTitle);

                    switch (menuItemIds.get(position)) {
                        case MENU_ITEM_ID_COPY_URL:
                            ivIcon.setImageDrawable(resolveIconResource(InAppBrowserActivity.this, parameter.copyIcon, R.drawable.btn_copylink));
                            tvTitle.setText(R.string.copy_url);
                            // 按下複製網址連結
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard =
                                            (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies the URL shown now, which may be null, as plain text
                                    // with an empty clip label.
                                    String url = webView.getUrl();
                                    clipboard.setPrimaryClip(ClipData.newPlainText("", url));

                                    // 關閉 spinner 的 dropdown
                                    dismissSpinnerPopup(InAppBrowserActivity.this);
                                }
                            });
                            break;
                        case MENU_ITEM_ID_OPEN_URL:
                            ivIcon.setImageDrawable(resolveIconResource(InAppBrowserActivity.this, parameter.openIcon, R.drawable.btn_anotheropen));
                            tvTitle.setText(R.string.open_url);
                            // 按下開啟連結
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String current = webView.getUrl();
                                    Uri uri = (current == null) ? null : Uri.parse(current);
                                    // A null URL or a file-scheme URL, such as the bundled offline
                                    // page, is not handed to another app. A missing handler is
                                    // only logged.
                                    if (uri != null && !"file".equals(uri.getScheme())) {
                                        try {
                                            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                        } catch (ActivityNotFoundException e) {
                                            Log.e("Dana-E", "open url: e = " + e);
                                        }
                                    }

                                    // 關閉 spinner 的 dropdown
                                    dismissSpinnerPopup(InAppBrowserActivity.this);
                                }
                            });
                            break;
                        case MENU_ITEM_ID_REFRESH:
                            ivIcon.setImageDrawable(resolveIconResource(InAppBrowserActivity.this, parameter.refreshIcon, R.drawable.btn_refresh));
                            tvTitle.setText(R.string.refresh);
                            // 按下重新整理
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reloads the current page; onPageStarted then dims share and
                                    // refreshes the spinner again.
                                    webView.reload();

                                    // 關閉 spinner 的 dropdown
                                    dismissSpinnerPopup(InAppBrowserActivity.this);
                                }
                            });
                            break;
                    }

                    break;
            }
            return v;
        }
    }

    /**
     * Item List.
     */
    public static class ItemList extends ArrayList<Object> {

        /**
         * Starts at -1, below any valid index.
         */
        public int selectedIndex;

        public List<String> labels;

        /**
         * Private, so only code inside the activity class can create lists; the items field does
         * so.
         */
        private ItemList() {
            super();
            this.selectedIndex = -1;
            this.labels = new ArrayList<>();
        }

    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, which goes straight to the bar.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 在視窗頂端打上網站的title
            Objects.requireNonNull(parameter);
            ((TextView) findViewById(R.id.tvActivityTitle)).setText(title);
        }
    }

    public class PageWebViewClient extends WebViewClient {

        /**
         * Returns true after loading the bundled offline page when there is no usable network,
         * telling the error handlers to skip default handling. It returns false when a network is
         * available.
         */
        public final boolean loadOfflineIfNoNetwork(WebView view) {
            boolean connected = false;
            if (InAppBrowserActivity.this != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        InAppBrowserActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Connected requires an active network that reports itself available; a null
                // active network counts as offline.
                connected = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
            }
            if (!connected) {
                view.loadUrl("file:///android_asset/html/offline/offline.html");
                return true;
            }
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // 不處理瀏覽紀錄更新
        }

        /**
         * Shows progress, dims share and refreshes the back/next state for the page now loading.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            setShareEnabled(InAppBrowserActivity.this, false);
            updateSpinner(InAppBrowserActivity.this, view);
        }

        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (loadOfflineIfNoNetwork(view)) return;
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (loadOfflineIfNoNetwork(view)) return;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void onPageFinished(WebView webView, String url) {
            // Reverses onPageStarted: hides progress, enables share and refreshes the dropdown
            // arrows.
            progressBar.setVisibility(View.GONE);
            setShareEnabled(InAppBrowserActivity.this, true);
            updateSpinner(InAppBrowserActivity.this, webView);
        }

        /**
         * Returns true when the URL was handled here so WebView does not load it. Otherwise super
         * decides; for a plain web link it returns false and the page loads.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean result = false;

            // mp4 交由 Intent 打開內建 Video Player
            if (url.endsWith(".mp4")) {
                // Matches a case-sensitive suffix only. Example: "a/clip.mp4" goes to a video
                // player, while "a/clip.MP4" or "a/clip.mp4?t=1" falls through to normal handling.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    webView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("Dana-E", "shouldOverrideUrlLoading(): e = " + e);
                }
                result = true;
            }

            // 以下為處理其他非http型態的連結
            else if (url.startsWith("tel:") || url.startsWith("sms:")
                    || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                // Phone and messaging schemes go to an external app. The URL counts as handled
                // even if no app is found.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    webView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("Dana-E", "shouldOverrideUrlLoading(): e = " + e);
                }
                result = true;
            } else if (url.startsWith("mailto:")) {
                // The parsed fields become a send intent. The To field is wrapped as a one-element
                // array, and CC is added only when present.
                MailTo mailTarget = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTarget.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mailTarget.getSubject());
                if (mailTarget.getCc() != null)
                    i.putExtra(Intent.EXTRA_CC, new String[]{mailTarget.getCc()});
                i.putExtra(Intent.EXTRA_TEXT, mailTarget.getBody());
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("Dana-E", "shouldOverrideUrlLoading(): e = " + e);
                }
                result = true;
            }
            // Facebook 關閉彈出視窗時關閉瀏覽器
            else if (url.startsWith("https://www.facebook.com/plugins/close_popup.php")) {
                // Hides the keyboard and closes the browser. result stays false, so super is still
                // consulted below.
                Objects.requireNonNull(parameter);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(webView.getWindowToken(), 0);
                closeActivity();
            } else {
                if (url.startsWith("intent://")) {
                    result = prvShouldOverrideUrlLoadingIntent(webView, url);
                }
                if (!result && url.contains("://play.google.com/store/apps/details?")) {
                    try {
                        String query = url.substring(url.indexOf("?") + 1);
                        String[] items = query.split("&");
                        for (String item : items) {
                            if (item.startsWith("id=")) {
                                String packageStr = item.substring(3);
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageStr));
                                    startActivity(intent);
                                    result = true;
                                } catch (ActivityNotFoundException e) {
                                    Log.e("Dana-E", "prvShouldOverrideUrlLoadingPlayGoogleCom(): e = " + e);
                                }
                                // Only the first id= piece is used. If no market app exists,
                                // result stays false and the web page loads instead.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.logWithException("prvShouldOverrideUrlLoadingPlayGoogleCom(): e = ", e, "Dana-E");
                    }
                }
            }
            // Any URL not claimed above is left to WebViewClient's default.
            if (!result) result = super.shouldOverrideUrlLoading(webView, url);
            return result;
        }

        /**
         * Logs the error, then retries validation with each stored TrustManagerFactory. It
         * proceeds on the first X509TrustManager that accepts the certificate; otherwise it
         * cancels the load.
         */
        @SuppressWarnings("deprecation")
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e("Dana-E", "onReceivedSslError(): error = " + error);
            if (trustManagerFactories != null) {
                SslCertificate sslCert = error.getCertificate();
                for (TrustManagerFactory tmf : trustManagerFactories) {
                    try {
                        // Reads the X509Certificate held in a private field of the platform's
                        // SslCertificate. A missing or inaccessible field is logged and the next
                        // factory is tried.
                        Field f = sslCert.getClass().getDeclaredField("mX509Certificate");
                        f.setAccessible(true);
                        X509Certificate x509certificate = (X509Certificate) f.get(sslCert);
                        // Only the server's own certificate is checked, as a one-element chain.
                        X509Certificate[] chain = new X509Certificate[1];
                        chain[0] = x509certificate;
                        for (TrustManager tm : tmf.getTrustManagers())
                            if (tm instanceof X509TrustManager) {
                                X509TrustManager trustManager = (X509TrustManager) tm;
                                try {
                                    // Passes "generic" as the auth type. A CertificateException
                                    // only moves on to the next manager.
                                    trustManager.checkServerTrusted(chain, "generic");
                                    // server cert is trusted by the mobile device
                                    handler.proceed();
                                    return;
                                } catch (CertificateException e1) {
                                    Log.e("Dana-E", "onReceivedSslErrorWithTrustManaFactList(): e1 = " + e1);
                                }
                            }
                    } catch (NoSuchFieldException e2) {
                        Log.e("Dana-E", "onReceivedSslErrorWithTrustManaFactList(): e2 = " + e2);
                    } catch (IllegalAccessException e3) {
                        Log.e("Dana-E", "onReceivedSslErrorWithTrustManaFactList(): e3 = " + e3);
                    }
                }
            }
            // Reached when the list is null or empty, or when no manager accepted the certificate.
            handler.cancel();
        }

        /**
         * Returns true once the URI parses, whether an app was started or the fallback was loaded.
         * Returns false on any exception so the caller can try other handling.
         */
        private boolean prvShouldOverrideUrlLoadingIntent(WebView webView, String url) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // 只允許可由瀏覽器開啟的外部 Activity
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector makes resolution rely on action, data and
                // categories alone, so the link cannot name an explicit target.
                intent.setComponent(null);
                intent.setSelector(null);
                // Starts the intent only if some activity resolves with the default-only match.
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                } else {
                    // Loads the URL from the intent's browser_fallback_url extra when no activity
                    // resolves.
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    webView.loadUrl(fallbackUrl);
                }
                return true;
            } catch (Exception e) {
                // Logs the failure and falls through to return false.
                ErrorLogger.logWithException("prvShouldOverrideUrlLoadingIntent(): e = ", e, "Dana-E");
            }
            return false;
        }

    }

    //-----------------------------------------------------------------------------------------------//

    public BrowserParameter parameter;

    /**
     * Browser configuration parameter.
     */
    public static class BrowserParameter implements Serializable {

        /**
         * 是否顯示分享按鈕
         */
        public boolean showShare = true;

        /**
         * 是否顯示更多按鈕
         */
        public boolean showSpinner = true;

        /**
         * 關閉按鈕 Icon
         */
        public IconResourceBuilder closeIcon = new IconResourceBuilder();

        /**
         * 複製連結按鈕 Icon
         */
        public IconResource copyIcon = new IconResource();

        /**
         * 更多按鈕 Icon
         */
        public IconResourceBuilder moreIcon = new IconResourceBuilder();

        /**
         * 下一頁按鈕 Icon
         */
        public IconResourceBuilderExt nextIcon = new IconResourceBuilderExt();

        /**
         * 把網頁帶往 另一個Browser Icon
         */
        public IconResource openIcon = new IconResource();

        /**
         * 前一頁按鈕 Icon
         */
        public IconResourceBuilderExt backIcon = new IconResourceBuilderExt();

        /**
         * 重新整理按鈕 Icon
         */
        public IconResource refreshIcon = new IconResource();

        /**
         * 分享按鈕 Icon
         */
        public IconResourceBuilderExt shareIcon = new IconResourceBuilderExt();

    }

    /**
     * Holds a drawable id, where 0 means not set and callers fall back to a theme default.
     */
    public static class IconResource implements Serializable {

        public int resourceId = 0;
    }

    /**
     * Adds a chained setter that returns the same instance.
     */
    public static class IconResourceBuilder extends IconResource {

        public IconResourceBuilder setResourceId(@DrawableRes int resourceId) {
            this.resourceId = resourceId;
            return this;
        }
    }

    /**
     * The override only delegates, and its declared return type stays IconResourceBuilder.
     */
    public static class IconResourceBuilderExt extends IconResourceBuilder {
        @Override
        public IconResourceBuilder setResourceId(@DrawableRes int resourceId) {
            return super.setResourceId(resourceId);
        }
    }

    /**
     * Any value other than 1 selects the light theme, so this default gives the white title bar.
     */
    public static final int PRIMARY_COLOR_DEFAULT = 0;
}
