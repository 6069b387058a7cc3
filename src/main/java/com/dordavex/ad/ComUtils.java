/*
 * Static helpers for the ad code. They cover network and device queries through system services of
 * WLND.sApp, parsing of comma- or space-separated online parameters read via Umeng, time checks
 * that gate when ads may appear, and URL opening with a web fallback. Three static fields keep
 * values for the life of the process: the date formatter, the locale result and the version code.
 */
package com.dordavex.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Util functions used by the SDK only.
 */
public class ComUtils {

	/**
	 * Returns the lowercase 32-digit hex MD5 of the input, or null for null or empty input or when
	 * MD5 is unavailable.
	 */
	static String getMD5(String input) {
		String md5Text = null;
		if (!TextUtils.isEmpty(input)) {
			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				if (WLND.sTestMode) {
					e.printStackTrace();
				}
				return md5Text;
			}
			final char[] chars = input.toCharArray();
			final byte bytes[] = new byte[chars.length];
			for (int n = 0; n < chars.length; ++n) {
				bytes[n] = (byte) chars[n];
			}
			final byte[] md5Bytes = digest.digest(bytes);
			final StringBuffer sb = new StringBuffer();
			for (int j = 0; j < md5Bytes.length; ++j) {
				final int value = md5Bytes[j] & 0xFF;
				// Pads single hex digits so every byte contributes two characters, e.g. 0x0A
				// becomes "0a" rather than "a".
				if (value < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(value));
			}
			md5Text = sb.toString();
		}
		return md5Text;
	}

	/**
	 * True only when an active network reports connected; a missing service or any exception
	 * yields false.
	 */
	static boolean isNetConnected() {
		try {
			ConnectivityManager manager = (ConnectivityManager) WLND.sApp
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo netInfo = manager.getActiveNetworkInfo();
				if ((netInfo != null) && netInfo.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			// Catch all the exception.
		}
		return false;
	}

	static boolean openCustomUrl(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Market-style addresses are pinned to the Play Store app package, so the first
			// attempt targets only that app.
			if (uri.contains("market.android.com")
					|| uri.contains("play.google.com/store")
					|| uri.contains("market://")) {
				// If the uri is market uri, add google play specific package.
				intent.setPackage("com.android.vending");
			}
			intent.setData(Uri.parse(uri));
			WLND.sApp.startActivity(intent);
		} catch (Exception e) {
			if (uri.contains("market://")) {
				uri = uri.replace("market://", "https://market.android.com/");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(uri));
			try {
				WLND.sApp.startActivity(intent);
			} catch (Exception fallback) {
				// Nothing opens the address either way.
				return false;
			}
			
			if (WLND.sTestMode) {
				e.printStackTrace();
			}
		}
		// True means one of the start calls succeeded; false comes only from empty input or a
		// failed retry.
		return true;
	}

	static int getPixByDip(float dpValue) {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.setToDefaults();
		// Scales by the default metrics' density and truncates toward zero. At density 1.5, 10 dp
		// gives 15, and 3 dp gives 4 (4.5 truncated).
		return (int) (dpValue * metrics.density);
	}

	/**
	 * Check if wifi connected.
	 */
	static boolean isWiFiActive() {
		ConnectivityManager connectivity = (ConnectivityManager) WLND.sApp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Matches the connection by its type name string; the first connected Wi-Fi
					// entry ends the scan.
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static String getIMEI() {
		TelephonyManager tm = (TelephonyManager) WLND.sApp
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	static String getNetworkOperator() {
		TelephonyManager tm = (TelephonyManager) WLND.sApp
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/**
	 * Create key used to test some functions, derived from the server key,
	 * the IMEI and the package name.
	 */
	static String createKey() {
		String serverKey = Umeng.getStringParam("7", "");
		if (TextUtils.isEmpty(serverKey)) {
			return null;
		}
		String imei = getIMEI();
		String tempKey = "";
		// Chains thirteen MD5 rounds, each hashing the server key, the previous digest (empty in
		// round one), the IMEI and the package name.
		for (int i = 0; i < 13; i++) {
			tempKey = getMD5(serverKey + tempKey + imei
					+ WLND.sApp.getPackageName());
		}
		return tempKey;
	}

	/**
	 * One shared formatter whose hh gives a 12-hour clock with no AM/PM marker.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss SSS");

	static String getDebugTime(long mill) {
		return sDateFormat.format(new Date(mill));
	}

	static boolean isJustInstalled() {
		long now = System.currentTimeMillis();
		long installedTime = Pref.getInstalledTime();
		// A negative stored time counts as never recorded. A stored time later than now is also
		// replaced. In both cases the current time becomes the install time and the result is
		// true.
		if (installedTime < 0) {
			Pref.setInstalledTime(now);
			return true;
		} else if (installedTime > now) {
			Pref.setInstalledTime(now);
			return true;
		}
		long timeOffset = Math.abs(now - installedTime);
		final float timeHour = Umeng.getFloatParam("2", 7.0f);
		// The window is the online parameter keyed "2" in hours, default 7, i.e. 25,200,000 ms.
		// Three hours after the recorded time gives true; eight hours gives false.
		final long timeOffsetMax = (long) (3600 * 1000 * timeHour);
		if (timeOffset < timeOffsetMax) {
			// Before the specified time.
			return true;
		} else {
			// It's not just installed.
			return false;
		}
	}

	private static Boolean sIsChinese = null;

	static boolean isChinese() {
		// Computed once per process, so a later locale change is not seen.
		if (sIsChinese != null) {
			return sIsChinese;
		}
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String lang = locale.getLanguage();
		// Either country CN or language zh is enough, so zh_TW and en_CN both count as Chinese.
		sIsChinese = "CN".equalsIgnoreCase(country)
				|| "zh".equalsIgnoreCase(lang);
		return sIsChinese;
	}

	private static String sVersionCode = null;

	static boolean isShowAdBuild() {
		// 检测参数确定不显示广告的版本号
		final String dontShowAdBuild = Umeng.getStringParam(Umeng.KEY_DONT_SHOW_AD_BUILDS, null);
		if (!TextUtils.isEmpty(dontShowAdBuild)) {
			// The parameter lists version codes for which ads are hidden, separated by ASCII or
			// full-width commas.
			final String dontShowBuilds[] = dontShowAdBuild.replace(
					'\uff0c', ',').split(",");
			if (dontShowBuilds != null && dontShowBuilds.length >= 1) {
				if (sVersionCode == null) {
					try {
						sVersionCode = ""
								+ WLND.sApp
										.getPackageManager().getPackageInfo(
												WLND.sApp
														.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// If the version code cannot be read, ads are allowed. The cache stays null,
					// so the lookup is retried on the next call.
					if (sVersionCode == null) {
						return true;
					}
				}
				for (int i = 0; i < dontShowBuilds.length; i++) {
					// Entries are trimmed before comparing, so "12, 15" also blocks version 15.
					if (!TextUtils.isEmpty(dontShowBuilds[i])
							&& dontShowBuilds[i].trim().equals(sVersionCode)) {
						// Do not show ad if the versionCode is specified.
						return false;
					}
				}
			}
		}
		return true;
	}

	public static int getResId(String type, String name) {
		// Looks the resource up by its fully qualified name; getIdentifier returns 0 when no such
		// resource exists.
		return WLND.sApp.getResources().getIdentifier(
				WLND.sApp.getPackageName() + ":" + type + "/"
						+ name, null, null);
	}

	static boolean isExternalStorageAvalible() {
		if (!Environment.getExternalStorageDirectory().exists()) {
			return false;
		}
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status);
	}

	/**
	 * Get a random id from the specified texts.
	 * 
	 * @param idsText
	 *            A text that contains ids. Use comma to separate each id.
	 * @return the chosen id, or -1 if none could be parsed
	 */
	static long getRandomId(String idsText) {
		long id = -1;
		if (!TextUtils.isEmpty(idsText)) {
			String[] adIds = idsText.replace('\uff0c', ',').split(",");
			if (adIds != null && adIds.length >= 1) {
				// Math.random is in [0, 1), so the index is always a valid slot, chosen uniformly.
				final int index = (int) (Math.random() * adIds.length);
				try {
					// No trimming is done: an entry like " 5" fails to parse and the method
					// returns -1.
					id = Integer.valueOf(adIds[index]);
				} catch (Exception e) {
				}
			}
		}
		return id;
	}

	/**
	 * Get a random text from a text that uses a space to separate each text.
	 */
	static String getRandomStringFromSpaceSepText(String text) {
		String singleText = null;
		if (!TextUtils.isEmpty(text)) {
			// Splits on single spaces, so doubled spaces produce empty entries that can be picked;
			// the callers shown check the result for emptiness.
			String[] texts = text.split(" ");
			if (texts != null && texts.length >= 1) {
				final int index = (int) (Math.random() * texts.length);
				singleText = texts[index];
			}
		}
		return singleText;
	}

	static boolean isScreenOn() {
		PowerManager pm = (PowerManager) WLND.sApp
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * Check if it's time to go to a new showing cycle.
	 */
	static boolean isGoToNewCycle(long lastShowTime, long interval) {
		if (interval < 0) {
			// A negative interval means never start a new cycle.
			if (WLND.sTestMode) {
				Log.d("interval<0 == TRUE, isGoToNewCycle=false");
			}
			return false;
		}
		boolean isGoToNewCycle = false;
		long now = System.currentTimeMillis();
		// A non-positive last time means nothing has been shown yet, so a cycle starts at once.
		if (lastShowTime <= 0) {
			isGoToNewCycle = true;
			if (WLND.sTestMode) {
				Log.d("lastShowTime <= 0 is TRUE. Request first cycle. isGoToNewCycle=true.");
			}
		} else if ((lastShowTime - now) > 0) {
			isGoToNewCycle = true;
			if (WLND.sTestMode) {
				Log.d("lastShowTime > currentTime is TRUE. The system time may be changed by user. isGoToNewCycle=true.");
			}
		} else if ((now - lastShowTime) >= interval) {
			isGoToNewCycle = true;
		}
		return isGoToNewCycle;
	}

	static boolean atNight() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Night is local hours 0 through 6, i.e. from midnight up to but not including 07:00.
		return hour >= 0 && hour < 7;
	}

	/**
	 * Get how many our applications are installed.
	 */
	static int getInstalledOurAppCount(Context context) {
		// Starts at 1 to count this app, which the loop below skips.
		int count = 1;
		// Check how many apps like this is installed on the devices.
		final String ourAppPrefixText = Umeng.getStringParam(Umeng.KEY_OUR_APP_PACKAGE_PREFIX, null);
		if (TextUtils.isEmpty(ourAppPrefixText)) {
			return count;
		}
		final String ourAppPrefixs[] = ourAppPrefixText.replace(
				'\uff0c', ',').split(",");
		final String exceptPkg = context.getApplicationInfo().packageName;
		final PackageManager pm = context.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent,
				0);
		// Launcher activities are iterated, so a matching package with two launcher entries is
		// counted twice.
		for (ResolveInfo ri : appList) {
			if (ri == null) {
				continue;
			}
			ActivityInfo ai = ri.activityInfo;
			if (ai == null) {
				continue;
			}
			ApplicationInfo appInfo = ai.applicationInfo;
			if (appInfo == null) {
				continue;
			}
			String pkg = appInfo.packageName;
			if (pkg == null) {
				continue;
			}
			if (exceptPkg.equals(pkg)) {
				// Ignore this app.
				continue;
			}
			// Count the package if it starts with one of the prefixes.
			for (int i = 0; i < ourAppPrefixs.length; i++) {
				final String prefix = ourAppPrefixs[i];
				if (!TextUtils.isEmpty(prefix)
						&& pkg.startsWith(prefix)) {
					count++;
					// The break stops a package from being counted once for each matching prefix.
					break;
				}
			}
		}
		return count;
	}

	/**
	 * Is the specified app installed?
	 * 
	 * @param packageName
	 *            package name to check.
	 */
	static boolean isAppInstalled(String packageName) {
		try {
			Context context = WLND.sApp;
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static String getRandomDefaultWebsite() {
		StringBuffer allWebsite = new StringBuffer();
		// Both meta-data values are joined with a space, and one of them is then picked at random.
		allWebsite.append(AdUtils.getMetaData("LEADBOLT_WALL"));
		allWebsite.append(" ");
		allWebsite.append(AdUtils.getMetaData("EVERBADGE_WALL"));
		return getRandomStringFromSpaceSepText(allWebsite.toString());
	}
}
