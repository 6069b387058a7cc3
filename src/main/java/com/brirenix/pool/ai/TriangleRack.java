/*
 * Builds a ten-ball rack: the cue ball at (-705, 0) and nine balls in a diamond taken from a
 * five-row triangle, then shuffles the inner balls each time a frame is racked. setupRack rewrites
 * the static array in place, so each shuffle starts from the previous one. Timing and scoring come
 * from TimedRules.
 */
package com.brirenix.pool.ai;

import com.brirenix.pool.ball.BallSprite;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.math.MathUtil;

import java.util.Random;

public final class TriangleRack extends TimedRules {
	
	/**
	 * Ten x,y pairs, all overwritten by the static block below.
	 */
	private static float[] rackPositions = {
		0, 0, -200, 0, 0, 200, 200, 0, 0, -200, -350, 0, 350, 0, -500, 0, 500, 0, -650, 0
	};

	static {
		rackPositions[0] = -705;
		rackPositions[1] = 0;
		
		float dx = 49.15f * MathUtil.cos(30) * 2;
		float dy = -49.15f * MathUtil.sin(30) * 2;
		
		int i = 2;
		
		for (int x = 0; x < 5; ++x)
		{
			for (int y = 0; y <= x; ++y)
			{
				// Row 3 drops its two end slots and row 4 keeps only its middle one, so the rows
				// hold 1, 2, 3, 2 and 1 balls, nine in all, filling pairs 1 to 9.
				if (x == 3 && (y == 0 || y == x)) continue;
				if (x == 4 && y != 2) continue;
				
				TriangleRack.rackPositions[i++] = 505 + x * dx + y * 0;
				TriangleRack.rackPositions[i++] = 0 + x * dy + 98.3f * y;
			}
		}
		
		// Fixed swap of pairs 5 and 9 before any shuffle.
		TriangleRack.swapPositions(5, 9);
	}
	
	private static void swapPositions(int i, int j)
	{
		float t = TriangleRack.rackPositions[i * 2];
		TriangleRack.rackPositions[i * 2] = TriangleRack.rackPositions[j * 2];
		TriangleRack.rackPositions[j * 2] = t;
		t = TriangleRack.rackPositions[i * 2 + 1];
		TriangleRack.rackPositions[i * 2 + 1] = TriangleRack.rackPositions[j * 2 + 1];
		TriangleRack.rackPositions[j * 2 + 1] = t;
	}
	
	static Random rackRandom;
	
	public static void setupRack(BallSprite[] ballSprites)
	{
		// ni lies in 2..i, so pairs 0, 1 and 9 keep their places and only pairs 2 to 8 are
		// shuffled.
		for (int i = 2; i <= 8; ++i)
		{
			int ni = TriangleRack.rackRandom.nextInt(i - 1) + 2; 
			
			if (i != ni) TriangleRack.swapPositions(i, ni);
		}
		
		for (int i = 0; i < ballSprites.length && i < TriangleRack.rackPositions.length; ++i)
		{
			ballSprites[i].offsetX = TriangleRack.rackPositions[i * 2];
			ballSprites[i].offsetY = TriangleRack.rackPositions[i * 2 + 1];
			ballSprites[i].reset();
			ballSprites[i].active = true;
			ballSprites[i].setVisible(true);
		}
	}
	
	/**
	 * Sets rackRandom; class initialization runs both static blocks before setupRack can be called
	 * from outside.
	 */
	static
	{
		TriangleRack.rackRandom = new Random();
	}
	
	@Override
	public final int getBallCount()
	{
		return 10;
	}
	
	@Override
	public final Texture getTexture(int index)
	{
		// Same mapping as in PoolRules: 0 is the table, and n is ball texture n - 1.
		if (index == 0) return this.tableTexture;
		else return this.ballTextures[index - 1];
	}
	
	@Override
	public final void setBalls(BallSprite[] ballSprites)
	{
		TriangleRack.setupRack(ballSprites);
	}
}
