/*
 * Click handler bound to one announcement row; on click it takes the adapter's screen and passes
 * that screen, its library and the announcement to AnnListAct.processAnnLink2.
 */
package com.galmebex.dp.books.lib.android.store.ann;

import android.view.View;

import app.library2.AnnouncementData;

public class AnnItemClickListener implements View.OnClickListener {
  public final AnnListAct.AnnAdapter owner;
  public final AnnouncementData.Announcement item;

  public AnnItemClickListener(AnnListAct.AnnAdapter owner, AnnouncementData.Announcement item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    AnnListAct annList = owner.annList;
    AnnListAct.processAnnLink2(annList, annList.library, item);
  }
}
