/*
 * Client of the forum server at the configured URL, plus a shared cache of one ForumModule per id.
 * Every request goes through call, which adds the path and sends cachedAccount as the token.
 * signIn therefore has to store a token before loadUser asks the server for a user. loadSettings
 * fetches settings once and reuses them, while load and getForumStatistics always fetch fresh
 * data.
 */
package com.wellaren.service.forum;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.service.JsonHttp;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The client of the forum module's server. */
public final class ForumService {
	/** The signed-in account's session token on the forum server; null when none is kept. */
	public String cachedAccount;
	public ForumModule.Settings cachedSettings;
	private final String url;
	private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();

	public ForumService(String url) {
		this.url = url;
	}

	/**
	 * synchronized so that background tasks and the main thread get the same instance for an id
	 * instead of each creating one.
	 */
	public synchronized ForumModule getModule(long id) {
		ForumModule module = modules.get(id);
		if (module == null) {
			module = new ForumModule(id);
			modules.put(id, module);
		}
		return module;
	}

	public void loadSettings(long id) throws IOException {
		// Fetched only once per service; later calls, for any id, reuse the same Settings object.
		if (cachedSettings == null) {
			cachedSettings = new ForumModule.Settings(call("GET", "/settings", null));
		}
		getModule(id).settings = cachedSettings;
	}

	/** Signs in and keeps the account; with no saved login it asks nothing and keeps nothing. */
	public void signIn(String userName, String password) throws IOException, JSONException {
		if (userName != null && password != null) {
			// A new token replaces any earlier one. A reply without "token" throws JSONException
			// and leaves the earlier value in place.
			cachedAccount = call("POST", "/signin", new JSONObject().put("userName", userName).put("password", password)).getString("token");
		}
	}

	public boolean hasStoredCredentials() {
		return cachedAccount != null;
	}

	/** Puts the kept account's user into the module, or null when no account is kept. */
	public void loadUser(long id) throws IOException {
		getModule(id).user = cachedAccount == null ? null : new ForumModule.User(call("GET", "/me", null));
	}

	/** Reloads the module's settings and statistics; false when the server can't be read. */
	public boolean load(long id) {
		try {
			ForumModule module = getModule(id);
			// This fresh fetch does not touch cachedSettings.
			module.settings = new ForumModule.Settings(call("GET", "/settings", null));
			// If statistics fail after settings succeeded, the module keeps the new settings along
			// with its old statistics.
			module.statistics = new ForumStatistics(call("GET", "/statistics", null));
			return true;
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public ServiceResult<ForumStatistics> getForumStatistics(long id) {
		try {
			ForumStatistics statistics = new ForumStatistics(call("GET", "/statistics", null));
			getModule(id).statistics = statistics;
			return new ServiceResult<ForumStatistics>(true, statistics, null);
		} catch (IOException ex) {
			return new ServiceResult<ForumStatistics>(false, null, ex.getMessage());
		}
	}

	private JSONObject call(String method, String path, JSONObject body) throws IOException {
		return JsonHttp.call(method, url + path, body, cachedAccount);
	}
}
