package book.catalog;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.model3.Identifiable;

import app.net.json.JsonEntity;

import app.util4.StringHelper;

// JSON 單一物件

/**
 * 書籍分類、雜誌分類、報紙分類目錄的節點。<br />
 * A node of a category of books, magazines, and newspapers.
 */
public abstract class CategoryNode extends JsonEntity implements Serializable, Identifiable {

    /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
    public final int type;

    /** 該目錄中的記錄 id。<br />The record id for this category. */
    public int id;

    /** 該目錄中的書籍項目數量。<br />The number of items for this category. */
    public int total;

    /** 該目錄的名稱。<br />The category name. */
    public String name;

    /**
     * The constructor.
     * @param type How to display the category: book, magazine, or news.
     */
    public CategoryNode(int type) {
        this.type = type;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Return the readable string for this category.
     */
    @NonNull
    @Override
    public String toString() {
        // The order id, name, total differs from the sub-category items, which print the name
        // first.
        return StringHelper.arrayToString(id, name, total);
    }

    /**
     * Parse a single category JSON object saved in this JSONObject.
     * @param c The JSONObject to be parsed.
     * @throws JSONException If the member does not exists or has incorrect type.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void fromJson(@NonNull JSONObject c) throws JSONException {
        // cid and catename are required for every type. A missing key throws, leaving the fields
        // after it unchanged.
        id = c.getInt("cid");
        name = c.getString("catename");
        // Type 102 entries have no catetotal, so total takes Integer.MIN_VALUE as a marker instead
        // of a count.
        if (type != 102) {
            total = c.getInt("catetotal");
        } else {
            total = Integer.MIN_VALUE;
        }
    }
}
