/*
 * Parses a check response into a list of uid/registered pairs, plus a LogoutList read from the
 * same object. The "checkData" array is optional, while extra.loadFrom always receives the whole
 * response object. isRegistered then answers per uid from the parsed list.
 */
package app.library2;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class CheckResult extends JsonResponse {
	@NonNull
	public final CheckDataList checks = new CheckDataList();
	@NonNull
	public final LogoutList extra = new LogoutList();

	public CheckResult() {
		super(1);
	}

	@Override
	public void processObject(@NonNull JSONObject jo) throws JSONException {
		if (jo.has("checkData")) {
			checks.fromJsonArray(jo.getJSONArray("checkData"));
		}
		extra.loadFrom(jo);
	}

	/** For debugging purpose. */
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(status, message, checks);
	}

	/* ********** *\
	\* ********** */

	public static class CheckDataList extends JsonEntityList {
		@NonNull
		@Override
		protected JsonEntity createElement() { return new CheckData(); }

		/**
		 * Scans in list order and decides on the first entry with this uid: the result is true
		 * only if its registered value is exactly "Y". A uid with no entry, or an empty list,
		 * gives false.
		 */
		public boolean isRegistered(@NonNull String uid) {
			for (Object o : this) {
				CheckData e = (CheckData) o;
				if (e.uid != null && e.uid.equals(uid)) {
					return e.registered.equals("Y");
				}
			}
			return false;
		}
	}

	public static class CheckData extends JsonEntity {
		public String uid;
		public String registered;

		@Override
		public boolean equals(@Nullable Object obj) {
			Log.w("Dev-W", "CheckData.equals(): obj = " + obj);
			return super.equals(obj);
		}

		/** For debugging purpose. */
		@NonNull
		public String toString() {
			return StringHelper.arrayToString(uid, registered);
		}

		@Override
		public void fromJson(@NonNull JSONObject jo) throws JSONException {
			// Both keys are required; a missing one throws JSONException.
			uid = jo.getString("uid");
			registered = jo.getString("registered");
		}
	}
}
