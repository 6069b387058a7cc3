/*
 * Runs a timed single-player game on top of PoolRules: each pocketed ball adds score with a combo
 * bonus and buys back time, and updateBalls re-racks and raises the level. After each shot,
 * placeBalls takes off any ball outside the cushion rectangle, respawns the cue ball and sets the
 * phase: 1 for play, 3 for cue in hand, 4 when time has run out. Both score and time bonus depend
 * on mode and level.
 */
package com.brirenix.pool.ai;

import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.GameState;

public class TimedRules extends PoolRules {

	/**
	 * Rows are chosen by mode and columns by level; from the seventh level on, no time bonus is
	 * added.
	 */
	private static int[][] timeLimits = {
		{ 480, 180, 120, 90, 60, 30 },
		{ 240, 180, 120, 90, 60, 30 },
		{ 180, 90, 60, 45, 30, 15 },
	};

	/**
	 * Reads and clears game.timer: above 300000 gives tier 2, above 180000 tier 1, otherwise tier
	 * 0. Example: 200000 gives tier 1.
	 */
	public static int readTimeTier(GameState game)
	{
		int res;
		int timeSpent = game.timer;

		game.timer = 0;

		if (timeSpent > 300000) res = 2;
		else if (timeSpent > 180000) res = 1;
		else res = 0;

		return res;
	}

	public final void addScore(GameState table, int timeTier)
	{
		int base = 0;

		switch (timeTier)
		{
			case 0:
				base = 2000;
				break;

			case 1:
				base = 1000;
				break;

			case 2:
				base = 500;
				break;

			default:
				base = 0;
				break;
		}

		// The base is shifted left by level, then by mode. Example: tier 0 at level 1 in mode 0
		// adds 2000 << 1 = 4000; any other tier value adds nothing.
		table.scores[0] += base << table.level << this.mode;
	}

	@Override
	public final void placeBall(GameState table, BallSprite placed)
	{
		if (placed.offsetX < -1225.0f) placed.offsetX = -1225.0f;
		if (placed.offsetX > 1217.0f) placed.offsetX = 1217.0f;
		if (placed.offsetY < -605.0f) placed.offsetY = -605.0f;
		if (placed.offsetY > 625.0f) placed.offsetY = 625.0f;
	}

	@Override
	public final void placeBalls(GameState table, BallSprite[] ballSprites)
	{
		int i;

		for (i = 0; i < ballSprites.length; ++i)
		{
			// Balls outside the cushion rectangle are deactivated and hidden.
			if (ballSprites[i].offsetX < -1225.0f || ballSprites[i].offsetX > 1217.0f || ballSprites[i].offsetY < -605.0f || ballSprites[i].offsetY > 625.0f)
			{
				ballSprites[i].active = false;
				ballSprites[i].setVisible(false);
			}
		}

		table.phase = 1;

		// A missing cue ball is put back near x = -705; with cueBallInHand it goes exactly there
		// and the phase becomes 3.
		if (!ballSprites[0].active)
		{
			if (cueBallInHand) table.phase = 3;
			respawnBall(ballSprites, 0, -705, cueBallInHand);
		}

		// Running out of time overrides the phase set above.
		if (table.timeLeft <= 0) table.phase = 4;

		table.cueReady = !cueBallInHand;

		// isPocketed raises idleFrames for each ball pocketed, so a shot that pockets nothing ends
		// the combo; the check must come before the reset below.
		if (table.idleFrames == 0) table.combo = 0;

		table.idleFrames = 0;
	}

	@Override
	public final boolean isPocketed(GameState table, int pocketed, BallSprite[] ballSprites)
	{
		if (pocketed != 0)
		{
			// Example: combo 2 in mode 0 adds 100 + 60 = 160, and combo becomes 3.
			table.scores[0] += (100 + table.combo * 30) << this.mode;
			table.combo += 1;
			table.idleFrames += 1;

			if (table.level < TimedRules.timeLimits[this.mode].length)
			{
				// The level's limit is split across the non-cue balls. Example: mode 0, level 0
				// and 16 sprites add 480 * 1000 / 15 = 32000.
				table.timeLeft += TimedRules.timeLimits[this.mode][table.level] * 1000 / (ballSprites.length - 1);
			}
		}

		return false;
	}

	@Override
	public final int getColor(int index)
	{
		return 0;
	}

	@Override
	public final GameState getTable()
	{
		GameState table = new GameState();

		table.scores = new int[1];
		return table;
	}

	@Override
	public final void setTable(GameState table)
	{
		table.phase = 1;
		table.shotIndex = 0;
		table.lastHit = 0;
		table.lastPocket = -1;
		table.combo = 0;
		table.scores = new int[] { 0 };
		table.cueReady = !cueBallInHand;
		// Starting clock, in the same units as the time bonuses above.
		table.timeLeft = 120000;
		table.lastShot = 0;
		table.timer = 0;
		table.combo = 0;
		table.idleFrames = 0;
		table.level = 0;
	}

	@Override
	public final void updateBalls(GameState table, BallSprite[] ballSprites)
	{
		// Re-racks through the subclass's setBalls, then raises the level used for score and time
		// limits.
		this.setBalls(ballSprites);
		table.level += 1;
	}

	@Override
	public final void resetTable(GameState table)
	{
		table.phase = 2;
		table.cueReady = !cueBallInHand;
	}

	@Override
	public final void shakeTable(GameState table)
	{
		// Phase 2 is kept; any other phase becomes 4.
		if (table.phase != 2) table.phase = 4;
		table.cueReady = false;
	}

	@Override
	public final int getFrameCount()
	{
		return 1;
	}
}
