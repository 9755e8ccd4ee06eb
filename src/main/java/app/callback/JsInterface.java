/*
 * Bridges the reader's WebView JavaScript and the Android side: JavaScript calls the
 * @JavascriptInterface methods to read layout values, report clicks, page counts, search hits and
 * element positions, and request ids for new marks. Several requests run as a token or latch
 * handshake. Java stores a pending processor in a public field (createNoteProc, drawLightProc,
 * drawLineProc, elemPosProc, noteProc, pageAncProc) and then loads a script. The matching callback
 * checks the token, or fills the holder and counts down its latch. Highlights and underlines take
 * two steps: reqTempSyncMarkLocalId (or the light/line variants) adds a placeholder record and
 * returns its locId, then completeTempSyncMark finds that record by locId and fills in its
 * position and text.
 */
package app.callback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ErrorLogger;

import app.video.UdnWebView;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.reader.epub.EpubAct;
import com.galmebex.readlib.reader.epub.EpubBook;
import com.galmebex.readlib.reader.epub.ReaderManager;
import com.galmebex.readlib.reader.epub.web_view_cont.FlUdnWebViewContainer;

import app.login.LogHelper;

import app.ui.ViewAnimator;

import app.sync4.BookmarkSyncProcessor;
import app.sync4.MarkSyncProcessor;
import app.sync4.SyncProcessor;

import app.ui2.UtilityKt;

import app.books.ui.LogUtils;

import app.common.ContextUtils;

import app.device.ScreenUtils;

import app.request.DebugLog;

import app.util3.AppContext;

import app.util4.StringHelper;

import app.reader.ChapterJumpTask;
import app.reader.ShowMessageTask;
import app.reader.NoteListAdapter;
import app.reader.ChapterPageTask;
import app.reader.ScrollRangeTask;
import app.reader.BrowserOpenTask;
import app.reader.ReadStateConfirmListener;
import app.reader.ReadStateConfirmAltListener;
import app.reader.DialogCancelListener;
import app.reader.ItemSelectListener;
import app.reader.GoToElementTask;

import app.sync.model.PageSyncList;
import app.sync.model.PageSyncRecord;

import app.sync.model2.SyncAnchor;
import app.sync.model2.SyncPageList;

import app.sync.model3.EpubNote;
import app.sync.model3.EpubNoteList;

import app.sync3.AnchorSyncItem;

import app.library2.LibraryData;

import app.reader2.LoadObserver;

import sync.SyncController;

import reader.notes.AbstractTokenHolder;
import reader.notes.EpubNoteCallback;

import units.UnitConverter;

import webview.JsBridgeHolder;
import webview.WebViewController;

import epub.spine.ItemRef;
import epub.spine.ItemRefList;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsInterface {

  /**
   * Pending note-creation callback, set by createNote2 before its script runs; onCreateNote and
   * onCreateNoteFail forward to it.
   */
  @Nullable
  public EpubNoteCallback createNoteProc;

  /**
   * Pending highlight draw task; onDrawLight and onDrawLightFail dispatch it only when their token
   * equals its token.
   */
  @Nullable
  public MarkSyncProcessor.LightDrawTask drawLightProc;

  /**
   * Pending underline draw task, matched by token in onDrawLine and onDrawLineFail.
   */
  @Nullable
  public MarkSyncProcessor.LineDrawTask drawLineProc;

  /**
   * Pending element-position request; the position callbacks cast it to
   * BookmarkSyncProcessor.BookmarkView, so only that subtype may be stored here.
   */
  @Nullable
  public AbstractTokenHolder elemPosProc;

  /**
   * Pending note-info request whose bridge is filled and whose latch is released by onGetNoteInfo.
   */
  @Nullable
  public JsBridgeHolder noteProc;

  /**
   * Non-null only while requestPageAnc is waiting; onGetPageAnc writes into it and logs when it is
   * null, for example after a timeout.
   */
  @Nullable
  public WebViewController pageAncProc;

  /**
   * Page whose chapter, page list and click state the callbacks read and update.
   */
  @NonNull
  public final UdnWebView webView;

  /**
   * Book controller used to reach the activity, the navigation state and the sync controller.
   */
  @NonNull
  public final EpubBook reader;

  /**
   * The test flag is accepted but not stored.
   */
  public JsInterface(@NonNull EpubBook origReader
      , @NonNull UdnWebView udnWebView
      , boolean betweenUnitTest){
    reader = origReader;
    webView = udnWebView;
  }

  /**
   * Scales a CSS pixel value by the app's CSS scale.
   */
  public static int scaleCssPx(float hasCssPx) {
    // Multiplies by the density and truncates toward zero, e.g. 10.6 CSS px at density 1.5 gives
    // 15.9, returned as 15.
    return (int) (hasCssPx * AppContext.density);
  }

  public static void markSelection(@NonNull WebView webView
                                    , @NonNull String uuidStr) {
    // The id is placed inside single quotes as a JavaScript string argument.
    final String js = StringHelper.formatLocale("selToMark('%s');", uuidStr);
    webView.evaluateJavascript(js, new android.webkit.ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        // evaluateJavascript hands back the script result as JSON text, so a successful call shows
        // up as a value containing "true"; null or anything else is only logged.
        if (value == null || !value.contains("true")){
          Log.e("Eric-E","JsInterface.selToMark.onReceiveValue(): value = " + value);
        }
      }
    });
  }

  public void createNote2(@NonNull EpubNoteCallback exec) {
    // Stored before the script is loaded so that the asynchronous onCreateNote or onCreateNoteFail
    // callback can find it; a later call replaces it.
    this.createNoteProc = exec;
    final String js = UtilityKt.toJavascriptUrl(StringHelper.formatLocale(
            "createNote(%d, %s, %d);"
            , exec.token
            , JSONObject.quote(exec.note.anchorText)
            , exec.note.startOffset));
    webView.loadUrl(UtilityKt.toJavascriptUrl(js));
  }

  @JavascriptInterface
  public void base64ToApp(@Nullable String base64Str) {
    DebugLog.log("Test.base64ToApp(): base64Str = ", base64Str, "Eric-D");
    if (base64Str != null) {
      Log.d("Eric-D", "Test.base64ToApp(): base64Str.length() = " + base64Str.length());

      final byte[] byteArr = Base64.decodeBase64(base64Str);
      Log.d("Eric-D", "Test.base64ToApp(): byteArr.length = " + byteArr.length);
      Log.e("Eric-E", "Test.base64ToApp(): Test.stSaveEpubFile == null");
    }
  }

  /**
   * Returns true only when the page's current chapter is non-null and equals the given index,
   * logging both values on a mismatch.
   */
  public boolean checkChapter(@NonNull String logTag, int chapter) {
    final boolean checkResult;
    if (webView.getChapter() == null) {
      checkResult = false;
      LogUtils.logError(logTag
              , ": mWebView.getChapter() == null"
              , "Eric-E");
    } else if (webView.getChapter() != chapter) {
      checkResult = false;
      Log.e("Eric-E", logTag + ": mWebView.getChapter() != chapter");
      Log.e("Eric-E", logTag + ": mWebView.getChapter() = " + webView.getChapter());
      Log.e("Eric-E", logTag + ": chapter = " + chapter);
    } else {
      checkResult = true;
    }
    return checkResult;
  }

  @JavascriptInterface
  public void colElemAInfo(@NonNull String imgUrl
                            , float xCss, float yCss
                            , float widthCss, float heightCss){
    float xPx = UnitConverter.cssPxToPx(reader.act, xCss);
    float yPx = UnitConverter.cssPxToPx(reader.act, yCss);
    float widthPx = UnitConverter.cssPxToPx(reader.act, widthCss);
    float heightPx = UnitConverter.cssPxToPx(reader.act, heightCss);
    webView.pageList.add(new UdnWebView.ReflowPage(imgUrl
            , xPx, yPx
            , widthPx, heightPx));
  }

  @JavascriptInterface
  public void completeTempSyncMark(int chapter, @NonNull String markType, @Nullable String locId
          , @Nullable String text
          , int startPos, int endPos, @Nullable String webElemLocalId) {
    checkChapter("completeTempSyncMark()", chapter);
    final SyncController ctl = reader.act.syncCtl;
    // Without a sync controller the report is dropped silently.
    if (ctl != null) {
      switch (markType) {
        case "line":
          final SyncPageList allLine = (SyncPageList) ctl.lines;
          final Date nowDate = new Date();
          SyncAnchor theLine = null;
          // Linear search by locId that stops at the first match; a null locId never matches, so
          // it ends in the not-found log below.
          for (SyncAnchor line : allLine.mItems){
            if (line.locId.equals(locId)){
              theLine = line;
              // Field mapping for underlines: text goes to note, startPos to offset, endPos to
              // length and the element id to label, all stamped with one shared time.
              line.page = chapter;
              line.note = text;
              line.offset = startPos;
              line.length = endPos;
              line.label = webElemLocalId;
              line.setTimestamp(nowDate);
              allLine.add(line);
              allLine.mItems.remove(line);
              // Equal offsets mean an empty range; this is logged but still stored.
              if (startPos == endPos){
                Log.e("Eric-E", "completeTempSyncLine(): startPos == endPos");
                Log.e("Eric-E", "completeTempSyncLine(): line = " + line);
              }
              break;
            }
          }
          if (theLine != null){
            new Date();
          } else {
            Log.e("Eric-E", "completeTempSyncLine(): Can't find temp SyncLine."
                    + " <" + locId + ">");
          }
          break;

        case "light":
          final PageSyncList allLight = (PageSyncList) ctl.lights;
          Date now = new Date();
          PageSyncRecord light = null;
          for (PageSyncRecord light2 : allLight.mItems){
            if (light2.locId.equals(locId)){
              light = light2;
              // Field mapping for highlights: text goes to text, the offsets to startOffset and
              // endOffset, and the element id to note.
              light2.chapter = chapter;
              light2.text = text;
              light2.startOffset = startPos;
              light2.endOffset = endPos;
              light2.note = webElemLocalId;
              light2.setTimestamp(now);
              allLight.add(light2);
              allLight.mItems.remove(light2);
              if (startPos == endPos){
                Log.e("Eric-E", "completeTempSyncLight(): startPos == endPos");
                Log.e("Eric-E", "completeTempSyncLight(): light = " + light2);
              }
              break;
            }
          }
          if (light != null){
            new Date();
          } else {
            Log.e("Eric-E", "completeTempSyncLight(): Can't find temp SyncLight."
                    + " <" + locId + ">");
          }
          break;
        default:
          Log.e("Eric-E", "completeTempSyncMark(): Unexpected markType <" + markType + ">");
      }
    }
  }

  @JavascriptInterface
  public String composeInFileAnchorUrl(String href){
    final String format = "https://should.overload.url.loading/in_file_anchor?dest=[dest]";
    return format.replace("[dest]", ContextUtils.urlEncode(href));
  }

  @JavascriptInterface
  public String composeItemRefCfiSeg(String itemId, int chapter){
    checkChapter("JsInterface.composeItemRefCfiSeg()", chapter);
    String cfiSeg = null;
    final EpubBook reader = this.reader;
    // Expects reader.epubFile to be a LibraryData.LendFormat, since the cast happens before any
    // check.
    if (!itemId.equals(((LibraryData.LendFormat) reader.epubFile).getItemIdString())){
      Log.e("Eric-E", "composeItemRefCfiSeg(): Unexpected mBookFile.getItemsIdStr()/itemsId ("
              + ((LibraryData.LendFormat) reader.epubFile).getItemIdString() + "/" + itemId + ")");
    } else {
      cfiSeg = reader.composeItemRefCfiSeg2(chapter);
    }
    return cfiSeg;
  }

  /** Returns null for null, "null" and "undefined" (any case), else the given string. */
  @Nullable
  public final String nullIfUndefined(@Nullable String hasUndefined){
    if (hasUndefined == null){
      return null;
    }
    try {
      // ROOT locale keeps the comparison independent of the device language, so "UNDEFINED" and
      // "Null" are matched as well.
      switch (hasUndefined.toLowerCase(Locale.ROOT)) {
        case "null":
        case "undefined":
          return null;
        default:
          break;
      }
    } catch (Exception e){
      ErrorLogger.logWithException("prvCheckNull(): e = ", e, "Eric-E");
    }
    return hasUndefined;
  }

  public final void removeSpan2(@NonNull String id){
    // Fire-and-forget call: with a null callback the script's result is discarded.
    final String js = StringHelper.formatLocale("removeSpan('%s')", id);
    ValueCallback<String> callback = null;
    webView.evaluateJavascript(js, callback);
  }

  @Nullable
  public RecordInfo requestPageAnc() {
    final String js = "reqPageAnc();";
    long waitSec = 3;
    // Version-one books wait 1 second, all others 3 seconds.
    if (reader.navigation.isVersionOne()) {
      waitSec = 1;
    }
    // The pending request is published before the script is loaded so that the callback cannot
    // arrive before the field is set.
    this.pageAncProc = new WebViewController(webView);
    this.pageAncProc.webView.loadUrl(UtilityKt.toJavascriptUrl(js));
    RecordInfo bridge = null;
    try {
      boolean ok = this.pageAncProc.loadLatch.await(waitSec, TimeUnit.SECONDS);
      // On a timeout the holder is not returned, even if it was partly filled.
      if (ok){
        bridge = this.pageAncProc.controller;
      }
    } catch (InterruptedException e) {
      Log.e("Eric-E", "PageAncLatchExec.exec(): e = " + e);
    }
    // Cleared on every path so that a late callback finds no pending request and only logs.
    this.pageAncProc = null;
    return bridge;
  }

  @JavascriptInterface
  public String getBodyStyleHeight() {
    // The following getters supply body CSS values that the page script applies for pagination.
    return EpubBook.getPageHeightPx();
  }

  @JavascriptInterface
  public boolean debugStartParaElemId(){
    // Always reports false, which keeps the debug paragraph-id mode off.
    boolean enable = false;
    return enable;
  }

  @JavascriptInterface
  public String getBodyStyleMarginBottom(){
    return "0em";
  }

  @JavascriptInterface
  public String getBodyStyleMarginLeft(){
    // Left and right margins share the same value from ReaderManager, in pixels.
    return ReaderManager.getPageMargin2() + "px";
  }

  @JavascriptInterface
  public String getBodyStyleMarginRight(){
    return ReaderManager.getPageMargin2() + "px";
  }

  @JavascriptInterface
  public String getBodyStyleMarginTop(){
    return "3em";
  }

  @JavascriptInterface
  public String getBodyStyleWebkitColumnGap(){
    // The column gap is two page margins, e.g. a 16 px margin gives "32px".
    int paddingPx = ReaderManager.getPageMargin2();
    return (paddingPx * 2) + "px";
  }

  @JavascriptInterface
  public int getBodyStyleWebkitColumnGapInt(){
    // Same value as getBodyStyleWebkitColumnGap, returned as a number without the unit.
    return ReaderManager.getPageMargin2() * 2;
  }

  @JavascriptInterface
  public String getBodyStyleWebkitColumnWidth(){
    // The column width is computed from the same doubled margin that is used as the gap, so the
    // two values stay consistent.
    int gapWidthPx = ReaderManager.getPageMargin2() * 2;
    int paddingPx = gapWidthPx;
    int widthPx = (int) reader.getColumnWidth(paddingPx);
    String columnWidth = widthPx + "px";
    return columnWidth;
  }

  @JavascriptInterface
  public int getDebugChapter(){
    // Always -1.
    int cmbChapter = -1;
    return cmbChapter;
  }

  @JavascriptInterface
  public float getFontSizeRate() {
    final float fontSize = reader.act.app.getEpubTextSize();
    // Expressed relative to a 16 px base, e.g. a text size of 24 gives 1.5 and 16 gives 1.0.
    float fontSizeRate = fontSize / 16.0F;
    return fontSizeRate;
  }

  @JavascriptInterface
  public boolean implChangeFontSizeWithJs(int chapter) {
    boolean invoke = false;
    // Returns the spine item's selected flag, or false when there is no item for the index.
    final ItemRef itemRef = reader.navigation.book.spine.itemRefs.getItemRef(chapter);
    if (itemRef != null) {
      invoke = itemRef.selected;
    }
    return invoke;
  }

  @JavascriptInterface
  public boolean isDblColumnMode() {
    final EpubAct act = reader.act;
    // Two columns are used only on extra-large screens held in landscape.
    return ScreenUtils.isXLargeScreen(act) && ScreenUtils.isLandscape(act);
  }

  @JavascriptInterface
  public boolean isFixChapter(int chapter) {
    final String logTag;
    logTag = "isFixChapter()";
    // A chapter mismatch is only logged; the answer comes from the navigation state for the given
    // index either way.
    checkChapter(logTag, chapter);
    return reader.navigation.isFixedChapter(chapter);
  }

  @JavascriptInterface
  public boolean isHorizontal() {
    boolean isHorizontal = false;
    final AppContext appCtx = AppContext.instance;
    // False when no app context instance exists.
    if (appCtx != null){
      isHorizontal = appCtx.isEpubScrollHorizontal();
    }
    return isHorizontal;
  }

  @JavascriptInterface
  public boolean isRtl() {
    return reader.navigation.isRtl();
  }

  @JavascriptInterface
  public boolean isUdnVer100() {
    return reader.navigation.isVersionOne();
  }

  @JavascriptInterface
  public void onCalPage(final int chapter, final int currentPage, final int pageCount) {
    // Forwards the chapter, the current page and the page count unchanged to the page-calculation
    // state.
    reader.act.pageCalcState.onCalPage2(chapter, currentPage, pageCount);
  }

  @JavascriptInterface
  public void onClickElemHref(@Nullable String tagName, @Nullable String href){
    tagName = this.nullIfUndefined(tagName);
    href = this.nullIfUndefined(href);
    if (href == null){
      Log.e("Eric-E", "JsInterface.onClickElemHref(): href == null");
      return;
    }
    try {
      // Records that JavaScript handled this click; a failure here is logged and does not stop
      // link handling.
      this.webView.regJsClick();
    } catch (Exception e){
      ErrorLogger.logWithException("JsInterface.onClickElemHref(): e = ", e, "Eric-E");
    }
    final EpubAct act = this.reader.act;
    final UdnWebView page = this.webView;

    boolean eventProcessed = false;
    Uri uri = Uri.parse(href);
    // File links are mapped to a spine index by absolute path, and the jump to that chapter runs
    // on the UI thread.
    if (!"file".equals(uri.getScheme())){
    } else {
      String path = uri.getSchemeSpecificPart();
      if (path == null){
        LogHelper.logError("Eric-E", "prvOnClickElemHrefFile(): path == null"
                , "prvOnClickElemHrefFile(): href = ", href, "Eric-E");
      } else {
        File file = null;
        try {
          file = new File(uri.getSchemeSpecificPart());
        } catch (Exception e){
          Log.e("Eric-E", "prvOnClickElemHrefFile(): e = " + e);
          Log.e("Eric-E", "prvOnClickElemHrefFile(): href = " + href);
          return;
        }
        ItemRefList spineItemRefs = null;
        final EpubBook book = act.epubCtl;
        if (book != null) {
          spineItemRefs = book.getItemRefList();
        }
        if (spineItemRefs == null) {
          Log.e("Eric-E", "prvOnClickElemHrefFile(): itemRefList == null");
          return;
        }
        Integer chapter = spineItemRefs.getMatchHrefIndex(file.getAbsolutePath());
        if (chapter != null) {
          act.runOnUiThread(new ChapterJumpTask(act, chapter));
        } else {
          LogHelper.logError("Eric-E", "prvOnClickElemHrefFile(): chapter == null"
                  , "prvOnClickElemHrefFile(): href = ", href, "Eric-E");
        }
      }
      // A file link counts as handled even when it could not be resolved.
      eventProcessed = true;
    }
    // The mailto branch runs only when the file branch did not claim the tap.
    boolean cb = eventProcessed;
    if (cb){
    } else {
      cb = false;
      if (!"mailto".equals(uri.getScheme())){
      } else {
        final String email = uri.getSchemeSpecificPart();
        if (email != null){
          try {
            final String mailTo = "mailto:";
            final String email2 = href.substring(mailTo.length());
            if (!email2.equals(email)){
              Log.e("Eric-E", "prvOnClickElemHrefMailTo(): !email2.equals(email)");
              Log.e("Eric-E", "prvOnClickElemHrefMailTo(): email = " + email);
              Log.e("Eric-E", "prvOnClickElemHrefMailTo(): email2 = " + email2);
            }
          } catch (Exception e){
            ErrorLogger.logWithException("prvOnClickElemHrefMailTo(): e = ", e, "Eric-E");
          }
          act.runOnUiThread(new ShowMessageTask(act, email));
          cb = true;
        } else {
          LogHelper.logError("Eric-E", "prvOnClickElemHrefMailTo(): email == null"
                  , "prvOnClickElemHrefMailTo(): href = ", href, "Eric-E");
          cb = false;
        }
      }
    }
    // Matches URLs built by composeInFileAnchorUrl; getQueryParameter decodes dest back to text
    // such as "ch2.xhtml#s1".
    if ((!cb) && "should.overload.url.loading".equals(uri.getHost())
            && "/in_file_anchor".equals(uri.getPath())){
      String dest = uri.getQueryParameter("dest");
      if (dest != null){
        String url = null;
        boolean splitFailed = false;
        // "ch2.xhtml#s1" splits into the document "ch2.xhtml" and the element "s1"; without '#',
        // url stays null and the whole value is the element; "ch2.xhtml#" splits into one part, so
        // reading temp[1] throws and no navigation happens.
        if (dest.indexOf("#") >= 0){
          try {
            final String[] temp = dest.split("#");
            url = temp[0];
            dest = temp[1];
          } catch (Exception e){
            ErrorLogger.logWithException("prvOnClickElemHrefInFile(): e = ", e, "Eric-E");
            splitFailed = true;
          }
        }
        if (!splitFailed) {
          Integer chapter = null;
          // An empty or missing document part leaves chapter null, and GoToElementTask receives
          // null together with the element id.
          if (url != null && !url.isEmpty()) {
            final EpubBook book = act.epubCtl;
            if (book != null) {
              final ItemRefList itemRefList = book.getItemRefList();
              final int fromChapter = 0;
              // Takes the first spine item whose href equals the document part and that is meant
              // for reading; matching items that are not for reading are skipped with an info log.
              for (int chapter2 = fromChapter; chapter2 < itemRefList.size(); ++chapter2){
                ItemRef itemRef = itemRefList.get(chapter2);
                if (url.equals(itemRef.item.href)){
                  if (itemRef.isForReading()){
                    chapter = chapter2;
                    break;
                  }
                  Log.i("Eric-I", "getMatchHrefIndex(): !itemRef.isForReading()");
                  Log.i("Eric-I", "getMatchHrefIndex(): itemRef = " + itemRef);
                  Log.i("Eric-I", "getMatchHrefIndex(): itemRef.getItem() = " + itemRef.item);
                  Log.i("Eric-I", "getMatchHrefIndex(): href = " + url);
                }
              }
              if (chapter == null){
                Log.e("Eric-E", "prvOnClickElemHrefInFile(): chapter2 < 0");
              }
            } else {
              Log.e("Eric-E", "prvOnClickElemHrefInFile(): mCtl == null");
            }
          }
          act.runOnUiThread(new GoToElementTask(act, chapter, page, dest));
        }
      } else {
        Log.e("Eric-E", "prvOnClickElemHrefInFile(): dest == null");
      }
      // An in-file anchor link counts as handled in every case.
      cb = true;
    }
    if (cb){
    } else {
      // Anything not handled above opens in a browser only when the clicked element was an anchor
      // tag; other cases are logged.
      if (tagName != null && tagName.equalsIgnoreCase("a")){
        act.runOnUiThread(new BrowserOpenTask(act, href));
      } else {
        Log.e("Eric-E", "onClickElemHref(): Unexpected parameters.");
        Log.e("Eric-E", "onClickElemHref(): tagName = " + tagName);
        Log.e("Eric-E", "onClickElemHref(): href = " + href);
      }
    }
  }

  /**
   * @param clsName  CSS class of the clicked mark, udn_light or udn_line.
   * @param localId  The locId of the mark.
   */
  @JavascriptInterface
  public void onClickElemMark(@Nullable String clsName, @Nullable String localId){
    // Both arguments go through nullIfUndefined, so the JavaScript strings "undefined" and "null"
    // count as missing and stop the call.
    clsName = this.nullIfUndefined(clsName);
    localId = this.nullIfUndefined(localId);
    if (clsName == null){
      Log.e("Eric-E", "JsInterface.onClickElemMark(): clsName == null");
      return;
    }
    if (localId == null){
      Log.e("Eric-E", "JsInterface.onClickElemMark(): localId == null");
      return;
    }
    try {
      this.webView.regJsClick();
    } catch (Exception e){
      ErrorLogger.logWithException("JsInterface.onClickElemMark(): e = ", e, "Eric-E");
    }
    final EpubAct act = this.reader.act;
    final String clsName2 = clsName;
    final String localId2 = localId;
    final UdnWebView webView = this.webView;
    // The dialog work runs on the UI thread, and the sync controller is checked there rather than
    // on the bridge thread.
    act.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (act.syncCtl == null){
          Log.e("Eric-E", "onClickElemMark(): mSyncCtl == null");
        } else {
          DialogInterface.OnClickListener remAct;
          // The class name picks the confirmation listener: udn_line uses
          // ReadStateConfirmAltListener and udn_light uses ReadStateConfirmListener; any other
          // class shows no dialog.
          switch (clsName2) {
            case "udn_line":
              remAct = new ReadStateConfirmAltListener(act, localId2, webView);
              break;
            case "udn_light":
              remAct = new ReadStateConfirmListener(act, localId2, webView);
              break;
            default:
              remAct = null;
              Log.e("Eric-E", "onClickElemMark(): Unexpected clsName <"
                      + clsName2 + ">");
          }
          if (remAct != null){
            final String msg = act.getStringFormatted(R.string.confirm_del_span);
            ContextUtils.showConfirm(act, msg, remAct, null);
          }
        }
      }
    });
  }

  @JavascriptInterface
  public void onClickElemNote(@Nullable String groupId){
    // Treats a JavaScript "undefined" or "null" like a missing group id and returns early.
    String cleanStr = this.nullIfUndefined(groupId);
    if (cleanStr == null){
      Log.e("Eric-E", "JsInterface.onClickElemNote(): groupId == null");
      return;
    }
    final String groupId2 = cleanStr;
    try {
      this.webView.regJsClick();
    } catch (Exception e){
      ErrorLogger.logWithException("JsInterface.onClickElemNote(): e = ", e, "Eric-E");
    }
    final EpubAct act = this.reader.act;
    act.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final SyncController ctl = act.syncCtl;
        if (ctl == null){
          Log.e("Eric-E", "onClickElemNote(): mSyncCtl == null");
          return;
        }
        // Lists every note stored under the group id and shows them in a list dialog with only a
        // cancel button.
        List<EpubNote> allNote = ((EpubNoteList) ctl.notes).listByBookId(groupId2);
        ListView lv = new ListView(act);
        NoteListAdapter adapter = new NoteListAdapter(act, allNote);
        lv.setAdapter(adapter);
        DialogInterface.OnClickListener onCancel = new DialogCancelListener(act);
        final AlertDialog diag;
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        final String msg = act.getStringFormatted(R.string.confirm_note_list);
        diag = builder.setTitle(msg).setView(lv)
                .setNegativeButton(act.getStringFormatted(R.string.cancel), onCancel).create();
        // Outside touches do not close the dialog; it ends through cancel or through an item tap
        // handled by ItemSelectListener, which receives the dialog and the adapter.
        diag.setCanceledOnTouchOutside(false);
        lv.setOnItemClickListener(new ItemSelectListener(act, diag, adapter));
        diag.show();
      }
    });
  }

  @JavascriptInterface
  @Deprecated
  public void onClickNone(int clientX){
    Log.e("Eric-E", "JsInterface.onClickNone(): clientX = " + clientX);
    // The x coordinate arrives in dip and is converted to whole pixels before it is passed to the
    // activity on the UI thread.
    final float n = ContextUtils.dipToPxInt(this.reader.act, clientX);
    this.reader.act.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        JsInterface.this.reader.act.onReaderClickNone(webView, n);
      }
    });
  }

  /**
   * Called by JavaScript call back.
   */
  @JavascriptInterface
  public void onCreateNote(int exprToken, @Nullable String htmlToken){
    // Forwards both tokens to the pending callback from createNote2; the token is passed through
    // and not checked here.
    if (this.createNoteProc != null) {
      this.createNoteProc.onNoteCreated(exprToken, htmlToken);
    } else {
      Log.e("Eric-E", "JsInterface.onCreateNote(): mCreateNoteOnHtmlTokenExec == null");
    }
  }

  @JavascriptInterface
  public void onCreateNoteFail(int exprToken){
    Log.e("Eric-E", "JsInterface.onCreateNoteFail(): token = " + exprToken);
    if (this.createNoteProc != null) {
      this.createNoteProc.onNoteFailed(exprToken);
    } else {
      Log.e("Eric-E", "JsInterface.onCreateNoteFail(): mCreateNoteTokenExec == null");
    }
  }

  @JavascriptInterface
  public void onDblClickNone(int clientXDip, int clientYDip){
    final String test = "JsInterface.onDblClickNone(): "
            + clientXDip
            + ", "
            + clientYDip;
    // Shows the tap coordinates as a toast for 900 ms.
    ContextUtils.showToastAndCancel(this.reader.act, test, 900L);
  }

  @JavascriptInterface
  public void onDblClickNoneFl(int col, int page, int x, int y){
    Log.e("Eric-E", "JsInterface.onDblClickNoneFl() was called.");
  }

  @JavascriptInterface
  public void onDrawLight(int token){
    if (this.drawLightProc != null){
      if (this.drawLightProc.token != token){
        Log.e("Eric-E", "onDrawLight(): mToken != token");
        Log.e("Eric-E", "onDrawLight(): mToken = " + this.drawLightProc.token);
        Log.e("Eric-E", "onDrawLight(): token = " + token);
      } else {
        this.drawLightProc.dispatch();
      }
    } else {
      Log.e("Eric-E", "JsInterface.onDrawLight(): mDrawLightTokenExec == null");
    }
  }

  @JavascriptInterface
  public void onDrawLightFail(int lightToken){
    Log.e("Eric-E", "JsInterface.onDrawLightFail(): token = " + lightToken);
    // Failure dispatches the pending task just like success does, so whatever waits on it
    // continues either way.
    if (this.drawLightProc != null){
      if (this.drawLightProc.token != lightToken){
        Log.e("Eric-E", "onDrawLightFail(): mToken != token");
        Log.e("Eric-E", "onDrawLightFail(): mToken = " + this.drawLightProc.token);
        Log.e("Eric-E", "onDrawLightFail(): token = " + lightToken);
      } else {
        Log.e("Eric-E", "onDrawLightFail(): token = " + lightToken);
        this.drawLightProc.dispatch();
      }
    } else {
      Log.e("Eric-E", "JsInterface.onDrawLightFail(): mDrawLightTokenExec == null");
    }
  }

  @JavascriptInterface
  public void onDrawLine(int token){
    if (this.drawLineProc != null){
      if (this.drawLineProc.token != token){
        Log.e("Eric-E", "onDrawLine(): mToken != token");
        Log.e("Eric-E", "onDrawLine(): mToken = " + this.drawLineProc.token);
        Log.e("Eric-E", "onDrawLine(): token = " + token);
      } else {
        this.drawLineProc.dispatch();
      }
    } else {
      Log.e("Eric-E", "JsInterface.onDrawLine(): mDrawLineTokenExec == null");
    }
  }
  @JavascriptInterface
  public void onDrawLineFail(int token) {
    // Same token rule as onDrawLine; a matching failure also dispatches the task.
    if (this.drawLineProc != null){
      if (this.drawLineProc.token != token){
        Log.e("Eric-E", "onDrawLineFail(): mToken != token");
        Log.e("Eric-E", "onDrawLineFail(): mToken = " + this.drawLineProc.token);
        Log.e("Eric-E", "onDrawLineFail(): token = " + token);
      } else {
        final String testLog = "onDrawLineFail(): token = " + token;
        Log.e("Eric-E", testLog);
        this.drawLineProc.dispatch();
      }
    } else {
      Log.e("Eric-E", "JsInterface.onDrawLineFail(): mDrawLineTokenExec == null");
    }
  }

  @JavascriptInterface
  public void onEpubDim(int bookId, int version, int totalPage, float mWinInnerWidth
                          , int fontSize, int scrollWidth) {
    Log.e("Eric-E", "JsInterface.onEpubDim() was called.");
  }

  @JavascriptInterface
  public void onGetElemPos(int token, int offsetTop, int offsetleft) {
    if (this.elemPosProc != null){
      if (this.elemPosProc.token != token){
        Log.e("Eric-E", this.elemPosProc.getClass().getSimpleName() + ".onGetElemPos(): mToken != token");
        Log.e("Eric-E", this.elemPosProc.getClass().getSimpleName() + ".onGetElemPos(): mToken = "
                + this.elemPosProc.token);
        Log.e("Eric-E", this.elemPosProc.getClass().getSimpleName() + ".onGetElemPos(): token = "
                + token);
      } else {
        // With a matching token the pending processor is treated as a bookmark view and the
        // position is applied to the bookmark currently being synced.
        final BookmarkSyncProcessor.BookmarkView bookmark
            = ((BookmarkSyncProcessor.BookmarkView) this.elemPosProc);
        final BookmarkSyncProcessor sync = bookmark.processor;
        if (sync.current == null) {
          Log.e("Eric-E", "prtOnGetElemPos(): mSync == null");
        } else {
          final EpubAct reader = sync.actRef.get();
          if (reader == null) {
            Log.e("Eric-E", "prtOnGetElemPos(): epubAct == null");
          } else {
            // The first coordinate, scaled to device pixels, is divided by the reflow column
            // width, e.g. 500 CSS px at density 2 is 1000 px, and with a 400 px width that gives
            // column index 2 (integer truncation).
            final Integer xPos = scaleCssPx(offsetTop);
            scaleCssPx(offsetleft);
            AnchorSyncItem item = bookmark.processor.current;
            // Store the column index of the element's position.
            item.sortIndex = (int) (xPos / UdnWebView.getReflowWidthPixel(reader));
            // Schedules the next sync step only after the index is stored.
            sync.scheduleSync(reader);
          }
        }
      }
    } else {
      Log.e("Eric-E", "JsInterface.onGetElemPos(): mOnGetElemPosProc == null");
    }
  }

  @JavascriptInterface
  public void onGetElemPosFail(int token){
    Log.e("Eric-E", "JsInterface.onGetElemPosFail(): token = " + token);
    if (this.elemPosProc != null) {
      if (this.elemPosProc.token != token) {
        Log.e("Eric-E", this.elemPosProc.getClass().getSimpleName()
                + ".onGetElemPosFail(): mToken != token");
        Log.e("Eric-E", this.elemPosProc.getClass().getSimpleName()
                + ".onGetElemPosFail(): mToken = " + this.elemPosProc.token);
        Log.e("Eric-E", this.elemPosProc.getClass().getSimpleName()
                + ".onGetElemPosFail(): token = " + token);
      } else {
        Log.e("Eric-E", this.elemPosProc.getClass().getSimpleName()
                + ".onGetElemPosFail(): token = " + token);
        // On a matching failure the current bookmark keeps its index and the processor moves on to
        // the next bookmark.
        final BookmarkSyncProcessor.BookmarkView bookmark
            = (BookmarkSyncProcessor.BookmarkView) this.elemPosProc;
        Log.e("Eric-E", BookmarkSyncProcessor.BookmarkView.class.getName()
                + ".prtOnGetElemPosFail(): mChapter = " + bookmark.processor.chapterIndex);
        bookmark.processor.syncNextBookmark();
      }
    } else {
      Log.e("Eric-E", "JsInterface.onGetElemPos(): mOnGetElemPosProc == null");
    }
  }

  @JavascriptInterface
  public void onGetHtmlCont(@Nullable String htmlCont){
    if (htmlCont == null){
      Log.e("Eric-E", "onGetHtmlCont(): htmlCont == null");
    } else {
      ContextUtils.showToast(this.webView.getContext(),
              "onGetHtmlCont()");
      // Writes the page HTML to a fixed file in the epubHtml directory, overwriting any earlier
      // copy; write errors are logged.
      String path = AppContext.getDirPath("epubHtml");
      if (path == null) {
        Log.e("Eric-E", "prvSaveDebugFileXxx(): path == null");
      } else {
        path += File.separator + "onGetHtmlCont.html";
        FileWriter writer;
        try {
          writer = new FileWriter(path, false);
          BufferedWriter bufferedWriter = new BufferedWriter(writer);
          try {
            bufferedWriter.write(htmlCont);
            bufferedWriter.flush();
          } finally {
            // Closing in finally releases the file even when the write throws.
            bufferedWriter.close();
          }
        } catch(IOException e) {
          Log.e("Eric-E", "writeFile(): " + e);
        }
      }
    }
  }

  /**
   * Plain holder for a note's id, group id, offsets and text.
   */
  public static class NoteInfo {
    public int noteId;
    @Nullable public String groupId;
    public int startPos;
    public int endPos;
    @Nullable public String noteText;
  }

  @JavascriptInterface
  public void onGetNoteInfo(int noteId, @NonNull String groupId, int startPos, int endPos
                            , @Nullable String noteText) {
    // Latch handshake: the reported values are copied into the pending holder and then its latch
    // is released so that the waiting thread can read them.
    if (this.noteProc == null) {
      Log.e("Eric-E", "JsInterface.onGetNoteInfo(): mNoteProc == null");
    } else {
      final JsBridgeHolder exec = this.noteProc;
      if (exec.bridge != null){
        exec.bridge.noteId = noteId;
        exec.bridge.groupId = groupId;
        exec.bridge.startPos = startPos;
        exec.bridge.endPos = endPos;
        exec.bridge.noteText = noteText;
      }
      try {
        exec.loadLatch.countDown();
      } catch (Exception e) {
        ErrorLogger.logWithException("onGetPageAnc(): e = ", e, "Eric-E");
        // If releasing the latch throws, the holder is dropped so that the waiter does not read
        // it.
        exec.bridge = null;
      }
    }
  }

  @JavascriptInterface
  public void onGetPageAnc(@Nullable String title, int count, @Nullable String summary) {
    if (this.pageAncProc == null) {
      Log.e("Eric-E", "JsInterface.onGetPageAnc(): mPageAncProc == null");
    } else {
      final WebViewController exec = this.pageAncProc;
      // A missing holder skips the copy, but the latch is still released so that the waiter does
      // not block until its timeout.
      if (exec.controller != null){
        exec.controller.title = title;
        exec.controller.count = count;
        exec.controller.summary = summary;
      }
      try {
        exec.loadLatch.countDown();
      } catch (Exception e) {
        ErrorLogger.logWithException("onGetPageAnc(): e = ", e, "Eric-E");
        exec.controller = null;
      }
    }
  }

  @JavascriptInterface
  public void onGetSelPos(String latestScrollY){
    // Publishes the value through static fields before counting down, so a thread waiting on the
    // latch sees it once it wakes.
    UdnWebView.selPosText = latestScrollY;
    try {
      // A null latch shows up as a NullPointerException, which is logged instead of propagated.
      UdnWebView.selPosLatch.countDown();
    } catch (NullPointerException e){
      Log.e("Eric-E","onGetSelPos(): e = " + e);
    }
  }

  @JavascriptInterface
  public void onGetSelText(String text){
    // Same pattern as onGetSelPos, using the selected-text field and latch.
    UdnWebView.selText = text;
    try {
      UdnWebView.selTextLatch.countDown();
    } catch (NullPointerException e){
      Log.e("Eric-E", "onGetSelText(): e = " + e);
    }
  }

  @JavascriptInterface
  public void onGetWindowInnerWidth(int chapter, int windowInnerWidth){
    // A zero width is ignored and the page keeps its previous value.
    if (windowInnerWidth == 0){
      Log.w("Eric-W", "onGetWindowInnerWidth(): width == 0");
      return;
    }
    // For reflowable chapters the width is expected to equal UdnWebView.reflowPadding; a
    // difference is only logged and the width is stored anyway.
    if (windowInnerWidth != UdnWebView.reflowPadding
            && !this.reader.navigation.isFixedChapter(chapter)) {
      Log.w("Eric-W", "onGetWindowInnerWidth(): width != UdnWebView.staticReflowStandardWidthDp()");
      Log.w("Eric-W", "onGetWindowInnerWidth(): width = " + windowInnerWidth);
      Log.w("Eric-W", "onGetWindowInnerWidth(): UdnWebView.staticReflowStandardWidthDp() = "
              + UdnWebView.reflowPadding);
    }
    this.webView.setWinInnerWidth(windowInnerWidth);
  }

  @JavascriptInterface
  public void onGetWritingMode(int chapter, @Nullable String writingMode){
    final String logTag;
    logTag = "onGetWritingMode()";
    // Only the chapter check is performed; the reported writing mode is not stored.
    checkChapter(logTag, chapter);
    final ItemRef itemRef = this.reader.navigation.book.spine.itemRefs.getItemRef(chapter);
  }

  @JavascriptInterface
  public void onInitFixedTextLayouts(final float innerWidth, final float innerHeight){
    // Layout sizing runs on the UI thread; the isMainThread check guards the work once there.
    this.reader.act.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final UdnWebView page = JsInterface.this.webView;
        if (UtilityKt.isMainThread("UdnWebView.onInitFixedTextLayouts()")) {
          final LoadObserver observer = page.loadObserver;
          if (observer == null) {
            Log.e("Eric-E", "UdnWebView.onInitFixedTextLayouts(): (mLoadObserver == null");
          } else {
            final EpubAct act = observer.container.act;
            int widthPx = (int) UnitConverter.cssPxToPx(act, innerWidth);
            int heightPx = (int) UnitConverter.cssPxToPx(act, innerHeight);
            try {
              // Adds 20 dp of extra height, e.g. 40 px at density 2, before the size is handed to
              // the fixed-layout container.
              int extraHeightPx = ContextUtils.dipToPxInt(act, 20);
              FlUdnWebViewContainer flCont = page.container;
              if (flCont != null) {
                flCont.onInitFixedTextLayouts(page, widthPx, heightPx + extraHeightPx);
              } else {
                Log.e("Eric-E", "UdnWebView.onInitFixedTextLayouts(): mFlCont == null");
              }
            } catch (Exception e) {
              ErrorLogger.logWithException("UdnWebView.onInitFixedTextLayouts(): e = ", e, "Eric-E");
            }
          }
        }
      }
    });
  }

  @JavascriptInterface
  public void onSearchResult(int chapter, @Nullable String jsonCont, int token) {

    HashMap<String, Object> record;
    ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    JSONObject jsonObject;
    try {
      JSONArray jsonArray = new JSONArray(jsonCont);
      for (int idx = 0; idx < jsonArray.length(); idx++) {
        jsonObject = jsonArray.getJSONObject(idx);
        record = new HashMap<>();
        record.put("x", jsonObject.getInt("x"));
        record.put("y", jsonObject.getInt("y"));
        record.put("snippet", jsonObject.getString("snippet"));
        dataList.add(record);
      }
      this.reader.act.pageCalcState.onSearchResult(chapter, dataList, token);
    } catch (Exception e){
      Log.e("Eric-E", "JsInterface.onSearchResult(): e = " + e);
      Log.e("Eric-E", "JsInterface.onSearchResult(): cont = " + jsonCont);
    }
  }

  /** Report the first paragraph page calculated by JavaScript. */
  @JavascriptInterface
  public void onStartParaPage(final int chapter, final int startParaPage){
    checkChapter("onStartParaPage()", chapter);
    // The result is not applied at once; it is registered with the pending runner under the key
    // "jsOnStartParaPage", and is dropped with a log when there is no runner.
    final ReaderManager pageCalc = this.reader.act.pageCalcState;
    ChapterPageTask task = new ChapterPageTask(pageCalc, chapter, this.webView
            , startParaPage);
    if (pageCalc.runner != null) {
      ReaderManager.PendingRunner.regRunnable2(pageCalc.runner, "jsOnStartParaPage", webView, task);
    } else {
      Log.e("Eric-E", "jsOnStartParaPage(): mPageFinishedRunCtl == null");
    }
  }

  @JavascriptInterface
  public void onStartParaPos(final int top, final int bottom, boolean zoomMagnifiedWosl){
    ReaderManager pageCalc = this.reader.act.pageCalcState;
    // Same deferral as onStartParaPage, with the top and bottom of the paragraph in device pixels.
    ScrollRangeTask task = new ScrollRangeTask(pageCalc, webView, top, bottom);
    if (pageCalc.runner != null) {
      ReaderManager.PendingRunner.regRunnable2(pageCalc.runner, "jsOnStartParaPos", webView, task);
    } else {
      Log.e("Eric-E", "jsOnStartParaPos(): mPageFinishedRunCtl == null");
    }
  }
  @JavascriptInterface
  public void onStartParaPosWithCssPx(int top, int bottom, boolean zoomMagnified){
    // Converts CSS pixel bounds to device pixels (truncated) and then follows the same path as
    // onStartParaPos.
    final int top2 = scaleCssPx(top);
    final int bottom2 = scaleCssPx(bottom);
    onStartParaPos(top2, bottom2, zoomMagnified);
  }

  @JavascriptInterface
  public void test(@NonNull String dummyParam){
    Log.i("Eric-I", "JsInterface.test(): " + dummyParam);
  }

  @JavascriptInterface
  @NonNull
  public String getBase64Str(){
    // Always returns the fixed marker "not_set".
    return "not_set";
  }

  @JavascriptInterface
  public boolean supportDblClick(){
    // Double-tap handling is reported as unsupported.
    return false;
  }

  @JavascriptInterface
  public int reqTempIdSeq(){
    final int defaultId = ViewAnimator.DEFAULT;
    // View.generateViewId hands out a fresh id on each call, giving the script distinct temporary
    // ids.
    return View.generateViewId();
  }

  @JavascriptInterface
  @NonNull
  public String reqTempSyncLightLocalId(){
    // Adds a blank highlight record and returns its locId for completeTempSyncMark; without a sync
    // controller it returns "locId_unknown", which completeTempSyncMark will not find.
    String locId = null;
    final SyncController ctl = this.reader.act.syncCtl;
    if (ctl != null){
      final PageSyncList theList = ((PageSyncList) ctl.lights);
      final PageSyncRecord light = theList.addNewItem();
      locId = light.locId;
    } else {
      locId = "locId_unknown";
    }
    return locId;
  }

  @JavascriptInterface
  @NonNull
  public String reqTempSyncLineLocalId(){
    // Underline counterpart of reqTempSyncLightLocalId.
    String locId = null;
    final SyncController ctl = this.reader.act.syncCtl;
    if (ctl != null){
      final SyncPageList theList = ((SyncPageList) ctl.lines);
      final SyncAnchor item = theList.addNewItem();
      locId = item.locId;
    } else {
      locId = "locId_unknown";
    }
    return locId;
  }

  @JavascriptInterface
  @NonNull
  public String reqTempSyncMarkLocalId(@Nullable String markTypeName){
    // The returned string is a locId, not a type: "line" adds an underline record and "light" adds
    // a highlight record; a null or unknown type or a missing controller gives "locId_unknown".
    String markType = null;
    if (markTypeName == null){
      Log.e("Eric-E", "reqTempSyncMarkLocalId(): markType == null");
      markType = "locId_unknown";
    } else {
      final SyncController ctl = this.reader.act.syncCtl;
      if (ctl == null) {
        Log.e("Eric-E", "reqTempSyncMarkLocalId(): ctl == null");
        markType = "locId_unknown";
      } else {
        switch (markTypeName){
          case "line":
            SyncPageList theList = ((SyncPageList) ctl.lines);
            final SyncAnchor item = theList.addNewItem();
            markType = item.locId;
            break;
          case "light":
            PageSyncList theList2 = ((PageSyncList) ctl.lights);
            final PageSyncRecord light = theList2.addNewItem();
            markType = light.locId;
            break;
          default:
            Log.e("Eric-E", "reqTempSyncMarkLocalId(): Unexpected markType"
                    + " <" + markTypeName + ">");
            markType = "locId_unknown";
        }
      }
    }
    return markType;
  }
}
