/*
 * Runs the book search screen for one library. The library comes from the intent, and a
 * BookSearchView presenter is bound to the layout with an initial search state. Results are drawn
 * and opened through the overrides below. Selecting a result logs the view through the presenter,
 * then opens the book detail screen when the result has a sort.
 */
package com.galmebex.dp.books.lib.android.search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.booksearch.BookSearchView;

import com.galmebex.dp.books.lib.android.app.App;
import com.galmebex.dp.books.lib.android.bookdtl.BookDtlAct2b;

import app.library2.SearchResultData.SearchBook;

import app.model3.ListItem;

import app.library.LibraryItem;

import app.search.SearchActivity;
import app.search.SearchController;

public class SearchAct2b extends SearchActivity<App> {

    public static final int DEFAULT_VALUE = 0;

    public BookSearchView searchPresenter;
    public LibraryItem library;

    @Override
    public void setupPresenter() {
        // Reads the library from the "simpLib" extra. It is null when the extra is absent, and it
        // is passed unchanged to the presenter and to the detail screen.
        library = (LibraryItem) getIntent().getSerializableExtra("simpLib");
    }

    @Override
    public void setupViews(@NonNull View view) {
        searchPresenter = new BookSearchView(this, new SearchCallbacks(), view);
        searchPresenter.bindViews();

        // The initial state is not ready, visible and not pending, and bind is told to search
        // online.
        SearchController.SearchState options = new SearchController.SearchState();
        options.ready = false;
        options.visible = true;
        options.pending = false;

        boolean offlineMode = false;
        searchPresenter.bind(library, offlineMode, options);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean bindBookTitle(@NonNull TextView text, @NonNull ListItem model) {
        // Only SearchBook items are handled: their composed display name becomes the title and the
        // method returns true. Any other item type leaves the text untouched and returns false.
        if (model instanceof SearchBook) {
            SearchBook book = (SearchBook) model;
            text.setText(book.composeDispBookName2());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBookSelected(@NonNull ListItem model) {
        if (model instanceof SearchBook) {
            SearchBook book = (SearchBook) model;
            searchPresenter.logBookView(library, book);
            String sort = book.sort;
            // Launching book detail needs a sort, so a result without one is only logged and
            // nothing opens.
            if (sort != null) {
                BookDtlAct2b.launch(this, library, "", sort, book.itemsId, false);
            } else {
                Log.e("Dana-E", "prtOnClickBook(): book.getSort() == null)");
            }
        } else {
            Log.e("Dana-E", "prtOnClickBook(): !(baseBook instanceof JsonSearchBookData.Book)");
            Log.e("Dana-E", "prtOnClickBook(): baseBook.getClass().getName() = " + model.getClass().getName());
            Log.e("Dana-E", "prtOnClickBook(): baseBook = " + model);
        }
    }
}
