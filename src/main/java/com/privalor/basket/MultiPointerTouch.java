package com.privalor.basket;

import android.view.MotionEvent;

/**
 * this class implements a multi-touch input driver. The way this class works
 * is by updating all the data for each pointer each cycle, then incrementing
 * the down or up count of the pointer the action was received for.
 * 
 * 
 */
final class MultiPointerTouch implements TouchDriver {

	public final void onTouch(MotionEvent event) {
		// Every pointer in the event is refreshed before the action is applied to one of them.
		int count = event.getPointerCount();
		for (int p = 0; p < count; p++) {
			// Pointer ids, not indices, select the slot, so ids must stay below 10.
			int index = event.getPointerId(p);
			float x = event.getX(p) * TouchInput.scaleX, y = event.getY(p)
					* TouchInput.scaleY;
			// update all relevant information for this pointer
			long now = event.getEventTime();
			long time = now
					- TouchInput.pointers[index].lastEventTime;
			if (time > 0) {
				TouchInput.pointers[index].velocityX = (x - TouchInput.pointers[index].x)
						/ time;
				TouchInput.pointers[index].velocityY = (y - TouchInput.pointers[index].y)
						/ time;
			}
			TouchInput.pointers[index].lastEventTime = now;
			TouchInput.pointers[index].x = x;
			TouchInput.pointers[index].y = y;
			TouchInput.pointers[index].pressure = event.getPressure(p);
		}

		// update knock-down and up
		int actionCode = event.getAction();
		// get the pointer which received this "action"
		int pointer = event.getPointerId(actionCode >> 8);
		switch (actionCode & MotionEvent.ACTION_MASK) {
		// pointer down
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			TouchInput.pointers[pointer].downCount++;
			TouchInput.pointers[pointer].pressed = true;
			break;
		// pointer up
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// Outside counts as a release, the same as up and cancel.
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			TouchInput.pointers[pointer].upCount++;
			TouchInput.pointers[pointer].pressed = false;
			break;
		}
	}
}
