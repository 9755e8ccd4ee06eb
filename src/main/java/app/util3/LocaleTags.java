/*
 * Holds Java's simplified and traditional Chinese locale tags as strings, "zh_CN" and "zh_TW".
 */
package app.util3;

import androidx.annotation.NonNull;

import java.util.Locale;

public class LocaleTags {
    @NonNull
    public static final String
        simplifiedChineseTag = Locale.SIMPLIFIED_CHINESE.toString(),
        traditionalChineseTag = Locale.TRADITIONAL_CHINESE.toString();
}
