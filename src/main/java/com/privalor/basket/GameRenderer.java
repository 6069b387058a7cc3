package com.privalor.basket;

import com.privalor.basket.opengl.BaseRenderer;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

/**
 * this renderer forwards the surface create, change and draw calls of the
 * GLSurfaceView to the GameManager.
 */
final class GameRenderer extends BaseRenderer {

	/**
	 * create a new renderer which forwards its calls to the given engine.
	 * 
	 * @param engine
	 *            the game engine which receives the surface and draw calls.
	 */
	GameRenderer(GameManager engine) {
		this.engine=engine;
	}

	private GameManager engine;

	@Override
	public final void onSurfaceLost() {
		// Drops every loaded resource so it gets reloaded on the next surface.
		GameManager.onSurfaceLost();
	}

	@Override
	protected final void onCreate10(Gl10Object gl) {
		engine.initSurface(gl);
	}

	@Override
	protected final void onChanged10(Gl10Object gl, int width, int height) {
		engine.resizeSurface(gl, width, height);
	}

	@Override
	protected final void onCreate20(Gl20Object gl) {
		engine.initSurface(gl);
	}

	@Override
	protected final void onChanged20(Gl20Object gl, int width, int height) {
		engine.resizeSurface(gl, width, height);
	}

	@Override
	protected final void onDraw10(Gl10Object gl) {
		engine.drawFrame(gl);
	}

	@Override
	protected final void onDraw20(Gl20Object gl) {
		engine.drawFrame(gl);
	}
}
