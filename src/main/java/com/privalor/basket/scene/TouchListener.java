package com.privalor.basket.scene;

/**
 * Each callback receives how many fingers are on the screen, except onDown, which gets the first
 * pointer's value.
 */
public interface TouchListener {

	/**
	 * called by input handler after user touch one or two places on the screen
	 * 
	 * @param firstPro
	 *            value of the first finger down event
	 */
	void onDown(int firstPro);

	/**
	 * called by input handler during scroll gesture
	 * 
	 * @param pCount
	 *            number of fingers on the screen
	 * @param distanceX
	 * @param distanceY
	 */
	void onScroll(int pCount, float distanceX, float distanceY);

	/**
	 * called by input handler after user removes a finger from the screen
	 * 
	 * @param pCount
	 *            number of fingers on the screen
	 */
	void onUp(int pCount);

	/**
	 * called by input handler after user flings on the screen
	 * 
	 * @param pCount
	 *            number of fingers on the screen
	 * @param velX
	 *            x velocity
	 * @param velY
	 *            y velocity
	 */
	void onFling(int pCount, float velX, float velY);

}
