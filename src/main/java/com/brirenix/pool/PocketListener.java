/*
 * Receives the ballId a PoolBall reports when a press ends over it.
 */
package com.brirenix.pool;

public interface PocketListener {
	public void onPocketed (int ballId);
}
