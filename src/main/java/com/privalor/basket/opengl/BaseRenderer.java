package com.privalor.basket.opengl;

import javax.microedition.khronos.opengles.GL;

/**
 * Adapter that picks the ES 2.0 or ES 1.0 hook for each callback, with empty defaults to override.
 */
public class BaseRenderer implements Renderer {
	
	/**
	 * called when GL thread is about to be stopped.
	 */
	@Override
	public void dispose() {}
	
	/**
	 * called when thread provides a GLES1.0 interface
	 * @param gl
	 */
	protected void onCreate10(Gl10Object gl) {}
	
	/**
	 * called when thread provides a GLES1.0 interface
	 * @param gl
	 */
	protected void onChanged10(Gl10Object gl, int width, int height) {}
	
	/**
	 * called when thread provides a GLES2.0 interface
	 * @param gl
	 */
	protected void onCreate20(Gl20Object gl) {}
	
	/**
	 * called when thread provides a GLES2.0 interface
	 * @param gl
	 */
	protected void onChanged20(Gl20Object gl, int width, int height) {}
	
	/**
	 * dispatch onCreated method based on GLES version support
	 * @param gl
	 */
	@Override
	public final void dispatchCreated(GL gl) {
		// The GL passed in must implement GlContext, and also Gl20Object or Gl10Object to match
		// its version, or the cast throws.
		GlContext wGl = (GlContext) gl;
		// 0x20000 is the packed major/minor form of version 2.0, so any version from 2.0 up takes
		// the ES 2.0 path.
		if (wGl.getVersion() >= 0x20000) {
			onCreate20((Gl20Object) wGl);
		} else { 
			onCreate10((Gl10Object) wGl);
		}
	}

	/**
	 * dispatch onChanged method based on GLES version support
	 * @param gl, the interface
	 */
	@Override
	public final void dispatchChanged(GL gl, int width, int height) {
		GlContext wGl = (GlContext) gl;
		if (wGl.getVersion() >= 0x20000) {
			onChanged20((Gl20Object) wGl, width, height);
		} else { 
			onChanged10((Gl10Object) wGl, width, height);
		}
	}
	
	/**
	 * called when thread provides a GLES1.0 interface
	 * @param gl
	 */
	protected void onDraw10(Gl10Object gl) {}
	
	/**
	 * called when thread provides a GLES2.0 interface
	 * @param gl
	 */
	protected void onDraw20(Gl20Object gl) {}
	
	/**
	 * called when thread provides a interface
	 * @param gl
	 */
	@Override
	public final void dispatchDraw(GL gl) {
		GlContext wGl = (GlContext) gl;
		if (wGl.getVersion() >= 0x20000) {
			onDraw20((Gl20Object) wGl);
		} else { 
			onDraw10((Gl10Object) wGl);
		}
	}

	
}
