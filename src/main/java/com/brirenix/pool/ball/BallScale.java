/*
 * A Line that also carries a spin value.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.entity.Line;

public final class BallScale extends Line {
	public float spin;
}
