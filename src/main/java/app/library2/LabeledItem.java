/*
 * Abstract JSON entity holding an integer index and a label that starts empty; toString prints the
 * two together.
 */
package app.library2;

import androidx.annotation.NonNull;

import java.io.Serializable;

import app.net.json.JsonEntity;
import app.util4.StringHelper;

public abstract class LabeledItem extends JsonEntity implements Serializable
{
	public int index;
	@NonNull	public String label = "";

	@NonNull
	@Override
	public String toString()
	{
		return StringHelper.arrayToString(this.index, this.label);
	}
}
