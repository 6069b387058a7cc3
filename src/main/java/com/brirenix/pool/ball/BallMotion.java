/*
 * Declares position, size and collision steps over a GameState and ball array.
 */
package com.brirenix.pool.ball;

public interface BallMotion {

	float getX ();

	void collide (GameState physics, BallSprite[] balls);

	float getY ();

	void resolveCollision (GameState physics, BallSprite[] balls);

	float getWidth ();

	float getHeight ();

}
