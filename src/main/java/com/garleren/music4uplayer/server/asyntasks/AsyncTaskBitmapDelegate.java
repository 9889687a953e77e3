/*
 * Callbacks a bitmap task makes on the UI thread: onStart, then the decoded bitmap with its name,
 * or error text.
 */
package com.garleren.music4uplayer.server.asyntasks;

import android.graphics.Bitmap;

public interface AsyncTaskBitmapDelegate {

	public void onStart(int idRequest, int indexBm);
	public void onSuccess(int idRequest, int indexBm, Bitmap bm, String name);
	public void onFailure(int idRequest, int indexBm, String err);
	
}
