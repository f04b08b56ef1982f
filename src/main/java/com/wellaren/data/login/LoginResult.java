/*
 * Filled by Session.Api.login; token is null when the reply has none.
 */
package com.wellaren.data.login;

/** The backend's answer to a login: its status and, on "SUCCESS", the session token. */
public final class LoginResult {
	public String status;
	public String token;
}
