package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for the image pipeline's request builder: a URI or a resource id. */
public final class ImageRequestBuilder {
	private final Uri uri;
	private final int resId;

	private ImageRequestBuilder(Uri uri, int resId) {
		this.uri = uri;
		this.resId = resId;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri, 0);
	}

	public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
		// Keeps a null URI; Fresco builds a res URI from the id.
		return new ImageRequestBuilder(null, resId);
	}

	public ImageRequest build() {
		return new ImageRequest(uri, resId);
	}
}
