/*
 * Keeps a fixed-capacity pool of ParticleVertex objects and draws them as textured, colored quads
 * in groups of ParticleBatch.POLYGONS_PER_BATCH. Callers change the pool with spawnParticle,
 * removeParticle and clear. acceptSnapshot then captures the node's matrix and writes each live
 * particle into a ParticleBatch through native writers. Either dispatchTo overload later draws
 * that batch, using a static index buffer and shader shared by all instances and a per-instance
 * texcoord buffer that every group reuses.
 */
package com.privalor.basket.particle;

import com.privalor.basket.Node;
import com.privalor.basket.resource.ByteSource;
import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class StaticImageParticle extends Node {
	private static native void nativeWriteColorBuffer(
			Buffer buffer, int particleIndex,
			float red, float green, float blue, float alpha);
	private static native void nativeWriteTexcoordBuffer(
			Buffer buffer, int count, float factorX, float factorY);
	private static native void nativeWriteVertexBuffer(
			Buffer buffer, int particleIndex,
			float posX, float posY, float width, float height, float angle);

	private static native void nativeWriteIndexBuffer(Buffer vertexBuffer,
			int count);
	private static native void nativeClassInit();

	private static ParticleShader shader;

	private Texture texture;

	private ParticleVertex[] particles;
	private int count = 0;
	private final int capacity;

	private float translateX = 0;
	private float translateY = 0;
	private float scaleX = 1;
	private float scaleY = 1;

	private static ByteBuffer indexBuffer;
	private ByteBuffer texcoordBuffer;

	static {
		// 64 * 3 * 2 = 384 bytes, one byte per index; each group spans at most 64 * 4 = 256
		// vertices, and the pointer offsets move per group, so the indices fit GL_UNSIGNED_BYTE.
		indexBuffer = ByteBuffer.allocateDirect(ParticleBatch.POLYGONS_PER_BATCH * 3 * 2);
		indexBuffer.order(ByteOrder.nativeOrder());
		nativeWriteIndexBuffer(indexBuffer, ParticleBatch.POLYGONS_PER_BATCH);

		// One shader serves every instance; it is compiled later, on the first Gl20Object draw.
		shader = new ParticleShader(new ByteSource(StaticImageParticle.vertexShader),
				new ByteSource(StaticImageParticle.pixelShader),
				new String[] { "a_Position", "a_color", "a_texcoord" });
		nativeClassInit();
	}

	public StaticImageParticle(int capacity, Texture texture) {
		if (this.texture != texture) {
			this.texture = texture;
			// Texture coordinates are written once for a full group of 64 quads, scaled by the
			// texture's width and height ratios, and every group reuses them.
			texcoordBuffer = Util
					.allocateFloatBuffer(ParticleBatch.POLYGONS_PER_BATCH * 4 * 2);
			nativeWriteTexcoordBuffer(texcoordBuffer,
					ParticleBatch.POLYGONS_PER_BATCH, texture.getWidthRatio(),
					texture.getHeightRatio());
		}

		this.capacity = capacity;
		particles = new ParticleVertex[capacity];
	}

	@Override
	protected final Object createSnapshot() {
		return new ParticleBatch();
	}

	/**
	 * Swaps the removed particle with the last live one and shrinks count, so live particles stay
	 * packed in 0..count-1 and the removed object is parked for reuse. Example: count 5, remove(1)
	 * puts particles[4] in slot 1 and the old slot-1 object in slot 4, count becomes 4. index must
	 * be below count.
	 */
	public final void removeParticle(int index) {
		ParticleVertex removed = particles[index];
		particles[index] = particles[--count];
		particles[count] = removed;
		particles[index].index = index;
		particles[count].index = count;
	}

	@Override
	public final void dispatchTo(Gl10Object gl, Object snapshot) {
		ParticleBatch batch = (ParticleBatch) snapshot;
		// Loads the matrix captured in acceptSnapshot; the texcoord pointer is set once because
		// every group uses the same coordinates.
		gl.glLoadMatrixf(batch.matrix.getBuffer());

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		texture.bind();
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// Example: 150 particles give 2 full groups of 64 and a remainder of 22, drawn by the last
		// block with i = 2 and 22 * 6 = 132 indices.
		int fullBatches = batch.count / ParticleBatch.POLYGONS_PER_BATCH;
		int remainder = batch.count % ParticleBatch.POLYGONS_PER_BATCH;
		int i;
		for (i = 0; i < fullBatches; i++) {

			// Group i starts at i * 64 quads * 4 vertices * 4 floats * 4 bytes = i * 4096 bytes in
			// the color buffer, and at i * 2048 bytes in the vertex buffer.
			gl.glColorPointerV(4, GL10.GL_FLOAT, 0, batch.colorBuffer, i
					* ParticleBatch.POLYGONS_PER_BATCH * 4 * 4 * 32 / 8);
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, batch.vertexBuffer, i
					* ParticleBatch.POLYGONS_PER_BATCH * 4 * 2 * 32 / 8);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,
					ParticleBatch.POLYGONS_PER_BATCH * 3 * 2,
					GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}

		// After the loop i equals fullBatches, so the partial group starts right after the last
		// full one.
		if (remainder > 0) {
			gl.glColorPointerV(4, GL10.GL_FLOAT, 0, batch.colorBuffer, i
					* ParticleBatch.POLYGONS_PER_BATCH * 4 * 4 * 32 / 8);
			gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, batch.vertexBuffer, i
					* ParticleBatch.POLYGONS_PER_BATCH * 4 * 2 * 32 / 8);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, remainder * 3 * 2,
					GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}

	@Override
	public final void dispatchTo(Gl20Object gl, Object snapshot) {
		ParticleBatch batch = (ParticleBatch) snapshot;

		// Queues and loads the shared shader on first use, before use and the uniform setters that
		// depend on its locations.
		if (!shader.isQueued())
			shader.queue();
		if (!shader.isLoaded())
			shader.load(gl);

		ParticleShader shader = StaticImageParticle.shader;
		shader.use(gl);
		shader.bindTexture(texture);

		if (batch.matrix != null)
			shader.setMatrix(batch.matrix);
		else
			shader.setMatrix(Matrix.IDENTITY);

		// Attribute slots 0, 1 and 2 receive position, color and texcoord data, in the same order
		// as the names given to the shader in the static initializer.
		gl.glEnableVertexAttribArray(shader.getAttributeLocation(0));
		gl.glEnableVertexAttribArray(shader.getAttributeLocation(1));
		gl.glEnableVertexAttribArray(shader.getAttributeLocation(2));
		gl.glVertexAttribPointer(shader.getAttributeLocation(2), 2,
				GL10.GL_FLOAT, false, 0, texcoordBuffer);

		int fullBatches = batch.count / ParticleBatch.POLYGONS_PER_BATCH;
		int remainder = batch.count % ParticleBatch.POLYGONS_PER_BATCH;
		int i;
		for (i = 0; i < fullBatches; i++) {

			gl.glVertexAttribPointerV(shader.getAttributeLocation(1), 4,
					GL10.GL_FLOAT, false, 0, batch.colorBuffer, i
							* ParticleBatch.POLYGONS_PER_BATCH * 4 * 4 * 32 / 8);
			gl.glVertexAttribPointerV(shader.getAttributeLocation(0), 2,
					GL10.GL_FLOAT, false, 0, batch.vertexBuffer, i
							* ParticleBatch.POLYGONS_PER_BATCH * 4 * 2 * 32 / 8);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,
					ParticleBatch.POLYGONS_PER_BATCH * 3 * 2,
					GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}

		if (remainder > 0) {
			gl.glVertexAttribPointerV(shader.getAttributeLocation(1), 4,
					GL10.GL_FLOAT, false, 0, batch.colorBuffer, i
							* ParticleBatch.POLYGONS_PER_BATCH * 4 * 4 * 32 / 8);
			gl.glVertexAttribPointerV(shader.getAttributeLocation(0), 2,
					GL10.GL_FLOAT, false, 0, batch.vertexBuffer, i
							* ParticleBatch.POLYGONS_PER_BATCH * 4 * 2 * 32 / 8);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, remainder * 3 * 2,
					GL10.GL_UNSIGNED_BYTE, indexBuffer);
		}
	}

	@Override
	protected final boolean acceptSnapshot(Scene scene, Object snapshot) {
		MatrixStack stack = scene.getMatrixStack();
		ParticleBatch batch = (ParticleBatch) snapshot;

		// Buffers are sized once for the full capacity, 8 floats of corners and 16 floats of color
		// per particle, and reused by later snapshots of the same batch.
		if (batch.vertexBuffer == null)
			batch.vertexBuffer = Util.allocateFloatBuffer(particles.length * 4
					* 2);
		if (batch.colorBuffer == null)
			batch.colorBuffer = Util.allocateFloatBuffer(particles.length * 4
					* 4);

		// The translation and scale go onto a pushed copy, so popping leaves the scene's stack as
		// it was for other nodes.
		stack.push();
		stack.top().pushTranslation(translateX, translateY);
		stack.top().pushScale(scaleX, scaleY);
		stack.top().copyTo(batch.matrix); // store world-to-image matrix to
												// be used as matrix snapshot
		stack.pop();

		for (int i = 0; i < count && i < capacity; i++) {
			ParticleVertex particle = particles[i];
			nativeWriteVertexBuffer(batch.vertexBuffer, i, particle.posX,
					particle.posY, particle.width, particle.height,
					particle.rotation);
			nativeWriteColorBuffer(batch.colorBuffer, i, particle.red,
					particle.green, particle.blue, particle.alpha);
		}
		batch.count = count;
		return true;
	}

	/**
	 * Returns null when full; otherwise hands out the next slot, reusing an object left there by
	 * removeParticle or clear, with its old field values.
	 */
	public final ParticleVertex spawnParticle() {
		if (count >= capacity) {
			return null;
		}

		int newIndex = count++;
		if (particles[newIndex] == null) {
			particles[newIndex] = new ParticleVertex();
			particles[newIndex].index = newIndex;
		}

		return particles[newIndex];
	}

	/**
	 * Only resets the count; particle objects stay in place for reuse.
	 */
	public final void clear() {
		count = 0;
	}

	private static final String vertexShader =
			"precision mediump float;"
			+"uniform mat4 u_vmatrix;"
			+"attribute vec4 a_Position;"
			+"attribute vec4 a_color;"
			+"attribute vec2 a_texcoord;"
			+"varying vec4 v_color;"
			+"varying vec2 v_texcoord;"
			+"void main()"
			+"{"
			+"\tgl_Position = u_vmatrix * a_Position;" 
			+"\tv_texcoord = a_texcoord;"
			+"\tv_color = a_color;"
			+"}";
	private static final String pixelShader = 
			"precision mediump float;"
			+"uniform sampler2D u_texture;"
			+"varying vec2 v_texcoord;" 
			+"varying vec4 v_color;"
			+"void main()"
			+"{" 
			+"\tgl_FragColor = v_color * texture2D(u_texture, v_texcoord);" +
			"}";
}
