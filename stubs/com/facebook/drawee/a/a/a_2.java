package com.facebook.drawee.a.a;

/** Stand-in for the image library's entry point: a.b() gives a new controller builder. */
public final class a_2 {
	public static final class a {
		public static c_2 b() {
			return new c_2();
		}
	}
}
