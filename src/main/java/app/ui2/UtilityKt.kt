/*
 * Collects app-wide helpers that Java callers reach as static methods of UtilityKt. The helpers
 * cover script holders, main-thread checks, keyword and path string handling, image decoding,
 * share and email intents, and snackbar display. Image work flows from decodeCoverDrawable to
 * decodeScaledDrawable to calculateScale. The first two of these are marked for worker threads and
 * store results in DrawableCache. The snackbar overloads all end in showSnackbarInternal, which
 * shows a Toast when no anchor view is given. The only shared state here is the script fields,
 * AppContext.coverWidthPx and DrawableCache.
 */
@file:JvmName("UtilityKt")

package app.ui2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import app.model3.ViewProvider
import app.util3.AppContext
import app.util5.logError
import app.util5.logWarn
import base.BaseActivity
import com.google.android.material.snackbar.Snackbar
import com.galmebex.dp.books.lib.android.R
import io.FileUtils
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * These top-level mutable strings are exposed to Java as static fields. They start null and hold
 * whatever a caller stores in them.
 */
@JvmField
var readerScript: String? = null

@JvmField
var fixInitScript: String? = null

@JvmField
var epubCss: String? = null

@JvmField
var selTextScript: String? = null

@JvmField
var selPosScript: String? = null

fun findRootView(act: Activity): View? = act.rootView

/**
 * Only activities implementing ViewProvider can supply a root view; any other activity
 * logs warnings and yields null.
 */
private val Activity.rootView: View?
  get() = if (this is ViewProvider) getAnchorView() else run {
    logWarn("Activity.getRootView(): !(this is Interface.IGetRootView)")
    logWarn("Activity.getRootView(): this = $this")
    null
  }

/**
 * Reads only the image bounds, then returns maxSize divided by the width, capped at 1 so images
 * are only shrunk. For example, maxSize 200 with width 800 gives 0.25, and width 100 gives 1. A
 * null maxSize returns 1 without decoding, and running out of memory returns null.
 */
private fun calculateScale(bytes: ByteArray, maxSize: Int?): Float? {
  return try {
    val size = maxSize ?: return 1F

    val options = BitmapFactory.Options().apply {
      inJustDecodeBounds = true
    }
    BitmapFactory.decodeByteArray(bytes, 0 , bytes.size, options)
    val inSampleSize = size.toFloat() / options.outWidth
    (if (inSampleSize > 1F) 1F else inSampleSize)
  } catch (e: OutOfMemoryError) {
    Log.e("TraceLog", "prvCalImageScale(): e = $e")
    return null
  }
}

fun isMainThread(method: String?): Boolean {
  // Compares loopers first. If that throws, it falls back to checking whether the thread is named
  // "main". The method argument is used only in the log lines written when the caller is off the
  // main thread.
  val isMain = try{
    Looper.myLooper() === Looper.getMainLooper()
  }catch (e: Exception) {
    logError("isMainThread(): e = $e");
    logError("isMainThread(): Thread.currentThread().name = ${Thread.currentThread().name}");
    "main" == Thread.currentThread().name;
  }

  if (!isMain) {
    logError("checkMainThread(): !UtilityKt.isMainThread(): $method");
    logError("checkMainThread(): Thread.currentThread().name = ${Thread.currentThread().name}");
  }

  return isMain;
}

/**
 * Returns true when every keyword that is non-empty after trimming appears in the target. Blank
 * keywords are ignored, so an empty keyword list gives true. Both sides map the same character
 * variant before matching, so either form finds the other.
 */
fun containsKeyword(target: String, variants: TaiwanVariants?, vararg keywordArr: String) : Boolean {
    return target.replace("台", "臺").let { _str ->
        keywordArr.none {it ->
            return@none it.trim { c -> c <= ' ' }.replace("台", "臺").let { _key ->
                return@let _key.isNotEmpty() && !_str.contains(_key);
            }
        }
    };
}

/**
 * Prefixes the script so it can be loaded as a URL, turning "f()" into "javascript:f()".
 */
fun toJavascriptUrl(script: String) : String {
  return "javascript:$script";
}

fun composePath(path1: String, path2: String): String {
  val separator = File.separator;
  // Joins with the platform separator and drops the separator when either part is empty. The
  // slash-joined form is built only for comparison. For example, "a" and "" give "a" here but "a/"
  // there, which gets logged.
  val pathN = if (path2.isEmpty()) path1 else if (path1.isEmpty()) path2 else path1 + separator + path2;
  val pathO = path1 + "/" + path2;

  if (pathN != pathO) {
    Log.e("TraceLog", "composePath(): pathN != pathO")
    Log.e("TraceLog", "composePath(): pathN = $pathN")
    Log.e("TraceLog", "composePath(): pathO = $pathO");
  }

  return pathN;
}

fun composePathCanonical(path1: String, path2: String): String {
  var pathC = composePath(path1, path2)
  // When canonicalization fails for security or IO reasons, the joined but non-canonical path is
  // returned instead.
  pathC = try {
    File(pathC).canonicalPath
  } catch (e: SecurityException) {
    Log.e("TraceLog", "composePathCanonical(): e = $e")
    return pathC
  } catch (e: IOException) {
    Log.e("TraceLog", "composePathCanonical(): e = $e")
    return pathC
  }
  return pathC
}

fun delFile(file: File) {
  try {
    // Any exception from the recursive delete is logged and swallowed, so callers never see a
    // failure.
    FileUtils.deleteRecursively(file)
  } catch (e: Exception) {
    Log.e("TraceLog", "delFile(): e = $e")
  }
}

/**
 * Returns true when both values are null and false when exactly one is null. Otherwise it defers
 * to the first value's equals.
 */
fun equals(value: Any?, other: Any?): Boolean {
  if (value == null) {
    return other == null
  } else if (other != null) {
    return value == other
  }
  return false
}

/**
 * Decodes a bitmap from the byte array, scales it by [calculateScale] and caches the
 * drawable under the url. Returns null when out of memory.
 */
@WorkerThread
fun decodeScaledDrawable(finalByteData: ByteArray, url: String?, maxSize: Int?): BitmapDrawable? {

  return try {
    // A null scale means memory ran out while reading the bounds, so no decode is attempted.
    val scale = calculateScale(finalByteData, maxSize);
    if (scale == null) {
      Log.e("TraceLog", "onGotFinalByteData(): scale == null");
      return null;
    }

    val options = BitmapFactory.Options()

    var bitmap: Bitmap? = BitmapFactory.decodeByteArray(finalByteData, 0, finalByteData.size, options);

    //引入縮放的時刻~
    if (bitmap != null && scale != 1F) {
      // For example, an 800×1200 bitmap at scale 0.25 becomes 200×300 with filtering. A scale of
      // exactly 1 skips the resize.
      val newWidth = (bitmap.getWidth() * scale).toInt();
      val newHeight = (bitmap.getHeight() * scale).toInt();
      bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    val drawable = BitmapDrawable(bitmap);

    if (url != null) {
      // The first drawable stored for a URL wins. Later decodes of the same URL are returned to
      // the caller but do not replace the cached entry.
      val cacheKey = "drawableFromNet-[url]".replace("[url]", url);
      if (DrawableCache.getCache().get(cacheKey) == null) {
        DrawableCache.getCache().put(cacheKey, drawable);
      }
    }
    drawable

  } catch (e: OutOfMemoryError) {
    Log.e("TraceLog", "onGotFinalByteData(): e = $e")
    null
  }
}

@WorkerThread
fun decodeCoverDrawable(context: Context, finalByteData: ByteArray, url: String?): BitmapDrawable? {
  // A zero coverWidthPx means not yet computed. The dimension is read from resources once and then
  // stored in AppContext for later calls.
  val maxSize = if (AppContext.coverWidthPx != 0) AppContext.coverWidthPx else context.resources.getDimensionPixelSize(R.dimen.book_cover_width_66).also { i -> AppContext.coverWidthPx = i }
  return decodeScaledDrawable(finalByteData, url, maxSize);
}

fun shareBook(act: BaseActivity<*>, bookType: String?, bookName: String, auth: String, shareUrl: String) {
  val subject = act.getStringFormatted(R.string.share_title) + bookName;

  val platform = act.app.getAppType();

  // The author line is included only for book type "B". The URL follows, then one of two
  // attribution lines chosen by the app type.
  val text =
    "【書名】$bookName\n"
      .let { str ->
        if ("B" == bookType) str + "【作者】$auth\n" else str
      }
      .plus(shareUrl)
      .plus("\n")
      .plus(if (platform == AppContext.APP_TYPE_2B) "──分享自 Example書苑" else "──分享自 Example書坊")
  Intent(Intent.ACTION_SEND).let { intent: Intent ->
    intent.setType("text/plain")
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, text)
    act.startActivity(Intent.createChooser(intent, null))
  }
}


internal fun containsIgnoreCase(str: String?, searchStr: String) : Boolean {
  // A null string never matches. Both sides are lowercased with the default locale before the
  // substring check.
  return (str != null) && str.lowercase(Locale.getDefault()).contains(searchStr.lowercase(Locale.getDefault()));
}

fun showSnackbarRes(act: BaseActivity<*>, root: View?, @StringRes msgResId: Int, @DrawableRes iconResId: Int) {
  // This default call is designed for short duration only.
  showSnackbarRes(act, root, msgResId, iconResId, false);
}
/**
 * Pop up snackbar.
 */
fun showSnackbarRes(act: BaseActivity<*>, root: View?, @StringRes msgResId: Int, @DrawableRes iconResId: Int, isLong: Boolean) {
  val msg: String? = act.getStringFormatted(msgResId)

  showSnackbarInternal(act, root, msg, iconResId, isLong);
}

fun showSnackbarMsg(act: Activity, root: View?, msg: String?, @DrawableRes iconResId: Int) {
  // This default call is designed for short duration only.
  showSnackbarInternal(act, root, msg, iconResId, false)
}

// iconResId and callback are not used; without a view a Toast is shown instead
private fun showSnackbarInternal(act: Activity, anchorView: View?, msg: String?, @DrawableRes iconResId: Int, isLong: Boolean = false, callback: Snackbar.Callback? = null) {
  // A null message is only logged and nothing is shown.
  if (msg == null) {
    logError("showSnackbar(): msg == null")
  } else if (anchorView != null) {
    val duration = if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT

    Snackbar.make(anchorView, msg, duration).apply {
      show()
    }
  } else {
    logError("showSnackbar(): rootView == null")
    logError("showSnackbar(): msg = $msg");

    Toast.makeText(act, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show();
  }
}

fun sendEmail(act: Activity, email: String, subject: String?, text: String?) {
  // The mailto: data together with ACTION_SENDTO limits handlers to email apps. Subject and body
  // are attached only when non-null.
  val intent = Intent(Intent.ACTION_SENDTO)
  intent.data = Uri.parse("mailto:")
  intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
  if (subject != null) {
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
  }
  if (text != null) {
    intent.putExtra(Intent.EXTRA_TEXT, text)
  }
  act.startActivity(intent)
}
