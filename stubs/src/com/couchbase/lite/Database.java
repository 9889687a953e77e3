/*
 * Stand-in for a Couchbase Lite 1.x database: the saved documents, in the order they were first
 * saved, written through to one JSON file (org.json) on every change.
 */
package com.couchbase.lite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Database {

	private final File file;
	final Map<String, Map<String, Object>> saved = new LinkedHashMap<String, Map<String, Object>>();

	Database(File file) throws CouchbaseLiteException {
		this.file = file;
		if (!file.exists())
			return;
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> ids = root.keys(); ids.hasNext(); ) {
				String id = ids.next();
				JSONObject doc = root.getJSONObject(id);
				Map<String, Object> properties = new LinkedHashMap<String, Object>();
				for (Iterator<String> keys = doc.keys(); keys.hasNext(); ) {
					String key = keys.next();
					Object value = doc.get(key);
					properties.put(key, value == JSONObject.NULL ? null : value);
				}
				saved.put(id, properties);
			}
		} catch (IOException | JSONException e) {
			throw new CouchbaseLiteException(e);
		}
	}

	/** Null for an id that has never been saved or was deleted. */
	public Document getExistingDocument(String id) {
		return saved.containsKey(id) ? new Document(this, id) : null;
	}

	/** The document with that id; it is saved only once properties are put. */
	public Document getDocument(String id) {
		return new Document(this, id);
	}

	public Query createAllDocumentsQuery() {
		return new Query(this);
	}

	List<QueryRow> allRows() {
		List<QueryRow> rows = new ArrayList<QueryRow>();
		for (String id : saved.keySet())
			rows.add(new QueryRow(new Document(this, id)));
		return rows;
	}

	void save() throws CouchbaseLiteException {
		JSONObject root = new JSONObject();
		try {
			for (Map.Entry<String, Map<String, Object>> doc : saved.entrySet())
				root.put(doc.getKey(), new JSONObject(doc.getValue()));
			Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new CouchbaseLiteException(e);
		}
	}
}
