/*
 * Fetches one image over HTTP on a background thread and decodes it into a Bitmap, downsampled
 * when a target size was set. executeBitmap stores the request details and hands the task to the
 * shared AsyncTaskBitmapManager, which starts it when a slot is free. The delegate hears onStart
 * before the download. When onPostExecute runs, the delegate gets onSuccess with the bitmap or
 * onFailure with error text, and both echo the caller's idRequest and indexBm.
 */
package com.garleren.music4uplayer.server.asyntasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.garleren.music4uplayer.server.ServerConfigs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskBitmap extends AsyncTask<Void, Void, Bitmap> {
	
	HttpURLConnection connection = null;
	private String urlRequest = "";
	private String dataParameter = "";
	private String name = "";
	private int idRequest = 0;
	private int indexBm = 0;
	private AsyncTaskBitmapDelegate asyncDelegate;
	
	/**
	 * A value of -1 in either field means no size was requested, so the image is decoded at full
	 * size.
	 */
	private int reqWidth = -1;
	private int reqHeight = -1;
	
	public AsyncTaskBitmap(AsyncTaskBitmapDelegate delegate) {
		asyncDelegate = delegate;
	}
	
	/**
	 * Call setRequireSizeBitmapResult before this, since the manager may start the task at once; a
	 * task can be passed here only once, because an AsyncTask runs only once.
	 */
	public void executeBitmap(int idReq, int indexBm, String url, String parms, String name) {
		this.urlRequest = url;
		this.idRequest = idReq;
		this.indexBm = indexBm;
		this.dataParameter = parms;
		this.name = name;
		AsyncTaskBitmapManager.getInstance().push(this);
	}
	
	@Override
	protected void onPreExecute() {
		if (asyncDelegate != null)
			asyncDelegate.onStart(idRequest, indexBm);
		super.onPreExecute();
	}
	@Override
	protected Bitmap doInBackground(Void... params) {
		return doBitmapExecute();
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if (asyncDelegate != null) {
			if (bm != null)
				asyncDelegate.onSuccess(idRequest, indexBm, bm, name);
			else {
				String errStr = "Get bitmap error";
				if (this.isCancelled()) {
					errStr = "Request cancel";
				}
				asyncDelegate.onFailure(idRequest, indexBm, errStr);
			}
		}
		// Runs with or without a delegate, freeing this task's slot so the manager starts the next
		// queued request.
		AsyncTaskBitmapManager.getInstance().didComplete(this);
		super.onPostExecute(bm);
        
	}

	private Bitmap doBitmapExecute() {
		Bitmap bmTmp = null;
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
			if (reqWidth != -1 && reqHeight != -1) {
				// The bounds pass uses up the stream, so both passes read the image's bytes.
				ByteArrayOutputStream image = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1)
					image.write(buffer, 0, count);
				byte[] bytes = image.toByteArray();
				bmTmp = decodeBitmapFromInputStream(new ByteArrayInputStream(bytes), new ByteArrayInputStream(bytes));
			} else {
				bmTmp = BitmapFactory.decodeStream(in);
			}
			in.close();

		} catch (Exception e) {
			// Any failure, such as a bad URL or a timeout, is only printed; bmTmp stays null and
			// onPostExecute reports onFailure.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		// A decoded image is dropped if the task was cancelled in the meantime.
		if (isCancelled())
			bmTmp = null;
		
		
		return bmTmp;
	}
	
	public void setRequireSizeBitmapResult(int w, int h) {
		reqWidth = w;
		reqHeight = h;
	}
	
	private Bitmap decodeBitmapFromInputStream(InputStream boundsInput, InputStream imageInput) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(boundsInput, null, options);

		// Calculate inSampleSize
		int width_tmp = options.outWidth;
		int height_tmp = options.outHeight;
		int scaleW = (int) Math.ceil((double) width_tmp / reqWidth);
		int scaleH = (int) Math.ceil((double) height_tmp / reqHeight);
		// For an 800x600 image and a 200x200 request, scaleW is 4 and scaleH is 3, so inSampleSize
		// becomes 4. For an 800x100 image, scaleH is 1, neither branch runs, and the image is
		// decoded at full size.
		if (scaleH > 1 && scaleW > 1) {
			if (scaleH > scaleW) {
				options.inSampleSize = scaleH;
			} else {
				options.inSampleSize = scaleW;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(imageInput, null, options);
	}
}
