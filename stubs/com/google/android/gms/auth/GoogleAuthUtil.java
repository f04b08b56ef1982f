package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for Play services' token call (a sign-in service, not rebuilt here): an ID token is the
 * Base64 of its claims, the audience and the account, for an account this device holds. Unsigned.
 */
public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final String AUDIENCE = "audience:server:client_id:";

	public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
		for (Account held : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (!held.equals(account)) {
				continue;
			}
			// Only audience scopes work here; Play services also gives OAuth access tokens for
			// other scopes.
			if (!scope.startsWith(AUDIENCE)) {
				throw new GoogleAuthException("Unsupported scope: " + scope);
			}
			try {
				JSONObject claims = new JSONObject().put("aud", scope.substring(AUDIENCE.length()))
						.put("email", account.name).put("iat", System.currentTimeMillis() / 1000);
				return Base64.getUrlEncoder().encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException ex) {
				throw new GoogleAuthException(ex.getMessage());
			}
		}
		throw new GoogleAuthException("No such account on this device: " + account.name);
	}
}
