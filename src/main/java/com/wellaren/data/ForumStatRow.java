/*
 * A mutable label and value, both strings, for one displayed figure.
 */
package com.wellaren.data;

/** One row of the statistics card. */
public final class ForumStatRow {
	public String label;
	public String value;
}
