package com.dordavex.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The kit's own ads: the dialog ad of one app of the config's dialog list, and the site behind a
 * home-screen icon ad.
 */
public final class CustomAd {
	/**
	 * Opens one of the config's icon-ad sites.
	 * 
	 * @return whether a site was opened
	 */
	public static boolean viewShortcutAd() {
		return ComUtils.openCustomUrl(ComUtils.getRandomStringFromSpaceSepText(Umeng.getStringParam(
				ComUtils.isChinese() ? Umeng.KEY_ICON_AD_WEBSITE_URLS_ZH : Umeng.KEY_ICON_AD_WEBSITE_URLS, null)));
	}

	/**
	 * Shows the dialog ad where ads are allowed, once in the config's interval (hours).
	 * 
	 * @return whether the dialog was shown
	 */
	public static boolean requestDialogAd(Activity activity) {
		long id = ComUtils.getRandomId(AdUtils.localParam(Umeng.KEY_DIALOG_AD_IDS, Umeng.KEY_DIALOG_AD_IDS_ZH));
		final String uri = Umeng.getStringParam(Umeng.KEY_PREFIX_AD_URI + id, null);
		if (id < 0 || uri == null || !AdUtils.adsAllowed()
				|| !ComUtils.isGoToNewCycle(Pref.getLastDialogAdShowTime(),
						(long) (Umeng.getFloatParam(Umeng.KEY_DIALOG_AD_SHOW_INTERVAL, 24) * 3600 * 1000))) {
			return false;
		}
		new AlertDialog.Builder(activity).setTitle(Umeng.getStringParam(Umeng.KEY_PREFIX_AD_NAME + id, ""))
				.setMessage(Umeng.getStringParam(Umeng.KEY_PREFIX_AD_DESCRIPTION + id, ""))
				.setPositiveButton(Umeng.getStringParam(ComUtils.isChinese() ? Umeng.KEY_DIALOG_AD_CONFIRM_TEXT_ZH
						: Umeng.KEY_DIALOG_AD_CONFIRM_TEXT, "OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ComUtils.openCustomUrl(uri);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
		Pref.setLastDialogAdShowTime(System.currentTimeMillis());
		return true;
	}
}
