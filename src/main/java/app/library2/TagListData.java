/*
 * Parses a taglist array into Tag entries, each carrying an id, a name and a weight. Tag exposes
 * its id and name through Identifiable and orders by weight.
 */
package app.library2;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.model3.Identifiable;
import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class TagListData extends JsonResponse implements Serializable {
    public final TagList2 tagList = new TagList2();

    public TagListData() {
        super(1);
    }

    @Override
    public void processObject(@NonNull JSONObject inObj) throws JSONException {
        tagList.fromJsonArray(inObj.getJSONArray("taglist"));
    }

    @Override @NonNull
    public String toString() {
        return StringHelper.arrayToString(status, message, tagList);
    }

    static public class TagList2 extends JsonEntityList<Tag> {
        @Override @NonNull
        public Tag createElement() { return new Tag(); }
    }

    static public class Tag extends JsonEntity implements Serializable, Identifiable, Comparable {
        public int tagId;
        public int weight;
        /**
         * tagName starts as an empty string, so getName returns non-null even before parsing.
         */
        @NonNull public String tagName = "";

        @Override
        public int getId() { return tagId; }
        @Override
        public String getName() { return tagName;  }

        @NonNull @Override
        public String toString() {
            return StringHelper.arrayToString(tagId, tagName, weight);
        }

        @Override
        public void fromJson(@NonNull JSONObject inJsonObj) throws JSONException {
            tagId = inJsonObj.getInt("tagid");
            // All three keys are required. Note the mixed-case tagName key beside the lowercase
            // tagid and weight keys.
            tagName = inJsonObj.getString("tagName");
            weight = inJsonObj.getInt("weight");
        }

        @Override
        public int compareTo(Object in) {
            // Sorts by ascending weight, so weights 5, 1, 3 sort to 1, 3, 5. Comparing against
            // anything that is not a Tag throws ClassCastException.
            Tag other = (Tag)in;
            return Integer.compare(weight, other.weight);
        }
    }
}
