/*
 * Checks that the app started by the shared test base sits in its first board state with the menu
 * and nine-ball textures loaded, and that a node added to the board is drawn within two frames.
 * The latch is counted down by dispatchTo and awaited with a five-second bound, so the test fails
 * instead of hanging if the node is never drawn.
 */
package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.privalor.basket.GameDriver;
import com.privalor.basket.Node;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.scene.Scene;

public class StartTest extends AppTest {
	@Test
	public void theAppStartsToItsMenuWithTexturesLoadedAndDrawsQueuedNodes() throws Exception {
		assertEquals(0, main.board.currentState);
		assertTrue(BodyCache.get(R.drawable.menu_bg).isLoaded());
		assertTrue(BodyCache.get(R.drawable.mode9ball).isLoaded());
		assertEquals(2130837605, R.drawable.mode9ball);

		CountDownLatch drawn = new CountDownLatch(1);
		main.board.addChild(new Node() {
			@Override
			protected boolean acceptSnapshot(Scene engine, Object snapshot) {
				return true;
			}

			@Override
			public void dispatchTo(Gl20Object gl, Object arg) {
				drawn.countDown();
			}
		});
		GameDriver.frames(main, 2);
		assertTrue(drawn.await(5, TimeUnit.SECONDS));
	}
}
