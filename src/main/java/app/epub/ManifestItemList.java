package app.epub;

import java.util.ArrayList;

/** A list of ManifestItem objects. */
public class ManifestItemList extends ArrayList<ManifestItem> {

}
