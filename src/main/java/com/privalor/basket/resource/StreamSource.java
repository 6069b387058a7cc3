package com.privalor.basket.resource;

import java.io.InputStream;

/**
 * Yields resource bytes either as a stream or as a whole array.
 */
public interface StreamSource {
  public InputStream openStream();

  public byte[] readBytes();
}
