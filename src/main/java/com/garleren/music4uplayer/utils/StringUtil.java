package com.garleren.music4uplayer.utils;

import java.util.Locale;

public class StringUtil {

	/** "mm:ss" for a count of seconds: 65 gives "01:05". */
	public static String getStringforTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
