package com.privalor.basket.opengl;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GLES 1.x calls of the engine; the "V" forms read their array from a byte offset into the buffer.
 */
public interface Gl10Object extends GlContext {
	int GL_AMBIENT = GL10.GL_AMBIENT;
	int GL_COLOR_ARRAY = GL10.GL_COLOR_ARRAY;
	int GL_CULL_FACE = GL10.GL_CULL_FACE;
	int GL_CW = GL10.GL_CW;
	int GL_DIFFUSE = GL10.GL_DIFFUSE;
	int GL_FLOAT = GL10.GL_FLOAT;
	int GL_FRONT = GL10.GL_FRONT;
	int GL_LIGHT0 = GL10.GL_LIGHT0;
	int GL_LIGHTING = GL10.GL_LIGHTING;
	int GL_NORMAL_ARRAY = GL10.GL_NORMAL_ARRAY;
	int GL_POSITION = GL10.GL_POSITION;
	int GL_SCISSOR_TEST = GL10.GL_SCISSOR_TEST;
	int GL_TEXTURE0 = GL10.GL_TEXTURE0;
	int GL_TEXTURE_2D = GL10.GL_TEXTURE_2D;
	int GL_TEXTURE_COORD_ARRAY = GL10.GL_TEXTURE_COORD_ARRAY;
	int GL_TRIANGLE_STRIP = GL10.GL_TRIANGLE_STRIP;
	int GL_UNSIGNED_SHORT = GL10.GL_UNSIGNED_SHORT;
	int GL_VERTEX_ARRAY = GL10.GL_VERTEX_ARRAY;

	void glLoadMatrixf(Buffer matrix);

	void glEnableClientState(int array);

	void glDisableClientState(int array);

	void glVertexPointer(int size, int type, int stride, Buffer pointer);

	void glTexCoordPointer(int size, int type, int stride, Buffer pointer);

	void glNormalPointer(int type, int stride, Buffer pointer);

	void glColor4f(float red, float green, float blue, float alpha);

	void glCullFace(int mode);

	void glFrontFace(int mode);

	void glLightf4(int light, int pname, float a, float b, float c, float d);

	void glVertexPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	void glTexCoordPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);

	void glColorPointerV(int size, int type, int stride, Buffer pointer, int byteOffset);
}
