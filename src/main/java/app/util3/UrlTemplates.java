package app.util3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.BookInfo;

/**
 * Builds screen paths from templates whose placeholders are written in square brackets
 * ([libName], [sortName], [cateName], [subCateName], [bookName], [format]).
 *       [sortName] depends on the sort code:
 *         雜誌 if M
 *         報紙 if N
 *         書籍 otherwise
 *         empty if null
 */
public class UrlTemplates {

    @NonNull
    public static String buildBookUrl(@NonNull BookInfo bookInfo, @Nullable String sortCode, @NonNull String bookName) {
        // bookName goes in after the template is filled, so bracket text inside a book name is
        // left as it is.
        return buildTemplate("[libName]/[sortName]/[bookName]", bookInfo, sortCode).replace("[bookName]", bookName);
    }

    @NonNull
    public static String replaceSortName(@NonNull String template, @Nullable String sortCode) {
        String sortName;
        if (sortCode == null) {
            sortName = "";
        } else {
            switch (sortCode) {
                case "M":
                    sortName = "雜誌";
                    break;
                case "N":
                    sortName = "報紙";
                    break;
                case "B":
                    sortName = "書籍";
                    break;
                default:
                    sortName = "書籍";
                    break;
            }
        }
        return template.replace("[sortName]", sortName);
    }

    @NonNull
    public static String replaceLibName(@NonNull String template, @NonNull BookInfo bookInfo,
                                        @Nullable String sortCode) {
        // Sort name is filled first, so a library name containing "[sortName]" stays literal. A
        // null library name makes replace throw.
        return replaceSortName(template, sortCode).replace("[libName]", bookInfo.getLibName());
    }

    // /閱讀/[libName]/[sortName]/[cateName]/[subCateName]/[bookName]/[format]
    @NonNull
    public static String buildReadUrl(@NonNull BookInfo bookInfo, @NonNull String sortCode,
                                      @Nullable String cateName, @Nullable String subCateName,
                                      @NonNull String bookName, @NonNull String format) {

        // Example: channel "2C", sort "M", both categories null, book "A", format "pdf" give
        // "/閱讀/雜誌/A/pdf". Segments are removed before bookName is inserted.
        String url = "/閱讀/[libName]/[sortName]/[cateName]/[subCateName]/[bookName]/[format]";
        url = buildTemplate(url, bookInfo, sortCode);
        url = replaceOrRemoveSegment(url, "[cateName]", cateName);
        url = replaceOrRemoveSegment(url, "[subCateName]", subCateName);
        url = url
                .replace("[bookName]", bookName)
                .replace("[format]", format);

        return url;
    }

    /**
     * Replaces the placeholder with the given value. When the value is null the placeholder is
     * removed together with a leading or trailing slash; if neither is present, "[cateName]"
     * is removed.
     */
    @NonNull
    public static String replaceOrRemoveSegment(@NonNull String url, @NonNull String templateScheme,
                                                @Nullable final String replacer) {
        String slashInitialScheme = "/" + templateScheme;
        String slashFinalScheme = templateScheme + "/";
        // String.replace removes every occurrence of the chosen form, not only the first.
        if (replacer == null) return url.replace(
                !url.contains(slashInitialScheme)
                        ? (url.contains(slashFinalScheme)
                        ? slashFinalScheme : "[cateName]")
                        : slashInitialScheme,
                "");
        else return url.replace(templateScheme, replacer);
    }

    /**
     * For channel code 2C the [libName] segment is removed, otherwise it is filled in;
     * [sortName] is filled in either way.
     */
    @NonNull
    public static String buildTemplate(@NonNull String template, @NonNull BookInfo bookInfo,
                                       @Nullable String sortCode) {
        // The library name is left out only in the reading (2C) edition.
        final AppContext app = AppContext.instance;
        if (app != null && app.getAppType() == AppContext.APP_TYPE_READING) {
            String subString;
            // The leading-slash form is tried first, so "/a/[libName]/b" becomes "/a/b".
            if (template.contains("/[libName]")) subString = "/[libName]";
            else if (template.contains("[libName]/")) subString = "[libName]/";
            else subString = "[libName]";
            return replaceSortName(template, sortCode).replace(subString, "");
        } else return replaceLibName(template, bookInfo, sortCode);
    }
}
