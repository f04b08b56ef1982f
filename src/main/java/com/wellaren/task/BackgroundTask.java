/*
 * Runs a subclass's work on one shared worker thread and hands the outcome back on the main
 * thread, tracking progress in status. Because every task queues on the same EXECUTOR, the tests'
 * settle submits an empty job to it to wait for all earlier tasks.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.util.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task with onPreExecute on the main thread, doInBackground off it, then onPostExecute (or
 * onCancelled, when doInBackground failed) on the main thread. Tasks run one after another.
 */
public abstract class BackgroundTask {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	public volatile TaskStatus status = TaskStatus.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final void execute() {
		status = TaskStatus.RUNNING;
		// Runs on the calling thread before the background job is even queued.
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				RuntimeException failure = null;
				try {
					result = doInBackground();
				} catch (RuntimeException ex) {
					ErrorLogger.log(ex);
					failure = ex;
				}
				final Object done = result;
				final boolean cancelled = failure != null;
				main.post(new Runnable() {
					@Override
					public void run() {
						// Set on the main thread just before the callback, so status stays RUNNING
						// while the result waits in the main queue.
						status = TaskStatus.FINISHED;
						if (cancelled) {
							onCancelled();
						} else {
							onPostExecute(done);
						}
					}
				});
			}
		});
	}
}
