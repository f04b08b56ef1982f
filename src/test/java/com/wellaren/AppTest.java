/*
 * Base class for Robolectric app tests. The stub servers start once per class. Before each test
 * the forum data is copied fresh to a temporary file, so edits made with editData never carry over
 * to the next test. launch builds and sets up an activity, then waits for its background work.
 * started checks the next activity the app launched.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellaren.context.ApplicationContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.StubServers;

/** The app as its host starts it, with the stub servers running over a copy of the forum's data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApplicationContext app;

	@BeforeClass
	public static void startServers() throws Exception {
		StubServers.start();
	}

	@Before
	public void copyForumData() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		StubServers.forumData = Files.createTempFile("forum", ".json");
		// REPLACE_EXISTING is needed because createTempFile has already created the file.
		Files.copy(Paths.get("stubs/forum-data.json"), StubServers.forumData, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Changes the forum's data as its server reads it. */
	protected static void editData(String text, String replacement) throws Exception {
		Path data = StubServers.forumData;
		String before = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
		// Replaces every occurrence as plain text; a text that isn't found leaves the data
		// unchanged and raises no error.
		Files.write(data, before.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Start.settle();
		return activity;
	}

	/** The activity started last, checked for its class. */
	protected Intent started(Class<?> type) {
		// Takes the next intent off the shadow's queue, so repeated calls check successive starts.
		Intent intent = shadowOf(app).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
