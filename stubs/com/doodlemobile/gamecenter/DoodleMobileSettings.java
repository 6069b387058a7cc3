package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Stand-in for the game-center SDK's device settings: the device's id, model and system version. */
public final class DoodleMobileSettings {
	private static DoodleMobileSettings instance;
	private final Context context;

	private DoodleMobileSettings(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void a(Context context) {
		getInstance(context);
	}

	public static DoodleMobileSettings getInstance(Context context) {
		if (instance == null) {
			instance = new DoodleMobileSettings(context);
		}
		return instance;
	}

	/** the device's id, which the game-center service keys its users by */
	public String getMacAddress() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}
}
