/*
 * Collects static helpers for native-order direct buffers and stream reading, and declares native
 * writers that fill such buffers. Loading the class loads the native library and runs its class
 * init, so the native methods here can be called once Util has been touched.
 */
package com.privalor.basket.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Util {

	static {
		System.loadLibrary("basket");
		nativeClassInit();
	}

	public static Context context = null;

	public static ByteBuffer allocateFloatBuffer(int floatCount) {
		// floatCount * 4 bytes, direct and in native byte order so native code and GL calls read
		// the floats as written.
		ByteBuffer buffer = ByteBuffer.allocateDirect(floatCount * 4);
		buffer.order(ByteOrder.nativeOrder());
		return buffer;
	}

	public static ByteBuffer createFloatBuffer(float[] values) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		buffer.asFloatBuffer().put(values);
		((Buffer) buffer).position(0);
		return buffer;
	}

	public static ByteBuffer createShortBuffer(short[] values) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(values.length * 2);
		buffer.order(ByteOrder.nativeOrder());
		buffer.asShortBuffer().put(values);
		((Buffer) buffer).position(0);
		return buffer;
	}

	public static byte[] readAll(InputStream stream) throws IOException {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		int data;
		// Reads one byte at a time until read returns -1 at end of stream; the stream itself is
		// not closed.
		while ((data = stream.read()) != -1) {
			outstream.write(data);
		}
		byte[] bytes = outstream.toByteArray();
		outstream.close();
		return bytes;
	}

	private static native void nativeClassInit();

	public static native void copyFloatBuffer(Buffer dest, int destElemOffset,
			Buffer src, int srcElemOffset, int elemCount);

	public static native void writeLine2D(Buffer buffer, int elemPosition,
			float x1, float y1, float x2, float y2);

	public static native void writeRect2D(Buffer buffer, int elemPosition,
			float x1, float y1, float x2, float y2);

	public static native void writeRectsIndexBuffer(Buffer buffer, int count);
}
