/*
 * Joins a prefix and image size into keys like "cover_120x160".
 */
package app.util8;

public final class SizeKeyFormat {

    public static String buildKey(String prefix, ImageSize imageSize) {
        return String.format("%1$s_%2$dx%3$d", prefix, imageSize.width, imageSize.height);
    }
}
