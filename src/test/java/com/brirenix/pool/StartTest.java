package com.brirenix.pool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;

import com.dordavex.ad.ExitAdActivity;
import com.privalor.basket.GameDriver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsMain() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
		ExitAdActivity launcher = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		GameDriver.showSurface(main);
		long t0 = System.currentTimeMillis(); GameDriver.frameUntil(main, () -> main.board.currentState == 0); System.out.println("loaded in " + (System.currentTimeMillis() - t0));
		System.out.println("menu on");
	}
}
