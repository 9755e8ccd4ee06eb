/*
 * Indexes media items two ways, by id and by page. It answers page lookups and returns per-type
 * lists sorted by page. Nothing in this class adds entries; the public maps are filled directly,
 * and the lookups only read them.
 */
package app.media.view;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MediaRegistry {

    // id => item
    public HashMap<String, MediaItem> itemsById = new HashMap<>();
    /**
     * page => ids; it must stay in step with itemsById.
     */
    public HashMap<Integer, HashSet<String>> idsByPage = new HashMap<>();

    @NonNull
    public ArrayList<MediaItem> getItemsForPage(int page) {
        ArrayList<MediaItem> results = new ArrayList<>();
        // A page with no id set gives an empty list, never null.
        if (!idsByPage.containsKey(page)) {
            return results;
        }

        HashSet<String> ids = idsByPage.get(page);
        for (String id : ids) {
            // An id that is missing from itemsById would add a null element, which is why the two
            // maps must stay in step.
            results.add(itemsById.get(id));
        }

        return results;
    }

    /**
     * Filters all items by type, then sorts by ascending page. Equal pages keep hash-map order.
     */
    public ArrayList<MediaItem> getSortedItemsByType(int type) {
        ArrayList<MediaItem> results = new ArrayList<>();
        for (MediaItem item : itemsById.values()) {
            if (item.type != type) {
                continue;
            }
            results.add(item);
        }
        // Collections.sort is stable, so items on the same page keep the order in which they were
        // collected from itemsById.values().
        Collections.sort(results, new PageOrderComparator());
        return results;
    }

    @Override
    @NonNull
    public String toString() {
        List<String> s = new ArrayList<>();
        for (MediaItem item : itemsById.values()) {
            s.add(item.toString());
            s.add("-----\n");
        }
        s.add(idsByPage.toString());
        return StringUtils.join(s, StringUtils.LF);
    }

    /**
     * Raw Comparator that orders MediaItem by ascending page. Explicit comparisons are used
     * instead of subtracting pages, which could overflow for extreme values.
     */
    public class PageOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            int i1 = ((MediaItem) o1).page;
            int i2 = ((MediaItem) o2).page;
            return i1 > i2 ? 1 : (i1 < i2 ? -1 : 0);
        }
    }
}
