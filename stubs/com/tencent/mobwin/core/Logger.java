package com.tencent.mobwin.core;

import android.util.Log;

/** Stand-in for the MobWin ad SDK's logger: it writes to the Android log. */
public final class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}
}
