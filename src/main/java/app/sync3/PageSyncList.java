/*
 * Typed sync list for page items, created with type code 0, which BaseSyncList maps to the "b"
 * list type.
 */
package app.sync3;

import androidx.annotation.NonNull;

import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

import java.util.Collections;
import java.util.List;

import app.net.json.JsonEntity;

public class PageSyncList extends BaseSyncList<PageSyncItem, PageSyncItem.PageCloudData> {

  public PageSyncList(int bookId) {
    super(bookId, 0);
  }

  @NonNull
  @Override
  public PageSyncItem createElement() {
    return new PageSyncItem(mSyncType, null);
  }

  @NonNull
  @Override
  public AbsSyncList<PageSyncItem, PageSyncItem.PageCloudData> newInstance() {
    return new PageSyncList(mSyncType);
  }

  @NonNull
  @Override
  public List<PageSyncItem> getActiveItems() {
    // Sorts the list returned by the parent in place with ComparatorPage before returning it, so
    // callers always receive the items in that comparator's order.
    List<PageSyncItem> ret = super.getActiveItems();
    Collections.sort(ret, new AbsSyncItem.ComparatorPage());
    return ret;
  }
}
