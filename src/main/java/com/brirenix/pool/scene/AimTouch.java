package com.brirenix.pool.scene;

import com.privalor.basket.scene.TouchListener;

/**
 * The spin picker: the pointer's place on the spin disc (radius 100, at the scene centre) sets the
 * cue ball's spin; letting go closes the disc.
 */
final class AimTouch implements TouchListener {
	private final GameScene scene;

	AimTouch(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void onPress(int pointer, float x, float y) {
		scene.selectedIndex = pointer;
		onMove(pointer, x, y);
	}

	@Override
	public void onMove(int pointer, float x, float y) {
		float ox = (x - scene.width * 0.5f) / 100, oy = (y - scene.height * 0.5f) / 100;
		float length = (float) Math.sqrt(ox * ox + oy * oy);
		if (length > 1) {
			ox /= length;
			oy /= length;
		}
		scene.aimX = ox;
		scene.aimY = oy;
		scene.spinAim.setPosition(ox * 100, oy * 100);
	}

	@Override
	public void onRelease(int pointer) {
		scene.spinBg.setVisible(false);
		scene.spinAim.setVisible(false);
		scene.selectedIndex = -1;
	}

	@Override
	public void onCancel(int pointer) {
		scene.selectedIndex = -1;
	}
}
