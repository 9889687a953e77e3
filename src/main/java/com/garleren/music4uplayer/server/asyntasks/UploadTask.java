/*
 * Streams one recorded file as the raw body of a POST to the upload URL, which ServerConfigs
 * builds from the voice id, country code and name. doInBackground returns null on success or a
 * text describing the failure, and onPostExecute then calls onSuccess with the file or onFailure
 * with that text. A partial wake lock is acquired in onPreExecute and released in onPostExecute.
 * The delegate receives start, percent and end events, each with request id 0.
 */
package com.garleren.music4uplayer.server.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.garleren.music4uplayer.server.ServerConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Twin of DownloadTask: sends a recorded voice file, with its id, name and country code, to the
 * media server and reports the progress.
 */
public class UploadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private PowerManager.WakeLock mWakeLock;
	public UploadTaskDelegate upDelegate;
	private int voice_id;
	private String cCode;
	private String voice_name;
	private File file;

	public UploadTask(Context context, int voice_id, String cCode, String voice_name, String filePath, UploadTaskDelegate delegate) {
		this.context = context;
		this.upDelegate = delegate;
		this.voice_id = voice_id;
		this.cCode = cCode;
		this.voice_name = voice_name;
		this.file = new File(filePath);
	}

	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(new ServerConfigs().uploadVoice(voice_id, cCode, voice_name));
			// The length is cast to int for setFixedLengthStreamingMode, which limits the file to
			// Integer.MAX_VALUE bytes.
			int fileLength = (int) file.length();
			input = new FileInputStream(file);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setDoOutput(true);
			// Fixed-length mode sends the body as it is written instead of buffering it all, and
			// the bytes written must equal fileLength.
			connection.setFixedLengthStreamingMode(fileLength);
			connection.setConnectTimeout(ServerConfigs.CONNECT_TIMEOUT);
			connection.setReadTimeout(ServerConfigs.SESSION_TIMEOUT);
			output = connection.getOutputStream();

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// stop if the task was cancelled
				if (isCancelled()) {
					return null;
				}
				total += count;
				output.write(data, 0, count);
				// The percent comes from the bytes sent: 2048 of 8192 bytes gives 25. An empty
				// file skips this step, so there is no division by zero.
				if (fileLength > 0)
					publishProgress((int) (total * 100 / fileLength));
			}
			// Closing the stream finishes the body before the response code is read. Setting the
			// field to null stops the finally block from closing it a second time.
			output.close();
			output = null;

			// expect HTTP 200 OK, the server has stored the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}
		} catch (Exception e) {
			// The exception's text becomes the failure message passed to onFailure.
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during upload
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
		// The request id is 0 in every callback, so delegates tell uploads apart by voice_id.
		upDelegate.onStart(0, voice_id);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		upDelegate.onUpdate(0, voice_id, progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mWakeLock.release();

		if (result != null) {
			upDelegate.onFailure(0, voice_id, result);
		} else {
			upDelegate.onSuccess(0, voice_id, file);
		}
	}
}
