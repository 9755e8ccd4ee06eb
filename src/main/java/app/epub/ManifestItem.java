package app.epub;

import androidx.annotation.NonNull;

import org.w3c.dom.Element;

/** Holds the full-path and media-type attributes of an Element. **/
public class ManifestItem {

    /** full path */
    @NonNull public final String fullPath;
    /** media type */
    @NonNull public final String mediaType;

    public ManifestItem(@NonNull Element item) {
        fullPath = item.getAttribute("full-path");
        mediaType = item.getAttribute("media-type");
    }
}
