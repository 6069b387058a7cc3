/*
 * Stores per-app values in the default SharedPreferences of WLND.sApp: an install time, a purchase
 * key, a counter, several last-event times and a rated flag. Each value has its own static field
 * that caches it. Each getter reads its key only when that field is null and keeps the boxed
 * result. Each setter writes with commit() and then clears the field, so the next getter reads the
 * value back from preferences. When nothing has been stored, times read as -1, the count as 0, the
 * key as an empty string and the flag as false. When WLND.sTestMode is set, each getter and setter
 * logs the value it read or wrote, with the purchase key shown only as *** or nothing.
 */
package com.dordavex.ad;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class Pref {

    /**
     * Cache fields: null means not loaded yet, or cleared by the matching setter. Once a getter
     * fills a field it holds the stored value or that getter's default, never null, because
     * getLong, getInt, getString with a non-null default and getBoolean all return a value.
     */
    private static Long sInstalledTime = null;
    private static String sPurchasKey = null;
    private static Integer sLoadNotiAdCount = null;
    private static Long sLastRequestIconAdTime = null;
    private static Long sLastNotiAdShowTime = null;
    private static Long sLastDialogAdShowTime = null;
    private static Long sLastTipsPurchaseKeyTime = null;
    private static Long sLastShowRatingDialogTime = null;
    private static Boolean sIsRatedThisApp = null;
    private static Long sLastTipUpgradingTime = null;
    private static Long sLastShowWallAdTime = null;

    /**
     * Fetched again on every call rather than kept in a field. WLND.sApp is the Context passed in,
     * so it has to be set before any getter or setter here runs.
     */
    private static SharedPreferences getPref() {
        return PreferenceManager.getDefaultSharedPreferences(WLND.sApp);
    }

    /**
     * Returns -1 if no install time was ever committed. Preferences are read only on the first
     * call, or on the first call after setInstalledTime has cleared the cache.
     */
    static Long getInstalledTime() {
        if (sInstalledTime == null) {
            sInstalledTime = getPref().getLong("wlnd_app_installed_time",
                    -1);
        }

        if (WLND.sTestMode) {
            Log.v("installedTime:" + ComUtils.getDebugTime(sInstalledTime));
        }

        return sInstalledTime;
    }

    /**
     * commit() writes synchronously, and its success flag is returned to the caller. The cache is
     * cleared rather than set to time, so the next getInstalledTime returns whatever
     * SharedPreferences now holds for the key.
     */
    static boolean setInstalledTime(long time) {
        final boolean result = getPref().edit().putLong("wlnd_app_installed_time", time)
                .commit();
        sInstalledTime = null;

        if (WLND.sTestMode) {
            Log.v("installedTime:" + ComUtils.getDebugTime(time));
        }
        return result;
    }

    /**
     * Defaults to "" rather than null, so callers always get a String. The log line prints only
     * *** for a non-empty key, keeping the key text out of the log.
     */
    static String getPurchaseKey() {
        if (sPurchasKey == null) {
            sPurchasKey = getPref().getString("wlnd_purchase_key",
                    "");
        }

        if (WLND.sTestMode) {
            Log.v("purchase key:" + (TextUtils.isEmpty(sPurchasKey) ? "" : "***"));
        }

        return sPurchasKey;
    }

    /**
     * key may be null. SharedPreferences treats putString with null as removing the entry, so a
     * later getPurchaseKey returns the "" default. TextUtils.isEmpty treats null and "" alike in
     * the log line.
     */
    static boolean setPurchaseKey(String key) {
        final boolean result = getPref().edit().putString("wlnd_purchase_key", key)
                .commit();
        sPurchasKey = null;

        if (WLND.sTestMode) {
            Log.v("purchase key:" + (TextUtils.isEmpty(key) ? "" : "***"));
        }

        return result;
    }

    /**
     * There is no increment method here. To change the count, read it here and write the new total
     * through setLoadNotiAdCount, which clears the cache so the next read sees it.
     */
    static int getLoadNotiAdCount() {
        if (sLoadNotiAdCount == null) {
            sLoadNotiAdCount = getPref().getInt("wlnd_load_noti_ad_count", 0);
        }

        if (WLND.sTestMode) {
            Log.v("loadNotiAdCount:" + sLoadNotiAdCount);
        }

        return sLoadNotiAdCount;
    }

    static boolean setLoadNotiAdCount(int count) {
        final boolean result = getPref().edit().putInt("wlnd_load_noti_ad_count", count)
                .commit();
        sLoadNotiAdCount = null;

        if (WLND.sTestMode) {
            Log.v("loadNotiAdCount:" + count);
        }

        return result;
    }

    /**
     * Returns -1 until setLastRequestIconAdTime has stored a time.
     */
    static Long getLastRequestIconAdTime() {
        if (sLastRequestIconAdTime == null) {
            sLastRequestIconAdTime = getPref().getLong("wlnd_request_icon_ad_time",
                    -1);
        }

        if (WLND.sTestMode) {
            Log.v("installedTime:" + ComUtils.getDebugTime(sLastRequestIconAdTime));
        }

        return sLastRequestIconAdTime;
    }

    /**
     * Unlike setInstalledTime, this logs before clearing the cache. Both orders behave the same,
     * because the log uses the argument and not the cached field.
     */
    static boolean setLastRequestIconAdTime(long time) {
        final boolean result = getPref().edit().putLong("wlnd_request_icon_ad_time", time)
                .commit();

        if (WLND.sTestMode) {
            Log.v("installedTime:" + ComUtils.getDebugTime(time));
        }

        sLastRequestIconAdTime = null;

        return result;
    }

    /**
     * Returns -1 until a notification-ad show time has been committed.
     */
    static Long getLastNotiAdShowTime() {
        if (sLastNotiAdShowTime == null) {
            sLastNotiAdShowTime = getPref().getLong("wlnd_last_noti_ad_show_time",
                    -1);
        }

        if (WLND.sTestMode) {
            Log.v("sLastNotiAdShowTime:" + ComUtils.getDebugTime(sLastNotiAdShowTime));
        }

        return sLastNotiAdShowTime;
    }

    static boolean setLastNotiAdShowTime(long time) {
        final boolean result = getPref().edit()
                .putLong("wlnd_last_noti_ad_show_time", time)
                .commit();

        if (WLND.sTestMode) {
            Log.v("sLastNotiAdShowTime:" + ComUtils.getDebugTime(time));
        }

        sLastNotiAdShowTime = null;

        return result;
    }

    /**
     * Returns -1 until a dialog-ad show time has been committed.
     */
    static Long getLastDialogAdShowTime() {
        if (sLastDialogAdShowTime == null) {
            sLastDialogAdShowTime = getPref().getLong("wlnd_last_dialog_ad_show_time",
                    -1);
        }

        if (WLND.sTestMode) {
            Log.v("sLastDialogAdShowTime:" + ComUtils.getDebugTime(sLastDialogAdShowTime));
        }

        return sLastDialogAdShowTime;
    }

    static boolean setLastDialogAdShowTime(long time) {
        final boolean result = getPref().edit()
                .putLong("wlnd_last_dialog_ad_show_time", time).commit();

        if (WLND.sTestMode) {
            Log.v("sLastDialogAdShowTime:" + ComUtils.getDebugTime(time));
        }

        sLastDialogAdShowTime = null;

        return result;
    }

    /**
     * Declared to return a primitive long, so the cached Long is unboxed on return. Unboxing
     * cannot fail here, because the branch above always leaves the field non-null.
     */
    static long getLastTipsPurchaseKeyTime() {
        if (sLastTipsPurchaseKeyTime == null) {
            sLastTipsPurchaseKeyTime = getPref()
                    .getLong("wlnd_last_tips_purchase_key_time", -1);
        }

        if (WLND.sTestMode) {
            Log.v("sLastTipsPurchaseKeyTime:" + ComUtils.getDebugTime(sLastTipsPurchaseKeyTime));
        }

        return sLastTipsPurchaseKeyTime;
    }

    static boolean setLastTipsPurchaseKeyTime(long time) {
        final boolean result = getPref().edit()
                .putLong("wlnd_last_tips_purchase_key_time", time).commit();
        sLastTipsPurchaseKeyTime = null;

        if (WLND.sTestMode) {
            Log.v("sLastTipsPurchaseKeyTime:" + ComUtils.getDebugTime(time));
        }

        return result;
    }

    /**
     * Returns -1 until a rating-dialog time has been committed.
     */
    static long getLastShowRatingDialogTime() {
        if (sLastShowRatingDialogTime == null) {
            sLastShowRatingDialogTime = getPref()
                    .getLong("wlnd_last_show_rating_dialog_time", -1);
        }

        if (WLND.sTestMode) {
            Log.v("sLastShowRatingDialogTime:" + ComUtils.getDebugTime(sLastShowRatingDialogTime));
        }

        return sLastShowRatingDialogTime;
    }

    static boolean setLastShowRatingDialogTime(long time) {
        final boolean result = getPref().edit()
                .putLong("wlnd_last_show_rating_dialog_time", time).commit();
        sLastShowRatingDialogTime = null;

        if (WLND.sTestMode) {
            Log.v("sLastShowRatingDialogTime:" + ComUtils.getDebugTime(time));
        }

        return result;
    }

    /**
     * Returns false until setIsRatedThisApp(true) has been committed. Clearing the cache in the
     * setter means a later false is also picked up on the next read.
     */
    static boolean isRatedThisApp() {
        if (sIsRatedThisApp == null) {
            sIsRatedThisApp = getPref().getBoolean(
                    "wlnd_is_rated_this_app",
                    false);
        }

        if (WLND.sTestMode) {
            Log.v("sIsRatedThisApp:" + sIsRatedThisApp);
        }

        return sIsRatedThisApp;
    }

    static boolean setIsRatedThisApp(boolean rated) {
        final boolean result = getPref().edit()
                .putBoolean("wlnd_is_rated_this_app", rated).commit();
        sIsRatedThisApp = null;

        if (WLND.sTestMode) {
            Log.v("sIsRatedThisApp:" + rated);
        }

        return result;
    }

    /**
     * Returns -1 until setLastTipUpgradingTime has stored a time.
     */
    static long getLastTipUpgradingTime() {
        if (sLastTipUpgradingTime == null) {
            sLastTipUpgradingTime = getPref()
                    .getLong("wlnd_last_tip_upgrading_time", -1);
        }

        if (WLND.sTestMode) {
            Log.v("sLastTipUpgradingTime:" + ComUtils.getDebugTime(sLastTipUpgradingTime));
        }

        return sLastTipUpgradingTime;
    }

    static boolean setLastTipUpgradingTime(long time) {
        final boolean result = getPref().edit()
                .putLong("wlnd_last_tip_upgrading_time", time).commit();
        sLastTipUpgradingTime = null;

        if (WLND.sTestMode) {
            Log.v("sLastTipUpgradingTime:" + ComUtils.getDebugTime(time));
        }

        return result;
    }

    /**
     * Returns -1 until a wall-ad show time has been committed.
     */
    static long getLastShowWallAdTime() {
        if (sLastShowWallAdTime == null) {
            sLastShowWallAdTime = getPref()
                    .getLong("wlnd_last_show_wall_ad_time", -1);
        }

        if (WLND.sTestMode) {
            Log.v("sLastShowWallAdTime:" + ComUtils.getDebugTime(sLastShowWallAdTime));
        }

        return sLastShowWallAdTime;
    }

    /**
     * Follows the same commit, clear, then log order as the other setters, and returns commit()'s
     * success flag.
     */
    static boolean setLastShowWallAdTime(long time) {
        final boolean result = getPref().edit()
                .putLong("wlnd_last_show_wall_ad_time", time).commit();
        sLastShowWallAdTime = null;

        if (WLND.sTestMode) {
            Log.v("sLastShowWallAdTime:" + ComUtils.getDebugTime(time));
        }

        return result;
    }
}
