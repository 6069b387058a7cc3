package com.privalor.basket;

/**
 * Receives taps from TouchInput.dispatch, on the update thread.
 */
public interface TapListener {
	/**
	 * called for each pointer which was pressed down since the last update.
	 */
	void onTap(int pointer);
}
