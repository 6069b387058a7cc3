/*
 * Describes a textured, tinted, optionally rotated rectangle centred at posX,posY and writes it
 * into a DrawState in acceptSnapshot. All sprites share one static unit quad, spanning -0.5 to 0.5
 * and drawn as a four-vertex triangle strip. acceptSnapshot scales the quad by width and height,
 * adds rotation and translation through a temporary push on the scene's matrix stack, and stores
 * the result. Each instance has its own eight-float texture-coordinate buffer, which
 * setTextureAndUv fills from the texture's ratios. Every setter calls advanceState after a change.
 * acceptSnapshot declines without a texture or when disabled, and rewrites the state only when
 * needsUpdate asks.
 */
package com.privalor.basket.entity;

import android.opengl.GLES10;

import com.privalor.basket.DrawState;
import com.privalor.basket.ShaderRenderer;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class Sprite extends ShaderRenderer {

	// creates buffer used by all sprites
	private static ByteBuffer quadVertices = Util.createFloatBuffer(new float[] {
			-0.5f, -0.5f, 
			-0.5f,  0.5f, 
			 0.5f, -0.5f, 
			 0.5f,  0.5f,
	});

	/**
	 * sprite texture
	 */
	protected Texture texture;

	// texture coordinates for each vertex
	private ByteBuffer texCoordBuffer = Util.allocateFloatBuffer(8);

	/**
	 * a single x y coord pair for the sprite
	 */
	protected float posX = 0f;
	protected float posY = 0f;
	/**
	 * rotation of the sprite
	 */
	protected float rotation = 0f;

	/**
	 * width and height of the sprite
	 */
	protected float width, height;

	/**
	 * Color multipliers copied into the DrawState; only alpha has a setter in this class.
	 */
	protected float red = 1f;
	protected float green = 1f;
	protected float blue = 1f;
	protected float alpha = 1f;

	public Sprite() {
		super();
	}

	public final void setPosX(float x) {
		this.posX = x;
		advanceState();
	}

	public final float getPosX() {
		return this.posX;
	}
	
	public final void setPosY(float y) {
		this.posY = y;
		advanceState();
	}

	public final void setTextureAndUv(Texture texture) {
		// Passing the current texture again does nothing: the UVs are not rewritten and
		// advanceState is not called.
		if (this.texture != texture) {
			this.texture = texture;
			if (texture != null) {
				FloatBuffer b = texCoordBuffer.asFloatBuffer();
				
				// Example: with a width ratio of 0.5 and a height ratio of 0.25 the pairs become
				// (0,0),(0,0.25),(0.5,0),(0.5,0.25). These follow the quad order: bottom-left,
				// top-left, bottom-right, top-right.
				float u = texture.getWidthRatio();
				float v = texture.getHeightRatio();
				b.put(0); b.put(0);
				b.put(0); b.put(v);
				b.put(u); b.put(0); 
				b.put(u); b.put(v);
				
				// Rewinds the view; texCoordBuffer itself keeps its own position.
				b.position(0);
			}
			// Also reached when the texture changes to null; in that case the earlier UVs stay in
			// the buffer.
			advanceState();
		}
	}

	public final void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;
		advanceState();
	}

	public final float getPosY() {
		return this.posY;
	}

	/**
	 * Unlike setTextureAndUv, this leaves texCoordBuffer as it is, so UVs from an earlier texture
	 * still apply.
	 */
	public final void setTexture(Texture texture) {
		if (this.texture != texture) {
			this.texture = texture;
			advanceState();
		}
	}

	public Texture getTexture() {
		return this.texture;
	}

	public final void setWidth(float width) {
		this.width = width;
		advanceState();
	}

	public final float getWidth() {
		return this.width;
	}

	/**
	 * Edge of the unrotated box around the centre; for example, posX 10 and width 4 give 8.
	 * Rotation is not taken into account.
	 */
	public final float getLeft() {
		return this.posX - (.5f * width);
	}
	
	public final float getBottom() {
		return this.posY - (.5f * height);
	}

	public final void setHeight(float height) {
		this.height = height;
		advanceState();
	}

	public final float getHeight() {
		return this.height;
	}

	public final void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		advanceState();
	}

	public final void setRotation(float rotation) {
		this.rotation = rotation;
		advanceState();
	}

	public final float getAlpha() {
		return this.alpha;
	}

	public final void setAlpha(float alpha) {
		this.alpha = alpha;
		advanceState();
	}

	/**
	 * constructor for loading a sprite with size and texture coords
	 * 
	 * @param tex
	 *            texture
	 */
	public Sprite(Texture tex) {
		super();
		// Since texture starts null, this writes UVs and advances state only for a non-null tex.
		this.setTextureAndUv(tex);
		if (tex != null) {
			// The size defaults to the texture's own dimensions; with a null tex, width and height
			// stay 0.
			this.width = tex.getWidth();
			this.height = tex.getHeight();
		}
	}

	@Override
	protected boolean acceptSnapshot(Scene scene, Object snapshot) {
		if (texture == null
			|| !isEnabled()) {
			return false;
		}

		DrawState state = (DrawState) snapshot;

		if (!needsUpdate(state)) {
			return true;
		}
		
		MatrixStack stack = scene.getMatrixStack();
		if (state.matrix == null) {
			state.matrix = new Matrix();
		}

		stack.push();
		stack.top().pushTranslation(posX, posY);
		// Angles within 0.01 of zero skip the rotation push.
		if (rotation > 0.01f || rotation < -0.01f) {
			stack.top().pushRotation(rotation);
		}
		// For example, a width of 64 and a height of 32 stretch the quad corners to ±32 and ±16.
		stack.top().pushScale(width, height);
		// Stores the combined top matrix into state.matrix. push and pop keep the scene's stack
		// unchanged.
		stack.top().copyTo(state.matrix);
		stack.pop();
		
		// The shared static quad is only referenced here, never written.
		state.vertices = quadVertices;
		state.texCoords = texCoordBuffer;

		state.mode = GLES10.GL_TRIANGLE_STRIP;
		state.texture = texture;
		state.first = 0;
		state.count = 4;

		state.red = red;
		state.green = green;
		state.blue = blue;
		state.alpha = alpha;

		return true;
	}
}
