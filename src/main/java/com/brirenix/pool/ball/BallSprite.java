/*
 * A ball with motion, spin and particle fields on top of BallDrawable. onTick fades an inactive
 * ball to black and hides it, and keeps its main and shadow particles on the ball's offset while
 * animating the main particle's size and alpha; reset clears motion and color.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.resource.Texture;
import com.privalor.basket.particle.ParticleVertex;

public final class BallSprite extends BallDrawable {
	long remainingTime;
	public boolean active = true;

	public float rollX;

	public float sideSpin;

	public float rollY;

	public float velocityY;

	public float velocityX;

	public BallRenderState renderState;

	public ParticleVertex startParticle;

	public ParticleVertex endParticle;

	public ParticleVertex mainParticle;

	public ParticleVertex shadowParticle;

	public int index;

	public BallSprite (Texture texture) {
		super(texture);
	}

	@Override
	public final void onTick (long interval) {
		// Brightness is remainingTime / 500, so 250 ms left gives 0.5 on all channels; the ball
		// hides once the time drops below 0.
		if (!active && isVisible()) {
			remainingTime -= interval;
			if (remainingTime < 0) {
				setVisible(false);
			} else {
				float l = remainingTime / 500.0f;
				red = l;
				blue = l;
				green = l;
			}
		}

		if (mainParticle != null && shadowParticle != null) {
			shadowParticle.posX = mainParticle.posX = offsetX;
			shadowParticle.posY = mainParticle.posY = offsetY;

			// While alpha is negative the main particle shrinks by 0.06 per ms and, at width 0,
			// resets to width 4×radius and alpha 0. It then shrinks 0.13 per ms while raising
			// alpha 0.0008 per ms, so a 16 ms tick removes about 2.08 width; at width 2×radius
			// alpha falls 0.013 per tick.
			shadowParticle.alpha = 0;
			if (mainParticle.alpha < 0) {
				if (mainParticle.width > 0) {
					mainParticle.width = mainParticle.height = mainParticle.width - interval * 0.06f;
				} else {
					mainParticle.width = mainParticle.height = radius * 4;
					mainParticle.alpha = 0;
				}
			} else {
				if (mainParticle.width <= radius * 2) {
					mainParticle.alpha -= 0.013f;
				} else {
					mainParticle.width = mainParticle.height = mainParticle.width - interval * 0.13f;
					mainParticle.alpha += interval * 0.0008f;
				}
			}
		}
	}

	public final void reset () {
		sideSpin = rollY = rollX = velocityY = velocityX = 0;
		blue = green = red = 1.0f;
		renderState = null;
	}
}
