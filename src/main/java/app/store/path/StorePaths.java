package app.store.path;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.BookInfo;
import app.util3.UrlTemplates;

/**
 * Screen names of the store pages for view_screen, all under /[libName]/書城/[storeSubFragName]/.
 * [storeSubFragName] is the store page of the sort: 書籍 (B), 雜誌 (M) or 報紙 (N).
 */
public class StorePaths {
    /**
     * Fills [libName] (dropped for channel 2C) and [storeSubFragName] of template.
     */
    @NonNull
    public static String buildPath(@NonNull String template, @NonNull BookInfo lib, @Nullable String sort) {
        return UrlTemplates.buildTemplate(template.replace("[storeSubFragName]", "[sortName]"), lib, sort);
    }

    @NonNull
    public static String storeHomePath(@NonNull BookInfo lib, @Nullable String sort) {
        return buildPath("/[libName]/書城/[storeSubFragName]/主頁", lib, sort);
    }

    @NonNull
    public static String categoryPath(@NonNull BookInfo lib, @Nullable String sort, @NonNull String cateName) {
        return buildPath("/[libName]/書城/[storeSubFragName]/分類/[cateName]", lib, sort)
                .replace("[cateName]", cateName);
    }

    @NonNull
    public static String recommendPath(@NonNull BookInfo lib, @Nullable String sort) {
        return buildPath("/[libName]/書城/[storeSubFragName]/推薦", lib, sort);
    }

    /**
     * A null category or sub-category drops its segment.
     */
    @NonNull
    public static String bookPath(@NonNull BookInfo lib, @Nullable String sort, @Nullable String cateName,
                                  @Nullable String subCateName, @NonNull String bookName) {
        String path = buildPath("/[libName]/書城/[storeSubFragName]/出版品/[cateName]/[subCateName]/[bookName]", lib, sort);
        path = UrlTemplates.replaceOrRemoveSegment(path, "[cateName]", cateName);
        path = UrlTemplates.replaceOrRemoveSegment(path, "[subCateName]", subCateName);
        return path.replace("[bookName]", bookName);
    }
}
