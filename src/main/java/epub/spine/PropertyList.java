/*
 * An ordered list of itemref properties, with lookup by name and a spread-type reading. Entries
 * are added by ItemRef.fromItemRef, either bare or through addPrefixedProperty. getSpreadType
 * returns the first spread entry in list order, or SPREAD_NONE.
 */
package epub.spine;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class PropertyList extends ArrayList<ItemRefProperty> {
	
	/**
	 * The string is ignored, and the list starts empty.
	 */
	public PropertyList(@Nullable String pStr) {
	}

	@Nullable
	public ItemRefProperty findProperty(@NonNull String pName) {
		
		for (ItemRefProperty item : this) {
			
			if (item.first.equals(pName))
				return item;
		}
		
		return null;		
	}
	
	public int getSpreadType() {
		
		// The first spread name in list order decides; for example ["rendition:layout",
		// "page-spread-right", "page-spread-left"] gives SPREAD_RIGHT.
		for (ItemRefProperty property : this) {
			
			if (property.first.equals(ItemRefProperty.NAME_RENDITION_PAGE_SPREAD_CENTER))
				return ItemRefProperty.SPREAD_CENTER;
			else
			if (property.first.equals(ItemRefProperty.NAME_PAGE_SPREAD_LEFT))
				return ItemRefProperty.SPREAD_LEFT;
			else
			if (property.first.equals(ItemRefProperty.NAME_PAGE_SPREAD_RIGHT))
				return ItemRefProperty.SPREAD_RIGHT;
		}
		
		return ItemRefProperty.SPREAD_NONE;
	}

	/***
	 * Adds "prefix:value" as a property named by the prefix; returns false if it does not match.
	 */
	public final boolean addPrefixedProperty(@NonNull String pPropStr, @NonNull String pPrefix) {
		
		ItemRefProperty result = null;
		
		try {
				// Only the start is checked, and substring skips one separator character after the
				// prefix, so "rendition:spread-none" gives value "none". A bare "rendition:spread"
				// makes substring throw, which is logged, and false is returned.
				if (pPropStr.startsWith(pPrefix)) {
					
					result = new ItemRefProperty(pPrefix);
					result.second = pPropStr.substring(pPrefix.length() + 1);
				}
		} catch (Exception e) {
			Log.e("Dev-E", "Property.fromItemRef(): e = " + e);
			Log.e("Dev-E", "Property.fromItemRef(): propStr = " + pPropStr);
			result = null;
		}
			
		if (result != null){
			this.add(result);
			return true;
		}
		else
			return false;
	}

}
