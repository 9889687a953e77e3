/*
 * Callbacks that UploadTask makes on the main thread, each naming the request id and the song id.
 */
package com.garleren.music4uplayer.server.asyntasks;

import java.io.File;

public interface UploadTaskDelegate {

	public void onStart(int idRequest, int song_id);
	public void onUpdate(int idRequest, int song_id, int percent);
	public void onSuccess(int idRequest, int song_id, File file);
	public void onFailure(int idRequest, int song_id, String err);
	
}
