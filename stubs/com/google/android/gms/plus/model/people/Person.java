/*
 * Keeps a display name only; the image and URL are always null.
 */
package com.google.android.gms.plus.model.people;

/** Stand-in for Play services' profile: the name of the device's account, with no image or page. */
public final class Person {
	private final String displayName;

	public Person(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getImage() {
		return null;
	}

	public String getUrl() {
		return null;
	}
}
