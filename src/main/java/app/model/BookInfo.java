package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import app.util4.StringHelper;

/**
 * A library as it is handed between screens ("simpLib"): its uid and its name. The uid
 * "libUidAllLib" stands for all libraries together.
 */
public class BookInfo implements Serializable {
	@NonNull
	public static final String ALL_LIBRARIES_UID = "libUidAllLib";

	@NonNull
	public String uid = "";
	@NonNull
	public String name = "";

	public BookInfo() {
	}

	public BookInfo(@NonNull String uid, @NonNull String name) {
		this.uid = uid;
		this.name = name;
	}

	@NonNull
	public String getLibName() {
		return name;
	}

	public boolean isAllLibraries() {
		return ALL_LIBRARIES_UID.equals(uid);
	}

	/**
	 * Same library when the uids are equal; the name is not compared.
	 */
	public boolean isSameLib(@Nullable BookInfo other) {
		return other != null && uid.equals(other.uid);
	}

	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(uid, name);
	}
}
