package book.catalog;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model3.Identifiable;

import app.net.json.JsonEntity;

import app.net.json.JsonEntityList;

import app.net.json.JsonResponse;

import app.util4.StringHelper;

/**
 * 書籍、雜誌、報紙分類目錄的集合。<br />
 * A group of categories of books, magazines, and newspapers.
 */
public class CategoryResponse extends JsonResponse {

    /** 書籍目錄。 <br />The book category. */
    @NonNull
    public final BookCategory bookCategory;
    /** 雜誌目錄。<br />The magazine category */
    @NonNull
    public final MagazineCategory magazineCategory;
    /** 報紙目錄。 <br />The newspaper category. */
    @NonNull
    public final NewsCategory newsCategory;

    /**
     * Create a category response. 建立書目分類回應。
     * @param type How to display the categories: book, magazine, or news.
     */
    public CategoryResponse(int type) {
        super(1);
        // All three groups get the same type, which reaches every nested factory and item. The 102
        // rule on totals therefore applies to the whole tree.
        bookCategory = new BookCategory(type);
        magazineCategory = new MagazineCategory(type);
        newsCategory = new NewsCategory(type);
    }

    /**
     * 解析書籍、雜誌、報紙分類目錄。<br />
     * Parse the book, magazine, and newspaper categories; a duplicated sort is logged and skipped.
     * @param jsonObject The JSON object of the response.
     * @throws JSONException If a member does not exist or has an incorrect type.
     */
    @Override
    public void processObject(@NonNull JSONObject jsonObject) throws JSONException {
        //-----------------------------------------------------------------
        // 解析 JSON json.
        //-----------------------------------------------------------------
        JSONArray categories = jsonObject.getJSONArray("category");
        JSONObject category;
        boolean isProcessed4Book, isProcessed4Mag, isProcessed4News;
        // Only the first entry for each sort is parsed. Later duplicates are logged and skipped,
        // so a group is never parsed twice.
        isProcessed4Book = isProcessed4Mag = isProcessed4News = false;
        // Entries may come in any order. A sort that never appears leaves its group unparsed, with
        // total 0.
        for (int idx = 0; idx < categories.length(); ++idx) {
            category = categories.getJSONObject(idx);
            String sort = category.getString("sort");
            // Sorts other than "B", "M" and "N" match no case and are ignored without a log entry.
            switch (sort) {
                case "B":
                    if (isProcessed4Book) {
                        Log.e("Dana-E", "JsonBookCate.prtProcessData(): SORT_BOOK duplicated.");
                    } else {
                        // A missing or malformed total or detail throws JSONException out of
                        // processObject, and the remaining entries are not parsed.
                        bookCategory.parseTotal(category);
                        // This does the same as BookCategory.fromJson; keep the two in step if the
                        // group layout changes.
                        bookCategory.itemFactory.fromJsonArray(category.getJSONArray("detail"));
                        isProcessed4Book = true;
                    }
                    break;
                case "M":
                    if (isProcessed4Mag) {
                        Log.e("Dana-E", "JsonBookCate.prtProcessData(): SORT_MAG duplicated.");
                    } else {
                        magazineCategory.parseTotal(category);
                        magazineCategory.itemFactory.fromJsonArray(category.getJSONArray("detail"));
                        isProcessed4Mag = true;
                    }
                    break;
                case "N":
                    if (isProcessed4News) {
                        Log.e("Dana-E", "JsonBookCate.prtProcessData(): SORT_NEWS duplicated.");
                    } else {
                        newsCategory.parseTotal(category);
                        newsCategory.itemFactory.fromJsonArray(category.getJSONArray("detail"));
                        isProcessed4News = true;
                    }
                    break;
            }
        }
    }

    /**
     * Return the readable string for the category.
     */
    @NonNull
    @Override
    public String toString() {
        // status and message come from JsonResponse and are printed before the three groups.
        return StringHelper.arrayToString(status, message, bookCategory, magazineCategory, newsCategory);
    }

    /**
     * 書籍類別父目錄群組。<br />
     * The parent category of groups of book categories.
     */
    public static class BookCategory extends CategoryGroup {

        /** 書籍目錄的集合。<br />The items within the book category. */
        @NonNull
        public final BookSubCategoryFactory itemFactory;

        /**
         * The constructor.
         * @param type How to display the category: book, magazine, or news.
         */
        public BookCategory(int type) {
            // "B" must match the case label in processObject.
            super(type, "B");
            itemFactory = new BookSubCategoryFactory(type);
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString("B", total, itemFactory);
        }

        /**
         * Parses one entry of the "category" array: the total, then its "detail" list.
         */
        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            parseTotal(c);
            itemFactory.fromJsonArray(c.getJSONArray("detail"));
        }
    }

    /**
     * 雜誌類別父目錄群組。<br />
     * The parent category of groups of magazine categories.
     */
    public static class MagazineCategory extends CategoryGroup {

        /** 雜誌目錄的集合。<br />The items within the magazine category. */
        @NonNull
        public final MagazineSubCategoryFactory itemFactory;

        /**
         * The constructor.
         * @param type How to display the category: book, magazine, or news.
         */
        private MagazineCategory(int type) {
            // "M" must match the case label in processObject.
            super(type, "M");
            itemFactory = new MagazineSubCategoryFactory(type);
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString("M", total, itemFactory);
        }

        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            parseTotal(c);
            itemFactory.fromJsonArray(c.getJSONArray("detail"));
        }
    }

    /**
     * 報紙類別父目錄群組。<br />
     * The parent category of groups of newspaper categories.
     */
    public static class NewsCategory extends CategoryGroup {

        /** 報紙目錄的集合。<br />The items within the newspaper category. */
        @NonNull
        public final NewsItemFactory itemFactory;

        /**
         * The constructor.
         * @param type How to display the category: book, magazine, or news.
         */
        public NewsCategory(int type) {
            // "N" must match the case label in processObject.
            super(type, "N");
            itemFactory = new NewsItemFactory(type);
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString("N", total, itemFactory);
        }

        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            parseTotal(c);
            itemFactory.fromJsonArray(c.getJSONArray("detail"));
        }
    }

    /**
     * 書籍分類目錄中的子目錄群組。<br />
     * The sub-category of groups of book categories.
     */
    public static class BookSubCategory extends CategoryNode {

        /** 子目錄群組的集合。<br />The items within the book sub-category. */
        @NonNull
        public final SubCategoryItemFactory subItemFactory;

        /**
         * The constructor.
         * @param type How to display the category: book, magazine, or news.
         */
        private BookSubCategory(int type) {
            super(type);
            // Book sub-categories nest a further level, read from "subdetail" as SubCategoryItem
            // elements.
            subItemFactory = new SubCategoryItemFactory(type);
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(name, id, total, subItemFactory);
        }

        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            // id, name and total are filled first. If "subdetail" is missing, they stay set and
            // JSONException is still thrown.
            super.fromJson(c);
            subItemFactory.fromJsonArray(c.getJSONArray("subdetail"));
        }
    }

    /**
     * 書籍分類目錄中的子目錄集合。<br />
     * The factory for the sub-category of groups of book categories.
     */
    public static class BookSubCategoryFactory extends JsonEntityList<BookSubCategory> {

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        public BookSubCategoryFactory(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public BookSubCategory createElement() {
            // Each element gets the factory's type, so every child follows the same rule for type
            // 102.
            return new BookSubCategory(type);
        }
    }

    /**
     * 雜誌分類目錄中的子目錄群組。<br />
     * The sub-category of groups of magazine categories.
     */
    public static class MagazineSubCategory extends CategoryNode {

        /** 子目錄群組的集合。<br />The items within the magazine sub-category. */
        @NonNull
        public final MagazineItemFactory subItemFactory;

        /**
         * The constructor.
         * @param type How to display the category: book, magazine, or news.
         */
        private MagazineSubCategory(int type) {
            super(type);
            // Magazine sub-categories hold MagazineItem children, because their entries use the
            // magname and fid keys.
            subItemFactory = new MagazineItemFactory(type);
        }

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(name, id, total, subItemFactory);
        }

        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            super.fromJson(c);
            subItemFactory.fromJsonArray(c.getJSONArray("subdetail"));
        }
    }

    /**
     * 雜誌分類目錄中的子目錄集合。<br />
     * The factory for the sub-category of groups of magazine categories.
     */
    public static class MagazineSubCategoryFactory extends JsonEntityList<MagazineSubCategory> {

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        public MagazineSubCategoryFactory(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public MagazineSubCategory createElement() {
            return new MagazineSubCategory(type);
        }
    }

    /**
     * 書籍、雜誌、報紙分類目錄中的實際項目。<br />The actual items within the book, magazine, or newspaper category.
     */
    public static class SubCategoryItem extends JsonEntity implements Serializable, Identifiable {

        /** 該目錄中的書籍項目數量。<br />The number of items for this category. */
        public int total;

        /** 該目錄中的記錄 id。<br />The record id for this category. */
        public int id;

        /** 該目錄的名稱。<br />The category name. */
        public String name;

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        public SubCategoryItem(int type) {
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

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(name, id, total);
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            // These keys are subcatename, subcid and subcatetotal, unlike the cid, catename and
            // catetotal used by CategoryNode.
            name = c.getString("subcatename");    // sub. category name
            id = c.getInt("subcid");
            if (type != 102) {
                total = c.getInt("subcatetotal");
            } else {
                total = Integer.MIN_VALUE;
            }
        }
    }

    /**
     * 書籍、雜誌、報紙分類目錄中的實際項目集合。<br />
     * The factory for the actual items within the book, magazine, or newspaper category.
     */
    public static class SubCategoryItemFactory extends JsonEntityList<SubCategoryItem> {

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        public SubCategoryItemFactory(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public SubCategoryItem createElement() {
            // Each element gets the factory's type, so every item follows the same rule for type
            // 102.
            return new SubCategoryItem(type);
        }
    }

    /**
     * 雜誌分類目錄中的實際項目。<br />
     * The actual items within the magazine category.
     */
    public static class MagazineItem extends JsonEntity implements Serializable, Identifiable {

        /** 該目錄中的記錄 id。<br />The record id for this category. */
        public int id;

        /** 該目錄的名稱。<br />The category name. */
        public String name;

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        public MagazineItem(int type) {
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

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(name, id);
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            name = c.getString("magname");    // sub. category name
            // Magazine and news items both take their id from fid rather than cid.
            id = c.getInt("fid");            // id of sub. category
            if (type != 102) {
                // The call still throws JSONException when subcatetotal is missing or non-numeric,
                // so such an item fails to parse for types other than 102.
                c.getInt("subcatetotal"); // read but not stored
            }
        }
    }

    /**
     * 雜誌分類目錄中的實際項目集合。<br />
     * The factory for the actual items within the magazine category.
     */
    public static class MagazineItemFactory extends JsonEntityList<MagazineItem> {

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        public MagazineItemFactory(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public MagazineItem createElement() {
            return new MagazineItem(type);
        }
    }

    /**
     * 報紙分類目錄中的實際項目。<br />
     * The actual items within the newspaper category.
     */
    public static class NewsItem extends JsonEntity implements Serializable, Identifiable {

        /** 該目錄中的書籍項目數量。<br />The number of items for this category. */
        public int total;

        /** 該目錄中的記錄 id。<br />The record id for this category. */
        public int id;

        /** 該目錄的名稱。<br />The category name. */
        public String name;

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        /**
         * The constructor is private, so news items are created only inside CategoryResponse,
         * through NewsItemFactory.
         */
        private NewsItem(int type) {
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

        @NonNull
        @Override
        public String toString() {
            return StringHelper.arrayToString(id, name, total);
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void fromJson(@NonNull JSONObject c) throws JSONException {
            // News items use fid and newsname for the id and name, but read the count from
            // catetotal like CategoryNode.
            id = c.getInt("fid");
            name = c.getString("newsname");
            if (type != 102) {
                total = c.getInt("catetotal");
            } else {
                // Integer.MIN_VALUE marks "no total" for type 102, the same as in the other
                // categories.
                total = Integer.MIN_VALUE;
            }
        }
    }

    /**
     * 報紙分類目錄中的實際項目集合。<br />
     * The factory for the actual items within the newspaper category.
     */
    public static class NewsItemFactory extends JsonEntityList<NewsItem> {

        /** 書籍、雜誌、報紙？<br />Book, magazine, or newspaper? */
        public final int type;

        public NewsItemFactory(int type) {
            this.type = type;
        }

        @NonNull
        @Override
        public NewsItem createElement() {
            return new NewsItem(type);
        }
    }
}
