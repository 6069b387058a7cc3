/*
 * Holds one ball's frame snapshot: model matrix, orientation and color, filled by acceptSnapshot.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;

final class BallDrawState {
	Matrix modelMatrix = new Matrix();

	Quaternion orientation = new Quaternion();

	float red, blue, green, alpha;
}
