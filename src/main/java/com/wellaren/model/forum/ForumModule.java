/*
 * In-memory state of one forum module. ForumService.getModule creates it once per id, and the
 * service's loads fill in settings, the signed-in user and statistics. The is/can methods treat a
 * missing user or missing settings as false, so screens may ask before anything has loaded.
 */
package com.wellaren.model.forum;

import com.wellaren.data.forum.ForumStatistics;

import org.json.JSONObject;

/** One forum module: its settings, the signed-in user and its statistics, as its server gave them. */
public final class ForumModule {
	public final long id;
	public Settings settings;
	public User user;
	public ForumStatistics statistics;

	public ForumModule(long id) {
		this.id = id;
	}

	/** The forum's flags, "1" for on. */
	public static final class Settings {
		public final String registrationOpen;
		public final String peopleAccess;
		public final String searchAccess;

		public Settings(JSONObject json) {
			// The null fallback keeps an absent flag null, which every check reads as off.
			registrationOpen = json.optString("registrationOpen", null);
			peopleAccess = json.optString("peopleAccess", null);
			searchAccess = json.optString("searchAccess", null);
		}
	}

	public static final class User {
		public final long userId;
		public final String userName;
		public final String avatarUrl;
		final boolean canMessage;
		final boolean canConversation;
		final boolean isGuest;

		public User(JSONObject json) {
			// The opt getters give 0 or false for missing keys, so a reply without canMessage
			// means no messaging.
			userId = json.optLong("userId");
			userName = json.optString("userName", null);
			avatarUrl = json.optString("avatarUrl", null);
			canMessage = json.optBoolean("canMessage");
			canConversation = json.optBoolean("canConversation");
			isGuest = json.optBoolean("isGuest");
		}
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuest() {
		return user != null && user.isGuest;
	}

	public boolean canMessage() {
		return user != null && user.canMessage;
	}

	public boolean canConversation() {
		return user != null && user.canConversation;
	}

	public boolean canSearch() {
		// Compared as a string: exactly "1" turns search on, and any other value or an absent flag
		// turns it off.
		return settings != null && "1".equals(settings.searchAccess);
	}
}
