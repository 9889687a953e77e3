/*
 * Stand-in for a Couchbase Lite 1.x document: its properties live in its Database.
 */
package com.couchbase.lite;

import java.util.LinkedHashMap;
import java.util.Map;

public class Document {

	private final Database database;
	private final String id;

	Document(Database database, String id) {
		this.database = database;
		this.id = id;
	}

	/** A copy of the saved properties, or null while the document is not saved. */
	public Map<String, Object> getProperties() {
		Map<String, Object> properties = database.saved.get(id);
		return properties == null ? null : new LinkedHashMap<String, Object>(properties);
	}

	public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
		database.saved.put(id, new LinkedHashMap<String, Object>(properties));
		database.save();
	}

	public boolean delete() throws CouchbaseLiteException {
		boolean existed = database.saved.remove(id) != null;
		database.save();
		return existed;
	}
}
