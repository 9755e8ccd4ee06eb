/*
 * Parses a library response into four collections: logout strings, bookings, lends and favorites,
 * where each entry carries a uid and a list of books. processObject reads them from fixed keys.
 * filterBy then drops entries whose uid the given LibraryList does not contain, and dump logs
 * everything. Each lent book keeps a reference to its entry, so while parsing it can resolve the
 * entry's account through AppContext and convert stored preferences for each of its formats.
 * LendFormat derives file, folder and cache paths for one format of a lent book.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.model.account.AccountInfo;
import app.util3.AppContext;
import app.util4.StringHelper;
import reader.sync.SyncUtil;
import app.library.LibraryList;
import app.ui2.DialogUtils;
import download.BookFiles;
import app.model3.Book;

public class LibraryData extends JsonResponse implements Serializable
{
	@NonNull
	public final LogoutList logoutList = new LogoutList();
	@NonNull
	public final BookingList bookings = new BookingList();
	@NonNull
	public final LendList lends = new LendList();
	@NonNull
	public final FavoriteList favorites = new FavoriteList();

	public LibraryData()
	{
		super(1);
	}

	@Override
	public void processObject(@NonNull final JSONObject obj) throws JSONException
	{
		// The logout list is optional, but "booking", "lend" and "favorite" are required arrays. A
		// missing one throws JSONException, and the lists after it are not parsed.
		this.logoutList.loadFrom(obj);
		this.bookings.fromJsonArray(obj.getJSONArray("booking"));
		this.lends.fromJsonArray(obj.getJSONArray("lend"));
		this.favorites.fromJsonArray(obj.getJSONArray("favorite"));
	}

	/**
	 * Keep only the entries whose library uid is accepted by <code>lib</code>
	 *
	 * @param lib
	 * 		The filter deciding which entries are kept
	 */
	public void filterBy(@NonNull final LibraryList lib)
	{
		{
			// Each list is rebuilt in place: matching entries are copied to a temporary list, then
			// the original is cleared and refilled. The final field therefore keeps the same list
			// object for anyone holding it. Relative order is preserved; for example, uids A, B, C
			// with only A and C accepted leave A, C.
			final	BookingList	prev = this.bookings;
			final	BookingList next = new BookingList();

			for (final	Object item: prev)
			{
				final	BookingEntry bkg = (BookingEntry) item;
				// Bookings are matched on libUid, while lends and favorites are matched on their
				// uid field.
				if (lib.containsUid(bkg.libUid))  next.add(bkg);
			}

			prev.clear();
			prev.addAll(next);
		}
		{
			final	LendList	prev = this.lends;
			final	LendList next = new LendList();

			for (final	Object item: prev)
			{
				final	LendEntry lend = (LendEntry) item;
				if (lib.containsUid(lend.uid))  next.add(lend);
			}

			prev.clear();
			prev.addAll(next);
		}
		{
			final	FavoriteList	prev = this.favorites;
			final	FavoriteList next = new FavoriteList();

			for (final	Object item: prev)
			{
				final	FavoriteEntry fav = (FavoriteEntry) item;
				if (lib.containsUid(fav.uid))  next.add(fav);
			}

			prev.clear();
			prev.addAll(next);
		}
	}

	public void dump(@NonNull final String tag)
	{
		Log.d("Sam-D", tag + ": ========");
		Log.d("Sam-D", tag + ": mLogoutList = " + this.logoutList);
		Log.d("Sam-D", tag + ": --------");
		for (final	Object item: this.bookings)
		{
			final	BookingEntry bkg = (BookingEntry) item;
			Log.d("Sam-D", tag + ": booking.getLibUid() = " + bkg.libUid);
			Log.d("Sam-D", tag + ": booking.getAcct() = " + bkg.acct);
			for (final	Object bkgBook: bkg.books)
				Log.d("Sam-D", tag + ": bookingBook = " + (BookingBook) bkgBook);
		}
		Log.d("Sam-D", tag + ": --------");
		for (final	Object item: this.lends)
		{
			final	LendEntry lend = (LendEntry) item;
			Log.d("Sam-D", tag + ": lend.getUid() = " + lend.uid);
			Log.d("Sam-D", tag + ": lend.getAcct() = " + lend.acct);
			for (final Object lendBook: lend.books)
				Log.d("Sam-D", tag + ": lendBook = " + (LendBook) lendBook);
		}
		Log.d("Sam-D", tag + ": --------");
		for (final Object item: this.favorites)
		{
			final	FavoriteEntry fav = (FavoriteEntry) item;
			Log.d("Sam-D", tag + ": fav.getUid() = " + fav.uid);
			Log.d("Sam-D", tag + ": fav.getAcct() = " + fav.account);
			for (final Object favBook: fav.books)
				Log.d("Sam-D", tag + ": favBook = " + (FavoriteBook) favBook);
		}
		Log.d("Sam-D", tag + ": ========");
	}

	/**
	 * One library's lent books; the uid links the entry to a library and is used to resolve the
	 * account.
	 */
	public static class LendEntry extends JsonEntity implements Serializable
	{
		public String uid;
		/**
		 * Not parsed here. LendBook.fromJson resolves it from uid through AppContext the first
		 * time a book of this entry is parsed, and later books of the entry reuse it.
		 */
		@Nullable						public AccountInfo account;
		/**
		 * fromJson leaves acct at its empty default.
		 */
		public String acct = "";
		@NonNull
		public final LendBookList books = new LendBookList(this);

		@NonNull
		@Override
		public String toString()
		{
			return StringHelper.arrayToString(this.uid, this.acct, this.books);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException
		{
			// uid must be set before the books are parsed, because each LendBook reads owner.uid
			// to look up the account.
			this.uid = obj.getString("uid");
			this.books.fromJsonArray(obj.getJSONArray("book"));
		}
	}

	public static class BookingEntry extends JsonEntity implements Serializable
	{
		public String libUid;
		public String acct = "";
		@NonNull
		public final BookingBookList books = new BookingBookList();

		@NonNull
		@Override
		public String toString()
		{
			return StringHelper.arrayToString(this.libUid, this.acct, this.books);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException
		{
			// The library uid comes from the "uid" key, the same key that lends and favorites use.
			this.libUid = obj.getString("uid");
			this.books.fromJsonArray(obj.getJSONArray("book"));
		}
	}

	/**
	 * Unlike the other entries, uid and account start as empty strings, and the account name is
	 * taken from the JSON.
	 */
	public static class FavoriteEntry extends JsonEntity implements Serializable
	{
		@NonNull
		public String uid = "";
		@NonNull
		public String account = "";
		@NonNull
		public final FavoriteBookList books = new FavoriteBookList();

		@NonNull
		@Override
		public String toString()
		{
			return StringHelper.arrayToString(this.uid, this.account, this.books);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException
		{
			this.uid = obj.getString("uid");
			this.account = obj.getString("account");
			this.books.fromJsonArray(obj.getJSONArray("book"));
		}
	}

	public static class LendList extends JsonEntityList
	{
		public static final int KIND = 0;

		@Override
		@NonNull
		public JsonEntity createElement()
		{
			return new LendEntry();
		}
	}

	public static class LendBookList extends JsonEntityList
	{
		public static final int KIND = 0;

		@Nullable
		public final LendEntry owner;

		/**
		 * The owner may be null; the books created then have no owner and skip the account lookup.
		 */
		public LendBookList(@Nullable final LendEntry owner)
		{
			super();
			this.owner = owner;
		}

		@Override
		@NonNull
		public JsonEntity createElement()
		{
			return new LendBook(this.owner);
		}
	}

	public static class BookingList extends JsonEntityList
	{
		public static final int KIND = 0;

		@Override
		@NonNull
		public JsonEntity createElement()
		{
			return new BookingEntry();
		}
	}

	public static class FavoriteList extends JsonEntityList
	{
		public static final int KIND = 0;

		@Override
		@NonNull
		public JsonEntity createElement()
		{
			return new FavoriteEntry();
		}
	}

	public static class BookingBookList extends JsonEntityList
	{
		@Override
		@NonNull
		public JsonEntity createElement()
		{
			return new BookingBook();
		}
	}

	public static class BookingBook extends JsonEntity implements Serializable
	{
		public int bookId;
		public String cover;
		public String title;
		public String sort;
		public int itemId;
		public String rightTime;
		public String bookingTime;

		@NonNull
		@Override
		public String toString()
		{
			return StringHelper.arrayToString(this.bookId, this.title, this.sort);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException
		{
			// All seven keys are required; "fid" and "iid" supply the book id and the item id.
			this.bookId = obj.getInt("fid");
			this.cover = obj.getString("cover");
			this.title = obj.getString("title");
			this.sort = obj.getString("sort");
			this.itemId = obj.getInt("iid");
			this.rightTime = obj.getString("right_time");
			this.bookingTime = obj.getString("booking_time");
		}
	}

	/**
	 * One lent book. fromJson fills it, and when it has an owner, also triggers preference
	 * conversion for its formats.
	 */
	public static class LendBook extends JsonEntity implements Serializable
	{
		public int	bookId;
		@NonNull
		public String sort = "B";
		@NonNull
		public String publisher = "";
		public String mainCategory;
		public String subCategory;
		@NonNull
		public String cover = "not_set";
		@NonNull
		public String title = "";
		@NonNull
		public String auth = "";
		@Nullable
		public LendFormat	pdfFormat;  // format[type = "UDF"]
		@Nullable
		public LendFormat	epubFormat;  // format[type = "EPUB_MOBILE"]
		public long notAfterTs;  // notafter_ts
		public long notBeforeTs;  // notbefore_ts
		public String provider;  // isp
		public String extraMedia;
		public int	lendId;
		public int	costPoint;
		public int	renewCount;
		public String simpleBook;
		@Nullable
		public final LendEntry owner;

		public LendBook(@Nullable final LendEntry owner)
		{
			super();
			this.owner = owner;
		}

		@Override
		public boolean equals(@Nullable final Object obj)
		{
			// Every call is logged at error level, after which equality falls back to the
			// inherited implementation.
			Log.e("Sam-E", "LendBook.equals(Object): LendBook.equals(Object) Was Called.");
			Log.e("Sam-E", "LendBook.equals(Object): obj = " + obj);
			return super.equals(obj);
		}

		@NonNull
		@Override
		public String toString()
		{
			return StringHelper.arrayToString(this.bookId, this.lendId, this.title, this.sort,
			                            this.epubFormat, this.pdfFormat, this.provider,
			                            this.renewCount, this.costPoint, this.cover);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException
		{
			this.bookId = obj.getInt("fid");
			this.sort = obj.getString("sort");
			this.extraMedia = obj.getString("extra_media");
			// Values read and discarded here and below ("createdate", "notafter", "bookUid",
			// "notbefore", "print") are still required, because their getters throw when the key
			// is missing.
			obj.getString("createdate");
			this.renewCount = obj.getInt("renew");
			this.costPoint = obj.getInt("costpoint");
			// Each format object is routed by its "type". An EPUB_MOBILE or UDF entry replaces any
			// earlier entry of the same type; any other type is logged and skipped.
			final JSONArray jsonArrayFormat = obj.getJSONArray("format");
			for (int idx = 0; idx < jsonArrayFormat.length(); ++idx)
			{
				final JSONObject jsonObjFormat = jsonArrayFormat.getJSONObject(idx);
				final String fmtType = jsonObjFormat.getString("type");
				switch (fmtType)
				{
					case LendFormat.FORMAT_TYPE_EPUB_MOBILE:
						this.epubFormat = new LendFormat(this);
						this.epubFormat.fromJson(jsonObjFormat);
						break;
					case LendFormat.FORMAT_TYPE_PDF:
						this.pdfFormat = new LendFormat(this);
						this.pdfFormat.fromJson(jsonObjFormat);
						break;
					default:
						Log.e("Sam-E", "prvFromJsonObjFormat(): Unexpected type <" + fmtType + ">");
						break;
				}
			}
			// A lend with neither format is rejected, so a parsed LendBook always has at least one
			// of epubFormat and pdfFormat.
			if (this.epubFormat == null && this.pdfFormat == null)
				throw new JSONException("prvFromJsonObjFormat(): mFormatEpub == null && mFormatPdf == null");
			this.publisher = obj.getString("publisher");
			this.cover = obj.getString("cover");
			this.title = obj.getString("title");
			obj.getString("notafter");
			this.notAfterTs = obj.getLong("notafter_ts");
			obj.getString("bookUid");
			// simple_book is optional and defaults to "N"; isSimpleBook compares the value with
			// "Y".
			this.simpleBook = obj.optString("simple_book", "N");
			this.subCategory = obj.getString("subCategory");
			obj.getString("notbefore");
			this.provider = obj.getString("isp");
			this.mainCategory = obj.getString("mainCategory");
			obj.getInt("print");
			obj.optString("audio_book", "N");
			this.lendId = obj.getInt("lid");
			this.notBeforeTs = obj.getLong("notbefore_ts");

			this.auth = obj.getString("auth");

			// This step runs after all fields are set, because the preference conversion receives
			// the parsed formats.
			final	LendEntry owner = this.owner;
			if (owner != null)
			{
				final	AppContext app = AppContext.instance;
				// The account is looked up only once per entry and then cached on the owner. A
				// missing uid or an absent AppContext leaves it null.
				if (owner.account == null)
					if (owner.uid != null)
						if (app != null)
							owner.account = app.getAccount(owner.uid);
				final	AccountInfo account = owner.account;
				// Conversion runs for each parsed format, but only when both the app context and
				// an account are available; otherwise it is skipped without error.
				if (app != null && account != null)
				{
					final	LendFormat epub = this.epubFormat;
					if (epub != null)
						SyncUtil.convertV2Prefs(app, epub, account);
					final	LendFormat pdf = this.pdfFormat;
					if (pdf != null)
						SyncUtil.convertV2Prefs(app, pdf, account);
				}
			}
		}

		public boolean isSameBook(@Nullable final LendBook other)
		{
			// Two books match when bookId is equal and each format is either absent on both or
			// present on both with the same itemId. For example, if this has epub 12 and no pdf
			// while other has epub 12 and pdf 7, the epub check passes but the pdf check fails, so
			// the result is false.
			if (other == null)
				return false;
			else if (this.bookId != other.bookId)
				return false;
			else
			{
				boolean	same = false;

				if (this.epubFormat == null)
					same = other.epubFormat == null;
				else if (other.epubFormat != null && this.epubFormat.itemId == other.epubFormat.itemId)
					same = true;

				if (! same)
					return false;

				same = false;
				if (this.pdfFormat == null)
					same = other.pdfFormat == null;
				else if (other.pdfFormat != null && this.pdfFormat.itemId == other.pdfFormat.itemId)
					same = true;

				return same;
			}
		}
	}

	public static class FavoriteBookList extends JsonEntityList                  {
		@Override

		@NonNull

		public JsonEntity

		createElement() {

			return new

			FavoriteBook();
		}
	}

	/**
	 * Has no fields of its own; all parsing comes from FavDataList.FavData.
	 */
	public static class FavoriteBook extends FavDataList.FavData implements Serializable

	{
	}

	/**
	 * One downloadable format of a lent book. It takes the book id, sort and flags from its
	 * LendBook and combines its own itemId with BookFiles and AppContext paths.
	 */
	public static class LendFormat extends JsonEntity implements Serializable, Book, DialogUtils.CoverStyle
	{
		@Nullable
		public String localPath;
		@NonNull
		public String formatType = FORMAT_TYPE_EPUB_MOBILE;
		public int itemId;
		@NonNull
		public String rightId = "not_set";
		/**
		 * Required at construction; the book id, sort, extra-media and simple-book flags all come
		 * from it.
		 */
		@NonNull
		public final LendBook lendBook;

		@NonNull
		public String getItemIdString()
		{
			return String.valueOf(this.itemId);
		}

		@NonNull
		public String composeCacheName(@NonNull final AccountInfo account)
		{
			// For example, sort "B" and itemId 42 give "b_", then the account key, then "_42".
			return this.lendBook.sort.toLowerCase() + "_"
					+ account.getKey(AppContext.APP_TYPE_2B) + "_"
					+ this.itemId;
		}

		@Override
		public int getBookId()
		{
			return this.lendBook.bookId;
		}

		@Override
		@NonNull
		public String getSort()
		{
			return this.lendBook.sort;
		}

		@Override
		public int getSpacing()
		{
			// getSpacing maps to the item id, getColumns to the book id, and getLabel to the sort.
			return getItemId();
		}

		@Override
		public int getColumns()
		{
			return getBookId();
		}

		@Override
		@NonNull
		public String getLabel()
		{
			return getSort();
		}

		public boolean hasExtraMedia()
		{
			// Matches "Y" case-insensitively. extraMedia is set by LendBook.fromJson, which
			// requires that key.
			return this.lendBook.extraMedia.toUpperCase().equals("Y");
		}
		public
		LendFormat(@NonNull final LendBook lendBook)
		{
			super();
			this.lendBook = lendBook;
		}

		/**
		 * The result depends only on the path from composeBookFilePath2 with appType. The other path
		 * is used only for a warning, and only for books that are not unlimited.
		 */
		public boolean isDownloaded2(final int appType, @NonNull final AccountInfo account)
		{
			final File	epubIn = new File(BookFiles.composeDownloadedBookFilePath2(AppContext.APP_TYPE_2B, account, this.formatType, this.itemId));
			final boolean	flag = epubIn.exists();
			final File	epubOut = new File(this.composeBookFilePath2(appType, account));

			// The mismatch warning is skipped for unlimited books. Their path lies in the shared
			// book folder rather than the download path, so the two checks can differ for them.
			if (flag != epubOut.exists())
				if (! this.isUnlimited())
				{
					Log.w("Sam-W", "isDownloaded(): flag != new File(composeBookFilePath(appType, enjoyUser)).exists()");
					Log.w("Sam-W", "isDownloaded(): composeBookFilePath() = " + this.composeBookFilePath2(appType, account));
				}

			return new File(this.composeBookFilePath2(appType, account)).exists();
		}

		public boolean isUnlimited()
		{
			// All three ids must reach 999999900. For example, bookId 999999905 and itemId
			// 999999901 with lendId 12 give false.
			return this.lendBook.bookId  >= 999999900 &&
					this.itemId  >= 999999900 &&
					this.lendBook.lendId >= 999999900;
		}

		public boolean isSimpleBook()
		{
			return this.lendBook.simpleBook.equals("Y");
		}

		@NonNull
		@Override
		public String toString()
		{
			return StringHelper.arrayToString(this.itemId, this.formatType, this.rightId);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException
		{
			// type, right_id and downloadfile are required; filesize is read optionally and its
			// value discarded.
			this.itemId = obj.getInt("iid");
			this.formatType = obj.getString("type");
			this.rightId = obj.getString("right_id");
			obj.getString("downloadfile");
			obj.optDouble("filesize", -1.0);
		}

		@Override
		public int getItemId()
		{
			return this.itemId;
		}

		@NonNull
		public String composeBookFilePath2(final int appType, @NonNull final AccountInfo account)
		{
			// Unlimited books ignore appType and account. All other books use the download path
			// built from appType, account, format type and item id.
			if (this.isUnlimited())
				// For example, itemId 999999901 gives "<book folder>/999999901.epub".
				return  AppContext.getBookDir() + File.separator + this.itemId + ".epub";
			else
				return BookFiles.composeDownloadedBookFilePath2(appType, account, this.formatType, this.itemId);
		}

		@NonNull
		public String composeBookFolderPath(final int appType, @NonNull final AccountInfo account)
		{
			// For example, itemId 42 gives the license folder followed by a separator and "42".
			return BookFiles.composeDownloadedLicenseFolderPath2(appType, account) + File.separator + this.itemId;
		}


		@NonNull
		public String composeZipPath(final int appType, @NonNull final AccountInfo account)
		{
			// The zip and the unpacked folder share the media folder: itemId 42 gives ".../42.zip"
			// here and ".../42" from composeUnpackMediaFolderPath2.
			return BookFiles.composeMediaFolderPath2(appType, account) + File.separator + this.itemId + ".zip";
		}

		@NonNull
		public String composeUnpackMediaFolderPath2(final int appType, @NonNull final AccountInfo account)
		{
			final	String	p1 = BookFiles.composeMediaFolderPath2(appType, account) + File.separator + this.itemId;
			final	int iid = this.itemId;
			final	String	p2 = BookFiles.composeMediaFolderPath2(appType, account) + File.separator + iid;

			if (! p1.equals(p2))
			{
				Log.e("Sam-E", "composeUnpackMediaFolderPath(): !path1.equals(path2)");
				Log.e("Sam-E", "composeUnpackMediaFolderPath(): path1 = " +p1);
				Log.e("Sam-E", "composeUnpackMediaFolderPath(): path2 = " +p2);
			}
			return p2;
		}
		/**
		 * These values route format objects in LendBook.fromJson: an EPUB_MOBILE object sets
		 * epubFormat and a UDF object sets pdfFormat.
		 */
		public static final String FORMAT_TYPE_PDF = "UDF";
		public static final String FORMAT_TYPE_EPUB_MOBILE = "EPUB_MOBILE";
	}
}
