package convert;

import androidx.annotation.NonNull;

import org.jsoup.Jsoup;

/**
 * Brings the text of a version 1.0.0 chapter into one body element, "&lt;body ...&gt;...&lt;/body&gt;",
 * whose tags the caller then cuts off (up to the first '&gt;' and the last 7 characters).
 */
public class TextConverter {
    public final int mode;

    public TextConverter(int mode) {
        this.mode = mode;
    }

    @NonNull
    public String convert(@NonNull String text) {
        return Jsoup.parseBodyFragment(text).body().outerHtml();
    }
}
