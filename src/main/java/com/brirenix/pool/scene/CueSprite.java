package com.brirenix.pool.scene;

import com.privalor.basket.entity.Sprite;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.scene.TouchListener;

/**
 * The cue: drawn along the aim angle, length units behind the point it is placed at (the cue ball).
 * Bound to a pointer at the cue ball, it turns the aim toward the pointer.
 */
final class CueSprite extends Sprite implements TouchListener {
	float length;
	int ballIndex = -1;
	private final GameScene scene;
	private float drawnBack;

	CueSprite(Texture texture, GameScene scene) {
		super(texture);
		this.scene = scene;
	}

	@Override
	protected boolean acceptSnapshot(Scene engine, Object state) {
		float x = posX, y = posY;
		float back = length + width * 0.5f;
		posX = x - MathUtil.cos(rotation) * back;
		posY = y - MathUtil.sin(rotation) * back;
		if (back != drawnBack) {
			drawnBack = back;
			advanceState();
		}
		boolean accepted = super.acceptSnapshot(engine, state);
		posX = x;
		posY = y;
		return accepted;
	}

	private void aimAt(float dx, float dy) {
		if (dx != 0 || dy != 0) {
			scene.aimAngle = MathUtil.atan2(dy, dx);
			scene.updateAimGuide();
		}
	}

	@Override
	public void onPress(int pointer, float dx, float dy) {
		ballIndex = 0;
		aimAt(dx, dy);
	}

	@Override
	public void onMove(int pointer, float dx, float dy) {
		aimAt(dx, dy);
	}

	@Override
	public void onRelease(int pointer) {
		ballIndex = -1;
	}

	@Override
	public void onCancel(int pointer) {
		ballIndex = -1;
	}
}
