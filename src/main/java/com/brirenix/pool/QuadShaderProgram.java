/*
 * Shader program for plain textured quads. After compiling, it caches the locations of its sampler
 * and matrix uniforms, which bindTexture and setMatrixUniform then set on the current GL 2.0
 * context. load must succeed before either setter is used, since until then both locations still
 * hold the default 0.
 */
package com.brirenix.pool;

import android.opengl.GLES20;

import com.privalor.basket.resource.ByteSource;
import com.privalor.basket.resource.ShaderProgram;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.util.GlContextHolder;

public final class QuadShaderProgram extends ShaderProgram {
	private int textureLocation;
	private int matrixLocation;
	
	public QuadShaderProgram(ByteSource vs, ByteSource fs, String[] attributes) {
		super(vs, fs, attributes);
	}
	
	public final void bindTexture(Texture texture) {
		// Activates texture unit 0 before binding and points the sampler at unit 0, so the two
		// always match.
		GlContextHolder.currentGl20.glActiveTexture(GLES20.GL_TEXTURE0);
		texture.bind();
		GlContextHolder.currentGl20.glUniform1i(textureLocation, 0);
	}
	
	public final void setMatrixUniform(Matrix matrix) {
		GlContextHolder.currentGl20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getBuffer());
	}
	
	@Override public final void load(GlContext gl) {
		// only compiles once, and only on an OpenGL ES 2.0 context
		if (this.programId == 0 && gl.getVersion() >= 131072) {
			Gl20Object gl2 = (Gl20Object)gl;
			// The uniform lookups below use programId, so they must follow super.load.
			super.load(gl);
			this.textureLocation = gl2.glGetUniformLocation(programId, "u_texture");
			this.matrixLocation = gl2.glGetUniformLocation(programId, "u_vmatrix");
		}
	}
}
