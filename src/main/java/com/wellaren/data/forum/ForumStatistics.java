/*
 * Reads the statistics JSON into six nullable counts, so a figure that is left out stays different
 * from zero.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

/** The forum's six figures; one the server did not give is null. */
public final class ForumStatistics {
	public final Long totalThreads;
	public final Long totalPosts;
	public final Long totalMembers;
	public final Long activeMembers;
	public final Long totalOnline;
	public final Long guestOnline;

	public ForumStatistics(JSONObject json) {
		totalThreads = figure(json, "totalThreads");
		totalPosts = figure(json, "totalPosts");
		totalMembers = figure(json, "totalMembers");
		activeMembers = figure(json, "activeMembers");
		totalOnline = figure(json, "totalOnline");
		guestOnline = figure(json, "guestOnline");
	}

	private static Long figure(JSONObject json, String name) {
		// isNull is true both for a missing key and for JSON null. A present value that isn't a
		// number passes it, and optLong then gives 0.
		return json.isNull(name) ? null : Long.valueOf(json.optLong(name));
	}
}
