package com.privalor.basket;

import com.privalor.basket.scene.Scene;
import com.privalor.basket.util.MatrixStack;

/**
 * A group of child nodes which have a specified size, and which can be disabled,
 * cancelling update and dispatch processing through itself and its subtree.
 *
 */
public class SizedGroup extends NodeGroup {
	/**
	 * Both full and half sizes are kept; setSize is the only place that keeps them consistent.
	 */
	public float width;
	public float height;
	public float halfWidth;
	public float halfHeight;

	/**
	 * construct an empty group of child nodes which can be filled to the size specified by the maximum number of nodes.
	 * @param nodes an upper limit on the number of child nodes which may be added to this group.
	 */
	public SizedGroup(final int nodes) {
		super(nodes);
	}
	
	/**
	 * set the local screen space boundaries of this rectangular group.
	 * @param w the width of the group.
	 * @param h the height of the group.
	 */
	public void setSize(float w, float h) {
		width = w;
		height = h;
		// Half sizes feed loadOrtho, e.g. 480x320 gives 240 and 160.
		halfWidth = w/2;
		halfHeight = h/2;
	}

	private boolean enabled=true;

	/**
	 * A disabled group skips ticking its whole subtree, itself included.
	 */
	public void onTick(long update) {
		if (enabled)
			super.onTick(update);
	}

	/**
	 * pushes a new matrix onto the matrix stack and loads the orthographic
	 * setup of this group into it.
	 */
	public final void draw(Scene engine) {
		// Every push here is matched by the pop in postRender, which NodeGroup calls after the
		// children.
		MatrixStack stack = engine.getMatrixStack();
		stack.push();
		stack.top().loadOrtho(halfWidth, halfHeight, width, height);
	
	}

	/**
	 * Enables linear dispatching of the children of this node.
	 * @param queue (output) an open render queue.
	 */
	public final void dispatchFrame(Scene engine, RenderQueue queue) {
		// When disabled, draw and postRender are both skipped, so the matrix stack stays balanced.
		if (enabled)
			super.dispatchFrame(engine, queue);
	}

	/**
	 * @return the absolute state of this group node.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	public final void postRender(Scene engine, RenderQueue queue) {
		MatrixStack stack = engine.getMatrixStack();
		stack.pop();
	}
}
