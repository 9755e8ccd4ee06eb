/*
 * Reads toc and page-progression-direction from the spine element, using empty strings when the
 * element is null. For each itemref child it builds an ItemRef and links it to the first manifest
 * item with an equal id, found by linear search. Unmatched itemrefs are logged and dropped, so
 * itemRefs holds only linked entries in document order. It is empty when the element or the
 * manifest is null.
 */
package epub.spine;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.toc.BookContext;
import epub.manifest.ManifestItem;
import epub.manifest.ManifestItemList;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/***
 * The EPUB {@code <spine>} element: the reading order as a list of item references.
 */
public class Spine {
	
	@NonNull
	public final String toc;

	@NonNull
	public final String pageProgressionDirection;
	
	@NonNull
	public final ItemRefList itemRefs;
	
	public Spine(@Nullable Element pElement, @Nullable ManifestItemList pManifest) {
		
		if (pElement != null) {
			
			toc = pElement.getAttribute("toc");
			pageProgressionDirection = pElement.getAttribute("page-progression-direction");
		}
		else {
			toc = "";
			pageProgressionDirection = "";
		}
		
		ItemRefList refList = new ItemRefList();

		if (pElement != null && pManifest != null) {

			List<Element> itemRefElements = BookContext.getChildElements(pElement, "itemref");

			for (Element itemRefElement : itemRefElements) {

				ItemRef itemRef = new ItemRef(itemRefElement);
				
				String idRef = itemRef.idRef;
				
				// Each itemref scans the manifest from the start, so the cost is itemrefs times
				// manifest size, and on duplicate ids the first one wins.
				ManifestItem item = null;
				Iterator<ManifestItem> iter = pManifest.iterator();
				while (iter.hasNext()) {
					
					ManifestItem manifestItem = iter.next();
					
					if (manifestItem.itemId.equals(idRef)) {
						
						item = manifestItem;
						break;
					}
				}
				
				if (item != null) {
				
					itemRef.item = item;
					// Because unmatched refs are dropped, an index in itemRefs may differ from
					// that itemref's position in the file.
					refList.add(itemRef);
				}
				else
					Log.e("Dev-E", "ItemRefList.from(): item == null");
			}
		}

		itemRefs = refList;
	}


}
