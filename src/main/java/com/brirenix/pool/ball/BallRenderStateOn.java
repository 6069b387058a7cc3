/*
 * Render-queue node that prepares GLES 1 state for BallDrawable's mesh draws: it enables
 * front-face culling with clockwise fronts, texturing, one light with grey ambient and white
 * diffuse, and the vertex, texture-coordinate and normal arrays, then points those arrays at
 * BallDrawable's static sphere buffers. It queues itself with null data each frame and does
 * nothing on GLES 2.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.Node;
import com.privalor.basket.RenderQueue;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

public final class BallRenderStateOn extends Node {
	
	private Node owner;
	
	
	public BallRenderStateOn(Node owner) {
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
		renderQueue.addCommand(this, null);
	}

	@Override
	public final void dispatchTo (Gl10Object gl, Object data) {
		gl.glEnable(Gl10Object.GL_CULL_FACE);
		gl.glCullFace(Gl10Object.GL_FRONT);
		gl.glFrontFace(Gl10Object.GL_CW);
		gl.glEnableClientState(Gl10Object.GL_VERTEX_ARRAY);
		gl.glEnable(Gl10Object.GL_TEXTURE_2D);
		gl.glEnableClientState(Gl10Object.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(Gl10Object.GL_LIGHTING);
		gl.glEnable(Gl10Object.GL_LIGHT0);
		gl.glLightf4(Gl10Object.GL_LIGHT0, Gl10Object.GL_AMBIENT, 0.5f, 0.5f, 0.5f, 1.0f);
		gl.glLightf4(Gl10Object.GL_LIGHT0, Gl10Object.GL_DIFFUSE, 1, 1, 1, 1);
		gl.glEnableClientState(Gl10Object.GL_NORMAL_ARRAY);
		gl.glDisableClientState(Gl10Object.GL_COLOR_ARRAY);
		// Reading BallDrawable's static fields initializes that class first, so these buffers
		// exist before the pointers are set.
		gl.glTexCoordPointer(2, Gl10Object.GL_FLOAT, 0, BallDrawable.uvBuffer);
		// Positions double as normals because every mesh vertex lies on the unit sphere, where
		// position equals the outward normal.
		gl.glNormalPointer(Gl10Object.GL_FLOAT, 0, BallDrawable.vertexBuffer);
		gl.glVertexPointer(3, Gl10Object.GL_FLOAT, 0, BallDrawable.vertexBuffer);
	}

	@Override
	public final void dispatchTo (Gl20Object gl, Object data) {
		
	}
}
