/*
 * Draws a line of text from a DigitFont as one textured quad per character. setText lays out the
 * quads in vertex and texcoord buffers and measures the text. acceptSnapshot copies the current
 * transform, alignment shift, color, buffers, font texture and character count into a DrawState.
 * dispatchTo then draws from that DrawState alone, on either a GL 1.0 or a GL 2.0 context,
 * batching quads to fit the shared index buffer.
 */
package com.brirenix.pool;

import com.privalor.basket.DrawState;
import com.privalor.basket.ShaderRenderer;
import com.privalor.basket.TexturedShaderProgram;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class TextLabel extends ShaderRenderer {
	/**
	 * Shared by every label and filled once for 32 quads at 6 one-byte indices each, 192 in total.
	 */
	private static ByteBuffer indexBuffer = ByteBuffer.allocateDirect(32 * 3 * 2);
	static {
		indexBuffer.order(ByteOrder.nativeOrder());
		Util.writeRectsIndexBuffer(indexBuffer, 32);
	}
	/**
	 * Reallocated whenever the new text is longer than the previous one, sized exactly for it at 8
	 * floats (4 corners of x, y) per character.
	 */
	private ByteBuffer vertexBuffer = null;
	private ByteBuffer texCoordBuffer = null;
	
	private DigitFont font;

	private float textWidth = 0.0f;
	private float textHeight = 0.0f;
	
	/** Anchor of the text relative to its offset:
	 * 1 centers it horizontally, 2 right-aligns it,
	 * 5 centers it both ways; other values leave it unshifted.
	 */
	public int alignment = 0;
	public float charSpacing = 0.0f;
	/**
	 * Character count from the last setText; -1 before any text is set.
	 */
	private int charCount = -1;
	
	public float offsetX = 0.0f;
	public float offsetY = 0.0f;
	private float rotation = 0.0f;

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;

	private float colorR = 1.0f;
	private float colorG = 1.0f;
	private float colorB = 1.0f;
	private float colorA = 1.0f;
	
	public TextLabel(DigitFont font) {
		this.font = font;
	}
	
	@Override public final void dispatchTo(Gl10Object gl, Object state) {
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		DrawState drawState = (DrawState)state;
		gl.glLoadMatrixf(drawState.matrix.getBuffer());
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		drawState.texture.bind();
		gl.glColor4f(drawState.red, drawState.green, drawState.blue, drawState.alpha);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		// draw in batches of 32 characters, the size of the shared index buffer
		final int loops = drawState.count / 32;
		// Example: 70 characters give 2 full batches and a remainder of 6, drawn with 36 indices.
		final int remainder = drawState.count % 32;
		int offset = 0;
		int i;
		// 32 * 4 * 2 * 32 / 8 = 1024 equals 32 quads of 8 four-byte floats, so each batch starts
		// where the previous one ended.
		for (i = 0;i < loops;i++, offset += 32 * 4 * 2 * 32 / 8) {
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, drawState.vertices, offset);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, drawState.texCoords, offset);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 32 * 3 * 2, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
		if (remainder > 0) {
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, drawState.vertices, offset);
			gl.glTexCoordPointerV(2, GL10.GL_FLOAT, 0, drawState.texCoords, offset);
			// The remainder reuses the same index buffer but takes only its first remainder * 6
			// indices.
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, remainder * 3 * 2, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}
	
	@Override public final void dispatchTo(Gl20Object gl, Object state) {
		DrawState drawState = (DrawState)state;
		
		// Attribute 0 carries positions and 1 carries texcoords, matching the pointers set below.
		loadPrograms(gl);
		final TexturedShaderProgram program = textureProgram;
		program.use(gl);
		gl.glEnableVertexAttribArray(1);
		program.bindTexture(drawState.texture);
		if (drawState.matrix != null) {
			program.setMatrix(drawState.matrix);
		} else {
			program.setMatrix(Matrix.IDENTITY);
		}
		program.setColor(drawState.red, drawState.green, drawState.blue, drawState.alpha);
		gl.glEnableVertexAttribArray(0);
		// draw in batches of 32 characters, the size of the shared index buffer
		final int loops = drawState.count / 32;
		final int remainder = drawState.count % 32;
		int offset = 0;
		int i;
		for (i = 0;i < loops;i++, offset += 32 * 4 * 2 * 32 / 8) {
			gl.glVertexAttribPointerV(0, 2, GL10.GL_FLOAT, false, 0, drawState.vertices, offset);
			gl.glVertexAttribPointerV(1, 2, GL10.GL_FLOAT, false, 0, drawState.texCoords, offset);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 32 * 3 * 2, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
		if (remainder > 0) {
			gl.glVertexAttribPointerV(0, 2, GL10.GL_FLOAT, false, 0, drawState.vertices, offset);
			gl.glVertexAttribPointerV(1, 2, GL10.GL_FLOAT, false, 0, drawState.texCoords, offset);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, remainder * 3 * 2, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}
	
	/**
	 * Returns false for invisible labels and empty text, so nothing is drawn. Otherwise it
	 * composes translation, rotation, scale and the alignment shift on a new stack level and fills
	 * the snapshot.
	 */
	@Override protected final boolean acceptSnapshot(Scene scene, Object takeSnapshot) {
		if (isVisible() && charCount != 0) {
			final MatrixStack stack = scene.getMatrixStack();
			stack.push();
			stack.top().pushTranslation(offsetX, offsetY);
			stack.top().pushRotation(rotation);
			stack.top().pushScale(scaleX, scaleY);

			// The shift comes after the scale, so it is in unscaled text units. For a text 100
			// wide and 20 high, 1 shifts by (-50, 0), 2 by (-100, 0) and 5 by (-50, -10).
			switch (alignment) {
			case 1: // horizontal center
				stack.top().pushTranslation(-textWidth * 0.5f, 0.0f);
				break;
			case 2: // right
				stack.top().pushTranslation(-textWidth, 0.0f);
				break;
			case 5: // center
				stack.top().pushTranslation(-textWidth * 0.5f, -textHeight * 0.5f);
				break;
			}
			
			DrawState state = (DrawState)takeSnapshot;
			// The snapshot's matrix is created once and then reused. The top is copied into it
			// rather than referenced, because the pop below changes the stack.
			if (state.matrix == null) {
				state.matrix = new Matrix();
			}
			stack.top().copyTo(state.matrix);
			// The snapshot holds the label's own buffers, not copies, so a later setText that
			// rewrites them in place also changes what a pending snapshot draws.
			state.vertices = vertexBuffer;
			state.texCoords = texCoordBuffer;
			state.red = colorR;
			state.green = colorG;
			state.blue = colorB;
			state.alpha = colorA;
			state.texture = font.getTexture();
			state.count = charCount;
			// Pops the level pushed above so the stack is left as it was found.
			scene.getMatrixStack().pop();
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the text to display and lays out one quad per character.
	 */
	public final void setText(CharSequence text) {
		// Reallocates when there is no buffer yet or the text is longer than the previous one; a
		// shorter text reuses the buffers, and only its first charCount quads are drawn.
		if (vertexBuffer == null || charCount < text.length()) {
			vertexBuffer = Util.allocateFloatBuffer(text.length() * 4 * 2);
			texCoordBuffer = Util.allocateFloatBuffer(text.length() * 4 * 2);
		}
		charCount = text.length();
		textHeight = 0.0f;
		float drawX = 0.0f;
		// Lays characters out left to right from x 0; charSpacing goes between characters, never
		// before the first.
		for (int i = 0;i < charCount;i++) {
			if (i > 0) {
				drawX += charSpacing;
			}
			final int index = font.indexOf(text.charAt(i));
			// A character the font lacks gets a zero-size quad, so it draws nothing and adds no
			// width, though the spacing around it still applies.
			if (index < 0) {
				Util.writeRect2D(texCoordBuffer, i * 4 * 2, 0.0f, 0.0f, 0.0f, 0.0f);
				Util.writeRect2D(vertexBuffer, i * 4 * 2, 0.0f, 0.0f, 0.0f, 0.0f);
			} else {
				// Example: with glyphs 10 wide and charSpacing 2, "123" puts quads at x 0, 12 and
				// 24 and ends with textWidth 34.
				final float charWidth = font.getCharWidth();
				final float charHeight = font.getCharHeight();
				Util.copyFloatBuffer(texCoordBuffer, i * 4 * 2, font.getTexCoords(index), 0, 8);
				Util.writeRect2D(vertexBuffer, i * 4 * 2, drawX, 0.0f, charWidth, charHeight);
				drawX += charWidth;
				// textHeight becomes the tallest glyph; it stays 0 when no character is in the
				// font.
				if (textHeight < charHeight) {
					textHeight = charHeight;
				}
			}
		}
		// The width includes spacing between characters but none after the last; the alignment
		// shift in acceptSnapshot reads it.
		textWidth = drawX;
	}
}
