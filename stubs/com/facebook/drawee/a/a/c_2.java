package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

/** Stand-in for the image library's controller and its builder: which image a view shows. */
public class c_2 {
	public b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	/** Whether a failed image is retried on a tap: no retries on this stand-in. */
	public c_2 a(boolean tapToRetry) {
		return this;
	}

	/** The view's old controller, which this one replaces. */
	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}
}
