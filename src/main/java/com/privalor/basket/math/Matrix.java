package com.privalor.basket.math;

import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 
 * Used to implement 4x4 matrix functions via JNI.
 */
public class Matrix {

	/**
	 * Identity matrix.
	 */
	public static final Matrix IDENTITY;

	/**
	 * byte buffer used to store matrix data
	 */
	private ByteBuffer buffer = Util.allocateFloatBuffer(16);

	/**
	 * Static initializer for JNI.
	 */
	static {
		// The library must be loaded before nativeClassInit and before IDENTITY is built.
		System.loadLibrary("basket");
		nativeClassInit();

		// Fills IDENTITY through the native call, because a new Matrix buffer is not yet an
		// identity.
		IDENTITY = new Matrix();
		Matrix.nativeLoadIdentity(IDENTITY.buffer);
	}

	/**
	 * getter for buffer
	 * @return matrix buffer
	 */
	public final Buffer getBuffer() {
		// Returns the live 16-float buffer, not a copy, so writes to it change this matrix.
		return buffer;
	}

	/**
	 * applies a scale to the matrix
	 * 
	 * @param x scale value
	 * @param y scale value
	 */
	public final void pushScale(float x, float y) {
		Matrix.nativePushScale2D(buffer, x, y);
	}

	/**
	 * applies a translation to the matrix
	 * @param x
	 * @param y
	 */
	public final void pushTranslation(float x, float y) {
		Matrix.nativePushTranslate2D(buffer, x, y);
	}

	/**
	 * applies a rotation to the matrix
	 * @param a
	 */
	public final void pushRotation(float a) {
		Matrix.nativePushRotation2D(buffer, a);
	}

	/**
	 * copy method to transfer matrix
	 * @param dest the matrix this one is written into
	 */
	public final void copyTo(Matrix dest) {
		Matrix.nativeCopy(dest.buffer, buffer);
	}

	/**
	 * load identity matrix
	 */
	public final void loadIdentity() {
		Matrix.nativeLoadIdentity(buffer);
	}

	/**
	 * loads an ortho matrix
	 * @param centreX
	 * @param centreY
	 * @param width
	 * @param height
	 */
	public final void loadOrtho(float centreX, float centreY, float width, float height)
	{
		Matrix.nativeLoadOrtho2D(buffer, centreX, centreY, width, height);
	}

	/**
	 * multiply matrices together
	 * @param other
	 */
	public final void multiplyWith(Matrix other) {
		// This matrix is changed in place; other is left as it is.
		Matrix.nativeMultiWith(buffer, other.buffer);
	}

	/**
	 * natively writes quaternion components into a matrix buffer
	 * @param buffer
	 * @param real
	 * @param x
	 * @param y
	 * @param z
	 */
	native void nativeWriteMatrixFromQuaternion(Buffer buffer, float real, float x, float y, float z);

	private static native void nativePushRotation2D(Buffer buffer, float angle);

	private static native void nativePushTranslate2D(Buffer buffer, float x, float y);

	private static native void nativePushScale2D(Buffer buffer, float x, float y);

	private static native void nativeMultiWith(Buffer selfBuffer, Buffer otherBuffer);

	private static native void nativeCopy(Buffer destBuffer, Buffer srcBuffer);

	private static native void nativeLoadIdentity(Buffer selfBuffer);

	private static native void nativeLoadOrtho2D(Buffer selfBuffer, float centreX, float centreY, float width, float height);

	/**
	 * called when class is created
	 */
	private static native void nativeClassInit();
}
