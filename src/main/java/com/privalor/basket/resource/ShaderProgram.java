/*
 * Compiles and links a GL ES 2 program from two stream sources, binds the listed attributes to
 * indices in array order, and records their locations. The program counts as loaded while
 * programId is nonzero. invalidate zeroes it without deleting anything on the GL side, so the next
 * load builds it again. queue adds the program to LoadQueue's pending list once, and clearQueued
 * allows it to be queued again.
 */
package com.privalor.basket.resource;

import android.opengl.GLES20;

import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.opengl.GlContext;

// GL 2.0
public class ShaderProgram implements Loadable {

  private StreamSource vertexSource;
  private StreamSource fragmentSource;
  private String[] attributeNames;
  private int[] attributeLocations;
  protected int programId = 0;
  private boolean queued;

  public ShaderProgram(StreamSource vertexSource, StreamSource fragmentSource,
      String[] attributeNames) {
    this.vertexSource = vertexSource;
    this.fragmentSource = fragmentSource;
    this.attributeNames = attributeNames;
    // The locations array is sized from the names, so each attribute index lines up with the name
    // at that position.
    this.attributeLocations = new int[this.attributeNames.length];
  }

  public final int getAttributeLocation(int index) {
    return this.attributeLocations[index];
  }

  public final void use(Gl20Object gl) {
    if (!isLoaded()) {
      throw new RuntimeException("must load before use!");
    }
    gl.glUseProgram(programId);
  }

  @Override
  public void load(GlContext gl) {
    // Returns early if already built, so repeated calls are cheap.
    if (programId != 0) {
      return;
    }
    // 131072 is GL ES 2.0
    if (gl.getVersion() < 131072) {
      // Below GL ES 2.0 the program stays unloaded. LoadQueue still steps past it.
      return;
    }
    Gl20Object gl20 = (Gl20Object) gl;
    int vs = gl20.bglCompileShader(GLES20.GL_VERTEX_SHADER,
        this.vertexSource.readBytes());
    int fs = gl20.bglCompileShader(GLES20.GL_FRAGMENT_SHADER,
        this.fragmentSource.readBytes());
    this.programId = gl20.bglLinkProgram(vs, fs);

    // The linked program keeps what it needs, so the shader objects are deleted right after
    // linking.
    gl20.glDeleteShader(vs);
    gl20.glDeleteShader(fs);

    for (int i = 0; i < this.attributeNames.length; i++) {
      gl20.glBindAttribLocation(this.programId, i, this.attributeNames[i]);
    }

    for (int i = 0; i < this.attributeNames.length; i++) {
      // Stores each queried location by name index for getAttributeLocation.
      this.attributeLocations[i] = gl20.glGetAttribLocation(this.programId,
          this.attributeNames[i]);
    }
    // Registers the program in the loaded list so invalidateAll can reset it.
    LoadQueue.addLoaded(this);
  }

  @Override
  public final boolean isLoaded() {
    return this.programId != 0;
  }

  @Override
  public final void invalidate() {
    this.programId = 0;
  }

  @Override
  public final void clearQueued() {
    queued = false;
  }

  public final boolean isQueued() {
    return queued;
  }

  public final void queue() {
    if (!queued) {
      LoadQueue.enqueue(this);
      queued = true;
    }
  }
}
