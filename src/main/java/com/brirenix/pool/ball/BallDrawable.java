/*
 * Draws one textured pool ball through either of two GL paths. On GLES 1, dispatchTo(Gl10Object)
 * draws indexed triangle strips over a unit sphere mesh built once in the static initializer,
 * relying on BallRenderStateOn having set up the client arrays. On GLES 2 it draws a four-vertex
 * quad, and the fragment shader rebuilds the sphere per pixel. Each frame acceptSnapshot copies
 * transform, rotation and color into a BallDrawState made by createSnapshot, and both dispatchTo
 * methods read only that snapshot plus the shared static buffers.
 */
package com.brirenix.pool.ball;

import com.privalor.basket.ShaderRenderer;
import com.privalor.basket.resource.ByteSource;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public class BallDrawable extends ShaderRenderer{

	/**
	 * Scale applied to the model matrix in acceptSnapshot; the mesh and quad are unit-sized, so
	 * this is the drawn radius.
	 */
	public float radius = 1;

	/**
	 * Translation applied before the radius scale, so offsets are in the parent's units, not in
	 * ball radii.
	 */
	public float offsetX  = 0;

	public float offsetY  = 0;

	/**
	 * Live orientation; acceptSnapshot copies it, so later edits do not change a snapshot already
	 * taken.
	 */
	Quaternion rotation = new Quaternion();

	/**
	 * Scratch quaternion rebuilt on every GLES 1 draw to hold the light direction.
	 */
	private Quaternion lightPosition = new Quaternion();

	/**
	 * Scratch matrix used by both dispatch paths for the orientation's rotation; each draw
	 * overwrites it.
	 */
	private Matrix tempMatrix = new Matrix();
	

	private static BallShader ballShader;

	/**
	 * Corners of the square from -1 to 1, drawn as a four-vertex strip; GL fills a_Position's
	 * missing z and w with 0 and 1.
	 */
	private static ByteBuffer quadVertices = Util.createFloatBuffer(new float[] {
		-1.0f, -1.0f,
		-1.0f, 1.0f,
		1.0f, -1.0f,
		1.0f, 1.0f
	});
	

	public float red = 1.0f, blue = 1.0f, green = 1.0f;

	private float alpha = 1.0f;

	private Texture texture;
	
	
	public final Texture getTexture() {
		return texture;
	}

	// 2 floats per vertex
	public static ByteBuffer uvBuffer;

	// 3 floats per vertex
	public static ByteBuffer vertexBuffer;

	/**
	 * Holds indexCount shorts, pairs of vertex indices that walk from the south pole band to the
	 * north pole band.
	 */
	private static ByteBuffer indexBuffer;

	/**
	 * ringVertexCount starts at 37, two poles plus five rings of seven, which sizes the arrays
	 * before the loop recounts it.
	 */
	private static int indexCount, ringVertexCount = 37;
	
	
	public BallDrawable(){
		
	}
	

	public BallDrawable (Texture texture) {
		if (this.texture != texture) {
			this.texture = texture;
			
			
		}
	}
	


	
	// Unit sphere: two poles and five rings of seven vertices each.
	static {
		// Six longitudes 60 apart, 0 through 300; slot 6 repeats slot 0 so each ring closes with a
		// duplicate seam vertex that carries u = 1.
		float longitudeStep = 60.0f;
		float sn0[] = new float[7];
		float cn0[] = new float[7];
		for (int n = 0; n < 6; n++) {
			float r = longitudeStep * n;
			sn0[n] = MathUtil.sin(r);
			cn0[n] = MathUtil.cos(r);
		}
		sn0[6] = sn0[0];
		cn0[6] = cn0[0];

		float sn1[] = new float[7];
		float cn1[] = new float[7];
		float latitudeStep = 30.0f;
		// Latitude n uses angle 180 - 30n, so y runs from -1 at n=0 to 1 at n=6; for n=1, y is
		// about -0.866 and the ring radius sqrt(1 - y*y) is 0.5.
		for (int n = 0; n <= 6; n++) {
			float r = 180.0F - latitudeStep * n;
			float cs = MathUtil.cos(r);
			sn1[n] = MathUtil.sqrt(1.0f - cs * cs);
			cn1[n] = cs;
		}
		float vertices[] = new float[ringVertexCount * 3];
		float uv[] = new float[ringVertexCount * 2];

		int vtxIdx = 0;
		// Entry 0 is the south pole, entries 1 to 35 are rings 1 to 5 in order, entry 36 is the
		// north pole; u = j/6 and v = i/6, so the poles sit at v 0 and 1.
		for (int i = 0, uvIdx = 0; i <= 6; i++) {
			if (i == 0) {
				vertices[vtxIdx++] = 0;
				vertices[vtxIdx++] = -1;
				vertices[vtxIdx++] = 0;
				uv[uvIdx++] = 0.5f;
				uv[uvIdx++] = 0;
			} else if (i == 6) {
				vertices[vtxIdx++] = 0;
				vertices[vtxIdx++] = 1;
				vertices[vtxIdx++] = 0;
				uv[uvIdx++] = 0.5f;
				uv[uvIdx++] = 1;
			} else {
			  
				for (int j = 0; j <= 6; j++) {
					vertices[vtxIdx++] = -sn1[i] * sn0[j];
					vertices[vtxIdx++] = cn1[i];
					vertices[vtxIdx++] = -sn1[i] * cn0[j];
					uv[uvIdx++] = 0.16666667F * j;
					uv[uvIdx++] = 0.16666667F * i;
				}

			}
		}

		ringVertexCount = vtxIdx / 3;

		// Triangle strip indices joining each ring to the next one.
		short vertexIndices[] = new short[2 * 7 * 6];
		int indexIdx = 0;
		for ( int i=0; i<6 ; i++ ){
			// Band i joins ring i to ring i+1: self is the lower ring's first index (the pole for
			// i=0), next the upper ring's (the north pole, 36, for i=5). For i=1, u=0 this emits 1
			// then 8; pole bands repeat the pole index in every pair.
			final int self = (i == 0) ? 0 : (7 * (i-1) + 1);
			final int next = (i+1 == 6) ? ringVertexCount-1 : (7 * i + 1);
			for ( int u=0; u<=6; u++ ){
				final int sp = (i+1 == 6) ? ringVertexCount-1 : (next + u);					
				vertexIndices[indexIdx++] = (short) ((i == 0) ? 0 : (self + u));
				vertexIndices[indexIdx++] = (short) sp;
			}
		}

		// Six bands of seven pairs give 84 indices.
		indexCount = indexIdx;

		uvBuffer = Util.createFloatBuffer(uv);
		vertexBuffer = Util.createFloatBuffer(vertices);
		indexBuffer = Util.createShortBuffer(vertexIndices);
		// The vertex stage passes the quad's xy through. The fragment stage discards where x*x +
		// y*y > 0.9, rebuilds z = sqrt(1 - r) on the front hemisphere, shades by z*0.7 + 0.3 (1.0
		// at the center, about 0.52 at the cutoff), rotates the point by u_ballMatrix and maps it
		// to spherical texture coordinates.
		ballShader = new BallShader(
			new ByteSource("precision mediump float;"
					+ "uniform mat4 u_vmatrix;"
					+ "attribute vec4 a_Position;"
					+ "varying vec2 v_ballPosition;"
					+ "void main()"                   
					+ "{"                                 
					+	"\tgl_Position = u_vmatrix * a_Position;"
					+	"\tv_ballPosition = a_Position.xy;" 
					+ "}")
				, new ByteSource(
						"precision mediump float;"
						+ "uniform sampler2D u_texture;"
						+ "uniform mat4 u_ballMatrix;"
						+ "uniform vec4 u_Color;"
						+ "varying vec2 v_ballPosition;"
						+ "void main()"                         
						+ "{"                                 
						+ "\tfloat r = dot(v_ballPosition.xy, v_ballPosition.xy);"
						+ "\tif (r > 0.9){"
						+ "\t\tdiscard;"
						+ "\t} else {"
						+ "\t\tvec4 realP = vec4(v_ballPosition.x, v_ballPosition.y, sqrt(1.0 - r), 1.0);"
						+ "\t\tfloat lightv = dot(realP.xyz, vec3(0.0, 0.0, 1.0)) * 0.7 + 0.3;"
						+ "\t\trealP = u_ballMatrix * realP;"
						+ "\t\tvec2 texcoord = vec2(acos(clamp(realP.z/ sqrt(max(1.0 - realP.y * realP.y, 0.0)), -1.0, 1.0)) / 6.283185307179586476925286766559"
								+ "\t\t\t\t\t,acos(-realP.y) / 3.1415926535897932384626433832795);"
						+ "\t\ttexcoord.x = texcoord.x * (1.0 - step(realP.x, 0.0)*2.0) + 0.5;"
						+ "\t\tvec4 retColor = texture2D(u_texture, texcoord);"
						+ "\t\tgl_FragColor = u_Color * vec4(lightv * retColor.xyz, retColor.w); "
						+ "\t}"
						+ "}")
						,
						new String[]{"a_Position"});
	}
	

	@Override
	protected final Object createSnapshot () {
		return new BallDrawState();
	}

	@Override
	public final void dispatchTo (Gl10Object gl, Object data) {
		final BallDrawState state = (BallDrawState) data;
		// Adjust lighting direction.
		lightPosition.real = state.orientation.imagZ;

		lightPosition.imagX = -state.orientation.imagY;

		lightPosition.imagY = state.orientation.imagX;

		lightPosition.imagZ = state.orientation.real;

		// Builds the light quaternion from permuted, partly negated orientation components and
		// multiplies it by the orientation; only its imaginary part is used below, with w 0, so GL
		// treats it as a direction.
		lightPosition.multiply(state.orientation);
		// q aliases the snapshot's orientation, so this negates its imaginary parts in place; the
		// matrix written next comes from that conjugate and is multiplied into the snapshot's
		// model matrix.
		Quaternion q = state.orientation;
		q.real = state.orientation.real;
		q.imagX = -state.orientation.imagX;
		q.imagY = -state.orientation.imagY;
		q.imagZ = -state.orientation.imagZ;

		state.orientation.writeToMatrix(tempMatrix);
		state.modelMatrix.multiplyWith(tempMatrix);
		// Replaces GL's current matrix with the snapshot's, so matrices from earlier draws do not
		// accumulate.
		gl.glLoadMatrixf(state.modelMatrix.getBuffer());

		texture.bind();
		
		gl.glLightf4(Gl10Object.GL_LIGHT0, Gl10Object.GL_POSITION, lightPosition.imagX, lightPosition.imagY, lightPosition.imagZ, 0);
		gl.glColor4f(state.red, state.green, state.blue, state.alpha);
		// Draws from the array pointers BallRenderStateOn set up, with the index data built in the
		// static initializer.
		gl.glDrawElements(Gl10Object.GL_TRIANGLE_STRIP, indexCount, Gl10Object.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	@Override
	protected final void loadPrograms (Gl20Object gl) {
		// The shader is static and shared, so it is queued and loaded for the first ball; load
		// also returns early once a program id exists.
		if (!ballShader.isQueued()){
			ballShader.queue();
		}
		if (!ballShader.isLoaded()){
			ballShader.load((GlContext)gl);
		}
	}
	
	@Override
	public final void dispatchTo (Gl20Object gl, Object data) {
		// Runs on every draw so the first GLES 2 draw loads the shader.
		loadPrograms(gl);
		ballShader.use(gl);
		ballShader.bindTexture(texture);
		final BallDrawState state = (BallDrawState) data;
		// The model matrix only places and scales the unit quad; the orientation never rotates
		// geometry and only turns the texture lookup in the fragment shader.
		ballShader.setVMatrix(state.modelMatrix);
		state.orientation.writeToMatrix(tempMatrix);
		ballShader.setBallMatrix(tempMatrix);
		ballShader.setColor(state.red, state.green, state.blue, state.alpha);
		gl.glVertexAttribPointer(ballShader.getAttributeLocation(0),
                2,
                Gl20Object.GL_FLOAT,
                false,
                0,
                quadVertices
        );
     // Enable a handle to the quad vertices
        gl.glEnableVertexAttribArray(ballShader.getAttributeLocation(0));
        
		gl.glDrawArrays(Gl10Object.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	@Override
	protected final boolean acceptSnapshot (Scene scene, Object data) {
		// Returning false skips this ball's draw for the frame.
		if (!isVisible())
			return false;
		
		final BallDrawState state = (BallDrawState) data;
		// Starts from the scene's current top matrix, then translates by the offset and scales by
		// radius, so radius 10 maps the quad's ±1 corners to ±10 around the offset.
		scene.getMatrixStack().top().copyTo(state.modelMatrix);
		state.modelMatrix.pushTranslation(offsetX, offsetY);
		state.modelMatrix.pushScale(radius, radius);
		state.orientation.copyFrom(rotation);
		state.red = red;
		state.blue = blue;
		state.green = green;
		state.alpha = alpha;
		return true;
	}
}
