package com.privalor.basket.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * Chooses the EGL frame-buffer configuration for the render thread's context.
 */
public interface ConfigChooser {
	/**
	 * @param gles2 whether the configuration must render with ES 2.0
	 * @return the configuration, or null when the display has none that fits
	 */
	EGLConfig chooseConfig(EGLDisplay display, boolean gles2);
}

/**
 * An RGB colour buffer with a 16-bit depth buffer, for a window surface.
 */
final class DefaultConfigChooser implements ConfigChooser {
	DefaultConfigChooser(GLSurfaceView view) {
	}

	@Override
	public EGLConfig chooseConfig(EGLDisplay display, boolean gles2) {
		int[] attributes = { EGL14.EGL_RED_SIZE, 5, EGL14.EGL_GREEN_SIZE, 6, EGL14.EGL_BLUE_SIZE, 5,
				EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
				EGL14.EGL_RENDERABLE_TYPE, gles2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT,
				EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
			return null;
		}
		return configs[0];
	}
}
