package com.privalor.basket;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowSystemClock;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privalor.basket.opengl.GLSurfaceView;

/**
 * Drives a running engine from a test: gives its surface the window system's callbacks, moves
 * Robolectric's clock one frame at a time and waits for the game loop thread to run that frame, and
 * feeds touches through the activity.
 */
public final class GameDriver {
	/**
	 * Also used to move touches from centred scene coordinates to view pixels.
	 */
	public static final int WIDTH = 800, HEIGHT = 480;

	public static GLSurfaceView surface(GameActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof GLSurfaceView) {
				return (GLSurfaceView) child;
			}
		}
		throw new AssertionError("no GL surface");
	}

	/** Gives the surface its created and changed callbacks, then runs frames until it has loaded. */
	public static void showSurface(GameActivity activity) {
		GLSurfaceView view = surface(activity);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, WIDTH, HEIGHT);
		GameManager engine = (GameManager) activity.engine;
		// Loaded means the engine's private surfaceStarted is set and loading is clear.
		frameUntil(activity, () -> (Boolean) field(engine, "surfaceStarted") && !(Boolean) field(engine, "loading"));
	}

	/** Runs one 16 ms frame of the game loop, then the UI thread's tasks. */
	public static void frame(GameActivity activity) {
		frame(activity, 16);
	}

	/** Runs one frame of the given length of the game loop, then the UI thread's tasks. */
	public static void frame(GameActivity activity, int millis) {
		GameManager engine = (GameManager) activity.engine;
		Thread loop = loopThread(engine);
		// The loop reads Robolectric's clock, which moves only here.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		long target = SystemClock.uptimeMillis();
		long start = System.nanoTime();
		// The loop thread has run the frame once it took the new time and went to its sleep.
		while (loop != null && (engine.lastTick != target || loop.getState() != Thread.State.TIMED_WAITING)) {
			long waited = System.nanoTime() - start;
			// Here && binds before ||. The wait gives up without failing after 60 ms once the tick
			// matches, or after 5 s in any case.
			if (engine.lastTick == target && waited > 60_000_000L || waited > 5_000_000_000L) {
				break;
			}
			pause();
		}
		// With no loop thread there is nothing to wait for, so it only pauses briefly.
		if (loop == null) {
			pause();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs 16 ms frames until the condition holds; fails after a minute. */
	public static void frameUntil(GameActivity activity, BooleanSupplier condition) {
		frameUntil(activity, 16, condition);
	}

	/** Runs frames of the given length until the condition holds; fails after a minute. */
	public static void frameUntil(GameActivity activity, int millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			frame(activity, millis);
		}
	}

	public static void frames(GameActivity activity, int count) {
		for (int i = 0; i < count; i++) {
			frame(activity);
		}
	}

	/** A touch at (x, y) in the scene's centred coordinates, fed to the activity. */
	public static void touch(GameActivity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// For example, scene (0, 0) becomes view pixel (400, 240).
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x + WIDTH / 2f, y + HEIGHT / 2f, 0));
	}

	/** A tap: down, a frame, up, two frames. */
	public static void tap(GameActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		// A frame between down and up lets the loop see the press before the release.
		frame(activity);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		frames(activity, 2);
	}

	private static void pause() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static Thread loopThread(GameManager engine) {
		return (Thread) field(engine, "loopThread");
	}

	private static Object field(GameManager engine, String name) {
		try {
			Field field = GameManager.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(engine);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
