package com.privalor.basket.math;

/**
 * 
 * Used to provide math functions via JNI.
 */
public class MathUtil {

	/**
	 * Static initializer for JNI.
	 */
	static {
		// Loads the native "basket" library once, when the class is first used; every method below
		// needs it.
		System.loadLibrary("basket");
	}

	/**
	 * extracts cosine of angle
	 * 
	 * @param x
	 *            angle
	 * @return cosine extract
	 */
	public static native float cos(float x);

	/**
	 * extracts sine of angle
	 * 
	 * @param x
	 *            angle
	 * @return sine extract
	 */
	public static native float sin(float x);

	/**
	 * extracts arc tangent of y/x
	 * 
	 * @param y
	 *            numerator
	 * @param x
	 *            denominator
	 * @return tan arc extract
	 */
	public static native float atan2(float y, float x);

	/**
	 * extracts square root of p
	 * 
	 * @param p
	 *            input
	 * @return square root
	 */
	public static native float sqrt(float p);

}
