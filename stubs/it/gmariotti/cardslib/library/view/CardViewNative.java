/*
 * Renders only list cards whose items are a_3, header first and then one row per item, with each
 * row's tap sent to its item's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/** Stand-in for the card library's card view: shows a card with a list, its header, then a row an item. */
public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	/** Replaces the card shown. */
	public void a(b_2 card) {
		setCard(card);
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		a_2 list = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		setElevation(list.shadow ? 4 : 0);
		View header = inflater.inflate(list.header.layoutId, this, false);
		list.header.a(header);
		addView(header);
		for (final a_2.c_2 item : list.items) {
			View row = list.a(item, inflater.inflate(list.d(), this, false));
			final a_2.d_2 listener = ((a_2.a_3) item).listener;
			if (listener != null) {
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.a(item);
					}
				});
			}
			addView(row);
		}
	}
}
