package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;

import com.doodlemobile.gamecenter.check.ResultChecker;
import com.doodlemobile.gamecenter.request.StartSessionRequest;

/**
 * Stand-in for the game-center SDK's entry point: the app's id, and the session start that sends
 * the start-session request to the game-center service in the background.
 */
public final class DoodleMobile {
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static void a(final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				ResultChecker.check(new StartSessionRequest(activity.getApplicationContext()));
			}
		}.start();
	}
}
