/*
 * Moves a book's reading position between PreferenceStore, JSON, PositionAnchorModel and
 * PageSyncData, and migrates one book's older per-account preference entries into the newer
 * progress and list objects. It also sends GET requests with action sync, select or delete to one
 * MobileSync endpoint, and opens an email composer listing a sync list's items. Everything is
 * static and no fields are shared. The three request methods share one path: build the query, add
 * the cookie named by getCookieKey, read the whole body, then parse it into BookItem, Account or
 * SyncResponse, returning null on any failure. convertV2Prefs calls prvConvertV2ListPrefs once for
 * each of "b", "n", "l" and "p".
 */
package reader.sync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.common.ContextUtils;
import app.common.ErrorLogger;
import app.common.LogUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.reflect.TypeToken;
import com.galmebex.readlib.reader.model.PositionAnchorModel;
import com.galmebex.readlib.v3.sync.model.base.AbsSyncItem;

import app.login.LogHelper;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.util2.LogUtil;
import app.util3.AppContext;
import app.model.account.AccountInfo;
import app.model3.Book;
import app.model3.PreferenceStore;
import app.library2.LibraryData;
import app.sync.PageSyncData;
import app.sync2.SyncRecord;
import app.sync3.BaseSyncList;
import app.sync3.AnchorSyncList;
import app.sync3.PageSyncList;
import app.sync.model.LightPdfSyncList;
import app.sync.model2.SyncPageList;
import app.sync.model2.SyncLinePdfList;
import app.sync.model3.SyncItem;
import app.sync.model3.EpubNoteList;
import app.sync.model3.PageNoteList;
import progress.ReadProgressBase;
import progress.LocationProgress;
import progress.PageProgress;
import java.util.Objects;
import app.sync.SyncResponse;
import app.json2.BookItem;
import app.json2.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtil {

	/**
	 * 將 JSON 中的閱讀位置套用到 <code>PreferenceStore</code>。
	 * 值為 "not_set" 的欄位視為 null。
	 */
	public static void readFromJson(@NonNull PreferenceStore target, @NonNull JSONObject from)
		throws JSONException {

		// getInt throws JSONException when "chapter", "startPos" or "endPos" is missing or not
		// numeric. The setters run in order, so a failure on "startPos" leaves index and title
		// already changed on target.
		target.setIndex(from.getInt("chapter"));

		// A missing "elemId" gets the "not_set" fallback and so becomes null, which matches
		// writeToJson leaving the key out when the title is null. A stored literal "not_set" also
		// reads back as null.
		String tmpElemId = from.optString("elemId", "not_set");
		if (tmpElemId.equals("not_set")) {
			tmpElemId = null;
		}
		target.setTitle(tmpElemId);

		// These two getInt calls run after index and title are already set, so a bad "startPos" or
		// "endPos" leaves target partly updated.
		target.setScore(from.getInt("startPos"));
		target.setLimit(from.getInt("endPos"));

		// Same "not_set" rule as elemId, applied to the note.
		String tmpBookCont = from.optString("bookCont", "not_set");
		if (tmpBookCont.equals("not_set")) {
			tmpBookCont = null;
		}
		target.setNote(tmpBookCont);
	}

	/**
	 * 將 <code>PreferenceStore</code> 的閱讀位置寫入 JSON。
	 */
	public static void writeToJson(@NonNull PreferenceStore src, @NonNull JSONObject target)
		throws JSONException {

		// The keys match what readFromJson expects. In org.json, put with a null value removes the
		// key, so a null title or note writes no "elemId" or "bookCont", and readFromJson turns
		// the missing key back into null.
		target.put("chapter", src.getIndex());
		target.put("elemId", src.getTitle());
		target.put("startPos", src.getScore());
		target.put("endPos", src.getLimit());
		target.put("bookCont", src.getNote());
	}

	/**
	 * 將舊版的 <code>PositionAnchorModel</code> 套用到 <code>PreferenceStore</code>。
	 */
	public static void copyFromPositionAnchor(@NonNull PreferenceStore target,
		@NonNull PositionAnchorModel from) {

		// The chapter index comes from the nested position model, while the id, offsets and
		// snippet come from the outer anchor.
		target.setIndex(from.getPositionModel().getChapterIndex());
		target.setTitle(from.getId());
		target.setScore(from.getStartCharOffset());
		target.setLimit(from.getEndCharOffset());
		target.setNote(from.getSnippet());

		// The nested model's own snippet is never stored. It is only logged when non-empty.
		if ((from.getPositionModel().getSnippet() != null) &&
			(!from.getPositionModel().getSnippet().isEmpty())) {

			Log.e("Milo-E", LogUtil.logAndAppend("Milo-E", "************************************************",
				"ISyncEpub_copyFromV2PosAncModel(): model.getPositionModel().getSnippet() = ")
				.append(from.getPositionModel().getSnippet()).toString());
			Log.e("Milo-E", "************************************************");
		}
	}

	/**
	 * Copies the same five values that applyPosition reads back, in the opposite direction: index,
	 * title, score, limit and note go to index, elemId, startPos, endPos and remark.
	 */
	public static void copyToPosition(@NonNull PreferenceStore src, @NonNull PageSyncData target) {

		target.index = src.getIndex();
		target.elemId = src.getTitle();
		target.startPos = src.getScore();
		target.endPos = src.getLimit();
		target.remark = src.getNote();
	}

	/**
	 * 將 <code>PageSyncData</code> 的閱讀位置套用到 <code>PreferenceStore</code>。
	 */
	public static void applyPosition(@NonNull PreferenceStore target, @NonNull PageSyncData from) {

		target.setIndex(from.index);
		target.setTitle(from.elemId);
		target.setScore(from.startPos);
		target.setLimit(from.endPos);
		target.setNote(from.remark);
	}

	/**
	 * 比較 <code>PreferenceStore</code> 和 <code>PageSyncData</code> 資料是否有差異。
	 */
	public static boolean isDifferent(@NonNull PreferenceStore preferenceStore,
		@NonNull PageSyncData page) {

		// Compares the same five pairs that applyPosition and copyToPosition move.
		if (preferenceStore.getIndex() != page.index) {
			return true;
		}
		// String fields go through Objects.equals because either side can be null. Int
		// fields use plain !=. The first differing field returns early.
		if (!Objects.equals(preferenceStore.getTitle(), page.elemId)) {
			return true;
		}
		if (preferenceStore.getScore() != page.startPos) {
			return true;
		}
		if (preferenceStore.getLimit() != page.endPos) {
			return true;
		}
		return !Objects.equals(preferenceStore.getNote(), page.remark);
	}

	@NonNull
	public static String buildSyncKey(@NonNull String bookId, @NonNull String itemId) {

		// For example, bookId "abc" and itemId "updateTimestamp" give "abc_sync_updateTimestamp".
		return bookId + "_sync_" + itemId;
	}

	/**
	 * 將舊版的 Preferences 同步資料轉換到新版的 Preferences，包括
	 *
	 * 1. 最後同步時間戳記（一本書只有一個）
	 *
	 * 2. 閱讀位置（一本書只有一個）
	 *
	 * 3. 書籤、筆記、重點、獨立頁書籤（一本書各有一個）
	 *
	 * @param lendFormat 書籍檔案
	 * @param account 目前登入的使用者
	 */
	public static void convertV2Prefs(@NonNull AppContext application,
		@NonNull Book lendFormat, @NonNull AccountInfo account) {

		// 最後同步時間戳記
		try {
			// Step 1 reads one shared JSON map keyed by book id. Its text is parsed into a
			// HashMap. A parse failure keeps obj as the empty map, so no entry is found and
			// nothing changes.
			Type mapType = new TypeToken< HashMap<String, Object> >(){}.getType();
			Object obj = new HashMap<>();
			String preferenceText = application.getPrefs().getString("syn_update_stamps", null);
			if (preferenceText != null) {
				try {
					// If Gson returns null, the instanceof check below fails and only the else
					// branch logs.
					obj = application.gson.fromJson(preferenceText, mapType);
				}
				catch (Exception err) {
					// 解析失敗時忽略
				}
			}
			if (obj instanceof HashMap) {
				@SuppressWarnings("unchecked")
				Map<String, Object> infoMap = (HashMap<String, Object>) obj;
				// lendFormat must be a LibraryData.LendFormat. Here a wrong type is caught by the
				// outer catch, but the cast in step 2 is outside any try and would throw.
				LibraryData.LendFormat bookFile = (LibraryData.LendFormat) lendFormat;
				String bookId = String.valueOf(bookFile.getBookId());
				obj = infoMap.get(bookId);
				if (obj != null) {
					try {
						// A value whose text is not a plain long, such as "12.5", throws
						// NumberFormatException and leaves both the shared map and the new key
						// unchanged.
						long time = Long.valueOf(obj.toString());
						// The new per-book key is composeCacheName(account) +
						// "_sync_updateTimestamp". commit writes it synchronously.
						String prefsName = bookFile.composeCacheName(account);
						prefsName = buildSyncKey(prefsName, "updateTimestamp");
						application.getPrefs().edit().putLong(prefsName, time).commit();
						// The migrated entry is dropped from the shared map so the next call finds
						// nothing for this book. The map is saved back if other books remain, and
						// removed once it is empty.
						infoMap.remove(bookId);
						if (infoMap.size() > 0) {
							// 更新 Preferences
							application.putJson("syn_update_stamps", infoMap);
						}
						else {
							// 刪除 Preferences
							application.removePref("syn_update_stamps");
						}
					}
					catch (NumberFormatException err) {
						Log.e("Milo-E", "prvConvertV2PrefDataUpdateTimestamp(): e = " + err);
					}
				}
			}
			else {
				Log.e("Milo-E", "prvConvertV2PrefDataUpdateTimestamp(): !(obj instanceof HashMap)");
			}
		}
		catch (Exception err) {
			ErrorLogger.logWithException("prvConvertV2PrefDataUpdateTimestamp(): e = ", err, "Milo-E");
		}

		// 閱讀位置
		Type mapType = new TypeToken< HashMap<String, PositionAnchorModel> >(){}.getType();
		LibraryData.LendFormat bookFile = (LibraryData.LendFormat) lendFormat;
		String bookPrefKey = bookFile.composeCacheName(account);
		Object obj = application.loadJson(mapType, bookPrefKey, "s");
		String v2PrefKey = bookPrefKey + "s";
		boolean continuing = true;
		// A missing or empty map only deletes the old key and skips the rest of this step.
		if (obj == null) {
			application.removePref(v2PrefKey);
			continuing = false;
		}
		else {
			@SuppressWarnings("unchecked")
			Map<String, Object> v2Map = (HashMap<String, Object>) obj;
			if (v2Map.size() == 0) {
				Log.e("Milo-E", "prvConvertV2PrefDataProg(): v2PrefKey = " + v2PrefKey);
				Log.e("Milo-E", "prvConvertV2PrefDataProg(): v2Map.size() == 0");
				application.removePref(v2PrefKey);
				continuing = false;
			}
		}
		if (continuing) {
			ReadProgressBase progress = null;
			// Only EPUB_MOBILE and UDF have a progress type. Any other format logs, skips this
			// step and leaves the old key in place.
			switch (bookFile.formatType) {
				case "EPUB_MOBILE":
					progress = new LocationProgress(bookFile.itemId, null);
					break;
				case "UDF":
					progress = new PageProgress(bookFile.itemId, null);
					break;
				default:
					Log.e("Milo-E", "prvConvertV2PrefDataProg(): v2PrefKey = " + v2PrefKey);
					Log.e("Milo-E", "prvConvertV2PrefDataProg(): Unexpected bookFile.getFormat().");
					continuing = false;
			}
			if (continuing) {
				@SuppressWarnings("unchecked")
				PositionAnchorModel v2Model = (PositionAnchorModel) ((HashMap<String, Object>) obj).get(String.valueOf(bookFile.getBookId()));
				if (v2Model == null) {
					Log.e("Milo-E", "prvConvertV2PrefDataProg(): v2PrefKey = " + v2PrefKey);
					Log.e("Milo-E", "prvConvertV2PrefDataProg(): v2Model == null");
					application.removePref(v2PrefKey);
				}
				else {
					// A disabled model is only logged and is still migrated.
					if (v2Model.isDisabled()) {
						Log.e("Milo-E", "prvConvertV2PrefDataProg(): v2Model.isDisabled()");
					}
					// The new progress is saved before the old key is removed. If saveToPref
					// throws, the exception leaves this method, the old key stays, and the list
					// steps below do not run.
					progress.fromPositionModel(v2Model);
					progress.saveToPref(application, bookPrefKey);
					application.removePref(v2PrefKey);
				}
			}
		}

		// 書籤、筆記、重點、獨立頁書籤
		prvConvertV2ListPrefs(application, lendFormat, account, "b");
		prvConvertV2ListPrefs(application, lendFormat, account, "n");
		prvConvertV2ListPrefs(application, lendFormat, account, "l");
		prvConvertV2ListPrefs(application, lendFormat, account, "p");

		// 移除舊版殘留的 pages 資料
		bookPrefKey = ((LibraryData.LendFormat) lendFormat).composeCacheName(account);
		v2PrefKey = bookPrefKey + "pages";
		String timestampStamp = application.getPrefs().getString(v2PrefKey, null);
		if (timestampStamp != null) {
			Log.d("Milo-D", "prvConvertV2PrefDataProg(): bookPrefKey = " + bookPrefKey);
			Log.d("Milo-D", "prvConvertV2PrefDataProg(): v2PrefKey = " + v2PrefKey);
			application.removePref(v2PrefKey);
		}
	}

	/**
	 * Migrates one old list entry, bookPrefKey + syncType, into a new sync list chosen by format
	 * and type. The old key is removed on success, or when the old data is null or empty. An
	 * unknown type, an unsupported format or a failed cast returns early and keeps the old key.
	 */
	public static void prvConvertV2ListPrefs(@NonNull AppContext application,
		@NonNull Book lendFormat, @NonNull AccountInfo account, @NonNull String syncType) {

		LibraryData.LendFormat bookFile = (LibraryData.LendFormat) lendFormat;
		// Only an EPUB_MOBILE book with type "l", "n" or "p" stores its old data as a JSON list.
		// For example, ("EPUB_MOBILE", "n") parses as ArrayList, while ("EPUB_MOBILE", "b") and
		// ("UDF", "n") parse as HashMap.
		boolean denoteList = false;
		if (bookFile.formatType.equals("EPUB_MOBILE")) {
			switch (syncType) {
				case "l":
				case "n":
				case "p":
					denoteList = true;
					break;
				default:
					break;
			}
		}
		// ePub 的 l、n、p 資料以 List 儲存，其餘以 Map 儲存
		Type completeType = null;
		if (denoteList) {
			completeType = new TypeToken< ArrayList<PositionAnchorModel> >(){}.getType();
		}
		else {
			completeType = new TypeToken< HashMap<String, PositionAnchorModel> >(){}.getType();
		}
		String bookPrefKey = bookFile.composeCacheName(account);
		String v2PrefKey = bookPrefKey + syncType;
		Object obj = null;
		obj = application.loadJson(completeType, bookPrefKey, syncType);
		// A null result means nothing usable is stored, so the old key is simply removed.
		if (obj == null) {
			application.removePref(v2PrefKey);
		}
		else {
			BaseSyncList bookmarkList = null;
			// Picks the target list for each pair of type and format, covering four types times
			// two formats. Any other format leaves bookmarkList null and returns below.
			switch (syncType) {
				case "b":
					if (bookFile.formatType.equals("EPUB_MOBILE")) {
						bookmarkList = new AnchorSyncList(bookFile.itemId);
					}
					else if (bookFile.formatType.equals("UDF")) {
						bookmarkList = new PageSyncList(bookFile.itemId);
					}
					else {
						LogUtils.logMessage(new StringBuilder("prvGetBookmarkList(): Unexpected format <"),
							bookFile.formatType, ">", "Milo-E");
					}
					break;
				case "n":
					if (bookFile.formatType.equals("EPUB_MOBILE")) {
						bookmarkList = new EpubNoteList(bookFile.itemId);
					}
					else if (bookFile.formatType.equals("UDF")) {
						bookmarkList = new PageNoteList(bookFile.itemId);
					}
					else {
						LogUtils.logMessage(new StringBuilder("prvGetNoteList(): Unexpected format <"),
							bookFile.formatType, ">", "Milo-E");
					}
					break;
				case "l":
					if (bookFile.formatType.equals("EPUB_MOBILE")) {
						bookmarkList = new SyncPageList(bookFile.itemId);
					}
					else if (bookFile.formatType.equals("UDF")) {
						bookmarkList = new SyncLinePdfList(bookFile.itemId);
					}
					else {
						LogUtils.logMessage(new StringBuilder("prvGetLineList(): Unexpected format <"),
							bookFile.formatType, ">", "Milo-E");
					}
					break;
				case "p":
					if (bookFile.formatType.equals("EPUB_MOBILE")) {
						bookmarkList = new app.sync.model.PageSyncList(bookFile.itemId);
					}
					else if (bookFile.formatType.equals("UDF")) {
						bookmarkList = new LightPdfSyncList(bookFile.itemId);
					}
					else {
						LogUtils.logMessage(new StringBuilder("prvGetLightList(): Unexpected format <"),
							bookFile.formatType, ">", "Milo-E");
					}
					break;
				default:
					Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): Unexpected Sync-Type <" + syncType + ">");
					return;
			}
			if (bookmarkList == null) {
				Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): bookmarkList == null");
				return;
			}
			// The catch handles only an outer object that is not an ArrayList. An empty list
			// removes the old key and saves nothing.
			if (denoteList) {
				List<PositionAnchorModel> v2Model;
				try {
					v2Model = (ArrayList<PositionAnchorModel>)obj;
				}
				catch (ClassCastException err) {
					Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): e = " + err);
					return;
				}
				if (v2Model.size() == 0) {
					Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): v2PrefKey = " + v2PrefKey);
					Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): v2List.size() == 0");
					application.removePref(v2PrefKey);
					return;
				}
				bookmarkList.importFromV2Map(v2Model);
			}
			else {
				Map<String,PositionAnchorModel> v2Model;
				try {
					v2Model = (HashMap<String,PositionAnchorModel>)obj;
				}
				catch (ClassCastException err) {
					Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): e = " + err);
					return;
				}
				if (v2Model.size() == 0) {
					Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): v2PrefKey = " + v2PrefKey);
					Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): v2Map.size() == 0");
					application.removePref(v2PrefKey);
					return;
				}
				// Only the map's values are kept; the keys are dropped and the order follows
				// HashMap iteration.
				bookmarkList.importFromV2Map(new ArrayList<>(v2Model.values()));
			}
			// The new list is saved before the old key is removed, so an exception in saveToPref
			// keeps the old data.
			bookmarkList.saveToPref(application, bookPrefKey);
			application.removePref(v2PrefKey);
			switch (syncType) {
				case "b":
				case "l":
				case "n":
				case "p":
					// 忽略上面的四個
					break;
				default:
					Log.d("Milo-D", "prvConvertV2PrefDataWithSyncList(): syncList = " + bookmarkList);
					try {
						Log.d("Milo-D", "prvConvertV2PrefDataWithSyncList(): syncList.toJsonArray() = " + bookmarkList.toJsonArray());
					}
					catch (org.json.JSONException err) {
						Log.e("Milo-E", "prvConvertV2PrefDataWithSyncList(): e = " + err);
					}
					Log.d("Milo-D", "prvConvertV2PrefDataWithSyncList(): <" + bookFile.lendBook.bookId + "> done - oldPrefKey (" + v2PrefKey + ") => newPrefKey (" + bookmarkList.buildPrefKey(bookPrefKey) + ")");
			}
		}
	}

	// ***************
	// Helper Methods
	// ***************

	@NonNull
	public static String getCookieKey(@NonNull AppContext myApplication) {

		// 101: 2B 版 App
		if (myApplication.getAppType() == 101) {
			// The cookie header is built as name=value by the three request methods, e.g.
			// "2Bum2Tk=" + cookieValue for app type 101.
			Log.w("Milo-W", "SyncUtil.prvGetCookieKey(): app.getAppType() == AbsApp.APP_TYPE_2B");
			return "2Bum2Tk";
		}
		else {
			// Every app type other than 101 uses this cookie name.
			return "um2";
		}
	}

	/**
	 * Sends a sync GET for one record and returns the parsed BookItem. It returns null when the
	 * URL is malformed, the request or read throws, or the body does not parse. It does blocking
	 * network I/O.
	 */
	@Nullable
	@WorkerThread
	public static BookItem callSyncApi(@NonNull AppContext myApplication,
		@NonNull AccountInfo accountInfo, @NonNull SyncRecord syncRecord, @NonNull String syncType) {

		// Only these four free-text fields are URL-encoded. The sync id, type and timestamp text
		// are inserted as they are.
		final String startLocEncoded = ContextUtils.urlEncode(syncRecord.getStartLocation());
		final String endLocEncoded = ContextUtils.urlEncode(syncRecord.getEndLocation());
		final String bookContEncoded = ContextUtils.urlEncode(syncRecord.getBookContent());
		final String userContEncoded = ContextUtils.urlEncode(syncRecord.getUserContent());
		String requestPara = "action=sync&items_id=[itemsId]&s_id=[sId]&type=[type]&start_location=[startLoc]&end_location=[endLoc]&book_content=[bookCont]&user_content=[userCont]&timestamp=[timestamp]";
		// Each replace swaps every occurrence of its placeholder, in the order written.
		requestPara = requestPara.replace("[itemsId]", String.valueOf(syncRecord.type));
		requestPara = requestPara.replace("[sId]", syncRecord.syncId);
		requestPara = requestPara.replace("[type]", syncType);
		requestPara = requestPara.replace("[startLoc]", startLocEncoded);
		requestPara = requestPara.replace("[endLoc]", endLocEncoded);
		requestPara = requestPara.replace("[bookCont]", bookContEncoded);
		requestPara = requestPara.replace("[userCont]", userContEncoded);
		requestPara = requestPara.replace("[timestamp]", syncRecord.getTimestampSecondsText());
		boolean verboseLog = true;
		// Full request and response logging is off for "b", "l", "n", "p" and "s". Any other type
		// logs the parameters, the book content and the whole response.
		switch (syncType) {
			case "b":
			case "l":
			case "n":
			case "p":
			case "s":
				verboseLog = false;
		}

		BookItem result = null;

		// The cookie always has a value, even when cookieValue is null, because concatenation
		// yields "null".
		String cookieKey = getCookieKey(myApplication);
		String cookie = cookieKey + "=" + accountInfo.cookieValue;
		String url = "https://api.example/Reading2CAPI/MobileSync?" + requestPara;

		// Head
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 0, 1, 0, 0);
		cal.getTime(); //..無夾帶「IfModifiedSince」
		String cont = null;
		URL mUrl = null;
		try {
			// A malformed URL leaves mUrl null, so no request is sent and the method returns null.
			mUrl = new URL(url);
		}
		catch (MalformedURLException e1) {
			Log.e("Milo-E", "HttpGet.exec(): e = " + e1);
		}
		if (mUrl != null) {
			try {
				// The connection is wrapped by Firebase Performance monitoring before the cookie
				// and the TLS socket factory are set.
				HttpURLConnection connection =
					(HttpURLConnection)FirebasePerfUrlConnection.instrument(mUrl.openConnection());
				if (cookie != null) {
					connection.setRequestProperty("Cookie", cookie);
				}
				if (connection instanceof HttpsURLConnection) {
					SSLSocketFactory sslSocketFactory = ContextUtils.createTlsSocketFactory(false);
					((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
				}
				try {
					// HttpURLConnection.getInputStream throws for HTTP error statuses such as 404
					// or 500, so those end in the catch with cont null. disconnect runs whether or
					// not the read succeeds.
					cont = ContextUtils.inputStreamToString(connection.getInputStream());
				}
				finally {
					connection.disconnect();
				}
			}
			catch (Exception e) {
				// Any failure while connecting or reading is logged, and the method returns null.
				ErrorLogger.logWithException("HttpGet.exec(): e = ", e, "Milo-E");
				cont = null;
			}
		}

		if (verboseLog) {
			Log.d("Milo-D", "================================================");
			Log.d("Milo-D", "prvApiSyncXXX(): para = " + requestPara);
			Log.d("Milo-D", "prvApiSyncXXX(): sync.getNonNullBookCont() = " + syncRecord.getBookContent());
			Log.d("Milo-D", "prvApiSyncXXX(): cont = " + cont);
			Log.d("Milo-D", "================================================");
		}

		if (cont == null) {
			LogHelper.logError("Milo-E", "prvApiSyncXXX(): cont == null", "prvApiSyncXXX(): para = ", requestPara, "Milo-E");
			return result;
		}

		BookItem item = new BookItem();
		// A body that fails to parse is logged with the full request parameters, and the method
		// returns null rather than a partly filled item.
		if (!item.fromJsonCont(cont)) {
			Log.e("Milo-E", "prvApiSyncXXX(): !result.fromJsonCont(cont)");
			Log.e("Milo-E", "prvApiSyncXXX(): cont = " + cont);
			Log.e("Milo-E", "prvApiSyncXXX(): para = " + requestPara);
			return result;
		}
		result = item;

		return result;
	}

	/**
	 * Same request path as callSyncApi with action=select, returning an Account or null. For
	 * example, itemsId 42, lastTimestamp 0 and type "b" give
	 * "action=select&items_id=42&s_id=&type=b&lastupdate_time=0".
	 */
	@Nullable
	@WorkerThread
	public static Account callSelectApi(@NonNull AppContext myApplication,
		@NonNull AccountInfo accountInfo, int itemsId, long lastTimestamp, @NonNull String syncType) {

		// s_id is always sent empty for select.
		final String sId = "";
		String requestPara = "action=select&items_id=[itemsId]&s_id=[sId]&type=[type]&lastupdate_time=[lastUpdateTime]";
		requestPara = requestPara.replace("[itemsId]", String.valueOf(itemsId));
		requestPara = requestPara.replace("[sId]", sId);
		requestPara = requestPara.replace("[type]", syncType);
		requestPara = requestPara.replace("[lastUpdateTime]", String.valueOf(lastTimestamp));
		// Same quiet-type rule as callSyncApi: only types outside b, l, n, p and s log the
		// parameters and body.
		boolean verboseLog = true;
		switch (syncType) {
			case "b":
			case "l":
			case "n":
			case "p":
			case "s":
				verboseLog = false;
		}

		Account result = null;

		String cookieKey = getCookieKey(myApplication);
		String cookie = cookieKey + "=" + accountInfo.cookieValue;
		String url = "https://api.example/Reading2CAPI/MobileSync?" + requestPara;

		// Head
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 0, 1, 0, 0);
		cal.getTime(); //..無夾帶「IfModifiedSince」

		String cont = null;
		URL mUrl = null;
		try {
			mUrl = new URL(url);
		}
		catch (MalformedURLException e1) {
			Log.e("Milo-E", "HttpGet.exec(): e = " + e1);
		}
		if (mUrl != null) {
			try {
				HttpURLConnection connection =
					(HttpURLConnection)FirebasePerfUrlConnection.instrument(mUrl.openConnection());
				if (cookie != null) {
					connection.setRequestProperty("Cookie", cookie);
				}
				if (connection instanceof HttpsURLConnection) {
					SSLSocketFactory sslSocketFactory = ContextUtils.createTlsSocketFactory(false);
					((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
				}
				try {
					// HTTP error statuses throw here and end as a null result.
					cont = ContextUtils.inputStreamToString(connection.getInputStream());
				}
				finally {
					connection.disconnect();
				}
			}
			catch (Exception e) {
				ErrorLogger.logWithException("HttpGet.exec(): e = ", e, "Milo-E");
				cont = null;
			}
		}

		if (verboseLog) {
			Log.d("Milo-D", "================================================");
			Log.d("Milo-D", "prvApiSelXXX(): para = " + requestPara);
			Log.d("Milo-D", "prvApiSelXXX(): cont = " + cont);
			Log.d("Milo-D", "================================================");
		}

		if (cont == null) {
			LogHelper.logError("Milo-E", "prvApiSelXXX(): cont == null", "prvApiSelXXX(): para = ", requestPara, "Milo-E");
			return result;
		}

		Account item = new Account();
		// Parse failure returns null and logs both the body and the parameters.
		if (!item.fromJsonCont(cont)) {
			Log.e("Milo-E", "prvApiSelXXX(): !result.fromJsonCont(cont)");
			Log.e("Milo-E", "prvApiSelXXX(): cont = " + cont);
			Log.e("Milo-E", "prvApiSelXXX(): para = " + requestPara);
			return result;
		}
		result = item;

		return result;
	}

	/**
	 * Same request path with action=delete, returning a SyncResponse or null. Only the record's id
	 * fields, the type and the timestamp are sent; no location or content fields are included.
	 */
	@Nullable
	@WorkerThread
	public static SyncResponse callDeleteApi(@NonNull AppContext myApplication,
		@NonNull AccountInfo accountInfo, @NonNull SyncRecord syncRecord, @NonNull String syncType) {

		// For example, record type 7, syncId "s1", type "n" and timestamp text "1700" give
		// "action=delete&items_id=7&s_id=s1&type=n&timestamp=1700".
		String requestPara = "action=delete&items_id=[itemsId]&s_id=[sId]&type=[type]&timestamp=[timestamp]";
		requestPara = requestPara.replace("[itemsId]", String.valueOf(syncRecord.type));
		requestPara = requestPara.replace("[sId]", syncRecord.syncId);
		requestPara = requestPara.replace("[type]", syncType);
		requestPara = requestPara.replace("[timestamp]", syncRecord.getTimestampSecondsText());
		boolean verboseLog = true;
		switch (syncType) {
			case "b":
			case "l":
			case "n":
			case "p":
			case "s":
				verboseLog = false;
		}

		SyncResponse result = null;

		String cookieKey = getCookieKey(myApplication);
		String cookie = cookieKey + "=" + accountInfo.cookieValue;
		String url = "https://api.example/Reading2CAPI/MobileSync?" + requestPara;

		// Head
		Calendar cal = Calendar.getInstance();
		cal.set(2000, 0, 1, 0, 0);
		cal.getTime(); //..無夾帶「IfModifiedSince」

		String cont = null;
		URL mUrl = null;
		try {
			mUrl = new URL(url);
		}
		catch (MalformedURLException e1) {
			Log.e("Milo-E", "HttpGet.exec(): e = " + e1);
		}
		if (mUrl != null) {
			try {
				HttpURLConnection connection =
					(HttpURLConnection)FirebasePerfUrlConnection.instrument(mUrl.openConnection());
				if (cookie != null) {
					connection.setRequestProperty("Cookie", cookie);
				}
				if (connection instanceof HttpsURLConnection) {
					SSLSocketFactory sslSocketFactory = ContextUtils.createTlsSocketFactory(false);
					((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
				}
				try {
					// HTTP error statuses throw from getInputStream and lead to the null return
					// below.
					cont = ContextUtils.inputStreamToString(connection.getInputStream());
				}
				finally {
					connection.disconnect();
				}
			}
			catch (Exception e) {
				ErrorLogger.logWithException("HttpGet.exec(): e = ", e, "Milo-E");
				cont = null;
			}
		}

		if (verboseLog) {
			Log.d("Milo-D", "================================================");
			Log.d("Milo-D", "prvApiDelXXX(): para = " + requestPara);
			Log.d("Milo-D", "prvApiDelXXX(): cont = " + cont);
			Log.d("Milo-D", "================================================");
		}

		// Null means no usable response. A non-null SyncResponse only means its JSON was parsed.
		if (cont == null) {
			LogHelper.logError("Milo-E", "prvApiDelXXX(): cont == null", "prvApiDelXXX(): para = ", requestPara, "Milo-E");
			return result;
		}

		SyncResponse item = new SyncResponse();
		if (!item.fromJsonCont(cont)) {
			Log.e("Milo-E", "prvApiDelXXX(): !result.fromJsonCont(cont)");
			Log.e("Milo-E", "prvApiDelXXX(): cont = " + cont);
			Log.e("Milo-E", "prvApiDelXXX(): para = " + requestPara);
			return result;
		}
		result = item;

		return result;
	}

	public static void sendNotesByEmail(@NonNull Activity activity,
		@NonNull String bookName, @NonNull BaseSyncList accordList)
	{
		// The active items are sorted in place by AbsSyncItem.ComparatorPage before their text is
		// joined.
		List activeItems = accordList.getActiveItems();
		// 依照頁碼排序
		Collections.sort(activeItems, new AbsSyncItem.ComparatorPage());
		StringBuilder builder = new StringBuilder("");
		// Each element must be a SyncItem, or this loop throws ClassCastException. The describe()
		// texts are joined with no separator.
		for (SyncItem item : (List<SyncItem>) activeItems) {
			builder.append(item.describe());
		}
		// When there are no active items, or every description is empty, no intent is sent.
		if (builder.length() > 0) {
			String bodys = builder.toString();
			String subjects = "書名：" + bookName;

			// ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps and leaves
			// the recipient blank. startActivity throws ActivityNotFoundException when no app
			// handles it.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjects);
			emailIntent.putExtra(Intent.EXTRA_TEXT, bodys);
			activity.startActivity(emailIntent);
		}
	}
}
