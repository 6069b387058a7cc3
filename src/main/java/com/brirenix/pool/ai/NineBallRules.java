/*
 * Nine-ball rules: the legal ball is always the lowest-numbered one on the table, and potting the
 * 9 decides the frame. NineBallState holds the per-shot record: collectBalls fills in the first
 * contact, isPocketed the pots and the 9, and clearBalls bumps shotCount. placeBalls then settles
 * fouls, win or loss, respawns and turn change, and resets the record. NineBallState declares its
 * own phase field, hiding GameState's; the code writes GameState's through casts and reads the
 * subclass one to track the break.
 */
package com.brirenix.pool.ai;

import android.util.Log;

import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.GameState;

import java.util.Arrays;

public final class NineBallRules extends ShotPlanner {
	@Override
	public int getBallCount() {
		// There are 10 balls in Nine-Ball game, considering 0 and 9
		return 10;
	}

	@Override
	protected boolean canStrike(GameState gameState) {
		NineBallState rs = (NineBallState) gameState;
		// Reads NineBallState's phase, which is 0 only before the break is settled.
		return rs.phase == 0;
	}

	@Override
	public void collectBalls(GameState gameState, int ballPotted,
			int ballPotted2, BallSprite[] ball) {
		if (ballPotted != 0 && ballPotted2 != 0)
			return;
		NineBallState rs = (NineBallState) gameState;
		int firstBall = ballPotted != 0 ? ballPotted : ballPotted2;

		// Only the first contact is kept; a first contact that is not the lowest ball is a foul.
		if (rs.firstHit > 0)
			return;
		rs.firstHit = firstBall;
		if (!isHitting(gameState, ball, firstBall))
			rs.foul = true;
	}

	@Override
	public void placeBall(GameState gameState, BallSprite ball) {
		NineBallState rs = (NineBallState) gameState;

		// Before the break, x is held to [-1225, -612.5]; afterward the cue ball may go anywhere
		// on the table.
		if (rs.phase == 0) {
			// 游戏开始，母球放置在置球线扫过的区域
			if (ball.offsetX < -1225f)
				ball.offsetX = (-1225f);

			if (ball.offsetX > -612.5f)
				ball.offsetX = (-612.5f);

			if (ball.offsetY < -605f)
				ball.offsetY = (-605f);

			if (ball.offsetY > 625f)
				ball.offsetY = (625f);
		} else {
			if (ball.offsetX < -1225f)
				ball.offsetX = (-1225f);

			if (ball.offsetX > 1217f)
				ball.offsetX = (1217f);

			if (ball.offsetY < -605f)
				ball.offsetY = (-605f);

			if (ball.offsetY > 625f)
				ball.offsetY = (625f);
		}
	}

	@Override
	public boolean isSettled(GameState gameState) {
		return true;
	}

	@Override
	public boolean isPocketed(GameState gameState, int pot,
			BallSprite[] ball) {
		NineBallState rs = (NineBallState) gameState;

		// Any object ball counts as a pot; the cue ball is a foul.
		if (pot != 0) {
			if (pot == 9)
				rs.nineTouched = true;
			rs.hitCount++;
			return true;
		}

		rs.foul = true;
		return false;
	}

	@Override
	public boolean isHitting(GameState gameState,
			BallSprite[] ball, int pot) {
		// For example, pot 3 is legal only if balls 1 and 2 are inactive; ball 0 never is.
		if (pot != 0) {
			for (int i = 1; i < pot; ++i) {
				if (ball[i].active == true)
					return false;
			}

			return true;
		}

		return false;
	}

	@Override
	public void setBalls(BallSprite[] ball) {
		TriangleRack.setupRack(ball);
	}

	@Override
	public void placeBalls(GameState gameState, BallSprite[] ball) {
		NineBallState rs = (NineBallState) gameState;
		// outside of the table
		for (int i = 0; i < ball.length; ++i) {
			// Any ball outside the table bounds is taken out of play.
			if (ball[i].offsetX < -1225f || ball[i].offsetX > 1217f
					|| ball[i].offsetY < -605f
					|| ball[i].offsetY > 625f) {
				ball[i].active = false;
				ball[i].setVisible(false);
			}
		}

		((GameState) rs).phase = 1;
		// The line above set GameState's phase, while this test reads NineBallState's, still 0
		// only on the break; there, no pot while shotCount is below 3 is a foul.
		if (rs.phase == 0) {
			if (rs.hitCount == 0 && rs.shotCount < 3) {
				rs.foul = true;
			}

			rs.phase = 1;
		}

		if (rs.nineTouched) {
			// The 9 decides the frame: with a foul the shooter loses, otherwise the shooter wins.
			if (rs.foul) {
				rs.nextPlayer = rs.currentPlayer;
				recordLoss(rs);
			} else {
				// win
				recordWin(rs);
			}

			return;
		}

		// Without the nine potted, an inactive nine ball is put back at x 590.1303; the shot's foul
		// bookkeeping runs as for any other shot.
		if (!ball[9].active) {
			respawnBall(ball, 9, 590.1303f, false);
		}
		// No pot with no clearBalls calls, or no contact at all, is a foul.
		if (rs.hitCount == 0 && rs.shotCount == 0)
			rs.foul = true;
		if (rs.firstHit == -1)
			rs.foul = true;

		if (rs.foul) {
			rs.nextPlayer = rs.currentPlayer;
			// Counts consecutive fouls per player; a clean shot resets it.
			++rs.consecutiveFouls[rs.currentPlayer];
			if (rs.consecutiveFouls[rs.currentPlayer] >= 3) {
				// nothing is done yet after three fouls in a row
			}
		} else {
			rs.consecutiveFouls[rs.currentPlayer] = 0;
		}

		// A cue ball off the table is respawned at x -705, and the shot is a foul.
		if (!ball[0].active) {
			rs.foul = true;
			// reset the cue ball
			respawnBall(ball, 0, -705f, true);
		}

		// A clean shot without a pot passes the turn; a foul sets GameState's phase to 3 and
		// passes it; a clean pot keeps the shooter.
		if (!rs.foul && rs.hitCount == 0) {
			switchTurn(rs);
		} else if (rs.foul) {
			Log.d("Pool", "Player fouled!");
			((GameState) rs).phase = 3;
			switchTurn(rs);
		}

		rs.foul = false;
		rs.firstHit = -1;
		rs.hitCount = 0;
		rs.shotCount = 0;
		rs.nineTouched = false;
	}

	@Override
	public void updateBalls(GameState gameState, BallSprite[] ball) {
		// restore balls before start a new game
		TriangleRack.setupRack(ball);

		NineBallState rs = (NineBallState) gameState;
		rs.foul = false;
		rs.firstHit = -1;
		rs.hitCount = 0;
		rs.shotCount = 0;
		rs.nineTouched = false;
		rs.phase = 0;
		Arrays.fill(rs.consecutiveFouls, 0);
	}

	@Override
	public void clearBalls(GameState gameState) {
		NineBallState rs = (NineBallState) gameState;
		++rs.shotCount;
	}

	@Override
	public GameState getTable() {
		NineBallState state = new NineBallState(this);
		state.counts = new int[getFrameCount()];
		state.consecutiveFouls = new int[getFrameCount()];
		return state;
	}

	@Override
	public void setTable(GameState gameState) {
		// gameState.phase is GameState's field; rs.phase below is the subclass one, reset to 0 so
		// the next shot counts as the break.
		gameState.phase = 3;
		gameState.timer = 0;
		// random first player when sideLimit is 1
		gameState.currentPlayer = (sideLimit == 1) ? random.nextInt(2) : 0;
		gameState.lastPlayer = -1;
		gameState.ticks = 0;

		// clear playerflag
		Arrays.fill(gameState.counts, 0);
		// progress tracker
		gameState.paused = false;
		gameState.frames = 0;
		gameState.moves = 0;
		gameState.ticks = 0;
		gameState.delay = 0;
		gameState.pending = 0;
		gameState.nextPlayer = -1;
		NineBallState rs = (NineBallState) gameState;
		rs.foul = false;
		rs.firstHit = -1;
		rs.hitCount = 0;
		rs.shotCount = 0;
		rs.nineTouched = false;
		rs.phase = 0;
		Arrays.fill(rs.consecutiveFouls, 0);
	}
}
