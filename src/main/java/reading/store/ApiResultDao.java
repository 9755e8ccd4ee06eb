package reading.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A data access object for API response results.
 */
public class ApiResultDao {

	/** Columns of the apiResult table, used in queries. apiResult 資料表的欄位。 */
	public static final String[] apiResultColumns = new String[] {
			"prefKey", "regDate"
	};
	/** Columns of the readStat table. readStat 資料表的欄位。 */
	public static final String[] readStatColumns = new String[] {
			"_id", "topLevelId", "itemsId",
			"sort", "userId", "u_id",
			"readingPage", "startTime", "endTime"
	};

	/** 是否已關閉資料庫? <br />Whether the database has been closed? */
	public boolean closed = false;
	/** The database helper. */
	@NonNull
	public ReadingDbHelper helper;

	/**
	 * Constructor: Create a cache database helper.
	 * @param context The context for the database helper.
	 */
	public ApiResultDao(@NonNull Context context) {
		// The helper opens the writable database in its constructor, so building a DAO opens the
		// file and any failure is thrown to the caller.
		helper = new ReadingDbHelper(context);
	}

	/**
	 * Indexes follow apiResultColumns, with 0 for prefKey and 1 for regDate, so reorder both
	 * together.
	 */
	@NonNull
	public static RegistrationRecord cursorToRecord(@NonNull Cursor cursor) {
		RegistrationRecord record = new RegistrationRecord();
		record.prefKey = cursor.getString(0);
		record.regDate = cursor.getString(1);
		return record;
	}

	/**
	 * Create the SQL clause for the preference key in order to query the database.
	 * @param prefKey The keyword for the preference settings.
	 * @return The string clause for selecting a row by its preference key.
	 */
	@NonNull
	public final String prefKeyClause(@NonNull String prefKey) {
		return "prefKey = '" + prefKey + "'";
	}

	/**
	 * To query the row which matches the preference key (unique identifier).
	 * @param prefKey The unique keyword for an API.
	 * @return The find result or null if no result.
	 */
	@Nullable
	public RegistrationRecord queryRecord(@NonNull String prefKey) {
		// The key is bound as an argument so that quotes in it cannot alter the query.
		String selection = "prefKey = ?";
		// prefKey has no unique constraint in apiResult, so several rows may match; only the first
		// one returned is used.
		Cursor cursor = helper.database.query("apiResult", apiResultColumns,
											  selection, new String[] {prefKey}, null, null, null);
		RegistrationRecord record = null;
		if (cursor.moveToFirst()) {
			record = cursorToRecord(cursor);
		}
		// The record holds its own strings, so it stays usable after the cursor is closed.
		cursor.close();
		return record;
	}

	/**
	 * SQLite database helper for cached API results.
	 */
	public static class ReadingDbHelper extends SQLiteOpenHelper {

		/** The writable database. */
		@NonNull
		public SQLiteDatabase database;

		/**
		 * Constructor.
		 * @param context The context for this database helper.
		 */
		private ReadingDbHelper(Context context) {
			// Raising this version makes SQLiteOpenHelper call onUpgrade with the new number on
			// existing databases.
			super(context, "bookReading.sqlite", null, 2);
			// onCreate or onUpgrade run here, on whatever thread constructs the DAO.
			database = getWritableDatabase();
		}

		/**
		 * Create data tables for this application.
		 * @param db The database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh database gets both tables at the current schema and never passes through
			// onUpgrade.
			db.execSQL("CREATE TABLE readStat (_id INTEGER PRIMARY KEY AUTOINCREMENT, topLevelId TEXT, itemsId TEXT, sort TEXT, userId TEXT, u_id TEXT, readingPage INTEGER, startTime INTEGER, endTime INTEGER)");
			db.execSQL("CREATE TABLE apiResult (prefKey TEXT, regDate TEXT)");
		}

		/**
		 * Called when the database needs to be upgraded. The implementation should use this
		 * method to drop tables, add tables, or do anything else it needs to upgrade to the new
		 * schema version.
		 * @param db The database.
		 * @param oldVersion The old database version.
		 * @param newVersion The new database version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading to version 2 only adds apiResult; readStat and its rows are kept.
			if (newVersion == 2) {
				db.execSQL("CREATE TABLE apiResult (prefKey TEXT, regDate TEXT)");
			} else {
				// Any other target version drops and recreates both tables, discarding every
				// stored row.
				Log.e("Dana-E", "PrvDBHelper.onUpgrade(): Unexpected newVersion <" + newVersion
						+ "> (oldVersion = " + oldVersion + ")");
				db.execSQL("DROP TABLE IF EXISTS readStat");
				db.execSQL("DROP TABLE IF EXISTS apiResult");
				db.execSQL("CREATE TABLE readStat (_id INTEGER PRIMARY KEY AUTOINCREMENT, topLevelId TEXT, itemsId TEXT, sort TEXT, userId TEXT, u_id TEXT, readingPage INTEGER, startTime INTEGER, endTime INTEGER)");
				db.execSQL("CREATE TABLE apiResult (prefKey TEXT, regDate TEXT)");
			}
		}
	}
}
