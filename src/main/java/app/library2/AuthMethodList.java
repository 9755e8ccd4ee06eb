/*
 * Holds the login methods parsed from a JSON array: createElement makes an AuthMethod for each
 * element, and findById looks one up by its id. Each AuthMethod stores the texts and URL of one
 * method together with its keep-login setting.
 */
package app.library2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.json.JsonEntity;
import app.net.json.JsonEntityList;
import app.util4.StringHelper;

public class AuthMethodList extends JsonEntityList
{
	@NonNull
	@Override
	public JsonEntity createElement()
	{
		return new AuthMethod();
	}

	@Nullable
	public AuthMethod findById(final int aid)
	{
		for (final Object item: this)
		{
			final AuthMethodList.AuthMethod	method = (AuthMethodList.AuthMethod) item;
			if (method.authId == aid)
				return method;
		}

		return null;
	}
	public static class AuthMethod extends JsonEntity implements Serializable
	{
		@NonNull
		public String	authType = "";
		public int		authId;
		@NonNull
		public String	buttonText = "";
		@NonNull
		public String	accountText = "";
		@NonNull
		public String	passwordText = "";
		@NonNull
		public String	authUrl = "";
		@NonNull
		public String	keepLogin = "not_set";

		@NonNull
		@Override
		public String toString()
		{
			return StringHelper.arrayToString(this.authId,
			                            this.authType,
			                            this.accountText, this.passwordText, this.buttonText,
			                            this.keepLogin);
		}

		@Override
		public void fromJson(@NonNull final JSONObject obj) throws JSONException
		{
			this.authId = obj.getInt("authId");
			this.authType = obj.getString("auth_type");
			this.buttonText = obj.getString("buttonText");
			// The values of "buttonImg", "logout_url" and "maildomain" are discarded. getString
			// still throws JSONException if any of these keys is missing, so all three remain
			// required.
			obj.getString("buttonImg");
			this.accountText = obj.getString("account_text");
			this.passwordText = obj.getString("password_text");
			this.authUrl = obj.getString("auth_url");
			obj.getString("logout_url");
			obj.getString("maildomain");
			// keepLogin is optional and falls back to "not_set", the same value the field starts
			// with.
			this.keepLogin = obj.optString("keepLogin", "not_set");
		}

		public boolean isOAuth()
		{
			// The check is case-sensitive: only exactly "O" marks an OAuth method.
			return this.authType.equals("O");
		}
	}
}
