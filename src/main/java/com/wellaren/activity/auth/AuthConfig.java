/*
 * Typed view of the sign-in screens' argument bundle. fromArguments copies each keyed value into a
 * nullable field, so callers can tell a value that was never set from false or zero. The key
 * constants are also the extra names a launcher uses, because AuthActivity passes its extras
 * through unchanged as this bundle. usesEmail is read through a method that folds null into false.
 * setUsesEmail and setLoginEnabled let a screen override a value after it was read.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/** The sign-in screens' configuration, read from their arguments; a value not given is null. */
public final class AuthConfig {
	public static final String LOGO_RES_ID = "logoResId";
	public static final String LOGIN_ENABLED = "loginEnabled";
	public static final String USES_EMAIL = "usesEmail";
	public static final String FACEBOOK_ENABLED = "facebookEnabled";
	public static final String TWITTER_ENABLED = "twitterEnabled";
	public static final String GOOGLE_ENABLED = "googleEnabled";
	public static final String FACEBOOK_BUTTON_TEXT = "facebookButtonText";
	public static final String TWITTER_BUTTON_TEXT = "twitterButtonText";
	public static final String GOOGLE_BUTTON_TEXT = "googleButtonText";
	public static final String LOGIN_BUTTON_TEXT = "loginButtonText";
	public static final String SIGNUP_BUTTON_TEXT = "signupButtonText";
	public static final String HELP_BUTTON_TEXT = "helpButtonText";
	public static final String CREATE_ACCOUNT_BUTTON_TEXT = "createAccountButtonText";
	public static final String MIN_PASSWORD_LENGTH = "minPasswordLength";

	public Integer logoResId;
	public Boolean loginEnabled;
	private Boolean usesEmail;
	public Boolean facebookEnabled;
	public Boolean twitterEnabled;
	public Boolean googleEnabled;
	public String facebookButtonText;
	public String twitterButtonText;
	public String googleButtonText;
	public String loginButtonText;
	public String signupButtonText;
	public String helpButtonText;
	public String createAccountButtonText;
	public Integer minPasswordLength;

	public static AuthConfig fromArguments(Bundle args, Context context) {
		AuthConfig config = new AuthConfig();
		// A null bundle gives a config with every field null, the same as a bundle with no keys.
		if (args == null) {
			return config;
		}
		// get plus a cast is used instead of getInt or getBoolean, which would turn a missing key
		// into 0 or false. A value of another type under the key throws ClassCastException here.
		config.logoResId = (Integer) args.get(LOGO_RES_ID);
		config.loginEnabled = (Boolean) args.get(LOGIN_ENABLED);
		config.usesEmail = (Boolean) args.get(USES_EMAIL);
		config.facebookEnabled = (Boolean) args.get(FACEBOOK_ENABLED);
		config.twitterEnabled = (Boolean) args.get(TWITTER_ENABLED);
		config.googleEnabled = (Boolean) args.get(GOOGLE_ENABLED);
		// getString gives null for a missing key, which the screens read as "not configured".
		config.facebookButtonText = args.getString(FACEBOOK_BUTTON_TEXT);
		config.twitterButtonText = args.getString(TWITTER_BUTTON_TEXT);
		config.googleButtonText = args.getString(GOOGLE_BUTTON_TEXT);
		config.loginButtonText = args.getString(LOGIN_BUTTON_TEXT);
		config.signupButtonText = args.getString(SIGNUP_BUTTON_TEXT);
		config.helpButtonText = args.getString(HELP_BUTTON_TEXT);
		config.createAccountButtonText = args.getString(CREATE_ACCOUNT_BUTTON_TEXT);
		config.minPasswordLength = (Integer) args.get(MIN_PASSWORD_LENGTH);
		return config;
	}

	public void setUsesEmail(boolean usesEmail) {
		this.usesEmail = usesEmail;
	}

	public void setLoginEnabled(boolean loginEnabled) {
		this.loginEnabled = loginEnabled;
	}

	/**
	 * Null, as when the key was absent, counts as false.
	 */
	public boolean usesEmail() {
		return usesEmail != null && usesEmail;
	}
}
