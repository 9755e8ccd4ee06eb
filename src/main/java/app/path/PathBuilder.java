package app.path;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Joins path segments onto a prefix with the file separator.
 */
public final class PathBuilder {

    /**
     * Appends each segment after a separator, e.g. ("/base", "a", "b") gives "/base/a/b".
     */
    @NonNull
    public static String build(@NonNull StringBuilder prefix, @NonNull String... segments) {
        for (String segment : segments) {
            prefix.append(File.separator).append(segment);
        }
        return prefix.toString();
    }
}
