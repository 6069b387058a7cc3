package com.brirenix.pool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;

import com.dordavex.ad.ExitAdActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsMain() throws Exception {
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
		ExitAdActivity launcher = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		ActivityController<Main> c = Robolectric.buildActivity(Main.class, next).setup();
		Main main = c.get();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
