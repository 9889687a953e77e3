package com.garleren.music4uplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cache of downloaded thumbnails, kept as PNG files in the app's files folder under the names the
 * screens give (videothumb42_42.png, album_42.png, beatthumb42_42.png).
 */
public class ProcessBitmap {

	/** The cached image file, or null when there is none. */
	public File checkImageOnLocal(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		return file.exists() ? file : null;
	}

	public void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
