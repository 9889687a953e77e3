/*
 * Uses the same scheme as AsyncTaskBitmapManager, but for tasks that yield a String. push queues a
 * task and starts the oldest waiting one while fewer than MAX_CONNECTIONS tasks are started and
 * not yet passed to didComplete. Each task must report through didComplete when it ends, or its
 * slot stays taken.
 */
package com.garleren.music4uplayer.server.asyntasks;

import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncTaskEntryManager {

	public static final int MAX_CONNECTIONS = 20;

	private ArrayList<AsyncTask<Void, Void, String>> active = new ArrayList<AsyncTask<Void, Void, String>>();
	private ArrayList<AsyncTask<Void, Void, String>> queue = new ArrayList<AsyncTask<Void, Void, String>>();

	private static AsyncTaskEntryManager instance;

	public static AsyncTaskEntryManager getInstance() {
		if (instance == null)
			instance = new AsyncTaskEntryManager();
		return instance;
	}

	public void push(AsyncTask<Void, Void, String> task) {
		queue.add(task);
		if (active.size() < MAX_CONNECTIONS)
			startNext();
	}

	private void startNext() {
		if (!queue.isEmpty()) {
			AsyncTask<Void, Void, String> task = queue.get(0);
			queue.remove(0);

			active.add(task);
			task.execute();
		}
	}

	public void didComplete(AsyncTask<Void, Void, String> task) {
		active.remove(task);
		startNext();
	}
	
}
