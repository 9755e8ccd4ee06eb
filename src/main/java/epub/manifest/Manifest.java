/*
 * Builds the manifest's item list from a package element, turning each item child of its manifest
 * child into a ManifestItem resolved against the base path.
 */
package epub.manifest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.toc.BookContext;

import org.w3c.dom.Element;

public class Manifest {
    @NonNull public final ManifestItemList items = new ManifestItemList();

    /**
     * A null package element, or one with no manifest child, leaves items empty rather than
     * failing. Items are added in the order getChildElements returns them.
     */
    public Manifest(@NonNull String paBasePath, @Nullable Element paPackageElement) {
        if (paPackageElement != null) {
            Element mrManifest = BookContext.getChildElement(paPackageElement, "manifest");
            if (mrManifest != null) {
                for (Element item : BookContext.getChildElements(mrManifest, "item")) {
                    items.add(new ManifestItem(paBasePath, item));
                }
            }
        }
    }
}
