package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Stand-in for the image pipeline's image request (and its builder): a URI or a resource id. */
public final class b_2 {
	public final Uri uri;
	public final int resId;

	private b_2(Uri uri, int resId) {
		this.uri = uri;
		this.resId = resId;
	}

	public static b_2 a(Uri uri) {
		return new b_2(uri, 0);
	}

	public static b_2 a(int resId) {
		return new b_2(null, resId);
	}

	/** Builds the request. */
	public b_2 a() {
		return this;
	}
}
