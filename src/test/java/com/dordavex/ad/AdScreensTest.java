/*
 * Starts the ad kit's activities, receivers and checks through Robolectric the way the platform
 * would, with no purchase recorded. Remote settings are written straight into the config
 * preferences with config(), started activities are taken from the application's queue with
 * nextStarted(), and the main looper is idled or advanced by hand so posted work and delays run.
 * Several tests set install time and purchase key through Pref, then read ComUtils.isJustInstalled
 * to see that an unpaid user stays unpaid.
 */
package com.dordavex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirenix.pool.LuncherWidget;
import com.brirenix.pool.Main;
import com.mobclick.android.MobclickAgent;
import com.paypal.android.MEP.CheckoutActivity;
import com.paypal.android.MEP.PayPal;

/**
 * The ad kit's screens and receivers, started as Android starts them, for an unpaid user.
 */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes one string into the preferences file the analytics agent reads its settings from;
	 * commit is synchronous, so a screen built right after sees the value.
	 */
	private void config(String key, String value) {
		app.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, 0).edit().putString(key, value).commit();
	}

	/**
	 * Takes the next queued activity start, or null when none remain; each call consumes one
	 * intent.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts the launcher, lets the game it started return, and answers what was opened then. */
	private Intent exitAfterGame(long playedMillis) {
		ExitAdActivity exit = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
		Intent game = shadowOf(exit).getNextStartedActivityForResult().intent;
		assertEquals(Main.class.getName(), game.getComponent().getClassName());
		// Draining the queue drops every start made while the launcher opened, so the value
		// returned is only what the result handler starts.
		while (nextStarted() != null) {
		}
		// Advancing the main looper's clock by playedMillis is the time spent in the game; the
		// exit test shows one minute opens nothing where six minutes can.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playedMillis));
		// Code 0 is Activity.RESULT_CANCELED, delivered with no data.
		shadowOf(exit).receiveResult(game, 0, null);
		return nextStarted();
	}

	@Test
	public void appStartSchedulesTheRepeatingTaskAndStartsPayPal() throws Exception {
		// Starting the application alone schedules an alarm whose pending intent carries the
		// repeat-task action. The payment instance appears without the looper being idled, so the
		// test polls for it for up to five seconds.
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent task = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(BootReceiver.ACTION_REPEAT_TASK, task.getAction());
		long end = System.currentTimeMillis() + 5000;
		while (PayPal.getInstance() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertNotNull(PayPal.getInstance());
	}

	@Test
	public void aboutShowsTheVersionPaysByMarketAndPayPalNeverPays() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = about.findViewById(ComUtils.getResId("id", "dordavex_copyright"));
		assertEquals("Version 1.0 (1)", version.getText().toString());

		about.findViewById(ComUtils.getResId("id", "dordavex_pay_by_market")).performClick();
		assertEquals("market://details?id=" + WLND.getCheckoutPaymentPackageName(), nextStarted().getDataString());

		LinearLayout paypal = about.findViewById(ComUtils.getResId("id", "dordavex_paypal_btn_layout"));
		// The first child of the payment layout starts checkout for a result. The checkout screen
		// is built from that same intent and its result code and intent are handed back to About,
		// which shows the failure toast, finishes, and leaves the purchase key empty.
		paypal.getChildAt(0).performClick();
		Intent checkout = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
		// the stand-in's checkout screen answers as it always does: not paid
		CheckoutActivity screen = Robolectric.buildActivity(CheckoutActivity.class, checkout).setup().get();
		shadowOf(about).receiveResult(checkout, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("The payment failed.", ShadowToast.getTextOfLatestToast());
		assertTrue(about.isFinishing());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getString("wlnd_purchase_key", "").length());
		// Reset after the payment flow, as this setting is static and outlives the test.
		ExitAdActivity.setKillSelfAfterExit(false);
	}

	@Test
	public void anEnteredKeyIsStoredAsItsHashAndTheCheckRefusesAWrongOne() throws Exception {
		// The ad-removal key is configured before the screen opens. The dialog's view is the key
		// field; OK stores the MD5 of the typed text, not the text, and idling the looper lets the
		// save toast show.
		config(Umeng.KEY_ADS_REMOVAL_KEY, "server-secret");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Button enter = about.findViewById(ComUtils.getResId("id", "dordavex_enter_key"));
		enter.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("guess");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The key was saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(ComUtils.getMD5("guess"), Pref.getPurchaseKey());

		// An install time one day back puts the user past the trial window, so isJustInstalled
		// could only turn true if the key check accepted the stored MD5 of "guess".
		Pref.setInstalledTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		WLND.checkPurchaseKey();
		assertFalse(ComUtils.isJustInstalled()); // a wrong key does not end the ads
	}

	@Test
	public void ourMarketListsTheConfiguredAppsAndOpensTheirLinks() throws Exception {
		// The id list "1,2" picks keys 33_<id> for app names and 35_<id> for links; app 1 has no
		// link.
		config(Umeng.KEY_OURMARKET_AD_IDS, "1,2");
		config("33_1", "Darts");
		config("33_2", "Chess");
		config("35_2", "https://apps.example/chess");
		OurMarketActivity market = Robolectric.buildActivity(OurMarketActivity.class).setup().get();
		ListView list = market.findViewById(ComUtils.getResId("id", "dordavex_app_list"));
		assertEquals(2, list.getAdapter().getCount());
		// populateItems lays out the rows; the adapter's order is not assumed, so chess is the
		// index of the row whose name reads Chess.
		shadowOf(list).populateItems();
		int chess = "Chess".equals(((TextView) list.getChildAt(1).findViewById(ComUtils.getResId("id", "dordavex_name")))
				.getText().toString()) ? 1 : 0;
		assertEquals("Chess", ((TextView) list.getChildAt(chess).findViewById(ComUtils.getResId("id", "dordavex_name"))).getText().toString());
		View row = list.getChildAt(chess); // a tap: touch down, then up
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Down and up share one down time and are 50 ms apart so the list sees a tap; idling one
		// second lets the posted click run.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("https://apps.example/chess", nextStarted().getDataString());

		// With an empty id list the screen finishes as soon as it is set up.
		config(Umeng.KEY_OURMARKET_AD_IDS, "");
		assertTrue(Robolectric.buildActivity(OurMarketActivity.class).setup().get().isFinishing());
	}

	@Test
	public void pictureAdShowsTheCachedPictureATapOpensItAndTheTopStripCloses() throws Exception {
		// External storage is mounted so the ad can look in its picture cache; with no cached file
		// the first screen finishes right away.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		String url = "https://ads.example/pic/a.png";
		Intent intent = new Intent(app, PictureAdActivity.class).putExtra(PictureAdActivity.EXTRA_PICTURE_URL, url)
				.putExtra(PictureAdActivity.EXTRA_CLICK_URI, "https://apps.example/pool");
		assertTrue(Robolectric.buildActivity(PictureAdActivity.class, intent).setup().get().isFinishing()); // not cached

		// The file the ad looks for with this url is pica.png under the hidden pictures folder; an
		// 8 by 8 PNG is enough.
		File cache = new File(Environment.getExternalStorageDirectory(), ".com.midevan.pictures/pica.png");
		cache.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cache)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PictureAdActivity ad = Robolectric.buildActivity(PictureAdActivity.class, intent).setup().get();
		// The picture becomes the first child's background once loaded, so the loop idles the main
		// looper until it appears or five seconds pass.
		long end = System.currentTimeMillis() + 5000;
		android.view.ViewGroup frame = (android.view.ViewGroup) ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		while (frame.getChildAt(0).getBackground() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(frame.getChildAt(0).getBackground());
		// Tapping the picture opens the click link and finishes the ad.
		frame.getChildAt(0).performClick();
		assertEquals("https://apps.example/pool", nextStarted().getDataString());
		assertTrue(ad.isFinishing());

		// A second screen shows the same cached picture; its second child is the top strip, which
		// closes the ad without starting anything.
		PictureAdActivity second = Robolectric.buildActivity(PictureAdActivity.class, intent).setup().get();
		android.view.ViewGroup frame2 = (android.view.ViewGroup) ((android.view.ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0);
		end = System.currentTimeMillis() + 5000;
		while (frame2.getChildAt(0).getBackground() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		frame2.getChildAt(1).performClick(); // the top strip
		assertTrue(second.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void exitAdStartsTheGameAndOpensTheExitSiteOnlyPastTheTrialAndOnline() throws Exception {
		// Config key 50 holds the exit site. The four calls change one condition each: installed
		// just now, one minute played, no active network, and last all met with six minutes
		// played, the only case that opens the site.
		config("50", "https://exit.example/");
		Pref.setInstalledTime(System.currentTimeMillis());
		assertNull(exitAfterGame(6 * 60 * 1000)); // still in the trial window
		Pref.setInstalledTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		assertNull(exitAfterGame(60 * 1000)); // played a minute only
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		// The network info is kept so it can be put back for the final, online case.
		shadowOf(network).setActiveNetworkInfo(null);
		assertNull(exitAfterGame(6 * 60 * 1000)); // no network
		shadowOf(network).setActiveNetworkInfo(online);
		assertEquals("https://exit.example/", exitAfterGame(6 * 60 * 1000).getDataString());
	}

	@Test
	public void bootReceiverActions() throws Exception {
		// A notification-ad action with an http link opens that link. With checkActivities on,
		// Robolectric throws when started intents resolve to nothing, so the market link case
		// passes only if no such exception escapes the receiver.
		BootReceiver receiver = new BootReceiver();
		receiver.onReceive(app, new Intent(BootReceiver.ACTION_VIEW_NOTI_AD).putExtra(BootReceiver.EXTRA_NOTI_AD_URI,
				"https://apps.example/noti"));
		assertEquals("https://apps.example/noti", nextStarted().getDataString());
		shadowOf(app).checkActivities(true); // nothing opens a market address on this device
		receiver.onReceive(app, new Intent(BootReceiver.ACTION_VIEW_NOTI_AD).putExtra(BootReceiver.EXTRA_NOTI_AD_URI,
				"market://details?id=com.example.darts"));
		shadowOf(app).checkActivities(false);

		// Events are cleared so the boot event found comes from this call alone.
		MobclickAgent.events.clear();
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(MobclickAgent.events.contains("senddroid_ad:boot_init"));

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Clearing the scheduled alarms shows that the repeat task schedules its own next run.
		shadowOf(alarms).getScheduledAlarms().clear();
		receiver.onReceive(app, new Intent(BootReceiver.ACTION_REPEAT_TASK));
		assertEquals(BootReceiver.ACTION_REPEAT_TASK,
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());

		// A package install makes the receiver re-check the purchase; after idling the looper, the
		// short sleep gives work off the main thread time to end before the check.
		config(Umeng.KEY_ADS_REMOVAL_KEY, "server-secret");
		Pref.setPurchaseKey(ComUtils.getMD5("wrong"));
		Pref.setInstalledTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertFalse(ComUtils.isJustInstalled()); // the re-check keeps an unpaid user unpaid
	}

	@Test
	public void theWidgetLaunchesTheGame() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// The shadow creates a widget from the launcher layout; clicking its root fires the
		// widget's pending intent, which starts Main.
		int id = shadowOf(widgets).createWidget(LuncherWidget.class, com.brirenix.pool.R.layout.launcher_widget);
		shadowOf(widgets).getViewFor(id).findViewById(com.brirenix.pool.R.id.widget_root).performClick();
		Intent launch = nextStarted();
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void thePurchaseAppCheckRefusesAReplyThePurchaseAppDidNotSign() throws Exception {
		// only this test's own check runs: the app's repeating check would send a second broadcast
		WLND.sCheckPurchaseHandler.removeCallbacks(WLND.sCheckPurchaseRunnable);
		// A 1024-bit RSA pair is generated and its public key written as uppercase hex of its
		// X.509 encoding, the form the config key holds. Encrypting "SALT" with the private key
		// signs it, and decryptByPublicKey with the hex key gets it back.
		java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		java.security.KeyPair ours = generator.generateKeyPair(), other = generator.generateKeyPair();
		StringBuilder hexKey = new StringBuilder();
		for (byte b : ours.getPublic().getEncoded()) {
			hexKey.append(String.format("%02X", b));
		}
		javax.crypto.Cipher signer = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		signer.init(javax.crypto.Cipher.ENCRYPT_MODE, ours.getPrivate());
		assertEquals("SALT", new String(SecurityUtils.decryptByPublicKey(signer.doFinal("SALT".getBytes()), hexKey.toString())));
		// The same text sealed by another pair must make decryptByPublicKey throw; AssertionError
		// is not a GeneralSecurityException, so it escapes the catch and fails the test if the
		// text was read.
		signer.init(javax.crypto.Cipher.ENCRYPT_MODE, other.getPrivate());
		try {
			SecurityUtils.decryptByPublicKey(signer.doFinal("SALT".getBytes()), hexKey.toString());
			throw new AssertionError("a reply of another key was read");
		} catch (java.security.GeneralSecurityException expected) { // bad padding, or a number past our modulus
		}

		// The purchase app is named in config with our key and installed as a bare package; since
		// it holds nothing that signs the salt, checkPurchaseApp must leave the user unpaid.
		config(Umeng.KEY_PURCHASE_APP_PACKAGES, "com.example.removeads");
		config(Umeng.KEY_RSA_PUBLICK_KEY, hexKey.toString());
		android.content.pm.PackageInfo purchaseApp = new android.content.pm.PackageInfo();
		purchaseApp.packageName = "com.example.removeads";
		shadowOf(app.getPackageManager()).installPackage(purchaseApp);
		Pref.setInstalledTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		WLND.checkPurchaseApp(); // nothing in the purchase app signs the salt
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ComUtils.isJustInstalled());
	}

	@Test
	public void leadboltScreenClosesWhenItsAdFails() {
		// When the screen's ad fails, the screen finishes itself once the main looper has run its
		// posted work.
		LeadboltAdActivity screen = Robolectric.buildActivity(LeadboltAdActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
