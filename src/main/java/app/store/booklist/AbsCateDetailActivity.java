/*
 * A category detail screen. On create it takes library, sort and category from a retained
 * SavedState when there is one, and otherwise from intent extras. It then sets the title, hooks
 * the cover/list toggle, puts the view of the subclass's TagBookController into rlCatDtl, and
 * builds a FastViewController over rlMain. On destroy it packs the same fields, plus the
 * controller's tag state, into a SavedState and gives it to retainedFragment.payload when that
 * fragment exists. Back first closes the fast view if its pager is attached, and otherwise
 * finishes with RESULT_CANCELED.
 */
package app.store.booklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.booklist.BookListController;
import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.fastview.FastViewController;
import app.fastview.FastViewPagerAdapter;
import app.model3.ViewProvider;
import app.ui.fragment.SerializableModel;
import app.util3.AppContext;
import app.util4.StringHelper;
import base.BaseActivity;
import book.catalog.CategoryNode;
import app.model.BookInfo;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.view.ImageViewBookCoverOrList;

import java.io.Serializable;

public abstract class AbsCateDetailActivity<A extends AppContext, S extends BookInfo> extends BaseActivity<A> implements ViewProvider {

    public S library;
    public String sort;
    @Nullable
    public SavedState state;

    @Nullable public ImageViewBookCoverOrList bookCoverView;

    public CategoryNode cateDetail;

    public TagBookController<?, ?> tagBookUi;

    @Nullable
    public Params para;
    public static class Params implements Serializable {

        @Override
        @NonNull
        public String toString() {
            // Params has no fields, so this always formats a one-element array holding null and
            // carries no values.
            Object[] array = {null};
            return StringHelper.arrayToString(array);
        }
    }

    public abstract boolean isStickyScroll();

    @Override
    public @Nullable View getAnchorView() {
        return findViewById(R.id.rlMain);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null retained state means the activity is being recreated, and the intent extras
        // are then ignored.
        state = (SavedState) takeRetainedTask();
        if (state == null) {

            Intent intent = getIntent();
            // The extra keys "simpLib", "sort", "cateDtl" and "para" must match the ones the
            // starting intent uses, or these fields stay null.
            library = (S) intent.getSerializableExtra("simpLib");
            sort = intent.getStringExtra("sort");
            cateDetail = (CategoryNode) intent.getSerializableExtra("cateDtl");
            para = (Params) intent.getSerializableExtra("para");
        } else {

            // The catch only logs, and sort and cateDetail are still restored after it.
            try {
                final Object library = state.library;
                this.library = (S)library;
            } catch (Exception e) {
                ErrorLogger.logWithException("AbsCateDtlAct.onCreate(): e = ", e, "Dev-E");
            }
            sort = state.sort;
            cateDetail = state.cateDetail;
            // On restore para becomes a new, empty Params rather than the one that came with the
            // intent.
            para = new Params();
        }

        setContentView(R.layout.v3_act_cate_dtl);

        // cateDetail is null when the extra was missing, and the layout's own title then stays.
        if (cateDetail != null) {
            TextView tvTitle = findViewById(R.id.tvActTitle);
            tvTitle.setText(cateDetail.name);
        }

        bindBackButton();
        bookCoverView = findViewById(R.id.ivBookCoverOrList);
        // When the cover/list mode toggles, the holder's onChanged refreshes the controller's book
        // list adapter.
        bookCoverView.setHolder(new BookListModeListener());

        RelativeLayout rlTagLayout = findViewById(R.id.rlCatDtl);
        // createController runs after setContentView, so the controller can look up views, and
        // before fastView exists.
        tagBookUi = createController();
        boolean stickyScroll = isStickyScroll();
        View tagView = tagBookUi.inflateView(tagBookUi.host.getThemedInflater(), rlTagLayout, stickyScroll);
        rlTagLayout.addView(tagView);


        RelativeLayout rlMain = findViewById(R.id.rlMain);
        // fastView is set last, so onBackPressed and FastViewListener check it for null.
        fastView = new FastViewController(this, rlMain, new FastViewListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // tagBookUi is used without a check here, so this relies on onCreate having reached
        // createController.
        SavedState state = new SavedState();
        state.library = library;
        state.sort = sort;
        state.cateDetail = cateDetail;
        state.tagState = tagBookUi.newTagState();
        // Without a retained fragment, the state built above is discarded.
        if (retainedFragment != null)
            retainedFragment.payload = state;
    }


    public static class SavedState extends SerializableModel {
        @Nullable public BookInfo library;
        @Nullable public String sort;
        public @Nullable CategoryNode cateDetail;
        public @Nullable AbsTagBookUiCtl.TagUiState tagState;
    }

    @NonNull
    public abstract TagBookController<?, ?> createController();

    public class BookListModeListener extends ImageViewBookCoverOrList.Holder {
        @Override
        public void onChanged() {

            // bookListCtl may be null before the controller has bound its list, and then only an
            // error is logged.
            BookListController bookListCtl = tagBookUi.bookListCtl;
            if (bookListCtl != null)
                bookListCtl.adapter.notifyDataSetChanged();
            else
                Log.e("Dev-E", "AbsTagBookUiCtl.onBookListModeChanged(): mRvBookListCtl == null");
        }
    }

    public @Nullable FastViewController fastView;


    @Override
    public void onBackPressed()
    {
        boolean dismissed = false;
        // The fast view is only showing while its pager is attached
        if (fastView != null && fastView.parent.findViewById(R.id.vvpFastView) != null) {
            dismissed = true;
            fastView.dismiss(true);
        }

        if (dismissed)
            return;

        goBack();
    }

    @Override
    public void goBack() {
        // Finishes with RESULT_CANCELED, no result data and a slide-out-to-right animation.
        ContextUtils.finishWithResult(this, Activity.RESULT_CANCELED, null, com.radaee.viewlib.R.anim.translate_out_to_right_500);
    }

    public class FastViewListener implements FastViewPagerAdapter.FastViewListener {

        @Override
        public void onSelectItem(int pTagId) {

            // Picking a tag in the fast view switches the controller's tag first and then closes
            // the overlay.
            tagBookUi.onTagChanged(pTagId);
            if (fastView != null)
                fastView.dismiss(true);
        }

        @Override
        public void onClose() {

            if (fastView != null)
                fastView.dismiss(true);
        }
    }

}
