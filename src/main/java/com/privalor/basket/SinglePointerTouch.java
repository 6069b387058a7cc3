package com.privalor.basket;

import android.view.MotionEvent;

/**
 * this class implements a single-pointer touch-screen input driver.
 * 
 * 
 */
final class SinglePointerTouch implements TouchDriver {

	/**
	 * records the position, velocity, pressure and press state of the single
	 * pointer (index 0).
	 */
	public final void onTouch(MotionEvent event) {
		final long end = event.getEventTime();
		float x = event.getX() * TouchInput.scaleX, y = event.getY() * TouchInput.scaleY;
		// Velocity is in scaled pixels per millisecond; it keeps its old value when delta is 0.
		long delta = end - TouchInput.pointers[0].lastEventTime;
		if (delta > 0) {
			TouchInput.pointers[0].velocityX = (x - TouchInput.pointers[0].x) / delta;
			TouchInput.pointers[0].velocityY = (y - TouchInput.pointers[0].y) / delta;
		}

		// Move events fall through the switch and only update position, pressure and time.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// pointer down
		case MotionEvent.ACTION_DOWN:
			TouchInput.pointers[0].downCount++;
			TouchInput.pointers[0].pressed = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			TouchInput.pointers[0].upCount++;
			TouchInput.pointers[0].pressed = false;
			break;
		}
		TouchInput.pointers[0].x = x;
		TouchInput.pointers[0].y = y;
		TouchInput.pointers[0].pressure = event.getPressure();
		// The time is stored last, so the delta above always measures since the previous event.
		TouchInput.pointers[0].lastEventTime = end;
	}
}
