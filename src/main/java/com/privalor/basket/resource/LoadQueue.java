/*
 * Keeps two static lists of GL resources: pending items queued for loading, and loaded items that
 * hold GL objects. Loading runs step by step. beginLoad skips items that are already loaded and
 * reports whether any work remains. Each loadStep then loads one item, skips past loaded ones, and
 * sets progress to the processed count over the pending size. invalidateAll marks every loaded
 * item unloaded and empties that list. resetPending clears each item's queued flag and empties the
 * pending list. The two list cursors and the progress are shared static state, so only one load
 * pass can run at a time.
 */
package com.privalor.basket.resource;

import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;
import com.privalor.basket.opengl.GlContext;
import com.privalor.basket.scene.GlVisitor;
import com.privalor.basket.util.IndexedPool;

public final class LoadQueue {

  private static IndexedPool loaded, pending;
  private static float progress = 0;
  private static int pendingIndex = -1, processedCount = 0;

  static {
    loaded = new IndexedPool(1024);
    pending = new IndexedPool(512);
  }

  public static void invalidateAll() {
    int index = loaded.first();
    while (index != -1) {
      Loadable l = (Loadable) loaded.get(index);
      // Each item only forgets its GL id; what its invalidate does beyond that is up to the item.
      l.invalidate();
      index = loaded.getNext(index);
    }
    loaded.clear();
  }

  protected static void addLoaded(Loadable item) {
    loaded.add(item);
  }

  public static boolean beginLoad(GlContext gl, GlVisitor visitor) {

    if (visitor != null) {
      // 131072 is GL ES 2.0
      if (gl.getVersion() >= 131072)
        visitor.beginRender((Gl20Object) gl);
      else
        visitor.beginRender((Gl10Object) gl);
    }

    pendingIndex = -1;
    processedCount = 0;
    progress = 0;

    // Items at the front that are already loaded count as processed and are skipped.
    pendingIndex = pending.first();
    while (pendingIndex >= 0
        && ((Loadable) pending.get(pendingIndex)).isLoaded()) {
      ++processedCount;
      pendingIndex = pending.getNext(pendingIndex);
    }
    return pendingIndex >= 0;
  }

  public static float getProgress() {
    return progress;
  }

  public static boolean loadStep(GlContext gl, GlVisitor visitor) {

    // Returns false once the cursor has run off the list, so callers can loop until false.
    if (pendingIndex < 0)
      return false;

    // Ends the visitor's render before loading the next item.
    if (visitor != null) {
      if (gl.getVersion() >= 131072)
        visitor.endRender((Gl20Object) gl);
      else
        visitor.endRender((Gl10Object) gl);
    }

    // load an item; one that stays unloaded, such as a shader on GL ES 1, is passed over too
    Loadable item = (Loadable) pending.get(pendingIndex);
    // The cursor moves on even if load leaves the item unloaded, so each item is tried once per
    // pass.
    if (item != null && !item.isLoaded())
      item.load(gl);
    ++processedCount;
    pendingIndex = pending.getNext(pendingIndex);

    while (pendingIndex >= 0
        && ((Loadable) pending.get(pendingIndex)).isLoaded()) {
      ++processedCount;
      pendingIndex = pending.getNext(pendingIndex);
    }

    // The size cannot be zero here, because an empty list exits early. Example: with 4 pending and
    // 1 processed, progress is 0.25.
    progress = (float) processedCount / pending.size();

    return true;
  }

  protected static void enqueue(Loadable item) {
    pending.add(item);
  }

  protected static void removeLoaded(Loadable item) {
    // Tracks the previous index because remove takes the predecessor (-1 for the head). The search
    // matches by identity and removes only the first match.
    int nodeIndex = loaded.first();
    int prevIndex = -1;
    while (nodeIndex != -1) {
      Loadable i = (Loadable) loaded.get(nodeIndex);
      if (i == item) {
        loaded.remove(prevIndex, nodeIndex);
        break;
      }
      prevIndex = nodeIndex;
      nodeIndex = loaded.getNext(nodeIndex);
    }
  }

  protected static void dequeue(Loadable item) {
    int nodeIndex = pending.first();
    int prevIndex = -1;
    while (nodeIndex != -1) {
      Loadable i = (Loadable) pending.get(nodeIndex);
      if (i == item) {
        pending.remove(prevIndex, nodeIndex);
        break;
      }
      prevIndex = nodeIndex;
      nodeIndex = pending.getNext(nodeIndex);
    }
  }

  public static void resetPending() {
    int nodeIndex = pending.first();
    while (nodeIndex != -1) {
      ((Loadable) pending.get(nodeIndex)).clearQueued();
      nodeIndex = pending.getNext(nodeIndex);
    }
    pending.clear();
  }

}
