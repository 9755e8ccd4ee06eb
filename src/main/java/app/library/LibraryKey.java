/*
 * Pairs a library uid with its label. Two keys match only when both strings are equal,
 * case-sensitively.
 */
package app.library;

import androidx.annotation.NonNull;

import app.util4.StringHelper;

public class LibraryKey {
	@NonNull
	public String uid;
	@NonNull
	public String label;

	public LibraryKey(@NonNull String uid, @NonNull String label) {
		this.uid = uid;
		this.label = label;
	}

	public boolean matches(@NonNull String uid, @NonNull String label) {
		return this.uid.equals(uid) && this.label.equals(label);
	}

	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(this.uid, this.label);
	}
}
