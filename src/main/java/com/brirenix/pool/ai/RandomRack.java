/*
 * Lays out a sixteen-ball rack: the cue ball on its spot and fifteen balls in a five-row triangle,
 * each coordinate slightly jittered, then shuffles and mirrors that layout each time a frame is
 * racked. Positions live in one static array of x,y pairs that setupRack rewrites in place, so
 * each call starts from the previous call's arrangement. Scoring, timing and phases come from
 * TimedRules.
 */
package com.brirenix.pool.ai;

import com.brirenix.pool.ball.BallDrawer;
import com.brirenix.pool.ball.BallSprite;
import com.privalor.basket.math.MathUtil;

public final class RandomRack extends TimedRules implements BallDrawer
{
	/**
	 * Seventeen x,y pairs; the static block overwrites pairs 0 to 15, and the values here only fix
	 * the size and the last pair.
	 */
	private static float[] rackPositions = {
		0, 0, -200, 0, 0, 200, 200, 0, 0, -200, -350, 0, 350, 0, -500, 0, 500, 0, -650, 0, 650, 0, -800, 0, 800, 0, -950, 0, 950, 0, -1100, 0, 1100, 0
	};

	static
	{
		RandomRack.rackPositions[0] = -705;
		RandomRack.rackPositions[1] = 0;
		
		float dx = 49.15f * MathUtil.cos(30) * 2;
		float dy = -49.15f * MathUtil.sin(30) * 2;
		
		int i = 2;
		
		// Rows 0 to 4 hold 1 to 5 balls, fifteen in all, filling pairs 1 to 15. Each coordinate
		// gets up to ±0.5 of random jitter, and balls in even rows move to lower x by their
		// distance from the row's middle slot.
		for (int x = 0; x < 5; ++x)
		{
			for (int y = 0; y <= x; ++y)
			{
				float dxx = 0.0f;
				
				if (x % 2 == 0) dxx = Math.abs(y - x / 2) * -1.0f;
				
				RandomRack.rackPositions[i++] = dxx + (505 + x * dx + y * 0 + PoolRules.random.nextFloat() * 1.0f - 0.5f);
				RandomRack.rackPositions[i++] = 0 + x * dy + 98.3f * y + PoolRules.random.nextFloat() * 1.0f - 0.5f;
			}
		}

		// Fixed swaps reorder the pairs before any shuffle.
		RandomRack.swapPositions(5, 8);
		RandomRack.swapPositions(2, 10);
		RandomRack.swapPositions(6, 11);
		RandomRack.swapPositions(7, 14);
	}
	
	private static void swapPositions(int i, int j)
	{
		float t = RandomRack.rackPositions[i * 2];
		RandomRack.rackPositions[i * 2] = RandomRack.rackPositions[j * 2];
		RandomRack.rackPositions[j * 2] = t;
		t = RandomRack.rackPositions[i * 2 + 1];
		RandomRack.rackPositions[i * 2 + 1] = RandomRack.rackPositions[j * 2 + 1];
		RandomRack.rackPositions[j * 2 + 1] = t;
	}
	
	public static void setupRack(BallSprite[] ballSprites)
	{
		// Negates every stored ball y, so the stored layout flips on each call.
		for (int i = 1; i <= 15; ++i)
		{
			RandomRack.rackPositions[i * 2 + 1] = -RandomRack.rackPositions[i * 2 + 1];
		}

		// Half the time pairs 1–7 trade places with pairs 9–15; pair 8 and the cue pair 0 never
		// move.
		if (PoolRules.random.nextBoolean())
		{
			for (int i = 1; i <= 7; ++i)
			{
				RandomRack.swapPositions(i, i + 8);
			}
		}

		// ni lies in 1..i, so each swap stays within 1–7 or within 9–15.
		for (int i = 1; i <= 7; ++i)
		{
			int ni = PoolRules.random.nextInt(i) + 1; 
			
			if (i != ni) RandomRack.swapPositions(i, ni);
			
			ni = PoolRules.random.nextInt(i) + 1; 
			
			if (i != ni) RandomRack.swapPositions(i + 8, ni + 8);
		}
		
		// Mirrors y on the sprites only; the stored array keeps its values.
		boolean shouldReverse = PoolRules.random.nextBoolean();

		for (int i = 0; i < ballSprites.length && i < RandomRack.rackPositions.length; ++i)
		{
			ballSprites[i].offsetX = RandomRack.rackPositions[i * 2];
			ballSprites[i].offsetY = RandomRack.rackPositions[i * 2 + 1];

			if (shouldReverse) ballSprites[i].offsetY = -ballSprites[i].offsetY;

			ballSprites[i].reset();
			ballSprites[i].active = true;
			ballSprites[i].setVisible(true);
		}
	}

	@Override
	public final int getBallCount()
	{
		return 16;
	}

	@Override
	public final void setBalls(BallSprite[] ballSprites)
	{
		RandomRack.setupRack(ballSprites);
	}
}
