package com.privalor.basket.scene;

/**
 * Receives one pointer from TouchInput once it is bound to the listener; each callback gets the
 * pointer's index.
 */
public interface TouchListener {

	/**
	 * called by input handler after user releases the bound pointer
	 * 
	 * @param pointer
	 *            the pointer index
	 */
	void onRelease(int pointer);

	/**
	 * called by input handler when the pointer is bound to this listener
	 * 
	 * @param pointer
	 *            the pointer index
	 * @param x
	 *            x offset of the pointer from the origin it was bound at
	 * @param y
	 *            y offset of the pointer from the origin it was bound at
	 */
	void onPress(int pointer, float x, float y);

	/**
	 * called by input handler when the pointer is taken from this listener before it is released
	 * 
	 * @param pointer
	 *            the pointer index
	 */
	void onCancel(int pointer);

	/**
	 * called by input handler on each update while the pointer stays pressed
	 * 
	 * @param pointer
	 *            the pointer index
	 * @param x
	 *            x offset of the pointer from its origin
	 * @param y
	 *            y offset of the pointer from its origin
	 */
	void onMove(int pointer, float x, float y);

}
