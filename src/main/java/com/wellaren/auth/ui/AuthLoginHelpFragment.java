package com.wellaren.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * Asks for an email for password help. The same submit button first checks the email and later
 * reports success.
 */
public final class AuthLoginHelpFragment extends BaseAuthFragment implements OnClickListener {

	private AuthLoginHelpFragmentListener listener;
	private AuthConfig authConfig;

	private TextView instructionsText;
	private EditText emailInput;
	private Button submitButton;
	/**
	 * Selects which onClick branch runs; false means the email has not been sent yet.
	 */
	private boolean emailSent = false;

	/** Interface to let parents know events of this fragment. */
	public interface AuthLoginHelpFragmentListener {

		/** Callback invoked when the user successfully sends a password help email. */
		void onHelpSucceeded();
	}

	/**
	 * Factory for the AuthLoginHelpFragment.
	 * 
	 * @param configOptions
	 *            The config options to customize this Fragment.
	 */
	public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
		AuthLoginHelpFragment fragment = new AuthLoginHelpFragment();
		fragment.setArguments(configOptions);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetch arguments from bundle and set members
		authConfig = AuthConfig.fromArguments(getArguments(), getActivity());
		final View parentView = inflater.inflate(com.speed.run.course.now.R.layout.auth_login_help_fragment, container, false);
		final ImageView logo = (ImageView) parentView.findViewById(com.speed.run.course.now.R.id.app_logo);
		instructionsText = (TextView) parentView.findViewById(com.speed.run.course.now.R.id.login_help_instructions);
		emailInput = (EditText) parentView.findViewById(com.speed.run.course.now.R.id.login_help_email_input);
		submitButton = (Button) parentView.findViewById(com.speed.run.course.now.R.id.login_help_submit);

		// Show the app logo, if it's available.
		if (logo != null && authConfig.logoResId != null) {
			logo.setImageResource(authConfig.logoResId);
		}

		// There is no null check, so the layout must supply login_help_submit or this throws
		// NullPointerException.
		submitButton.setOnClickListener(this);

		return parentView;
	}

	/**
	 * Throws IllegalArgumentException unless the activity implements both listeners. The loading
	 * listener is checked first.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fragments must ensure that their containing Activities implement the
		// interface
		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		this.loadingListener = (AuthOnLoadingListener) activity;

		// Fragments must ensure that their containing Activities implement the
		// interface
		if (!(activity instanceof AuthLoginHelpFragmentListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginHelpSuccessListener");
		}
		this.listener = (AuthLoginHelpFragmentListener) activity;
	}

	@Override
	public void onClick(View view) {
		if (!emailSent) {
			// Start loading if the email field is filled
			if (emailInput.getText().toString().length() == 0) {
				showToast(com.speed.run.course.now.R.string.auth_no_email_toast);
			} else {
				startLoading();
			}
		}

		// If the email has been sent, notify the listener about the success
		else {
			listener.onHelpSucceeded();
		}
	}
}
