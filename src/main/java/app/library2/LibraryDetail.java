/*
 * Parses the details of one library into flat fields plus its list of auth methods. processObject
 * requires every key it reads, so a missing key throws JSONException. Fields read before that key
 * are already updated, and the later ones keep their previous values. The "N" and empty-string
 * defaults hold only until a parse succeeds.
 */
package app.library2;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonResponse;
import app.util4.StringHelper;

public class LibraryDetail extends JsonResponse implements Serializable {
	@NonNull
	public String isUnityLib		= "N";			// [isUnityLib]
	@NonNull
	public String libName			= "";			// [libname]
	@NonNull
	public String uid				= "";			// [uid]
	@NonNull
	public String isOpen			= "N";			// [isopen]
	@NonNull
	public String veriDescription	= "";
	@NonNull
	public final AuthMethodList authList	= new AuthMethodList();	// [authList]
	@NonNull
	public String logo				= "";			// [logo]
	/**
	 * Stays 0 until "order" is read.
	 */
	public int order;								// [order]
	@NonNull
	public String display			= "N";			// [display]

	public LibraryDetail() {
		super(1);
	}

	@Override
	public void processObject(@NonNull JSONObject jo) throws JSONException {
		isUnityLib = jo.getString("isUnityLib");
		libName = jo.getString("libname");
		uid = jo.getString("uid");
		isOpen = jo.getString("isopen");
		veriDescription = jo.getString("veriDescription");
		authList.fromJsonArray(jo.getJSONArray("authList"));
		logo = jo.getString("logo");
		order = jo.getInt("order");
		display = jo.getString("display");
	}

	/** For debugging purpose. */
	@NonNull
	public String toString() {
		return StringHelper.arrayToString(status, message, libName, uid, authList);
	}
}
