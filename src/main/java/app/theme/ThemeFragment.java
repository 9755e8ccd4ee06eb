/*
 * Shows a store page made of theme rows, each a title with a horizontal list of book covers. Theme
 * data comes either from the parent StoreFragment when the view is created, or later through
 * notifyThemeDataReady, which replaces the placeholder progress bar with the rows. showThemes
 * creates a ThemeRowHolder for each theme that has books, and each holder sets a ThemeBookAdapter
 * on its RecyclerView. The adapter takes covers from the drawable cache or loads them with a
 * CoverLoader task. Tapping a book tracks a page view and opens its detail screen, while a row's
 * more action or applyInitPara opens ThemeAct for one theme; both need simpLib from the fragment
 * arguments.
 */
package app.theme;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.store.theme.ThemeAct;

import base.BaseActivity;
import app.model.BookInfo;
import app.booklist.BookSection;
import initpara.EmptyModel;
import initpara.ThemeModel;
import app.library.LibraryItem;
import app.library2.ThemeGroupData;
import app.model3.ListItem;
import app.store.sort.StoreFragment;
import app.store.booklist.ContentFragmentBase;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.util2.LogUtil;
import app.util3.UrlTemplates;
import reader.model.BaseEntry;

import java.util.ArrayList;

public class ThemeFragment extends ContentFragmentBase<MainAct2b> {

    /**
     * Read from the "simpLib" argument in createView; showMore and book clicks log an error and do
     * nothing while it is null.
     */
    @Nullable public LibraryItem simpLib;      // 先記錄，待接到 JsonThemeProdData 資料後使用
    /**
     * notifyThemeDataReady ignores new data while this is non-null.
     */
    @Nullable public ThemeGroupData themeData;      // 分類主題商品資料物件


    @Override
    @NonNull
    public View createView(@NonNull MainAct2b act, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Proc. Para.

        // Init.
        View view = inflater.inflate(R.layout.frag_theme, container, false);

        // contentKey is set only when arguments exist.
        Bundle arg = getArguments();
        if (arg != null) {
            this.simpLib = (LibraryItem)arg.getSerializable("simpLib");

            // Proc. Para.
            this.contentKey = "Theme";
        }

        // Proc. Data.
        StoreFragment storeFrag = (StoreFragment)getParentFragment();
        // If the parent already holds the theme data, rows are shown at once with animation;
        // otherwise a progress bar waits for notifyThemeDataReady.
        if (storeFrag != null) {
            this.themeData = storeFrag.themeProdData;
        }

        if (themeData == null) {
            // Add. ProgressBar
            ProgressBar pbProg = new ProgressBar(act);
            // The fixed id lets notifyThemeDataReady find and remove this bar.
            pbProg.setId(R.id.pbProg);
            LinearLayout llThemeList = view.findViewById(R.id.llThemeList);
            int iSquareSize = act.getDimenPixels(R.dimen.size_40);
            LinearLayout.LayoutParams lyParam = new LinearLayout.LayoutParams(iSquareSize, iSquareSize);
            lyParam.gravity = Gravity.CENTER_HORIZONTAL;
            // The bar is a size_40 square, centered horizontally and pushed down by the same size.
            lyParam.topMargin = iSquareSize;
            llThemeList.addView(pbProg, lyParam);
        }
        else {
            showThemes(act, view, themeData.themeList, true);
        }

        // Return.
        return view;
    }


    @Override
    public void applyInitPara(@Nullable BaseEntry initPara) {
        // EmptyModel is accepted and ignored. Any other non-theme type is only logged.
        if (initPara instanceof EmptyModel) {
            return;
        }

        if (initPara instanceof ThemeModel) {
            ThemeModel keyData = (ThemeModel) initPara;

            // Proc. Data.
            if (themeData != null) {
                ThemeGroupData.ThemeEntry theme2 = null;
                ArrayList<ThemeGroupData.ThemeEntry> themeList = themeData.themeList;
                int iThemeId = keyData.themeId;
                // Picks the first theme whose index equals the requested themeId.
                for (ThemeGroupData.ThemeEntry theme: themeList) {
                    if (theme.index == iThemeId) {
                        theme2 = theme;
                        break;
                    }
                }
                // A match is opened without animation; a missing match or missing theme data is
                // only logged, so the request is dropped rather than applied once data arrives.
                if (theme2 == null) {
                    Log.e("Dana-E", "prvSetInitParaTheme(): theme2 == null");
                }
                else
                    showMore(theme2, false);
            }
            else
                Log.e("Dana-E", "prvSetInitParaTheme(): mJsonThemeProdData == null");
        }
        else if (initPara != null)
            Log.e("Dana-E", "ThemeFrag.setInitPara(): initPara = "+initPara);
    }


    /**
     * Accepts only the first data delivered and returns early once themeData is set. If the
     * activity or view is not available, the data is only stored and nothing is drawn here.
     */
    public void notifyThemeDataReady(@NonNull ThemeGroupData themeProdData) {
        // Proc. Para.
        if (this.themeData != null) {
            Log.i("Dana-I", "notifyJsonThemeProdDataReady(): mJsonThemeProdData != null");
            return;
        }

        // Proc. Data.
        this.themeData = themeProdData;

        MainAct2b act = getBaseActivity();

        // Remove ProgressBar
        View view = getView();
        if (act != null && view != null) {
            ProgressBar pbProg = view.findViewById(R.id.pbProg);
            if (pbProg != null) {
                LinearLayout llThemeList = view.findViewById(R.id.llThemeList);
                llThemeList.removeView(pbProg);
            }

            // Rows added after late data arrives are shown without animation.
            showThemes(act, view, themeData.themeList, false);
        }
    }


    /**
     * Appends rows to llThemeList without clearing it, so a second call on the same view adds the
     * rows again.
     */
    public final void showThemes(@NonNull MainAct2b act, @NonNull View view, @NonNull ThemeGroupData.ThemeGroupList themeList, boolean animate) {
        LayoutInflater themedInflater = act.getThemedInflater();
        LinearLayout llThemeList = view.findViewById(R.id.llThemeList);

        boolean needMargin = false;
        // The double cast through a raw List is unchecked; it lets the loop treat ThemeGroupList
        // as a list of ThemeEntry, and an element of another type would fail at the loop
        // assignment.
        for (ThemeGroupData.ThemeEntry theme: (java.util.List<ThemeGroupData.ThemeEntry>) (java.util.List) themeList) {
            if (theme.books.size() > 0) {       // 必須要有書籍, 才顯示該行
                LinearLayout ll = (LinearLayout)themedInflater.inflate(R.layout.v3_ll_hor_book_list_with_title_and_more, llThemeList, false);
                ll.setId(View.generateViewId());
                llThemeList.addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ThemeRowHolder themeRowHolder = new ThemeRowHolder(act, ll, theme);
                // needMargin stays false until the first row binds, so only rows after the first
                // get a top margin; themes with 0, 3 and 2 books give rows for the second and
                // third, and only the third gets the margin.
                if (themeRowHolder.bind(animate, needMargin))
                    needMargin = true;
            }
        }

        // 最後再加一行, 作 margin space
        View vSpace = new View(act);
        vSpace.setBackgroundResource(android.R.color.transparent);
        // The trailing spacer has the height_8 dimension.
        llThemeList.addView(vSpace, ViewGroup.LayoutParams.MATCH_PARENT, act.getDimenPixels(R.dimen.height_8));
    }


    /**
     * Needs both simpLib and an attached activity; without either, only an error is logged.
     */
    public final void showMore(@NonNull ThemeGroupData.ThemeEntry theme, boolean shouldAnimate) {
        if (simpLib == null)
            Log.e("Dana-E", "prvShowMore(): mSimpLib == null");
        else {
            MainAct2b act = getBaseActivity();
            if (act == null)
                Log.e("Dana-E", "prvShowMore(): act == null");
            else
                ThemeAct.start(act, simpLib, theme, shouldAnimate);
        }
    }



    /**
     * Adapter for one row's books; it keeps its row holder so clicks can report the theme label.
     */
    public class ThemeBookAdapter extends BookSection.BookAdapter {
        @NonNull public final ThemeRowHolder rowHolder;

        public ThemeBookAdapter(MainAct2b act, ThemeRowHolder rowHolder, ThemeGroupData.ThemeBookList dataList) {
            super(act, new ThemeBookData(dataList), false);

            this.rowHolder = rowHolder;
        }

        @Override
        public void loadCover(@NonNull ListItem item, @NonNull View root, @NonNull ImageView contentImg, @Nullable Drawable coverDrawable) {
            // 先顯示快取的大封面, 沒有時再取得網路 Bitmap
            if (!DialogUtils.setCoverLarge(contentImg, DrawableCache.getCachedDrawable(item.getDescription()))) {
                // Until the download finishes, the image is sized to the 110 by 155 cover
                // dimensions.
                DialogUtils.setCoverSize(contentImg, R.dimen.book_cover_width_110, R.dimen.book_cover_height_155);
                // Runs on the fragment's secondary executor; CoverLoader.showCover puts the result
                // into the same ImageView.
                new CoverLoader(ThemeFragment.this, contentImg).executeWithExecutor(ThemeFragment.this.getSecondaryExecutor(), item.getDescription());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
            bindBook((ItemViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = activity.getThemedInflater().inflate(R.layout.v3_rl_hor_book_list_item_cover_and_name, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onItemClick(@NonNull View contentView, @NonNull ListItem item) {
            // A local copy of the fragment's simpLib, checked once for null.
            BookInfo simpLib = ThemeFragment.this.simpLib;

            // Proc. Para.
            if (simpLib == null)
                Log.e("Dana-E", "prtOnClickBook(): mSimpLib == null");
            else if (!(item instanceof ThemeGroupData.ThemeBook)) {
                Log.e("Dana-E", LogUtil.logAndAppend("Dana-E", "prtOnClickBook(): !(baseBook instanceof JsonThemeProdData.ThemeBook)", "prtOnClickBook(): baseBook.getClass().getName() = ").append(item.getClass().getName()).toString());
                Log.e("Dana-E", "prtOnClickBook(): baseBook = "+item);
            }
            else {
                ThemeGroupData.ThemeBook jsonBook = (ThemeGroupData.ThemeBook)item;

                // 追蹤事件
                String libName = simpLib.getLibName();
                String themeName = rowHolder.themeData.label;

                // The page path is filled from a fixed template with the library name and the
                // row's theme label.
                String pageName = "/[libName]/\u66f8\u57ce/\u4e3b\u984c\u7279\u5c55/[themeName]".replace("[libName]", libName).replace("[themeName]", themeName);

                String sort = jsonBook.sort;
                final String bookName = jsonBook.bookName;
                // The tracked page title is built from the library, the sort and the book name.
                String pageTitle = UrlTemplates.buildBookUrl(ThemeFragment.this.simpLib, sort, bookName);

                ((MainAct2b)activity).trackPage(pageName, pageTitle);
                // The last flag is true only when sort is exactly "F".
                BookDtlAct2b.launch(activity, ThemeFragment.this.simpLib, rowHolder.themeData.label, sort, jsonBook.itemsId, sort.equals("F"));
            }
        }

    }   // class ThemeBookAdapter


    /**
     * Book list filled once in the constructor from one theme's books.
     */
    public static class ThemeBookData extends BookSection.BookList {

        public ThemeBookData(ThemeGroupData.ThemeBookList dataList) {
            addBooks(dataList, 0);
        }

    }


    /**
     * Cover download task tied to this fragment; showCover applies the large-cover sizing to the
     * result, which may be null.
     */
    public static class CoverLoader extends BookSection.BookCoverTask<ThemeFragment> {

        public CoverLoader(ThemeFragment bookList, ImageView imageView) {
            super(bookList, imageView);
        }

        @Override
        public void showCover(@NonNull ImageView contentImg, @Nullable Drawable drawable) {
            DialogUtils.setCoverLarge(contentImg, drawable);
        }

    }



    /**
     * Binds one theme row: its title, its more action and its horizontal book RecyclerView.
     */
    public class ThemeRowHolder extends BookSection<MainAct2b> {
        /**
         * The theme shown by this row; its label is the row title and is also used in click
         * tracking.
         */
        @NonNull public final ThemeGroupData.ThemeEntry themeData;

        public ThemeRowHolder(MainAct2b act, View rootView, @NonNull ThemeGroupData.ThemeEntry theme) {
            super(act, rootView);

            themeData = theme;
        }

        @NonNull
        @Override
        public String getTitle() {
            return themeData.label;
        }

        @Override
        public boolean hasMore() {
            // Every row reports a more action, which opens ThemeAct with animation.
            return true;
        }

        @Override
        public void onMoreClick() {
            showMore(themeData, true);
        }



        @Override
        public boolean bind(boolean shouldAnimate, boolean addTopMargin) {
            // Proc. Para.
            if (themeData.books.size() == 0)
                return false;

            // The base bind runs first, then the book list and the margin are set up here.
            super.bind(shouldAnimate, addTopMargin);

            // Proc. Data.

            // Book list
            RecyclerView recycler = rootView.findViewById(R.id.rvHorBookList);
            if (recycler != null) {
                ThemeGroupData.ThemeBookList dataList = themeData.books;

                // The list height is fixed to the 155 cover height, the same value
                // getContentHeight returns.
                new ViewAnimator(recycler).setHeight(activity.getDimenPixels(R.dimen.book_cover_height_155));

                recycler.setLayoutManager(DialogUtils.createHorizontalLayoutManager(activity.getLocalizedContext()));
                recycler.setAdapter(new ThemeBookAdapter(activity, this, dataList));
            }

            ViewAnimator va = new ViewAnimator(rootView);
            // Only the top margin, margin_8, is set; the other sides are zero.
            if (addTopMargin)
                va.setMargins(0, activity.getDimenPixels(R.dimen.margin_8), 0, 0);

            // True tells showThemes that a row was bound, so the rows after it get a top margin.
            return true;
        }

        @Override
        public int getContentHeight() {
            return activity.getDimenPixels(R.dimen.book_cover_height_155);
        }
    }

}
