package com.wellaren.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;

/**
 * Signup form. Each click runs the checks in order and stops at the first failure with a single
 * toast.
 */
public final class AuthSignupFragment extends BaseAuthFragment implements OnClickListener {

	private EditText usernameInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText emailInput;
	private EditText nameInput;
	private Button createButton;
	private AuthOnLoginSuccessListener successListener;
	private AuthConfig authConfig;

	/**
	 * Key for the username string contained within the arguments
	 * {@link Bundle}.
	 */
	private static final String ARGS_USERNAME = "com.parse.ui.AuthSignupFragment.USERNAME";

	/**
	 * Key for the password string contained within the arguments
	 * {@link Bundle}.
	 */
	private static final String ARGS_PASSWORD = "com.parse.ui.AuthSignupFragment.PASSWORD";
	private int minPasswordLength;

	/**
	 * Factory for creating new {@link AuthSignupFragment}s.
	 * 
	 * @param username
	 *            The username to pre-populate in the username input field. Can
	 *            be {@code null}.
	 * @param password
	 *            The password to pre-populate in the password input field. Can
	 *            be {@code null}.
	 * @param configOptions
	 *            The configuration to customize the fragment.
	 */
	public static AuthSignupFragment newInstance(Bundle configOptions,
			String username, String password) {
		
		AuthSignupFragment signupFragment = new AuthSignupFragment();
		
		// Copies the config so adding the username and password keys leaves the caller's Bundle
		// unchanged. configOptions must be non-null; null username or password values are stored
		// and read back as null.
		Bundle args = new Bundle(configOptions);
		args.putString(AuthSignupFragment.ARGS_USERNAME, username);
		args.putString(AuthSignupFragment.ARGS_PASSWORD, password);
		signupFragment.setArguments(args);
		
		return signupFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();

		authConfig = AuthConfig.fromArguments(args, getActivity());
		// Default minimum is 6 unless the config sets one. With the default, "abc12" (5
		// characters) fails the length check.
		minPasswordLength = 6;
		if (authConfig.minPasswordLength != null) {
			minPasswordLength = authConfig.minPasswordLength;
		}
		String username = args.getString(ARGS_USERNAME);
		String password = args.getString(ARGS_PASSWORD);

		final View parentView = inflater.inflate(
				com.speed.run.course.now.R.layout.auth_signup_fragment, container, false);

		final ImageView logo = (ImageView) parentView
				.findViewById(com.speed.run.course.now.R.id.app_logo);
		usernameInput = (EditText) parentView
				.findViewById(com.speed.run.course.now.R.id.signup_username_input);
		passwordInput = (EditText) parentView
				.findViewById(com.speed.run.course.now.R.id.signup_password_input);
		confirmPasswordInput = (EditText) parentView
				.findViewById(com.speed.run.course.now.R.id.signup_confirm_password_input);
		emailInput = (EditText) parentView
				.findViewById(com.speed.run.course.now.R.id.signup_email_input);
		nameInput = (EditText) parentView
				.findViewById(com.speed.run.course.now.R.id.signup_name_input);
		createButton = (Button) parentView
				.findViewById(com.speed.run.course.now.R.id.create_account);
		// show the username and password from arguments
		usernameInput.setText(username);
		// The username, password and confirm fields and createButton are used without null checks,
		// so the layout must provide them. The email and name fields are optional.
		passwordInput.setText(password);

		// Show the app logo, if it's available.
		if (logo != null && authConfig.logoResId != null) {
			logo.setImageResource(authConfig.logoResId);
		}

		// set up email or username (based on authConfig)
		if (authConfig.usesEmail()) {
			usernameInput
					.setHint(com.speed.run.course.now.R.string.auth_email_input_hint);
			usernameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			// dont show the email field if authConfig uses email instead of
			// username
			if (emailInput != null) {
				// In email mode the username field holds the email, so the separate field is
				// hidden and onClick reads the email from usernameInput.
				emailInput.setVisibility(View.GONE);
			}
		}

		if (authConfig.createAccountButtonText != null) {
			createButton.setText(authConfig.createAccountButtonText);
		}

		// register the click handler
		createButton.setOnClickListener(this);

		return parentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fragments must ensure that their containing Activities implement the
		// interface
		if (!(activity instanceof AuthOnLoginSuccessListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginSuccessListener");
		}
		this.successListener = (AuthOnLoginSuccessListener) activity;

		// Fragments must ensure that their containing Activities implement the
		// interface
		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		this.loadingListener = (AuthOnLoadingListener) activity;
	}

	@Override
	public void onClick(View view) {
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String passwordAgain = confirmPasswordInput.getText().toString();

		String email = null;
		if (authConfig.usesEmail()) {
			// email stays null only when not in email mode and with no email field; that skips the
			// empty-email check.
			email = usernameInput.getText().toString();
		} else if (emailInput != null) {
			email = emailInput.getText().toString();
		}
		// null when the layout has no name field, which skips the empty-name check.
		String name = nameInput != null ? nameInput.getText().toString()
				: null;

		if (username.length() == 0) {
			if (authConfig.usesEmail()) {
				showToast(com.speed.run.course.now.R.string.auth_no_email_toast);
			} else {
				showToast(com.speed.run.course.now.R.string.auth_no_username_toast);
			}
		} else if (password.length() == 0) {
			showToast(com.speed.run.course.now.R.string.auth_no_password_toast);
		} else if (password.length() < minPasswordLength) {
			// The first minPasswordLength picks the plural form, and the second fills the number
			// into the message.
			showToast(getResources().getQuantityString(
							com.speed.run.course.now.R.plurals.auth_password_too_short_toast,
							minPasswordLength, minPasswordLength));
		} else if (passwordAgain.length() == 0) {
			showToast(com.speed.run.course.now.R.string.auth_reenter_password_toast);
		} else if (!password.equals(passwordAgain)) {
			showToast(com.speed.run.course.now.R.string.auth_mismatch_confirm_password_toast);
			// Selecting the confirm text and focusing it lets the user retype it directly.
			confirmPasswordInput.selectAll();
			confirmPasswordInput.requestFocus();
		} else if (email != null && email.length() == 0) {
			showToast(com.speed.run.course.now.R.string.auth_no_email_toast);
		} else if (name != null && name.length() == 0) {
			showToast(com.speed.run.course.now.R.string.auth_no_name_toast);
		} 
	}
}
