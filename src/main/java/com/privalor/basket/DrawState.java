/*
 * Holds everything one draw call needs. The colour defaults to opaque white.
 */
package com.privalor.basket;

import com.privalor.basket.math.Matrix;
import com.privalor.basket.resource.Texture;

import java.nio.ByteBuffer;

public final class DrawState {
  public int first, count, mode;
  public ByteBuffer vertices, texCoords;
  public Texture texture;
  public Matrix matrix;
  public float red = 1, green = 1, blue = 1, alpha = 1;
  /**
   * The value -1 never equals a new renderer's stateId of 0, so the first needsUpdate call on a
   * fresh snapshot returns true.
   */
  public int generation = -1;
}
