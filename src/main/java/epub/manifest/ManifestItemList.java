/*
 * A plain ArrayList of ManifestItem values, filled by the Manifest constructor.
 */
package epub.manifest;

import java.util.ArrayList;

public class ManifestItemList extends ArrayList<ManifestItem> {
    public ManifestItemList() {}
}
