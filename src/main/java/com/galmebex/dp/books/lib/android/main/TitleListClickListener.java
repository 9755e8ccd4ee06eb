/*
 * Opens or closes the drop-down list of libraries under a title bar, depending on activity.mode.
 * In mode 0 it builds rows, attaches a LibListAdapter and expands the list with an ExpandAnimator.
 * In mode 1 it closes the list through closeLibList, and other modes ignore the click.
 */
package com.galmebex.dp.books.lib.android.main;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.LibraryItem;
import app.library.LibraryList;
import app.ui.ExpandAnimator;

import com.galmebex.dp.books.lib.android.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TitleListClickListener implements View.OnClickListener {
    public final MainAct2b.TitleHolder holder;

    public TitleListClickListener(MainAct2b.TitleHolder owner) {
        holder = owner;
    }

    @Override
    public void onClick(final View view) {
        final MainAct2b activity = holder.activity;
        switch (activity.mode) {
            case 0: {
                final MainAct2b.OnLibChangedListener listener = holder.createLibChangedListener();
                // The all-libraries holder lists only logged-in libraries; other holders list
                // every library.
                final boolean isAllLib = holder instanceof MainAct2b.AllLibTitleHolder;
                final ArrayList libs = isAllLib ? LibraryList.fromLoggedIn(activity.app) : LibraryList.fromAll(activity.app);
                final MainAct2b.RowList rows = activity.new RowList();
                // For example, an all-libraries holder showing B with logged-in [A, B, C] gets
                // rows: combined entry (type 0), A, C (type 1), footer (type 2).
                if (isAllLib) {
                    final LibraryItem shown = holder.library;
                    // Offer the combined entry unless it is already shown.
                    if (!(shown != null && shown.isAllLibraries())) {
                        final MainAct2b.Row row = activity.new LibRow(0);
                        row.data.set(LibraryItem.createAll(activity.getContext()));
                        rows.add(row);
                    }
                }
                // The library already shown is skipped only for the all-libraries holder, matched
                // by uid.
                final Iterator iterator = libs.iterator();
                while (iterator.hasNext()) {
                    final LibraryItem item = (LibraryItem) iterator.next();
                    if (isAllLib) {
                        final LibraryItem shown = holder.library;
                        if (shown != null && shown.uid.equals(item.uid)) {
                            continue;
                        }
                    }
                    final MainAct2b.Row row = activity.new LibRow(1);
                    row.data.set(item);
                    rows.add(row);
                }
                // A footer row of type 2 always ends the list.
                rows.add(activity.new LibRow(2));
                final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvTitleLibList);
                final Context context = activity.getContext();
                list.setLayoutManager(new LinearLayoutManager(context));
                list.setAdapter(activity.new LibListAdapter(rows, holder, listener));
                final int height = activity.measureListHeight(rows);
                // Mode 2 is set before the animation starts, so further clicks during the
                // expansion fall through the switch.
                activity.mode = 2;
                final MainLibCallback callback = new MainLibCallback(activity, holder);
                new ExpandAnimator(list, -1, height, 20, 200L, callback);
                break;
            }
            case 1:
                MainAct2b.closeLibList(activity, holder, null, null);
                break;
        }
    }
}
