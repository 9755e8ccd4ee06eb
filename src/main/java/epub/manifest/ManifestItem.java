/*
 * Holds the id, href and properties attributes of one manifest item, plus the base path that
 * getFullPath combines with href to form a canonical full path.
 */
package epub.manifest;

import androidx.annotation.NonNull;

import app.ui2.UtilityKt;
import app.util4.StringHelper;

import org.w3c.dom.Element;

public class ManifestItem {
    @NonNull public String basePath = "";
    @NonNull public String itemId = "";
    @NonNull public String href = "";
    @NonNull public String properties = "";

    public ManifestItem() {}
    public ManifestItem(@NonNull String paBasePath, @NonNull Element paItemElement) {
        this.basePath = paBasePath;
        // DOM getAttribute returns an empty string for a missing attribute, so these fields stay
        // non-null.
        this.itemId = paItemElement.getAttribute("id");
        this.href = paItemElement.getAttribute("href");
        this.properties = paItemElement.getAttribute("properties");
    }

    @NonNull public String getFullPath() {
        return UtilityKt.composePathCanonical(basePath, href);
    }

    public boolean isNav() {
        // Padding both ends makes this a whole-token match: "nav scripted" becomes " nav scripted
        // ", which contains " nav ", but "navigation" never matches.
        String mrPropertyStr = " " + properties + " ";
        return mrPropertyStr.contains(" nav ");
    }

    @NonNull @Override public String toString() {
        return StringHelper.arrayToString(itemId, href, properties);
    }
}
