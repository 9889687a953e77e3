/*
 * Stand-in for Couchbase Lite 1.x's query result: an iterator over its rows.
 */
package com.couchbase.lite;

import java.util.Iterator;

public class QueryEnumerator implements Iterator<QueryRow> {

	private final Iterator<QueryRow> rows;

	QueryEnumerator(Iterator<QueryRow> rows) {
		this.rows = rows;
	}

	@Override
	public boolean hasNext() {
		return rows.hasNext();
	}

	@Override
	public QueryRow next() {
		return rows.next();
	}
}
