/*
 * Collects null-check and small comparison helpers alongside a body extractor for HTML. The null
 * checks throw NullPointerException after trimStackTrace removes every frame belonging to this
 * class. The first remaining frame is therefore the caller, which is what checkParameterNotNull
 * names in its message. Instances carry an int value and act as an image-load listener.
 */
package app.util6;

import android.graphics.Bitmap;
import android.view.View;

import imageload.ImageLoadListener;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Intrinsics implements ImageLoadListener {

    public final int value;

    public Intrinsics(int value) {
        this.value = value;
    }

    /**
     * Two nulls count as equal; otherwise the first object's equals decides.
     */
    public static boolean equal(Object obj, Object obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            NullPointerException exception = new NullPointerException();
            trimStackTrace(exception, Intrinsics.class.getName());
            throw exception;
        }
    }

    public static void checkNotNullWithMessage(Object object, String message) {
        if (object == null) {
            NullPointerException exception = new NullPointerException(message + " must not be null");
            trimStackTrace(exception, Intrinsics.class.getName());
            throw exception;
        }
    }

    public static void checkParameterNotNull(Object object, String paramName) {
        if (object == null) {
            // The first frame outside this class is read as the method being reported.
            StackTraceElement stackTraceElement = trimStackTrace(new Throwable(), Intrinsics.class.getName()).getStackTrace()[0];
            NullPointerException exception = new NullPointerException("Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + paramName);
            trimStackTrace(exception, Intrinsics.class.getName());
            throw exception;
        }
    }

    // Drops the stack frames up to and including the last one of the given class.
    public static <T extends Throwable> T trimStackTrace(T throwable, String className) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        for (int index = 0; index < length; index++) {
            if (className.equals(stackTrace[index].getClassName())) {
                lastIndex = index;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex + 1, length));
        return throwable;
    }

    public static String concat(String str, Object obj) {
        return str + obj;
    }

    @Override
    public void onImageLoaded(String imageName, View view, Bitmap bitmap) {
    }

    // Concatenates every <body>...</body> block found in the HTML.
    public String extractBody(String rawHtml) {
        String str = "";
        // With (?s) the dot also matches line breaks, and the lazy .*? stops at the first closing
        // tag. Line breaks are allowed between "<" and the tag name.
        Pattern compile = Pattern.compile("(?s)<[\n\r]*body[^>]*>.*?<[\n\r]*/body[^>]*>");
        Matcher matcher = compile.matcher(rawHtml);
        if (matcher.find()) {
            for (boolean found = true; found; found = matcher.find(matcher.end())) {
                int group = 0;
                // The pattern has no capture groups, so only group 0, the whole match, is
                // appended.
                while (group <= matcher.groupCount()) {
                    StringBuilder builder = new StringBuilder(str);
                    builder.append(matcher.group(group));
                    str = builder.toString();
                    group++;
                }
                // Searching stops once a match ends at the last character of the input. For
                // example, "<body>a</body>x<body>b</body>" yields "<body>a</body><body>b</body>".
                if (matcher.end() + 1 > rawHtml.length()) {
                    break;
                }
            }
        }
        return str;
    }

    public static int compareInts(int x, int y) {
        // The result is -1, 0 or 1 rather than a difference, so it cannot overflow for extreme
        // values.
        return (x < y ? -1 : (x == y ? 0 : 1));
    }
}
