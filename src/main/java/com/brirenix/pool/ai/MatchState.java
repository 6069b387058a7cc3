/*
 * Holds per-match counters, flags and ball ids on top of GameState, and keeps a private reference
 * to the rules object given to the constructor.
 */
package com.brirenix.pool.ai;

import com.brirenix.pool.ball.GameState;

/**
 * MatchState - 一局比赛的状态
 */
public final class MatchState extends GameState {

	public int[] ballIds;
	public int turns;
	public int shotsTaken;
	public int score;
	public int fouls;
	public boolean gameOver;
	private EightBallRules game;

	public int shotCount;
	public boolean breakShot;

	public MatchState(EightBallRules eightBallRules) {
		super();
		game = eightBallRules;
	}

}
