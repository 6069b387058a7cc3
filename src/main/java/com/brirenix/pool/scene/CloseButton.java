package com.brirenix.pool.scene;

import com.privalor.basket.entity.Sprite;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.TouchListener;

/**
 * The power slider beside the table: bound at its edge, the pointer's distance along it sets the
 * scene's power, and letting go strikes.
 */
final class CloseButton extends Sprite implements TouchListener {
	/**
	 * the power of a pull along the whole slider, in table units per second.
	 */
	static final float MAX_POWER = 3000;
	private final GameScene scene;

	CloseButton(Texture texture, GameScene scene) {
		super(texture);
		this.scene = scene;
	}

	final boolean containsPoint(float x, float y) {
		return isVisible() && Math.abs(x - getPosX()) < getWidth() / 2 && Math.abs(y - getPosY()) < getHeight() / 2;
	}

	@Override
	public void onPress(int pointer, float dx, float dy) {
		onMove(pointer, dx, dy);
	}

	@Override
	public void onMove(int pointer, float dx, float dy) {
		scene.power = Math.max(0, Math.min(1, dy / getHeight())) * MAX_POWER;
	}

	@Override
	public void onRelease(int pointer) {
		if (scene.power > 0) {
			scene.applyAim();
		}
	}

	@Override
	public void onCancel(int pointer) {
	}
}
