/*
 * Launch wrapper that starts the main activity named in the MAIN_ACTIVITY meta-data and waits for
 * its result. When that activity returns, this screen may open an exit ad address and then
 * finishes. When launched with EXTRA_FROM_ICON_AD, it closes at once and shows a shortcut ad,
 * falling back to a wall ad. The static sKillSelf flag, set through setKillSelfAfterExit,
 * suppresses the exit ad and makes onDestroy end the process via WLND.killSelf.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Window;

import com.mobclick.android.MobclickAgent;

public class ExitAdActivity extends Activity {

	public static final String EXTRA_FROM_ICON_AD = "com.dordavex.ad.ExitAdActivity.EXTRA_FROM_ICON_AD";

	private static final String KEY_MAIN_ACTIVITY = "MAIN_ACTIVITY";

	private static final int REQUEST_CODE = 0;

	private static boolean sKillSelf;

	/**
	 * Elapsed-realtime start of this screen. It feeds the five-minute usage gate and the
	 * five-second check in isInitializingPaypal, and clock changes do not affect it.
	 */
	private long mEnterTime;

	public static void setKillSelfAfterExit(boolean kill) {
		sKillSelf = kill;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent.getBooleanExtra(EXTRA_FROM_ICON_AD, false)) {
			// Finishing first keeps this screen from appearing; the ad opens on its own.
			finish();

			if (!CustomAd.viewShortcutAd()) {
				AdUtils.loadWallAd(false);
			}
			return;
		}

		mEnterTime = SystemClock.elapsedRealtime();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = new Intent();
		i.setClassName(getPackageName(), AdUtils.getMetaData(KEY_MAIN_ACTIVITY));
		// A screen restored from saved state gets the game's result that was already started.
		if (savedInstanceState == null) {
			startActivityForResult(i, REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!sKillSelf) {
			// If kill self after exit is not set, always load ad.
			loadExitAd();
		}
		finish();
	}

	/**
	 * Decide whether or not to show exit ad.
	 * 
	 * @return true if an exit ad website was opened
	 */
	private boolean loadExitAd() {
		boolean usingCustom = false;
		long usedTime = SystemClock.elapsedRealtime() - mEnterTime;
		// No ad is shown unless the game ran at least 5 minutes (300,000 ms), a network is
		// connected, and the install window has passed.
		if (usedTime < (60 * 1000 * 5)
				|| !ComUtils.isNetConnected()
				|| ComUtils.isJustInstalled()) {
			if (WLND.sTestMode) {
				Log
						.d("usedTime < 5*60*1000 or isNetConnected==FALSE or isJustInstalled==TRUE, do not show exit ad.");
			}
		} else if (!ComUtils.isShowAdBuild()) {
			if (WLND.sTestMode) {
				Log.d("isShowAdBuild=FALSE, do not show exit ad.");
			}
		} else {
			final boolean isChinese = ComUtils.isChinese();
			final String websiteText = Umeng.getStringParam(
					(isChinese ? "51" : "50"), null);
			String website = ComUtils.getRandomStringFromSpaceSepText(websiteText);
			if (TextUtils.isEmpty(website) && !isChinese) {
				// Use default walls.
				website = ComUtils.getRandomDefaultWebsite();
			}
			if (!TextUtils.isEmpty(website)) {
				usingCustom = ComUtils.openCustomUrl(website);
				// The event is recorded only when openCustomUrl reports success.
				if (usingCustom) {
					MobclickAgent.onEvent(WLND.sApp, Umeng.EVENT_ID_CUSTOM_EXIT_AD,
							"show<" + website + ">");
				}
			} else {
				if (WLND.sTestMode) {
					Log.d("ExitAdWebsite is NULL, do not show exit ad.");
				}
			}
		}
		return usingCustom;
	}

	private boolean isInitializingPaypal() {
		long t = SystemClock.elapsedRealtime() - mEnterTime;
		// True within 5,000 ms of entering while a network is connected, which stops onDestroy
		// from ending the process that early.
		return ComUtils.isNetConnected() && t < 5000;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (WLND.sTestMode) {
			Log.d(null);
		}
		if (sKillSelf && !isInitializingPaypal()) {
			WLND.killSelf(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause are paired with the activity lifecycle.
		Umeng.onUmengResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onUmengPause(this);
	}
}
