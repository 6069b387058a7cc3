/*
 * Draws a DrawState snapshot through either the GL ES 1 fixed-function calls or the GL ES 2 shader
 * calls. On both paths, textured drawing needs both a texture and texture coordinates, RGB is
 * premultiplied by alpha, and a missing matrix becomes the identity. Two static programs, one
 * textured and one flat-colour, are shared by every renderer. loadPrograms must run before either
 * program's use, which throws when a program is not loaded. A stateId counter, stepped by
 * advanceState and compared in needsUpdate, tells callers when a snapshot must be refilled.
 */
package com.privalor.basket;

import android.opengl.GLES20;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.resource.ByteSource;

import javax.microedition.khronos.opengles.GL10;

public abstract class ShaderRenderer extends Node {

  /**
   * When true, needsUpdate returns true even if the snapshot's generation already matches.
   */
  public static boolean forceUpdate = false;

  private boolean visible = true;
  private int stateId = 0;
  private boolean changed = false;

  /**
   * The order of the attribute names fixes their indices: a_Position is 0 and a_texcoord is 1,
   * which match the glVertexAttribPointer indices used in the GL ES 2 dispatchTo.
   */
  protected static TexturedShaderProgram textureProgram = new TexturedShaderProgram(
      new ByteSource("precision mediump float;"
          + "uniform mat4 u_vmatrix;" + "attribute vec4 a_Position;"
          + "attribute vec2 a_texcoord;" + "varying vec2 v_texcoord;"
          + "void main()" + "{" + "\tgl_Position = u_vmatrix * a_Position;"
          + "\tv_texcoord = a_texcoord;" + "}"), new ByteSource(
          "precision mediump float;" + "uniform sampler2D u_texture;"
              + "uniform vec4 u_Color;" + "varying vec2 v_texcoord;"
              + "void main()" + "{"
              + "\tgl_FragColor = u_Color * texture2D(u_texture, v_texcoord);"
              + "}"), new String[] { "a_Position", "a_texcoord" }, true);

  /**
   * Binds only a_Position, at index 0, and colours every fragment with u_Color.
   */
  private static TexturedShaderProgram colorProgram = new TexturedShaderProgram(
      new ByteSource("precision mediump float;"
          + "uniform mat4 u_vmatrix;" + "attribute vec4 a_Position;"
          + "void main()" + "{" + "\tgl_Position = u_vmatrix * a_Position;"
          + "}"), new ByteSource(
          "precision mediump float;" + "uniform vec4 u_Color;" + "void main()"
              + "{" + "\tgl_FragColor = u_Color;" + "}"),
      new String[] { "a_Position" }, false);

  @Override
  protected Object createSnapshot() {
    // Each snapshot starts opaque white with generation -1, so it counts as stale until
    // needsUpdate stamps it.
    return new DrawState();
  }

  @Override
  public void dispatchTo(Gl10Object gl, Object data) {
    DrawState state = (DrawState) data;

    // matrix
    if (state.matrix != null) {
      gl.glLoadMatrixf(state.matrix.getBuffer());
    } else {
      gl.glLoadMatrixf(Matrix.IDENTITY.getBuffer());
    }

    // texture
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    // A texture without coordinates, or coordinates without a texture, falls through to the
    // untextured branch.
    if (state.texture != null && state.texCoords != null) {
      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      state.texture.bind();
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, state.texCoords);
    } else {
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    // color
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    // Premultiplied colour: red 1 with alpha 0.5 is sent as (0.5, 0.5·green, 0.5·blue, 0.5).
    gl.glColor4f(state.red * state.alpha, state.green * state.alpha,
        state.blue * state.alpha, state.alpha);

    // vertices
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, state.vertices);

    // draw
    gl.glDrawArrays(state.mode, state.first, state.count);
  }

  // ------------------------------------------------------------------------
  // Loads our shader programs if necessary.
  // ------------------------------------------------------------------------
  protected void loadPrograms(Gl20Object gl) {
    // queue adds each program to LoadQueue's pending list only once, while load compiles the
    // program right away if it is not already built.
    if (!textureProgram.isQueued()) {
      textureProgram.queue();
    }
    if (!textureProgram.isLoaded()) {
      textureProgram.load(gl);
    }
    if (!colorProgram.isQueued()) {
      colorProgram.queue();
    }
    if (!colorProgram.isLoaded()) {
      colorProgram.load(gl);
    }
  }

  // ------------------------------------------------------------------------
  // Accept a drawing commands snapshot as shader program data.
  // ------------------------------------------------------------------------
  @Override
  public void dispatchTo(Gl20Object gl, Object data) {
    DrawState state = (DrawState) data;

    // This runs before program.use, which throws if the program is not loaded.
    loadPrograms(gl);

    // (1) shader
    TexturedShaderProgram program;
    if (state.texture != null && state.texCoords != null) {
      program = textureProgram;
      program.use(gl);
      // Index 1 is a_texcoord, given two floats per vertex.
      gl.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0,
          state.texCoords);
      gl.glEnableVertexAttribArray(1);
      program.bindTexture(state.texture);
    } else {
      program = colorProgram;
      program.use(gl);
      // Disables index 1 so a texcoord array enabled by an earlier textured draw is not left on
      // for the flat-colour program.
      gl.glDisableVertexAttribArray(1);
    }

    // (2) matrix
    if (state.matrix != null) {
      program.setMatrix(state.matrix);
    } else {
      program.setMatrix(Matrix.IDENTITY);
    }

    // (3) color
    program.setColor(state.red * state.alpha, state.green * state.alpha,
        state.blue * state.alpha, state.alpha);

    // (4) vertices
    gl.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, state.vertices);
    // Index 0 is a_Position, given two floats per vertex on both paths.
    gl.glEnableVertexAttribArray(0);

    // (5) draw
    gl.glDrawArrays(state.mode, state.first, state.count);
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final boolean isVisible() {
    return visible;
  }

  /**
   * Reports the same flag as isVisible.
   */
  public final boolean isEnabled() {
    return visible;
  }

  /**
   * Steps stateId only if needsUpdate ran since the last advance, so every snapshot stamped with
   * the old id reports stale again. Example: stateId 0 and generation -1 gives true and sets the
   * generation to 0. A second call gives false. After advanceState makes stateId 1, the next call
   * gives true.
   */
  public final void advanceState() {
    if (changed) {
      stateId++;
      changed = false;
    }
  }

  public final boolean needsUpdate(DrawState state) {
    // The flag is set on every call, even one that returns false.
    changed = true;
    if (stateId != state.generation) {
      state.generation = stateId;
      return true;
    }
    return forceUpdate;
  }
}
