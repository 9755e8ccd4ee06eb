/*
 * Base fragment for the book detail screen, showing a cover image, a row of tab views and an HTML
 * body in a WebView that is rebuilt on each tab change. A tab click goes through TabClickListener
 * to selectTab, which restyles each TextView in tabViews, and then to loadDetailHtml, which
 * replaces the WebView and fills an asset template with the tab's string. When a page finishes,
 * DetailWebViewClient posts PrvRunnable, which collapses contentLayout and shows the more label
 * once the page is tall. CoverLoadTask decodes downloaded cover bytes and hands them to setCover
 * through a FragmentRef holder. contentLayout and moreLayout are dereferenced without null checks,
 * so they must be assigned first.
 */
package app.fenlevik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import base.BaseFragment;
import base.FragmentRef;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.common.LogUtils;
import app.model.Tagged;
import app.cover.BaseLoadTask;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.UtilityKt;
import app.util3.AppUtils;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.ViewBackMask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class BookDetailFragment<A extends BookDetailActivity<?>> extends BaseFragment<A> {

    /**
     * Views that selectTab restyles; a clicked tab view missing from this list never gets selected
     * set, so each click on it reloads the page.
     */
    @NonNull
    public final List<TextView> tabViews = new ArrayList<>();
    /**
     * Parent of the WebView; loadDetailHtml and PrvRunnable change its height.
     */
    public RelativeLayout contentLayout;
    /**
     * Holds the tvMore label, which loadDetailHtml hides and PrvRunnable shows or hides.
     */
    public RelativeLayout moreLayout;
    @Nullable
    public TranOptPopup tranOptPopup;
    /**
     * Current detail page view; loadDetailHtml removes and destroys the previous one before adding
     * a new one.
     */
    @Nullable
    public WebView webView;

    /**
     * Typed FragmentRef over this fragment and its activity; CoverLoadTask reaches the fragment
     * only through it.
     */
    public static class DetailPresenterHolder extends FragmentRef<BookDetailActivity<?>, BookDetailFragment<?>> {

        public DetailPresenterHolder(BookDetailFragment frag) {
            super(frag);
        }

    }

    /**
     * Cover download task: onDataReceived decodes the bytes into coverDrawable, and onPostExecute
     * applies that drawable to the fragment's view.
     */
    public static class CoverLoadTask extends BaseLoadTask {

        @NonNull
        public final DetailPresenterHolder presenter;
        @Nullable
        public BitmapDrawable coverDrawable;

        public CoverLoadTask(BookDetailFragment frag) {
            super(frag.getContext());
            this.presenter = new DetailPresenterHolder(frag);
        }

        @Override
        public void onDataReceived(@NonNull byte[] data) {
            DetailPresenterHolder.RefPair pair =
                    this.presenter.getRefIfAttached(true);
            // When getRefIfAttached gives no pair, decoding is skipped and coverDrawable stays
            // null, so setCover later returns false.
            if (pair == null) {
                return;
            }
            coverDrawable = UtilityKt.decodeScaledDrawable(data, pair.fragment.getBookCoverUrl(), null);
        }

        @Override
        public void onPostExecute(Object result0) {
            Tagged result = (Tagged) result0;
            super.onPostExecute(result);
            final DetailPresenterHolder.RefPair pair = this.presenter.getRef();
            if (pair == null) {
                return;
            }
            @NonNull final BookDetailFragment<?> frag = pair.fragment;
            // A Tagged result with id -1 is logged with its label and sourceUrl, and the cover is
            // left unchanged.
            if (result.id == -1) {
                LogUtils.logMessage(new StringBuilder("PrvAsyncDownloadToByteArrayBookCover.onPostExecute(): ")
                        .append(result.label).append(" [mUrl = "), sourceUrl, "]", "Eric-E");
                return;
            }
            View view = frag.getView();
            if (view == null) {
                return;
            }
            // The temporary cover fades out only when setCover accepted a non-null drawable and
            // the placeholder is still visible.
            if (frag.setCover(view, coverDrawable)) {
                final View tempCover = view.findViewById(R.id.ivBookCoverTemp);
                if (tempCover.getVisibility() == View.VISIBLE) {
                    ViewAnimator.fadeOutAndSetVisibility(tempCover, -1L, View.GONE, null);
                }
            }
        }

    }

    public static class TabTag {
        /**
         * url is passed to loadDetailHtml as body content, and index is passed to onPageSelected.
         */
        @NonNull
        public String url = "";
        public int index = -1;
        public boolean selected;

        // Returns the tag attached to the view, attaching a new one if absent.
        @NonNull
        public static TabTag getTabTag(@NonNull View v) {
            final Object tag = v.getTag();
            // Any tag that is not a TabTag, including null, is overwritten, so an earlier tag on
            // the view is lost.
            if (!(tag instanceof TabTag)) {
                final TabTag r = new TabTag();
                v.setTag(r);
                return r;
            }
            return (TabTag) tag;
        }

    }

    public class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final TabTag tabTag = TabTag.getTabTag(v);
            // A click on the already selected tab does nothing, so the WebView is not rebuilt.
            if (tabTag.selected) {
                return;
            }
            final A act = BookDetailFragment.this.getBaseActivity();
            if (act == null) {
                return;
            }
            // onPageSelected runs only when the app's analytics flag is on; selecting and loading
            // happen either way.
            if (act.app.isAnalyticsEnabled()) {
                onPageSelected(act, tabTag.index);
            }
            selectTab(act, v);
            // The tag's url string is inserted as HTML body content, not loaded as an address.
            loadDetailHtml(act, tabTag.url);
        }

    }

    // Collapses the content to a fixed height and shows "more" once the web view
    // grows past the threshold; otherwise re-checks a limited number of times.
    public class PrvRunnable implements Runnable {
        /**
         * Number of checks made so far; each reschedule passes mRetry + 1.
         */
        public final int mRetry;

        public PrvRunnable(int retry) {
            mRetry = retry;
        }

        @Override
        public void run() {
            if (webView == null) {
                Log.e("Eric-E", "PrvRunnable.run(): mWebView == null");
                return;
            }
            // A web view taller than 342 dp (converted by dipToPxInt) sets contentLayout to 242 dp
            // and shows tvMore; otherwise tvMore is hidden.
            int maxH = ContextUtils.dipToPxInt(contentLayout.getContext(), 242);
            int minH = ContextUtils.dipToPxInt(BookDetailFragment.this.contentLayout.getContext(), 342);
            try {
                if (webView.getHeight() > minH) {
                    new ViewAnimator(contentLayout).setHeight(maxH);
                    moreLayout.findViewById(R.id.tvMore).setVisibility(View.VISIBLE);
                } else {
                    moreLayout.findViewById(R.id.tvMore).setVisibility(View.GONE);
                    // Re-checks every 10 ms while mRetry < 100, so starting from 0 the check runs
                    // at most 101 times, which is about one second of polling while the page lays
                    // out.
                    if (mRetry < 100) {
                        webView.postDelayed(new PrvRunnable(mRetry + 1), 10);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logWithException("PrvRunnable.run(): e = ", e, "Eric-E");
            }
        }

    }

    /**
     * Stops the WebView from navigating by itself: each link load is handed to
     * DialogUtils.openInAppBrowser and true is returned.
     */
    public class DetailWebViewClient extends WebViewClient {

        /**
         * The request-based override serves newer API levels and the String one serves older ones;
         * both drop the link when the fragment has no context.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            final String sUrl = request.getUrl().toString();
            final Context context = BookDetailFragment.this.getContext();
            if (context != null) {
                DialogUtils.openInAppBrowser(context, sUrl);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {

            final Context context = BookDetailFragment.this.getContext();
            if (context != null) {
                DialogUtils.openInAppBrowser(context, sUrl);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The height check is posted rather than run inline, and PrvRunnable keeps polling
            // because the page may still be growing.
            view.post(new PrvRunnable(0));
        }

    }

    /**
     * These getters supply the book metadata that SaveClickListener passes to UtilityKt.shareBook.
     */
    public abstract String getBookAuthor();

    @NonNull
    public abstract String getBookName();

    public abstract String getBookCoverUrl();

    @NonNull
    public abstract String getBookLink();

    @Nullable
    public abstract String getSort();

    /**
     * Called from TabClickListener with the tab's index, and only when analytics is enabled.
     */
    public abstract void onPageSelected(@NonNull A act, int index);

    public abstract void onShare(@NonNull A act);

    /**
     * Builds a fresh WebView instead of reloading the old one; the new view is added with
     * match-parent width and wrap-content height (-1, -2).
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void loadDetailHtml(@NonNull A act, @NonNull String bodyCont) {

        // Clears any collapsed state first, hiding tvMore and returning contentLayout to
        // wrap-content (-2), so PrvRunnable measures the new page from scratch.
        moreLayout.findViewById(R.id.tvMore).setVisibility(View.GONE);
        new ViewAnimator(contentLayout).setHeight(-2);
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.destroy();
        }
        webView = new WebView(act);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DetailWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -2);
        contentLayout.addView(webView, rlp);
        String html = AppUtils.readAssetText(act, "book_dtl_frag.html");
        // String.replace swaps every occurrence of the [bodyCont] placeholder in the asset
        // template; a template without it loads unchanged.
        html = html.replace("[bodyCont]", bodyCont);
        // Links tapped inside this content are caught by the DetailWebViewClient set above.
        webView.loadDataWithBaseURL("", html, "text/html", StandardCharsets.UTF_8.name(), null);
    }

    @NonNull
    public TextView findGetButton(@NonNull View rootView) {
        return rootView.findViewById(R.id.tvGet);
    }

    public void hideTranOpt() {
        if (tranOptPopup != null) {
            tranOptPopup.hide();
        }
    }

    @NonNull
    @Override
    public View createView(@NonNull A act, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the returned view is not yet attached to container.
        final View r = inflater.inflate(R.layout.v3_frag_book_dtl, container, false);
        final ViewBackMask backMask = r.findViewById(R.id.vBackMask);
        backMask.setDrawMask(false);
        return r;
    }

    /**
     * Anchors targetView below the view with id tagId, replacing any existing BELOW rule; a null
     * view or params that are not RelativeLayout params are logged and ignored.
     */
    public final void placeBelow(@Nullable View targetView, @IdRes int tagId) {
        if (targetView == null) {
            Log.e("Eric-E", "prvChangeBellowRlActTitle(): targetView == null");
            return;
        }
        ViewGroup.LayoutParams vgPara = targetView.getLayoutParams();
        if (vgPara instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vgPara;
            rlp.removeRule(RelativeLayout.BELOW);
            rlp.addRule(RelativeLayout.BELOW, tagId);
        } else {
            Log.e("Eric-E", "prvChangeBellowRlActTitle(): !(vgPara instanceof RelativeLayout.LayoutParams)");
        }
    }

    /**
     * Sizes the cover to coverWidth and keeps the drawable's aspect ratio: a 300x450 cover on a
     * 1080 px wide display gets width 540 and height 450/300*540 = 810. A null drawable returns
     * false and changes nothing.
     */
    public final boolean setCover(@NonNull View rootView, @Nullable BitmapDrawable cover) {
        if (cover == null) {
            return false;
        }
        final ImageView ivCover = rootView.findViewById(R.id.ivBookCover);
        int width = coverWidth(rootView.getContext());
        double height = ((double) cover.getMinimumHeight()) / ((double) cover.getMinimumWidth()) * width;
        ViewAnimator.setLayoutSize(ivCover, width, (int) height);
        ivCover.setImageDrawable(cover);
        return true;
    }

    /**
     * Half the display width in pixels, truncated: 1080 gives 540, and 1081 also gives 540.
     */
    public final int coverWidth(@NonNull Context context) {
        final DisplayMetrics dispMetrics = ContextUtils.getDisplayMetrics(context);
        return (int) (dispMetrics.widthPixels * 0.5);
    }

    /**
     * Compares views by identity, so only the exact view passed in gets the selected style; every
     * other entry gets the bordered style and its TabTag.selected cleared.
     */
    public final void selectTab(@NonNull A act, @NonNull View selectedTabView) {
        for (TextView tv : tabViews) {
            if (tv == selectedTabView) {
                tv.setBackgroundResource(R.color.C5);
                tv.setTextColor(ContextCompat.getColor(act, R.color.C2));
                TabTag.getTabTag(tv).selected = true;
            } else {
                tv.setBackgroundResource(R.drawable.v3_singlebook_text_border);
                tv.setTextColor(ContextCompat.getColor(act, R.color.C5));
                TabTag.getTabTag(tv).selected = false;
            }
        }
    }

}
