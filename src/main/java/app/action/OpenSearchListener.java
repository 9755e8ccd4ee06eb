/*
 * Opens the search screen for one library item when a view is clicked. The constructor stores the
 * activity and the item, and onClick uses them to start SearchAct2b with the item attached and
 * then sets a slide-in animation.
 */
package app.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.radaee.viewlib.R;
import com.galmebex.dp.books.lib.android.search.SearchAct2b;

import app.library.LibraryItem;

/**
 * Click listener that opens {@code SearchAct2b} for the given library item.
 */
public final class OpenSearchListener implements View.OnClickListener
{
    // -----------------------------------------------------------------------------------
    public final Activity      activity;
    public final LibraryItem   simpLib;

    // -----------------------------------------------------------------------------------
    @Override
    public void onClick(View view1)
    {
        final Activity act = activity;
        final LibraryItem simpLib = this.simpLib;

        Intent intent = new Intent(act, SearchAct2b.class);
        // The receiving screen has to read the item under this same key, "simpLib".
        intent.putExtra("simpLib", simpLib);
        act.startActivity(intent);
        // This call comes right after startActivity so that the animation applies to the launch
        // just started.
        act.overridePendingTransition(R.anim.translate_in_from_right_500, R.anim.steady);
    }

    public OpenSearchListener(Activity act, LibraryItem simpLib)
    {
        this.activity   = act;
        this.simpLib    = simpLib;
    }
}
