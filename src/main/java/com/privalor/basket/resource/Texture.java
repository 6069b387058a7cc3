/*
 * Turns an image from a StreamSource into a GL texture whose sides are rounded up to powers of
 * two. The constructor reads only the image bounds, recording the image size and the padded
 * texture size. load decodes the full image, draws it into the top-left of a padded bitmap,
 * uploads it, and frees the bitmap. The width and height ratios give the share of the texture the
 * image covers, for use as texture coordinates. The texture counts as loaded while glId is
 * nonzero. A failed decode releases it and drops it from both LoadQueue lists, and bind loads it
 * on demand through GlContextHolder.currentContext.
 */
package com.privalor.basket.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.util.GlContextHolder;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public final class Texture implements Loadable {
  private StreamSource source;
  private int textureWidth, textureHeight, width, height;
  private Bitmap bitmap;
  private boolean queued;
  private int glId = 0;

  public Texture(StreamSource source) {
    this.source = source;
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and allocates no
    // pixels.
    opt.inJustDecodeBounds = true;
    InputStream stream = source.openStream();
    BitmapFactory.decodeStream(stream, null, opt);
    try {
      stream.close();
    } catch (Exception e) {
    }
    this.width = opt.outWidth;
    this.height = opt.outHeight;
    this.textureWidth = nextPowerOfTwo(this.width);
    this.textureHeight = nextPowerOfTwo(this.height);

  }

  /**
   * Clears the lowest set bit until only the highest bit is left, then doubles if that is below
   * the input. Example: 100 goes to 96, then 64, and since 64 is less than 100 the result is 128.
   * An input of 64 stays 64, and 0 gives 0.
   */
  private static int nextPowerOfTwo(int input) {
    int result = input;
    while ((result & (result - 1)) != 0) {
      result = result & (result - 1);
    }
    return result < input ? (result << 1) : result;
  }

  private static Bitmap decodeBitmap(InputStream stream, int width, int height) {
    if (stream == null) {
      return null;
    }
    Bitmap output = null;
    try {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
      Bitmap src = BitmapFactory.decodeStream(stream, new Rect(), opt);
      if (src == null) {
        return null;
      }
      // The padded bitmap has the power-of-two size. The image is drawn at 0,0 and any area it
      // does not cover stays transparent.
      output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      if (output == null) {
        return null;
      }
      Canvas canvas = new Canvas(output);
      Paint paint = new Paint();
      paint.setDither(true);
      canvas.drawBitmap(src, 0f, 0f, paint);
      canvas.save();
      // The decoded source is recycled once it has been copied into the padded bitmap.
      src.recycle();
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("Basket", "Texture.getBitmap() error, bad asset?");
      return null;
    } finally {
      try {
        // The stream is closed on every exit path, including the early null returns.
        stream.close();
      } catch (Exception e) {
      }
    }
    return output;
  }

  @Override
  public final void load(GlContext gl) {
    // A nonzero glId means the texture is already on the GPU, so nothing is done.
    if (glId != 0) {
      return;
    }
    gl.glDeleteTexture(glId);
    glId = gl.glGenTexture();
    gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
        GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
        GL10.GL_NEAREST);
    if (bitmap == null) {
      bitmap = decodeBitmap(source.openStream(), textureWidth, textureHeight);
      if (bitmap == null) {
        // If decoding fails, the new id is deleted, the queued flag is cleared, and the texture is
        // removed from both LoadQueue lists.
        release(gl);
        return;
      }
    }
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    // The bitmap is freed after upload, so every later load decodes again from the source.
    bitmap.recycle();
    bitmap = null;
    System.gc();
    // Registers the texture in the loaded list so invalidateAll can reset it.
    LoadQueue.addLoaded(this);
  }

  @Override
  public final boolean isLoaded() {
    return this.glId != 0;
  }

  @Override
  public final void invalidate() {
    this.glId = 0;
  }

  public final void release(GlContext gl) {
    queued = false;
    if (glId != 0) {
      gl.glDeleteTexture(glId);
      glId = 0;
    }
    // The texture is removed from both lists, so it is neither loaded in a later pass nor
    // invalidated.
    LoadQueue.dequeue(this);
    LoadQueue.removeLoaded(this);
  }

  public final int getTextureWidth() {
    return this.textureWidth;
  }

  public final int getTextureHeight() {
    return this.textureHeight;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  public final float getWidthRatio() {
    // Example: an image 100 wide in a 128-wide texture gives 0.78125.
    return (float) this.width / (float) this.textureWidth;
  }

  public final float getHeightRatio() {
    return (float) this.height / (float) this.textureHeight;
  }

  public final void queue() {
    if (!queued) {
      LoadQueue.enqueue(this);
      queued = true;
    }
  }

  @Override
  public final void clearQueued() {
    this.queued = false;
  }

  public final void bind() {
    if (this.glId == 0) {
      // Loads lazily on first bind. If loading fails, glId stays 0 and the bind call that follows
      // uses id 0.
      this.load(GlContextHolder.currentContext);
    }
    GlContextHolder.currentContext.glBindTexture(GL10.GL_TEXTURE_2D, glId);
  }
}
