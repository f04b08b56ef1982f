/*
 * Picks black or white text for a background color.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/** Color.WHITE or Color.BLACK, whichever reads on the given background. */
	public static int contrastColor(int background) {
		// Weighted brightness from 0 to 255. Yellow (255,255,0) gives about 226, above 150, so
		// black; pure blue gives about 29, so white.
		double luminance = 0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background);
		return luminance > 150 ? Color.BLACK : Color.WHITE;
	}
}
