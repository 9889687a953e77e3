/*
 * Caps image downloads at MAX_CONNECTIONS tasks that have been started but not yet reported done,
 * and queues the rest in arrival order. push adds a task and starts the oldest waiting one if a
 * slot is free. didComplete, called from AsyncTaskBitmap's onPostExecute, frees the slot and
 * starts the next task. One lazily created shared instance holds both lists.
 */
package com.garleren.music4uplayer.server.asyntasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

public class AsyncTaskBitmapManager {

	public static final int MAX_CONNECTIONS = 20;

	private ArrayList<AsyncTask<Void, Void, Bitmap>> active = new ArrayList<AsyncTask<Void, Void, Bitmap>>();
	private ArrayList<AsyncTask<Void, Void, Bitmap>> queue = new ArrayList<AsyncTask<Void, Void, Bitmap>>();

	private static AsyncTaskBitmapManager instance;

	public static AsyncTaskBitmapManager getInstance() {
		if (instance == null)
			instance = new AsyncTaskBitmapManager();
		return instance;
	}

	public void push(AsyncTask<Void, Void, Bitmap> task) {
		queue.add(task);
		if (active.size() < MAX_CONNECTIONS)
			startNext();
	}

	private void startNext() {
		if (!queue.isEmpty()) {
			AsyncTask<Void, Void, Bitmap> task = queue.get(0);
			queue.remove(0);

			active.add(task);
			task.execute();
		}
	}

	public void didComplete(AsyncTask<Void, Void, Bitmap> task) {
		active.remove(task);
		startNext();
	}
	
}
