/*
 * Deletes an account's "unpacks" folder from disk. deleteUnpackFolder builds the account folder
 * path from the app type and the account fields, then hands it to deleteFile with logging off.
 * deleteFile can also be called directly with any path, and it reports errors instead of throwing
 * them.
 */
package app.catalog;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import app.model.account.AccountInfo;
import app.model3.Book;
import app.path.PathBuilder;
import app.request.DebugLog;
import app.ui2.UtilityKt;
import app.util3.AppContext;

public class UnpackCleaner extends Thread {

  @Nullable public final Book readerSession;
  @Nullable public final AccountInfo publishInfo;

  public UnpackCleaner(@Nullable Book readerSession, @Nullable AccountInfo publishInfo) {
    this.readerSession = readerSession;
    this.publishInfo = publishInfo;
  }

  /**
   * Deletes the file or folder at filePath through the utility helper. When printMessage is set,
   * it logs the path and whether the file exists before and after the delete, so the second log
   * line shows whether the removal worked.
   */
  public void deleteFile(@NonNull String filePath, boolean printMessage) {
    if (printMessage) DebugLog.log("prtDeleteFile(): filePath = ", filePath, "Dev-D");
    try {
      File unpackDir = new File(filePath);
      if (printMessage) Log.d("Dev-D", "prtDeleteFile(): " + "file.exists() = " + unpackDir.exists());
      UtilityKt.delFile(unpackDir);
      if (printMessage) Log.d("Dev-D", "prtDeleteFile(): " + "file.exists() = " + unpackDir.exists());
    } catch (Exception e) {
      Log.e("Dev-E", "prtDeleteFile(): e = " + e);
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * Builds the account's folder path and deletes its "unpacks" subfolder without logging.
   */
  @Deprecated
  public void deleteUnpackFolder(@NonNull AppContext appContext,
                                 @NonNull AccountInfo userProfile) {
    String pathUserPub = "";
    int appType = appContext.getAppType();
    String businessId = userProfile.businessId;
    String account = userProfile.account;
    String appFolder = AppContext.appFolder;

    // Reading apps put account folders under a fixed "Reading" segment, and business apps put them
    // under the account's businessId. A null baseDir leaves the leading part of the path empty.
    switch (appType) {
      case AppContext.APP_TYPE_READING:
        pathUserPub = PathBuilder.build(
            new StringBuilder().append((AppContext.baseDir != null) ? AppContext.baseDir.getAbsolutePath() : ""),
            appFolder, "Reading", appFolder, account);
        break;
      case AppContext.APP_TYPE_2B:
        pathUserPub = PathBuilder.build(
            new StringBuilder().append((AppContext.baseDir != null) ? AppContext.baseDir.getAbsolutePath() : ""),
            appFolder, businessId, appFolder, account);
        break;
      // An unknown type still yields a path, so the delete below targets "unknown_path/unpacks",
      // which java.io.File resolves against the process working directory.
      default:
        Log.e("Dev-E", "getFolderPathUserPub(): Unexpected appType <" + appType + ">");
        pathUserPub = "unknown_path";
        break;
    }

    // The unpacks folder sits directly under the account folder. Logging is off here, so failures
    // only reach the error log and Crashlytics.
    String filePath = pathUserPub + File.separator + "unpacks";
    deleteFile(filePath, false);
  }

}
