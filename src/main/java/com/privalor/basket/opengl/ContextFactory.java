package com.privalor.basket.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Makes the render thread's EGL context for a client version (1 or 2).
 */
public interface ContextFactory {
	/**
	 * @return the context, or EGL_NO_CONTEXT when that version is not had
	 */
	EGLContext createContext(EGLDisplay display, EGLConfig config, int clientVersion);
}

final class DefaultContextFactory implements ContextFactory {
	DefaultContextFactory(GLSurfaceView view) {
	}

	@Override
	public EGLContext createContext(EGLDisplay display, EGLConfig config, int clientVersion) {
		int[] attributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE };
		return EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attributes, 0);
	}
}
