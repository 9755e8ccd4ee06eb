/*
 * Built from one itemref element: it reads idref, id, linear (default "yes") and properties,
 * parses the properties into a PropertyList, then logs any name outside the six known ones. item
 * starts as an empty ManifestItem, and Spine replaces it with the matched manifest entry. pages
 * starts unset: getPages returns 0 until setPages is called, and hasPages tells the two cases
 * apart. Only items whose manifest entry is nav are not for reading.
 */
package epub.spine;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util4.StringHelper;
import epub.manifest.ManifestItem;

import org.w3c.dom.Element;

/***
 * A spine {@code <itemref>} entry together with the manifest item it points to.
 */
public class ItemRef {

	@NonNull
	public final String idRef;
	
	@NonNull
	public final String id;
	
	@NonNull
	public String linear;
	
	@NonNull
	public final PropertyList properties;
	
	@NonNull
	public ManifestItem item = new ManifestItem();
	
	public boolean selected = false;

	/**
	 * Starts at PAGES_NOT_SET, meaning not counted yet. hasPages tests the same value.
	 */
	public int pages = PAGES_NOT_SET;
	
	public ItemRef(@NonNull Element element) {
		
		// Element.getAttribute returns an empty string for a missing attribute, so these are never
		// null.
		idRef = element.getAttribute("idref");
		id = element.getAttribute("id");
		
		linear = element.getAttribute("linear");
		if (linear.isEmpty())
			linear = "yes";
		
		final String properties = element.getAttribute("properties");
		this.properties = fromItemRef(properties);
		
		check();
	}

	/***
	 * Parses the space separated "properties" attribute of an itemref.
	 */
	@NonNull
	private static PropertyList fromItemRef(@Nullable String pProperties) {
		
		// The PropertyList constructor ignores its argument, so entries come only from the loop
		// below.
		PropertyList list = new PropertyList(pProperties);
		
		if (pProperties != null && !pProperties.isEmpty()) {
			
			// Any runtime exception in the loop is logged and ends parsing, and the entries added
			// so far are kept.
			try {
				// The split is on single spaces, so "a  b" yields an empty token, which is logged
				// and skipped.
				for (String propStr : pProperties.split(" ")) {
					
					if (propStr.isEmpty()) {
						Log.w("Dev-W", "PropertyList.fromItemRef(): propStr.isEmpty()");
						Log.w("Dev-W", "PropertyList.fromItemRef(): properties = " + pProperties);
						continue;
					}
					
					switch (propStr) {
					// These three names are added with an empty value.
					case "page-spread-left":
					case "page-spread-right":
					case "rendition:page-spread-center":
						list.add(new ItemRefProperty(propStr));
						break;
						
					default:
						// The three prefixes are tried in order; for example
						// "rendition:layout-pre-paginated" becomes name "rendition:layout" with
						// value "pre-paginated". A token matching none of them is only logged.
						if (!list.addPrefixedProperty(propStr, "rendition:layout")
								&& !list.addPrefixedProperty(propStr, "rendition:orientation")
								&& !list.addPrefixedProperty(propStr, "rendition:spread")) {
							Log.w("Dev-W", "PropertyList.fromItemRef(): Unexpected propStr.");
							Log.w("Dev-W", "PropertyList.fromItemRef(): properties = " + pProperties);
							Log.w("Dev-W", "PropertyList.fromItemRef(): propStr = " + propStr);
						}
						break;
					}
				}
			} catch (Exception e) {
				Log.e("Dev-E", "PropertyList.fromItemRef(): e = " + e);
				Log.e("Dev-E", "PropertyList.fromItemRef(): properties = " + pProperties);
			}
		}
		
		return list;
	}
	
	private void check() {
		
		// check only logs, and since parsing adds only the six known names, it reports nothing for
		// lists built by fromItemRef.
		for (ItemRefProperty ordProp : properties) {
			
			switch (ordProp.first) {
			case "page-spread-left":
			case "page-spread-right":
			case "rendition:page-spread-center":
			case "rendition:layout":
			case "rendition:orientation":
			case "rendition:spread":
				break;
				
			default:
				Log.e("Dev-E", "PropertyList.check(): Unexpected: [" + ordProp + "]");
				break;
			}
		}
	}
	
	public int getPages() {
		
		// Nav items still return their count, with a warning.
		if (!isForReading()) {
			Log.w("Dev-W", "ItemRef.getPages(): !isForReading()");
			Log.w("Dev-W", "ItemRef.getPages(): this = " + this);
			Log.w("Dev-W", "ItemRef.getPages(): mPages = " + pages);
		}
		
		return prvGetPages();
	}
	
	private int prvGetPages() {
		
		// An unset count reads as 0, so getTotalPages does not add Integer.MIN_VALUE and wrap
		// around.
		if (pages == PAGES_NOT_SET) {
			Log.e("Dev-E", "prvGetPages(): mPages == PAGES_NOT_SET");
			return 0;
		}
		else
			return pages;
	}
    
	/***
	 * isPagesSet
	 */
	public boolean hasPages() {
		
		return pages != PAGES_NOT_SET;
	}

	public boolean isForReading() {
		
		return !item.isNav();
	}
	
	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(idRef, id, linear, properties, pages);
	}

	private static final int PAGES_NOT_SET = Integer.MIN_VALUE;
	
	public void setPages(int pPages) {
		
		// Zero or negative counts are stored anyway, with only a warning; passing
		// Integer.MIN_VALUE marks the item unset again.
		if (pPages <= 0)
			Log.w("Dev-W", "setPages(): pages <= 0 (" + pPages + ")");
		
		pages = pPages;
	}
}
