/*
 * Holds a particle snapshot for drawing: transform matrix, vertex and color buffers, particle
 * count.
 */
package com.privalor.basket.particle;

import com.privalor.basket.math.Matrix;

import java.nio.ByteBuffer;

public final class ParticleBatch {
	public static final int POLYGONS_PER_BATCH = 64;
	
	public Matrix matrix = new Matrix();
	public ByteBuffer vertexBuffer;
	public ByteBuffer colorBuffer;
	public int count;
}
