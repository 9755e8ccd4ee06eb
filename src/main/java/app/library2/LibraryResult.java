/*
 * Parses the list of library types, each holding its libraries, and offers static lookups over a
 * cached copy of that list. After a successful fromJsonCont2, each type's libraries are sorted by
 * name with a Taiwan Chinese collator. lookupLibrary, findLibrary and accountOf read the cache on
 * every call. When the cache is missing or lacks the uid, they fall back to a new Library, so they
 * never return null.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.library.LibraryItem;
import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util3.AppContext;
import app.util4.StringHelper;

public class LibraryResult extends JsonResponse implements Serializable {
	/**
	 * Orders library names by zh-TW collation rules rather than by raw character codes; every
	 * Library.compareTo call shares this instance.
	 */
	public final static RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(new Locale("zh", "TW", ""));

	@NonNull
	public final LibraryTypeList types = new LibraryTypeList();

	public LibraryResult() {
		super(1);
	}

	@Nullable
	public static LibraryResult fromCache(@NonNull AppContext ctx) {
		LibraryResult res = null;
		res = (LibraryResult) JsonResponse.fromPref2(ctx, new LibraryResult(), "apiResultLibData");
		return res;
	}

	@Override
	public boolean fromJsonCont2(@Nullable String json) {
		// Sorting happens only when the base parse succeeds. On failure, false is returned and the
		// lists are not sorted.
		if (super.fromJsonCont2(json)) {
			// Sort the libraries for each type.
			for (Object t : types) {
				LibraryType libType = (LibraryType) t;
				Collections.sort(libType.libraries);
			}
			return true;
		}
		return false;
	}

	@Override
	public void processObject(@NonNull JSONObject jo) throws JSONException {
		types.fromJsonArray(jo.getJSONArray("btype"));
	}

	@NonNull
	public static Library findLibrary(@NonNull AppContext ctx, @NonNull LibraryItem account) {
		return lookupLibrary(ctx, account.uid, account.name);
	}

	@NonNull
	public static LibraryItem accountOf(AppContext ctx, String uid) {
		// Passes an empty name, so for a uid not found in the cache the returned account has that
		// uid and an empty name.
		return lookupLibrary(ctx, uid, "").toAccount();
	}

	@NonNull
	public static Library lookupLibrary(@NonNull AppContext ctx, @NonNull String uid, @NonNull String libName) {
		Library library;
		// The cache is read again on each lookup, so a lookup reflects what is stored at that
		// moment.
		LibraryResult libsFromPref = fromCache(ctx);
		if (libsFromPref != null) {
			library = libsFromPref.types.findByUid(uid);
			if (library == null) {
				library = new Library(uid, libName);
			}
		} else {
			library = new Library(uid, libName);
		}
		return library;
	}

	@Override
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(status, message, types);
	}

	/* ********** *\
	\* ********** */

	public static class LibraryTypeList extends JsonEntityList<LibraryType> {
		@NonNull
		@Override
		protected LibraryType createElement() { return new LibraryType(); }

		/**
		 * Searches types in list order, and the libraries within each type in order, and returns
		 * the first uid match. A uid listed under several types resolves to its first type.
		 * Returns null when nothing matches.
		 */
		public Library findByUid(String uid) {
			Library found = null;
			for (Object t : this) {
				LibraryType libType = (LibraryType) t;
				for (Object o : libType.libraries) {
					Library e = (Library) o;
					if (e.uid.equals(uid)) {
						found = e;
						break;
					}
				}
				if (found != null) break;
			}
			return found;
		}
	}

	public static class LibraryType extends JsonEntity implements Serializable {
		public String typeName;
		@NonNull
		public final LibraryList libraries = new LibraryList();

		/** For debugging purpose. */
		@Override
		@NonNull
		public String toString() {
			return StringHelper.arrayToString(typeName, libraries);
		}

		@Override
		public void fromJson(@NonNull JSONObject jo) throws JSONException {
			// Both keys are required; "customer" holds this type's libraries.
			typeName = jo.getString("btype_name");
			libraries.fromJsonArray(jo.getJSONArray("customer"));
		}
	}

	public static class LibraryList extends JsonEntityList<Library> {
		@NonNull
		@Override
		protected Library createElement() { return new Library(); }
	}

	public static class Library extends JsonEntity implements Serializable, Comparable {
		@NonNull
		public String uid;
		@NonNull
		public String libName;
		@NonNull
		public String isOpen	= "N";	// "Y"/"N"
		@NonNull
		public String verifyDesc= "";
		@NonNull
		public final AuthMethodList auths = new AuthMethodList();	// For multiple auth methods.
		@NonNull
		public String logo		= "";
		@NonNull
		public String isUnity	= "N";	// "N"/"Y"
		@NonNull
		public String display	= "N";	// "N"/"Y"

		/**
		 * createElement uses this constructor, and fromJson then sets uid and libName from the
		 * response.
		 */
		public Library() {
			uid = "????????";
			libName = "????????";
		}

		public Library(@NonNull String uid, @NonNull String libName) {
			this.uid = uid;
			this.libName = libName;
		}

		/* For Comparable */
		@Override
		public int compareTo(@NonNull Object obj) {
			// Compares libName only, through the shared zh-TW collator, so other fields do not
			// affect the order.
			String value1, value2;
			Library book1 = (Library) obj;
			value1 = this.libName;
			value2 = book1.libName;
			return collator.compare(value1, value2);
		}

		/** For debugging purpose. */
		@Override
		@NonNull
		public String toString() {
			return StringHelper.arrayToString(libName, uid, isOpen, auths, logo, isUnity, display);
		}

		@Override
		public void fromJson(@NonNull JSONObject jo) throws JSONException {
			libName = jo.getString("libname");
			uid = jo.getString("uid");
			isOpen = jo.getString("isopen");
			this.verifyDesc = jo.optString("veriDescription", "");
			// An authList array is parsed as given. Without it, the older auth_type, account_text,
			// auth_url and password_text fields are wrapped into one AuthMethod with an empty
			// button text. If any of those four is missing, no method is added.
			JSONArray json = jo.optJSONArray("authList");
			if (json != null) {
				auths.fromJsonArray(json);
				if (auths.size() > 1) {
					if (verifyDesc.isEmpty()) {
						// Several auth methods without a description; nothing is done here.
					}
				}
			} else {
				// Older format: a single auth method given by separate fields.
				LibraryAuth a = prvProcOldAuthInfo(jo);
				if (a != null) {
					AuthMethodList.AuthMethod method = new AuthMethodList.AuthMethod();
					method.authId = 99999999;
					method.authType = a.authType;
					method.buttonText = "";
					method.accountText = a.accountText;
					method.passwordText = a.passwordText;
					method.authUrl = a.authUrl;
					auths.add(method);
				}
			}
			String text = AppContext.sharedText;
			// logo is optional and falls back to a fixed text. is_unity, display and order are
			// required; order is read only so that its absence throws.
			logo = jo.optString("logo", "unknown json value");
			isUnity = jo.getString("is_unity");
			display = jo.getString("display");
			jo.getInt("order");
		}

		public static class LibraryAuth {
			@NonNull
			public String authType		= "";
			@NonNull
			public String accountText	= "";
			@NonNull
			public String authUrl		= "";
			@NonNull
			public String passwordText	= "";
		}

		/**
		 * Returns null instead of throwing when any of the four keys is missing, after logging the
		 * JSONException.
		 */
		private LibraryAuth prvProcOldAuthInfo(@NonNull JSONObject jo) {
			LibraryAuth auth;
			try {
				auth = new LibraryAuth();
				auth.authType = jo.getString("auth_type");
				auth.accountText = jo.getString("account_text");
				auth.authUrl = jo.getString("auth_url");
				auth.passwordText = jo.getString("password_text");
			} catch (JSONException e) {
				Log.e("Dev-E", "prvProcOldAuthInfo(): e = " + e);
				auth = null;
			}
			return auth;
		}

		@NonNull
		public LibraryItem toAccount() {
			return new LibraryItem(uid, libName);
		}
	}
}
