package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

/** Stand-in for the image library's controller: the image request that a view shows. */
public final class DraweeController {
	/**
	 * A field here; Fresco's controller is an interface.
	 */
	public final ImageRequest imageRequest;

	public DraweeController(ImageRequest imageRequest) {
		this.imageRequest = imageRequest;
	}
}
