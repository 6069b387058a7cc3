/*
 * Wraps a shader program with a 4x4 matrix uniform, a color uniform and, when textured, a sampler
 * uniform. load builds the program through the superclass and looks up the uniform locations. The
 * setters write the uniforms through the current GL2.0 object, so they act on whichever program is
 * in use there.
 */
package com.privalor.basket;

import javax.microedition.khronos.opengles.GL10;

import com.privalor.basket.resource.ShaderProgram;
import com.privalor.basket.resource.StreamSource;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.util.GlContextHolder;

public final class TexturedShaderProgram extends ShaderProgram {

	private int textureLocation;
	private int matrixLocation;
	private int colorLocation;

	public TexturedShaderProgram(StreamSource vertex, StreamSource fragment,
			String[] attributes, boolean textured) {
		super(vertex, fragment, attributes);
		this.textured = textured;
	}

	/**
	 * When this is false, bindTexture does nothing and the texture location is never looked up.
	 */
	private boolean textured;

	public final void setColor(float r, float g, float b, float a) {
		GlContextHolder.currentGl20.glUniform4f(colorLocation, r, g, b, a);
	}

	public final void bindTexture(Texture texture) {
		if (textured) {
			GlContextHolder.currentGl20.glActiveTexture(GL10.GL_TEXTURE0);
			texture.bind();
			// Set to 0 to match texture unit 0, made active above.
			GlContextHolder.currentGl20.glUniform1i(textureLocation, 0);
		}
	}

	public final void setMatrix(Matrix matrix) {
		GlContextHolder.currentGl20.glUniformMatrix4fv(matrixLocation, 1,
				false, matrix.getBuffer());
	}

	public final void load(GlContext gl) {
		// only loaded once, and only on a context of at least this version
		if (programId == 0 && gl.getVersion() >= 131072) {
			Gl20Object gl20 = ((Gl20Object) gl);
			super.load(gl);
			if (textured) {
				textureLocation = gl20.glGetUniformLocation(programId,
						"u_texture");
			}
			matrixLocation = gl20.glGetUniformLocation(programId, "u_vmatrix");
			colorLocation = gl20.glGetUniformLocation(programId, "u_Color");

		}
	}
}
