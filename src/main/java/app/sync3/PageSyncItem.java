/*
 * Holds one synced page position for a page-based book as a single zero-based pageIndex. For
 * upload the page travels as the start location of PageCloudData; in JSON it is stored under the
 * "page" key; and it is taken from a reader anchor's absolute page index. The end location and
 * content stay empty. needsUpload compares only the page.
 */
package app.sync3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudData;
import com.galmebex.readlib.v3.sync.model.base.AbsCloudDataPdf;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.json2.Account;
import app.util4.StringHelper;

public class PageSyncItem extends BaseSyncItem {

  /**
   * Adds nothing to AbsCloudDataPdf; its startLoc field carries the page index.
   */
  public static class PageCloudData extends AbsCloudDataPdf {

  }

  public int pageIndex;

  @NonNull
  @Override
  public String getEndLocation() {
    return "";
  }

  @NonNull
  @Override
  public String getBookContent() {
    return "";
  }

  @NonNull
  @Override
  public String getStartLocation() {
    return String.valueOf(pageIndex);
  }

  @NonNull
  @Override
  public AbsCloudData createCloudData() {
    PageCloudData cloudData = new PageCloudData();
    cloudData.sid = syncId;
    cloudData.modifiedTime = mTimeStampMillis;
    cloudData.deleted = mDisabled;
    cloudData.startLoc = pageIndex;
    return cloudData;
  }

  @Override
  public int getPageCount() {
    // Returns the raw zero-based index, while getPageIndex adds one. For example, pageIndex 4
    // gives 4 here and 5 there.
    return pageIndex;
  }

  @Override
  public int getPageIndex() {
    return pageIndex + 1;
  }

  @Override
  public boolean needsUpload(@NonNull AbsCloudData cloudData) {
    // The cast requires PageCloudData. Timestamp and deleted-flag differences alone do not make
    // this return true.
    PageCloudData newCloudData = (PageCloudData) cloudData;
    return pageIndex != newCloudData.startLoc;
  }

  @Nullable
  @Override
  public AbsCloudData fromSelSyncResult(@NonNull Account.Entry model) throws
      AbsCloudData.ConvertSyncSelResultException {
    PageCloudData ret = null;
    // Returns null when the local copy is not older. Otherwise fromCloudData applies the shared
    // fields before the page is taken from startLoc.
    if (isOlderThan(model)) {
      ret = new PageCloudData();
      ret.fromSelSyncResult(model);
      fromCloudData(ret);
      pageIndex = ret.startLoc;
    }
    return ret;
  }

  @NonNull
  @Override
  public String toString() {
    return StringHelper.arrayToString(
        type, bookId, syncId, mDisabled, describeTimestamp(), pageIndex
    );
  }

  @Override
  public void fromJson(@NonNull JSONObject jo) throws JSONException {
    super.fromJson(jo);
    // getInt throws JSONException when "page" is missing or cannot be read as an int.
    pageIndex = jo.getInt("page");
  }

  @NonNull
  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject jo = super.toJson();
    jo.put("page", pageIndex);
    return jo;
  }

  @Override
  public void fromPositionModel(@NonNull PositionAnchorModel model) {
    super.fromPositionModel(model);
    // Uses the absolute page index from the anchor's position model, not a page within a chapter.
    pageIndex = model.getPositionModel().getAbsolutePageIndex();
  }

  public PageSyncItem(int bookId, @Nullable Date date) {
    super(bookId, date);
  }

}
