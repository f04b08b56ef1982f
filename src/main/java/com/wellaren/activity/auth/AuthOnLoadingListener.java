/*
 * The sign-in host implements this; BaseAuthFragment.startLoading calls it so the host can show
 * its progress view.
 */
package com.wellaren.activity.auth;

/** Told when a sign-in screen starts loading. */
public interface AuthOnLoadingListener {
	void onLoadingStart();
}
