package com.doodlemobile.gamecenter.data;

/**
 * Stand-in for the game-center SDK's user profile, kept in memory, with the promotion schedule: a
 * promotion is due when none was shown in the last day.
 */
public final class UserData {
	static final long PROMOTE_INTERVAL = 24L * 60 * 60 * 1000;
	private static long promoteShown = -PROMOTE_INTERVAL;
	private static String userId;
	private static String facebookId;
	private static String nickname;
	private static long level;
	private static long xp;
	private static long nextXp;
	private static long totalXp;
	private static String gameName;
	private static String companyName;
	private static String imageUri;
	private static String marketUri;
	private static String featureFilename;

	public static void setUserId(String value) {
		userId = value;
	}

	public static void setFacebookId(String value) {
		facebookId = value;
	}

	public static void setNickname(String value) {
		nickname = value;
	}

	public static void setLevel(long value) {
		level = value;
	}

	public static void setXp(long value) {
		xp = value;
	}

	public static void setNextXp(long value) {
		nextXp = value;
	}

	public static void setTotalXp(long value) {
		totalXp = value;
	}

	public static void setGameName(String value) {
		gameName = value;
	}

	public static void setCompanyName(String value) {
		companyName = value;
	}

	public static void setImageUri(String value) {
		imageUri = value;
	}

	public static void setMarketUri(String value) {
		marketUri = value;
	}

	public static void setFeatureFilename(String value) {
		featureFilename = value;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getFacebookId() {
		return facebookId;
	}

	public static void save() {
	}

	public static boolean isPromoteDue(long now) {
		return now - promoteShown >= PROMOTE_INTERVAL;
	}

	public static void markPromoteShown(long now) {
		promoteShown = now;
	}
}
