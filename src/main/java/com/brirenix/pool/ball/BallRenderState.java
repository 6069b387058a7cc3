/*
 * Sprite subclass that only passes its texture to the Sprite constructor.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.resource.Texture;
import com.privalor.basket.entity.Sprite;

public final class BallRenderState extends Sprite {
	public BallRenderState (Texture texture) {
		super(texture);
	}
}
