/*
 * Hosts the sign-in screens in auth_container. It starts with the login screen and swaps to
 * signup, or back to login, as the screens call their listener methods. Every screen gets the same
 * configuration bundle, built from the intent's extras or empty. Activity results land here and
 * are re-posted on the default EventBus as AuthEvent, so the screens receive them without being
 * the activity's result target.
 */
package com.wellaren.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.speed.run.course.now.R;
import com.wellaren.auth.ui.AuthLoginFragment;
import com.wellaren.auth.ui.AuthLoginHelpFragment;
import com.wellaren.auth.ui.AuthSignupFragment;
import com.wellaren.data.AuthEvent;

import de.greenrobot.event.EventBus;

/** The sign-in screens' host; its intent's extras are their AuthConfig. */
public final class AuthActivity extends AppCompatActivity implements AuthLoginFragment.AuthLoginFragmentListener,
		AuthOnLoginSuccessListener, AuthOnLoadingListener, AuthLoginHelpFragment.AuthLoginHelpFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);
		// On a recreation the fragment manager restores whichever screen was shown; showing login
		// again would replace it.
		if (savedInstanceState == null) {
			show(AuthLoginFragment.newInstance(config()));
		}
	}

	/**
	 * Never null, so the screens' newInstance always gets a bundle, even when the launcher put no
	 * extras.
	 */
	private Bundle config() {
		Bundle extras = getIntent().getExtras();
		return extras == null ? new Bundle() : extras;
	}

	private void show(Fragment fragment) {
		// replace rather than add keeps one screen in the container at a time. No back stack entry
		// is added, so Back leaves the activity instead of returning to the previous screen.
		getSupportFragmentManager().beginTransaction().replace(R.id.auth_container, fragment).commit();
	}

	@Override
	public void onSignupRequested() {
		show(AuthSignupFragment.newInstance(config(), null, null));
	}

	/** The username/password block is forced off, so nothing asks for this login. */
	@Override
	public void onLoginRequested(String username, String password) {
	}

	@Override
	public void onHelpSucceeded() {
		show(AuthLoginFragment.newInstance(config()));
	}

	@Override
	public void onLoadingStart() {
		findViewById(R.id.auth_progress).setVisibility(View.VISIBLE);
	}

	/** Results of what the screens started from here, such as a Play services resolution (request 0). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code travels as the event's type. Every subscriber sees each result and has
		// to pick out its own by that code, such as 0 for the Play services resolution.
		EventBus.getDefault().post(new AuthEvent(requestCode, resultCode));
	}
}
