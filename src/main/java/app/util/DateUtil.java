package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the app and its web API: "yyyy-MM-dd HH:mm:ss" (24-hour clock).
 */
public final class DateUtil {
	@NonNull
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The shared formatter and its parser. A text that does not parse gives null.
	 */
	public static class DateFormatSet {
		@NonNull
		public final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);

		@Nullable
		public synchronized Date parse(@Nullable String text) {
			if (text == null) {
				return null;
			}
			try {
				return dateFormat.parse(text);
			} catch (ParseException e) {
				return null;
			}
		}
	}

	/**
	 * The calendar date of a moment; month counts from 0, as in Calendar.
	 */
	public static class DateParts {
		public int year;
		public int month;
		public int day;
	}

	@NonNull
	public static DateParts toParts(@NonNull Date date) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		final DateParts parts = new DateParts();
		parts.year = cal.get(Calendar.YEAR);
		parts.month = cal.get(Calendar.MONTH);
		parts.day = cal.get(Calendar.DAY_OF_MONTH);
		return parts;
	}

	/**
	 * Null when the text is null or does not match the pattern.
	 */
	@Nullable
	public static Date parseDate(@Nullable String text, @NonNull String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	private DateUtil() {
	}
}
