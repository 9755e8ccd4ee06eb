/*
 * Parses a sync reply with an account, an items id and a "datalist" array of entries, and can pick
 * the newest enabled entry from that list. fromJson first lets the parent read its own fields,
 * then reads the account fields and fills the list. The list gets a fresh Entry for each array
 * element from createElement. getLatestActive then compares enabled entries by their app timestamp
 * read as a number.
 */
package app.json2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.sync.SyncResponse;
import app.util4.StringHelper;

/**
 * A {@link SyncResponse} with an account, an items id and a list of {@link Entry}s.
 */
public class Account extends SyncResponse
{
    // -----------------------------------------------------------------------------------
    @NonNull public final AccountList dataList;
    /**
     * These two fields stay null until fromJson reads them.
     */
    @Nullable public String account;
    @Nullable public String itemsId;

    // -----------------------------------------------------------------------------------
    public Account()
    {
        // The list is created once and is final, so every fromJson call fills this same list
        // object instead of replacing it.
        dataList = new AccountList();
    }

    // -----------------------------------------------------------------------------------
    @NonNull
    @Override
    public String toString()
    {
        return StringHelper.arrayToString(status, message, account, itemsId, dataList);
    }

    @Override
    public void fromJson(@NonNull final JSONObject  json)
            throws JSONException
    {
        super.fromJson(json);
        // getString throws JSONException when a key is missing. A reply without account, items_id
        // or datalist therefore fails here, after the parent's fields have already been set.
        account = json.getString("account");
        itemsId = json.getString("items_id");
        dataList.fromJsonArray(json.getJSONArray("datalist"));
    }

    // -----------------------------------------------------------------------------------

    /**
     * List of {@link Entry}s read from the {@code datalist} array.
     */
    public static class AccountList extends JsonEntityList
    {
        // -------------------------------------------------------------------------------
        @NonNull
        @Override
        public JsonEntity
        createElement()
        {
            // Gives the parent list a new Entry for each element of the array.
            return new Entry();
        }

        /**
         * Skips disabled entries.
         *
         * @return The entry with the highest app timestamp, or {@code null} if none.
         */
        @Nullable
        public Entry getLatestActive()
        {
            // The loop makes one pass. A later entry replaces the current one only when its
            // timestamp is strictly larger, so ties keep the earlier entry. An empty or
            // all-disabled list returns null.
            Entry latest = null;

            for (Object item : this) {
                // The cast depends on the list holding only Entry objects, which is what
                // createElement makes.
                Entry e = (Entry) item;
                if (!e.isDisabled()) {
                    // Example: enabled timestamps "100", "abc" and "250" become 100, 0 and 250, so
                    // the entry with 250 wins. An unparsable timestamp counts as 0 and loses to
                    // any positive one.
                    if ((latest == null) || (latest.getAppTimestampLong() < e.getAppTimestampLong())) {
                        latest = e;
                    }
                }
            }

            return latest;
        }
    }

    // -----------------------------------------------------------------------------------

    /**
     * One element of the {@code datalist} array.
     */
    public static class Entry extends JsonEntity
    {
        // -------------------------------------------------------------------------------
        @NonNull public String sId             = "";
        /**
         * This field keeps the raw string from JSON, and getAppTimestampLong parses it again on
         * every call.
         */
        @NonNull public String appTimestamp    = "";
        /**
         * Only the exact value "Y" marks an entry as disabled; a lowercase "y" or any other text
         * counts as enabled.
         */
        @NonNull public String disabled        = "";
        @NonNull public String startLocation   = "";
        @NonNull public String endLocation     = "";
        @NonNull public String bookContent     = "";
        @NonNull public String userContent     = "";

        // -------------------------------------------------------------------------------
        @NonNull
        @Override
        public String toString()
        {
            return StringHelper.arrayToString(
                sId, appTimestamp, disabled, startLocation, endLocation, bookContent, userContent);
        }

        @Override
        public void fromJson(@NonNull final JSONObject  json)
                throws JSONException
        {
            sId             = json.getString("s_id");
            appTimestamp    = json.getString("app_timestamp");
            // The value is thrown away, but the call still makes the key required: without
            // lastupdate_time, getString throws and the whole parse fails.
            json.getString("lastupdate_time");
            disabled        = json.getString("disable");
            startLocation   = json.getString("start_location");
            endLocation     = json.getString("end_location");
            bookContent     = json.getString("book_content");
            userContent     = json.getString("user_content");
        }

        // -------------------------------------------------------------------------------

        /**
         * @return The app timestamp as a number, or 0 if it cannot be parsed.
         */
        public long getAppTimestampLong()
        {
            // The method returns 0 when parsing fails, for example for "abc" or "12.5", and logs
            // the bad text as an error.
            long r = 0;

            try {
                r    = Long.parseLong(appTimestamp);
            } catch (NumberFormatException e) {
                Log.e("Nora-E", "getAppTimestampLong(): e = " + e);
                Log.e("Nora-E", "getAppTimestampLong(): mAppTimestamp = " + appTimestamp);
            }

            return r;
        }

        /**
         * @return Whether the {@code disable} field is {@code "Y"}.
         */
        public boolean isDisabled()
        {
            // The comparison starts from the literal, so if the public field is set to null this
            // returns false instead of throwing.
            return "Y".equals(disabled);
        }
    }
}
