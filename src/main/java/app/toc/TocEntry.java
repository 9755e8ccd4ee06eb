package app.toc;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

/**
 * This class represents an entry in a book's table of contents (TOC).
 * <p>
 * It holds the id the entry belongs to, its title and its href.
 */
public class TocEntry {
    @NonNull
    public String id;
    @NonNull
    public String href;

    @NonNull
    public String title;

    public TocEntry() {
        id = "";
        href = "";
        title = "";
    }

    @NonNull
    @Override
    public String toString() {
        // The text covers title and href only; the id is left out.
        return StringHelper.arrayToString(title, href);
    }

    public TocEntry(@NonNull String id,
                    @NonNull String title,
                    @NonNull String href) {
        this.id = id;
        this.title = title;
        this.href = href;
    }
}
