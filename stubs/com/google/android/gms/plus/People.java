/*
 * Takes the current person's name from the account name before the @, with no profile loaded.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Play services' people calls: the current person is the connected account's. */
public final class People {
	public interface LoadPeopleResult extends Result {
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return client.account == null ? null : new Person(client.account.name.split("@")[0]);
	}

	/** The people visible to the account: none on this stand-in. */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
		});
	}
}
