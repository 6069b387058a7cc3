/*
 * Tests the basket engine's lower layers on their own. It checks that GLSurfaceView runs a
 * Renderer's created, changed and draw calls on its GL thread, that the math and buffer helpers
 * give the expected numbers, and that TouchInput turns queued motion events into pointer
 * callbacks. It also checks that LoadQueue finishes when a queued shader cannot load on a GLES 1
 * context. TouchInput and LoadQueue keep static state, which is why the load test clears
 * LoadQueue's pending items before and after it runs.
 */
package com.privalor.basket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.Renderer;
import com.privalor.basket.resource.ByteSource;
import com.privalor.basket.resource.LoadQueue;
import com.privalor.basket.resource.ShaderProgram;
import com.privalor.basket.scene.TouchListener;
import com.privalor.basket.util.Util;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void surfaceCallbacksStartTheGlThreadAndItsRenderer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// drawn needs three dispatchDraw calls, which proves that drawing goes on after the first
		// frame.
		CountDownLatch created = new CountDownLatch(1), changed = new CountDownLatch(1), drawn = new CountDownLatch(3);
		int[] size = new int[2];
		GLSurfaceView view = new GLSurfaceView(activity);
		view.setRenderer(new Renderer() {
			public void dispose() {}
			public void dispatchCreated(GL gl) {
				assertEquals(0x20000, ((GlContext) gl).getVersion());
				created.countDown();
			}
			public void dispatchChanged(GL gl, int w, int h) {
				size[0] = w;
				size[1] = h;
				changed.countDown();
			}
			public void dispatchDraw(GL gl) {
				drawn.countDown();
			}
		});
		// The surface callbacks are called directly because Robolectric makes no real surface. The
		// renderer is then called on the GL thread, so the test waits on latches.
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 800, 480);
		assertTrue(created.await(5, TimeUnit.SECONDS));
		assertTrue(changed.await(5, TimeUnit.SECONDS));
		assertTrue(drawn.await(5, TimeUnit.SECONDS));
		assertArrayEquals(new int[] { 800, 480 }, size);
		view.onPause();
	}

	@Test
	public void nativeMatrixAndBufferFunctionsGiveTheRightNumbers() {
		// Angles are in degrees: sin of 30 is 0.5 and atan2(1, 1) is 45.
		assertEquals(0.5f, MathUtil.sin(30), 1e-6f);
		assertEquals(45f, MathUtil.atan2(1, 1), 1e-4f);
		assertEquals(3f, MathUtil.sqrt(9), 0f);

		// The expected values put the origin at the centre. x 100 is divided by half the width,
		// 400, and y 62 by half the height, 240, with its sign flipped because y points down.
		Matrix m = new Matrix();
		m.loadOrtho(0, 0, 800, 480);
		m.pushTranslation(100, 60);
		m.pushRotation(90);
		m.pushScale(2, 3);
		Matrix copy = new Matrix();
		// The copy is read instead of m, so copyTo is checked as well.
		m.copyTo(copy);
		float[] f = new float[16];
		((ByteBuffer) copy.getBuffer()).asFloatBuffer().get(f);
		// (1, 0) scaled to (2, 0), turned to (0, 2), moved to (100, 62), projected on 800 x 480 with y down
		assertEquals(100f / 400, f[0] * 1 + f[12], 1e-5f);
		assertEquals(-62f / 240, f[1] * 1 + f[13], 1e-5f);
		Quaternion quarter = new Quaternion();
		// The axis (0, 0, 2) has length 2, but the expected matrix is a plain quarter turn, so the
		// axis length does not scale the result.
		quarter.setAxisAngle(90, 0, 0, 2);
		quarter.writeToMatrix(m);
		((ByteBuffer) m.getBuffer()).asFloatBuffer().get(f);
		// a quarter turn about z takes x to y
		assertEquals(0f, f[0], 1e-6f);
		assertEquals(1f, f[1], 1e-6f);

		ByteBuffer rect = Util.allocateFloatBuffer(10);
		// The first two floats stay zero, so the first argument, 2, is the float offset. The
		// corners that follow are x 1 and 1+3 combined with y 2 and 2+4: (1,2), (1,6), (4,2),
		// (4,6).
		Util.writeRect2D(rect, 2, 1, 2, 3, 4);
		float[] r = new float[10];
		rect.asFloatBuffer().get(r);
		assertArrayEquals(new float[] { 0, 0, 1, 2, 1, 6, 4, 2, 4, 6 }, r, 0f);

		ByteBuffer indices = ByteBuffer.allocateDirect(12);
		// For two rects the indices are 0 to 3 and 4 to 7, and each rect's first and last index is
		// written twice.
		Util.writeRectsIndexBuffer(indices, 2);
		assertArrayEquals(new byte[] { 0, 0, 1, 2, 3, 3, 4, 4, 5, 6, 7, 7 }, copyOf(indices));
	}

	private static byte[] copyOf(ByteBuffer buffer) {
		byte[] b = new byte[buffer.capacity()];
		// duplicate has its own position, so reading it leaves the original buffer's position
		// unchanged.
		buffer.duplicate().get(b);
		return b;
	}

	@Test
	public void touchInputTurnsMotionEventsIntoATapAndADrag() {
		StringBuilder calls = new StringBuilder();
		TouchListener listener = new TouchListener() {
			public void onRelease(int p) { calls.append("release;"); }
			public void onPress(int p, float x, float y) { calls.append("bound " + x + "," + y + ";"); }
			public void onCancel(int p) { calls.append("up;"); }
			public void onMove(int p, float x, float y) { calls.append("drag " + x + "," + y + ";"); }
		};
		long t = SystemClock.uptimeMillis();
		TouchInput.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		int[] taps = new int[1];
		// Only the first dispatch after the press passes the pointer to the callback, so taps
		// stays 1. The bound listener then receives the moves and the release.
		TouchInput.dispatch(p -> { taps[0]++; TouchInput.bindPointer(p, listener); });
		TouchInput.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 60, 0));
		TouchInput.dispatch(p -> taps[0]++);
		TouchInput.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 60, 0));
		TouchInput.dispatch(p -> taps[0]++);
		assertEquals(1, taps[0]);
		assertEquals("bound 10.0,20.0;drag 10.0,20.0;drag 40.0,60.0;release;", calls.toString());

		calls.setLength(0); // a tap quicker than one turn
		// A down and an up that both happen before any dispatch still give one press and one
		// release, so a quick tap is not lost.
		TouchInput.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 70, 80, 0));
		TouchInput.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 70, 80, 0));
		TouchInput.dispatch(p -> { taps[0]++; TouchInput.bindPointer(p, listener); });
		assertEquals(2, taps[0]);
		assertEquals("bound 70.0,80.0;release;", calls.toString());
	}

	@Test
	public void loadingEndsWhenAQueuedShaderCannotLoadOnGles1() throws Exception {
		// Gles10Context is built through reflection because its constructor is not accessible.
		Constructor<?> es1 = Class.forName("com.privalor.basket.opengl.Gles10Context").getDeclaredConstructor();
		es1.setAccessible(true);
		GlContext gl = (GlContext) es1.newInstance();
		LoadQueue.resetPending();
		new ShaderProgram(new ByteSource("void main() {}"), new ByteSource("void main() {}"), new String[] { "a_Position" }).queue();
		assertTrue(LoadQueue.beginLoad(gl, null));
		int steps = 0;
		// The limit of 5 turns a queue that never ends into a failed assert instead of an endless
		// loop. One step is expected, and progress reaches 1 even though the shader could not
		// load.
		while (LoadQueue.loadStep(gl, null) && steps < 5) {
			steps++;
		}
		assertEquals(1, steps);
		assertEquals(1f, LoadQueue.getProgress(), 0f);
		LoadQueue.resetPending();
	}
}
