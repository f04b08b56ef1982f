/*
 * Gives the Plus API handles and reads the account name from the client.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play services' profile API: its names, the people calls and the account's name. */
public final class Plus {
	public static final Object API = new Object();
	public static final String SCOPE_PLUS_PROFILE = "profile";
	public static final String SCOPE_PLUS_LOGIN = "login";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static final class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.account == null ? null : client.account.name;
		}
	}
}
