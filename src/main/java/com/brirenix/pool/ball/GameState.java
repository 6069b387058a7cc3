package com.brirenix.pool.ball;

/**
 * The state of one game on the table, shared by the simulation, the rules and the scene. The rule
 * sets make it (getTable) and fill it (setTable); MatchState and NineBallState add their own fields.
 */
public class GameState {
	/**
	 * 1 aiming, 2 balls rolling, 3 cue ball being placed, 4 game over.
	 */
	public int phase;
	public int currentPlayer;
	public int winner;
	/**
	 * the player who gets the next turn after a foul, or -1 when there was none.
	 */
	public int nextPlayer = -1;
	public int[] scores = new int[1];
	/**
	 * whether the clocks run.
	 */
	public boolean cueReady;
	/**
	 * milliseconds since the timed rules last read it; the simulation advances it with totalElapsed.
	 */
	public int timer;
	public int totalElapsed;
	public int timeLeft;
	public int combo;
	public int idleFrames;
	public int level;
	public int shotIndex;
	public int lastHit;
	public int lastPocket;
	public int lastShot;
	public int lastPlayer;
	public int[] counts;
	public boolean paused;
	public int frames;
	public int moves;
	public int ticks;
	public int delay;
	public int pending;
}
