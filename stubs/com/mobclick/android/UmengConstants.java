package com.mobclick.android;

/** Stand-in for the analytics SDK's settings. */
public final class UmengConstants {
	public static boolean enableCacheInUpdate = false;
}
