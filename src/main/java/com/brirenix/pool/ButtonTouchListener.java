/*
 * Turns a touch release inside a fixed button rectangle into a state change on the MenuScreen;
 * presses, moves and cancels are ignored.
 */
package com.brirenix.pool;

import com.privalor.basket.TouchInput;
import com.privalor.basket.TouchPointer;
import com.privalor.basket.scene.TouchListener;

final class ButtonTouchListener implements TouchListener {
	private MenuScreen screen;
	
	ButtonTouchListener(MenuScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public final void onRelease(int pointerId) {
		TouchPointer pointer = TouchInput.getPointer(pointerId);
		float x = pointer.x - pointer.originX;
		// The +143 puts the button's center at y 0. The test below accepts x within 30 of 159 (318
		// * 0.5) and y within 23; for example, offsets (170, -130) give 11 and 13 and pass.
		float y = pointer.y - pointer.originY + 143;
		// touch landed on the button area
		if (Math.abs(x - 318 * 0.5f) < 30 && Math.abs(y) < 46 * 0.5f) {
			screen.breakFirst = true;
			screen.scheduleState(2);
		}
	}
	
	@Override
	public final void onCancel(int pointerId) {
		
	}

	@Override
	public final void onMove(int pointerId, float dx, float dy) {
		
	}
	
	@Override
	public final void onPress(int pointerId, float dx, float dy) {
		
	}
}
