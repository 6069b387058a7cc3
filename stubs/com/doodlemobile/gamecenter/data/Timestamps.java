package com.doodlemobile.gamecenter.data;

/** Stand-in for the game-center SDK's store of the service's timestamps. */
public final class Timestamps {
	public static long feature, all, headIcon;

	public static void setFeatureTimestamp(long timestamp) {
		feature = timestamp;
	}

	public static void setAllTimestamp(long timestamp) {
		all = timestamp;
	}

	public static void setHeadIconTimestamp(long timestamp) {
		headIcon = timestamp;
	}
}
