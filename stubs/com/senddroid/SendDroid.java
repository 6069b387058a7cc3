package com.senddroid;

import android.content.Context;
import android.util.Log;

/** Stand-in for the SendDroid notification-ad SDK: it only logs its start. */
public final class SendDroid {
	public SendDroid(Context context, String appId, String packageName, boolean testMode) {
		Log.d("SendDroid", "started for " + appId + " " + packageName);
	}
}
