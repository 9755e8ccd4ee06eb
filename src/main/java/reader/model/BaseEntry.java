/*
 * Serializable base for reader entries, with a nested contract for entries that expose a non-null
 * label.
 */
package reader.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public abstract class BaseEntry implements Serializable {

	//==============================================
	// label
	//----------------------------------------------

	public interface Labeled {
		@NonNull
		String getLabel();
	}
}
