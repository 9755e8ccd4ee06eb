/*
 * A list of OutlineItem built by wrapping each TocEntry of a TocList in order, one item per entry.
 */
package app.catalog;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.toc.TocEntry;
import app.toc.TocList;

public class OutlineList extends ArrayList<OutlineItem> {
    @NonNull
    public static OutlineList from(final @NonNull TocList tocList) {
        final OutlineList list = new OutlineList();
        for (final TocEntry item : tocList) list.add(new OutlineItem(item));
        return list;
    }
}
