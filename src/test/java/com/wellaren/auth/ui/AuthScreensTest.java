/*
 * Drives the sign-in activity under Robolectric through its login, signup and password-help
 * screens, each set up by AuthConfig intent extras. Google sign-in runs on the Play services
 * stubs. An account on the shadow AccountManager lets the stub client connect and get a token.
 * With no account, the client fails with an account-chooser resolution. Outcomes are read from
 * toasts, the app's session token, the rendered screen text and whether the activity finishes.
 * StubServers fields are static, so a test that changes one restores it in finally.
 */
package com.wellaren.auth.ui;

import static com.wellaren.Start.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.speed.run.course.now.R;
import com.wellaren.AppTest;
import com.wellaren.Start;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.auth.AuthConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServers;

public class AuthScreensTest extends AppTest {
	/**
	 * setClass changes the caller's intent in place and returns it, so every extra already put on
	 * it reaches the activity.
	 */
	private AuthActivity start(Intent extras) throws Exception {
		return launch(AuthActivity.class, extras.setClass(app, AuthActivity.class));
	}

	/**
	 * Start.settle follows the tap because the stub client answers connect through a post to the
	 * main looper, never inside the tap.
	 */
	private AuthActivity googleLogin() throws Exception {
		AuthActivity activity = start(new Intent().putExtra(AuthConfig.GOOGLE_ENABLED, true));
		Start.tap(activity, "Google");
		Start.settle();
		return activity;
	}

	/**
	 * The stub client and token call only use com.google accounts held here, so adding one before
	 * the tap lets sign-in succeed.
	 */
	private static void addGoogleAccount(String name) {
		shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
	}

	@Test
	public void loginScreenShowsTheEnabledSocialButtonsWithTheirTextsAndNoPasswordBlock() throws Exception {
		AuthActivity activity = start(new Intent().putExtra(AuthConfig.LOGIN_ENABLED, true)
				.putExtra(AuthConfig.FACEBOOK_ENABLED, true).putExtra(AuthConfig.FACEBOOK_BUTTON_TEXT, "Facebook it")
				.putExtra(AuthConfig.GOOGLE_ENABLED, true).putExtra(AuthConfig.TWITTER_ENABLED, false)
				.putExtra(AuthConfig.LOGO_RES_ID, R.drawable.default_avatar_light));
		assertEquals("== AuthActivity: Sign in\n\n(image default_avatar_light) | [Facebook it] | [Google]\n", screen(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.auth_login).getVisibility());
	}

	@Test
	public void googleSignInStoresTheBackendsSessionTokenAndCloses() throws Exception {
		addGoogleAccount("ann@example.com");
		AuthActivity activity = googleLogin();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.session.token);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingTheLoginScreenMidSignInKeepsTheTokenAndStartsNoChooser() throws Exception {
		AuthActivity activity = start(new Intent().putExtra(AuthConfig.GOOGLE_ENABLED, true));
		Start.tap(activity, "Google");
		// The fragment is replaced before anything settles, so the posted connect fails only after
		// the login screen has gone.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.auth_container, AuthLoginHelpFragment.newInstance(new Bundle())).commitNow();
		Start.settle();
		assertNull("a connection failing after the screen left starts no chooser", shadowOf(activity).getNextStartedActivityForResult());

		// Second run: idling the main looper lets the stub connect succeed, so sign-in is under
		// way when the screen is replaced and must still store its token.
		addGoogleAccount("ann@example.com");
		activity = start(new Intent().putExtra(AuthConfig.GOOGLE_ENABLED, true));
		Start.tap(activity, "Google");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.auth_container, AuthLoginHelpFragment.newInstance(new Bundle())).commitNow();
		Start.settle();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.session.token);
	}

	@Test
	public void aTokenTheBackendRefusesShowsItsStatusThenFailed() throws Exception {
		addGoogleAccount("ann@example.com");
		String clientId = StubServers.serverClientId;
		// A server client id other than the token's audience makes the stub backend answer
		// WRONG_AUDIENCE; finally puts the old value back.
		StubServers.serverClientId = "another-server";
		try {
			AuthActivity activity = googleLogin();
			// Two toasts appear, the backend's status and then the generic failure, and the screen
			// stays open without a token.
			assertEquals(2, ShadowToast.shownToastCount());
			assertTrue(ShadowToast.showedToast("WRONG_AUDIENCE"));
			assertEquals("failed", ShadowToast.getTextOfLatestToast());
			assertNull(app.session.token);
			assertFalse(activity.isFinishing());
		} finally {
			StubServers.serverClientId = clientId;
		}
	}

	@Test
	public void withNoAccountTheResolutionStartsAndItsResultReconnects() throws Exception {
		AuthActivity activity = googleLogin();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertNotNull(chooser);
		// A cancelled choice reconnects; still without an account, it fails again and starts a
		// second chooser.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		Start.settle();
		assertNotNull("a cancelled choice reconnects, and fails again", shadowOf(activity).getNextStartedActivityForResult());
		addGoogleAccount("ann@example.com");
		// The first chooser's intent is reused for the OK result; with an account now held, the
		// reconnect succeeds.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		Start.settle();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signupIsPrefilledAndChecksInOrderWithOneToastEach() throws Exception {
		AuthActivity activity = start(new Intent());
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.auth_container, AuthSignupFragment.newInstance(new Bundle(), "ann", "secret")).commitNow();
		assertTrue(screen(activity).contains("[Username: ann] | [Password: secret] | [Confirm password: ] | [Email: ]"));
		// Each row holds a field, a value and the expected toast, plus an optional second field
		// and value. Typed values stay, so each step clears the check that failed before and meets
		// the next. Row two types ann and empties Password. abc12 has 5 characters and fails the
		// 6-character minimum, while abc123 passes.
		String[][] steps = {
				{ "Username", "", "Please enter your username." },
				{ "Username", "ann", "Please enter your password.", "Password", "" },
				{ "Password", "abc12", "The password must be at least 6 characters long." },
				{ "Password", "abc123", "Please enter your password again." },
				{ "Confirm password", "abc124", "The passwords do not match." },
				{ "Confirm password", "abc123", "Please enter your email." },
				{ "Email", "ann@example.com", "Please enter your name." } };
		for (String[] step : steps) {
			Start.type(activity, step[0], step[1]);
			if (step.length > 3) {
				Start.type(activity, step[3], step[4]);
			}
			int toasts = ShadowToast.shownToastCount();
			Start.tap(activity, "Create account");
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		Start.type(activity, "Name", "Ann");
		Start.tap(activity, "Create account");
		// With the name filled, the tap adds no toast, so the count stays at seven, one per step.
		assertEquals(steps.length, ShadowToast.shownToastCount());
	}

	@Test
	public void emailModeHidesTheEmailFieldAndAsksForTheEmail() throws Exception {
		// USES_EMAIL hides the separate email input, yet a field labelled Email is still typed
		// into. MIN_PASSWORD_LENGTH raises the minimum from the signup test's 6 to 8, which
		// abc1234 misses by one.
		AuthActivity activity = start(new Intent().putExtra(AuthConfig.USES_EMAIL, true).putExtra(AuthConfig.MIN_PASSWORD_LENGTH, 8));
		activity.onSignupRequested();
		Start.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
		Start.tap(activity, "Create account");
		assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
		Start.type(activity, "Email", "ann@example.com");
		Start.type(activity, "Password", "abc1234");
		Start.tap(activity, "Create account");
		assertEquals("The password must be at least 8 characters long.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordHelpToastsAnEmptyEmailElseStartsLoading() throws Exception {
		AuthActivity activity = start(new Intent());
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.auth_container, AuthLoginHelpFragment.newInstance(new Bundle())).commitNow();
		Start.tap(activity, "Submit");
		assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
		// An empty email is refused before any loading, so the progress view stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.auth_progress).getVisibility());
		Start.type(activity, "Email", "ann@example.com");
		Start.tap(activity, "Submit");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.auth_progress).getVisibility());
	}
}
