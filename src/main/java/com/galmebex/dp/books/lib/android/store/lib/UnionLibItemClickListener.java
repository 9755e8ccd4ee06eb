/*
 * Handles a tap on a member library. It first checks that the holder still has an adapter
 * position. It then stores the tapped library's uid under the union's login key when unionLib
 * exists. Finally it finishes the screen with RESULT_OK and no data, so the caller learns only
 * that a choice was made.
 */
package com.galmebex.dp.books.lib.android.store.lib;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.common.ContextUtils;
import app.ui2.ItemViewHolder;
import app.library3.LibraryList;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.dp.books.lib.android.app.App;

public class UnionLibItemClickListener implements View.OnClickListener {
  public final SelUnionLibAct.UnionLibAdapter adapter;
  public final ItemViewHolder holder;
  public final LibraryList.Library item;

  public UnionLibItemClickListener(SelUnionLibAct.UnionLibAdapter adapter
      , ItemViewHolder holder, LibraryList.Library item) {
    this.adapter = adapter;
    this.holder = holder;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    int index = holder.getAdapterPosition();
    // A negative position, such as RecyclerView's NO_POSITION of -1 for a row being removed or not
    // yet laid out, means the tap does nothing.
    if(index < 0) {
      return;
    }
    LibraryList.Library current = adapter.libs.get(index);
    if(current != null) {
      SelUnionLibAct activity = adapter.activity;
      String ownerLibUid = item.uid;
      SelUnionLibAct.UnionLibInfo unionLib = activity.unionLib;
      if(unionLib != null) {
        // Without unionLib nothing is saved, but the screen still finishes with RESULT_OK.
        activity.app.saveString(App.unionLoginKey(unionLib.uid), ownerLibUid);
      }
      int resultCode = Activity.RESULT_OK;
      Intent data = null;
      int animId = R.anim.translate_out_to_bottom_500;
      ContextUtils.finishWithResult(activity, resultCode, data, animId);
    }
  }
}
