package com.tencent.mobwin.core;

/** Stand-in for the MobWin ad SDK's configuration: a test-mode SDK with no keys. */
public final class SdkConfig {
	public static String getAppKey() {
		return "";
	}

	public static String getReleaseChannel() {
		return "";
	}

	public static String getIntegrateId() {
		return "";
	}

	public static String getSdkVersion() {
		return "0";
	}

	public static String getLbsKeyData() {
		return "";
	}

	public static boolean isTestMode() {
		return true;
	}
}
