/*
 * Reacts to broadcasts for the ad code. A self-rescheduling alarm periodically refreshes online
 * parameters and loads ads. A notification tap opens the ad address carried in the intent. Package
 * or clock changes trigger a purchase check, and boot completion starts SendDroid when the online
 * parameters allow it. checkRepeatTask both handles each alarm and sets the next one, so every
 * firing re-reads the interval parameter. All logging is gated on WLND.sTestMode.
 */
package com.dordavex.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mobclick.android.MobclickAgent;
import com.senddroid.SendDroid;

public class BootReceiver extends BroadcastReceiver {
	static final String ACTION_REPEAT_TASK = "com.dordavex.ad.ACTION_REPEAT_TASK";
	static final String ACTION_VIEW_NOTI_AD = "com.dordavex.ad.ACTION_VIEW_NOTI_AD";
	static final String EXTRA_NOTI_AD_URI = "com.dordavex.ad.EXTRA_NOTI_AD_URI";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WLND.sTestMode) {
			Log.d("action:" + action);
		}
		if (ACTION_REPEAT_TASK.equals(action)) {
			// Passing true gives the next alarm a randomized interval and loads the notification
			// and icon ads.
			checkRepeatTask(context, true);
			if (WLND.sTestMode) {
				Log.d("to check repeat task.");
			}
		} else if (ACTION_VIEW_NOTI_AD.equals(action)) {
			String uriText = intent.getStringExtra(EXTRA_NOTI_AD_URI);
			// The click event below is recorded even when the extra is missing, in which case
			// openCustomUrl returns false without opening anything.
			ComUtils.openCustomUrl(uriText);
			MobclickAgent.onEvent(WLND.sApp,
					Umeng.EVENT_ID_CUSTOM_NOTI_AD, "click<" + uriText + ">");
			if (WLND.sTestMode) {
				Log.d("to view noti ad.");
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| Intent.ACTION_TIME_CHANGED.equals(action)) {
			WLND.checkPurchase();
			if (WLND.sTestMode) {
				Log.d("to check purchase key and purchase app. time:"
						+ ComUtils.getDebugTime(System.currentTimeMillis()));
			}
		} else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
			if (WLND.sTestMode) {
				Log.d("The date has changed. My app is running.");
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			initializeSendDroidOnBoot(context);
			if (WLND.sTestMode) {
				Log.d("boot completed. My app is running.");
			}
		}
	}

	/**
	 * Schedule this task repeatedly. Refreshes the online parameters and,
	 * if requested, loads the notification and icon ads.
	 */
	static void checkRepeatTask(Context context, boolean loadAd) {
		try {
			Umeng.updateOnlineConfig();

			Intent i = new Intent(context, BootReceiver.class);
			i.setAction(ACTION_REPEAT_TASK);
			// The fixed action and request code 0 give the same PendingIntent each time, which is
			// how cancel finds the alarm set by an earlier call.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Cancel any old pending intent.
			am.cancel(pIntent);
			final float intervalHour = Umeng.getFloatParam("1", 6.0f);
			long interval = 0;
			if (WLND.sTestMode) {
				// For debug, 30 seconds
				interval = 30 * 1000;
			} else {
				// With loadAd the period is intervalHour - 1 plus a random value in [0, 2) hours.
				// For example, the default 6 and a random 0.25 give 5.5 h = 19,800,000 ms. Without
				// loadAd it is a flat hour, 3,600,000 ms.
				interval = (long) ((loadAd ? intervalHour - 1f + Math.random()
						* 2f : 1.0) * 3600 * 1000);
			}
			// Elapsed-realtime alarms ignore wall-clock changes and wake the device, and the first
			// firing comes one full interval from now.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval, interval, pIntent);

			if (loadAd) {
				AdUtils.loadNotiAndIconAds();
			}
			if (WLND.sTestMode) {
				Log.d("loadAd=" + loadAd + ", interval=" + interval);
			}
		} catch (Exception e) {
			if (WLND.sTestMode) {
				e.printStackTrace();
			}
		} catch (Error e) {
			if (WLND.sTestMode) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开机时初始化 SendDroid 广告.
	 */
	static void initializeSendDroidOnBoot(Context context) {
		// 检测参数判断是否显示 SendDroid
		String showNotiControlText = Umeng.getStringParam(Umeng.KEY_NOTI_AD_SHOW, null);
		boolean showSendDroidNoti = true;
		// An empty or missing parameter keeps the default of showing SendDroid.
		if (!TextUtils.isEmpty(showNotiControlText)) {
			showNotiControlText = showNotiControlText.replace('\uff0c', ',');
			// Full-width commas are normalized first. split drops trailing empty strings, so "3,"
			// yields a single field and also keeps the default.
			String[] controls = showNotiControlText.split(",");
			if (controls != null && controls.length > 1) {
				final boolean isChinese = ComUtils.isChinese();
				// The first field applies to Chinese locales and the second to all others. For
				// example, "13,2" shows SendDroid in a Chinese locale because it contains 3, and
				// hides it elsewhere.
				String control = isChinese ? controls[0] : controls[1];
				if (TextUtils.isEmpty(control)) {
					showSendDroidNoti = false;
				} else {
					// 是否包含"3"
					showSendDroidNoti = control.contains("3");
				}
			}
		}
		if (showSendDroidNoti) {
			final String appId = AdUtils.getMetaData("SENDDROID_APP_ID");
			// The instance is created for its constructor's effect and no reference to it is kept.
			new SendDroid(context, appId, context.getPackageName(), true);
			MobclickAgent.onEvent(WLND.sApp,
					Umeng.EVENT_ID_SENDDROID_AD, "boot_init");
			if (WLND.sTestMode) {
				Log.d("initialize SendDroid ad, appId=<" + appId + ">");
			}
		}
	}

}
