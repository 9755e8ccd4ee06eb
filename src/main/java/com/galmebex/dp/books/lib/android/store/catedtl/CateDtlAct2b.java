/*
 * Screen showing one store category of books or magazines, chosen by the sort code "B" or "M". The
 * start method packs the library, sort and category node into intent extras and opens the screen
 * with a slide-in animation. createController turns the sort into a CateDtlUiControl. That
 * controller reads the activity's library, sort and cateDetail fields to fill the subcategory
 * quick view, pick the list mode, log a view path and open a book's detail screen. It also hands
 * the saved tag state over exactly once.
 */
package com.galmebex.dp.books.lib.android.store.catedtl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.CookieHelper;
import base.BaseActivity;
import app.store.booklist.AbsCateDetailActivity;
import app.store.booklist.AbsTagBookUiCtl;
import app.store.booklist.TagBookController;
import app.books.BookListController;
import book.catalog.CategoryNode;
import book.catalog.CategoryResponse;
import app.library.LibraryItem;
import app.model3.ListItem;
import app.store.path.StorePaths;
import app.util3.UrlTemplates;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;
import com.galmebex.readlib.v3.view.ImageViewBookCoverOrList;
import com.galmebex.readlib.v3.view.TagList;

import java.util.ArrayList;
import java.util.Objects;

//書城分類詳細
public class CateDtlAct2b extends AbsCateDetailActivity<App, LibraryItem> {
  public static final int DEFAULT_INDEX = 0;

  /**
   * Bundles the library, sort code and category node under the keys "simpLib", "sort" and
   * "cateDtl", then plays a right-to-left slide in place of the default transition.
   */
  public static void start(@NonNull Activity activity, @NonNull LibraryItem library
      , @NonNull String sort, @NonNull final CategoryNode cateDetail) {
    Intent intent = new Intent(activity, CateDtlAct2b.class);
    intent.putExtra("simpLib", library);
    intent.putExtra("sort", sort);
    intent.putExtra("cateDtl", cateDetail);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.translate_out_to_left_500);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CookieHelper.processSearchView(this, library);
  }

  @Override
  public boolean isStickyScroll() {
    return false;
  }

  @Override
  @NonNull
  public TagBookController<?, ?> createController() {
    // Sort "B" builds a book controller with category mode 0, and "M" a magazine controller with
    // mode 1. The cast of cateDetail must match the sort, or a ClassCastException is thrown. Any
    // other sort fails with IllegalStateException.
    switch(sort) {
      case "B":
        return new CateDtlUiControl(this, library, 0, (CategoryResponse.BookSubCategory) cateDetail);
      case "M":
        return new CateDtlUiControl(this, library, 1, (CategoryResponse.MagazineSubCategory) cateDetail);
      default:
        throw new IllegalStateException("prtGetCateDtlUiCtl(): Must be SORT_BOOK or SORT_MAG.");
    }
  }

  /**
   * List controller for this screen. One constructor takes a book subcategory and one takes a
   * magazine subcategory.
   */
  public class CateDtlUiControl extends BookListController {
    public CateDtlUiControl(BaseActivity activity, LibraryItem library, int categoryMode, CategoryResponse.BookSubCategory subCategory) {
      super(activity, library, categoryMode, subCategory);
    }

    @Override
    public void showFastView() {
      CateDtlAct2b activity = CateDtlAct2b.this;
      // Does nothing when the quick view is absent. Otherwise it copies the subcategory list into
      // a new list, throwing NullPointerException if subItemFactory is null, and shows it under
      // the category name.
      if(activity.fastView != null) {
        ArrayList subItemList;
        if(activity.cateDetail instanceof CategoryResponse.BookSubCategory) {
          CategoryResponse.BookSubCategory cateDtl = (CategoryResponse.BookSubCategory) activity.cateDetail;
          subItemList = new ArrayList<>(Objects.requireNonNull(cateDtl.subItemFactory));
        }
        else {
          // Any cateDetail that is not a book subcategory is cast to a magazine subcategory here.
          CategoryResponse.MagazineSubCategory cateDtl = (CategoryResponse.MagazineSubCategory) activity.cateDetail;
          subItemList = new ArrayList<>(Objects.requireNonNull(cateDtl.subItemFactory));
        }
        activity.fastView.show(subItemList, activity.cateDetail.name);
      }
    }

    @Override
    public int getBookListMode() {
      ImageViewBookCoverOrList bookCoverView = CateDtlAct2b.this.bookCoverView;
      // Uses the cover view holder's current mode when the view exists; without the view the mode
      // is 0.
      if(bookCoverView != null) {
        return bookCoverView.getHolder().mode;
      }
      super.getBookListMode();
      return 0;
    }

    @Override
    public void onBookClicked(@NonNull ListItem book) {
      CateDtlAct2b activity = CateDtlAct2b.this;
      // Disabled books are ignored entirely: no logging and no navigation.
      if(book.isEnabled()) {
        TagList tagList = activity.tagBookUi.tagList;
        if(tagList != null) {
          TagList.Child tag = tagList.getSelected();
          // Logging needs a selected tag; without one the book still opens, but no view is
          // recorded.
          if(tag != null) {
            String path;
            // The "all" tag logs the category path, and any other tag adds its name as a
            // subcategory segment. For example, category "X" with tag "Y" turns [cateName] into X
            // and [subCateName] into Y, after buildPath has filled the parts it handles.
            if(tag.isAll())
              path = StorePaths.buildPath("/[libName]/書城/[storeSubFragName]/分類/[cateName]", activity.library, activity.sort).replace("[cateName]", activity.cateDetail.name);
            else
              path = StorePaths.buildPath("/[libName]/書城/[storeSubFragName]/分類/[cateName]/[subCateName]", activity.library, activity.sort).replace("[cateName]", activity.cateDetail.name).replace("[subCateName]", tag.name);

            activity.logViewCollection(path, UrlTemplates.buildBookUrl(activity.library, activity.sort, book.getTitle()));
          }
        }

        // Navigation happens for every enabled book, whether or not logging ran.
        BookDtlAct2b.launch(activity, activity.library, activity.cateDetail.name, activity.sort, book.getSpacing(), false);
      }
    }

    @Nullable
    @Override
    public AbsTagBookUiCtl.TagUiState createInitState() {
      // Hands out the saved tag state once: the field is cleared after reading, so a later call
      // returns null and the controller starts fresh.
      AbsCateDetailActivity.SavedState state = CateDtlAct2b.this.state;
      AbsTagBookUiCtl.TagUiState tagUiState = null;
      if(state != null) {
        tagUiState = state.tagState;
        state.tagState = null;
      }
      return tagUiState;
    }

    public CateDtlUiControl(BaseActivity activity, LibraryItem library, int categoryMode, CategoryResponse.MagazineSubCategory subCategory) {
      super(activity, library, categoryMode, subCategory);
    }
  }
}
