/*
 * Builds the books-or-magazines page of the store tab. The page has a grid of category icon cards
 * and horizontal book rows for free preview, new releases, popular and editor picks, or, in one
 * narrow case, a single full-height free preview list instead. createView reads the library and
 * the category from the fragment arguments, lays out the category cards and binds the sections
 * through updateContent. When the book data has not arrived, a progress bar stays up until
 * setCateData supplies the data and updateContent runs again. Each row is a SectionCtl inner class
 * that reads the enclosing fragment's mJsonLibNewBookData, defaultCate and mLibInfo, so those must
 * be set before binding or clicking. applyInitPara uses the controllers stored by updateContent to
 * jump straight to a full section list.
 */
package app.store.sort;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.booklist.AbsSimpBookListAct;
import app.booklist.BookListSection;
import app.booklist.BookSection;
import app.device.ScreenUtils;
import app.library.LibraryItem;
import app.library2.BookItemList;
import app.library2.BookListData;
import app.model3.ListItem;
import app.store.booklist.CategoryContentBase;
import app.store.path.StorePaths;
import app.ui.ViewAnimator;
import app.ui2.DialogUtils;
import app.ui2.DrawableCache;
import app.ui2.ItemViewHolder;
import app.ui3.ReadCategoryCard;
import app.util3.UrlTemplates;
import base.BaseActivity;
import book.catalog.CategoryGroup;
import book.catalog.CategoryNode;
import book.catalog.CategoryResponse;
import reader.model.BaseEntry;
import initpara.BookDetailModel;
import initpara.CategoryDetailModel;
import initpara.EmptyModel;
import initpara.IndexModel;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.Free24hBookListAct;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LibSortBookListActEditor;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LibSortBookListActNewRel;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.LibSortBookListActPop;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.dp.books.lib.android.store.catedtl.CateDtlAct2b;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Section lists for books and magazines on the store tab. Sections are bound from
 * mJsonLibNewBookData, which comes from the parent StoreFragment or later through setCateData. The
 * category icon grid is built from defaultCate.
 */
public class StoreSortBookAndMagFrag extends BookListBase<CategoryGroup>
{
    private static final String TAG = "Dev-E";

    /**
     * Passed as the second argument to addBooks, and used as the cover style value that means
     * small covers in SectionCoverLoader and SectionBookAdapter.
     */
    public static final int ZERO_VALUE = 0;
    /**
     * The three section controllers are replaced on each updateContent call that takes the
     * sectioned layout. They stay null until then, or while the full free preview list is shown
     * instead, and in that case applyInitPara only logs.
     */
    public @Nullable PopularSectionCtl         mPopCtl;

    public @Nullable EditorSectionCtl          mEditorCtl;

    public @Nullable NewReleaseSectionCtl      mNewRelCtl;

    /**
     * Library read from the "simpLib" argument. It is passed to every analytics path, category
     * detail screen, book list and book detail screen started from this page.
     */
    public LibraryItem mLibInfo;

    /**
     * Book data for all sections; null means it is still loading. setCateData keeps only the first
     * non-null value it receives.
     */
    @Nullable
    public BookListData mJsonLibNewBookData;

    @NonNull
    @Override
    public View createView(@NonNull final MainAct2b mainAct, @NonNull final LayoutInflater inflater,
                           @Nullable final ViewGroup container,
                           @Nullable final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_store_sort_book_and_mag_2b, container, false);

        // The arguments carry the library and the top-level category. Without arguments, neither
        // mLibInfo nor defaultCate is assigned here.
        final Bundle previous = this.getArguments();
        if (previous != null) {
            mLibInfo = (LibraryItem) previous.getSerializable("simpLib");

            CategoryGroup tmpCate = (CategoryGroup) previous.getSerializable("cate");
            if (tmpCate == null) {
                Log.e(TAG, "prtProcessBundleBookAndMag(): cate == null");
                // A missing category is replaced by a placeholder so later reads of defaultCate.sort
                // still have an object to use.
                defaultCate = new CategoryContentBase.UnknownCategory(101);
            } else {
                defaultCate = tmpCate;
            }

            // contentKey is set only for the two known sort codes. Any other sort leaves
            // contentKey untouched and is logged.
            switch (defaultCate.sort) {
                case "B":
                    contentKey = "B";
                    break;

                case "M":
                    contentKey = "M";
                    break;

                default:
                    Log.e(TAG, "prtProcessBundleBookAndMag(): Unexpected defaultCate.getSort() <" + defaultCate.sort + ">");
                    break;
            }
        }

        // Data the parent store fragment already holds is taken over so the sections can bind at
        // once. When that data is null, the progress bar further down is shown instead.
        StoreFragment parentFrag = (StoreFragment) this.getParentFragment();
        if (parentFrag != null) {
            mJsonLibNewBookData = parentFrag.newBookData;
        }

        final LinearLayout llCate1 = view.findViewById(R.id.llCate1);
        final LinearLayout llCate2 = view.findViewById(R.id.llCate2);
        List<?> dtlList = null;
        // The casts below assume that sort "B" holds a BookCategory and sort "M" a
        // MagazineCategory. For any other sort, dtlList stays null.
        switch (defaultCate.sort)
        {
            case "B":
            {
                CategoryResponse.BookCategory bookCate = (CategoryResponse.BookCategory) defaultCate;
                dtlList = bookCate.itemFactory;
                break;
            }

            case "M":
            {
                CategoryResponse.MagazineCategory magCate = (CategoryResponse.MagazineCategory) defaultCate;
                dtlList = magCate.itemFactory;
                break;
            }
        }

        // Category icons are only laid out for books and magazines
        if (dtlList != null) {
            // Largest number of cards for one row: 30 or 18 on extra-large screens and 14 or 10
            // otherwise, with the landscape value first. Above that a second row is used; for
            // example, 12 categories on a portrait phone exceed 10, so llCate2 becomes visible.
            int maxSize = ScreenUtils.isXLargeScreen(mainAct) ?
                    (ScreenUtils.isLandscape(mainAct) ?
                            30 : 18)
                    : (ScreenUtils.isLandscape(mainAct) ?
                    14 : 10);
            llCate2.setVisibility(dtlList.size() > maxSize ? View.VISIBLE : View.GONE);

            final int immSize = mainAct.getDimenPixels(R.dimen.cv_lib_cate_size);
            final int marginLeft_8 = mainAct.getDimenPixels(R.dimen.margin_8);
            // The margins are passed to addCateItem by position as left, top, right, bottom. So
            // marginRight_0, which holds margin_2, becomes the top margin of second-row cards.
            final int marginRight_0 = mainAct.getDimenPixels(R.dimen.margin_2);
            final int marginRight_6 = mainAct.getDimenPixels(R.dimen.margin_6);
            final int marginRight_8 = mainAct.getDimenPixels(R.dimen.margin_8);
            final int marginTop_8 = mainAct.getDimenPixels(R.dimen.margin_8);

            // cateIdx is incremented before it is used, so it counts from 1. With two rows, the
            // 2nd, 4th and 6th cards go to llCate2 and the 1st, 3rd and 5th to llCate1; 12 cards
            // therefore split 6 and 6 in alternating columns.
            int cateIdx = 0;
            for (Object obj :
                    dtlList) {
                // Every element of the book or magazine sub-category list is handled through its
                // CategoryNode view.
                final CategoryNode cate = (CategoryNode) obj;

                ++cateIdx;

                if ((llCate2.getVisibility() == View.VISIBLE) && (0 == (cateIdx % 2))) {
                    this.addCateItem(llCate2, immSize, marginLeft_8, marginRight_0, marginRight_8, marginTop_8, cate);
                } else {
                    // First-row cards get margin_8 on the left, top and right. Their bottom margin
                    // drops to margin_6 when a second row sits below them, and is margin_8
                    // otherwise.
                    this.addCateItem(llCate1, immSize, marginLeft_8, marginLeft_8, marginRight_8,
                            (llCate2.getVisibility() == View.VISIBLE) ? marginRight_6 : marginRight_8, cate);
                }
            }
        }

        // true makes the section binds use the visibility predefined in the layout; the later call
        // from setCateData passes false.
        this.updateContent(mainAct, view, true);
        // With no data yet, every section bind has returned false, so the progress bar marks the
        // page as loading until setCateData hides it.
        if (mJsonLibNewBookData == null) {
            final ProgressBar pb = view.findViewById(R.id.pbProg);
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Routes an entry parameter to one of three actions: open the full list of one section, open a
     * book detail, or open a sub-category detail. EmptyModel and null do nothing, and any other
     * type is only logged.
     */
    @Override
    public void applyInitPara(@Nullable final BaseEntry initPara)
    {
        if (initPara instanceof IndexModel) {
            IndexModel initParaCate = (IndexModel) initPara;

            // The target controller must already have been created by updateContent. Its showMore
            // method also needs the books list, which is filled only once a bind has seen data.
            switch (initParaCate.sortKey)
            {
                case "editor":
                    // 精選
                    if (mEditorCtl != null) {
                        mEditorCtl.showMoreEditor();
                    } else {
                        Log.e(TAG, "prvSetInitParaStore3(): mEditorCtl == null");
                    }
                    break;

                case "popular":
                    // 熱門借閱
                    if (mPopCtl != null) {
                        mPopCtl.showMorePopular();
                    } else {
                        Log.e(TAG, "prvSetInitParaStore3(): mPopCtl == null");
                    }
                    break;

                case "new":
                    // 最新
                    if (mNewRelCtl != null) {
                        mNewRelCtl.showMoreNewRelease();
                    } else {
                        Log.e(TAG, "prvSetInitParaStore3(): mNewRelCtl == null");
                    }
                    break;

                default:
                    Log.e(TAG, "prvSetInitParaStore3(): Unexpected store.getIdxView()");
                    break;
            }

        } else if (initPara instanceof BookDetailModel) { // Showing Book Dtl
            final BookDetailModel bookDetailModel = (BookDetailModel) initPara;
            // The book detail is opened through the base class with the model unchanged.
            this.openBookDetail(bookDetailModel);

        } else if (initPara instanceof CategoryDetailModel) {
            CategoryDetailModel initParaCate = (CategoryDetailModel) initPara;
            // The sub-category is looked up by id in the current category's list, and the first
            // match wins. When no id matches, nothing is opened and nothing is logged.
            CategoryNode selectedCate = null;

            if (defaultCate instanceof CategoryResponse.BookCategory) {
                for (CategoryResponse.BookSubCategory bookCate : ((CategoryResponse.BookCategory) defaultCate).itemFactory) {
                    if (bookCate.id == initParaCate.categoryId) {
                        selectedCate = bookCate;
                        break;
                    }
                }
            }

            // For a magazine category, the result of this second search is the one used, because
            // selectedCate is reset first.
            if (defaultCate instanceof CategoryResponse.MagazineCategory) {
                selectedCate = null;
                for (CategoryResponse.MagazineSubCategory magCate: ((CategoryResponse.MagazineCategory) defaultCate).itemFactory) {
                    if (magCate.id == initParaCate.categoryId) {
                        selectedCate = magCate;
                        break;
                    }
                }
            }

            if (selectedCate != null) {
                // If the fragment no longer has its activity, the jump is only logged.
                MainAct2b act = this.getBaseActivity();
                if (act != null) {
                    CateDtlAct2b.start(act, mLibInfo, defaultCate.sort, selectedCate);
                } else {
                    Log.e(TAG, "prvSetInitParaCateDtl(): act == null");
                }
            }

        } else if (initPara instanceof EmptyModel) {
            // Nothing

        } else if (initPara != null) {
            Log.e(TAG, "StoreSortFragBookAndMag2b.setInitPara(): initPara = " + initPara);
        }
    }

    /**
     * Creates one square category card of immSize pixels with the given margins, gives it an icon
     * and a one- or two-line title, and appends it to llCate. A click on the card opens the
     * category detail screen for that card.
     */
    public final void addCateItem(@NonNull  final LinearLayout llCate, final int immSize, final int marginLeft,
                                  final int marginTop, final int marginRight, final int marginBottom,
                                  @NonNull final CategoryNode cate)
    {
        final LinearLayout.LayoutParams lp_Cate =
                new LinearLayout.LayoutParams(immSize, immSize);
        lp_Cate.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        final ReadCategoryCard vw = new ReadCategoryCard(getContext());

        {
            int iconResId;
            // Only book and magazine categories get an icon
            if ((cate.type != 101) && (cate.type != 102)) {
                iconResId = 0;
            } else {
                // Several sub-category ids share one icon; for example, ids 22 and 154 both map to
                // the literature icon. Any id not listed falls back to the generic others icon and
                // is logged.
                switch (cate.id)
                {
                    case 138:
                        iconResId = R.drawable.icon_news;
                        break;

                    case 22:
                    case 154:
                        iconResId = R.drawable.icon_literature;
                        break;

                    case 26:
                    case 394:
                        iconResId = R.drawable.icon_lifestyle;
                        break;

                    case 31:
                    case 158:
                        iconResId = R.drawable.icon_nature;
                        break;

                    case 27:
                        iconResId = R.drawable.icon_soul;
                        break;

                    case 29:
                        iconResId = R.drawable.icon_business;
                        break;

                    case 28:
                        iconResId = R.drawable.icon_history;
                        break;

                    case 172:
                        iconResId = R.drawable.icon_research;
                        break;

                    case 257:
                        iconResId = R.drawable.icon_simplified_ch_books;
                        break;

                    case 195:
                        iconResId = R.drawable.icon_travel;
                        break;

                    case 204:
                        iconResId = R.drawable.icon_style;
                        break;

                    case 682:
                        iconResId = R.drawable.icon_health;
                        break;

                    case 552:
                        iconResId = R.drawable.icon_fit;
                        break;

                    case 180:
                        iconResId = R.drawable.icon_business;
                        break;

                    case 206:
                        iconResId = R.drawable.icon_education;
                        break;

                    case 222:
                    case 505:
                        iconResId = R.drawable.icon_extra;
                        break;

                    case 235:
                        iconResId = R.drawable.icon_fbook;
                        break;

                    case 635:
                        iconResId = R.drawable.icon_love;
                        break;

                    case 254:
                        iconResId = R.drawable.icon_tourist;
                        break;

                    case 612:
                        iconResId = R.drawable.icon_audiobook;
                        break;

                    case 34:
                        iconResId = R.drawable.icon_illustrations;
                        break;

                    case 33:
                        iconResId = R.drawable.icon_langugea;
                        break;

                    case 142:
                        iconResId = R.drawable.icon_finance;
                        break;

                    case 30:
                    case 143:
                        iconResId = R.drawable.icon_information;
                        break;

                    case 591:
                    case 491:
                        iconResId = R.drawable.icon_sexy;
                        break;

                    case 810:
                        iconResId = R.drawable.icon_vehicle;
                        break;

                    case 255:
                    case 129:
                        iconResId = R.drawable.icon_design;
                        break;

                    case 809:
                    case 161:
                    case 607:
                        iconResId = R.drawable.icon_parenting;
                        break;

                    default:
                    {
                        Log.e(TAG, "prvGetIconResId(): return R.drawable.icon_others (" + cate + ")");
                        iconResId = R.drawable.icon_others;
                        break;
                    }
                }
            }



            String strTitle1;
            {
                // Spaces are removed before the name is measured and split, so only the remaining
                // characters count.
                String strTitle = cate.name;
                strTitle = strTitle.replace(" ", "");

                String strTitle2;
                // One specific name gets a hand-chosen split into two parts. Every other name
                // longer than four chars is cut after the fourth; a six-char name, for example,
                // gives 4 chars on the first line and 2 on the second. Length is counted in Java
                // chars.
                switch (strTitle)
                {
                    case "言情輕小說":
                        strTitle1 = "言情";
                        strTitle2 = "輕小說";
                        break;

                    default:
                    {
                        if (strTitle.length() > 4) {
                            strTitle1 = strTitle.substring(0, 4);
                            strTitle2 = strTitle.substring(4);
                        } else {
                            strTitle1 = strTitle;
                            strTitle2 = null;
                        }
                        break;
                    }
                }

                ((TextView) vw.findViewById(R.id.tvName1)).setText(strTitle1);

                // Names of four chars or fewer keep a single line, and the second TextView is
                // hidden.
                if (strTitle2 == null) {
                    vw.findViewById(R.id.tvName2).setVisibility(View.GONE);
                } else {
                    ((TextView) vw.findViewById(R.id.tvName2)).setText(strTitle2);
                }
            }

            {
                final TextView tvName1 = vw.findViewById(R.id.tvName1);

                // The icon is attached above the first title line as a compound drawable. A zero
                // id gives null, which clears any top drawable.
                final Drawable topDrawable = (iconResId != 0) ? ContextCompat.getDrawable(vw.getContext(), iconResId) : null;
                tvName1.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable,
                        null, null);
            }
        }

        vw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                // mLibInfo and defaultCate are read when the card is clicked, not when it is created.
                MainAct2b act = getBaseActivity();
                if (act != null) {
                    CateDtlAct2b.start(act, mLibInfo, defaultCate.sort, cate);
                }
            }
        });

        // Cards are appended in call order, so the order of dtlList decides the order on screen.
        llCate.addView(vw, lp_Cate);
    }

    /**
     * Receives the section data once it has loaded. A call while data is already present is
     * ignored and logged, so the first list wins. The data is stored before the view and activity
     * checks; if either is missing, the method returns and only the field has changed.
     */
    @Override
    public void setCateData(@NonNull final BookListData listData)
    {
        if (mJsonLibNewBookData != null) {
            Log.e(TAG, "notifyJsonLibNewBookDataReady(): mJsonLibNewBookData != null");
            return;
        }

        mJsonLibNewBookData = listData;

        final View root = this.getView();
        if (root == null) {
            return;
        }

        final MainAct2b main = this.getBaseActivity();
        if (main == null) {
            return;
        }

        // The progress bar shown by createView is hidden before the sections are rebound with
        // usePredefinedVisibility set to false.
        final ProgressBar pb = root.findViewById(R.id.pbProg);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }

        this.updateContent(main, root, false);
    }

    /**
     * Chooses between the full-height free preview list and the sectioned scroll view, then binds
     * the chosen layout from mJsonLibNewBookData.
     */
    public final void updateContent(@NonNull final MainAct2b activity, @NonNull final View root, final boolean usePredefinedVisibility)
    {
        BookListData jsonLibNewBookData = mJsonLibNewBookData;

        // The single list is used only for a book category whose hasItems() is false and whose
        // data has free preview books but no new, popular or editor books. Any other mix, and
        // missing data, leads to the scroll view with sections.
        final boolean showRvBookList =
                (jsonLibNewBookData != null) &&
                (defaultCate.sort.equals("B")) &&
                (!defaultCate.hasItems()) &&
                (jsonLibNewBookData.trialBooks.books.size() != 0) &&
                (jsonLibNewBookData.newBooks.books.size() == 0) &&
                (jsonLibNewBookData.popularBooks.books.size() == 0) &&
                (jsonLibNewBookData.editorBooks.books.size() == 0);

        final RecyclerView rvBookList = root.findViewById(R.id.rvBookList);

        if (showRvBookList) {
            root.findViewById(R.id.svScrollView).setVisibility(View.INVISIBLE);
            rvBookList.setVisibility(View.VISIBLE);

            // The list controller is not kept in a field, and the section controllers keep their
            // earlier values in this branch.
            new FreePreviewListCtl(activity, jsonLibNewBookData.trialBooks.books, rvBookList, defaultCate.sort);

        } else {
            root.findViewById(R.id.svScrollView).setVisibility(View.VISIBLE);
            rvBookList.setVisibility(View.INVISIBLE);

            // Sections bind from top to bottom, and each is told whether any section above it had
            // books, which decides its top margin. For example, with no free books but some new
            // releases, new releases get no gap, while popular gets hasPredecessor true and a
            // margin_8 gap. The free preview controller is not kept.
            final boolean hasFreeBooks =
                    new FreePreviewSectionCtl(activity, root).bind(usePredefinedVisibility, false);

            mNewRelCtl = new NewReleaseSectionCtl(activity, root);
            final boolean hasNewRel = mNewRelCtl.bind(usePredefinedVisibility, hasFreeBooks);

            mPopCtl = new PopularSectionCtl(activity, root);
            final boolean hasPopular = mPopCtl.bind(usePredefinedVisibility, hasNewRel || hasFreeBooks);

            mEditorCtl = new EditorSectionCtl(activity, root);
            mEditorCtl.bind(usePredefinedVisibility, hasPopular || hasNewRel || hasFreeBooks);
        }
    }


    /**
     * Wraps a BookItemList in the list type that BookSection.BookAdapter expects, adding the books
     * with ZERO_VALUE as the second argument.
     */
    public static class SectionBookList extends BookSection.BookList
    {
        public SectionBookList(BookItemList books)
        {
            this.addBooks(books, ZERO_VALUE);
        }
    }

    /**
     * Shared logic for one horizontal row. Subclasses supply the title, the source section inside
     * BookListData and the cover style. bind fills the row and keeps the full source list in books
     * for the more screens.
     */
    public abstract class SectionCtl extends BookSection<MainAct2b>
    {
        /**
         * Full list for the current sort, set by bind and null until a bind has run with data. The
         * row shows at most 13 of these items, but the more screens receive all of them.
         */
        @Nullable
        public BookItemList books;
        public final int coverStyle;

        public SectionCtl(final MainAct2b activity, final View root, final int idLayoutSection,
                          final int coverStyle) // 0 => small, otherwise large
        {
            super(activity, root, idLayoutSection);
            this.coverStyle = coverStyle;
        }

        @Override
        public boolean hasMore()
        {
            return true;
        }

        @NonNull
        public abstract BookListData.BookSection selectBooks(final BookListData jsonBookData);

        /**
         * Default row height, matching the large cover height; FreePreviewSectionCtl overrides it
         * for its small covers.
         */
        @Override
        public int getContentHeight() {
            return activity.getDimenPixels(R.dimen.book_cover_height_155);
        }

        /**
         * Returns whether the section got any books to show, and callers feed that into
         * hasPredecessor for the next section. It returns false when there is no data, the sort is
         * unknown or the list is empty, and in those cases the base bind is not called.
         */
        @Override
        public boolean bind(final boolean usePredefinedVisibility, final boolean hasPredecessor)
        {
            if (mJsonLibNewBookData == null) {
                return false;
            }

            final BookListData.BookSection books1 = this.selectBooks(mJsonLibNewBookData);

            // Each BookListData section carries separate book and magazine lists, and the page
            // sort picks one of them.
            switch (defaultCate.sort) {
                case "B":
                    this.books = books1.books;
                    break;

                case "M":
                    this.books = books1.magazines;
                    break;

                default:
                    return false;
            }

            final BookItemList mBooks = new BookItemList();

            // At most the first 13 items are copied into the row; with 20 books, the row holds
            // items 0 to 12. A failure here, such as a null list, is logged and leaves mBooks
            // empty, so the method returns false.
            try {
                if (books.size() > 13) {
                    mBooks.addAll(books.subList(0, 13));
                } else {
                    mBooks.addAll(books);
                }
            } catch (Exception ex) {
                Log.e(TAG, this.getClass().getName() + ".processView(): e = " + ex);
            }

            if (mBooks.size() == 0) {
                return false;
            }

            // The base bind runs only once there is content, and with the same arguments.
            super.bind(usePredefinedVisibility, hasPredecessor);

            // The row gets the height from getContentHeight so that covers of this section's style
            // fit. It then gets a horizontal layout manager and an adapter over the truncated
            // copy.
            final RecyclerView rvHorBookList = rootView.findViewById(R.id.rvHorBookList);
            if (rvHorBookList != null) {
                new ViewAnimator(rvHorBookList).setHeight(this.getContentHeight());

                rvHorBookList.setLayoutManager(DialogUtils.createHorizontalLayoutManager(activity.getLocalizedContext()));
                rvHorBookList.setAdapter(new SectionBookAdapter(activity, this, mBooks));
            }

            final ViewAnimator vwAnimator = new ViewAnimator(rootView);
            // A margin_8 top margin separates this section from a visible section above it; the
            // first visible section gets no margin.
            if (hasPredecessor) {
                vwAnimator.setMargins(0, activity.getDimenPixels(R.dimen.margin_8), 0, 0);
            }
            return true;
        }
    }

    /**
     * Free preview row with small covers (style 0), filled from trialBooks.
     */
    @Deprecated
    public class FreePreviewSectionCtl extends SectionCtl
    {
        public FreePreviewSectionCtl(final MainAct2b act, final View root)
        {
            super(act, root, R.id.llFreePreview24H, 0);
        }

        @NonNull
        @Override
        public String getTitle()
        {
            return activity.getStringFormatted(R.string.free_preview_24h);
        }

        @Override
        @DrawableRes
        public int getBackgroundRes()
        {
            return R.drawable.shape_grad_go_down_c14_c2;
        }

        /**
         * The small cover height, which matches the small placeholder size set in
         * SectionBookAdapter.loadCover.
         */
        @Override
        public int getContentHeight()
        {
            return activity.getDimenPixels(R.dimen.book_cover_height_124);
        }

        @NonNull
        @Override
        public BookListData.BookSection selectBooks(final BookListData jsonBookData)
        {
            return jsonBookData.trialBooks;
        }
    }

    /**
     * Sends a publisher-source analytics event labelled with remark and objectName, and sends
     * nothing when the fragment has no activity. The base path is built from the library and the
     * page sort, with the remaining parts empty.
     */
    public static void openPublisherSource(final StoreSortBookAndMagFrag frag,
                                           final String remark,
                                           final String objectName)
    {
        if (frag.getBaseActivity() != null) {
            String path = AnalyticsTracker.buildBookPath(frag.mLibInfo, frag.defaultCate.sort, "", "", "");
            AnalyticsTracker.sendEvent2(frag.getBaseActivity().app, path,
                    "出版品來源", remark, objectName);
        }
    }

    /**
     * Loads a cover in the background for one ImageView and shows it at the size for coverMode:
     * small for ZERO_VALUE and large for any other value.
     */
    public static class SectionCoverLoader extends BookSection.BookCoverTask<StoreSortBookAndMagFrag>
    {
        public final int coverMode;

        public SectionCoverLoader(StoreSortBookAndMagFrag frag, ImageView view, final int coverMode)
        {
            super(frag, view);
            this.coverMode = coverMode;
        }

        @Override
        public void showCover(@NonNull ImageView view, @Nullable Drawable drawable)
        {
            if (coverMode == ZERO_VALUE) {
                DialogUtils.setCoverSmall(view, drawable);
            } else {
                DialogUtils.setCoverLarge(view, drawable);
            }
        }
    }

    /**
     * Editor picks row with large covers (style 2).
     */
    public class EditorSectionCtl extends SectionCtl
    {
        public EditorSectionCtl(final MainAct2b activity, final View root)
        {
            super(activity, root, R.id.llEditor, 2);
        }

        @NonNull
        @Override
        public String getTitle()
        {
            return activity.getStringFormatted(R.string.recommended);
        }

        @NonNull
        @Override
        public BookListData.BookSection selectBooks(final BookListData jsonBookData)
        {
            return jsonBookData.editorBooks;
        }

        @Override
        public void onMoreClick()
        {
            // The analytics event is sent before the full list opens.
            String path = AnalyticsTracker.fillTemplate("[libName]/書城/[sortName]/精選", mLibInfo, defaultCate.sort);
            StoreSortBookAndMagFrag.openPublisherSource(StoreSortBookAndMagFrag.this, "精選", path);

            this.showMoreEditor();
        }

        /**
         * Opens the editor list screen with the full list kept by bind. Before any bind with data,
         * books is null and only an error is logged. applyInitPara also calls this for the
         * "editor" key.
         */
        public final void showMoreEditor()
        {
            if (books == null) {
                Log.e(TAG, "showMore(): mOriginBookList == null");
                return;
            }

            AbsSimpBookListAct.start(activity, LibSortBookListActEditor.class,
                    mLibInfo, defaultCate.sort,
                    this.getTitle(), books);
        }
    }

    /**
     * New releases row with large covers (style 1).
     */
    public class NewReleaseSectionCtl extends SectionCtl
    {
        public NewReleaseSectionCtl(final MainAct2b activity, final View root)
        {
            super(activity, root, R.id.llNewRelease, 1);
        }

        @NonNull
        @Override
        public String getTitle()
        {
            return activity.getStringFormatted(R.string.new_releases);
        }

        @NonNull
        @Override
        public BookListData.BookSection selectBooks(final BookListData jsonBookData)
        {
            return jsonBookData.newBooks;
        }

        @Override
        public void onMoreClick()
        {
            String path = AnalyticsTracker.fillTemplate("[libName]/書城/[sortName]/最新", mLibInfo, defaultCate.sort);
            StoreSortBookAndMagFrag.openPublisherSource(StoreSortBookAndMagFrag.this, "最新", path);

            this.showMoreNewRelease();
        }

        /**
         * Follows the same rules as showMoreEditor but opens the new-release list screen.
         */
        public final void showMoreNewRelease()
        {
            if (books == null) {
                Log.e(TAG, "showMore(): mSimpBookList == null");
                return;
            }

            AbsSimpBookListAct.start(activity, LibSortBookListActNewRel.class,
                    mLibInfo, defaultCate.sort,
                    this.getTitle(), books);
        }
    }

    /**
     * Adapter for one section row. It reads the section's coverStyle to size covers and to set the
     * flag passed to the detail screen.
     */
    public class SectionBookAdapter extends BookSection.BookAdapter
    {
        @NonNull
        public final SectionCtl sectionCtl;

        public SectionBookAdapter(final MainAct2b activity, final SectionCtl sectionCtl, final BookItemList list)
        {
            super(activity, new SectionBookList(list), false);
            this.sectionCtl = sectionCtl;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new ItemViewHolder(activity.getThemedInflater().inflate(R.layout.v3_rl_hor_book_list_item_cover_and_name, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
        {
            bindBook((ItemViewHolder) holder, position);
        }

        /**
         * Tries the drawable cache, keyed by the item's description, first.
         */
        @Override
        public void loadCover(@NonNull ListItem item,
                              @NonNull View view,
                              @NonNull ImageView cover,
                              @Nullable Drawable previewCover)
        {
            BitmapDrawable cacheBm = DrawableCache.getCachedDrawable(item.getDescription());

            final boolean success;
            if (this.sectionCtl.coverStyle == ZERO_VALUE) {
                success = DialogUtils.setCoverSmall(cover, cacheBm);
            } else {
                success = DialogUtils.setCoverLarge(cover, cacheBm);
            }

            // When setting the cached drawable reports failure, the cover gets the placeholder
            // size for its style (the 88 by 124 dimens for small, 110 by 155 for large). A
            // SectionCoverLoader then fetches the cover on the secondary executor with no delay,
            // using the same key.
            if (!success) {
                if (this.sectionCtl.coverStyle == ZERO_VALUE) {
                    DialogUtils.setCoverSize(cover, R.dimen.book_cover_width_88, R.dimen.book_cover_height_124);
                } else {
                    DialogUtils.setCoverSize(cover, R.dimen.book_cover_width_110, R.dimen.book_cover_height_155);
                }

                SectionCoverLoader loader = new SectionCoverLoader(StoreSortBookAndMagFrag.this, cover, this.sectionCtl.coverStyle);
                loader.delayMillis = ZERO_VALUE;
                loader.executeWithExecutor(StoreSortBookAndMagFrag.this.getSecondaryExecutor(), item.getDescription());
            }
        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull ListItem item)
        {
            // Styles 0 to 3 cover all four section rows on this page and get the store home path
            // as origin. Any other value is logged instead of recording the view.
            String origin = null;
            switch (this.sectionCtl.coverStyle) {
                case 0:
                case 1:
                case 2:
                case 3:
                    origin = StorePaths.storeHomePath(mLibInfo, defaultCate.sort);
                    break;
            }


            if (origin != null) {
                String title = UrlTemplates.buildBookUrl(mLibInfo, defaultCate.sort, item.getTitle());
                activity.logViewCollection(origin, title);
            } else {
                Log.e(TAG, "prtOnClickBook(): origin == null");
            }

            // The detail screen opens whether or not the view was recorded. The last argument is
            // true only for the free preview row (style 0).
            BookDtlAct2b.launch(activity, mLibInfo, sectionCtl.getTitle(),
                    defaultCate.sort, item.getSpacing(), this.sectionCtl.coverStyle == 0);
        }
    }

    /**
     * Full-height free preview list, used by updateContent when free preview books are the only
     * content. A header bound by Free24hBookListAct sits above the books.
     */
    @Deprecated
    public class FreePreviewListCtl extends BookListSection
    {
        public FreePreviewListCtl(final MainAct2b activity, final List books, final RecyclerView rvBooks, final String sort)
        {
            super(activity, books, rvBooks, sort);
            Log.e(TAG, "PrvRvBookListCtlSimpBookList() Was Called.");
        }

        @Override
        public boolean hasHeader() {
            return true;
        }

        @Nullable
        @Override
        public View createHeaderView(@NonNull final ViewGroup parent, @NonNull final LayoutInflater inflater)
        {
            return inflater.inflate(R.layout.simp_book_list_item_head_lib_sort_free_24h, parent, false);
        }

        @Override
        public void bindHeader(@NonNull final View view)
        {
            Free24hBookListAct.bindFree24hHeader(activity, view, activity.getStringFormatted(R.string.free_preview_24h));
        }

        @Override
        public int getPageType()
        {
            return 0;
        }

        @Nullable
        @Override
        public Executor getExecutor()
        {
            // Cover loading here shares the fragment's secondary executor with the section rows.
            return StoreSortBookAndMagFrag.this.getSecondaryExecutor();
        }

        @Override
        public void onBookSelected(@NonNull final ListItem item)
        {
            // Disabled items are ignored. Enabled items open the detail screen with an empty title
            // and the flag set to true, as the free preview row does.
            if (item.isEnabled()) {
                BookDtlAct2b.launch(this.activity, mLibInfo, "", defaultCate.sort, item.getSpacing(), true);
            }
        }
    }

    /**
     * Popular row with large covers (style 3).
     */
    public class PopularSectionCtl extends SectionCtl
    {
        public PopularSectionCtl(final MainAct2b act, final View root)
        {
            super(act, root, R.id.llPop, 3);
        }

        @NonNull
        @Override
        public String getTitle()
        {
            return activity.getStringFormatted(R.string.popular_books);
        }

        @NonNull
        @Override
        public BookListData.BookSection selectBooks(final BookListData jsonBookData)
        {
            return jsonBookData.popularBooks;
        }

        @Override
        public void onMoreClick() {
            String path = AnalyticsTracker.fillTemplate("[libName]/書城/[sortName]/熱門借閱", mLibInfo, defaultCate.sort);
            StoreSortBookAndMagFrag.openPublisherSource(StoreSortBookAndMagFrag.this, "熱門借閱", path);

            this.showMorePopular();
        }

        /**
         * Follows the same rules as showMoreEditor but opens the popular list screen;
         * applyInitPara calls it for the "popular" key.
         */
        public final void showMorePopular()
        {
            if (books == null) {
                Log.e(TAG, "showMore(): mSimpBookList == null");
                return;
            }

            AbsSimpBookListAct.start(activity, LibSortBookListActPop.class,
                    mLibInfo, defaultCate.sort,
                    this.getTitle(), books);
        }
    }
}
