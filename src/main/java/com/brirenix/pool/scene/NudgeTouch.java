package com.brirenix.pool.scene;

import com.privalor.basket.scene.TouchListener;

/**
 * The fine-aim bar: while it is held, each tick turns the aim by the scene's nudge.
 */
final class NudgeTouch implements TouchListener {
	private final GameScene scene;

	NudgeTouch(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		scene.aimAngle += scene.nudge;
		scene.updateAimGuide();
	}

	@Override
	public void onPress(int pointer, float x, float y) {
	}

	@Override
	public void onRelease(int pointer) {
	}

	@Override
	public void onCancel(int pointer) {
	}
}
