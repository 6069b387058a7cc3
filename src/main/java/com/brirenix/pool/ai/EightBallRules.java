/*
 * Eight-ball rules, kept in a MatchState whose shotCount marks the stage: 0 before the break, 1
 * open table, 2 or 3 once groups are set. During a shot, collectBalls records the first contact,
 * isPocketed tallies each potted ball and clearBalls bumps score. placeBalls then settles fouls,
 * win or loss, group assignment and turn change, and clears the per-shot fields. isHitting is the
 * one legality test shared by these hooks and the AI.
 */
package com.brirenix.pool.ai;

import android.util.Log;

import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.GameState;

import java.util.Arrays;

/** 八球规则 */
public final class EightBallRules extends ShotPlanner {
	@Override
	public int getBallCount() {
		// There are 16 balls in 8-Ball, including the cue ball
		return 16;
	}

	@Override
	protected boolean canStrike(GameState gameState) {
		MatchState rs = (MatchState) gameState;
		// True only in stage 0, before the break.
		return rs.shotCount == 0;
	}

	@Override
	public void collectBalls(GameState gameState, int ballPotted,
			int ballPotted2, BallSprite[] ball) {
		// When both balls are nonzero the call is ignored; otherwise the nonzero one, or 0, is
		// taken as the contact.
		if (ballPotted != 0 && ballPotted2 != 0)
			return;

		MatchState rs = (MatchState) gameState;
		int firstBall = ballPotted != 0 ? ballPotted : ballPotted2;

		// Only the first contact is kept, since shotsTaken is -1 until set. An illegal first
		// contact sets breakShot, which placeBalls treats as a foul.
		if (rs.shotsTaken > 0)
			return;
		rs.shotsTaken = firstBall;
		if (!isHitting(gameState, ball, firstBall))
			rs.breakShot = true;
	}

	@Override
	public void placeBall(GameState gameState, BallSprite ball) {
		MatchState rs = (MatchState) gameState;
		// In stage 0 the cue ball is held to x in [-1225, -612.5]; afterward it may go anywhere in
		// x [-1225, 1217], y [-605, 625].
		if (rs.shotCount == 0) {
			if (ball.offsetX < -1225f)
				ball.offsetX = -1225f;

			if (ball.offsetX > -612.5f)
				ball.offsetX = -612.5f;

			if (ball.offsetY < -605f)
				ball.offsetY = -605f;

			if (ball.offsetY > 625f)
				ball.offsetY = 625f;
		} else {
			if (ball.offsetX < -1225f)
				ball.offsetX = -1225f;

			if (ball.offsetX > 1217f)
				ball.offsetX = 1217f;

			if (ball.offsetY < -605f)
				ball.offsetY = -605f;

			if (ball.offsetY > 625f)
				ball.offsetY = 625f;
		}
	}

	@Override
	public boolean isSettled(GameState gameState) {
		MatchState rs = (MatchState) gameState;
		// False during stages 0 and 1.
		return rs.shotCount != 0 && rs.shotCount != 1;
	}

	@Override
	public boolean isPocketed(GameState gameState, int pot,
			BallSprite[] ball) {
		MatchState rs = (MatchState) gameState;
		// A pocketed ball 0 sets breakShot and counts as no legal pot.
		if (pot == 0) {
			rs.breakShot = true;
			return false;
		}

		// Keeps the number of the first ball potted this shot; placeBalls uses it to pick groups.
		if (rs.fouls < 0)
			rs.fouls = pot;

		boolean match = false;
		if (isHitting(gameState, ball, pot)) {
			match = true;
			++rs.turns;
		}

		// The 8 ends the frame whenever it drops; potting it illegally also sets breakShot, which
		// makes it a loss.
		if (pot == 8) {
			if (!isHitting(gameState, ball, 8)) {
				rs.breakShot = true;
			}

			rs.gameOver = true;
		}

		return match;
	}

	@Override
	public boolean isHitting(GameState gameState,
			BallSprite[] ball, int pot) {
		MatchState rs = (MatchState) gameState;

		// pot is your type
		boolean yourColor = false;

		// Stage 0 accepts any object ball; stage 1 also accepts any, except the 8, which is legal
		// only after 1-7 and 9-15 are all gone.
		switch (rs.shotCount) {
			case 0: // opening stage
				return pot != 0;
			case 1: // first potting to decide group, no foul, any color goes.
				if (pot == 8) {
					for (int i = 1; i <= 15; ++i) {
						if (i == 8)
							continue;
						if (ball[i].active)
							return false;
					}
					return true;
				}
				// no ball potted
				return pot != 0;
			case 2:
				// Stage 2 gives player 0 balls 1-7 and stage 3 gives them to player 1; the other
				// player, and any other stage, gets 9-15.
				yourColor = (rs.currentPlayer == 0);
				break;
			case 3:
				yourColor = (rs.currentPlayer == 1);
				break;
		}

		// potting 8 ball.
		if (pot == 8) {
			// The own group runs from firstball to firstball+6, i.e. 1-7 or 9-15; the 8 is legal
			// only once all of them are inactive.
			int firstball = yourColor ? 1 : 9;
			int endball = firstball + 7;
			for (int i = firstball; i < endball; ++i) {
				if (ball[i].active == false)
					continue;
				else
					return false;
			}
			return pot != 0;
		}

		return yourColor ? (pot > 0 && pot <= 7) : (pot >= 9 && pot <= 15);
	}

	@Override
	public void setBalls(BallSprite[] ball) {
		RandomRack.setupRack(ball);
	}

	@Override
	public void placeBalls(GameState gameState, BallSprite[] ball) {
		MatchState rs = (MatchState) gameState;
		// outside of the table
		for (int i = 0; i < ball.length; ++i) {
			// Any ball left outside the table bounds is taken out of play.
			if (ball[i].offsetX < -1225f
					|| ball[i].offsetX > 1217f
					|| ball[i].offsetY < -605f
					|| ball[i].offsetY > 625f) {
				ball[i].active = false;
				ball[i].setVisible(false);
			}
		}

		rs.phase = 1;

		boolean openingShot = false;
		// # opening stage started
		if (rs.shotCount == 0) {
			openingShot = true;
			// On the break, no legal pot while score is below 3 sets breakShot.
			if (rs.turns == 0 && rs.score < 3)
				rs.breakShot = true;

			// abnormal shot, reset opening stage
			if (ball[8].active == false) {
				Log.d("Pool", "Ball8 not available, reset balls.");
				// Losing the 8 on the break re-racks and clears the shot's fields without changing
				// turn.
				RandomRack.setupRack(ball);

				rs.breakShot = false;
				rs.shotsTaken = -1;
				rs.fouls = -1;
				rs.turns = 0;
				rs.score = 0;

				rs.gameOver = false;
				return;
			}

			// A break without breakShot opens the table.
			if (rs.breakShot == false)
				rs.shotCount = 1;
		}

		if (rs.gameOver) {
			// It is a loss if the 8 dropped together with another legal ball (turns above 1) or on
			// a foul; otherwise it is a win.
			if (rs.turns > 1) {
				rs.nextPlayer = rs.currentPlayer;
				this.recordLoss(rs);
			} else if (rs.breakShot) {
				rs.nextPlayer = rs.currentPlayer;
				this.recordLoss(rs);
			} else {
				// success potting 8-ball, then win.
				this.recordWin(rs);
			}
			return;
		}

		// ==========
		if (ball[8].active == false) {
			rs.nextPlayer = rs.currentPlayer;
			// 8-ball off the table: current player loses
			this.recordLoss(rs);
			return;
		}

		// Match started
		if (openingShot == false && rs.shotCount == 1 && rs.turns > 0
				&& rs.breakShot == false) {
			// Groups are set after a clean, legally potting shot on an already open table. For
			// example, player 0 whose first pot is 11 starts at 2, is swapped to 3 (5-2), and so
			// player 1 owns 1-7.
			int decision = rs.currentPlayer == 0 ? 2 : 3;
			Log.d("Pool", "rs.currentPlayer=" + rs.currentPlayer
					+ ", rs.firstpot=" + rs.fouls);

			if (rs.fouls > 8)
				decision = 5 - decision; // swap 2/3 position

			Log.d("Pool", "Camp decided, "
					+ (decision == 2 ? "player" : "ai") + " pot color balls");
			rs.shotCount = decision;
		}

		// No legal pot with zero score, or no contact at all, also counts as a foul.
		if (rs.turns == 0 && rs.score == 0)
			rs.breakShot = true;
		if (rs.shotsTaken == -1)
			rs.breakShot = true;

		if (rs.breakShot) {
			rs.nextPlayer = rs.currentPlayer;
			// Counts consecutive fouls per player; a clean shot resets it.
			++rs.ballIds[rs.currentPlayer];
			if (rs.ballIds[rs.currentPlayer] >= 3) {
				// nothing is done yet after three fouls in a row
			}
		} else {
			rs.ballIds[rs.currentPlayer] = 0;
		}

		if (ball[0].active == false) {
			// reset the cue ball
			respawnBall(ball, 0, -705f, true);
			// A cue ball off the table is respawned, and the shot always counts as a foul.
			rs.breakShot = true;
		}

		if (rs.breakShot) {
			// foul
			Log.d("Pool", "Player fouled!");
			// A foul sets phase 3 and passes the turn; a shot without a legal pot just passes it;
			// a legal pot keeps the shooter.
			rs.phase = 3;
			switchTurn(rs);
		} else if (rs.turns == 0) {
			// next player
			switchTurn(rs);
		}

		// reset all flags
		rs.breakShot = false;
		// Per-shot fields return to their no-shot values, with -1 meaning none for shotsTaken and
		// fouls.
		rs.shotsTaken = -1;
		rs.fouls = -1;
		rs.turns = 0;
		rs.score = 0;

		rs.gameOver = false;
	}

	@Override
	public void updateBalls(GameState gameState, BallSprite[] ball) {
		// restore balls before start a new game
		RandomRack.setupRack(ball);

		MatchState rs = (MatchState) gameState;
		rs.shotCount = 0;
		rs.breakShot = false;
		rs.shotsTaken = -1;
		rs.fouls = -1;
		rs.turns = 0;
		rs.score = 0;
		rs.gameOver = false;
		Arrays.fill(rs.ballIds, 0);
	}

	@Override
	public void clearBalls(GameState gameState) {
		MatchState rs = (MatchState) gameState;
		// Counts clearBalls calls during the current shot; placeBalls resets it.
		++rs.score;
	}

	@Override
	public GameState getTable() {
		MatchState state = new MatchState(this);
		// Per-player arrays, sized by getFrameCount.
		state.counts = new int[getFrameCount()];
		state.ballIds = new int[getFrameCount()];
		return state;
	}

	@Override
	public void setTable(GameState gameState) {
		// Eight ball starts in phase 1 with shotCount 0, so the first shot is treated as the
		// break.
		gameState.phase = 1;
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
		MatchState rs = (MatchState) gameState;
		rs.shotCount = 0;
		rs.breakShot = false;
		rs.shotsTaken = -1;
		rs.fouls = -1;
		rs.turns = 0;
		rs.score = 0;
		rs.gameOver = false;
		Arrays.fill(rs.ballIds, 0);
	}
}
