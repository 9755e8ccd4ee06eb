/*
 * Typed sync list for anchor items, created with type code 0, which BaseSyncList maps to the "b"
 * list type.
 */
package app.sync3;

import androidx.annotation.NonNull;

import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

import java.util.ArrayList;
import java.util.List;

import app.net.json.JsonEntity;
import app.sync.PageSyncData;

public class AnchorSyncList extends BaseSyncList<AnchorSyncItem, PageSyncData> {

  public AnchorSyncList(int bookId) {
    super(bookId, 0);
  }

  @NonNull
  @Override
  public AnchorSyncItem createElement() {
    return new AnchorSyncItem(mSyncType, null);
  }

  @NonNull
  @Override
  public AbsSyncList<AnchorSyncItem, PageSyncData> newInstance() {
    return new AnchorSyncList(mSyncType);
  }

  /**
   * Builds a new list of the items that are not disabled and whose section index matches, in the
   * list's iteration order. It is empty when none match.
   */
  @NonNull
  public List<AnchorSyncItem> getItemsForSection(int sectionIndex) {
    List<AnchorSyncItem> ret = new ArrayList<>();
    for (AnchorSyncItem item : this) {
      if (item.mDisabled || (item.getIndex() != sectionIndex)) continue;
      ret.add(item);
    }
    return ret;
  }
}
