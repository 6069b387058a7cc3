/*
 * GLES 2 shader program for the ball quad. load compiles through ShaderProgram and looks up the
 * four uniform locations; the setters then upload values through GlContextHolder.currentGl20,
 * which affects whichever program is in use, so callers use the program first, as
 * BallDrawable.dispatchTo does.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.resource.ShaderProgram;
import com.privalor.basket.resource.StreamSource;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.util.GlContextHolder;

public final class BallShader extends ShaderProgram {
	/**
	 * Uniform locations stay 0 until load runs on a GLES 2 context.
	 */
	private int  vMatrixLocation;
	private int mBallMatrixLocation;
	private int  colorLocation;
	private boolean useTexture = true;
	private int textureLocation;

	public BallShader (StreamSource vs, StreamSource fs, String[] attribs) {
		super(vs, fs, attribs);
		
	}
	

	/** Sets the color uniform that is multiplied with the texture color. */
	public final void setColor(float r, float g, float b, float a) {
		GlContextHolder.currentGl20.glUniform4f(colorLocation, r, g, b, a);
	}

	/**
	 * Selects unit 0 before binding, so the sampler value 0 matches the unit t is bound on.
	 */
	public final void bindTexture(Texture t) {
		if (useTexture){
			GlContextHolder.currentGl20.glActiveTexture(Gl10Object.GL_TEXTURE0);
			t.bind();
			GlContextHolder.currentGl20.glUniform1i(textureLocation, 0);
		}
	}
	

	/** Sets the vertex transformation matrix.
	 * @param matrix the matrix. */
	public final void setVMatrix(Matrix matrix) {
			
		GlContextHolder.currentGl20.glUniformMatrix4fv(vMatrixLocation, 1, false, matrix.getBuffer());
		
	}

  
	/** Loads the program once on a GLES 2 context and looks up its uniform locations. */
	@Override
	public final void load (GlContext context) {
		// Returns at once when a program id already exists, which keeps the per-draw call from
		// loadPrograms cheap.
		if (programId != 0) return;
		if (context.getVersion() < 131072) return;
		
		Gl20Object gl0 = (Gl20Object) context;
		super.load(context);
		if (useTexture){
			textureLocation = gl0.glGetUniformLocation(programId, "u_texture");
		}
		vMatrixLocation = gl0.glGetUniformLocation(programId, "u_vmatrix");
		mBallMatrixLocation = gl0.glGetUniformLocation(programId, "u_ballMatrix");
		colorLocation = gl0.glGetUniformLocation(programId, "u_Color");
		
	}


	/**
	 * Uploads the rotation the fragment shader applies to each rebuilt surface point before
	 * computing texture coordinates.
	 */
	public final void setBallMatrix(Matrix ballMatrix) {
		GlContextHolder.currentGl20.glUniformMatrix4fv(mBallMatrixLocation, 1, false, ballMatrix.getBuffer());
	}


}
