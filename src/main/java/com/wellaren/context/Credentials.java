/*
 * Keeps one username and one password per forum module in the private "credentials" preferences
 * file. The keys are "username.<id>" and "password.<id>", so modules never overwrite each other.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/** The saved login of each forum module, kept across starts; a null value removes it. */
public final class Credentials {
	private final SharedPreferences preferences;

	Credentials(Context context) {
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumModule module) {
		return preferences.getString("username." + module.id, null);
	}

	public String getPassword(ForumModule module) {
		return preferences.getString("password." + module.id, null);
	}

	public void setUsername(ForumModule module, String username) {
		// apply updates memory at once and writes to disk in the background, so a get right after
		// already sees the new value.
		preferences.edit().putString("username." + module.id, username).apply();
	}

	public void setPassword(ForumModule module, String password) {
		preferences.edit().putString("password." + module.id, password).apply();
	}
}
