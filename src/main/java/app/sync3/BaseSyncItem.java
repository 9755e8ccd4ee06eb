package app.sync3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;

import java.util.Date;

/**
 * Every item gets the fixed type "b" and empty user content unless a subclass overrides it.
 */
public abstract class BaseSyncItem<D extends AbsCloudData> extends AbsSyncItem<D> {
  public BaseSyncItem(int bookId, @Nullable Date date) {
    super(bookId, "b", date);
  }

  @NonNull
  @Override
  public String getUserContent() {
    return "";
  }
}
