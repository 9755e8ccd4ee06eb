package epub.spine;

import androidx.annotation.NonNull;

import app.math.Pair;

/***
 * ItemRefProperty: the property name is held in first, an optional value in second.
 */
public class ItemRefProperty extends Pair<String> {

	public static final String NAME_PAGE_SPREAD_LEFT = "page-spread-left";
	public static final String NAME_PAGE_SPREAD_RIGHT = "page-spread-right";
	public static final String NAME_RENDITION_PAGE_SPREAD_CENTER = "rendition:page-spread-center";

	/**
	 * These are the values returned by PropertyList.getSpreadType. SPREAD_NONE means no spread
	 * property is present.
	 */
	public static final int SPREAD_NONE = -1;
	public static final int SPREAD_CENTER = 0;
	public static final int SPREAD_LEFT = 1;
	public static final int SPREAD_RIGHT = 2;

	/**
	 * A plain property name gets an empty value. Prefixed properties set second afterwards.
	 */
	public ItemRefProperty(@NonNull String pName) {
		super(pName, "");
	}
}
