package com.dordavex.ad;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The ads of the kit: wall ad (our market or a picture), notification ad, home-screen icon ad,
 * banner, and the meta-data they are set up with. Apps to promote come from the online config: their
 * ids under a list key, their name, description and link under the ad prefixes with the id. No ad
 * shows in the trial window or in a build that the config marks ad-free.
 */
public final class AdUtils {
	private static final Map<Long, View> sBanners = new HashMap<Long, View>();
	private static long sNextRequestId = 1;

	/**
	 * @return the application's meta-data value for the key, as text, or null when there is none
	 */
	public static String getMetaData(String key) {
		try {
			Bundle metaData = WLND.sApp.getPackageManager()
					.getApplicationInfo(WLND.sApp.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static boolean adsAllowed() {
		return !ComUtils.isJustInstalled() && ComUtils.isShowAdBuild();
	}

	static String localParam(String key, String keyZh) {
		return Umeng.getStringParam(ComUtils.isChinese() ? keyZh : key, null);
	}

	/**
	 * @return the part of a "zh,other" config text for the user's language (the whole text when it
	 *         has no comma), or null when the key is unset
	 */
	static String localControl(String key) {
		String text = Umeng.getStringParam(key, null);
		if (text == null) {
			return null;
		}
		String[] controls = text.replace('\uff0c', ',').split(",", -1);
		return controls.length > 1 ? controls[ComUtils.isChinese() ? 0 : 1] : text;
	}

	private static URL configUrl(String text) {
		try {
			return new URL(text);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Opens the wall ad: when forced, always; otherwise only where ads are allowed and once in the
	 * config's interval (hours). Where the config's wall type for the user's language is the
	 * picture and the picture is on the sdcard, the picture ad opens; otherwise our market opens,
	 * and a picture not saved yet is fetched for the next time.
	 * 
	 * @return whether the wall ad was opened
	 */
	public static boolean loadWallAd(boolean force) {
		if (!force && (!adsAllowed() || !ComUtils.isGoToNewCycle(Pref.getLastShowWallAdTime(),
				(long) (Umeng.getFloatParam(Umeng.KEY_SHOW_WALL_AD_INTERVAL, 1) * 3600 * 1000)))) {
			return false;
		}
		Pref.setLastShowWallAdTime(System.currentTimeMillis());
		Intent wallAd = new Intent(WLND.sApp, OurMarketActivity.class);
		final URL picture = configUrl(Umeng.getStringParam(Umeng.KEY_WALL_AD_PICTURE_URL, null));
		String clickUri = Umeng.getStringParam(Umeng.KEY_WALL_AD_PICTURE_CLICK_URI, null);
		if (Umeng.WallAdType.PICTURE.equals(localControl(Umeng.KEY_WALL_AD_TYPE_SHOW)) && picture != null
				&& clickUri != null) {
			if (PictureLoader.hasPictureOnSdcard(picture)) {
				wallAd = new Intent(WLND.sApp, PictureAdActivity.class)
						.putExtra(PictureAdActivity.EXTRA_PICTURE_URL, picture.toString())
						.putExtra(PictureAdActivity.EXTRA_CLICK_URI, clickUri);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						PictureLoader.getPicture(picture);
					}
				}).start();
			}
		}
		WLND.sApp.startActivity(wallAd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	/**
	 * Puts the icon ad on the home screen once, where ads are allowed and the config turns it on:
	 * a shortcut named and drawn from the config (names and icon URLs in the "zh,other" form) that
	 * starts the launcher with EXTRA_FROM_ICON_AD. The icon is fetched off the calling thread; the
	 * app's icon stands in when none can be had.
	 */
	private static void loadIconAd() {
		final String name = localControl(Umeng.KEY_ICON_AD_NAMES);
		if (!adsAllowed() || !Umeng.getBooleanParam(Umeng.KEY_ICON_AD_SHOW, false) || TextUtils.isEmpty(name)
				|| Pref.getLastRequestIconAdTime() > 0) {
			return;
		}
		Pref.setLastRequestIconAdTime(System.currentTimeMillis());
		final URL iconUrl = configUrl(localControl(Umeng.KEY_ICON_AD_ICON_URLS));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Context context = WLND.sApp;
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
						.putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
						.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN)
								.setClass(context, ExitAdActivity.class).putExtra(ExitAdActivity.EXTRA_FROM_ICON_AD, true))
						.putExtra("duplicate", false);
				Bitmap icon = iconUrl == null ? null : PictureLoader.getPicture(iconUrl);
				if (icon != null) {
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
				} else {
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
				}
				context.sendBroadcast(shortcut);
			}
		}).start();
	}

	/**
	 * Puts the icon ad, then shows one app of the config's notification-ad list as a notification,
	 * once in the config's interval (hours) and not at night; a click reaches BootReceiver, which
	 * opens the app's link.
	 */
	public static void loadNotiAndIconAds() {
		loadIconAd();
		if (!adsAllowed() || ComUtils.atNight() || !ComUtils.isGoToNewCycle(Pref.getLastNotiAdShowTime(),
				(long) (Umeng.getFloatParam(Umeng.KEY_NOTI_AD_SHOW_INTERVAL, 24) * 3600 * 1000))) {
			return;
		}
		long id = ComUtils.getRandomId(localParam(Umeng.KEY_NOTI_AD_IDS, Umeng.KEY_NOTI_AD_IDS_ZH));
		String uri = Umeng.getStringParam(Umeng.KEY_PREFIX_AD_URI + id, null);
		if (id < 0 || uri == null) {
			return;
		}
		Context context = WLND.sApp;
		Intent click = new Intent(BootReceiver.ACTION_VIEW_NOTI_AD).setClass(context, BootReceiver.class)
				.putExtra(BootReceiver.EXTRA_NOTI_AD_URI, uri);
		android.app.Notification notification = new android.app.Notification.Builder(context)
				.setSmallIcon(ComUtils.getResId("drawable", "dordavex_icon_def"))
				.setContentTitle(Umeng.getStringParam(Umeng.KEY_PREFIX_AD_NAME + id, ""))
				.setContentText(Umeng.getStringParam(Umeng.KEY_PREFIX_AD_DESCRIPTION + id, ""))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, (int) id, click,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) id, notification);
		Pref.setLastNotiAdShowTime(System.currentTimeMillis());
		Pref.setLoadNotiAdCount(Pref.getLoadNotiAdCount() + 1);
	}

	public static String getLeadboltUnlockerSectionId(Context context) {
		return getMetaData("LEADBOLT_SECTION_ID");
	}

	public static boolean isJustInstalled(Context context) {
		return ComUtils.isJustInstalled();
	}

	/**
	 * Puts a banner of one app of the config's banner list into the layout, in place of the one put
	 * there before; a click opens its link.
	 * 
	 * @return the banner's request id for destroyAds, or 0 when no banner was put there
	 */
	public static long loadBannerAd(Activity activity, LinearLayout layout) {
		long id = ComUtils.getRandomId(localParam(Umeng.KEY_BANNER_AD_IDS, Umeng.KEY_BANNER_AD_IDS_ZH));
		final String uri = Umeng.getStringParam(Umeng.KEY_PREFIX_AD_URI + id, null);
		if (layout == null || !adsAllowed() || !Umeng.getBooleanParam(Umeng.KEY_BANNER_AD_SHOW, true)
				|| id < 0 || uri == null) {
			return 0;
		}
		TextView banner = new TextView(activity);
		banner.setText(Umeng.getStringParam(Umeng.KEY_PREFIX_AD_NAME + id, uri));
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComUtils.openCustomUrl(uri);
			}
		});
		for (Iterator<View> shown = sBanners.values().iterator(); shown.hasNext();) {
			View old = shown.next();
			if (old.getParent() == layout) {
				layout.removeView(old);
				shown.remove();
			}
		}
		layout.addView(banner);
		long requestId = sNextRequestId++;
		sBanners.put(requestId, banner);
		return requestId;
	}

	public static void destroyAds(long requestId) {
		View banner = sBanners.remove(requestId);
		if (banner != null && banner.getParent() != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
	}
}
