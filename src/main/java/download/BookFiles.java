/*
 * Builds the on-disk paths for each account's downloaded books, licenses, media and unpacked
 * epubs, and creates the account folders as a side effect. It also deletes a book's files, posts
 * the wait-phone license request and reads the saved reading progress. Every method that takes a
 * Book casts it to LibraryData.LendFormat, so callers must pass that subtype. The folder helpers
 * only log a failed folder creation and still return the path, so a returned folder may not exist.
 */
package download;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.common.ContextUtils;
import app.library2.LibraryData;
import app.license.LicenseLoader;
import app.login.LogHelper;
import app.model.account.AccountInfo;
import app.model.account.LogEntry;
import app.model3.Book;
import base.BaseActivity;
import app.ui2.HttpPoster;
import app.ui2.UtilityKt;
import app.util3.AppContext;
import app.util4.StringHelper;
import progress.LocationProgress;
import progress.PageProgress;

import java.io.File;

// Book file utility methods.
public class BookFiles
{

  // Get the book path.
  @NonNull
  public static String composeDownloadedBookFilePath2(int cp, @NonNull AccountInfo account, @NonNull String ft, int itemId)
  {
    String folderPath = composeDownloadedBookFolderPath2(cp, account);
    // The folder helper joins the path without a trailing separator. A trailing one would give a
    // doubled separator here, so it is logged as an error, but the path is still used.
    if (folderPath.endsWith(File.separator))
      LogHelper.logError("Kim-E", "composeDownloadedBookFilePath(): folderPath.endsWith(File.separator)",
                         "composeDownloadedBookFilePath(): folderPath = ", folderPath, "Kim-E");

    // The format string picks the extension. For example, itemId 42 with "UDF" gives <items
    // folder>/42.pdf. Any other format returns the placeholder "unknown_path" instead of throwing,
    // so callers always get a non-null string.
    switch (ft)
    {
      case "EPUB_MOBILE":
        return folderPath + File.separator + itemId + ".epub";
      case "UDF":
        return folderPath + File.separator + itemId + ".pdf";
      default:
        Log.e("Kim-E", "composeDownloadedBookFilePath(): Unexpected format <" + ft + ">");
        return "unknown_path";
    }
  }

  // Appends /items to the account's folder and makes sure that folder exists.
  @NonNull
  public static String composeDownloadedBookFolderPath2(int cp, @NonNull AccountInfo account)
  {
    // The folder is created again on every call. Creation errors come back through errMsg and are
    // only logged.
    String folderPath = AppContext.getAccountFolderPath(cp, account) + File.separator + "items";

    StringBuffer errMsg = new StringBuffer();
    if (!ContextUtils.createFolder(folderPath, errMsg))
      Log.e("Kim-E", "composeDownloadedBookFolderPath(): errMsg = " + errMsg);

    return folderPath;
  }

  // Appends /licensess to the account's folder and makes sure that folder exists.
  @NonNull
  public static String composeDownloadedLicenseFolderPath2(int cp, @NonNull AccountInfo account)
  {
    // This follows the same create-and-log pattern as the items folder, using the account's
    // license folder name.
    String folderPath = AppContext.getAccountFolderPath(cp, account) + File.separator + "licensess";

    StringBuffer errMsg = new StringBuffer();
    if (!ContextUtils.createFolder(folderPath, errMsg))
      Log.e("Kim-E", "composeDownloadedLicenseFolderPath(): errMsg = " + errMsg);

    return folderPath;
  }

  @NonNull
  public static String getBookId(@NonNull Book book)
  {
    // This throws ClassCastException when the book is not a LendFormat.
    return String.valueOf(((LibraryData.LendFormat) book).lendBook.bookId);
  }

  @NonNull
  public static String composeMediaFolderPath2(int cp, @NonNull AccountInfo account)
  {
    // The media folder lives under the same per-account root as items and licenses.
    String folderPath = AppContext.getAccountFolderPath(cp, account) + File.separator + "media";
    StringBuffer errMsg = new StringBuffer();
    if (!ContextUtils.createFolder(folderPath, errMsg))
      Log.e("Kim-E", "composeMediaFolderPath(): errMsg = " + errMsg);

    return folderPath;
  }

  // Path of the preview book file for the given format.
  @NonNull
  public static String composePreviewPath(@NonNull String ft)
  {
    // The preview path depends only on the format, not on the account or item, so each new preview
    // of a format lands on the same file.
    switch (ft)
    {
      case "EPUB_MOBILE":
        return AppContext.getPreviewFolderPath() + File.separator + "preview.epub";
      case "UDF":
        return AppContext.getPreviewFolderPath() + File.separator + "preview.pdf";
      default:
        return "unknown_path";
    }
  }

  // Returns the folder path the book's epub is unpacked into.
  @Nullable
  public static String getUnpackEpubFolderPath2(@NonNull AppContext app, @NonNull AccountInfo account, @NonNull Book book)
  {
    LibraryData.LendFormat lendFormat = (LibraryData.LendFormat) book;

    // Unlimited books unpack under the shared temp folder, and that folder is not created here.
    // All other books unpack under the account folder, which is created first.
    if (lendFormat.isUnlimited())
    {
      String unpackFolderPath = AppContext.getTempFolderPath() + "/unpacks";
      return UtilityKt.composePath(unpackFolderPath, lendFormat.getItemIdString());
    }
    else
    {
      String unpackFolderPath = AppContext.getAccountFolderPath(app.getAppType(), account) + File.separator + "unpacks";

      StringBuffer errMsg = new StringBuffer();
      if (!ContextUtils.createFolder(unpackFolderPath, errMsg))
        Log.e("Kim-E", "getUnpackEpubFolderPath(): errMsg = " + errMsg);

      return unpackFolderPath + File.separator + lendFormat.getItemIdString();
    }
  }

  // Return the magic file object.
  @NonNull
  public static File getMagicFile(@NonNull AppContext app)
  {
    // The name is resolved in the app's private files directory through getFileStreamPath. The
    // file itself is not created here.
    return app.getFileStreamPath(".magic.dc");
  }

  /**
   * This removes four locations derived from the book: the file, the folder, the zip and the
   * unpacked media. Each is checked for existence first, so missing ones are skipped. A null book
   * does nothing.
   */
  public static void deleteBookFiles(int cp, @NonNull AccountInfo account, @Nullable Book book)
  {
    if (book == null)
      return;
    LibraryData.LendFormat lendFormat = (LibraryData.LendFormat)book;

    // Book files.
    File bookFile = new File(lendFormat.composeBookFilePath2(cp, account));
    if (bookFile.exists())
      UtilityKt.delFile(bookFile);

    // Book folder.
    File bookFolder = new File(lendFormat.composeBookFolderPath(cp, account));
    if (bookFolder.exists())
      UtilityKt.delFile(bookFolder);

    // Book zip file.
    File zipFile = new File(lendFormat.composeZipPath(cp, account));
    if (zipFile.exists())
      UtilityKt.delFile(zipFile);

    // Unpack file folder.
    File unpackFolder = new File(lendFormat.composeUnpackMediaFolderPath2(cp, account));
    if (unpackFolder.exists())
      UtilityKt.delFile(unpackFolder);
  }

  // Posts the wait-phone request for the book's right and parses the reply; null when nothing came back.
  @Nullable
  @WorkerThread
  public static LogEntry fetchWaitPhoneLicense(@NonNull BookSession session)
  {
    // The HTTP post below blocks, which is why this must run off the main thread.
    String drmUrl = session.app.getBaseUrl() + "drm/Wait_phone";

    // The cookie name depends on whether the app type is 101. The cookie value always comes from
    // the account.
    String cookieName = (session.app.getAppType() == 101) ? "2Bum2Tk" : "um2";
    String cookie = cookieName + "=" + session.account.cookieValue;

    // The bracketed placeholders are replaced in turn with the account key, the device UUID and
    // the book's right id.
    String params = "Account=[acct]&UUID=[uuid]&Right_ID=[rightId]";
    {
      params = params.replace("[acct]", session.getAccountKey());
      params = params.replace("[uuid]", session.app.getUuid());
      params = params.replace("[rightId]", ((LibraryData.LendFormat)session.book).rightId);
    }

    HttpPoster hp = new HttpPoster();
    String data = hp.post(drmUrl, cookie, params);

    // A null reply from the poster returns null without calling the license loader. Otherwise the
    // reply text is parsed against this session.
    return (data != null) ? LicenseLoader.instance.loadLicense(session, data) : null;
  }


  // A key/value string pair.
  public static class KeyValuePair
  {
    public @NonNull String key;
    public @NonNull String value;

    public KeyValuePair(@NonNull String key, @NonNull String value)
    {
      this.key = key;
      this.value = value;
    }

    @Override
    @NonNull
    public String toString()
    {
      // The key and value are formatted through StringHelper.arrayToString.
      return StringHelper.arrayToString(key, value);
    }
  }

  // Read progress of a book in percent.
  public static class ReadProgress
  {
    /**
     * The value is a percentage. loadReadProgress only stores values from 0 to 100 and otherwise
     * leaves the default of 0.
     */
    public int progress;

    public ReadProgress()
    {
      progress = 0;
    }

    @Override
    @NonNull
    public String toString()
    {
      Log.i("Kim-I", "ReadProg.toString() was called, use progStr() instead.");

      return progress + "%";
    }
  }

  /**
   * The format picks the saved progress source: location-based for epub, page-based for pdf. Each
   * is loaded from preferences keyed by the book's cache name for this account. If loading fails,
   * the format is unknown, or the book is null, the result stays 0. A percent outside 0..100, such
   * as -1, is ignored.
   */
  public static ReadProgress loadReadProgress(@NonNull BaseActivity<?> activity, @NonNull AccountInfo account, @Nullable Book book)
  {
    ReadProgress readProgress = new ReadProgress();

    if (book != null)
    {
      LibraryData.LendFormat lendFormat = (LibraryData.LendFormat)book;
      switch (lendFormat.formatType)
      {
        case "EPUB_MOBILE":
        {
          LocationProgress locationProgress = new LocationProgress(lendFormat.itemId, null);
          if (locationProgress.loadFromPref(activity.app, lendFormat.composeCacheName(account)))
          {
            int percent = locationProgress.getPercent2();
            if ((percent >= 0) && (percent <= 100))
              readProgress.progress = percent;
          }
          break;
        }

        case "UDF":
        {
          PageProgress pageProgress = new PageProgress(lendFormat.itemId, null);
          if (pageProgress.loadFromPref(activity.app, lendFormat.composeCacheName(account)))
          {
            int percent = pageProgress.getPercent2();
            if ((percent >= 0) && (percent <= 100))
              readProgress.progress = percent;
          }
          break;
        }
      }
    }

    return readProgress;
  }
}
