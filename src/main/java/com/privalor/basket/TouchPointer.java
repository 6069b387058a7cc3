package com.privalor.basket;

import com.privalor.basket.scene.TouchListener;

/**
 * The state of one pointer on the screen, written by the touch driver and read by TouchInput.dispatch.
 */
public final class TouchPointer {
	public float x, y, originX, originY, velocityX, velocityY, pressure;
	public long lastEventTime;
	public int downCount, upCount;
	public boolean pressed;
	public TouchListener listener;
}
