package com.privalor.basket.resource;

import com.privalor.basket.opengl.GlContext;

/**
 * Contract that LoadQueue uses to load GL resources, reset their loaded state, and clear queued
 * flags.
 */
public interface Loadable {
  void load(GlContext gl);

  boolean isLoaded();

  void invalidate();

  void clearQueued();
}
