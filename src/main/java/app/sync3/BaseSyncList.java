/*
 * Maps a numeric list type to the one-letter code passed to the library list: 1 gives "p", 2 gives
 * "l", 3 gives "n", and any other value gives "b".
 */
package app.sync3;

import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncList;

abstract public class BaseSyncList<S extends AbsSyncItem, D extends AbsCloudData>
    extends AbsSyncList<S, D> {

  public BaseSyncList(int bookId, int type) {
    super(bookId,
          (type == 1) ? "p" :
              ((type == 2) ? "l" :
                  ((type == 3) ? "n" : "b")));
  }
}
