/*
 * Stand-in for Couchbase Lite 1.x's Android context: it hands the app's files folder to Manager.
 */
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

public class AndroidContext {

	private final Context context;

	public AndroidContext(Context context) {
		this.context = context;
	}

	public File getFilesDir() {
		return context.getFilesDir();
	}
}
