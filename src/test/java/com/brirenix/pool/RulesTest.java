package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.brirenix.pool.ai.MatchState;
import com.brirenix.pool.ai.NineBallState;
import com.brirenix.pool.ball.BallDrawer;
import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.GameState;
import com.brirenix.pool.scene.GameScene;
import com.privalor.basket.GameDriver;
import com.privalor.basket.math.MathUtil;

/**
 * The rule sets on the running table: shots are struck with ShotSimulator.strike and the simulation
 * and the rules' callbacks run in the game loop's ticks.
 */
public class RulesTest extends AppTest {
	private GameScene scene;

	/**
	 * Reads the private scene by reflection to reach its table. The tutorial flag is set before
	 * the mode starts. Three frames then run so the mode's setup has ticked before a test moves
	 * any ball.
	 */
	private void start(int mode) throws Exception {
		Field field = Main.class.getDeclaredField("gameScene");
		field.setAccessible(true);
		scene = (GameScene) field.get(main);
		scene.tutorialShown = true; // no tutorial
		main.board.onPocketed(mode);
		frames(3);
	}

	/**
	 * The round's rule object is a private field of the scene, so it is read by reflection.
	 */
	private BallDrawer rules() throws Exception {
		Field field = GameScene.class.getDeclaredField("round");
		field.setAccessible(true);
		return (BallDrawer) field.get(scene);
	}

	private BallSprite[] balls() {
		return scene.table.balls;
	}

	private GameState state() {
		return scene.table.shotState;
	}

	/** Takes every ball off the table but the cue ball and the ones named. */
	private void keepOnly(int... kept) {
		// The loop starts at 1, so the cue ball at index 0 always stays. A number named twice is
		// harmless, and one out of range matches nothing.
		for (int i = 1; i < balls().length; i++) {
			boolean keep = false;
			for (int k : kept) {
				keep |= k == i;
			}
			balls()[i].active = keep;
			balls()[i].setVisible(keep);
		}
	}

	private void place(int ball, float x, float y) {
		balls()[ball].offsetX = x;
		balls()[ball].offsetY = y;
	}

	/** Puts the ball on a line to the lower right pocket, the cue ball behind it, and strikes. */
	private void pot(int ball) {
		place(ball, 950, 400);
		// The cue ball goes 300 units back along (0.761, 0.648), which is close to unit length
		// (0.579 + 0.420 ≈ 1.0). That puts it at about (721.7, 205.6), with the object ball on its
		// line to the pocket.
		place(0, 950 - 0.761f * 300, 400 - 0.648f * 300);
		strikeAt(950, 400);
	}

	private void strikeAt(float x, float y) {
		BallSprite cue = balls()[0];
		// The angle is taken from the cue ball's current offset, so the cue ball must be placed
		// before this call.
		scene.table.strike(900, 0, 0, MathUtil.atan2(y - cue.offsetY, x - cue.offsetX));
		// Phase 2 is the shot in motion and must begin at once. Frames then run until it ends, and
		// two more let the rules' callbacks act.
		assertEquals(2, state().phase);
		GameDriver.frameUntil(main, 100, () -> state().phase != 2);
		frames(2);
	}

	@Test
	public void eightBallFirstPotGivesGroupsAndKeepsTurnAndScratchGivesBallInHand() throws Exception {
		start(107);
		MatchState match = (MatchState) state();
		match.shotCount = 1; // the table is open after the break
		keepOnly(3, 8, 12);
		place(8, -900, -400);
		place(12, -900, 300);
		pot(3);
		assertEquals(2, match.shotCount); // player 1 has the solids
		assertEquals(0, state().currentPlayer);
		assertEquals(1, state().phase);

		// The cue ball is put on the pocket line itself, so it goes in with no ball in its way.
		place(0, 950, 400);
		strikeAt(1220, 630); // the cue ball alone into the pocket
		// Phase 3 follows the scratch: the turn passes and the other player has ball in hand.
		assertEquals(3, state().phase);
		assertEquals(1, state().currentPlayer);
		assertEquals("Player 1 fouled: ball in hand for player 2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eightBallPottedBeforeTheGroupIsClearedLoses() throws Exception {
		start(107);
		MatchState match = (MatchState) state();
		match.shotCount = 2;
		keepOnly(3, 8);
		place(3, -900, -400);
		pot(8);
		// Phase 4 ends the game. Player 0 sank the eight with ball 3 still up, so player 1 wins.
		assertEquals(4, state().phase);
		assertEquals(1, state().winner);
	}

	@Test
	public void nineBallTargetsTheLowestBallAndTheNineOnALegalShotWins() throws Exception {
		start(108);
		// With every ball up, only ball 1, the lowest, counts as a target.
		assertTrue(rules().isHitting(state(), balls(), 1));
		assertFalse(rules().isHitting(state(), balls(), 2));
		keepOnly(9);
		assertTrue(rules().isHitting(state(), balls(), 9));
		scene.table.markReady(); // the break starts with the cue ball in hand
		pot(9);
		assertEquals(4, state().phase);
		assertEquals(0, state().winner);
	}

	@Test
	public void aNineOffTheTableWithoutAPotIsPutBackAndTheShotIsJudgedAsAnyOther() throws Exception {
		start(108);
		NineBallState nine = (NineBallState) state();
		int player = state().currentPlayer;
		keepOnly(1); // the nine has left the table without being potted
		place(1, 0, 0);
		place(0, -600, 0);
		scene.table.markReady();
		strikeAt(0, 0);
		assertTrue(balls()[9].active);
		assertEquals(-1, nine.firstHit);
		// A shot that pots nothing passes the turn to the other of the two players.
		assertEquals(1 - player, state().currentPlayer);
	}

	@Test
	public void theComputerCutsTheLowestBallIntoAPocket() throws Exception {
		start(106);
		NineBallState nine = (NineBallState) state();
		keepOnly(1, 9);
		place(1, 950, 400);
		place(9, -900, -400);
		place(0, 400, 400);
		scene.table.markReady();
		state().currentPlayer = 1; // the computer's turn, planned afresh on this table
		scene.table.aiming = false;
		// Waits first for the computer to strike, then for its first contact, which must be ball
		// 1.
		GameDriver.frameUntil(main, () -> state().phase == 2);
		GameDriver.frameUntil(main, 50, () -> nine.firstHit != -1 || state().phase != 2);
		assertEquals(1, nine.firstHit);
		GameDriver.frameUntil(main, 100, () -> state().phase != 2);
		assertFalse(balls()[1].active);
		// Potting ball 1 legally keeps the computer at the table.
		assertEquals(1, state().currentPlayer);
	}
}
