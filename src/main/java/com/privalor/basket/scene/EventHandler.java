package com.privalor.basket.scene;

import com.privalor.basket.RenderQueue;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

/**
 * Split into a tick step, a frame step that fills a render queue, and a draw step for each GL
 * version.
 */
public interface EventHandler {


	/**
	 * called by the game loop
	 * 
	 * @param timeStep
	 *            the difference between this and the last loop
	 */
	void onTick(long timeStep);

	/**
	 * called by the game loop to refresh the frame
	 */
	void dispatchFrame(Scene scene, RenderQueue rQueue);

	/**
	 * called by the game loop to render in gles1.0
	 * 
	 * @param gl
	 *            the OpenGL ES1.0 interface
	 * @param event
	 */
	void dispatchTo(Gl10Object gl, Object event);

	/**
	 * called by the game loop to render in gles2.0
	 * 
	 * @param gl
	 *            the OpenGL ES2.0 interface
	 * @param event
	 */
	void dispatchTo(Gl20Object gl, Object event);

	/**
	 * @param event
	 *            The event to be passed to all loop listeners
	 */
	void handle(Object event);
}
