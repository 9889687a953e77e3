/*
 * Stand-in for a Couchbase Lite 1.x query row.
 */
package com.couchbase.lite;

public class QueryRow {

	private final Document document;

	QueryRow(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
