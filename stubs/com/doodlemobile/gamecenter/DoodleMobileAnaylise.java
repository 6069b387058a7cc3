package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.SystemClock;

import com.doodlemobile.gamecenter.util.DebugLog;

/** Stand-in for the game-center SDK's session analytics: it logs how long each session lasted. */
public final class DoodleMobileAnaylise {
	private static long sessionStart;

	public static void a(Activity activity) {
		sessionStart = SystemClock.elapsedRealtime();
	}

	public static void e() {
		DebugLog.log("session lasted " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
	}
}
