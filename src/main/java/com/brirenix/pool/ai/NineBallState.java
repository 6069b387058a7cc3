package com.brirenix.pool.ai;

import com.brirenix.pool.ball.GameState;

/**
 * Per-shot rule flags for a nine-ball game; the counters are cleared by NineBallRules after each
 * shot that does not pot the nine ball.
 */
public final class NineBallState extends GameState {
	public int[] consecutiveFouls; // number of fouls in a row, per player
	public int firstHit; // first ball touched in this shot, -1 if none
	public int hitCount; // number of balls potted in this shot
	public boolean nineTouched; // whether 9 ball is potted in this shot
	public int phase; // 0 before the break shot, 1 afterwards
	public int shotCount;
	public boolean foul; // whether current player commits a foul
	private NineBallRules rules;

	public NineBallState(NineBallRules rules) {
		this.rules = rules;
	}
}
