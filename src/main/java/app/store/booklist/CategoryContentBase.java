/*
 * Base for content fragments tied to a CategoryGroup subtype, with defaultCate starting as a
 * placeholder category of id -1 until a real one is assigned.
 */
package app.store.booklist;

import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import app.drawer.AdapterHost;
import book.catalog.CategoryGroup;

public abstract class CategoryContentBase<
        A extends AdapterHost<?>,
        C extends CategoryGroup>
        extends ContentFragmentBase<A> {
    public static class UnknownCategory extends CategoryGroup {
        public UnknownCategory(int id) {
            super(id, "B");
        }

        @Override
        public void fromJson(@NonNull JSONObject json) {
            // The placeholder never takes data from JSON; this only logs.
            Log.e("Dana-E", "UnknownCate.fromJsonObj(): Should not happen.");
        }
    }

    @NonNull public C defaultCate = (C) new UnknownCategory(-1);
}
