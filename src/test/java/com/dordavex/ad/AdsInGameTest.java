/*
 * Drives the ad kit inside the running game and checks what it does: the menu items, the banners,
 * a text banner built from config, the upgrade offer, the picture wall ad, the icon shortcut ad
 * and the two picture loaders. Each test writes its settings into the MobclickAgent config
 * preferences. Pictures come from a loopback HttpServer that servePicture starts and that answers
 * every path with one 8x8 PNG. Background work is awaited with waitFor, which also runs the main
 * looper so that callbacks posted to the UI thread take effect. stopServer frees any stalled
 * handler before it stops the server.
 */
package com.dordavex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.pool.AdViewController;
import com.brirenix.pool.AppTest;
import com.mobclick.android.MobclickAgent;
import com.sun.net.httpserver.HttpServer;

/**
 * The ad kit as the game uses it: Main's options menu, its banner, the game's top and bottom
 * banners, the wall ad and the icon ad; pictures come from a server on this machine.
 */
public class AdsInGameTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private HttpServer server;
	private final ByteArrayOutputStream png = new ByteArrayOutputStream();
	/**
	 * Handlers under /stalled wait on this latch for up to 120 seconds, and stopServer counts it
	 * down so that they return.
	 */
	private final CountDownLatch stalled = new CountDownLatch(1);
	/**
	 * This set is concurrent because the server's cached thread pool can run handlers at the same
	 * time. add returns true only for the first request on each path, so only that request stalls.
	 */
	private final Set<String> stalledOnce = ConcurrentHashMap.newKeySet();

	@After
	public void stopServer() {
		// Counting down before stop lets stalled handler threads end at once instead of waiting
		// out their 120 seconds.
		stalled.countDown();
		// server stays null in tests that never call servePicture.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves a small PNG at every path; answers the URL of the path. */
	private String servePicture(String path) throws Exception {
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// With port 0 the system picks a free loopback port, and the returned URL reads the port
		// back from getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		// the first answer for each path gives its headers, then stalls
		server.createContext("/stalled", exchange -> {
			// The headers promise png.size() bytes, so the client of a stalled first request waits
			// for a body that is never written.
			exchange.sendResponseHeaders(200, png.size());
			if (stalledOnce.add(exchange.getRequestURI().getPath())) {
				try {
					// An interrupt only ends the wait early, and the exchange is still closed
					// below.
					stalled.await(120, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			} else {
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		// With the default executor every handler would run on the server's single dispatcher
		// thread, so a stalled handler would block the retry as well.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	private void config(String key, String value) {
		// commit writes synchronously, so the value is in place before the code under test reads
		// it.
		app.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, 0).edit().putString(key, value).commit();
	}

	/**
	 * Polls for up to 5 seconds of wall time and idles the Robolectric main looper every 10 ms.
	 * The last check fails the test if the condition never became true.
	 */
	private static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private List<Intent> shortcutsSent() {
		List<Intent> shortcuts = new ArrayList<Intent>();
		// The broadcast list is copied first, so broadcasts that background threads send during
		// the scan do not change the list being iterated.
		for (Intent sent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcuts.add(sent);
			}
		}
		return shortcuts;
	}

	private View banner(String name) throws Exception {
		// instance is a static field, which is why controller.get(null) yields the singleton whose
		// private view field is then read.
		Field controller = AdViewController.class.getDeclaredField("instance");
		controller.setAccessible(true);
		Field view = AdViewController.class.getDeclaredField(name);
		view.setAccessible(true);
		return (View) view.get(controller.get(null));
	}

	@Test
	public void optionsOpenAboutAndOurMarket() {
		main.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(OurMarketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMenusDriveTheBannersAndMainShowsAConfiguredBannerPastTheTrial() throws Exception {
		assertEquals(View.VISIBLE, banner("bottomBanner").getVisibility());
		tap(-326, 57); // the mode menu
		frames(2);
		// The bottom banner starts out visible and stops being visible once the mode menu has been
		// tapped and two frames have run.
		assertNotEquals(View.VISIBLE, banner("bottomBanner").getVisibility());

		LinearLayout adLayout = main.findViewById(ComUtils.getResId("id", "dordavex_ad_layout"));
		assertEquals(0, adLayout.getChildCount()); // in the trial window
		app.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, 0).edit().putString("40", "4")
				.putString("4", "10, 21") // builds without ads, none of them this one (1)
				.putString("33_4", "Snooker").putString("35_4", "https://apps.example/snooker").commit();
		// Moving the install time a day into the past takes the app out of the trial window that
		// kept the layout empty above.
		Pref.setInstalledTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		// The layout fills during these menu and lifecycle rounds, not when the config is written.
		// Afterwards it holds one TextView with the name from key 33_4, and a click on it opens
		// the URI from 35_4.
		for (int i = 0; i < 2; i++) { // the About screen opened and closed
			main.onOptionsItemSelected(new RoboMenuItem(1));
			controller.pause().stop().restart().start().resume();
		}
		assertEquals(1, adLayout.getChildCount());
		TextView shown = (TextView) adLayout.getChildAt(0);
		assertEquals("Snooker", shown.getText().toString());
		shown.performClick();
		assertEquals("https://apps.example/snooker", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aNewVersionInTheConfigIsOfferedWhenTheGameStarts() {
		// The running activity is destroyed so that startApp builds a fresh one, which reads the
		// newest-app URI when the game starts.
		controller.pause().stop().destroy();
		app.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, 0).edit()
				.putString(Umeng.KEY_NEWEST_APP_URI, "https://apps.example/pool2").commit();
		// The last upgrade tip is set two days back, and with that the offer dialog is shown at
		// start.
		Pref.setLastTipUpgradingTime(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
		startApp();
		android.app.AlertDialog offer = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("New version", shadowOf(offer).getTitle().toString());
		offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled so that whatever the click posted runs before the started activity
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("https://apps.example/pool2", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void thePictureWallAdOpensOnceItsPictureIsSavedAndATapOpensItsLink() throws Exception {
		// The wall ad saves its picture to external storage, so the test mounts that storage and
		// creates its directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		config(Umeng.KEY_WALL_AD_TYPE_SHOW, "2,2");
		config(Umeng.KEY_WALL_AD_PICTURE_URL, servePicture("/wall/pic.png"));
		config(Umeng.KEY_WALL_AD_PICTURE_CLICK_URI, "https://apps.example/darts");
		// The first tap opens our market while the picture downloads. Only after the saved file
		// reaches the PNG's full length does the second tap open PictureAdActivity.
		tap(286, 78); // main-menu button 5: the wall ad
		assertEquals(OurMarketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		File saved = new File(Environment.getExternalStorageDirectory(), ".com.midevan.pictures/wallpic.png");
		waitFor(() -> saved.length() == png.size());

		tap(286, 78);
		Intent wall = shadowOf(app).getNextStartedActivity();
		assertEquals(PictureAdActivity.class.getName(), wall.getComponent().getClassName());
		PictureAdActivity ad = Robolectric.buildActivity(PictureAdActivity.class, wall).setup().get();
		// The picture view is the first child of the content view's first child. Its background
		// becomes non-null once the saved picture has loaded.
		View picture = ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		waitFor(() -> picture.getBackground() != null);
		picture.performClick();
		assertEquals("https://apps.example/darts", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theRepeatTaskPutsTheIconAdOnceAndItsIconOpensTheIconAdSite() throws Exception {
		config(Umeng.KEY_ICON_AD_SHOW, "true");
		config(Umeng.KEY_ICON_AD_NAMES, "Darts");
		config(Umeng.KEY_ICON_AD_ICON_URLS, servePicture("/icon/darts.png"));
		config(Umeng.KEY_ICON_AD_WEBSITE_URLS, "https://apps.example/darts");
		Pref.setInstalledTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		BootReceiver receiver = new BootReceiver();
		receiver.onReceive(app, new Intent(BootReceiver.ACTION_REPEAT_TASK));
		waitFor(() -> !shortcutsSent().isEmpty());
		// The second repeat task, allowed 200 ms to act, must add no second shortcut, so the icon
		// ad is put only once.
		receiver.onReceive(app, new Intent(BootReceiver.ACTION_REPEAT_TASK));
		Thread.sleep(200);
		List<Intent> shortcuts = shortcutsSent();
		assertEquals(1, shortcuts.size());
		assertEquals("Darts", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

		// Drains every recorded activity start, so the next one read is the start made by
		// ExitAdActivity.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		Intent icon = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Robolectric.buildActivity(ExitAdActivity.class, icon).setup();
		assertEquals("https://apps.example/darts", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theLoadersGiveUpAStalledDownloadAndAskAgain() throws Exception {
		// The base URL ends in "/", so appending "stalled/..." reaches the stalling context.
		String site = servePicture("/");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		URL stalledPicture = new URL(site + "stalled/pic.png"), stalledIcon = new URL(site + "stalled/icon.png");
		Bitmap[] loaded = new Bitmap[2];
		Thread[] loaders = { new Thread(() -> loaded[0] = PictureLoader.getPictureByHttp(stalledPicture)),
				new Thread(() -> loaded[1] = IconLoader.getHttpBitmap(stalledIcon)) };
		for (Thread loader : loaders) {
			// Daemon threads cannot keep the JVM alive if a loader stays stuck on the stalled
			// body.
			loader.setDaemon(true);
			loader.start();
		}
		for (Thread loader : loaders) {
			// 20 seconds is far below the handler's 120-second stall. A finished thread with a
			// bitmap therefore means the loader gave up on the first request and got the picture
			// from a second one.
			loader.join(20000);
			assertFalse(loader.isAlive());
		}
		assertNotNull(loaded[0]);
		assertNotNull(loaded[1]);
	}
}
