package com.tencent.mobwin.utils;

import android.content.Context;

/** Stand-in for the MobWin ad SDK's helpers: screen size and number parsing with a fallback. */
public final class CommonUtils {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static long parseLong(String text, long fallback) {
		try {
			return Long.parseLong(text);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public static int parseInt(String text, int fallback) {
		return (int) parseLong(text, fallback);
	}

	public static short parseShort(String text, short fallback) {
		return (short) parseLong(text, fallback);
	}
}
