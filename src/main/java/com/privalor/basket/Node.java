package com.privalor.basket;

import android.util.Log;

import com.privalor.basket.scene.EventHandler;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

/**
 * The super-class of dynamic gaming object nodes which queue draw commands
 * for the OpenGL display on every frame.
 * 
 * 
 * 
 */
public class Node implements EventHandler {
	private Object snapshot = createSnapshot();
	private Object pendingSnapshot = createSnapshot();
	/**
	 * Starts at 2, matching the two snapshots made by createSnapshot at construction.
	 */
	private int refCount = 2;

	/**
	 * override this method to provide additional processing to OnTick,
	 * primarily for state transitions.
	 * 
	 * @param update
	 *            the elapsed time since the last turn.
	 */
	public void onTick(long update) {
	}

	/**
	 * override this method to set up the local drawing state.
	 * 
	 * @param engine
	 *            the active scene.
	 */
	public void draw(Scene engine) {
	}

	/**
	 * override this method to provide application state synchronization.
	 * 
	 * @return a new snapshot object, or null.
	 */
	protected Object createSnapshot() {
		return null;
	}

	/**
	 * sets up the local state, queues this node for rendering if it accepts
	 * a snapshot, then invokes postRender() to unwind the local state.
	 */
	public void dispatchFrame(Scene engine, RenderQueue out) {
		draw(engine);
		applySnapshot(engine, out);
		postRender(engine, out);
	}

	/**
	 * override this method to provide OpenGL1.0 rendering.
	 */
	public void dispatchTo(Gl10Object gl, Object arg) {
	}

	/**
	 * override this method to provide OpenGl2.0 rendering.
	 */
	public void dispatchTo(Gl20Object gl, Object arg) {
	}

	/**
	 * Called from executeCommands on the update thread when a queued snapshot comes back; it fills
	 * snapshot first if empty, otherwise pending.
	 */
	public void handle(Object arg) {
		if (arg != null) {
			// With both slots already full, the returned snapshot is logged and dropped.
			if (refCount > 1) {
				Log.e("Basket", "too many snapshot released??");
			} else {
				if (refCount == 0) {
					snapshot = arg;
				} else {
					pendingSnapshot = arg;
				}
				refCount++;
			}
		}
	}

	/**
	 * override this method to provide application state synchronization.
	 * 
	 * @param engine
	 *            the active scene.
	 * 
	 * @return true to queue this node for rendering with the snapshot
	 */
	protected boolean acceptSnapshot(Scene engine, Object snapshot) {
		return false;
	}

	public void postRender(Scene engine, RenderQueue out) {

	}

	protected final void applySnapshot(Scene engine, RenderQueue out) {
		// With no snapshot on hand, the node may still be queued, but with a null argument.
		if (refCount == 0) {
			if (acceptSnapshot(engine, null)) {
				out.addCommand(this, null);
			}
		} else if (acceptSnapshot(engine, snapshot)) {
			out.addCommand(this, snapshot);
			// The snapshot handed to the queue is no longer owned; the pending one moves up to
			// take its place.
			refCount--;
			snapshot = pendingSnapshot;
			pendingSnapshot = null;
		}
	}
}
