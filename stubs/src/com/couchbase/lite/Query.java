/*
 * Stand-in for Couchbase Lite 1.x's all-documents query.
 */
package com.couchbase.lite;

public class Query {

	private final Database database;

	Query(Database database) {
		this.database = database;
	}

	/** The documents saved when it runs; later changes do not alter the result. */
	public QueryEnumerator run() throws CouchbaseLiteException {
		return new QueryEnumerator(database.allRows().iterator());
	}
}
