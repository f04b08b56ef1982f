/*
 * Holds the header layout and title; a(View) binds nothing.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** Stand-in for the card library's card header: its layout, its title A, bound by a(View). */
public class i {
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	/** Binds the inflated header layout. */
	public void a(View view) {
	}
}
