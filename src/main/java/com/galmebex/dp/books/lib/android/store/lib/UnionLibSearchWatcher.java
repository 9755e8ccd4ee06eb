/*
 * Refilters the union screen's list after every text change, rebuilding the adapter's libs from
 * the full union library list rather than from the current filtered list.
 */
package com.galmebex.dp.books.lib.android.store.lib;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.TaiwanVariants;
import app.ui2.UtilityKt;
import app.library3.LibraryList;
import app.library3.LibraryListResponse;

import com.galmebex.dp.books.lib.android.R;

public class UnionLibSearchWatcher implements TextWatcher {
  public final SelUnionLibAct unionActivity;

  public UnionLibSearchWatcher(SelUnionLibAct unionActivity) {
    this.unionActivity = unionActivity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    RecyclerView rvLibList = unionActivity.findViewById(R.id.rvLibList);
    RecyclerView.Adapter adapter = rvLibList.getAdapter();

    // Only the union adapter is filtered; when unionLib is null, the current list is left
    // unchanged.
    if(adapter instanceof SelUnionLibAct.UnionLibAdapter) {
      SelUnionLibAct.UnionLibAdapter unionAdapter = (SelUnionLibAct.UnionLibAdapter) adapter;
      String text = s.toString();
      if(unionAdapter.activity.unionLib == null)
        return;

      unionAdapter.libs.clear();
      // Empty text splits into a single empty keyword, so whether all libraries reappear depends
      // on how containsKeyword handles an empty keyword.
      final String[] keywords = text.split(" ");
      LibraryListResponse libList = unionAdapter.activity.unionLib.libInfo;

      for (LibraryList.Library lib : (java.util.List<LibraryList.Library>) (java.util.List) libList.libraries) {
        if (UtilityKt.containsKeyword(lib.libname, TaiwanVariants.TAIWAN_VARIANT, keywords)) {
          unionAdapter.libs.add(lib);
        }
      }
      // Notifies a full data change, since the list was rebuilt rather than edited at specific
      // positions.
      unionAdapter.notifyDataSetChanged();
    }
  }
}
