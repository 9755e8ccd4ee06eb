/*
 * Store page that lists news books for one library and category. createView takes a one-time saved
 * holder from the parent StoreFragment's state, reads the library and category from its arguments,
 * and builds a NewsBookList controller that inflates the view. That controller hands the saved tag
 * state over once through createInitState, logs a view path and opens book details on clicks.
 * applyInitPara routes incoming models either to opening a detail screen or to switching tags.
 */
package app.store.sort;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.books.BookListController;
import app.library2.BookListData;
import app.store.booklist.AbsTagBookUiCtl;
import app.store.booklist.StorePagerFragment;
import app.store.path.StorePaths;
import app.util3.UrlTemplates;
import app.model3.ListItem;
import app.ui.fragment.SerializableModel;
import base.BaseActivity;
import book.catalog.CategoryResponse;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.dp.books.lib.android.main.MainAct2b;
import com.galmebex.readlib.v3.view.TagList;
import initpara.BookDetailModel;
import initpara.EmptyModel;
import initpara.TagChangeModel;
import app.library.LibraryItem;
import reader.model.BaseEntry;

public class NewsFragment extends BookListBase<CategoryResponse.NewsCategory> {

    /**
     * Set only by createView; applyInitPara and the tag lookup in onBookClicked both read it.
     */
    public NewsBookList newsAdapter;
    @NonNull
    public LibraryItem bookLib = new LibraryItem();
    public NewsCallbackHolder pendingHolder;

    @Override
    @NonNull
    public View createView(@NonNull MainAct2b act, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A null parent casts to null, which leaves state null so nothing is restored.
        StorePagerFragment parentFrag = (StorePagerFragment)getParentFragment();
        StoreFragment sFrag = (StoreFragment)parentFrag;
        StoreFragment.StoreState state = null;
        if (sFrag != null && sFrag.savedState != null) {
            state = sFrag.savedState;
        }

        NewsCallbackHolder callback = null;
        if (state != null) {
            // Saved topics are taken once. Clearing state.news means a later createView starts
            // without them.
            callback = state.news;
            state.news = null;
        }
        // Assigned even when null, so a holder from an earlier createView is never handed to the
        // new controller; createInitState reads it once the controller exists.
        pendingHolder = callback;

        Bundle bundle = getArguments();
        // Without arguments, bookLib, defaultCate and contentKey keep their previous values.
        if (bundle != null) {
            LibraryItem simpLib;
            try {
                simpLib = (LibraryItem) bundle.getSerializable("simpLib");
                if (simpLib == null) {
                    Log.e("Kai-E", "procBundleSimpLib(): simpLib == null");
                    simpLib = new LibraryItem();
                }
            } catch (Exception e) {
                Log.e("Kai-E", "procBundleSimpLib(): e = " + e);
                simpLib = new LibraryItem();
            }
            bookLib = simpLib;

            CategoryResponse.NewsCategory cate = (CategoryResponse.NewsCategory) bundle.getSerializable("cate");
            if (cate == null) {
                Log.e("Kai-E", "prvProcessBundleNews(): cate == null");
                // A missing category falls back to a new NewsCategory built with 101.
                defaultCate = new CategoryResponse.NewsCategory(101);
            } else {
                defaultCate = cate;
            }
            // "N" is the same key onBookClicked passes for URLs, paths and the detail launch.
            contentKey = "N";
        }

        // Each createView builds a fresh controller and replaces the previous one.
        newsAdapter = new NewsBookList(act, bookLib, defaultCate);
        return newsAdapter.inflateView(inflater, container, false);
    }


    public class NewsBookList extends BookListController {
        public NewsBookList(BaseActivity activity, LibraryItem source, CategoryResponse.NewsCategory category) {
            super(activity, source, 2, category);
        }

        @Override
        public void onBookClicked(@NonNull ListItem listItem) {
            // listConfig feeds both URL building and the launch, so a click does nothing without
            // it; disabled items are ignored too.
            if (listConfig == null || !listItem.isEnabled()) {
                return;
            }
            TagList tagList = newsAdapter.tagList;
            if (tagList != null) {
                TagList.Child tagItem = tagList.getSelected();
                // Logging needs a selected tag: the "all" tag logs against the store home path,
                // and any other tag logs against its category path by name.
                if (tagItem != null) {
                    String bookPath = UrlTemplates.buildBookUrl(listConfig, "N", listItem.getTitle());
                    String listPath;
                    if (tagItem.isAll()) {
                        listPath = StorePaths.storeHomePath(listConfig, "N");
                    } else {
                        listPath = StorePaths.categoryPath(listConfig, "N", tagItem.name);
                    }
                    host.logViewCollection(listPath, bookPath);
                }
            }
            // The detail screen opens whether or not a tag is selected; only the logging depends
            // on the tag.
            BookDtlAct2b.launch(host, listConfig, "", "N", listItem.getSpacing(), false);
        }

        @Override
        public void showFastView() {
        }

        @Override
        public AbsTagBookUiCtl.TagUiState createInitState() {
            AbsTagBookUiCtl.TagUiState tagState = null;
            // Hands over the restored tag state once. Clearing tagState means a rebuilt controller
            // starts with no saved state.
            NewsCallbackHolder holder = pendingHolder;
            if (holder != null) {
                tagState = holder.tagState;
                holder.tagState = null;
            }
            return tagState;
        }
    }

    @Override
    public void applyInitPara(@Nullable BaseEntry initPara) {
        // Book details open through the base openBookDetail; a null initPara matches no branch and
        // is silently ignored.
        if (initPara instanceof BookDetailModel) {
            openBookDetail((BookDetailModel) initPara);
        } else if (initPara instanceof TagChangeModel) {
            TagChangeModel sortModel = (TagChangeModel) initPara;
            // newsAdapter is set in createView, so a tag change can only be applied after the
            // view is created.
            newsAdapter.onTagChanged(sortModel.index);
        } else if (initPara instanceof EmptyModel) {
            // 不需處理
        } else if (initPara != null) {
            // 報錯: 未處理
            String strPatten = "StoreSortFragNews2b.setInitPara(): initPara = %s";
            String strMessage = String.format(strPatten, initPara);
            Log.e("Kai-E", strMessage);
        }
    }

    @Override
    public void setCateData(@NonNull BookListData bookListData) {

    }

    /**
     * Serializable holder so the tag UI state can travel in the saved store state. createInitState
     * consumes tagState and nulls it.
     */
    public static class NewsCallbackHolder extends SerializableModel {
        /**
         * Null once createInitState has consumed it, or when no tag state was saved.
         */
        @Nullable
        public AbsTagBookUiCtl.TagUiState tagState;
    }

}
