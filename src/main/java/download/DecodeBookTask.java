/*
 * Prepares a borrowed book for reading on a background thread, then reports back on the main
 * thread. doInBackground first gets the license: it reads and decodes the license file when one
 * exists, fetches it when online, and skips it for unlimited books. It then pulls the key out of
 * the license file and stores it on the book. A "UDF" book is decrypted with that key; any other
 * book is unzipped into its unpack folder. onPostExecute then opens the book through the callback,
 * or shows an error that tells an expired loan apart from other failures. licenseData is written
 * in the background step and read in onPostExecute.
 */
package download;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.galmebex.dp.books.lib.android.R;
import com.galmebex.readlib.v3.model.shelf.AbsShelfBook;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import app.common.ContextUtils;
import app.util.AppUtils;
import app.util.DateUtil;
import app.files.FileUtils;
import app.files.ZipManager;
import app.library2.LibraryData;
import app.license.LicenseLoader;
import app.model.account.LogEntry;
import app.model3.Book;
import app.model3.Callback;
import app.net.json.OperationResult;
import app.util3.AppContext;


/**
 * 書籍解碼 Task
 */
public class DecodeBookTask extends AsyncTask<BookSession, Integer, DecodeBookTask.DecodeResult> {

	//==============================================
	// result object
	//----------------------------------------------

	public static class DecodeResult extends OperationResult {
		/**
		 * Set only by the success constructor; onPostExecute opens the book from it.
		 */
		@Nullable
		public BookSession params;

		public DecodeResult(boolean isSuccess, String errMsg) {
			super(isSuccess, errMsg);
		}
		public DecodeResult(boolean isSuccess, BookSession bookSession) {
			super(isSuccess);
			params = bookSession;
		}
	}

	//==============================================
	// reference object
	//----------------------------------------------

	@NonNull
	public final WeakReference<DecodeCallback> callbackRef;

	/**
	 * The shelf book passed to openBook along with the decoded book when decoding succeeds.
	 */
	@NonNull
	public final AbsShelfBook<?> book;

	//==============================================
	// object
	//----------------------------------------------

	@NonNull
	public final Callback logger = new DecodeLogListener();

	/**
	 * Filled in doInBackground and read in onPostExecute to decide whether a failure was a lapsed
	 * loan period. It stays null for unlimited books and when no license could be obtained.
	 */
	@SuppressWarnings("WeakerAccess")
	@Nullable
	public LogEntry licenseData;

	//==============================================
	// Constructors
	//----------------------------------------------

	public DecodeBookTask(
			@NonNull AbsShelfBook<?> book,
			@NonNull final DecodeCallback callback) {
		this.book = book;
		this.callbackRef = new WeakReference<>(callback);
	}

	//==============================================
	// interface: callback
	//----------------------------------------------

	public interface DecodeCallback {

		@Nullable
		AppContext getApp();
		@Nullable String getString2(@StringRes int id, Object... args);

		void openBook(@NonNull Book book, @NonNull AbsShelfBook<?> shelfBook);
		void showError(@Nullable String errMsg);
	}

	//==============================================
	// Override functions
	//----------------------------------------------

	/**
	 * 背景執行
	 */
	@Override
	public DecodeResult doInBackground(BookSession... param) {
    	// Only the first session is used; execute must be given at least one.
    	final BookSession para = param[0];
		logger.accept("//===========================================");
		logger.accept("AsyncDecodeBook.doInBackground(): Start");
		// Stops early if the callback has already been collected, because getApp and getString2
		// are needed later.
		final DecodeCallback caller = callbackRef.get();
		if (caller == null) {
			Log.e("Dev-E", "AsyncDecodeBook.doInBackground(): caller == null");
			return new DecodeResult(false, "AsyncDecodeBook.doInBackground(): caller == null");
		}

		logger.accept("AsyncDecodeBook.doInBackground(): para.composeLicenseFilePath() = " + para.getSecondaryPath());
		final File licenseFile = new File(para.getSecondaryPath());
		try {
			// 當 License 檔案存在時
			if (licenseFile.exists()) {
				logger.accept("AsyncDecodeBook.doInBackground(): licenseFile.exists()");

				Objects.requireNonNull(para.app);
				final String content = FileUtils.readFile(para.getSecondaryPath()); // 讀取 License 檔案
				licenseData = LicenseLoader.instance.loadLicense(para, content); // 解碼
			// 當 License 檔案不存在時
			} else {
				// 若網路可使用
				if (ContextUtils.isNetworkAvailable(para.app)) {
					logger.accept("AsyncDecodeBook.doInBackground(): !licenseFile.exists()");
					logger.accept("AsyncDecodeBook.doInBackground(): Utility.checkNetworkStatus(mGlobal)");
					// 下載 License 檔案
					if (((LibraryData.LendFormat) para.book).isUnlimited()) {
						licenseData = null;
					} else {
						licenseData = BookFiles.fetchWaitPhoneLicense(para);
					}
				// 當網路不可使用時
				} else {
					if (!((LibraryData.LendFormat) para.book).isUnlimited()) {
						logger.accept("AsyncDecodeBook.doInBackground(): !licenseFile.exists() && !Utility.checkNetworkStatus(mGlobal)");
						return new DecodeResult(false, "AsyncDecodeBook.doInBackground(): !licenseFile.exists() && !Utility.checkNetworkStatus(mGlobal)");
					}
				}
			}
			logger.accept("AsyncDecodeBook.doInBackground(): mLicenseData = " + licenseData);

			// Unlimited books always get a null key here. A license book whose key cannot be read
			// fails in the check below.
			String key = getLicenseKey(para);

			// 若 License 可使用
			if (key != null && licenseData != null) {
				// 當下載下來的內容 與 License 的 Key 值不同時
				if (!key.equals(licenseData.timestamp)) {
					Log.e("Dev-E", "AsyncDecodeBook.doInBackground(): !key.equals(mLicenseData.getKey())");
				}
			}

			logger.accept("AsyncDecodeBook.doInBackground(): key " + (key != null ? "found" : "== null"));

			// 當無 Key 或 License Data 時
			if (key == null || licenseData == null) {
				if (!((LibraryData.LendFormat) para.book).isUnlimited()) {
					logger.accept("AsyncDecodeBook.doInBackground(): key == null || mLicenseData == null");
					return new DecodeResult(false, "AsyncDecodeBook.doInBackground(): key == null || mLicenseData == null");
				} else {
					logger.accept("AsyncDecodeBook.doInBackground(): para.getBookFile().isTest()");
				}
			}

			// The key is written into localPath on the shared book object, which later goes to
			// openBook through the session.
			if (key != null) {
				((LibraryData.LendFormat) para.book).localPath = key;
			}

			if (((LibraryData.LendFormat) para.book).formatType.equals("UDF")) {
				logger.accept("AsyncDecodeBook.doInBackground(): para.getFormat().equalEx(AbsApp.FORMAT_PDF)");
				AppContext app = caller.getApp();
                if (app == null) {
					Log.e("Dev-E", "AsyncDecodeBook.doInBackground(): app == null");
                    return new DecodeResult(false, "AsyncDecodeBook.doInBackground(): app == null");
                }
				boolean isDecrypted = false;
				// Decrypts into one fixed file name in the app's private files directory, not into
				// a per-book path.
				String decryptPath = app.getFileStreamPath(".magic.dc").getAbsolutePath();
				final String filePath = para.getPrimaryPath();
				try {
					AppUtils.decryptFile(filePath, key, decryptPath);
					isDecrypted = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				logger.accept("AsyncDecodeBook.doInBackground(): isDecrypted = " + isDecrypted);
				if (isDecrypted) {
					logger.accept("AsyncDecodeBook.doInBackground(): return " + decryptPath);
					// The result carries the session and not decryptPath, so the reader must find
					// the decrypted file by that same fixed name.
					return new DecodeResult(true, para);
				} else {
					String errMsg = caller.getString2(R.string.open_error);
					return new DecodeResult(false, errMsg);
				}
			} else {
				logger.accept("AsyncDecodeBook.doInBackground(): Util.unzipEpubFile()");

				Objects.requireNonNull(para.book);

				// 解開 Epub 檔
				File file = null;
				final File zipFile = new File(para.getPrimaryPath());
				final String filePath = BookFiles.getUnpackEpubFolderPath2(para.app, para.account, para.book);
				// When no unpack folder path can be built, nothing is unzipped, yet the result
				// below is still a success.
				if (filePath != null) {
					file = new File(filePath);
					if (!file.exists()) {
						StringBuffer errMsg = new StringBuffer();
						// A failure to create the folder is only logged; the unzip is still
						// attempted.
						if (!ContextUtils.createFolder(file.getAbsolutePath(), errMsg)) {
							Log.e("Dev-E", "unzipEpubFile(): " + errMsg);
						}
					}

					final ZipManager zipManager = new ZipManager();
					zipManager.unzipFile(zipFile, file);
				}

				if (file != null) {
					logger.accept("AsyncDecodeBook.doInBackground(): file.getAbsolutePath() = " + file.getAbsolutePath());
				} else {
					logger.accept("AsyncDecodeBook.doInBackground(): file == null");
				}

				return new DecodeResult(true, para);
			}
		} catch (IOException e) {
			String errMsg = "AsyncDecodeBook.doInBackground(): e = " + e;
			Log.e("Dev-E", errMsg);
			logger.accept(errMsg);
			return new DecodeResult(false, errMsg);
		}
    }

	@Override
	public void onPostExecute(DecodeResult result) {
		logger.accept("AsyncDecodeBook.onPostExecute(): result.isSuccess() = " + result.success);
		logger.accept("AsyncDecodeBook.onPostExecute(): result.getErrMsg() = " + result.message);
		final DecodeCallback caller = callbackRef.get();
		if (caller == null) {
			return;
		}

		if (!result.success) {
			// Stays true when there is no license data, so such failures are reported as a plain
			// open error.
			boolean onTime = true;
			if (licenseData != null) {

				// The current time is formatted in this pattern and then parsed back with the
				// license's own dateFormat, so all three calendars are built the same way. If that
				// parse fails, the loan is treated as expired.
				final String nowDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				final DateUtil.DateFormatSet dateFormatSet = AppContext.dateFormatter;
				String nowDate2 = dateFormatSet.dateFormat.format(new Date());
				// The app-wide formatter's string is only compared for logging; it does not affect
				// the result.
				if (!nowDate2.equals(nowDate)) {
					Log.e("Dev-E", "isOnTime(): !nowDate2.equals(nowDate)");
					Log.e("Dev-E", "isOnTime(): nowDate = " + nowDate);
					Log.e("Dev-E", "isOnTime(): nowDate2 = " + nowDate2);
				}
				final Calendar calendarBefore = Calendar.getInstance();
				final Calendar calendarAfter = Calendar.getInstance();
				final Calendar calendarNow = Calendar.getInstance();
				try {
					calendarBefore.setTime(licenseData.dateFormat.parse(licenseData.summary));
					calendarAfter.setTime(licenseData.dateFormat.parse(licenseData.detail));
					calendarNow.setTime(licenseData.dateFormat.parse(nowDate));
				} catch (ParseException e) {
					Log.e("Dev-E", "isOnTime(): e = " + e);
					onTime = false;
				}
				if (onTime) {
					// The loan counts as current only when the start (summary) is not after now
					// and now is not after the end (detail). A start one hour ahead, or an end one
					// hour past, both give the expired message.
					int resultBefore = calendarBefore.compareTo(calendarNow);
					if (resultBefore > 0) {
						Log.e("Dev-E", "isOnTime(): resultBefore > 0");
						onTime = false;
					} else {
						int resultAfter = calendarNow.compareTo(calendarAfter);
						if (resultAfter > 0) {
							Log.e("Dev-E", "isOnTime(): resultAfter > 0");
							onTime = false;
						}
					}
				}
			}

			String errMsg;
			if (!onTime) {
				logger.accept("AsyncDecodeBook.onPostExecute(): !licenseData.isOnTime()");
				errMsg = caller.getString2(R.string.books_loan_expired);
			} else {
				String msg = caller.getString2(R.string.open_error);
				logger.accept("AsyncDecodeBook.onPostExecute(): " + msg);
				errMsg = msg;
			}

			caller.showError(errMsg);
		} else {
			logger.accept("AsyncDecodeBook.onPostExecute(): result.isSuccess()");

			// A success result without a session opens nothing and shows no error.
			if (result.params != null) {
				caller.openBook(result.params.book, book);
			}
		}
		logger.accept("AsyncDecodeBook.onPostExecute(): End");
	}

	//==============================================
	// license key
	//----------------------------------------------

	@Nullable
	private static String getLicenseKey(@NonNull BookSession para) {
		// Unlimited books have no license key.
		if (((LibraryData.LendFormat) para.book).isUnlimited()) {
			return null;
		}
		try {
			// Reads the license file again and takes the text between the first "<key>" and
			// "</key>". The + 5 skips the opening tag: in "<a><key>K1</key>" the start is 3 + 5 =
			// 8 and the end is 10, giving "K1". A missing "</key>" makes substring throw, and null
			// is returned.
			final String content = app.util3.AppUtils.decodeLicense2(para, FileUtils.readFile(para.getSecondaryPath()));
			return content.substring(content.indexOf("<key>") + 5, content.indexOf("</key>"));
		} catch (StringIndexOutOfBoundsException | IOException e) {
			Log.e("Dev-E", "getLicenseKey(): e = " + e);
			return null;
		}
	}

	//==============================================
	// object class: 紀錄 log
	//----------------------------------------------

	public class DecodeLogListener implements Callback {

		@Override
		public void accept(@NonNull String message) {

			// Called for every log message. It only looks up the callback and calls getApp; the
			// message text is not used here.
			final DecodeCallback caller = callbackRef.get();
			if (caller == null) {
				return;
			}

			caller.getApp();
		}
	}
}
