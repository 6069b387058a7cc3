package com.doodlemobile.gamecenter.util;

import android.util.Log;

/** Stand-in for the game-center SDK's debug log. */
public final class DebugLog {
	public static void log(String message) {
		Log.d("DoodleMobile", message);
	}
}
