/*
 * Maps a book-detail JSON response onto one BookDetailInfo and supplies a comparator that ranks
 * format names. processObject hands the whole response object to info.fromJson, which fills the
 * inherited BookInfo fields first and then the detail fields.
 */
package app.library2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonResponse;
import app.ui2.DialogUtils;
import app.util4.StringHelper;

public class BookDetail extends JsonResponse implements Serializable {
	/**
	 * Final and created eagerly, so info is never null; a parse fills this same object in place
	 * rather than replacing it.
	 */
	@NonNull
	public final BookDetailInfo info = new BookDetailInfo();

	public BookDetail() {
		super(1);
	}

	@Override
	public void processObject(@NonNull JSONObject jo) throws JSONException {
		info.fromJson(jo);
	}

	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(status, message, info);
	}

	/* ***** *\
	\* ***** */

	public static class BookDetailInfo extends BookInfo implements DialogUtils.CoverStyle {
		public String description;				// 書籍說明。
		public String description2;
		public String authData;
		public String classify;
		public String publishDate;
		public String sort;						// 資料類別。
		@NonNull
		public List<String> tags	= new ArrayList<>();
		public String list;						// 分類名稱。
		public String lang;						// 書籍語言。
		public String issuePeriod;
		public String mainCategory;
		public String subCategory;
		@NonNull
		public String media			= "";

		@Override
		public String getLabel() {
			return sort;
		}

		/** For debugging purpose. */
		@Override
		@NonNull
		public String toString() {
			return StringHelper.arrayToString(bookName, bookId, description, list);
		}

		@Override
		public void fromJson(@NonNull JSONObject jo) throws JSONException {
			// Base fields are read first, so a JSONException there stops the parse before any
			// detail field changes.
			super.fromJson(jo);

			// getString throws JSONException when a key is absent, so each key read this way is
			// required; media is read with optString and falls back to "N".
			description = jo.getString("description");
			description2 = jo.getString("description2");
			authData = jo.getString("auth_data");
			classify = jo.getString("classify");
			publishDate = jo.getString("publishdate");
			sort = jo.getString("sort");
			tags = parseFormats(jo);
			list = jo.getString("list");
			lang = jo.getString("lang");
			issuePeriod = jo.getString("issueperiod");
			mainCategory = jo.getString("mainCategory");
			subCategory = jo.getString("subCategory");
			media = jo.optString("media", "N");
		}
	}

	/* ********** *\
	\* ********** */

	/**
	 * Orders format names: EPUB first, then PDF, then everything else.
	 */
	public static class BookFormatComparator implements Comparator {
		/**
		 * A lower rank sorts first: EPUB is 1, PDF is 2, and null or any other name is 9. Matching
		 * is exact and case-sensitive, so "pdf" ranks 9.
		 */
		public final int formatRank(@Nullable String s) {
			if (s == null) { return 9; }
			switch (s) {
				case "PDF":
					return 2;
				case "EPUB":
					return 1;
			}
			return 9;
		}

		@Override
		public int compare(Object a1, Object a2) {
			String s1 = (String) a1;
			String s2 = (String) a2;
			// Compares ranks only, so two names of equal rank give 0. For example, sorting ["TXT",
			// "PDF", "EPUB"] yields EPUB, PDF, TXT. A non-String element throws ClassCastException
			// at the casts above.
			return Integer.valueOf(formatRank(s1)).compareTo(formatRank(s2));
		}
	}
}
