/*
 * Runs one HTTP request off the main thread and returns the whole reply body as a UTF-8 string.
 * executeGet stores the request and hands the task to AsyncTaskEntryManager instead of running it,
 * so the manager decides when it starts. Both the result and the cancel paths report didComplete
 * back to the manager. The delegate hears onStart first, then onSuccess with the text or onFailure
 * on cancel, each tagged with the caller's request id.
 */
package com.garleren.music4uplayer.server.asyntasks;

import android.os.AsyncTask;

import com.garleren.music4uplayer.server.ServerConfigs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Text twin of AsyncTaskBitmap: sends one request through AsyncTaskEntryManager and hands the
 * reply text to the delegate, or "-1" when the server can not be reached.
 */
public class AsyncTaskEntry extends AsyncTask<Void, Void, String> {

	HttpURLConnection connection = null;
	private String urlRequest = "";
	private String dataParameter = "";
	private int idRequest = 0;
	private AsyncTaskEntryDelegate asyncDelegate;

	public AsyncTaskEntry(AsyncTaskEntryDelegate delegate) {
		asyncDelegate = delegate;
	}

	public void executeGet(int idReq, String url, String parms) {
		this.urlRequest = url;
		this.idRequest = idReq;
		this.dataParameter = parms;
		AsyncTaskEntryManager.getInstance().push(this);
	}

	@Override
	protected void onPreExecute() {
		if (asyncDelegate != null)
			asyncDelegate.onStart(idRequest);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		return doEntryExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if (asyncDelegate != null)
			asyncDelegate.onSuccess(idRequest, result);
		// didComplete runs after the delegate on both the success and cancel paths, so the manager
		// is told either way.
		AsyncTaskEntryManager.getInstance().didComplete(this);
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled(String result) {
		if (asyncDelegate != null)
			asyncDelegate.onFailure(idRequest, "Request cancel");
		AsyncTaskEntryManager.getInstance().didComplete(this);
		super.onCancelled(result);
	}

	private String doEntryExecute() {
		// The result stays "-1" on any exception, so an unreachable server and a broken reply look
		// the same to the delegate.
		String result = "-1";
		try {
			URL u = new URL(urlRequest);
			connection = (HttpURLConnection) u.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", Integer.toString(dataParameter.getBytes().length));
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(ServerConfigs.CONNECT_TIMEOUT);
			connection.setReadTimeout(ServerConfigs.SESSION_TIMEOUT);

			// Send request
			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			output.writeBytes(dataParameter);
			output.flush();
			output.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads in 4096-byte chunks until the end of the stream. The raw bytes are collected
			// before decoding, so a multi-byte UTF-8 character split across two chunks still
			// decodes correctly.
			while ((count = in.read(buffer)) != -1)
				text.write(buffer, 0, count);
			in.close();
			result = text.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected in every case, including after an exception.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
