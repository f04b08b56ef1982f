package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' client (a sign-in service, not rebuilt here): it connects to the
 * device's first Google account, and without one fails with a resolution that lets the user choose
 * an account.
 */
public final class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Replaces any earlier callbacks; Play services keeps each one added.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		/**
		 * The API and scope arguments are ignored here.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The connected account, null while not connected. */
	public Account account;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Context context = builder.context;
				Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
				if (accounts.length > 0) {
					account = accounts[0];
					builder.callbacks.onConnected(null);
				} else {
					builder.failedListener.onConnectionFailed(new ConnectionResult(PendingIntent.getActivity(context, 0,
							AccountManager.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE },
									null, null, null, null), PendingIntent.FLAG_IMMUTABLE)));
				}
			}
		});
	}

	public void reconnect() {
		account = null;
		connect();
	}

	/** Drops the connection, and the answer of a connect still pending. */
	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}
}
