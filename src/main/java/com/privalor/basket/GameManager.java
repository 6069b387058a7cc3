package com.privalor.basket;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privalor.basket.resource.LoadQueue;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.EventHandler;
import com.privalor.basket.scene.GlVisitor;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.util.GlContextHolder;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

/**
 * drives the update loop and the OpenGL rendering of a GameActivity, and
 * synchronizes the two threads through a render queue.
 * 
 * 
 */
public final class GameManager implements Scene, TapListener {
	
	/**
	 * A new window's features must be requested before setContentView, which attachActivity calls.
	 */
	private static Object lock = new Object();
	private static int instances = 0;
	private static int sessions = 0;
	protected static Object pauseLock = new Object();
	public static boolean paused = false;
	private RenderQueue renderQueue = new RenderQueue();

	/**
	 * create a new game engine service provider initialized for driving a GLSurfaceView.
	 */
	public static GameManager create(GameActivity activity) {

		// stretch to overlap extra pixels.
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Remove the title bar from the window.
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// force permanent back-light
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GameManager engine = new GameManager();
		engine.attachActivity(activity);
		return engine;

	}

	/**
	 * create a new game engine for the given GameActivity, locked to landscape
	 * orientation.
	 */
	public static GameManager createLandscape(GameActivity activity) {
		// stretch to overlap extra pixels.
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Remove the title bar from the window.
		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// force permanent back-light
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		GameManager engine = new GameManager();
		engine.attachActivity(activity);
		return engine;
	}

	/**
	 * set the activity as the host context, create a new GLSurfaceView
	 * object, attach a new GameRenderer for it, and finally
	 * assign the screen to the GLSurfaceView.
	 */
	private void attachActivity(GameActivity activity) {

		this.activity = activity;

		Util.context = activity;

		if (glView == null) {
			glView = new GLSurfaceView(activity);
			// The view renders only when asked, so frames follow the render queue and not a
			// free-running loop.
			glView.setRenderModeWhenDirty();
			glView.setRenderer(new GameRenderer(this));
		}

		activity.setContentView(glView);
	}

	protected static void onSurfaceLost() {
		Log.d("Basket", "surface lost!");
		LoadQueue.invalidateAll();

	}

	@Override
	public final void onTap(int pointer) {
		activity.onTap(pointer);
	}

	/**
	 * runs one update turn: dispatches touch input, updates the scene and
	 * fills the render queue for the next frame.
	 */
	protected final void updateFrame(long update) {
		FrameClock.advanceUpdate();
		FpsCounter.tickUpdate();
		// While the surface is loading, only the input is cleared; the scene is neither ticked nor
		// queued.
		if (loading) {
			// skip touch handling while resources are loading
			TouchInput.reset();
		} else {
			TouchInput.dispatch(this);

			GameActivity activity = this.activity;
			if (activity != null) {
				activity.updateScene(update);
			}

			synchronized (renderQueue) {
				// Returns the snapshots of the last drawn frame to their nodes before the scene
				// queues new ones.
				renderQueue.executeCommands();
				if (activity != null) {
					activity.renderScene(renderQueue);
				}
				// Wakes the GL thread waiting in swapBuffers.
				renderQueue.notifyAll();
			}
		}

	}

	public final void releaseTexture(Texture texture) {
		renderQueue.releaseTexture(texture);
	}

	public final void setVisitor(GlVisitor visitor) {
		this.visitor = visitor;
	}

	protected final void drawFrame(Gl10Object gl) {
		FrameClock.advanceDraw();
		FpsCounter.tickDraw();
		if (loading) {
			// One load step per frame; the frame after the last step starts normal drawing.
			if (!LoadQueue.loadStep(gl, visitor)) {
				loading = false;
			}
		} else {
			// Blocks until the update thread fills a frame; returns false when onStop cancels, and
			// nothing is drawn.
			if (renderQueue.swapBuffers()) {
				// Textures queued through releaseTexture are released on the GL thread, where the
				// context is current.
				renderQueue.releaseTextures();
				GameActivity activity = this.activity;
				if (activity != null) {
					activity.onSurfaceCreated(gl);
				}
				EventHandler[] commands = renderQueue.getSpareCommands();
				Object[] args = renderQueue.getSpareArgs();
				final int spareCount = renderQueue.getSpareCount();
				// Runs the frame swapped into the spare arrays; the update thread fills the other
				// set meanwhile.
				for (int c = 0; c < spareCount; c++) {
					commands[c].dispatchTo(gl, args[c]);
				}
			}
		}

	}

	protected final void resizeSurface(Gl10Object gl, int width, int height) {
		Log.d("Basket", "w=" + width + " h=" + height);
		this.viewWidth = width;
		this.viewHeight = height;
		// The context is set before the activity callback so GL helpers that rely on it work
		// there.
		GlContextHolder.setContext(gl);
		gl.glViewport(0, 0, width, height);
		activity.onSurfaceChanged(gl, width, height);
	}

	protected final void drawFrame(Gl20Object gl) {
		FrameClock.advanceDraw();
		FpsCounter.tickDraw();
		if (loading) {
			if (!LoadQueue
					.loadStep(gl, visitor)) {
				loading = false;
			}
		} else {
			if (renderQueue.swapBuffers()) {
				renderQueue.releaseTextures();
				GameActivity activity = this.activity;
				if (activity != null) {
					activity.onSurfaceCreated(gl);
				}
				EventHandler[] commands = renderQueue.getSpareCommands();
				Object[] args = renderQueue.getSpareArgs();
				final int spareCount = renderQueue.getSpareCount();
				for (int c = 0; c < spareCount; c++) {
					commands[c].dispatchTo(gl, args[c]);
				}
			}
		}
	}

	/**
	 * called to cause the OpenGL viewport to match the surface dimensions,
	 * after a change is reported by the android system. After setting the
	 * viewport, the activity is notified of the new size.
	 * 
	 * @param gl
	 * @param width
	 * @param height
	 */
	protected final void resizeSurface(Gl20Object gl, int width, int height) {
		Log.d("Basket", "w=" + width + " h=" + height);
		this.viewWidth = width;
		this.viewHeight = height;
		GlContextHolder.setContext(gl);
		gl.glViewport(0, 0, width, height);
		activity.onSurfaceChanged(gl, width, height);
	}

	/**
	 * loads all resources using the GL10 interface.
	 * 
	 * @param gl
	 */
	protected final void initSurface(Gl10Object gl) {
		// A new surface invalidates every resource, and loading starts over with it.
		LoadQueue.invalidateAll();
		GlContextHolder.setContext(gl);
		// Only the first surface starts the thread; later surfaces reuse it.
		startLoop();
		if (!surfaceStarted) {
			surfaceStarted = true;
		}
		// Set before beginLoad so the next update turn only clears input.
		loading = true;
		LoadQueue.beginLoad(gl, visitor);
	}

	private GLSurfaceView glView = null;
	private GameActivity activity = null;
	private Thread loopThread = null;
	private float viewWidth;
	private float viewHeight;
	private MatrixStack matrixStack=new MatrixStack();
	private GlVisitor visitor;
	private boolean loading = false;
	private boolean surfaceStarted = false;
	
	protected boolean finished = false;
	/**
	 * Initialised at construction, so the first turn runs once 12 ms have passed.
	 */
	protected long lastTick=SystemClock.uptimeMillis();
	
	/**
	 * creates a new animation thread.
	 */
	private void startLoop() {
		if (loopThread == null) {
			loopThread = new Thread(new GameLoop(this));
			loopThread.start();
		}
	}
	
	/**
	 * loads all resources using the GL20 interface.
	 * 
	 * @param gl
	 */
	protected final void initSurface(Gl20Object gl) {
		LoadQueue.invalidateAll();
		GlContextHolder.setContext(gl);
		startLoop();
		if (!surfaceStarted) {
			surfaceStarted = true;
		}
		loading = true;
		LoadQueue.beginLoad(gl, visitor);
	}

	/**
	 * stops the update loop, detaches the surface view and releases the
	 * loaded resources.
	 */
	public final void onDestroy() {
		Log.d("Basket", "finished");
		synchronized (pauseLock) {
			paused = false;
			// Clears paused and notifies so a waiting loop wakes, sees finished and exits.
			finished = true;
			pauseLock.notify();
			surfaceStarted = false;
			
			// An empty view replaces the GL view so it is detached from the window.
			activity.setContentView(new View(activity));

			LoadQueue.invalidateAll();
			LoadQueue.resetPending();
		}
	}
	
	/**
	 * call this method to pause the rendering system.
	 */
	public final void onStop() {
		Log.d("Basket", "paused");
		// First pause the surface view
		if (glView != null) {
			glView.onPause();
		}
		// then pause the whole engine,
		synchronized (GameManager.pauseLock) {
			paused = true;
		}
		// then stop the render thread from waiting for a new frame
		renderQueue.cancelled = true;
		// then interrupt the swap-buffers method.
		synchronized (renderQueue) {
			renderQueue.notify();
		}
	}

	/**
	 * resumes the surface view and the update loop.
	 */
	public final void onStart() {
		Log.d("Basket", "resumed");
		// re-enable the surface view
		if (glView != null) {
			glView.onResume();
		}
		renderQueue.cancelled = false;
		// finally, notify the update loop so it will resume work normally
		synchronized (GameManager.pauseLock) {
			// Clears paused under the lock so the notify is not missed by the loop.
			paused = GameManager.paused = false;
			pauseLock.notify();
		}
	}

	@Override
	public final MatrixStack getMatrixStack() {
		return matrixStack;
	}
}
