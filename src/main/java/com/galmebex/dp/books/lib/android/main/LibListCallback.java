/*
 * Collapse-animation listener that carries the activity, the library list, the chosen library, the
 * title holder and the change listener as final fields. The constructor only stores them.
 */
package com.galmebex.dp.books.lib.android.main;

import androidx.recyclerview.widget.RecyclerView;

import app.library.LibraryItem;
import app.ui.CollapseAnimator;

public class LibListCallback implements CollapseAnimator.Listener {
    public final LibraryItem library;
    public final MainAct2b activity;
    public final MainAct2b.OnLibChangedListener libChangedListener;
    public final RecyclerView recycler;
    public final MainAct2b.TitleHolder title;

    public LibListCallback(final MainAct2b owner, final RecyclerView list, final LibraryItem item,
                           final MainAct2b.TitleHolder target, final MainAct2b.OnLibChangedListener changedListener) {
        activity = owner;
        recycler = list;
        library = item;
        title = target;
        libChangedListener = changedListener;
    }
}
