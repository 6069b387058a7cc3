package com.mobclick.android;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's agent: events are recorded here and in the log, nothing is sent.
 * Online config answers what is stored for a key in the preferences "mobclick_online_config".
 */
public final class MobclickAgent {
	public static final String CONFIG_PREFERENCES = "mobclick_online_config";
	/** the events recorded, as "id:label" */
	public static final List<String> events = new ArrayList<String>();

	public static void onEvent(Context context, String eventId, String label) {
		events.add(eventId + ":" + label);
		Log.d("MobclickAgent", eventId + ":" + label);
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onPause(Activity activity) {
		events.add("pause:" + activity.getClass().getSimpleName());
	}

	public static void onResume(Activity activity) {
		events.add("resume:" + activity.getClass().getSimpleName());
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG_PREFERENCES, 0).getString(key, "");
	}
}
