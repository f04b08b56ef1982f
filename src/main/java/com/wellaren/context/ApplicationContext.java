/*
 * Process-wide holder filled in onCreate. It first reads assets/settings.json into AppConfig, then
 * builds the forum client, the saved-login store and the backend session, which need its URLs.
 * Screens reach these fields by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.service.forum.ForumService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The application: its settings and the services the screens share. */
public final class ApplicationContext extends Application {
	public AppConfig appConfig;
	public ForumService forumService;
	public Credentials credentials;
	public Session session;

	@Override
	public void onCreate() {
		super.onCreate();
		try (InputStream in = getAssets().open("settings.json")) {
			appConfig = new AppConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (IOException | JSONException ex) {
			// The start fails outright, because every screen reads appConfig.
			throw new IllegalStateException("assets/settings.json can't be read", ex);
		}
		forumService = new ForumService(appConfig.forumUrl);
		credentials = new Credentials(this);
		session = new Session(appConfig.backendUrl);
	}

	/** The screens start their screens from here, outside an activity: each as a new task. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
