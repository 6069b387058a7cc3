/*
 * Serves a string's encoded bytes as a StreamSource. ShaderRenderer uses it for inline shader
 * text.
 */
package com.privalor.basket.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class ByteSource implements StreamSource {

  private byte[] bytes;

  public ByteSource(String string) {
    try {
      this.bytes = string.getBytes("utf-8");
    } catch (Exception e) {
      // Falls back to the platform default charset.
      this.bytes = string.getBytes();
    }
  }

  @Override
  public final InputStream openStream() {
    return new ByteArrayInputStream(bytes);
  }

  @Override
  public final byte[] readBytes() {
    // Returns the stored array itself, so any change to it shows in later reads and streams.
    return bytes;
  }

  @Override
  public final String toString() {
    return "inner";
  }
}
