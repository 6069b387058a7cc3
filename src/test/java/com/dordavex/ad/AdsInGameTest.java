package com.dordavex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirenix.pool.AdViewController;
import com.brirenix.pool.AppTest;
import com.mobclick.android.MobclickAgent;

/**
 * The ad kit as the game uses it: Main's options menu, its banner and the game's top and bottom
 * banners.
 */
public class AdsInGameTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private View banner(String name) throws Exception {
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
		assertNotEquals(View.VISIBLE, banner("bottomBanner").getVisibility());

		LinearLayout adLayout = main.findViewById(ComUtils.getResId("id", "dordavex_ad_layout"));
		assertEquals(0, adLayout.getChildCount()); // in the trial window
		app.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, 0).edit().putString("40", "4")
				.putString("33_4", "Snooker").putString("35_4", "https://apps.example/snooker").commit();
		Pref.setInstalledTime(System.currentTimeMillis() - 24L * 3600 * 1000);
		controller.pause().stop().restart().start().resume();
		TextView shown = (TextView) adLayout.getChildAt(adLayout.getChildCount() - 1);
		assertEquals("Snooker", shown.getText().toString());
		shown.performClick();
		assertEquals("https://apps.example/snooker", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aNewVersionInTheConfigIsOfferedWhenTheGameStarts() {
		controller.pause().stop().destroy();
		app.getSharedPreferences(MobclickAgent.CONFIG_PREFERENCES, 0).edit()
				.putString(Umeng.KEY_NEWEST_APP_URI, "https://apps.example/pool2").commit();
		Pref.setLastTipUpgradingTime(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
		startApp();
		android.app.AlertDialog offer = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("New version", shadowOf(offer).getTitle().toString());
		offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("https://apps.example/pool2", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
