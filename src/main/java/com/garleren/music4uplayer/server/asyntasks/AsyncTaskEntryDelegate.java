/*
 * Callbacks for a text request: start, success with the returned text, or failure with error text.
 */
package com.garleren.music4uplayer.server.asyntasks;

public interface AsyncTaskEntryDelegate {

	public void onStart(int idRequest);
	public void onSuccess(int idRequest, String entryAPI);
	public void onFailure(int idRequest, String err);
	
}
