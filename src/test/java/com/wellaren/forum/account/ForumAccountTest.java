/*
 * Checks the main screen's account card under Robolectric: its rows when signed out, signed in and
 * under forum limits, and how theme colours pick avatar layouts and menu icons. It also checks
 * which activities rows and menu start, with which extras. Forum settings come from stub data
 * changed with editData, and logins from Start.saveLogin, before or after launch. Every credential
 * lookup and extra refers to module 1.
 */
package com.wellaren.forum.account;

import static com.wellaren.Start.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;

import com.speed.run.course.now.R;
import com.wellaren.AppTest;
import com.wellaren.Start;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import android.content.Intent;

import org.junit.Test;

public class ForumAccountTest extends AppTest {
	private MainActivity start() throws Exception {
		return launch(MainActivity.class, null);
	}

	/**
	 * Drops each ic_ icon cell with its separator, then the separator left at a row's end, so a
	 * row such as '(image ic_lock) | Sign in | ' becomes 'Sign in'; avatars named default_… or
	 * loaded don't match and stay.
	 */
	private static String rows(MainActivity activity) {
		return screen(activity).replaceAll("\\(image ic_[a-z_0-9]+\\) \\| ", "").replace(" | \n", "\n");
	}

	@Test
	public void signedOutStartShowsSignInSignUpPeopleAndStatistics() throws Exception {
		MainActivity activity = start();
		assertEquals("== MainActivity: Security\n"
				+ "menu: Search (ic_search_white_24dp)\n"
				+ "menu: Refresh (ic_refresh_white_24dp)\n\n"
				+ "(image default_avatar_light) | Account\n"
				+ "Sign in\nSign up\nForum\nPeople\nStatistics\n", rows(activity));

		Start.tap(activity, "Sign in");
		// Both rows start activities for a result, popped here in the order tapped.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		Start.tap(activity, "Sign up");
		Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(1, signUp.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void darkThemeUsesDarkLayoutsAndIconsContrastingTheBar() throws Exception {
		// The DARK background selects the dark avatar layout, while the light bar colour turns the
		// menu icons black.
		app.appConfig.theme.PrimaryBgColor = "DARK";
		app.appConfig.theme.ActionBarBgColor = "#FFEB3B";
		MainActivity activity = start();
		String screen = screen(activity);
		assertTrue(screen, screen.contains("(image default_avatar_dark) | Account"));
		assertTrue(screen, screen.contains("Search (ic_search_black_24dp)") && screen.contains("Refresh (ic_refresh_black_24dp)"));
		android.widget.TextView label = activity.findViewById(R.id.row_label);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), label.getCurrentTextColor());
	}

	@Test
	public void closedForumHidesSignUpPeopleAndSearch() throws Exception {
		// The first argument must match the stored data. Registration and people access turn off,
		// and searchAccess is removed entirely, which also hides Search.
		editData("\"registrationOpen\": \"1\", \"peopleAccess\": \"1\", \"searchAccess\": \"1\"",
				"\"registrationOpen\": \"0\", \"peopleAccess\": \"0\"");
		assertEquals("== MainActivity: Security\n"
				+ "menu: Refresh (ic_refresh_black_24dp)\n\n"
				+ "(image default_avatar_light) | Account\n"
				+ "Sign in\nForum\nStatistics\n", rows(start()));
	}

	@Test
	public void savedLoginShowsTheMembersRowsAndTheyOpenItsScreens() throws Exception {
		Start.saveLogin("alice", "alice-secret");
		MainActivity activity = start();
		assertEquals("== MainActivity: Security\n"
				+ "menu: Search (ic_search_white_24dp)\n"
				+ "menu: Refresh (ic_refresh_white_24dp)\n\n"
				+ "(image loaded) | alice\n"
				+ "Messages\nConversations\nProfile\nSign out\nForum\nPeople\nStatistics\n", rows(activity));

		// Each row starts its own screen; Profile carries the member's name and id and the module.
		Start.tap(activity, "Profile");
		Intent profile = started(ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
		assertEquals(1, profile.getLongExtra("ARG_MODULE_ID", 0));
		Start.tap(activity, "Messages");
		started(ForumMessageActivity.class);
		Start.tap(activity, "People");
		started(ForumPeopleActivity.class);
		Start.tap(activity, "Statistics");
		assertEquals(1, started(ForumStatisticsActivity.class).getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void guestMemberWhoCantMessageSeesNeitherMessagesNorPeople() throws Exception {
		// A guest who cannot message loses Messages and People, while Conversations stays.
		editData("\"canMessage\": false, \"canConversation\": true, \"isGuest\": false",
				"\"canMessage\": false, \"canConversation\": true, \"isGuest\": true");
		Start.saveLogin("bob", "bob-secret");
		assertTrue(rows(start()).endsWith("bob\nConversations\nProfile\nSign out\nForum\nStatistics\n"));
	}

	@Test
	public void signOutClearsTheLoginAndShowsTheSignedOutCardAfterReloads() throws Exception {
		Start.saveLogin("alice", "alice-secret");
		MainActivity activity = start();
		Start.tap(activity, "Sign out");
		Start.tap(activity, "Yes");
		Start.settle();
		// Sign-out clears the saved username for module 1, and the card turns signed out without a
		// reload.
		assertNull(app.credentials.getUsername(app.forumService.getModule(1)));
		assertTrue(rows(activity).contains("Account\nSign in\nSign up\n"));
		// A refresh must not sign back in from anything left over.
		activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, Start.item(Start.menu(activity), "Refresh"));
		Start.settle();
		assertTrue(rows(activity).contains("Account\nSign in\nSign up\n"));
	}

	@Test
	public void refreshSignsInWithALoginSavedAfterTheStart() throws Exception {
		MainActivity activity = start();
		// The login is saved after launch, so only the refresh can pick it up.
		Start.saveLogin("bob", "bob-secret");
		activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, Start.item(Start.menu(activity), "Refresh"));
		Start.settle();
		assertTrue(rows(activity).contains("bob\nConversations\nProfile\nSign out\n"));
	}

	@Test
	public void searchQueryOpensTheSearchScreen() throws Exception {
		MainActivity activity = start();
		((SearchView) Start.menu(activity).findItem(R.id.menu_search).getActionView()).setQuery("rules", true);
		Intent search = started(ForumSearchActivity.class);
		assertEquals("rules", search.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(1, search.getLongExtra("ARG_MODULE_ID", 0));
	}
}
