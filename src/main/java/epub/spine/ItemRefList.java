/*
 * The spine's ordered ItemRefs, with bounds-checked lookup, mapping from href to index, page
 * totals and stepping between reading items while skipping nav items. Each lookup returns null
 * when nothing matches. getTotalPages counts only reading items, while allPagesSet checks every
 * item.
 */
package epub.spine;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemRefList extends ArrayList<ItemRef> {

	@Nullable
	public ItemRef getItemRef(int pIndex) {
		
		// An out-of-range index gives null instead of an exception.
		if (pIndex >= 0 && pIndex < size()) {
			
			return this.get(pIndex);
		}
		else {
			return null;
		}
	}
	
	@Nullable
	public Integer getMatchHrefIndex(@NonNull String pHref) {
		
		// The first pass matches the full path exactly, and nav items can match here too.
		for (int i = 0; i < this.size(); i++) {
			
			if (pHref.equals(this.get(i).item.getFullPath()))
				return i;
		}

		// No exact match: fall back to a prefix match (e.g. a href carrying an anchor)
		for (int i = 0; i < this.size(); i++) {
			
			ItemRef itemRef = getItemRef(i);
			String absPath = itemRef.item.getFullPath();
			
			// For example "text/ch1.xhtml#p2" matches the item whose path is "text/ch1.xhtml". The
			// first reading item in list order wins, and a nav item that matches is only logged.
			if (pHref.startsWith(absPath)) {
				
				if (!itemRef.isForReading()) {
					Log.i("Dev-I", "getMatchHrefIndex(): !itemRef.isForReading()");
					Log.i("Dev-I", "getMatchHrefIndex(): itemRef = " + itemRef);
					Log.i("Dev-I", "getMatchHrefIndex(): itemRef.getItem() = " + itemRef.item);
					Log.i("Dev-I", "getMatchHrefIndex(): absPath = " + pHref);
				}
				else
					return i;
			}
		}
		
		return null;
	}
	
	public int getTotalPages() {
		
		int totalPages = 0;
		
		Iterator<ItemRef> iter = this.iterator();
		while (iter.hasNext()) {
			
			ItemRef itemRef = iter.next();
			// Unset reading items add 0 through getPages, so the total can be low until
			// allPagesSet is true.
			if (itemRef.isForReading())
				totalPages += itemRef.getPages();
		}
		
		return totalPages;
	}
	
	public boolean allPagesSet() {
		
		Iterator<ItemRef> iter = this.iterator();
		while (iter.hasNext()) {
			
			ItemRef itemRef = iter.next();
			// Unlike getTotalPages, this also requires nav items to have a page count.
			if (!itemRef.hasPages())
				return false;
		}
		
		return true;
	}
	
	@Nullable
	public Integer nextReadingIndex(int pCurrentIndex) {
		
		// The search starts after pCurrentIndex, so -1 searches from the start; in
		// previousReadingIndex, size() likewise searches from the end.
		for (int i = pCurrentIndex + 1; i < this.size(); i++) {
			
			ItemRef itemRef = getItemRef(i);
			if (itemRef != null && itemRef.isForReading())
				return i;
		}
		
		return null;
	}
	
	@Nullable
	public Integer previousReadingIndex(int pCurrentIndex) {
		
		for (int i = pCurrentIndex - 1; i >= 0; i--) {
			
			ItemRef itemRef = getItemRef(i);
			if (itemRef != null && itemRef.isForReading())
				return i;
		}
		
		return null;
	}
}
