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
	public void onFling(int pointer, float x, float y) {
		scene.aimAngle += scene.nudge;
		scene.updateAimGuide();
	}

	@Override
	public void onScroll(int pointer, float x, float y) {
	}

	@Override
	public void onDown(int pointer) {
	}

	@Override
	public void onUp(int pointer) {
	}
}
