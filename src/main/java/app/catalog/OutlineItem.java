/*
 * A contents entry copied from a TocEntry, adding a display name derived from its title through
 * AppContext.toDisplayText.
 */
package app.catalog;

import androidx.annotation.NonNull;

import app.toc.TocEntry;
import app.util3.AppContext;

public class OutlineItem extends TocEntry {
    final public @NonNull
    String displayName; // non-null after construction

    public OutlineItem(final @NonNull TocEntry entry) {
        super(entry.id, entry.title, entry.href);
        displayName = AppContext.toDisplayText(title);
    }
}
