package com.brirenix.pool.scene;

import com.privalor.basket.entity.Line;
import com.privalor.basket.resource.Texture;

/**
 * The guide line from the cue ball to where the aimed shot first hits.
 */
final class AimGuide extends Line {
	AimGuide(Texture texture) {
	}

	void setLine(float x1, float y1, float x2, float y2) {
		setCoords(x1, y1, x2, y2);
	}
}
