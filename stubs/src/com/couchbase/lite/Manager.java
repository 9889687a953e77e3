/*
 * Stand-in for Couchbase Lite 1.x's Manager (its Android build can't run here). It opens named
 * databases kept as JSON files under the app's files folder, so documents survive a restart.
 */
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Manager {

	public static final Options DEFAULT_OPTIONS = new Options();

	private final File directory;
	private final Map<String, Database> databases = new HashMap<String, Database>();

	public Manager(AndroidContext context, Options options) throws IOException {
		directory = new File(context.getFilesDir(), "couchbase");
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new IOException("Can not create " + directory);
	}

	public Database getDatabase(String name) throws CouchbaseLiteException {
		Database db = databases.get(name);
		if (db == null) {
			db = new Database(new File(directory, name + ".json"));
			databases.put(name, db);
		}
		return db;
	}

	public static class Options {
	}
}
