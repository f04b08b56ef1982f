/*
 * Shared base of the sign-in screens: long toasts, and a loading signal forwarded to the host.
 */
package com.wellaren.auth.ui;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/** The base of the sign-in screens: toasts, and loading told to the host. */
public abstract class BaseAuthFragment extends Fragment {
	protected AuthOnLoadingListener loadingListener;

	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	protected void showToast(CharSequence text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * loadingListener has to be set to the host's AuthOnLoadingListener before this is called.
	 */
	protected void startLoading() {
		loadingListener.onLoadingStart();
	}
}
