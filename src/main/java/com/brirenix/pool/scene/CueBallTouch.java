package com.brirenix.pool.scene;

import com.brirenix.pool.ball.BallSprite;
import com.privalor.basket.scene.TouchListener;

/**
 * Ball in hand: a pointer that took the cue ball drags it where the rules allow; let go on a free
 * spot, the ball is placed and aiming starts.
 */
final class CueBallTouch implements TouchListener {
	private final GameScene scene;

	CueBallTouch(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void onPress(int pointer, float x, float y) {
		onMove(pointer, x, y);
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		if (scene.touchedInside) {
			scene.activeBall.offsetX = (x - scene.table.translateX) / scene.table.scaleX;
			scene.activeBall.offsetY = (y - scene.table.translateY) / scene.table.scaleY;
			scene.round.placeBall(scene.table.shotState, scene.activeBall);
		}
	}

	@Override
	public void onRelease(int pointer) {
		BallSprite ball = scene.activeBall;
		if (scene.round.containsPoint(scene.table.balls, 0, ball.offsetX, ball.offsetY)) {
			scene.table.markReady();
			scene.updateAimGuide();
		}
	}

	@Override
	public void onCancel(int pointer) {
	}
}
