/*
 * The engine's native library "basket": the bodies of the native methods of Util, MathUtil, Matrix
 * and StaticImageParticle. Buffers are direct, in native order; positions count floats. Angles are
 * in degrees (the rack and ball-mesh code relies on it). Matrices are 4x4, column-major as GL loads
 * them, and every push multiplies on the right.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define DEG (3.14159265358979f / 180.0f)

static float *floats(JNIEnv *env, jobject buffer) {
	return (float *) (*env)->GetDirectBufferAddress(env, buffer);
}

static void rect(float *p, float x, float y, float w, float h) {
	p[0] = x;     p[1] = y;
	p[2] = x;     p[3] = y + h;
	p[4] = x + w; p[5] = y;
	p[6] = x + w; p[7] = y + h;
}

/* Six byte indices a quad, each quad closed by repeated ends so one strip draws them all. */
static void rectIndices(unsigned char *p, int count) {
	for (int q = 0; q < count; q++) {
		unsigned char base = (unsigned char) (q * 4);
		p[q * 6] = base;
		p[q * 6 + 1] = base;
		p[q * 6 + 2] = base + 1;
		p[q * 6 + 3] = base + 2;
		p[q * 6 + 4] = base + 3;
		p[q * 6 + 5] = base + 3;
	}
}

/* m = m * o */
static void multiply(float *m, const float *o) {
	float r[16];
	for (int c = 0; c < 4; c++)
		for (int row = 0; row < 4; row++) {
			float s = 0;
			for (int k = 0; k < 4; k++)
				s += m[k * 4 + row] * o[c * 4 + k];
			r[c * 4 + row] = s;
		}
	memcpy(m, r, sizeof r);
}

static void identity(float *m) {
	memset(m, 0, 16 * sizeof(float));
	m[0] = m[5] = m[10] = m[15] = 1;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_nativeClassInit(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeClassInit(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeClassInit(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_copyFloatBuffer(JNIEnv *env, jclass c,
		jobject dest, jint destOffset, jobject src, jint srcOffset, jint count) {
	memmove(floats(env, dest) + destOffset, floats(env, src) + srcOffset, count * sizeof(float));
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_writeLine2D(JNIEnv *env, jclass c,
		jobject buffer, jint pos, jfloat x1, jfloat y1, jfloat x2, jfloat y2) {
	float *p = floats(env, buffer) + pos;
	p[0] = x1; p[1] = y1; p[2] = x2; p[3] = y2;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_writeRect2D(JNIEnv *env, jclass c,
		jobject buffer, jint pos, jfloat x, jfloat y, jfloat w, jfloat h) {
	rect(floats(env, buffer) + pos, x, y, w, h);
}

JNIEXPORT void JNICALL Java_com_privalor_basket_util_Util_writeRectsIndexBuffer(JNIEnv *env, jclass c,
		jobject buffer, jint count) {
	rectIndices((*env)->GetDirectBufferAddress(env, buffer), count);
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_cos(JNIEnv *env, jclass c, jfloat x) {
	return cosf(x * DEG);
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_sin(JNIEnv *env, jclass c, jfloat x) {
	return sinf(x * DEG);
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_atan2(JNIEnv *env, jclass c, jfloat y, jfloat x) {
	return atan2f(y, x) / DEG;
}

JNIEXPORT jfloat JNICALL Java_com_privalor_basket_math_MathUtil_sqrt(JNIEnv *env, jclass c, jfloat p) {
	return sqrtf(p);
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeWriteMatrixFromQuaternion(JNIEnv *env,
		jobject self, jobject buffer, jfloat w, jfloat x, jfloat y, jfloat z) {
	float *m = floats(env, buffer);
	identity(m);
	m[0] = 1 - 2 * (y * y + z * z); m[4] = 2 * (x * y - w * z);     m[8] = 2 * (x * z + w * y);
	m[1] = 2 * (x * y + w * z);     m[5] = 1 - 2 * (x * x + z * z); m[9] = 2 * (y * z - w * x);
	m[2] = 2 * (x * z - w * y);     m[6] = 2 * (y * z + w * x);     m[10] = 1 - 2 * (x * x + y * y);
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushRotation2D(JNIEnv *env, jclass c,
		jobject buffer, jfloat a) {
	float r[16];
	identity(r);
	r[0] = r[5] = cosf(a * DEG);
	r[1] = sinf(a * DEG);
	r[4] = -r[1];
	multiply(floats(env, buffer), r);
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushTranslate2D(JNIEnv *env, jclass c,
		jobject buffer, jfloat x, jfloat y) {
	float *m = floats(env, buffer);
	for (int row = 0; row < 4; row++)
		m[12 + row] += m[row] * x + m[4 + row] * y;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativePushScale2D(JNIEnv *env, jclass c,
		jobject buffer, jfloat x, jfloat y) {
	float *m = floats(env, buffer);
	for (int row = 0; row < 4; row++) {
		m[row] *= x;
		m[4 + row] *= y;
	}
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeMultiWith(JNIEnv *env, jclass c,
		jobject self, jobject other) {
	multiply(floats(env, self), floats(env, other));
}

/* Copies the second buffer into the first. */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeCopy(JNIEnv *env, jclass c,
		jobject dest, jobject src) {
	memcpy(floats(env, dest), floats(env, src), 16 * sizeof(float));
}

JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeLoadIdentity(JNIEnv *env, jclass c,
		jobject buffer) {
	identity(floats(env, buffer));
}

/* An orthographic projection of a width x height view centred at (centreX, centreY), y pointing down
 * as on the screen and in touch coordinates. */
JNIEXPORT void JNICALL Java_com_privalor_basket_math_Matrix_nativeLoadOrtho2D(JNIEnv *env, jclass c,
		jobject buffer, jfloat centreX, jfloat centreY, jfloat width, jfloat height) {
	float *m = floats(env, buffer);
	identity(m);
	m[0] = 2 / width;
	m[5] = -2 / height;
	m[10] = -1;
	m[12] = -2 * centreX / width;
	m[13] = 2 * centreY / height;
}

JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteColorBuffer(JNIEnv *env,
		jclass c, jobject buffer, jint index, jfloat r, jfloat g, jfloat b, jfloat a) {
	float *p = floats(env, buffer) + index * 16;
	for (int v = 0; v < 4; v++) {
		p[v * 4] = r; p[v * 4 + 1] = g; p[v * 4 + 2] = b; p[v * 4 + 3] = a;
	}
}

JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteTexcoordBuffer(JNIEnv *env,
		jclass c, jobject buffer, jint count, jfloat fx, jfloat fy) {
	float *p = floats(env, buffer);
	for (int q = 0; q < count; q++)
		rect(p + q * 8, 0, 0, fx, fy);
}

/* A w x h quad centred at (x, y), turned by angle degrees. */
JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteVertexBuffer(JNIEnv *env,
		jclass c, jobject buffer, jint index, jfloat x, jfloat y, jfloat w, jfloat h, jfloat angle) {
	float *p = floats(env, buffer) + index * 8;
	float cs = cosf(angle * DEG), sn = sinf(angle * DEG);
	rect(p, -w / 2, -h / 2, w, h);
	for (int v = 0; v < 4; v++) {
		float px = p[v * 2], py = p[v * 2 + 1];
		p[v * 2] = x + px * cs - py * sn;
		p[v * 2 + 1] = y + px * sn + py * cs;
	}
}

JNIEXPORT void JNICALL Java_com_privalor_basket_particle_StaticImageParticle_nativeWriteIndexBuffer(JNIEnv *env,
		jclass c, jobject buffer, jint count) {
	rectIndices((*env)->GetDirectBufferAddress(env, buffer), count);
}
