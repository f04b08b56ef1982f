package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/** Stand-in for the image library's controller builder: which image a view shows. */
public final class PipelineDraweeControllerBuilder {
	private ImageRequest imageRequest;

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
		this.imageRequest = imageRequest;
		return this;
	}

	/** Whether a failed image is retried on a tap: no retries on this stand-in. */
	public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
		return this;
	}

	/** The view's old controller, which the new one replaces. */
	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		// Ignored here; Fresco may reuse the old controller instead.
		return this;
	}

	public DraweeController build() {
		return new DraweeController(imageRequest);
	}
}
