package com.privalor.basket;

import android.view.MotionEvent;

import com.privalor.basket.scene.TouchListener;

/**
 * provides a singleton interface to the android touch handling system, and
 * support for selecting handlers for simultaneously detected touch events.
 * 
 * 
 */
public final class TouchInput {

	/**
	 * Pointer ids from MotionEvent index this array directly, so an id of 10 or more would
	 * overflow it.
	 */
	private static final int POINTER_COUNT = 10;

	final static public TouchPointer getPointer(final int which) {
		return pointers[which];
	}

	public static void reset() {
		// Clears pending taps and releases so input gathered during loading is not dispatched
		// later.
		synchronized (lock) {
			for (int p = 0; p < POINTER_COUNT; p++)
				TouchInput.pointers[p].downCount = 0;
			for (int p = 0; p < POINTER_COUNT; p++)
				TouchInput.pointers[p].pressed = false;
			for (int p = 0; p < POINTER_COUNT; p++)
				TouchInput.pointers[p].upCount = 0;
		}
	}

	/**
	 * registers a TouchListener to receive gestures for the given pointer.
	 * 
	 * @param which
	 *            the pointer index
	 * @param to
	 *            the handler the pointer hands events control to.
	 */
	public static void bindPointer(int which, TouchListener to) {
		// The old listener gets onCancel before it is replaced, so it always learns it lost the
		// pointer.
		if (pointers[which].listener != null) {
			pointers[which].listener.onCancel(which);
		}
		pointers[which].listener = to;
		pointers[which].originX = 0;
		pointers[which].originY = 0;
		// The new listener is told the current position at once; originX and originY of 0 make the
		// offset absolute.
		to.onPress(which, pointers[which].x, pointers[which].y);
	}

	/**
	 * rebinds the gesture handler for a pointer to a new handler.
	 * 
	 * @param which
	 *            the pointer id
	 * @param to
	 *            the handler the pointer hands events control to.
	 * @param x
	 *            the absolute starting x-position of the pointer
	 * @param y
	 *            the absolute starting y-position of the pointer
	 */
	public static void bindPointerAt(int which, TouchListener to, float x,
			float y) {
		if (pointers[which].listener != null) {
			pointers[which].listener.onCancel(which);
		}
		pointers[which].listener = to;
		pointers[which].originX = x;
		pointers[which].originY = y;
		// Offset is relative to the given origin, e.g. pointer at 120 with origin 100 gives 20.
		to.onPress(which, pointers[which].x - x, pointers[which].y - y);
	}

	public static float scaleX = 1f;
	public static float scaleY = 1f;

	private static Object lock = new Object();

	public static void onTouchEvent(MotionEvent event) {
		// The same lock as dispatch, so the UI thread never changes pointer state in the middle of
		// a dispatch.
		synchronized (lock) {
			handler.onTouch(event);
		}
	}

	static TouchPointer[] pointers = new TouchPointer[POINTER_COUNT];

	private static int touchLevel = 0;
	private static TouchDriver handler;

	public static void dispatch(TapListener listener) {
		synchronized (lock) {

			// Every pointer pressed since the last turn is a tap, also one already lifted again, which
			// is then released below in the same turn; downCount is cleared every turn.
			for (int p = 0; p < POINTER_COUNT; p++) {
				if (pointers[p].downCount > 0) {
					listener.onTap(p);
				}
				pointers[p].downCount = 0;
			}

			for (int p = 0; p < POINTER_COUNT; p++)
				if (pointers[p].pressed
						&& TouchInput.pointers[p].listener != null) {
					TouchInput.pointers[p].listener.onMove(p, pointers[p].x
							- pointers[p].originX, pointers[p].y - pointers[p].originY);
				}

			for (int p = 0; p < POINTER_COUNT; p++) {
				// A pointer that was released hands off with onRelease and then loses its listener;
				// upCount is cleared every turn.
				if (TouchInput.pointers[p].upCount > 0 && !pointers[p].pressed
						&& TouchInput.pointers[p].listener != null) {
					TouchInput.pointers[p].listener.onRelease(p);
					TouchInput.pointers[p].listener = null;
				}
				TouchInput.pointers[p].upCount = 0;
			}
		}
	}

	public static void releasePointer(int which) {
		// Unlike the release in dispatch, this calls onCancel and may run outside the lock.
		if (pointers[which].listener != null) {
			pointers[which].listener.onCancel(which);
			pointers[which].listener = null;
		}
	}

	static {
		for (int p = 0; p < POINTER_COUNT; p++) {
			pointers[p] = new TouchPointer();
		}
		scaleX = 1f;
		scaleY = 1f;

		// multi-touch needs the per-pointer accessors of MotionEvent
		touchLevel = 0;
		// Reflection selects the driver; if any lookup throws, the level stays 0 and single touch
		// is used.
		try {
			if (MotionEvent.class.getMethod("getPointerCount") != null
					&& MotionEvent.class.getMethod("getPointerId", int.class) != null
					&& MotionEvent.class.getMethod("getX", int.class) != null
					&& MotionEvent.class.getMethod("getY", int.class) != null) {
				touchLevel = 5;
			}
		} catch (Exception e) {
		}

		if (touchLevel >= 5) {
			handler = new MultiPointerTouch();
		} else {
			handler = new SinglePointerTouch();
		}
	}
}
