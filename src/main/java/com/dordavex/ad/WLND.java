/*
 * Sets up the host app's ad, rating and purchase logic from static entry points.
 * onApplicationCreate must run first: it sets sApp and sTestMode from manifest meta-data, picks
 * the purchase level, starts the recurring purchase check and the boot-receiver task, and starts
 * PayPal setup in the background. The activity hooks forward lifecycle events to Umeng. On create
 * they also try, in order, an upgrade tip, a rating dialog and a purchase tip, and fall back to an
 * ad when none of them shows. The purchase level picks one entry from comma-separated online lists
 * of prices and companion packages. The check helpers end the process when expected meta-data, a
 * permission or a component is missing.
 */
package com.dordavex.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.mobclick.android.MobclickAgent;
import com.paypal.android.MEP.PayPal;

import java.security.SecureRandom;
import java.util.Locale;

public class WLND {
	private static final String KEY_TEST_MODE = "TEST_MODE";
	private static final String KEY_PURCHASE_LEVEL = "PURCHASE_LEVEL";
	/**
	 * Hex-encoded public key, used only when online parameter "10" is absent, to verify the
	 * companion app's reply in checkPurchaseApp.
	 */
	private static final String sPublicKey = "302C300D06092A864886F70D0101010500031B003018021100C56F1D952A7FFF467B1C7DD4DC6DB1BB0203010001";
	/**
	 * Set once in onApplicationCreate; the ordered broadcast and the analytics events read it, so
	 * they need that call to have run.
	 */
	static Application sApp;
	/**
	 * Gates every log line and stack trace, and also switches PayPal to the sandbox app id and
	 * environment code 0.
	 */
	static boolean sTestMode = false;
	/**
	 * Fallback price, returned when the online price list is missing or the chosen entry is empty.
	 */
	private static String sDefaultPaypalPrice = "1.99";
	static String sEmail = "contact@mail.example";
	private static final String ACTION_CHECK_PURCHASE_APP = "com.dordavex.ad.ACTION_CHECK_PURCHASE_APP";
	/**
	 * Index into the comma-separated online lists; stays MEDIUM (1) until initPurchaseLevel reads
	 * the manifest.
	 */
	private static int sPurchaseLevel = PurchaseLevel.MEDIUM;

	public static void onApplicationCreate(Application application) {
		sApp = application;
		// sTestMode must be set before initPurchaseLevel, because that method logs only in test
		// mode.
		WLND.sTestMode = "true".equals(AdUtils
				.getMetaData(KEY_TEST_MODE));
		initPurchaseLevel();
		if (WLND.sTestMode) {
			Log.d("sApp:" + sApp + " sTestMode:" + sTestMode);
		}
		Umeng.onUmengCreate();
		// Only posts the check to the main handler; the real work runs later on a background
		// thread.
		checkPurchase();
		BootReceiver.checkRepeatTask(application, false);
		initPaypalLibrary(application);
	}

	public static void onActivityCreate(Activity activity) {
		onActivityCreate(activity, true);
	}
	/**
	 * With needShowDialog false, nothing is shown at all; only the online config is refreshed.
	 */
	static void onActivityCreate(Activity activity,
			boolean needShowDialog) {
		if (sTestMode)
			Log.v(activity.getClass().getName());
		Umeng.updateOnlineConfig();

		// Each show method returns true once it has shown or scheduled a dialog. Short-circuiting
		// means at most one of the three appears per create, and ads are tried only when none did.
		if (needShowDialog && !showTipUpgradingDialog(activity)&& !showToRatingDialog(activity)
				&& !showTipPurchaseDialog(activity)) {
			// Fair coin flip: half the time the dialog ad is tried first with the wall ad as
			// fallback, otherwise the reverse order.
			if (Math.random() * 2 < 1) {
				boolean isRequestDialogAdSuccess = CustomAd.requestDialogAd(activity);
				if (!isRequestDialogAdSuccess) {
					AdUtils.loadWallAd(false);
				}
			} else {
				boolean isLoadWallAdSuccess = AdUtils.loadWallAd(false);
				if (!isLoadWallAdSuccess) {
					CustomAd.requestDialogAd(activity);
				}
			}
		}
	}

	public static void onActivityResume(Activity activity) {
		if (sTestMode)
			Log.v(activity.getClass().getName());
		Umeng.onUmengResume(activity);
	}

	public static void onActivityPause(Activity activity) {
		if (sTestMode)
			Log.v(activity.getClass().getName());
		Umeng.onUmengPause(activity);
	}

	public static void killSelf(Context context) {
		try {
			// Parses the SDK level string. Level 8 and above uses the process calls; older levels
			// fall back to ActivityManager.restartPackage.
			int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
			if (sdkVersion >= 8) {
				Process.killProcess(Process.myUid());
				System.exit(Process.myUid());
			} else {
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(context.getPackageName());
			}
			// Reached only if the calls above return.
			if (sTestMode) {
				Log.d("pkgName:" + context.getPackageName());
			}
		} catch (Exception e) {
			if (sTestMode)
				e.printStackTrace();
		} catch (Error e) {
			if (sTestMode)
				e.printStackTrace();
		}
	}

	public static void checkMetaData(Context context, String expectedName,
			String expectedValue) {
		// An empty name or value turns the check into a no-op instead of a kill. If the expected
		// value is set but the meta-data is missing, the null actual value fails equals and the
		// process is ended.
		if (!TextUtils.isEmpty(expectedName)
				&& !TextUtils.isEmpty(expectedValue)) {
			String actualValue = AdUtils.getMetaData(expectedName);
			if (!expectedValue.equals(actualValue)) {
				killSelf(context);
			}
		}
	}

	public static void checkPermisson(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		String pkgName = context.getPackageName();
		// Only an explicit PERMISSION_DENIED result triggers the kill.
		boolean permissionDenied = PackageManager.PERMISSION_DENIED == pm
				.checkPermission(permission, pkgName);
		if (permissionDenied) {
			killSelf(context);
		}
	}

	public static void checkComponent(Context context, String name) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, name);
		// Looks the name up as an activity, then a receiver, then a service; the process is ended
		// only when all three lookups throw. A declared service therefore passes after two failed
		// lookups.
		try {
			pm.getActivityInfo(componentName, 0);
		} catch (Exception e) {
			if (sTestMode)
				e.printStackTrace();
			try {
				pm.getReceiverInfo(componentName, 0);
			} catch (Exception e2) {
				if (sTestMode)
					e2.printStackTrace();
				try {
					pm.getServiceInfo(componentName, 0);
				} catch (Exception e3) {
					if (sTestMode)
						e3.printStackTrace();
					killSelf(context);
				}
			}
		}
	}

	static void initPaypalLibrary(final Context context) {
		PayPal pp = PayPal.getInstance();
		// Initializes only when no PayPal instance exists yet; otherwise it just logs.
		if(pp == null) {
			// Runs on a new thread so onApplicationCreate returns without waiting for the library.
			Thread libraryInitializationThread = new Thread() {
				@Override
				public void run() {
					try {
						if (sTestMode)
							Log.d("Start to initialize paypal.");
						PayPal pp = PayPal.initWithAppID(context,  sTestMode ? "YOUR_PAYPAL_SANDBOX_APP_ID"
								: AdUtils.getMetaData("PAYPAL_APP_ID"), sTestMode ? 0 : 1);
						// Builds a locale tag such as "en_US" from the default locale's language
						// and country.
						pp.setLanguage(Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry()); 
						pp.setFeesPayer(1);
						pp.setShippingEnabled(false);
						pp.setDynamicAmountCalculationEnabled(false);
						// Only after a successful initialization is ExitAdActivity told not to end
						// the process after exit.
						if(pp.isLibraryInitialized()) {
							ExitAdActivity.setKillSelfAfterExit(false);
						}
						if (sTestMode)
							Log.d("Completed to initialize paypal.");
					} catch(Exception e) {
						if (sTestMode)
							Log.d("Initializing paypal throw exception.");
						if (sTestMode)
							e.printStackTrace();
					}
				}
			};
			libraryInitializationThread.start();
		} else {
			if (sTestMode)
				Log.d("PayPal.getInstance() != NULL, Can not initialize paypal.");
		}
	}

	static void checkPurchase() {
		// Removing before posting keeps at most one pending run of the check, so repeated calls do
		// not stack schedules.
		sCheckPurchaseHandler.removeCallbacks(sCheckPurchaseRunnable);
		sCheckPurchaseHandler.post(sCheckPurchaseRunnable);
	}
	
	private static void initPurchaseLevel() {
		try {
			// Case-insensitive match, so "high" gives HIGH (2). An unknown value, a null value or
			// any exception all fall back to MEDIUM.
			String purchaseLevel = AdUtils.getMetaData(KEY_PURCHASE_LEVEL);
			if("LOW".equalsIgnoreCase(purchaseLevel)) {
				sPurchaseLevel = PurchaseLevel.LOW;
			} else if("MEDIUM".equalsIgnoreCase(purchaseLevel)) {
				sPurchaseLevel = PurchaseLevel.MEDIUM;
			} else if("HIGH".equalsIgnoreCase(purchaseLevel)) {
				sPurchaseLevel = PurchaseLevel.HIGH;
			} else if("HIGHEST".equalsIgnoreCase(purchaseLevel)) {
				sPurchaseLevel = PurchaseLevel.HIGHEST;
			} else {
				sPurchaseLevel = PurchaseLevel.MEDIUM;
			}
		} catch (Exception e) {
			sPurchaseLevel = PurchaseLevel.MEDIUM;
		}
		if(sTestMode) {
			// getPaypalPrice and getCheckoutPaymentPackageName both index by sPurchaseLevel, so
			// this log reflects the value just chosen.
			Log.d("sPurchaseLevel:"+sPurchaseLevel + " paypalPrice:"+getPaypalPrice() + " paymentApp:" + getCheckoutPaymentPackageName());
		}
	}
	
	static void checkPurchaseKey() {
		// The key passes when the MD5 of ComUtils.createKey() equals the stored purchase key,
		// ignoring case; an empty hash never passes.
		String saltKey = ComUtils.createKey();
		String safeSaltKey = ComUtils.getMD5(saltKey);
		String actualKey = Pref.getPurchaseKey();
		if (!TextUtils.isEmpty(safeSaltKey)
				&& safeSaltKey.equalsIgnoreCase(actualKey)) {
			// On a match, the stored installed time is set to one minute before now. The
			// purchase-app path below does the same.
			long installedTime = System.currentTimeMillis()
					- 60000L;
			Pref.setInstalledTime(installedTime);
			if (sTestMode)
				Log.d("checking removal key is OK!");
		} else {
			if (sTestMode)
				Log.d("Removal key is invalid!");
		}
	}

	static void checkPurchaseApp() {
		// Single-entry default used when the online parameter "9" is absent.
		final String defaultPkgPriorities = "com.midevan.removead1";
		String orderedPkgs = Umeng.getStringParam("9", defaultPkgPriorities);
		if (TextUtils.isEmpty(orderedPkgs)) {
			if (sTestMode)
				Log.d("Failed to get purchase app pkg, exit checking.");
			return;
		}
		// Full-width commas are turned into ASCII ones, so "a，b,c" splits into three entries.
		orderedPkgs = orderedPkgs.replace('，', ',');
		String[] array = orderedPkgs.split(",");
		if (array == null || array.length < 1) {
			if (sTestMode)
				Log.d("Failed to get purchase app pkg, exit checking.");
			return;
		}
		String pkg = null;
		// Takes the entry at the purchase level when the list is long enough, else the second
		// entry, else the first. With HIGH (2) and "a,b", length 2 is not greater than 2, so "b"
		// is chosen; a single "a" gives "a".
		if (array.length > sPurchaseLevel) {
			pkg = array[sPurchaseLevel];
		} else {
			if(array.length >= 2) {
				pkg = array[1];
			} else {
				pkg = array[0];
			}
		}
		
		// An empty slot, as in "a,,c" at MEDIUM, yields "" and stops the check here.
		if (TextUtils.isEmpty(pkg)) {
			if (sTestMode)
				Log.d("Failed to get purchase app pkg, exit checking.");
			return;
		}
		
		boolean hasPurchageApp = ComUtils.isAppInstalled(pkg);
		if (hasPurchageApp) {
			int maxLength = 15;
			// A fresh 15-letter uppercase salt is made for each check, so an earlier reply cannot
			// match a later one.
			SecureRandom random = new SecureRandom();
			StringBuilder sb = new StringBuilder(maxLength);
			for(int i=0; i<maxLength; i++) {
				char c = (char) (random.nextInt(26) + 'A');
				sb.append(c);
			}
			final String saltText = sb.toString();
			final String alarmReceiver = pkg+".BootReceiver";
			// Explicit component: the receiver class is the package name plus ".BootReceiver"
			// inside the chosen package.
			Intent intent = new Intent(ACTION_CHECK_PURCHASE_APP).setComponent(new ComponentName(pkg, alarmReceiver));
			// The purchase app answers with the salt encrypted by its private key.
			BroadcastReceiver resultReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						String encryptText = getResultData();
						// The reply is read as two characters per byte, which is what the length/2
						// buffer implies.
						byte[] encryptData = new byte[encryptText.length()/2];
						SecurityUtils.stringToBytes(encryptText, encryptData);
						// Online parameter "10" can replace the embedded key.
						byte[] plainData = SecurityUtils.decryptByPublicKey(encryptData, Umeng.getStringParam("10", sPublicKey));
						String decryptText = new String(plainData);
						if (sTestMode)
							Log.d("encryptText:"+encryptText +" decryptByPublicKey -> decryptText:"+decryptText);
						// The decrypted text must equal this check's salt, ignoring case; a null
						// reply or a failed decryption ends in the catch block instead.
						if (saltText.toString().equalsIgnoreCase(decryptText)) {
							long installedTime = System.currentTimeMillis() - 60000L;
							Pref.setInstalledTime(installedTime);
							if(sTestMode)
								Log.d("Check the purchase app successfully. Modify the app intalled time.");
						} else {
							if (sTestMode)
								Log.d("Failed to check the purchase app.");
						}
					} catch(Exception e) {
						if (sTestMode)
							Log.d("Failed to check the purchase app.");
						if (sTestMode)
							e.printStackTrace();
					}
				}
			};
			// The ordered broadcast carries the salt as its initial result data with result code
			// -1; resultReceiver runs last and reads whatever data is left.
			sApp.sendOrderedBroadcast(intent, null, resultReceiver, null, -1, saltText, null);
			if (sTestMode)
				Log.d("Send broadcast to check purchase app. pkg:" + pkg);
		} else {
			if (sTestMode)
				Log.d("Not installed purchase app, exit checking. pkg:" + pkg);
		}
	}
	
	private static boolean showTipUpgradingDialog(final Activity activity) {
		String newestUri = Umeng.getStringParam(Umeng.KEY_NEWEST_APP_URI, null);
		// Skips when no URI is configured or the URI already names this app's own package.
		if (TextUtils.isEmpty(newestUri)||newestUri.contains(activity.getPackageName())) {
			if(sTestMode)
				Log.d("No new version, dont show tip upgrading dialog, newestUri:"+newestUri);
			return false;
		}
		
		// Interval in days, "chinese,other"
		final float defaultInterval = 1;
		float interval = defaultInterval;
		boolean isChinese = ComUtils.isChinese();
		String text = Umeng.getStringParam(Umeng.KEY_TIPS_UPDATE_INTERVAL, null);
		if (TextUtils.isEmpty(text) == false) {
			text = text.replace('，', ',');
			String[] array = text.split(",");
			// At least two entries are needed; one entry keeps the default. With "0.5,2", a
			// Chinese locale waits 0.5 days and others wait 2.
			if(array != null && array.length>1) {
				text = isChinese ? array[0] : array[1];
				try {
					interval = Float.valueOf(text);
				} catch (Exception e) {
					// An unparsable entry falls back to the default interval rather than disabling
					// the tip.
					interval = defaultInterval;
					if (sTestMode)
						e.printStackTrace();
				}
			}
		}

		// Zero or a negative interval switches the tip off entirely.
		if (interval <= 0) {
			if (sTestMode)
				Log.d("isChinese:"+isChinese+" interval:" + interval + " interval<0 == TRUE, dont show update tips.");
			return false;
		}
		long lastShownTime = Pref.getLastTipUpgradingTime();
		// On first use, the stored time is seeded to one second ago, so timing starts from now
		// rather than from zero.
		if(lastShownTime <= 0) {
			lastShownTime = System.currentTimeMillis() - 1000;
			Pref.setLastTipUpgradingTime(lastShownTime);
		}
		// Days become milliseconds: 1 day is 86,400,000 ms, and 1.5 days is 129,600,000 ms.
		boolean canShowDialog = ComUtils.isGoToNewCycle(lastShownTime, (long) (interval * (1000 * 60 * 60 * 24)));
		if(canShowDialog == false) {
			if (sTestMode)
				Log.d("isGoToNewCycle is FALSE, do not show tip upgrading dialog.");
			return false;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ComUtils.getResId("string", "dordavex_dialog_title_new_version_found"));
		builder.setMessage(ComUtils.getResId("string", "dordavex_dialog_message_new_version_found"));
	    builder.setPositiveButton(ComUtils.getResId("string", "dordavex_dialog_button_upgrade"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The URI is read again at click time instead of captured, so it reflects the
				// latest config.
				String newestUri = Umeng.getStringParam(Umeng.KEY_NEWEST_APP_URI, null);
				ComUtils.openCustomUrl(newestUri);
			}
		});
	    builder.setNegativeButton(android.R.string.cancel, null);
	    builder.show();
	    if (sTestMode)
	    	Log.d("show rating dialog successfully.");
	    
	    // Recorded after showing, so the next interval counts from this display.
	    Pref.setLastTipUpgradingTime(System.currentTimeMillis());
	    return true;
	}

	private static boolean showToRatingDialog(final Activity activity) {
		// Checked before any config is read, so an offline device never gets this dialog.
		if (ComUtils.isNetConnected()==false) {
			if (sTestMode)
				Log.d("isNetConnected=false, do not show rating dialog.");
			return false;
		}
		// Interval in days, "chinese,other"
		final float defaultInterval = 2;
		float interval = defaultInterval;
		boolean isChinese = ComUtils.isChinese();
		String text = Umeng.getStringParam(Umeng.KEY_TIPS_RATING_INTERVAL, null);
		if (TextUtils.isEmpty(text) == false) {
			text = text.replace('，', ',');
			String[] array = text.split(",");
			if(array != null && array.length>1) {
				text = isChinese ? array[0] : array[1];
				try {
					interval = Float.valueOf(text);
				} catch (Exception e) {
					interval = defaultInterval;
					if (sTestMode)
						e.printStackTrace();
				}
			}
		}

		if (interval <= 0) {
			if (sTestMode)
				Log.d("isChinese:"+isChinese+" interval:" + interval + " interval<0 == TRUE, dont show rating tips.");
			return false;
		}
		
		long lastShowTime = Pref.getLastShowRatingDialogTime();
		if(lastShowTime <= 0) {
			lastShowTime = System.currentTimeMillis() - 1000;
			Pref.setLastShowRatingDialogTime(lastShowTime);
		}
		boolean isRated = Pref.isRatedThisApp();
		if(isRated) {
			// Users who already rated wait four times longer; the default 2 days becomes 8.
			interval *= 4;
		}
		boolean canShowDialog = ComUtils.isGoToNewCycle(lastShowTime, (long) (interval * (1000 * 60 * 60 * 24)));
		if(canShowDialog == false) {
			if (sTestMode)
				Log.d("isGoToNewCycle is FALSE, do not show rating dialog.");
			return false;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(ComUtils.getResId("string", "dordavex_dialog_title_like_us"));
		builder.setMessage(ComUtils.getResId("string", "dordavex_dialog_message_like_this_app"));
	    builder.setPositiveButton(ComUtils.getResId("string", "dordavex_dialog_button_like_this_app"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Market link for this package, used only when no newest-app URI is configured.
				final String defaultUri = "market://details?id="+activity.getPackageName();
				String newestUri = Umeng.getStringParam(Umeng.KEY_NEWEST_APP_URI, defaultUri);
				ComUtils.openCustomUrl(newestUri);
				Pref.setIsRatedThisApp(true);
				// The three event labels, to_rate, not_rate and cancel, tell apart the ways the
				// dialog ended.
				MobclickAgent.onEvent(WLND.sApp, Umeng.EVENT_ID_RATE, "to_rate");
			}
		});
	    builder.setNegativeButton(ComUtils.getResId("string", "dordavex_dialog_button_dont_like_this_app"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(WLND.sApp, Umeng.EVENT_ID_RATE, "not_rate");
			}
		});
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MobclickAgent.onEvent(WLND.sApp, Umeng.EVENT_ID_RATE, "cancel");
			}
		});
	    builder.show();
	    if (sTestMode)
	    	Log.d("show rating dialog successfully.");
	    MobclickAgent.onEvent(sApp, Umeng.EVENT_ID_RATE, "show_rating_tips");
	    
	    Pref.setLastShowRatingDialogTime(System.currentTimeMillis());
	    return true;
	}

	private static boolean showTipPurchaseDialog(final Activity context) {
		// Unlike the other two dialogs, no last-shown time is seeded here; the stored value goes
		// to isGoToNewCycle as is.
		if (ComUtils.isJustInstalled()) {
			if(sTestMode)
				Log.d("isJustInstalled=true, do not show purchase dialog ad.");
			return false;
		}
		if (!ComUtils.isNetConnected()) {
			if (sTestMode)
				Log.d("isNetConnected=false, do not show purchase dialog ad.");
			return false;
		}
		// Interval in days, "chinese,other"
		final float defaultInterval = 3;
		float interval = defaultInterval;
		boolean isChinese = ComUtils.isChinese();
		String text = Umeng.getStringParam("8", null);
		if (TextUtils.isEmpty(text) == false) {
			text = text.replace('，', ',');
			String[] array = text.split(",");
			if(array != null && array.length>1) {
				text = isChinese ? array[0] : array[1];
				try {
					interval = Float.valueOf(text);
				} catch (Exception e) {
					interval = defaultInterval;
					if (sTestMode)
						e.printStackTrace();
				}
			}
		}

		if (interval <= 0) {
			if (sTestMode)
				Log.d("isChinese:"+isChinese+" interval:" + interval + " interval<0 == TRUE, dont show purchase tips.");
			return false;
		}
		
		long lastShowTime = Pref.getLastTipsPurchaseKeyTime();
		boolean canShowDialog = ComUtils.isGoToNewCycle(lastShowTime, (long) (interval * (1000 * 60 * 60 * 24)));
		if(canShowDialog == false) {
			if (sTestMode)
				Log.d("isGoToNewCycle is FALSE, do not show purchase dialog.");
			return false;
		}
		
		// Display is deferred by 8 seconds on the main looper, and the activity state and PayPal
		// readiness are checked again at that time. The method already returns true, so
		// onActivityCreate shows no ad even if the deferred dialog is later skipped.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (context != null && !context.isFinishing()
						&& context.getWindow() != null
						&& PayPal.getInstance() != null
						&& PayPal.getInstance().isLibraryInitialized()) {
					if (ComUtils.isJustInstalled()) {
						if (sTestMode)
							Log.d("isJustInstalled==TRUE, Failed to show tip purchase dialog.");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(ComUtils.getResId("string", "dordavex_dialog_title_tip_purchase_key"));
						builder.setMessage(ComUtils.getResId("string", "dordavex_dialog_message_tip_purchase_key"));
						builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent(context, AboutActivity.class));
							}
						});
						builder.show();
						if (sTestMode)
							Log.d("show purchase dialog successfully.");

						// Updated only when the dialog really appears, so a skipped attempt is
						// tried again on the next activity create.
						Pref.setLastTipsPurchaseKeyTime(System.currentTimeMillis());
					}
				} else {
					if (sTestMode)
						Log.d("Failed to show tip purchase dialog.");
				}
			}
		}, 8000);
		if (sTestMode)
			Log.d("request tip purchase dialog successfully.");
	    return true;
	}
	
	/**
	 * The main-looper handler only schedules. Each run starts a new thread for the key and app
	 * checks, and that thread posts the next run.
	 */
	static Handler sCheckPurchaseHandler = new Handler(Looper.getMainLooper());
	static Runnable sCheckPurchaseRunnable = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (sTestMode) {
						Log.d("Checking purchase...");
					}
					checkPurchaseKey();
					checkPurchaseApp();
					float newInterval = Umeng.getFloatParam("2", 7);
					// Online parameter "2" is read in hours (default 7) and divided by six: 7
					// hours is 25,200,000 ms, so the next run comes in 4,200,000 ms, or 70
					// minutes.
					long newIntervalMillis = (long)(newInterval * (60 * 60 * 1000));
					sCheckPurchaseHandler.postDelayed(sCheckPurchaseRunnable, newIntervalMillis/6);
				}
			}).start();
		}
	};
	
	static String getPaypalPrice() {
		final String defaultPrice = sDefaultPaypalPrice;
		String orderedPrices = Umeng.getStringParam("11", null);
		if (TextUtils.isEmpty(orderedPrices)) {
			if (sTestMode)
				Log.d("Failed to get paypal price from UMENG, return default price:"+defaultPrice);
			return defaultPrice;
		}
		orderedPrices = orderedPrices.replace('，', ',');
		String[] array = orderedPrices.split(",");
		if (array == null || array.length < 1) {
			if (sTestMode)
				Log.d("Failed to get paypal price from UMENG, return default price:"+defaultPrice);
			return defaultPrice;
		}
		String price = null;
		// Same selection rule as the package list. For "0.99,1.99,2.99" at HIGHEST (3), length 3
		// is not greater than 3, so "1.99" is returned.
		if (array.length > sPurchaseLevel) {
			price = array[sPurchaseLevel];
		} else {
			if(array.length >= 2) {
				price = array[1];
			} else {
				price = array[0];
			}
		}
		
		if (TextUtils.isEmpty(price)) {
			if (sTestMode)
				Log.d("Failed to get paypal price from UMENG, return default price:"+defaultPrice);
			price = defaultPrice;
		} else {
			if (sTestMode)
				Log.d("Paypal price:" + price);
		}
		return price;
	}

	/**
	 * Same list and rule as checkPurchaseApp, without logging. It returns null when the list is
	 * empty and can return "" for an empty slot.
	 */
	static String getCheckoutPaymentPackageName() {
		final String defaultPkgPriorities = "com.midevan.removead1";
		String paymentPkg = null;
		String orderedPkgs = Umeng.getStringParam("9", defaultPkgPriorities);
		if (TextUtils.isEmpty(orderedPkgs)) {
			return paymentPkg;
		}
		orderedPkgs = orderedPkgs.replace('，', ',');
		String[] array = orderedPkgs.split(",");
		if (array == null || array.length < 1) {
			return paymentPkg;
		}
		if (array.length > sPurchaseLevel) {
			paymentPkg = array[sPurchaseLevel];
		} else {
			if(array.length >= 2) {
				paymentPkg = array[1];
			} else {
				paymentPkg = array[0];
			}
		}
		return paymentPkg;
	}

	/**
	 * The values double as indices into the comma-separated online lists.
	 */
	public static class PurchaseLevel {
		public static final int LOW = 0;
		public static final int MEDIUM = 1;
		public static final int HIGH = 2;
		public static final int HIGHEST = 3;
	}
}
