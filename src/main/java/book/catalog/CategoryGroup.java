package book.catalog;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;

// JSON 群組物件  abstract class for JSON parsers

// 書籍群組、雜誌群組、報紙群組  group of book, magazine, and newspaper

/**
 * 書籍分類、雜誌分類、報紙分類目錄的群組。<br />
 * The group of categories of books, magazines, and newspapers.
 */
public abstract class CategoryGroup extends JsonEntity implements Serializable {

    /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
    public final int type;

    /** 分類排序。此欄位不可為 null。<br />The category sorting. This field should not be null. */
    @NonNull
    public final String sort;

    /** 該群組之書數量。 <br />The number of books for the group. */
    public int total = 0;

    /**
     * 建構子。<br />The constructor.
     * @param type How to display the category: book, magazine, or news.
     * @param sort The category sorting.
     */
    public CategoryGroup(int type, @NonNull String sort) {
        this.type = type;
        this.sort = sort;
    }

    /**
     * See if there is any items containing in this object.
     * @return True if the object is not empty; false for empty.
     */
    @SuppressLint("SwitchIntDef")
    public boolean hasItems() {
        // Type 102 carries no totals, so such a group always counts as having items.
        return this.type == 102 || total > 0;
    }

    @SuppressLint("SwitchIntDef")
    public void parseTotal(JSONObject jsonObject) throws JSONException {
        if (this.type != 102) {
            // For other types "total" is required; a missing or non-numeric value throws
            // JSONException.
            total = jsonObject.getInt("total");
        } else {
            // Integer.MIN_VALUE marks "no total" rather than a count, so it must not be summed or
            // displayed.
            total = Integer.MIN_VALUE;
        }
    }
}
