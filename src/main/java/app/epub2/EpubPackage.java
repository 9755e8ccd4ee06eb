/*
 * Builds an in-memory model of an EPUB package element. It first reads rendition settings from the
 * meta children of metadata, then builds the manifest, then builds the spine from the spine child
 * and the manifest's items. A null element is accepted: rendition keeps its defaults and null is
 * passed on to Manifest and Spine. The manifest must exist before the spine, because the spine is
 * given manifest.items.
 */
package app.epub2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.toc.BookContext;

import epub.manifest.Manifest;

import epub.spine.Spine;

import java.util.List;

import org.w3c.dom.Element;

public class EpubPackage {
    /** Resource manifest of the package. */
    @NonNull public final Manifest manifest;
    /** Linear reading order of the package, read from package/spine. */
    @NonNull public final Spine spine;
    /** Rendering metadata read from package/metadata/meta:
     * ┌ rendition:layout - The type of layout ≡ {reflowable, pre-paginated}
     * ├ rendition:orientation - The orientation ≡ {landscape, portrait, auto}
     * ├ rendition:spread - The spread handling ≡ {none, landscape, portrait, both, auto}
     * └ udn:version - The version of the EPUB® publication
     */
    public static class Rendition {
        /**
         * These defaults stand whenever no meta element has the matching property. Each one is
         * overwritten with the element's text content as is, without validation.
         */
        @NonNull public String version = "1.0.0";
        @NonNull public String layout = "reflowable";
        @NonNull public String orientation = "auto";
        @NonNull public String spread = "auto";
    }
    @NonNull public final Rendition rendition;

    public EpubPackage(@NonNull String srcPath, @Nullable Element element/*package*/) {
        if (element != null) {
            element.getAttribute("version");
        }
        // Set up default values for rendition.
        Rendition rendition = new Rendition();
        if (element != null) {
            // Load values from metadata/meta.
            Element metadataElem = BookContext.getChildElement(element, "metadata");
            if (metadataElem != null) {
                List<Element> metadataMetaElems = BookContext.getChildElements(metadataElem, "meta");
                for (Element metadataMetaElem : metadataMetaElems) {
                    // Properties other than the four listed fall through and are ignored. If a
                    // property appears more than once, the last element read wins.
                    switch (metadataMetaElem.getAttribute("property")) {
                        case "udn:version":
                            rendition.version = metadataMetaElem.getTextContent();
                            break;
                        case "rendition:layout":
                            rendition.layout = metadataMetaElem.getTextContent();
                            break;
                        case "rendition:orientation":
                            rendition.orientation = metadataMetaElem.getTextContent();
                            break;
                        case "rendition:spread":
                            rendition.spread = metadataMetaElem.getTextContent();
                            // Only a portrait spread is logged as a warning; the value is stored
                            // either way and the loop goes on.
                            try {
                                switch (rendition.spread) {
                                    case "portrait" -> {
                                        Log.w("Dev-W", "prvCheckRendSpread(): mRendSpread = " + rendition.spread);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Dev-E", "prvCheckRendSpread(): e = " + e);
                                Log.e("Dev-E", "prvCheckRendSpread(): mRendSpread = " + rendition.spread);
                            }
                            break;
                    }
                }
            }
        }
        this.rendition = rendition;

        this.manifest = new Manifest(srcPath, element);

        // When element is null, Spine receives null for its spine element, along with the manifest
        // items.
        this.spine = new Spine(
            ((element == null) ? null : BookContext.getChildElement(element, "spine")),
            manifest.items
        );
    }
}
