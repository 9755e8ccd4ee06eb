/*
 * Parses a product response: a count, plus a productlist array. Each entry is read as a theme
 * book, plus the format list that BookInfo.parseFormats extracts.
 */
package app.library2;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class ProductListData extends JsonResponse {
    public int count;
    public final ProductList productList = new ProductList();

    public ProductListData() {
        super(1);
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        // count is stored as sent and is not compared with the length of productlist.
        count = inObj.getInt("count");
        productList.fromJsonArray(inObj.getJSONArray("productlist"));
    }

    @NonNull
    @Override
    public String toString() {
        // count is left out of the text.
        return StringHelper.arrayToString(status, message, productList);
    }

    static public class ProductList extends JsonEntityList<Product> {
        @NonNull
        @Override
        public Product createElement() { return new Product(); }
    }

    static public class Product extends ThemeGroupData.ThemeBook {
        public @NonNull List<String> productIds;

        public Product() {
            new ArrayList<>();
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            // The superclass reads the theme book fields first, including the required sort key,
            // and only then is the format list read.
            super.fromJson(inJsonObj);
            productIds = BookInfo.parseFormats(inJsonObj);
        }
    }
}
