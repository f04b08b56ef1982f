package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Play services' pending result: delivers its result to the callback on the main thread. */
public final class PendingResult<R extends Result> {
	private final R result;

	/**
	 * Public here; Play services' PendingResult is abstract.
	 */
	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
