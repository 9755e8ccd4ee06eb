/*
 * Parses a search response into a total count, taken from allCounter, and a list of SearchBook
 * entries. Each SearchBook reads the common BookInfo fields, then a sort code and an issue number.
 * composeDispBookName2 appends the issue number to the name for sort codes M and N.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class SearchResultData extends JsonResponse {
    public int totalCount;
    public final SearchBookList bookList = new SearchBookList();

    public SearchResultData() {
        super(1);
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        // totalCount comes from allCounter, separately from the length of booklist.
        totalCount = inObj.getInt("allCounter");
        bookList.fromJsonArray(inObj.getJSONArray("booklist"));
    }

    @NonNull @Override
    public String toString() {
        return StringHelper.arrayToString(status, message, totalCount, bookList);
    }

    public static class SearchBook extends BookInfo {
        @Nullable public String sort;
        public @NonNull String issueNo = ""; // "issueNo":"" or "20209",
        public SearchBook() { }

        @Override
        public @NonNull String getTitle() {
            // Returns the bare bookName, without the issue number, and logs a warning on each
            // call.
            Log.w("Mira-W", "JsonSearchBookData.Book.getBookName(): Use composeDispBookName()?");
            return bookName;
        }

        @NonNull @Override
        public String toString() {
            return StringHelper.arrayToString(sort, bookName, issueNo, itemsId, cover);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            super.fromJson(inJsonObj);

            // "sort":"M","available_count":279,
            // "issueNo":"20209",
            // "available":"1",
            // "bookName":"DIGIWARE 電子與資訊",

            sort = inJsonObj.getString("sort");
            // Both keys are required, because getString throws when either is absent. After a
            // successful parse, sort is therefore set.
            issueNo = inJsonObj.getString("issueNo");
        }

        public @NonNull String composeDispBookName2() {
            // Only M and N append the issue number, with no separator: bookName X with issueNo
            // 20209 and sort M gives X20209. Any other sort, or a null sort, returns bookName
            // alone.
            if ((sort != null) &&
                    (sort.equals("M") || sort.equals("N") )) {
                return bookName + this.issueNo;
            } else {
                return bookName;
            }
        }


    } // class SearchBook

    public static class SearchBookList extends JsonEntityList {
        @NonNull
        @Override
        public JsonEntity createElement() { return new SearchBook(); }
    }
}
