package com.facebook.drawee.backends.pipeline;

/** Stand-in for the image library's entry point: it gives a new controller builder. */
public final class Fresco {
	/**
	 * Needs no Fresco.initialize here, unlike the library.
	 */
	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
