/*
 * Builds a login screen whose username/password section and social buttons appear according to an
 * AuthConfig parsed from the fragment arguments and to which views the layout actually contains.
 * The Google button drives a GoogleApiClient built in onCreate. Once it is connected,
 * GoogleLoginTask reads the Plus profile and account name, fetches an ID token and posts a
 * LoginRequest through appContext.session.api. On "SUCCESS" it stores the returned token in the
 * session and finishes the activity. Connection failures that have a resolution are handed to the
 * activity. Their outcome returns as an AuthEvent over EventBus, which clears connectionResolving
 * and reconnects the client. onAttach requires the host activity to implement three listener
 * interfaces.
 */
package com.wellaren.auth.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.AuthEvent;
import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResult;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * Implements ResultCallback so that onConnected can register this fragment for the Plus
 * loadVisible result, which arrives in onResult.
 */
public final class AuthLoginFragment extends BaseAuthFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

	/**
	 * Rebuilt from the arguments each time onCreateView runs, so it does not outlive a view.
	 */
	AuthConfig authConfig;
	/**
	 * Assigned in onAttach. The signup and help click handlers call it without a null check, so
	 * they assume the fragment is attached.
	 */
	AuthLoginFragmentListener listener;
	private AuthOnLoginSuccessListener successListener;
	private View loginContainer;

	EditText usernameInput;
	EditText passwordInput;
	private TextView helpButton;
	private Button loginButton;
	private Button signupButton;
	private Button facebookButton;
	private Button twitterButton;
	private Button googleButton;
	private ApplicationContext appContext;

	/**
	 * True while a resolution intent started by onConnectionFailed is outstanding, so a second
	 * failure does not launch another one. It is cleared by a type 0 AuthEvent or when sending the
	 * intent fails.
	 */
	private boolean connectionResolving;
	/**
	 * Created in onCreate but not connected there. connect() runs only when the Google button is
	 * pressed while disconnected, and onDestroy disconnects it.
	 */
	GoogleApiClient apiClient;
	/**
	 * Set true when the Google button has to start a connection. Set false when a type 0 AuthEvent
	 * reports a result other than RESULT_OK.
	 */
	boolean loginFailed;
	
	/** Interface to let parents know events of this fragment. */
	public interface AuthLoginFragmentListener {

		/** Callback invoked when the user requests a signup. */
		void onSignupRequested();
		
		/** Callback invoked when the user requests a username / password signin. */
		void onLoginRequested(String username, String password);
	}

	/**
	 * Factory for creating new {@link AuthLoginFragment}s.
	 * 
	 * @param configOptions
	 *            The configuration to customize the fragment.
	 */
	public static AuthLoginFragment newInstance(Bundle configOptions) {
		AuthLoginFragment loginFragment = new AuthLoginFragment();
		// The arguments are kept by the framework across recreation, and onCreateView reads them
		// back through AuthConfig.fromArguments.
		loginFragment.setArguments(configOptions);
		return loginFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application object to be an ApplicationContext, otherwise it
		// throws ClassCastException. GoogleLoginTask uses this object for toasts, token requests
		// and the session.
		appContext = ((ApplicationContext) this.getActivity().getApplicationContext());
		
	    apiClient = new GoogleApiClient.Builder(getActivity())
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_PROFILE)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .build();
	    
	    // The guard keeps EventBus from being asked to register the same subscriber twice if
	    // onCreate runs again on this instance.
	    if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		authConfig = AuthConfig.fromArguments(getArguments(), getActivity());
		authConfig.setUsesEmail(false);
		authConfig.setLoginEnabled(false);
		final View parentView = inflater.inflate(
				com.speed.run.course.now.R.layout.auth_login_fragment,
				parent, false);
		 
		// Find the various sub-views.
		final ImageView logo = (ImageView) parentView
				.findViewById(com.speed.run.course.now.R.id.app_logo);
		loginContainer = parentView.findViewById(com.speed.run.course.now.R.id.auth_login);
		usernameInput = (EditText) parentView
				.findViewById(com.speed.run.course.now.R.id.login_username_input);
		passwordInput = (EditText) parentView
				.findViewById(com.speed.run.course.now.R.id.login_password_input);
		helpButton = (Button) parentView
				.findViewById(com.speed.run.course.now.R.id.auth_login_help);
		loginButton = (Button) parentView
				.findViewById(com.speed.run.course.now.R.id.auth_login_button);
		signupButton = (Button) parentView
				.findViewById(com.speed.run.course.now.R.id.auth_signup_button);
		facebookButton = (Button) parentView
				.findViewById(com.speed.run.course.now.R.id.facebook_login);
		twitterButton = (Button) parentView
				.findViewById(com.speed.run.course.now.R.id.twitter_login);
		googleButton = (Button) parentView
				.findViewById(com.speed.run.course.now.R.id.google_login);
		
		 
		// Both the logo view and the configured logo resource are optional. The image is set only
		// when both exist.
		if (logo != null && authConfig.logoResId != null) {
			logo.setImageResource(authConfig.logoResId);
		}

  		// Surface username / password.
		// First, figure out if we can or should.
		boolean enableLoginAndSignup = authConfig.loginEnabled == null ? false
				: authConfig.loginEnabled.booleanValue();
		// A null loginEnabled counts as false. When it is true, each of the five required views is
		// checked one by one.
		if (enableLoginAndSignup) {
			if (usernameInput == null) {
				getString(com.speed.run.course.now.R.string.auth_login_warning_layout_missing_username_field);
			}
			if (passwordInput == null) {
				getString(com.speed.run.course.now.R.string.auth_login_warning_layout_missing_password_field);
			}
			if (loginButton == null) {
				getString(com.speed.run.course.now.R.string.auth_login_warning_layout_missing_login_button);
			}
			if (signupButton == null) {
				getString(com.speed.run.course.now.R.string.auth_login_warning_layout_missing_signup_button);
			}
			if (helpButton == null) {
				getString(com.speed.run.course.now.R.string.auth_login_warning_layout_missing_login_help_button);
			}
			// The section stays enabled only if all five views exist. For example, a layout
			// without the help button leaves loginContainer untouched and wires no click handlers.
			enableLoginAndSignup = (usernameInput != null) && (passwordInput != null)
				&& (loginButton != null) && (signupButton != null)
				&& (helpButton != null);
			if (!enableLoginAndSignup) {
				getString(com.speed.run.course.now.R.string.auth_login_warning_disabled_username_password_login);
			}
		}
		
		if (enableLoginAndSignup) {
			// loginContainer is not null-checked, so enabling this section also requires the
			// auth_login view in the layout.
			loginContainer.setVisibility(View.VISIBLE);
			
			// Set up the username field.
			if (authConfig.usesEmail()) {
				usernameInput
					.setHint(com.speed.run.course.now.R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
	 
			// Set up the login button click handler.
			if (authConfig.loginButtonText != null) {
				loginButton.setText(authConfig.loginButtonText);
			}
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fields are read at click time. Username is checked before password, so a
					// click with both empty shows only the username (or email) toast.
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Trigger the appropriate listener if applicable
					if (username.length() == 0) {
						if (authConfig.usesEmail()) {
							showToast(com.speed.run.course.now.R.string.auth_no_email_toast);
						} else {
							showToast(com.speed.run.course.now.R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(com.speed.run.course.now.R.string.auth_no_password_toast);
					}
				};
			});

			// Set up the signup button click handler.
			if (authConfig.signupButtonText != null) {
				signupButton.setText(authConfig.signupButtonText);
			}
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSignupRequested();
				};
			});

			// Set up the password help button click handler.
			if (authConfig.helpButtonText != null) {
				helpButton.setText(authConfig.helpButtonText);
			}
			helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSignupRequested();
				};
			}); 
		} 
		
		// Check if Facebook button is enabled
		boolean enableFacebook = (authConfig.facebookEnabled == null) ? false
				: authConfig.facebookEnabled.booleanValue();
		
		// A missing view turns the provider off instead of failing at setVisibility below. The
		// same pattern is repeated for Twitter and Google.
		if (enableFacebook && facebookButton == null) {
			getString(com.speed.run.course.now.R.string.auth_login_warning_disabled_facebook_login);
			enableFacebook = false;
		}
		
		if (enableFacebook) {
			facebookButton.setVisibility(View.VISIBLE);
			if (authConfig.facebookButtonText != null) {
				facebookButton.setText(authConfig.facebookButtonText);
			}
			facebookButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
		
		// Check if Twitter button is enabled
		boolean enableTwitter = (authConfig.twitterEnabled == null) ? false
				: authConfig.twitterEnabled.booleanValue();
		
		if (enableTwitter && twitterButton == null) {
			getString(com.speed.run.course.now.R.string.auth_login_warning_disabled_twitter_login);
			enableTwitter = false;
		}
		
		if (enableTwitter) {
			twitterButton.setVisibility(View.VISIBLE);
			if (authConfig.twitterButtonText != null) {
				twitterButton.setText(authConfig.twitterButtonText);
			}
			twitterButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
		
		// Check if Google button is enabled
		boolean enableGoogle = (authConfig.googleEnabled == null) ? false
				: authConfig.googleEnabled.booleanValue();
		
		if (enableGoogle && googleButton == null) {
			getString(com.speed.run.course.now.R.string.auth_login_warning_disabled_google_login);
			enableGoogle = false;
		}
		
		if (enableGoogle) {
			googleButton.setVisibility(View.VISIBLE);
			if (authConfig.googleButtonText != null) {
				googleButton.setText(authConfig.googleButtonText);
			}
			googleButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// When the client is already connected, the task starts at once.
							// Otherwise connect() is called and onConnected starts the task.
							if (apiClient.isConnected()) {
								new GoogleLoginTask().execute();
								return;
							}
							
							// The flag is set before connect(), so it is already true if the
							// connection fails or needs a resolution.
							loginFailed = true; 
							apiClient.connect();
						}
					});
		}
		 
		return parentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fragments must ensure that their containing Activities implement the
		// interface
		if (!(activity instanceof AuthLoginFragmentListener)) {
			// The interfaces are checked in order, so only the first one the activity lacks is
			// reported.
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginFragmentListener");
		}
		this.listener = (AuthLoginFragmentListener) activity;
		
		if (!(activity instanceof AuthOnLoginSuccessListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginSuccessListener");
		}
		this.successListener = (AuthOnLoginSuccessListener) activity;
		
		if (!(activity instanceof AuthOnLoadingListener)) {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		// loadingListener is not declared in this class. It is inherited from BaseAuthFragment.
		this.loadingListener = (AuthOnLoadingListener) activity;
	}

	/**
	 * doInBackground returns whatever requestToken returns. onPostExecute ignores that value and
	 * reads the loginResult field instead.
	 */
	private final class GoogleLoginTask extends BackgroundTask {
		/** OAuth 2.0 web client ID of the server, used as the ID token audience. */
		private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		/**
		 * Sent unchanged as the clientId of every LoginRequest.
		 */
		private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
		/**
		 * Written only when session.api.login returns. Every earlier exit or exception leaves it
		 * null.
		 */
		private LoginResult loginResult;
		
		@Override
		protected Object doInBackground() {
				return requestToken();
		}

		@Override
		protected void onPostExecute(Object o) {
			try { 
				// loginResult stays null when requestToken returned early or failed before the
				// login call. The resulting NullPointerException is caught below and shown as
				// "failed". The toasts use the application's context, as the fragment may have been
				// detached from its activity by the time the login finishes.
				Toast.makeText(appContext, loginResult.status, Toast.LENGTH_LONG).show();
				// The comparison is exact and case-sensitive. The session token is stored before
				// the activity is finished, and isAdded() skips finish() when the fragment has no
				// activity.
				if (loginResult.status.equals("SUCCESS")) {
					appContext.session.token = loginResult.token;
					if (isAdded()) {
						getActivity().finish();
					}
				} else {
					Toast.makeText(appContext, "failed", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(appContext, "failed", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Retrieves a Google ID token and logs in with it.
		 */
		private String requestToken() {
			String token = "";
			// Without a current Plus person, the method returns null before any token request, so
			// loginResult stays null.
			Person person = Plus.PeopleApi.getCurrentPerson(apiClient);
			if (person == null) {
				return null;
			}
			String personName = person.getDisplayName();
			person.getImage();
			person.getUrl();
			String accountName = Plus.AccountApi.getAccountName(apiClient);
			// Both variables hold the same account name. One is sent as accountName, and the other
			// names the Account used for the token request.
			String email = Plus.AccountApi.getAccountName(apiClient);
			Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
			// The "audience:server:client_id:" prefix asks GoogleAuthUtil for an ID token whose
			// audience is serverClientId rather than for an access token.
			String scope = "audience:server:client_id:" + serverClientId;
			try {
				// GoogleAuthUtil.getToken blocks on the network and must not run on the main
				// thread, which is why this method runs inside the background task.
				token = GoogleAuthUtil.getToken(appContext, account, scope);
				
				
				LoginRequest request = new LoginRequest();
				request.requestId = UUID.fromString("00000000-0000-0000-0000-000000000000");
				request.provider = "GOOGLE";
				request.idToken = token;
				request.displayName = personName;
				request.accountName = accountName;
				request.clientId = clientId;
				// The login call sits inside the same try block. Any exception it throws is logged
				// by the last catch, and loginResult stays null.
				loginResult = appContext.session.api.login(request);
			} catch (IOException transientEx) {
				Log.e("Wellaren", "Error retrieving ID token.", transientEx);
			}
			catch (GoogleAuthException authEx) {
				Log.e("Wellaren", "Error retrieving ID token.", authEx);
			}
			catch (Exception ex) {
				Log.e("Wellaren", "Error retrieving ID token.", ex);
			}
			// The result is "" if getToken failed, or the ID token if getToken succeeded, even
			// when the login call after it threw.
			return token;
		}
	}

 
	@Override
	public void onResult(Result result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The people load and the login task run independently. The task does not wait for the
		// loadVisible result.
		final PendingResult<People.LoadPeopleResult> peopleData = Plus.PeopleApi.loadVisible(apiClient, null);
        peopleData.setResultCallback(this);

        new GoogleLoginTask().execute();

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason. We call connect() to
		// attempt to re-establish the connection or get a ConnectionResult that we can attempt to
		// resolve.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failure without a resolution, or one that arrives while a resolution is already
		// pending, does nothing here.
		if (!connectionResolving && result.hasResolution()) {
            try {
            	connectionResolving = true;
                // The activity starts the intent with request code 0, so the result goes to the
                // activity, not to this fragment. This fragment learns the outcome through
                // onEventMainThread.
                getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(), 0, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
            	// If the intent cannot be sent, the flag is cleared and connect() is retried. A
            	// repeated failure comes back into this method.
            	connectionResolving = false;
                apiClient.connect();
            }
        }
		
	}
	
	@Override
	public void onDestroy() {
		// This mirrors the guarded register in onCreate, so the fragment gets no events after it
		// is destroyed.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// A connection still pending would otherwise answer a fragment that has no activity.
		apiClient.disconnect();
		super.onDestroy();
	}
	
	public void onEventMainThread(AuthEvent event) {
		// Only type 0 events, which carry a resolution resultCode, are handled. Every other type
		// is ignored.
		if (event.type == 0)
		{
			if (event.resultCode != Activity.RESULT_OK) {
				loginFailed = false;
			}

			// The flag is cleared whatever the result, so a later failure can start a new
			// resolution. reconnect() then retries a client that is not yet connected.
			connectionResolving = false;
			if (!apiClient.isConnected()) {
				apiClient.reconnect();
			}
		}
	}
}
