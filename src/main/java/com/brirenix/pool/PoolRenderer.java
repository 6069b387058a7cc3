/*
 * Draws the loading screen as four textured quads: three ball images and a power bar that slides
 * right as LoadQueue progress grows. beginRender uploads any texture not yet loaded and, on the GL
 * 2.0 path, the shared QuadShaderProgram; endRender then clears the screen and draws, binding
 * those textures. Every quad reuses one unit square centered on the origin, scaled to its
 * texture's size under an orthographic projection of screenWidth by screenHeight. The GL 1.0 and
 * GL 2.0 endRender methods draw the same sequence, one through fixed-function calls and the other
 * through the shader's uniforms and attributes.
 */
package com.brirenix.pool;

import com.privalor.basket.resource.LoadQueue;
import com.privalor.basket.resource.ByteSource;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.scene.GlVisitor;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class PoolRenderer implements GlVisitor {
	/**
	 * Shared by all renderers. The vertex shader multiplies each position by u_vmatrix and passes
	 * the texcoord through, and the fragment shader samples u_texture. The attribute names are
	 * listed position first and texcoord second, the order endRender uses as indices 0 and 1.
	 */
	private static QuadShaderProgram shaderProgram = new QuadShaderProgram(
			new ByteSource("precision mediump float;uniform mat4 u_vmatrix;attribute vec4 a_Position;attribute vec2 a_texcoord;varying vec2 v_texcoord;void main(){\tgl_Position = u_vmatrix * a_Position;\tv_texcoord = a_texcoord;}"),
			new ByteSource("precision mediump float;uniform sampler2D u_texture;varying vec2 v_texcoord;void main(){\tgl_FragColor = texture2D(u_texture, v_texcoord);}"),
			new String[] {
					"a_Position",
					"a_texcoord"
		});
	private Texture ballTexture1;
	private Texture ballTexture2;
	private Texture ballTexture3;
	private Texture powerBarTexture;
	
	/**
	 * Used with at most two levels: the projection at the bottom plus one pushed level per quad.
	 */
	private MatrixStack matrixStack = new MatrixStack(2);
	private Matrix modelMatrix = new Matrix();
	private ByteBuffer vertexBuffer;
	private ByteBuffer texCoordBuffer;
	
	/**
	 * Default projection size, used until setScreenSize is called.
	 */
	private float screenWidth = 800;
	private float screenHeight = 480;
	private float ballTextureWidth;
	private float ballTextureHeight;
	
	public PoolRenderer() {
		ballTexture1 = BodyCache.get(R.drawable.ball_ui1);
		ballTexture2 = BodyCache.get(R.drawable.ball_ui2);
		ballTexture3 = BodyCache.get(R.drawable.ball_ui3);
		powerBarTexture = BodyCache.get(R.drawable.power_bar);
		// Unit square centered on the origin, in triangle-strip order; scaling it by a texture's
		// width and height yields a quad of that size.
		vertexBuffer = Util.createFloatBuffer(new float[] {
				-0.5f, -0.5f,
				-0.5f,  0.5f,
				 0.5f, -0.5f,
				 0.5f,  0.5f
		});
		// Starts as the full 0..1 range; every draw overwrites it with the current texture's width
		// and height ratios.
		texCoordBuffer = Util.createFloatBuffer(new float[] {
				0.0f, 0.0f,
				0.0f, 1.0f,
				1.0f, 0.0f,
				1.0f, 1.0f
		});
		this.ballTextureWidth = ballTexture1.getWidth();
		this.ballTextureHeight = ballTexture1.getHeight();
	}
	
	/**
	 * Loads only textures that are not yet loaded, so running this every frame costs just the
	 * checks.
	 */
	private void uploadTextures(GlContext gl) {
		if (!ballTexture1.isLoaded()) {
			ballTexture1.load(gl);
		}
		if (!ballTexture2.isLoaded()) {
			ballTexture2.load(gl);
		}
		if (!ballTexture3.isLoaded()) {
			ballTexture3.load(gl);
		}
		if (!powerBarTexture.isLoaded()) {
			powerBarTexture.load(gl);
		}
	}
	
	/**
	 * Takes effect at the next endRender, which rebuilds the projection from these values.
	 */
	public final void setScreenSize(float width, float height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}
	
	@Override public final void beginRender(Gl10Object gl) {
		uploadTextures(gl);
	}
	
	/**
	 * Loading the shader here as well is harmless on every frame, because its load compiles only
	 * once.
	 */
	@Override public final void beginRender(Gl20Object gl) {
		uploadTextures(gl);
		shaderProgram.load(gl);
	}
	
	@Override public final void endRender(Gl10Object gl) {
		// Fixed-function setup: texturing and the vertex and texcoord arrays on, the color array
		// off, and a white color so textures keep their own colors.
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		// Resetting first keeps the stack from growing across frames; each quad then pushes a
		// level, adds its transforms and pops back to the projection.
		matrixStack.reset();
		matrixStack.top().loadOrtho(0, 0, screenWidth, screenHeight);
		// Set once, because all four quads share the unit square.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		
		matrixStack.push();
		// The first ball is untranslated and sized to its texture.
		matrixStack.top().pushScale(ballTexture1.getWidth(), ballTexture1.getHeight());
		gl.glLoadMatrixf(matrixStack.top().getBuffer());
		ballTexture1.bind();
		// Texcoords are rewritten before each draw because all four quads share this buffer.
		gl.bglWriteRect2DPoint(texCoordBuffer, 0.0f, 0.0f,
			ballTexture1.getWidthRatio(), ballTexture1.getHeightRatio());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();
		
		matrixStack.push();
		// The second ball is shifted by -80 in y before scaling, so the offset is in projection
		// units.
		matrixStack.top().pushTranslation(0, -80);
		matrixStack.top().pushScale(ballTexture2.getWidth(), ballTexture2.getHeight());
		gl.glLoadMatrixf(matrixStack.top().getBuffer());
		ballTexture2.bind();
		gl.bglWriteRect2DPoint(texCoordBuffer, 0.0f, 0.0f,
			ballTexture2.getWidthRatio(), ballTexture2.getHeightRatio());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();
		
		matrixStack.push();
		// The third ball uses the same untranslated position as the first and is drawn after it.
		matrixStack.top().pushScale(ballTexture3.getWidth(), ballTexture3.getHeight());
		gl.glLoadMatrixf(matrixStack.top().getBuffer());
		ballTexture3.bind();
		gl.bglWriteRect2DPoint(texCoordBuffer, 0.0f, 0.0f,
			ballTexture3.getWidthRatio(), ballTexture3.getHeightRatio());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();
		
		// slide the bar with the loading progress, capped at the right end
		float p = LoadQueue.getProgress() - 0.5f;
		// Progress 0 places the bar at x -190, 0.5 at 0 and 1 at +190; values above 1 stay at
		// +190, and there is no lower limit.
		if (p > 0.5f) p = 0.5f;
		matrixStack.push();
		matrixStack.top().pushTranslation(p * 380, 0);
		matrixStack.top().pushScale(powerBarTexture.getWidth(), powerBarTexture.getHeight());
		gl.glLoadMatrixf(matrixStack.top().getBuffer());
		powerBarTexture.bind();
		gl.bglWriteRect2DPoint(texCoordBuffer, 0.0f, 0.0f,
			powerBarTexture.getWidthRatio(), powerBarTexture.getHeightRatio());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();
	}
	
	/**
	 * Same scene through the shader. Attribute 0 gets the shared square once. For each quad,
	 * attribute 1 is repointed after its texcoords are rewritten, and the quad uploads its own
	 * matrix and texture before drawing.
	 */
	@Override public final void endRender(Gl20Object gl) {
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		shaderProgram.use(gl);
		
		matrixStack.reset();
		matrixStack.top().loadOrtho(0, 0, screenWidth, screenHeight);
		gl.glVertexAttribPointer(shaderProgram.getAttributeLocation(0), 2, GL10.GL_FLOAT, false, 0, vertexBuffer);
		gl.glEnableVertexAttribArray(shaderProgram.getAttributeLocation(0));
		gl.glEnableVertexAttribArray(shaderProgram.getAttributeLocation(1));

		matrixStack.push();
		matrixStack.top().pushScale(ballTexture1.getWidth(), ballTexture1.getHeight());
		gl.bglWriteRect2DPoint(texCoordBuffer, 0.0f, 0.0f,
			ballTexture1.getWidthRatio(), ballTexture1.getHeightRatio());
		gl.glVertexAttribPointer(shaderProgram.getAttributeLocation(1), 2, GL10.GL_FLOAT, false, 0, texCoordBuffer);
		shaderProgram.setMatrixUniform(matrixStack.top());
		shaderProgram.bindTexture(ballTexture1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();

		matrixStack.push();
		// On this path the second ball is shifted by -100 in y.
		matrixStack.top().pushTranslation(0, -100);
		matrixStack.top().pushScale(ballTexture2.getWidth(), ballTexture2.getHeight());
		gl.bglWriteRect2DPoint(texCoordBuffer, 0, 0,
			ballTexture2.getWidthRatio(), ballTexture2.getHeightRatio());
		gl.glVertexAttribPointer(shaderProgram.getAttributeLocation(1), 2, GL10.GL_FLOAT, false, 0, texCoordBuffer);
		shaderProgram.setMatrixUniform(matrixStack.top());
		shaderProgram.bindTexture(ballTexture2);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();

		matrixStack.push();
		matrixStack.top().pushScale(ballTexture3.getWidth(), ballTexture3.getHeight());
		gl.bglWriteRect2DPoint(texCoordBuffer, 0, 0,
			ballTexture3.getWidthRatio(), ballTexture3.getHeightRatio());
		gl.glVertexAttribPointer(shaderProgram.getAttributeLocation(1), 2, GL10.GL_FLOAT, false, 0, texCoordBuffer);
		shaderProgram.setMatrixUniform(matrixStack.top());
		shaderProgram.bindTexture(ballTexture3);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();
		
		// slide the bar with the loading progress, capped at the right end
		float p = LoadQueue.getProgress() - 0.5f;
		if (p > 0.5f) p = 0.5f;
		matrixStack.push();
		matrixStack.top().pushTranslation(p * 380, 0);
		matrixStack.top().pushScale(powerBarTexture.getWidth(), powerBarTexture.getHeight());
		gl.bglWriteRect2DPoint(texCoordBuffer, 0, 0,
			powerBarTexture.getWidthRatio(), powerBarTexture.getHeightRatio());
		gl.glVertexAttribPointer(shaderProgram.getAttributeLocation(1), 2, GL10.GL_FLOAT, false, 0, texCoordBuffer);
		shaderProgram.setMatrixUniform(matrixStack.top());
		shaderProgram.bindTexture(powerBarTexture);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		matrixStack.pop();
	}
}
