package com.google.android.gms.common;

import android.app.PendingIntent;

/** Stand-in for Play services' failed connection, with the intent that can resolve it. */
public final class ConnectionResult {
	private final PendingIntent resolution;

	/**
	 * Carries no error code, unlike Play services' ConnectionResult.
	 */
	public ConnectionResult(PendingIntent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public PendingIntent getResolution() {
		return resolution;
	}
}
