package reading.store;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.AppContext;

import app.util4.StringHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 呼叫 API 時，其結果要快取儲存的資料物件。<br />
 * The data object stored for caching API calling results.
 */
public class RegistrationRecord {

	/** 此 API 記錄的基本資料集。此欄位不可為 null。<br />The data set of the API record. Cannot be null for this field. */
	@NonNull
	public String prefKey = "";

	/** API 註冊日期字串。<br />The registration date in string format for this API. */
	@Nullable
	public String regDate;

	/**
	 * 判定此物件有效，亦即資料尚未過期，需要使用快取的內容。<br />
	 * Determine the object is valid (not expired) so that we still need to use its cached content.
	 * @param offset        The date offset of the validation period.
	 * @param isDebugMode   Whether to output the debug messages.
	 * @return True if the cached content is not expired; false for an expired one.
	 */
	public boolean isActive(@NonNull DateOffset offset, boolean isDebugMode) {
		int calendarField = offset.calendarField;
		int amount = offset.amount;
		if (isDebugMode) {
			Log.d("Dana-D", "================================================");
		}
		// expDate stays null unless the offset can be applied to a parsed registration date.
		Date curDate = new Date(), regDate = null, expDate = null;
		if (this.regDate != null) {
			regDate = AppContext.dateFormatter.parse(this.regDate);
		}
		boolean result = false;
		// A null stored date gives a null regDate here, and the record counts as expired.
		if (regDate == null) {
			Log.e("Dana-E", "checkTime(): regDate == null (mRegDate = " + this.regDate + ")");
		} else {
			// Expiry is the registration time plus the offset. For example, registration on the
			// 10th with DateOffset(Calendar.DAY_OF_MONTH, 7) expires on the 17th at the same time
			// of day.
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(regDate);
				cal.add(calendarField, amount);
				expDate = cal.getTime();
			} catch (IllegalArgumentException e) {}
			if (isDebugMode) {
				Log.d("Dana-D", "checkTime(): curDate = " + AppContext.dateFormatter.dateFormat.format(curDate));
				Log.d("Dana-D", "checkTime(): regDate = " + AppContext.dateFormatter.dateFormat.format(regDate));
				if (expDate != null) {
					Log.d("Dana-D", "checkTime(): expDate = " + AppContext.dateFormatter.dateFormat.format(expDate));
				} else {
					Log.d("Dana-D", "checkTime(): expDate == null");
				}
				Log.d("Dana-D", "checkTime(): return " + (curDate.compareTo(expDate) < 0));
			}
			// The record is active strictly before expDate; at the exact expiry instant it already
			// counts as expired.
			if (curDate.compareTo(expDate) < 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 回傳含識別符及註冊日期的字串。<br />
	 * Return a string containing API id and registration date.
	 */
	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(prefKey, regDate);
	}

	/** The description of offset from a date. */
	public static class DateOffset {
		/**
		 * calendarField must be a Calendar field constant. A negative amount moves the expiry
		 * before the registration date.
		 */
		public int calendarField, amount;

		/**
		 * 建構子。<br />
		 * The constructor.
		 * @param calendarField A constant from {@link Calendar}.
		 * @param amount        The number of time units to offset.
		 */
		public DateOffset(int calendarField, int amount) {
			this.calendarField = calendarField;
			this.amount = amount;
		}
	}
}
