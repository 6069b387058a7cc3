/*
 * Holds a 2D segment's endpoints and an RGBA color, opaque white by default, and turns them into a
 * two-vertex GL_LINES draw. setCoords stores the endpoints and then calls advanceState.
 * acceptSnapshot returns false when the line is disabled, and returns true without writing when
 * needsUpdate reports the state current. Otherwise it fills the DrawState.
 */
package com.privalor.basket.entity;

import android.opengl.GLES10;

import com.privalor.basket.DrawState;
import com.privalor.basket.ShaderRenderer;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.util.Util;

/**
 * draws a line
 *
 */
public class Line extends ShaderRenderer {

	protected float x1;
	protected float y1;
	
	protected float x2;
	protected float y2;
	
	
	private float colorR = 1f;
	private float colorG = 1f;
	private float colorB = 1f;
	private float colorA = 1f;
	
	
	public final void setCoords(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		
		advanceState();
	}
	
	public final float getX1() {
		return this.x1;
	}
	
	public final float getY1() {
		return this.y1;
	}
	
	public final float getX2() {
		return this.x2;
	}
	
	public final float getY2() {
		return this.y2;
	}
	
	
	@Override
	protected boolean acceptSnapshot(Scene scene, Object stateObj) {

		if (!isEnabled()) {
			return false;
		}

		DrawState state = (DrawState) stateObj;

		if (!needsUpdate(state)) {
			return true;
		}

		if (state.matrix == null) {
			state.matrix = new Matrix();
		}
		
		if (state.vertices == null) {
			// Four floats hold the two x,y endpoints. The buffer is created on the first update
			// and reused afterwards.
			state.vertices = Util.allocateFloatBuffer(4);
		}
		
		Util.writeLine2D(state.vertices, 0, x1, y1, x2, y2);

		// The scene's top matrix is copied as it is, so the endpoints stay in that matrix's space.
		scene.getMatrixStack().top().copyTo(state.matrix);

		state.mode = GLES10.GL_LINES;
		state.first = 0;
		state.count = 2;

		state.red = colorR;
		state.green = colorG; 
		state.blue = colorB;
		state.alpha = colorA;
		return true;
	}
	

}
