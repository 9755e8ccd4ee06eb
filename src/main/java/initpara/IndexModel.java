package initpara;

import androidx.annotation.NonNull;

import app.library.LibraryItem;
import reader.model.BaseEntry;

/**
 * Opens the full list behind one section of a store page: sortKey is "editor", "popular" or
 * "new". The label is the sort.
 */
public class IndexModel extends BaseEntry implements BaseEntry.Labeled {
    @NonNull public final LibraryItem library;
    @NonNull public final String sort;
    @NonNull public final String sortKey;

    public IndexModel(@NonNull LibraryItem library, @NonNull String sort, @NonNull String sortKey) {
        this.library = library;
        this.sort = sort;
        this.sortKey = sortKey;
    }

    @NonNull
    @Override
    public String getLabel() {
        return sort;
    }
}
