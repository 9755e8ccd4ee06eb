/*
 * Shows one library's announcements and routes an announcement to an in-app screen or a browser.
 * onCreate reads the library and announcements from the intent and captures the last-viewed time
 * used to highlight newer rows. It then shows either the list or a scaled no-data icon, and
 * finally stores the newest update time. AnnAdapter binds each row and starts an AnnDownloadTask
 * for images not yet cached; the task records the position and asks the adapter to redraw that
 * row. The static link handlers read app-path query parameters, start MainAct2b at the matching
 * screen and return a label, which processAnnLink2 sends in an analytics event.
 */
package com.galmebex.dp.books.lib.android.store.ann;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.main.MainAct2b;

import app.common.ContextUtils;

import app.library2.AnnouncementData;
import app.library2.AnnouncementData.Announcement;
import app.library2.AnnouncementData.AnnouncementList;
import app.library2.LibraryResult;

import app.cover.BaseLoadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.library.LibraryItem;

import initpara.BookDetailModel;
import initpara.CategoryDetailModel;
import initpara.IndexModel;
import initpara.ThemeModel;

import app.model.Tagged;

import app.ui.ViewAnimator;
import app.ui.ViewTintHelper;

import app.ui2.DialogUtils;
import app.ui2.TouchEffectListener;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.ui2.UtilityKt;

public class AnnListAct extends BaseActivity<App> {

    public static final int NO_OFFSET = 0;

    /**
     * Library whose announcements are shown, read from the intent. When it is null, onCreate skips
     * the timestamp lookup, the timestamp write and the screen-view log.
     */
    @Nullable
    public LibraryItem library;
    @Nullable
    public AnnouncementData announcements;
    /**
     * Read in onCreate before the newest update time is written below, so it holds the value from
     * before this screen's write; rows with a later updateTime are highlighted. It stays null when
     * library is null, and every row then gets the plain colour.
     */
    @Nullable
    public Long lastViewedTimestamp;
    /**
     * Set only when there are announcements to list; download tasks read it and skip the refresh
     * when it is null.
     */
    @Nullable
    public AnnAdapter adapter;

    /**
     * Opens the screen a product link names and returns a label for analytics, or null when uid is
     * missing or any step throws. Parameters are checked from least to most specific: no sort
     * opens the library; a sort with neither iid nor cid opens the library at that sort; a cid
     * without iid opens a category; any iid opens a book detail whatever the cid. Example:
     * uid=7&sort=A&cid=12 builds CategoryDetailModel(lib, "A", 12).
     */
    @Nullable
    public static String handleProductLink(@NonNull BaseActivity<?> activity, @NonNull Uri uri,
        @Nullable Announcement announcement) {
        try {
            String uidString = uri.getQueryParameter("uid");
            String sortString = uri.getQueryParameter("sort");
            String cidString = uri.getQueryParameter("cid");
            String iidString = uri.getQueryParameter("iid");
            if (uidString == null) {
                Log.e("Dana-E", "prvOnClickAppPathProd(): uid == null");
                return null;
            }
            // The uid is resolved to a library before any branch, so every navigation below
            // targets that account.
            LibraryItem lib = LibraryResult.accountOf(activity.app, uidString);

            if (sortString == null || sortString.isEmpty()) {
                Log.w("Dana-W", "prvOnClickAppPathProd(): sort == null || sort.isEmpty()");
                MainAct2b.startWithLib(activity, lib);
                return "\u5716\u66f8\u9928";
            } else if (iidString == null || iidString.isEmpty()) {
                if (cidString == null || cidString.isEmpty()) {
                    Log.w("Dana-W", "prvProcessAnnLinkAppPathProd(): Unexpected cid and iid.");
                    Log.w("Dana-W", "prvProcessAnnLinkAppPathProd(): cid = " + cidString);
                    Log.w("Dana-W", "prvProcessAnnLinkAppPathProd(): iid = " + iidString);
                    MainAct2b.startWithLibSort(activity, lib, sortString);
                    return "\u5716\u66f8\u9928";
                } else {
                    // A cid that is not an integer leaves cateDtl null, so no screen opens, yet
                    // the category label is still returned.
                    CategoryDetailModel cateDtl = null;
                    try {
                        int id = Integer.parseInt(cidString);
                        cateDtl = new CategoryDetailModel(lib, sortString, id);
                    } catch (NumberFormatException e) {
                        Log.e("Dana-E", "newInstance(): e = " + e);
                    }
                    if (cateDtl == null) {
                        Log.e("Dana-E", "startAtCateDtl(): cateDtl == null");
                    } else {
                        MainAct2b.start(activity, cateDtl);
                    }
                    return "\u5206\u985e";
                }
            } else {
                // The announcement is handed to create along with the ids. A null result skips
                // navigation but still returns the product label.
                BookDetailModel bookDtl = BookDetailModel.create(lib, sortString, iidString, announcement);
                if (bookDtl == null) {
                    Log.e("Dana-E", "startAtBookDtl(): bookDtl == null");
                } else {
                    MainAct2b.start(activity, bookDtl);
                }
                return "\u51fa\u7248\u54c1";
            }
        } catch (Exception e) {
            Log.e("Dana-E", "prvProcessAnnLinkAppPathProd(): e = " + e);
            return null;
        }
    }

    /**
     * Opens the theme list, or one theme when themeId is found, and returns the theme label. Null
     * means uid was missing or an exception was caught. An unknown themeId falls back to the theme
     * list and still returns the label.
     */
    @Nullable
    public static String handleThemeLink(@NonNull BaseActivity<?> activity, @NonNull Uri uri) {
        try {
            String uidString = uri.getQueryParameter("uid");
            String themeIdString = uri.getQueryParameter("themeId");
            if (uidString == null) {
                Log.e("Dana-E", "prvProcessAnnLinkAppPathTheme(): uid == null");
                return null;
            }
            LibraryItem lib = LibraryResult.accountOf(activity.app, uidString);

            if (themeIdString == null || themeIdString.isEmpty()) {
                MainAct2b.startWithLibSort(activity, lib, "Theme");
                return "\u4e3b\u984c\u7279\u5c55";
            } else {
                ThemeModel theme = ThemeModel.find(lib, themeIdString);
                if (theme == null) {
                    Log.e("Dana-E", "prvProcessAnnLinkAppPathTheme(): theme == null");
                    MainAct2b.startWithLibSort(activity, lib, "Theme");
                } else {
                    theme = ThemeModel.find(lib, themeIdString);
                    if (theme == null) {
                        Log.e("Dana-E", "startAtTheme(): theme == null");
                    } else {
                        MainAct2b.start(activity, theme);
                    }
                }
                return "\u4e3b\u984c\u7279\u5c55";
            }
        } catch (Exception e) {
            Log.e("Dana-E", "prvProcessAnnLinkAppPathTheme(): e = " + e);
            return null;
        }
    }

    /**
     * Opens the library, the library at a sort, or an index view, depending on which of sort and
     * indexview are present. All three branches return the same library label; only a missing uid
     * or an exception returns null.
     */
    @Nullable
    public static String handleIndexLink(@NonNull BaseActivity<?> activity, @NonNull Uri uri) {
        try {
            String uidString = uri.getQueryParameter("uid");
            String sortString = uri.getQueryParameter("sort");
            String viewString = uri.getQueryParameter("indexview");
            if (uidString == null) {
                Log.e("Dana-E", "prvProcessAnnLinkAppPathIndex(): uid == null");
                return null;
            }
            LibraryItem lib = LibraryResult.accountOf(activity.app, uidString);
            if (sortString == null || sortString.isEmpty()) {
                MainAct2b.startWithLib(activity, lib);
                return "\u5716\u66f8\u9928";
            } else if (viewString == null || viewString.isEmpty()) {
                MainAct2b.startWithLibSort(activity, lib, sortString);
                return "\u5716\u66f8\u9928";
            } else {
                IndexModel index = new IndexModel(lib, sortString, viewString);
                MainAct2b.start(activity, index);
                return "\u5716\u66f8\u9928";
            }
        } catch (Exception e) {
            Log.e("Dana-E", "prvProcessAnnLinkAppPathIndex(): e = " + e);
            return null;
        }
    }

    /**
     * Routes one announcement, then logs it. An empty appPath falls back to linkUrl in the in-app
     * browser. Otherwise the path must begin with the expected redirect prefix, and its opt
     * parameter picks index, theme or product handling. The returned label becomes link_type, and
     * the event is sent only when simpLib, that label and the title are all non-null, so a failed
     * route sends nothing.
     */
    public static void processAnnLink2(@NonNull BaseActivity<?> actvity,
        @Nullable LibraryItem simpLib, @NonNull Announcement ann) {
        // Stays null unless the browser branch or a link handler succeeds, and null suppresses the
        // analytics event below.
        String linkType = null;
        if (ann.appPath == null || ann.appPath.isEmpty()) {
            String link = ann.linkUrl;
            if (link == null || link.isEmpty()) {
                Log.e("Dana-E", "processAnnLink(): Unexpected ann.getAppPath() and ann.getLink()");
                Log.e("Dana-E", "processAnnLink(): ann.getAppPath() = " + ann.appPath);
                Log.e("Dana-E", "processAnnLink(): ann.getLink() = " + ann.linkUrl);
            } else {
                DialogUtils.openInAppBrowser(actvity, ann.linkUrl);
                linkType = "\u7db2\u5740";
            }
        } else try {
            String apStr = ann.appPath;
            if (!apStr.startsWith("app://reading.example/redirect?")) {
                Log.e("Dana-E", "prvProcessAnnLinkAppPath(): !appPath.startsWith(app://reading.example/redirect?)");
                Log.e("Dana-E", "prvProcessAnnLinkAppPath(): appPath = " + apStr);
            } else {
                // Scheme, host and path mismatches are only logged as warnings; handling still
                // goes on to the opt parameter.
                Uri uri = Uri.parse(apStr);
                if (!"app".equals(uri.getScheme())) {
                    Log.w("Dana-W", "prvProcessAnnLinkAppPath(): !SCHEME.equals(uri.getScheme())");
                    Log.w("Dana-W", "prvProcessAnnLinkAppPath(): uri.getScheme() = " + uri.getScheme());
                }
                if (!"reading.example".equals(uri.getHost())) {
                    Log.w("Dana-W", "prvProcessAnnLinkAppPath(): !HOST.equals(uri.getHost())");
                    Log.w("Dana-W", "prvProcessAnnLinkAppPath(): uri.getHost() = " + uri.getHost());
                }
                if (!"/redirect".equals(uri.getPath())) {
                    Log.w("Dana-W", "prvProcessAnnLinkAppPath(): !PATH.equals(uri.getPath())");
                    Log.w("Dana-W", "prvProcessAnnLinkAppPath(): uri.getPath() = " + uri.getPath());
                }
                String optString = uri.getQueryParameter("opt");
                if (optString == null) {
                    Log.e("Dana-E", "prvProcessAnnLinkAppPath(): opt == null");
                } else {
                    switch (optString) {
                        case "index":
                            linkType = handleIndexLink(actvity, uri);
                            break;
                        case "theme":
                            linkType = handleThemeLink(actvity, uri);
                            break;
                        case "product":
                            linkType = handleProductLink(actvity, uri, ann);
                            break;
                        default:
                            Log.e("Dana-E", "prvProcessAnnLinkAppPath(): Unexpected opt <" + optString + ">");
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while routing leaves linkType null, so the event is skipped.
            Log.e("Dana-E", "prvProcessAnnLinkAppPath(): e = " + e);
        }

        if (simpLib == null) {
            Log.e("Dana-E", "processAnnLink(): simpLib == null");
        } else if (linkType == null) {
            Log.e("Dana-E", "processAnnLink(): linkType == null");
        } else if (ann.title == null) {
            Log.e("Dana-E", "processAnnLink(): ann.getTitle() == null");
        } else {
            // type tells index announcements from ordinary ones, and contentType records whether
            // an image URL is present; both are fixed labels sent as event parameters.
            String type = ann.isIndex() ? "\u91cd\u5927\u516c\u544a" : "\u4e00\u822c\u516c\u544a";
            String contentType =
                (ann.imageUrl == null || ann.imageUrl.isEmpty()) ? "\u6587\u5b57" : "\u5716\u7247";
            String title = ann.title;
            // The item name is made by putting the library name and the title into a path-like
            // template.
            String name = "[libName]/\u66f8\u57ce/\u9928\u5167\u516c\u544a/[title]"
                .replace("[libName]", simpLib.getLibName())
                .replace("[title]", title);
            Bundle params = new Bundle();
            params.putString("library", simpLib.uid);
            params.putString("type", type);
            params.putString("content_type", contentType);
            params.putString("link_type", linkType);
            params.putString("item_name", name);
            logEvent(actvity.app, actvity.analytics, "library_announce", params);
        }
    }

    /**
     * Works in a fixed order: read the extras, capture the previous viewed time, bind the views,
     * then store the newest update time. Because of this order, the highlighting in the rows
     * compares against the time read before this screen's own write.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ann_list);

        Intent intent = getIntent();
        library = (LibraryItem) intent.getSerializableExtra("simpLib");
        announcements = (AnnouncementData) intent.getSerializableExtra("jsonAppAnn");

        if (library != null) {
            lastViewedTimestamp = app.getAnnLastViewedTime(library.uid);
        } else {
            Log.e("Dana-E", "prvRegLastViewedTimestamp(): mSimpLib == null");
        }

        bindBackButton();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvAnnList);
        // The list and the no-data area use the same test, so only one of them is visible. The
        // exception is when the icon fails to load, in which case both are hidden.
        if (announcements != null && announcements.announcements.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new AnnAdapter(announcements.announcements);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setVisibility(View.GONE);
        }

        View rlNoData = findViewById(R.id.rlNoData);
        ImageView ivNoData = (ImageView) findViewById(R.id.ivNoData);

        if (announcements != null && announcements.announcements.size() > 0) {
            rlNoData.setVisibility(View.GONE);
        } else {
            Drawable drawable = getDrawableCompat(R.drawable.icon_announce);
            if (drawable == null) {
                Log.e("Dana-E", "prvProcessViewIvAnn(): drawable == null");
                rlNoData.setVisibility(View.GONE);
            } else {
                rlNoData.setVisibility(View.VISIBLE);

                DisplayMetrics dm = ContextUtils.getDisplayMetrics(this);

                // The icon is fitted inside a box one 4.5th of the screen in each direction,
                // keeping its aspect ratio. Example: on 1080x1920 the box is 240x426. A 100x120
                // icon gives 240x288, which fits. A 100x200 icon would need 480 high, so it is
                // sized by height to 213x426.
                double pct = 4.5;

                int widthLimit = (int)(dm.widthPixels / pct);
                int heightLimit = (int)(dm.heightPixels / pct);
                // The ratio comes from the drawable's minimum size; newHeight decides whether the
                // width limit or the height limit applies.
                double whRatio1 = drawable.getMinimumHeight() / (double)drawable.getMinimumWidth();
                int newHeight = (int) (widthLimit * whRatio1);
                if (newHeight <= heightLimit) {
                    double whRatio2 = drawable.getMinimumHeight() / (double)drawable.getMinimumWidth();
                    int newHeight2 = (int) (widthLimit * whRatio2);
                    ViewAnimator.setLayoutSize(ivNoData, widthLimit, newHeight2);
                    ivNoData.setImageDrawable(drawable);
                } else {
                    double whRatio2 = drawable.getMinimumHeight() / (double)drawable.getMinimumWidth();
                    int newWidth = (int) (heightLimit / whRatio2);
                    ViewAnimator.setLayoutSize(ivNoData, newWidth, heightLimit);
                    ivNoData.setImageDrawable(drawable);
                }
            }
        }

        if (library == null) {
            Log.e("Dana-E", "prvRegLastViewedTimestamp(): mSimpLib == null");
        } else if (announcements == null) {
            Log.e("Dana-E", "prvRegLastViewedTimestamp(): mJsonAppAnn == null");
        } else {
            // Finds the newest updateTime among all announcements, starting from 0, and stores it
            // only when it is later than the saved value, so this write never lowers it. An empty
            // list leaves newTimestamp2 at 0.
            long oldTimestamp = app.getAnnLastViewedTime(library.uid);
            long newTimestamp2 = 0;
            for (Announcement announcement : (java.util.List<Announcement>) (java.util.List) announcements.announcements) {
                if (announcement.updateTime > newTimestamp2) {
                    newTimestamp2 = announcement.updateTime;
                }
            }
            if (newTimestamp2 > oldTimestamp) {
                SharedPreferences prefs = app.getPrefs();
                SharedPreferences.Editor editor = prefs.edit();
                // The key joins a fixed prefix with the library uid, giving one stored timestamp
                // per library.
                String key = DialogUtils.joinWithUnderscore("annLastViewedTimeStamp", library.uid);
                editor.putLong(key, newTimestamp2);
                editor.apply();
            } else if (newTimestamp2 < oldTimestamp) {
                Log.w("Dana-W", "prvRegLastViewedTimestamp(): newTimestamp2 <= oldTimestamp");
                Log.w("Dana-W", "prvRegLastViewedTimestamp(): oldTimestamp = " + oldTimestamp);
                Log.w("Dana-W", "prvRegLastViewedTimestamp(): newTimestamp2 = " + newTimestamp2);
            }
        }

        if (library != null) {
            // The screen-view name embeds the library name, which is why it is logged only when a
            // library is known.
            String scene = "/[libName]/\u66f8\u57ce/\u9928\u5167\u516c\u544a".replace("[libName]", library.getLibName());
            logViewScreen(scene);
        }
    }

    @Override
    public void goBack() {
        // Finishes with RESULT_OK and no data, using a slide-out-to-the-right animation.
        ContextUtils.finishWithResult(this, RESULT_OK, null, R.anim.translate_out_to_right_500);
    }

    /**
     * Binds announcement rows for the enclosing activity. It reads the activity's
     * lastViewedTimestamp and executor, and shares positions with the download tasks.
     */
    public class AnnAdapter extends RecyclerView.Adapter {

        @NonNull
        public final AnnouncementList announcements;
        /**
         * Positions whose image bytes have arrived; bind checks it so that it does not start
         * another download for them.
         */
        @NonNull
        public final List<Integer> positions = new ArrayList<>();
        @NonNull
        public final AnnListAct annList = AnnListAct.this;

        public AnnAdapter(@NonNull AnnouncementList announcements) {
            this.announcements = announcements;
        }

        @Override
        public int getItemCount() {
            return announcements.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            View view = ((ItemViewHolder)holder).itemView;
            Announcement ann
                = announcements.get(pos);

            // A solid oval of size_9 in colour C1 is built on each bind as the row's bullet.
            int size = getDimenPixels(R.dimen.size_9);
            int color = ContextCompat.getColor(AnnListAct.this, R.color.C1);
            Drawable dot = new GradientDrawable();
            ((GradientDrawable)dot).setShape(GradientDrawable.OVAL);
            ((GradientDrawable)dot).setColor(color);
            ((GradientDrawable)dot).setSize(size , size);

            ImageView ivIndex = (ImageView) view.findViewById(R.id.ivIndex);
            ivIndex.setImageDrawable(dot);

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvTitleAlign = (TextView) view.findViewById(R.id.tvTitleAlign);

            tvTitle.setText(ann.title);
            tvTitleAlign.setText(ann.title);

            View ivMore = view.findViewById(R.id.ivMore);
            // The more-arrow shows only for announcements with a target, matching the click
            // handling at the end of this method.
            ivMore.setVisibility(ann.hasTarget() ? View.VISIBLE : View.GONE);

            ImageView ivImg = (ImageView) view.findViewById(R.id.ivImg);
            // Images come from DrawableCache. On a miss the image stays hidden and a download is
            // started for this position, unless its bytes already arrived, in which case the miss
            // is only logged.
            if (ann.imageUrl == null || ann.imageUrl.isEmpty()) {
                ivImg.setVisibility(View.GONE);
            } else {
                String url = ann.imageUrl;
                BitmapDrawable drawable = DrawableCache.getCachedDrawable(url);
                if (drawable == null) {
                    ivImg.setVisibility(View.GONE);
                    if (!positions.contains(pos)) {
                        // When the task finishes it calls notifyItemChanged for this position,
                        // which rebinds the row and repeats the cache lookup.
                        AnnDownloadTask task = new AnnDownloadTask(AnnListAct.this, pos);
                        task.executeWithExecutor(getExecutor(), url);
                    } else {
                        Log.e("Dana-E", "prvOnBindViewHolderIvImg(): mPosList.contains(pos)");
                        Log.e("Dana-E", "prvOnBindViewHolderIvImg(): pos = " + pos);
                        Log.e("Dana-E", "prvOnBindViewHolderIvImg(): ann = " + ann);
                    }
                } else {
                    ivImg.setVisibility(View.VISIBLE);

                    // Width is capped at 360dp and at the screen width minus the margin on both
                    // sides; height is capped at 40% of the screen. Example: on 1080x1920 at
                    // density 3, 360dp is 1080px, so with a 42px margin the width limit is 996 and
                    // the height limit 768.
                    int widthLimit = ContextUtils.dipToPxInt(AnnListAct.this, 360);
                    int marginPx = getDimenPixels(R.dimen.margin_28);
                    DisplayMetrics dm = ContextUtils.getDisplayMetrics(AnnListAct.this);
                    widthLimit = Math.min(widthLimit, dm.widthPixels - 2 * marginPx);
                    int heightLimit = (int)(dm.heightPixels * 0.4);
                    DialogUtils.setFittedImage(ivImg, drawable, widthLimit, heightLimit);
                }
            }

            View vSep = view.findViewById(R.id.vSep);
            // The separator is hidden on the last row only; with 5 items, position 4 has none.
            vSep.setVisibility((pos == announcements.size() - 1) ? View.GONE : View.VISIBLE);

            int bgColor;
            // Rows updated after the last-viewed time get C3. All other rows get C2, and so does
            // every row when that time is unknown.
            if (lastViewedTimestamp == null) {
                bgColor = ContextCompat.getColor(AnnListAct.this, R.color.C2);
            } else {
                long leftTimestamp = ann.updateTime;
                if (leftTimestamp > lastViewedTimestamp) {
                    bgColor = ContextCompat.getColor(AnnListAct.this, R.color.C3);
                } else {
                    bgColor = ContextCompat.getColor(AnnListAct.this, R.color.C2);
                }
            }
            view.setBackgroundColor(bgColor);

            // Rows with a target get a press effect and a click listener. Other rows have both
            // cleared, because a recycled view may still hold listeners from an earlier row.
            if (ann.hasTarget()) {
                if (ivImg.getVisibility() == View.VISIBLE) {
                    // With a visible image, the touch listener gets the image id and the row's
                    // background colour; without one, the tint helper is used instead.
                    Integer bgColorOnPress = bgColor;
                    view.setOnTouchListener(new TouchEffectListener(ivImg.getId(), 2011028957, bgColorOnPress));
                } else {
                    ViewTintHelper.applyTintOnTouch(2011028957, view);
                }
                view.setOnClickListener(new AnnItemClickListener(this, ann));
            } else {
                view.setOnTouchListener(null);
                view.setOnClickListener(null);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the activity's themed inflater and does not attach to parent, because
            // RecyclerView attaches the row itself.
            LayoutInflater inflater = getThemedInflater();

            View itemView = inflater.inflate(R.layout.ll_ann_list_item, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    /**
     * Downloads one announcement image for a given row. It holds the activity only weakly, so a
     * pending download does not keep a closed activity reachable. Both callbacks return early once
     * the activity is gone.
     */
    public static class AnnDownloadTask extends BaseLoadTask {

        @NonNull
        public final WeakReference<AnnListAct> activityRef;

        public final int position;

        public AnnDownloadTask(AnnListAct act, int position) {
            super(act);
            activityRef = new WeakReference<>(act);
            this.position = position;
        }

        @Override
        public void onDataReceived(@NonNull byte[] data) {
            final AnnListAct act = activityRef.get();
            if (act == null) {
                return;
            }
            UtilityKt.decodeScaledDrawable(data, sourceUrl, null);
            AnnAdapter adp = act.adapter;
            if (adp != null) {
                adp.positions.add(position);
            }
        }

        @Override
        public void onPostExecute(Object o) {
            Tagged result = (Tagged) o;
            super.onPostExecute(result);
            final AnnListAct act = activityRef.get();
            if (act == null) {
                return;
            }
            if (result.id == -1) {
                Log.e("Dana-E", "PrvAsyncDownloadToByteArray.onPostExecute(): " + result.label + " [mUrl = " + sourceUrl + "]");
            } else {
                AnnAdapter adp = act.adapter;
                if (adp == null) {
                    Log.e("Dana-E", "prvRegLastViewedTimestamp(): act.mAdpt == null");
                } else {
                    adp.notifyItemChanged(position);
                }
            }
        }
    }
}
