/*
 * Calls the delegate's runTask() once on the thread that created the object, after a delay given
 * in seconds, and then shuts its timer down.
 */
package com.garleren.music4uplayer.utils.reminder;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class ReminderWaiting {
	Timer mTimer;
	final Handler mHandler;
	RemindDelegate mDelegate;

	public ReminderWaiting(RemindDelegate dg) {
		mDelegate = dg;
		mTimer = new Timer();
		mHandler = new Handler();
	}

	TimerTask mTimerTask;
	public void start(final int seconds) {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDelegate.runTask();
						mTimerTask.cancel();
						// It fires once, so its timer's thread can end.
						mTimer.cancel();
					}
				});
			}
		};
		// Seconds become milliseconds for Timer.schedule. Because the timer is cancelled after
		// firing, another start on the same object throws IllegalStateException.
		mTimer.schedule(mTimerTask, seconds*1000);

	}
}
