package com.privalor.basket.resource;

import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an Android raw resource by id through the application context held in Util.
 */
public final class ResourceStream implements StreamSource {

  private int resourceId;

  public ResourceStream(int resourceId) {
    this.resourceId = resourceId;
  }

  @Override
  public final InputStream openStream() {
    // Each call opens a new stream, which the caller must close.
    return Util.context.getResources().openRawResource(resourceId);
  }

  @Override
  public final byte[] readBytes() {
    // Returns null if reading fails; the stream is closed either way.
    byte[] bytes = null;
    try (InputStream stream = openStream()) {
      // An IOException from reading is swallowed, leaving null. try-with-resources closes the
      // stream on both success and failure.
      bytes = Util.readAll(stream);
    } catch (IOException ex) {
    }
    return bytes;
  }

  @Override
  public final String toString() {
    return "Resource: " + resourceId;
  }
}
