/*
 * Runs work off the main thread, one new Thread per start, then posts onPostExecute to the main
 * looper. cancel only suppresses that callback; it never interrupts doInBackground.
 */
package com.evtenor.playtuber.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * doInBackground runs on a new thread, then onPostExecute on the main thread unless the task was
 * cancelled by then.
 */
public abstract class BackgroundTask {

	/**
	 * Volatile, so a cancel from one thread is seen by isCancelled and by the posted check on
	 * another thread.
	 */
	private volatile boolean cancelled = false;

	public BackgroundTask(Context context) {
	}

	protected abstract void doInBackground();

	protected void onPostExecute() {
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				doInBackground();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							onPostExecute();
						}
					}
				});
			}
		}).start();
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
