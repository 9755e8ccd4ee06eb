/*
 * Shows a book list whose data arrives through the launching Intent. The static start and
 * createIntent methods pack a BookInfo, a sort string, header text and the list items as extras,
 * and onCreate reads them back under the same keys before asking the subclass for its adapter.
 * onCreate then sets up the back button, the title and the optional search, and attaches a
 * CoverListCallback to the cover/list toggle view. The toggle's holder mode then serves as the
 * adapter's page type, and each change of mode redraws the whole list. HeaderAdapter is the
 * adapter base class that draws a header row from mHeaderText.
 */
package app.booklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.booklist.simp_book_list.BookingBookListAct;
import com.galmebex.readlib.v3.view.ImageViewBookCoverOrList;

import base.BaseActivity;
import app.util3.AppContext;
import app.model.BookInfo;
import app.model3.ItemContainer;
import app.model3.ListItem;
import app.common.ContextUtils;
import app.common.ErrorLogger;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A is the app context type handed to BaseActivity, S is the type of the serialized "simpLib"
 * extra, and C is the adapter type that createAdapter returns.
 */
public abstract class AbsSimpBookListAct<A extends AppContext, S extends BookInfo, C extends BookListSection> extends BaseActivity<A> {

    public static final int DEFAULT_POSITION = 0;

    /**
     * Cover/list toggle whose holder mode is the current page type; it is assigned in onCreate
     * only after createAdapter has run.
     */
    public ImageViewBookCoverOrList mBookCoverList;

    @Nullable
    public S mSimpLib;
    @Nullable
    public String mSort;

    /** 供子類別使用, 在 onCreate() 中建立. */
    public C mAdapter;
    /**
     * Items taken from the "baseBookListHolder" extra; this stays null when that extra is absent.
     */
    public List<? extends ListItem> mBookList;

    @Nullable
    public String mHeaderText;

    /**
     * Only logs by default; subclasses override it to set the title, and onCreate calls it after
     * the adapter is built.
     */
    public void updateTitle() {
        Log.w("Dana-W", "prtProcessViewTvActTitle(): Start");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.galmebex.dp.books.lib.android.R.layout.v3_act_simp_book_list);

        // 資料是透過 intent 來傳遞的
        Intent intent = getIntent();

        // These keys must match the ones written in createIntent.
        mHeaderText = intent.getStringExtra("headerText");
        try {
            // The cast to S is unchecked; any exception while reading the extra is logged and
            // rethrown, so onCreate does not continue.
            mSimpLib = (S) intent.getSerializableExtra("simpLib");
        } catch (Exception e) {
            ErrorLogger.logWithException("AbsSimpBookListAct.prvProcessIntent(): e = ", e, "Dana-E");
            throw e;
        }
        mSort = intent.getStringExtra("sort");

        // This is null when the activity was started without the list extra that createIntent
        // adds; in that case only an error is logged and mBookList keeps its previous value.
        ItemContainer simpleListHolder = (ItemContainer) intent.getSerializableExtra("baseBookListHolder");
        if (simpleListHolder == null) {
            Log.e("Dana-E", "prvProcessIntent(): simpBookListHolder == null");
        } else {
            mBookList = simpleListHolder.items;
        }

        // Runs after the intent is read, so subclasses can use mBookList, mSimpLib and mSort here.
        // mBookCoverList is not assigned yet, so nothing during adapter creation may call
        // getPageType().
        mAdapter = createAdapter();
        bindBackButton();

        updateTitle();
        // When true, the search icon stays and setupSearchView() runs; otherwise the icon is hidden
        // and setupSearchView() is never called.
        if (shouldShowSearch()) {
            setupSearchView();
        } else {
            findViewById(com.galmebex.dp.books.lib.android.R.id.ivSearch).setVisibility(View.GONE);
        }
        mBookCoverList = findViewById(com.galmebex.dp.books.lib.android.R.id.ivBookCoverOrList);
        // The holder has to be set first, because the mode on the next line is written to the
        // holder that this call installs.
        mBookCoverList.setHolder(new CoverListCallback());
        // The holder mode is seeded from getInitialPageType() and later read as the page type.
        mBookCoverList.getHolder().mode = getInitialPageType();
        // The toggle starts hidden whatever the initial page type is.
        mBookCoverList.setVisibility(View.GONE);

        logScreenView();
    }

    @Override
    public void goBack() {
        // Finishes with RESULT_OK and no data, sliding out to the right to match the slide-in used
        // by start().
        ContextUtils.finishWithResult(this, RESULT_OK, null, R.anim.translate_out_to_right_500);
    }

    @Nullable
    public RelativeLayout getMainLayout() {
        // Returns null when the current layout has no rlMain view.
        return (RelativeLayout) findViewById(com.galmebex.dp.books.lib.android.R.id.rlMain);
    }

    public abstract void logScreenView();

    /**
     * Page type 0 is the grid-of-covers mode, which LoadMoreScrollListener prefetches 9 items
     * ahead for.
     */
    public int getInitialPageType() {
        return 0;
    }

    public void setupSearchView() {}

    /**
     * Search is shown for every subclass except BookingBookListAct and its subclasses.
     */
    public boolean shouldShowSearch() {
        return !(this instanceof BookingBookListAct);
    }

    @NonNull
    public abstract C createAdapter();

    /**
     * The items are wrapped in an ItemContainer so the whole list travels as a single serializable
     * extra.
     */
    public static <S extends BookInfo> Intent createIntent(@NonNull Activity activity, @NonNull Class<? extends AbsSimpBookListAct> cls,
                                                           @Nullable S s, @Nullable String sort, @Nullable String header, @NonNull List<? extends ListItem> items) {
        Intent result = new Intent(activity, cls);
        result.putExtra("simpLib", s);
        result.putExtra("sort", sort);
        result.putExtra("headerText", header);
        result.putExtra("baseBookListHolder", new ItemContainer(items));
        return result;
    }

    public static <S extends BookInfo> void start(@NonNull Activity activity, @NonNull Class<? extends AbsSimpBookListAct> cls,
                                                  @Nullable S s, @Nullable String sort, @Nullable String header, @NonNull List<? extends ListItem> items) {
        activity.startActivity(createIntent(activity, cls, s, sort, header, items));
        // The new activity slides in from the right while the current one stays still.
        activity.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
    }

    /**
     * Adapter base bound to this activity, which is also passed to the superclass; getPageType
     * reads mBookCoverList, so it must not be called before onCreate assigns that field.
     */
    public abstract class HeaderAdapter extends BookListSection {
        public HeaderAdapter(@NonNull List<? extends ListItem> items, @NonNull RecyclerView rv, @Nullable String header) {
            super(AbsSimpBookListAct.this, items, rv, header);
        }
        @Nullable
        @Override
        public View createHeaderView(@NonNull final ViewGroup parent, @NonNull final LayoutInflater inflater) {
            // attachToRoot is false, so the parent only supplies layout parameters and the list
            // adds the view itself.
            return inflater.inflate(com.galmebex.dp.books.lib.android.R.layout.v3_simp_book_list_item_head_leading_line, parent, false);
        }
        @Nullable
        @Override
        public Executor getExecutor() {
            return AbsSimpBookListAct.this.getExecutor();
        }
        @Override
        public int getPageType() {
            return mBookCoverList.getHolder().mode;
        }
        @Override
        public void bindHeader(@NonNull View headerView) {
            final TextView tvSimpBookListHeader = headerView.findViewById(com.galmebex.dp.books.lib.android.R.id.tvSimpBookListHeader);
            // When the layout has no header TextView or no header text was passed in, both values
            // are logged and the header text is left as it was.
            if (tvSimpBookListHeader == null  || mHeaderText == null) {
                Log.e("Dana-E", "" + getClass().getSimpleName() + ".prtOnBindViewHolderHeader(): tvSimpBookListHeader = " + tvSimpBookListHeader);
                Log.e("Dana-E", "" + getClass().getSimpleName() + ".prtOnBindViewHolderHeader(): mHeaderText = " +     mHeaderText);
            } else {
                tvSimpBookListHeader.setText(mHeaderText);
            }
        }
    }

    /**
     * Each mode change in the toggle view refreshes every row, so the rows rebind with the new
     * page type.
     */
    public class CoverListCallback extends ImageViewBookCoverOrList.Holder {
        @Override
        public void onChanged() {
            mAdapter.adapter.notifyDataSetChanged();
        }
    }
}
