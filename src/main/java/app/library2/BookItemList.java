/*
 * Creates plain BookInfo objects as the elements of a JSON entity list.
 */
package app.library2;

import androidx.annotation.NonNull;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;

public class BookItemList extends JsonEntityList {
	@NonNull
	@Override
	protected JsonEntity createElement() { return new BookInfo(); }
}
