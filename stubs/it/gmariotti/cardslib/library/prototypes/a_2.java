/*
 * Abstract list card whose subclass supplies the header, setup, items and rows; w() must run
 * before a card view reads header and items.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a list: w() builds the header from a(), runs b(), then
 * takes the items from c(); each item's row is inflated from d() and bound by a(item, view).
 */
public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> items;
	public boolean shadow = true;

	public a_2(Context context) {
		super(context);
	}

	/** A list item. */
	public interface c_2 {
	}

	/** Called when a list item is tapped. */
	public interface d_2 {
		void a(c_2 item);
	}

	/** A list item of a card, with the listener its row's tap calls. */
	public static class a_3 implements c_2 {
		public final b_2 card;
		public d_2 listener;

		public a_3(b_2 card) {
			this.card = card;
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public void w() {
		header = a();
		b();
		items = c();
	}

	/** Whether the card is drawn with a shadow. */
	protected void a(boolean shadow) {
		this.shadow = shadow;
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract int d();

	public abstract View a(c_2 item, View view);
}
