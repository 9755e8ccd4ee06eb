package app.util8;

/**
 * A width and a height in pixels, as SizeKeyFormat names them in a cache key.
 */
public final class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
