/*
 * Stand-in for Couchbase Lite 1.x's exception: a store that could not be read or written.
 */
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {

	public CouchbaseLiteException(Throwable cause) {
		super(cause);
	}
}
