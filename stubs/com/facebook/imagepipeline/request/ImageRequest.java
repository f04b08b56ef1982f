package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for the image pipeline's image request: a URI, or a resource id when the URI is null. */
public final class ImageRequest {
	public final Uri uri;
	public final int resId;

	ImageRequest(Uri uri, int resId) {
		this.uri = uri;
		this.resId = resId;
	}
}
