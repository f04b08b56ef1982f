/*
 * Holds the backend login client and a token slot. Api.login posts the request's fields as JSON to
 * backendUrl plus "/login" and turns the reply into a LoginResult. Putting the returned token into
 * Session.token is up to the caller.
 */
package com.wellaren.context;

import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResult;
import com.wellaren.service.JsonHttp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** The app's session with its backend: the token its login gave, and the client that logs in. */
public final class Session {
	public String token;
	public final Api api;

	Session(String backendUrl) {
		api = new Api(backendUrl);
	}

	public static final class Api {
		private final String url;

		Api(String url) {
			this.url = url;
		}

		public LoginResult login(LoginRequest request) throws IOException, JSONException {
			// No token is sent, since this call is what obtains one.
			JSONObject reply = JsonHttp.call("POST", url + "/login", new JSONObject()
					.put("requestId", request.requestId.toString()).put("provider", request.provider)
					.put("idToken", request.idToken).put("displayName", request.displayName)
					.put("accountName", request.accountName).put("clientId", request.clientId), null);
			LoginResult result = new LoginResult();
			result.status = reply.getString("status");
			// "status" is required and throws when absent. A missing "token", as with a failed
			// status, gives null.
			result.token = reply.optString("token", null);
			return result;
		}
	}
}
