/*
 * Counts down a number of ticks on a java.util.Timer and hands each tick to the thread that built
 * the Reminder through its Handler. Each tick lowers time, reports the remaining count to the
 * delegate's runTask(int) and schedules the next tick. Once time is zero, the next tick calls
 * stopTask instead. resetTime sets the count before start, and close ends the timer.
 */
package com.garleren.music4uplayer.utils.reminder;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class Reminder {
	int maxSecond = 24*60*60;
	int time = maxSecond;
	Timer mTimer;
	final Handler mHandler;
	RemindDelegate mDelegate;

	public Reminder(RemindDelegate dg,int second) {
		mDelegate = dg;
		mTimer = new Timer();
		// new Handler() binds to the constructing thread's Looper, so the Reminder must be created
		// on a thread that has one, such as the main thread.
		mHandler = new Handler();
		resetTime(second);
	}
	
	public void resetTime(int timeNew){
		maxSecond = timeNew;
		time = timeNew;
	}
	
	public void close(){
		// A reminder that never started has no task; the timer's thread ends with the timer.
		if (mTimerTask != null)
			mTimerTask.cancel();
		mTimer.cancel();
	}

	TimerTask mTimerTask;
	/**
	 * The delay goes straight to Timer.schedule, which reads it as milliseconds, and every later
	 * tick reuses it. Example: after resetTime(3), the ticks report 2, 1 and 0, and the fourth
	 * tick calls stopTask.
	 */
	public void start(final int seconds) {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (time > 0){
							time--;
							mDelegate.runTask(time);
							mTimerTask.cancel();
							start(seconds);
						}else{
							mTimerTask.cancel();
							mDelegate.stopTask();
						}
					}
				});
			}
		};
		mTimer.schedule(mTimerTask, seconds);

	}
}
