/*
 * Stand-in for a Couchbase Lite 1.x document: its properties live in its Database. Each save
 * makes a new revision, kept under "_rev" with the id under "_id"; saving over an existing
 * document needs its current "_rev" in the new properties, else it is a conflict.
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

	/** The current revision's id, or null while the document is not saved. */
	public String getCurrentRevisionId() {
		Map<String, Object> properties = database.saved.get(id);
		return properties == null ? null : (String) properties.get("_rev");
	}

	public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
		String current = getCurrentRevisionId();
		if (current != null && !current.equals(properties.get("_rev")))
			throw new CouchbaseLiteException(new IllegalStateException("409 conflict: document " + id + " is at " + current));
		int generation = current == null ? 1 : Integer.parseInt(current.substring(0, current.indexOf('-'))) + 1;
		Map<String, Object> saved = new LinkedHashMap<String, Object>(properties);
		saved.put("_id", id);
		saved.put("_rev", generation + "-" + Integer.toHexString(properties.hashCode()));
		database.saved.put(id, saved);
		database.save();
	}

	public boolean delete() throws CouchbaseLiteException {
		boolean existed = database.saved.remove(id) != null;
		database.save();
		return existed;
	}
}
