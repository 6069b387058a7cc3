/*
 * Render-queue node that turns off fixed-function state used for GLES 1 ball drawing: it disables
 * the normal array, lighting and face culling, and does nothing on GLES 2.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.Node;
import com.privalor.basket.RenderQueue;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

public final class BallRenderStateOff extends Node {
	private Node owner;

	public BallRenderStateOff(Node owner) {
		this.owner = owner;
	}

	@Override
	public final void handle (Object data) {
	}

	@Override
	public final void onTick (long interval) {
	}

	@Override
	public final void dispatchFrame (Scene scene, RenderQueue renderQueue) {
		// Queues itself with null data each frame, so its dispatchTo runs at this node's place in
		// the render queue.
		renderQueue.addCommand(this, null);
	}

	@Override
	public final void dispatchTo (Gl10Object gl, Object data) {
		gl.glDisableClientState(Gl10Object.GL_NORMAL_ARRAY);
		gl.glDisable(Gl10Object.GL_LIGHTING);
		gl.glDisable(Gl10Object.GL_CULL_FACE);
	}

	@Override
	public final void dispatchTo (Gl20Object gl, Object data) {
	}

}
