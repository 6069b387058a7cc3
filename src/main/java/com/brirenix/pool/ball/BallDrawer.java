/*
 * Declares what a ball-set controller offers: ball counts and textures, placing, collecting,
 * updating and testing arrays of BallSprite against a GameState (settled, pocketed, hitting, point
 * containment), handing over scales and render states, and access to the table, textures and a
 * BallMotion.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.resource.Texture;

public interface BallDrawer {

	int getBallCount();

	Texture getTexture(int pos);

	void collectBalls(GameState params, int start, int num, BallSprite[] balls);

	void placeBall(GameState params, BallSprite ball);

	void placeBalls(GameState params, BallSprite[] balls);
	
	void setBallScales(BallScale[] balls);

	void setRenderStates(BallRenderState[] targetStates);
	
	void setBalls(BallSprite[] balls);
	
	boolean isSettled(GameState parameters);

	boolean isPocketed(GameState parameters, int ballId, BallSprite[] balls);

	boolean isHitting(GameState params, BallSprite[] balls, int id);

	boolean containsPoint(BallSprite[] balls, int id, float x, float y);

	int getColor(int id);

	GameState getTable();

	void setTable(GameState tablePhysics);

	void updateBalls(GameState parameters, BallSprite[] balls);

	Texture getMainTexture();

	void clearBalls(GameState parameters);

	Texture getShadowTexture();

	Texture getSpriteTexture();

	void resetTable(GameState params);

	int getTotalCount();

	void shakeTable(GameState parameters);
	
	int getActiveCount();

	int getFrameCount();

	BallMotion getMotion();

}
