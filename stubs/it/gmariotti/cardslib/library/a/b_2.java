/*
 * A card that holds only its context.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** Stand-in for the card library's card: a card made for a context. */
public class b_2 {
	public final Context v;

	public b_2(Context context) {
		this.v = context;
	}
}
