/*
 * Holds one request parameter as a public key and value, both set by the constructor.
 */
package com.garleren.music4uplayer.server.asyntasks;

public class AsyncParamObjects {

	public String paramKey = "";
	public String paramValue = "";

	public AsyncParamObjects(String key, String value) {
		paramKey = key;
		paramValue = value;
	}
}
