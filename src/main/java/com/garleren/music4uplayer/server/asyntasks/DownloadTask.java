/*
 * Downloads one file from the first URL passed to execute into a music4uplayer folder, named as
 * song name plus song id plus extension. The folder sits under external storage when that
 * directory exists, and otherwise under the app's files directory. A partial wake lock is held
 * from onPreExecute until onPostExecute or onCancelled so the CPU keeps running. doInBackground
 * returns null on success and error text otherwise, and onPostExecute turns that into onSuccess
 * with the saved File or onFailure. onUpdate receives percentages whenever the server reports a
 * length.
 */
package com.garleren.music4uplayer.server.asyntasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	
	private Context context;
    private PowerManager.WakeLock mWakeLock;
    public DownloadTaskDelegate downDelegate;
    private int song_id;
    private String song_name;
    private String extension;
    private File file;

    public DownloadTask(Context context, int song_id, String song_name, String extension, DownloadTaskDelegate delegate) {
        this.context = context;
        this.downDelegate = delegate;
        this.song_id = song_id;
        this.song_name = song_name;
        this.extension = extension;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Returning text here marks the download as failed; for example, a 404 yields text
                // starting with Server returned HTTP 404.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // For example, the name Song, id 7 and extension .mp3 give Song7.mp3, so the extension
            // must carry its own dot.
            String filename =  song_name + song_id + extension;
            File direc = Environment.getExternalStorageDirectory();
            if (direc.exists()) {
            	File folderF = new File(Environment.getExternalStorageDirectory() + "/music4uplayer");
                if (!folderF.exists()) {
                    folderF.mkdir();
                }
            	file = resolveInFolder(folderF, filename);
                output = new FileOutputStream(file);
            }
            else {
                File folderF = new File(context.getFilesDir().getAbsolutePath() + "/music4uplayer");
                if (!folderF.exists()) {
                    folderF.mkdir();
                }
            	file = resolveInFolder(folderF, filename);
                output = new FileOutputStream(file);
            }

            byte data[] = new byte[4096];
            // A long keeps total * 100 from overflowing; with an int it would pass
            // Integer.MAX_VALUE once about 21 MB had been read.
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                // For example, 2048 of 8192 bytes publishes 25, since integer division rounds
                // down.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any exception, including a rejected file name, becomes its toString text, which
            // onPostExecute passes to onFailure.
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

    /**
     * Both paths are made canonical so that .. segments and links are resolved before the check.
     * The trailing separator keeps a sibling folder such as music4uplayer2 from passing the prefix
     * test. For example, ../x.mp3 resolves outside the folder and throws, which fails the
     * download.
     */
    private static File resolveInFolder(File folder, String name) throws IOException {
        File target = new File(folder, name);
        String base = folder.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
             getClass().getName());
        mWakeLock.acquire();
        // downDelegate is used without a null check, so it must be set; every callback here passes
        // 0 as idRequest.
        downDelegate.onStart(0, song_id);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known
        downDelegate.onUpdate(0, song_id, progress[0]);
    }

    // A cancelled task never reaches onPostExecute, so the wake lock is let go here.
    @Override
    protected void onCancelled(String result) {
        mWakeLock.release();
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        
        if (result != null) {
        	downDelegate.onFailure(0, song_id, result);
        } else {
        	downDelegate.onSuccess(0, song_id, file);
        }
        
    }
}
