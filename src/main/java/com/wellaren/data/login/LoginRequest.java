/*
 * Plain holder whose fields Session.Api.login sends as the JSON body, with requestId in its string
 * form.
 */
package com.wellaren.data.login;

import java.util.UUID;

/** A login at the app's backend with a provider's ID token. */
public final class LoginRequest {
	public UUID requestId;
	public String provider;
	public String idToken;
	public String displayName;
	public String accountName;
	public String clientId;
}
