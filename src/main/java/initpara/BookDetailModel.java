package initpara;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.library.LibraryItem;
import app.library2.AnnouncementData;
import reader.model.BaseEntry;

/**
 * Opens the detail of one book (library, sort and items id) from a store page; announcement is
 * set when a library announcement led there. The label is the sort, which picks the store page.
 */
public class BookDetailModel extends BaseEntry implements BaseEntry.Labeled {
    @NonNull public final LibraryItem library;
    @NonNull public final String key;
    public final int index;
    @Nullable public final AnnouncementData.Announcement announcement;

    public BookDetailModel(@NonNull LibraryItem library, @NonNull String key, int index,
                           @Nullable AnnouncementData.Announcement announcement) {
        this.library = library;
        this.key = key;
        this.index = index;
        this.announcement = announcement;
    }

    /**
     * @return null when iid is not a number
     */
    @Nullable
    public static BookDetailModel create(@NonNull LibraryItem library, @NonNull String sort, @NonNull String iid,
                                         @Nullable AnnouncementData.Announcement announcement) {
        try {
            return new BookDetailModel(library, sort, Integer.parseInt(iid), announcement);
        } catch (NumberFormatException e) {
            Log.e("Dana-E", "BookDetailModel.create(): e = " + e);
            return null;
        }
    }

    @NonNull
    @Override
    public String getLabel() {
        return key;
    }
}
