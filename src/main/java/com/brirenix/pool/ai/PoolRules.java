/*
 * Holds the table's fixed geometry and loads the table, ball and decoration textures for a
 * BallDrawer. Cushion segments are stored as x1,y1,x2,y2 groups of four, and pockets as x,y,radius
 * groups of three. Many game-flow methods here are empty or return defaults and are overridden by
 * TimedRules. respawnBall and containsPoint check clearance against every other active sprite, so
 * both depend on the active flags and offsets set elsewhere. The static cueBallInHand flag and the
 * mode field are shared state that subclasses read when placing the cue ball and scoring.
 */
package com.brirenix.pool.ai;

import android.util.Log;

import com.brirenix.pool.BodyCache;
import com.brirenix.pool.R;
import com.brirenix.pool.ball.BallDrawer;
import com.brirenix.pool.ball.BallMotion;
import com.brirenix.pool.ball.BallRenderState;
import com.brirenix.pool.ball.BallScale;
import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.GameState;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.math.MathUtil;

import java.util.Random;

public class PoolRules implements BallDrawer {

	/**
	 * Shared by every instance; when true, TimedRules puts the cue ball back at a fixed spot and
	 * leaves the cue not ready.
	 */
	public static boolean cueBallInHand = false;

	/**
	 * Ten segments of four floats each; setBallScales and getTotalCount both read it in groups of
	 * four.
	 */
	private static float[] cushionBounds = {
		-1305, -665, 1305, -665, -1305, -665, -1305, 665, 1305, -665, 1305, 665,
		-1305, 665, 1305, 665, -1225, 520, -1225, -490, -1120, -605, -100, -605,
		100, -605, 1120, -605, 1217, 520, 1217, -500, -1120, 625, -100, 625, 100, 625, 1120, 625
	};

	/**
	 * Six pockets as centre x, centre y, radius; containsPoint, setRenderStates and getActiveCount
	 * read it in groups of three.
	 */
	private static float[] pocketPositions = {
		0, -628, 80, -1220, -600, 70, 1220, -600, 70, 0, 650, 80, -1230, 630, 70, 1220, 630, 70
	};

	static Random random = new Random();

	Texture tableTexture;
	Texture[] ballTextures;
	private Texture shadowTexture;
	private Texture cushionTexture;
	private Texture pocketTexture;

	/**
	 * TimedRules uses this as the row of its time-limit table and as an extra left shift on
	 * scores, so it must stay within that table's three rows.
	 */
	public int mode;

	public PoolRules()
	{
		this.mode = 0;

		// Every texture comes from BodyCache, so the cache must be usable before construction.
		this.tableTexture = BodyCache.get(R.drawable.body_billiard_table);

		int[] ballResIds = new int[] {
			R.drawable.body_billiard_ball_1,
			R.drawable.body_billiard_ball_2,
			R.drawable.body_billiard_ball_3,
			R.drawable.body_billiard_ball_4,
			R.drawable.body_billiard_ball_5,
			R.drawable.body_billiard_ball_6,
			R.drawable.body_billiard_ball_7,
			R.drawable.body_billiard_ball_8,
			R.drawable.body_billiard_ball_9,
			R.drawable.body_billiard_ball_10,
			R.drawable.body_billiard_ball_11,
			R.drawable.body_billiard_ball_12,
			R.drawable.body_billiard_ball_13,
			R.drawable.body_billiard_ball_14,
			R.drawable.body_billiard_ball_15,
		};

		this.ballTextures = new Texture[ballResIds.length];

		// ballTextures[i] holds ball i + 1, which getTexture relies on.
		for (int i = 0; i < this.ballTextures.length; ++i)
		{
			this.ballTextures[i] = BodyCache.get(ballResIds[i]);
		}

		this.shadowTexture = BodyCache.get(R.drawable.body_billiard_shadow);
		this.cushionTexture = BodyCache.get(R.drawable.body_billiard_cushion);
		this.pocketTexture = BodyCache.get(R.drawable.body_billiard_pocket);
	}

	/**
	 * Several defaults below return zero, null or false, or do nothing; TimedRules and the rack
	 * classes override some of them.
	 */
	@Override
	public int getBallCount() {

		return 0;
	}

	@Override
	public BallMotion getMotion() {

		return null;
	}

	@Override
	public int getFrameCount() {

		return 0;
	}

	/**
	 * Index 0 is the table; index n maps to ballTextures[n - 1], so valid indices run from 0 to
	 * 15.
	 */
	@Override
	public Texture getTexture(int index) {

		if (index == 0)
		{
			return this.tableTexture;
		}
		else
		{
			return this.ballTextures[index - 1];
		}
	}

	// Puts the ball back on the center line, as close to foulPosition as other balls allow.
	public static void respawnBall(BallSprite[] ballSprites, int placeIndex, float foulPosition, boolean fixedPos)
	{
		BallSprite placed = ballSprites[placeIndex];

		// Clears the sprite's state before reuse and marks it active, so later clearance checks
		// count it.
		placed.reset();
		placed.setVisible(true);
		placed.active = true;

		if (!fixedPos)
		{
			int j;

			// 9082.091 is 95.3 squared; any other active ball nearer than that to (foulPosition,
			// 0) ends the loop early.
			for (j = 0; j < ballSprites.length; ++j)
			{
				if (j == placeIndex) continue;
				if (ballSprites[j].active) {
					float dx = ballSprites[j].offsetX - foulPosition;
					float dy = ballSprites[j].offsetY - 0.0f;
					if (dx * dx + dy * dy < 9082.091f) break;
				}
			}

			// The loop ran to the end with no break, so the spot on the center line at
			// foulPosition is clear.
			if (j >= ballSprites.length)
			{
				placed.offsetX = foulPosition;
				placed.offsetY = 0.0f;
			}
			else
			{
				// Tries the two center-line points at exactly the clearance distance from each
				// active ball and keeps the clear one nearest foulPosition.
				boolean positionSet = false;
				float bestPosition = foulPosition;
				float bestDistance = 0;
				float dy;

				for (j = 0; j < ballSprites.length; ++j)
				{
					if (j == placeIndex) continue;

					if (!ballSprites[j].active) continue;

					// For each active ball, the two center-line points exactly 95.3 away lie at
					// offsetX ± sqrt(9082.091 - dy²). Example: a ball at (0, 50) gives
					// sqrt(9082.091 - 2500) ≈ 81.1, so the candidates are x ≈ 81.1 and x ≈ -81.1.
					dy = ballSprites[j].offsetY - 0.0f;

					float dx = 9082.091f - dy * dy;

					// A ball more than 95.3 off the center line cannot block it, so it yields no
					// candidate.
					if (dx < 0.0f) continue;

					dx = MathUtil.sqrt(dx);

					placed.offsetX = ballSprites[j].offsetX + dx;
					placed.offsetY = 0.0f;

					float dist = Math.abs(placed.offsetX - foulPosition);

					// The limits are the cushion rectangle inset by 47.15 on each side (1217 -
					// 47.15 and -1225 + 47.15). A candidate is tested only if it is nearer to
					// foulPosition than the best one so far.
					if (placed.offsetX <= 1169.85f && placed.offsetX >= -1177.85f && (!positionSet || dist < bestDistance))
					{
						int k = 0;

						// Ball j is skipped because, by construction, the candidate sits exactly
						// at the clearance distance from it.
						for (; k < ballSprites.length; ++k)
						{
							if (k == placeIndex || k == j) continue;
							if (ballSprites[k].active) {
								dy = ballSprites[k].offsetX - placed.offsetX;
								float dz = ballSprites[k].offsetY - placed.offsetY;

								if (dy * dy + dz * dz < 9082.091f) break;
							}
						}

						if (k >= ballSprites.length)
						{
							Log.d("Pool", "I'm here! ddr = " + dist);

							positionSet = true;
							bestPosition = placed.offsetX;
							bestDistance = dist;
							dy = placed.offsetY;
						}
					}

					// Same test for the candidate on the other side of ball j.
					placed.offsetX = ballSprites[j].offsetX - dx;
					dist = Math.abs(placed.offsetX - foulPosition);

					if (placed.offsetX <= 1169.85f && placed.offsetX >= -1177.85f && (!positionSet || dist < bestDistance))
					{
						int k = 0;

						for (; k < ballSprites.length; ++k)
						{
							if (k == placeIndex || k == j) continue;
							if (ballSprites[k].active)
							{
								dy = ballSprites[k].offsetX - placed.offsetX;
								float dz = ballSprites[k].offsetY - placed.offsetY;

								if (dy * dy + dz * dz < 9082.091f) break;
							}
						}

						if (k >= ballSprites.length)
						{
							Log.d("Pool", "I'm here! ddr = " + dist);

							positionSet = true;
							bestPosition = placed.offsetX;
							bestDistance = dist;
							dy = placed.offsetY;
						}
					}
				}

				// If no candidate was clear, bestPosition is still foulPosition, so the ball may
				// end up overlapping another.
				placed.offsetX = bestPosition;
				placed.offsetY = 0.0f;
			}
		}
		else
		{
			// With fixedPos the spot is used as given, with no check against other balls.
			placed.offsetX = foulPosition;
			placed.offsetY = 0.0f;
		}
	}

	@Override
	public int getColor(int index) {

		return 0;
	}

	@Override
	public GameState getTable() {

		return new GameState();
	}

	@Override
	public void setTable(GameState table) {

	}

	@Override
	public void setBalls(BallSprite[] ballSprites) {

	}

	@Override
	public void updateBalls(GameState table, BallSprite[] ballSprites) {

	}

	@Override
	public void collectBalls(GameState table, int first, int second, BallSprite[] ballSprites) {

	}

	@Override
	public void clearBalls(GameState table) {

	}

	@Override
	public void resetTable(GameState table) {

	}

	@Override
	public void placeBall(GameState table, BallSprite placed) {

	}

	@Override
	public void placeBalls(GameState table, BallSprite[] ballSprites) {

	}

	@Override
	public void shakeTable(GameState table) {

	}

	@Override
	public boolean isSettled(GameState table) {

		return false;
	}

	/**
	 * The parameter named radius is the index of the ball being placed: it is skipped in the
	 * overlap test, and its own radius is used in the pocket test. The point must lie at least
	 * 47.15 inside the cushion rectangle and at least 94.3 (8892.49 is its square) from every
	 * other active ball.
	 */
	@Override
	public final boolean containsPoint(BallSprite[] ballSprites, int radius, float x, float y) {

		if (!(x - 47.15f < -1225.0f) && !(x + 47.15f > 1217.0f) && !(y - 47.15f < -605.0f) && !(y + 47.15f > 625.0f))
		{
			for (int j = 0; j < ballSprites.length; ++j)
			{
				if (j == radius) continue;

				if (ballSprites[j].active) {
					float dx = ballSprites[j].offsetX - x;
					float dy = ballSprites[j].offsetY - y;

					// Example: a ball 90 away gives 8100 < 8892.49, so the spot is rejected.
					if (8892.49f > dx * dx + dy * dy) return false;
				}
			}

			for (int j = 0; j < PoolRules.pocketPositions.length / 3; ++j)
			{
				float dx = x - PoolRules.pocketPositions[j * 3];
				float dy = y - PoolRules.pocketPositions[j * 3 + 1];

				// A ball that would overlap a pocket is not placed there.
				float reach = ballSprites[radius].radius + PoolRules.pocketPositions[j * 3 + 2];
				if (dx * dx + dy * dy < reach * reach) return false;
			}

			return true;
		}
		return false;
	}

	@Override
	public boolean isPocketed(GameState table, int pocketed, BallSprite[] ballSprites) {

		return false;
	}

	@Override
	public boolean isHitting(GameState table, BallSprite[] ballSprites, int hit) {

		// Any nonzero hit counts as a hit.
		if (hit != 0) return true;
		return false;
	}

	@Override
	public final void setBallScales(BallScale[] ballScales) {

		// The caller's array must have at most ten entries; entry i takes segment i from
		// cushionBounds and gets a spin of 1200.
		for(int i=0; i<ballScales.length; ++i){
			ballScales[i].setCoords(PoolRules.cushionBounds[i*4], PoolRules.cushionBounds[i*4+1], PoolRules.cushionBounds[i*4+2], PoolRules.cushionBounds[i*4+3]);
			ballScales[i].spin=50*24;
		}
	}

	@Override
	public final void setRenderStates(BallRenderState[] renderStates) {

		// Each render state is centred on a pocket and sized to its diameter, twice the stored
		// radius; at most six entries.
		for(int i=0; i<renderStates.length; ++i){
			renderStates[i].setPosition(PoolRules.pocketPositions[i*3], PoolRules.pocketPositions[i*3+1]);
			renderStates[i].setSize(PoolRules.pocketPositions[i*3+2]*2, PoolRules.pocketPositions[i*3+2]*2);
		}
	}

	@Override
	public final int getTotalCount() {

		return PoolRules.cushionBounds.length / 4;
	}

	@Override
	public final int getActiveCount() {

		return PoolRules.pocketPositions.length / 3;
	}

	@Override
	public final Texture getMainTexture() {

		return this.shadowTexture;
	}

	@Override
	public final Texture getShadowTexture() {

		return this.cushionTexture;
	}

	@Override
	public final Texture getSpriteTexture() {

		return this.pocketTexture;
	}
}
