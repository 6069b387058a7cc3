/*
 * Makes a sprite act as a touch button: it tracks one pointer, switches between pressed and normal
 * size and alpha as that pointer moves on or off it, and calls its listener with its ballId on
 * release inside the hit box.
 */
package com.brirenix.pool;

import com.privalor.basket.TouchPointer;
import com.privalor.basket.TouchInput;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.entity.Sprite;

public final class PoolBall extends Sprite implements TouchListener {
	public int						ballId;
	public PocketListener	listener;
	
	/**
	 * -1 means no pointer is tracked; onPress claims one, and onRelease and onCancel reset it.
	 */
	private int touchId = -1;
	private boolean pressed = false;
	public float pressedSize = 1.0f;
	public float pressedScale = 1.0f;
	private float normalSize = 1.0f;
	private float normalScale = 1.0f;
	public float hitScale = 1.0f;
	
	public PoolBall(Texture texture) {
		super(texture);
	}
	
	@Override
	public final Texture getTexture() {
		return texture;
	}
	
	/**
	 * Acts only on a change of state, so repeated onMove calls don't reapply size and alpha.
	 */
	private void setPressed(boolean state) {
		if (state != pressed) {
			pressed = state;
			if (pressed) {
				setAlpha(pressedScale);
				setSize(getTexture().getWidth() * pressedSize, getTexture().getHeight() * pressedSize);
			}
			else {
				setAlpha(normalScale);
				setSize(getTexture().getWidth() * normalSize, getTexture().getHeight() * normalSize);
			}
		}
	}

	// Fires the listener when the tracked pointer is released over the ball
	@Override
	public final void onRelease(int id) {
		if (touchId == id) {
			TouchPointer pointer = TouchInput.getPointer(id);
			touchId = -1;
			// The pointer position minus its origin is tested, and listener must be non-null when
			// this succeeds.
			if (containsPoint(pointer.x-pointer.originX, pointer.y-pointer.originY)) {
				listener.onPocketed(ballId);
			}
			setPressed(false);
		}
	}
	// Only one pointer is tracked; further pointers are released
	@Override
	public final void onPress(int id, float dx, float dy) {
		if (touchId != -1) {
			TouchInput.releasePointer(id);
		}
		else {
			touchId = id;
			setPressed(true);
		}
	}
	
	public final boolean containsPoint(float x, float y) {
		if (!isVisible()) return false;
	
		float px = x - getPosX();
		float py = y - getPosY();
		// Box test scaled by hitScale: a sprite 40 wide with hitScale 1.5 accepts points less than
		// 30 from its centre horizontally.
		return Math.abs(px) < ((getWidth()/2)*hitScale) && Math.abs(py) < ((getHeight()/2)*hitScale);
	}

	@Override
	public final void onCancel(int id) {
		if (touchId == id) {
			touchId = -1;
			setPressed(false);
		}
	}
	@Override
	public final void onMove(int id, float dx, float dy) {
		if (touchId == id) {
			if (containsPoint(dx, dy)) {
				setPressed (true);
			}
			else {
				setPressed(false);
			}
		}
	}
}
