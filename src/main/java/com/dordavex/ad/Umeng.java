/*
 * Wraps the MobclickAgent analytics library: start-up setup, per-activity pause and resume
 * reporting, a refresh of online configuration held to at most once a minute, and typed readers of
 * online config values that fall back to a caller-given default. The nested classes and constants
 * are plain string codes: event ids, platform and ad-type codes, and short numeric keys for the
 * online parameters read through the get*Param methods. Every MobclickAgent call passes WLND.sApp
 * as the context, except pause and resume, which take the activity. sLastUpdateTime is the only
 * mutable state, and updateOnlineConfig alone reads and writes it.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;

public class Umeng {
    /**
     * SystemClock.elapsedRealtime() value from the last time updateOnlineConfig actually asked
     * MobclickAgent to refresh.
     */
    private static long sLastUpdateTime;

    // Event Ids.
    public static final String EVENT_ID_CUSTOM_DIALOG_AD = "custom_dialog_ad";
    public static final String EVENT_ID_CUSTOM_BANNER_AD = "custom_banner_ad";
    public static final String EVENT_ID_CUSTOM_NOTI_AD = "custom_noti_ad";
    public static final String EVENT_ID_CUSTOM_ICON_AD = "custom_icon_ad";
    public static final String EVENT_ID_CUSTOM_WALL_AD = "custom_wall_ad";
    public static final String EVENT_ID_CUSTOM_PICTURE_AD = "custom_picture_ad";
    public static final String EVENT_ID_CUSTOM_OUR_MARKET = "custom_our_market";
    public static final String EVENT_ID_CUSTOM_EXIT_AD = "custom_exit_ad";
    public static final String EVENT_ID_MOBWIN_AD = "mobwin_ad";
    public static final String EVENT_ID_LEADBOLT_AD = "leadbolt_ad";
    public static final String EVENT_ID_AIRPUSH_AD = "airpush_ad";
    public static final String EVENT_ID_SENDDROID_AD = "senddroid_ad";
    public static final String EVENT_ID_ADMOB_AD = "admob_ad";
    public static final String EVENT_ID_DOMOB_AD = "domob_ad";
    public static final String EVENT_ID_EVERBADGE_AD = "everbadge_ad";
    public static final String EVENT_ID_SETTINGS = "settings";
    public static final String EVENT_ID_RATE = "rate";
    public static final String EVENT_ID_PURCHASE = "purchase";

    public static final String DEFAULT_PURCHASE_APP_PACKAGE = "com.midevan.removead1";

    /**
     * Sets enableCacheInUpdate and the default report policy before the first updateOnlineConfig
     * call. That call then goes through the one-minute throttle and records sLastUpdateTime, so a
     * refresh requested soon after start-up returns without refreshing again.
     */
    static void onUmengCreate() {
        UmengConstants.enableCacheInUpdate = true;

        MobclickAgent.setDefaultReportPolicy(WLND.sApp, 4);
        updateOnlineConfig();
        MobclickAgent.onError(WLND.sApp);

        if (WLND.sTestMode) {
            Log.d(null);
        }
    }

    /**
     * MobclickAgent expects onPause and onResume to be called in pairs for the same activity, so
     * use this together with onUmengResume from the activity's own lifecycle callbacks.
     */
    static void onUmengPause(final Activity activity) {
        MobclickAgent.onPause(activity);

        if (WLND.sTestMode) {
            Log.v(null);
        }
    }

    static void onUmengResume(final Activity activity) {
        MobclickAgent.onResume(activity);

        if (WLND.sTestMode) {
            Log.v(null);
        }
    }

    /**
     * Uses elapsedRealtime, which keeps counting through sleep and is unaffected by wall-clock
     * changes, so changing the device time cannot bypass or block the throttle. Example: after a
     * refresh at 100000 ms, a call at 130000 ms gives 30000 < 60000 and returns. A call at 160000
     * ms gives exactly 60000, so it refreshes and stores 160000.
     */
    static void updateOnlineConfig() {
        final long currentTime = SystemClock.elapsedRealtime();

        // Refresh the online config at most once per minute.
        if (currentTime - sLastUpdateTime < 60000L) {
            return;
        }

        MobclickAgent.updateOnlineConfig(WLND.sApp);
        // Updated only when a refresh was requested, so skipped calls do not push the window
        // forward; the minute is counted from the last real refresh.
        sLastUpdateTime = currentTime;

        if (WLND.sTestMode) {
            Log.v(null);
        }
    }

    /**
     * Returns defVal for a missing or empty value, or for the literal text "null" in any letter
     * case, such as "NULL". Any other text, including a string of spaces, is returned unchanged.
     */
    public static String getStringParam(String key, String defVal) {
        final String param = MobclickAgent.getConfigParams(WLND.sApp, key);
        if (WLND.sTestMode) {
            Log.v("key:" + key + " param:" + param + " def:" + defVal);
        }
        if (TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param)) {
            return defVal;
        }

        return param;
    }

    /**
     * After the same empty or "null" check, Integer.valueOf parses the text, and anything it
     * rejects gives defVal. For example, "12.5", "abc" and " 12" (with its leading space) all
     * return defVal, while "12" returns 12.
     */
    public static int getIntParam(String key, int defVal) {
        final String param = MobclickAgent.getConfigParams(WLND.sApp, key);
        if (WLND.sTestMode) {
            Log.v("key:" + key + " param:" + param + " def:" + defVal);
        }
        if (TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param)) {
            return defVal;
        }

        try {
            return Integer.valueOf(param);
        } catch (Exception e) {
            return defVal;
        }
    }

    /**
     * Same rules as getIntParam but with Long.valueOf, so a value beyond int range such as
     * "3000000000" parses here, where getIntParam would return defVal.
     */
    public static long getLongParam(String key, long defVal) {
        final String param = MobclickAgent.getConfigParams(WLND.sApp, key);
        if (WLND.sTestMode) {
            Log.v("key:" + key + " param:" + param + " def:" + defVal);
        }
        if (TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param)) {
            return defVal;
        }

        try {
            return Long.valueOf(param);
        } catch (Exception e) {
            return defVal;
        }
    }

    /**
     * Boolean.valueOf never throws on a string: it gives true only for "true" in any letter case.
     * So a stored value such as "yes" or "1" returns false rather than defVal, and defVal is
     * returned only for a missing, empty or "null" value.
     */
    public static boolean getBooleanParam(String key, boolean defVal) {
        final String param = MobclickAgent.getConfigParams(WLND.sApp, key);
        if (WLND.sTestMode) {
            Log.v("key:" + key + " param:" + param + " def:" + defVal);
        }
        if (TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param)) {
            return defVal;
        }

        try {
            return Boolean.valueOf(param);
        } catch (Exception e) {
            return defVal;
        }
    }

    /**
     * Float.valueOf trims leading and trailing whitespace, so " 0.5 " parses to 0.5 here, whereas
     * the int and long readers would return defVal for it. Text it cannot parse, such as "half",
     * gives defVal.
     */
    static float getFloatParam(String key, float defVal) {
        final String param = MobclickAgent.getConfigParams(WLND.sApp, key);
        if (WLND.sTestMode) {
            Log.v("key:" + key + " param:" + param + " def:" + defVal);
        }
        if (TextUtils.isEmpty(param) || "null".equalsIgnoreCase(param)) {
            return defVal;
        }

        try {
            return Float.valueOf(param);
        } catch (Exception e) {
            return defVal;
        }
    }

    // Platform keys
    public static class BannerAdPlatform {
        /**
         * Codes are numeric strings, so they can be compared directly with getStringParam results.
         * Every nested code class uses "0" for UNKNOWN.
         */
        public static final String UNKNOWN = "0";
        public static final String ADMOB = "1";
        public static final String LEADBOLT = "2";
        public static final String DOMOB = "3";
        public static final String MOBWIN = "4";
    }

    // Platforms
    public static class NotiAdPlatform {
        public static final String UNKNOWN = "0";
        public static final String LEADBOLT = "1";
        public static final String AIRPUSH = "2";
        public static final String SENDDROID = "3";
    }

    /**
     * IconAdType and WallAdType use the same four codes, so a given code names the same kind of ad
     * in both.
     */
    public static class IconAdType {
        public static final String UNKNOWN = "0";
        public static final String OURMARKET = "1";
        public static final String PICTURE = "2";
        public static final String WEBSITE = "3";
    }

    public static class WallAdType {
        public static final String UNKNOWN = "0";
        public static final String OURMARKET = "1";
        public static final String PICTURE = "2";
        public static final String WEBSITE = "3";
    }

    /**
     * These are platform codes, separate from WallAdType. The same string, such as "1", means a
     * different thing in different nested classes, so a code only makes sense together with its
     * class.
     */
    public static class WallAd {
        public static final String UNKNOWN = "0";
        public static final String LEADBOLT = "1";
        public static final String EVERBADGE = "2";
    }

    public static class ShortcutAdPlatform {
        public static final String UNKNOWN = "0";
        public static final String LEADBOLT = "1";
        public static final String AIRPUSH = "2";
    }

    /**
     * Online-config keys for the get*Param readers. Each key is a distinct short numeric string,
     * so the constant name is the only place in this code that says what a key holds.
     */
    public static final String KEY_REPEAT_TASK_INTERVAL = "1";
    public static final String KEY_JUST_INSTALL_TIME_OFFSET = "2";
    public static final String KEY_TIPS_RATING_INTERVAL = "3";
    public static final String KEY_DONT_SHOW_AD_BUILDS = "4";
    public static final String KEY_OUR_APP_PACKAGE_PREFIX = "5";
    public static final String KEY_NEWEST_APP_URI = "6";
    public static final String KEY_ADS_REMOVAL_KEY = "7";
    public static final String KEY_TIPS_PURCHASE_INTERVAL = "8";
    public static final String KEY_PURCHASE_APP_PACKAGES = "9";
    public static final String KEY_RSA_PUBLICK_KEY = "10";
    public static final String KEY_PAYPAL_PRICES = "11";
    public static final String KEY_SHOW_CUSTOM_BANNER_AD_PERCENT = "12";
    public static final String KEY_BANNER_AD_SHOW = "13";
    public static final String KEY_NOTI_AD_SHOW = "14";
    public static final String KEY_SHOW_CUSTOM_ICON_AD_PERCENT = "15";
    public static final String KEY_REQUEST_ICON_AD_INTERVAL = "16";
    public static final String KEY_SHORTCUT_AD_SHOW = "17";
    public static final String KEY_SHOW_CUSTOM_WALL_AD_PERCENT = "18";
    public static final String KEY_SHOW_WALL_AD_INTERVAL = "19";
    public static final String KEY_WALL_AD_SHOW = "20";
    public static final String KEY_WALL_AD_TYPE_SHOW = "21";
    public static final String KEY_WALL_AD_PICTURE_URL = "22";
    public static final String KEY_WALL_AD_PICTURE_CLICK_URI = "23";
    public static final String KEY_WALL_AD_WEBSITE_URLS = "24";
    public static final String KEY_WALL_AD_WEBSITE_URLS_ZH = "25";
    public static final String KEY_ICON_AD_SHOW = "26";
    public static final String KEY_ICON_AD_NAMES = "27";
    public static final String KEY_ICON_AD_ICON_URLS = "28";
    public static final String KEY_ICON_AD_PICTURE_URL = "29";
    public static final String KEY_ICON_AD_PICTURE_CLICK_URI = "30";
    public static final String KEY_ICON_AD_WEBSITE_URLS = "31";
    public static final String KEY_ICON_AD_WEBSITE_URLS_ZH = "32";
    /**
     * These five keys end in an underscore, unlike every other key here, so their text is not a
     * complete numeric key like the rest.
     */
    public static final String KEY_PREFIX_AD_NAME = "33_";
    public static final String KEY_PREFIX_AD_DESCRIPTION = "34_";
    public static final String KEY_PREFIX_AD_URI = "35_";
    public static final String KEY_PREFIX_AD_ICON_URL = "36_";
    public static final String KEY_PREFIX_IMAGE_AD_URL = "37_";
    public static final String KEY_OURMARKET_AD_IDS = "38";
    public static final String KEY_OURMARKET_AD_IDS_ZH = "39";
    public static final String KEY_BANNER_AD_IDS = "40";
    public static final String KEY_BANNER_AD_IDS_ZH = "41";
    public static final String KEY_NOTI_AD_IDS = "42";
    public static final String KEY_NOTI_AD_IDS_ZH = "43";
    public static final String KEY_NOTI_AD_SHOW_INTERVAL = "44";
    public static final String KEY_DIALOG_AD_IDS = "45";
    public static final String KEY_DIALOG_AD_CONFIRM_TEXT = "46";
    public static final String KEY_DIALOG_AD_IDS_ZH = "47";
    public static final String KEY_DIALOG_AD_CONFIRM_TEXT_ZH = "48";
    public static final String KEY_DIALOG_AD_SHOW_INTERVAL = "49";
    public static final String KEY_EXIT_AD_URLS = "50";
    public static final String KEY_EXIT_AD_URLS_ZH = "51";
    public static final String KEY_TIPS_UPDATE_INTERVAL = "52";
}
