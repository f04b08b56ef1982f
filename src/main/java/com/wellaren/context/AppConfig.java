/*
 * Parses the settings JSON once into fields that never change: the theme's two colors, the forum
 * module's id and URL, and the backend URL.
 */
package com.wellaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's settings, read from assets/settings.json. */
public final class AppConfig {
	public final Theme theme = new Theme();
	public final long forumModuleId;
	public final String forumUrl;
	public final String backendUrl;

	public static final class Theme {
		/** Exactly "DARK" picks the dark layouts; anything else, the light ones. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	/**
	 * Every key is required. A missing one makes getJSONObject, getString or getLong throw
	 * JSONException, which ApplicationContext turns into a failed start.
	 */
	AppConfig(JSONObject settings) throws JSONException {
		theme.PrimaryBgColor = settings.getJSONObject("theme").getString("PrimaryBgColor");
		theme.ActionBarBgColor = settings.getJSONObject("theme").getString("ActionBarBgColor");
		forumModuleId = settings.getJSONObject("forumModule").getLong("id");
		forumUrl = settings.getJSONObject("forumModule").getString("url");
		backendUrl = settings.getString("backendUrl");
	}
}
