package initpara;

import androidx.annotation.NonNull;

import app.library.LibraryItem;
import reader.model.BaseEntry;

/**
 * Opens one category of a store page (sort B or M). The label is the sort.
 */
public class CategoryDetailModel extends BaseEntry implements BaseEntry.Labeled {
    @NonNull public final LibraryItem library;
    @NonNull public final String sort;
    public final int categoryId;

    public CategoryDetailModel(@NonNull LibraryItem library, @NonNull String sort, int categoryId) {
        this.library = library;
        this.sort = sort;
        this.categoryId = categoryId;
    }

    @NonNull
    @Override
    public String getLabel() {
        return sort;
    }
}
