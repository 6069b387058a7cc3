/*
 * Hosts a SurfaceView whose drawing runs on a GlThread and forwards surface, lifecycle, focus and
 * resize callbacks to that thread. init registers the view as its own SurfaceHolder callback.
 * setRenderer fills in default config, context and window-surface factories where none are set,
 * then starts the thread. setRenderer and setRenderModeWhenDirty throw once a thread exists, so
 * the mode and factories must be chosen before setRenderer. The forwarding methods dereference
 * renderThread, so setRenderer must run before any of them is reached.
 */
package com.privalor.basket.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GLSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	int renderMode;
	ConfigChooser configChooser;
	ContextFactory contextFactory;
	WindowSurfaceFactory windowSurfaceFactory;
	GlProvider glWrapper;

	private GlThread renderThread;

	/**
	 * Static, so all GLSurfaceView instances share one manager.
	 */
	static final GlThreadManager sGLThreadManager = new GlThreadManager();

	boolean active = true;

	public GLSurfaceView(Context context) {
		super(context);
		init();
	}

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		// Only this constructor keeps the screen on.
		this.setKeepScreenOn(true);
	}

	private void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	private void checkNotStarted() {
		if (this.renderThread != null) {
			throw new IllegalStateException(
					"setRenderer has already been called for this instance.");
		}
	}

	public final void setRenderModeWhenDirty() {
		this.checkNotStarted();
		this.renderMode = 2;
	}

	public final void setRenderer(Renderer renderer) {
		this.checkNotStarted();

		if (this.configChooser == null) {
			this.configChooser = new DefaultConfigChooser(this);
		}
		if (this.contextFactory == null) {
			this.contextFactory = new DefaultContextFactory(this);
		}
		if (this.windowSurfaceFactory == null) {
			this.windowSurfaceFactory = new DefaultWindowSurfaceFactory();
		}
		this.renderThread = new GlThread(this, renderer);
		this.renderThread.start();
	}

	public final void onPause() {
		this.renderThread.onPause();
	}

	public final void onResume() {
		this.renderThread.onResume();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.renderThread.onDetached();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.renderThread.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.renderThread.onWindowResize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.renderThread.surfaceCreated();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.renderThread.surfaceDestroyed();
	}
}
