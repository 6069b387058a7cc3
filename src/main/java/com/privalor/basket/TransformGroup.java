package com.privalor.basket;

import com.privalor.basket.scene.Scene;
import com.privalor.basket.util.MatrixStack;

/**
 * A group node which passes a transformation matrix to all of its children.
 * The matrix may have translate, rotate and scale components.
 * 
 * 
 */
public class TransformGroup extends NodeGroup {
	
	public float translateX = 0, translateY = 0;
	public float scaleX=1, scaleY = 1;
	
	/**
	 * Rotation has no setter; it stays 0 unless it is set inside this class.
	 */
	private float rotation=0;

	/**
	 * construct an empty group of child nodes which can be filled to the size
	 * specified by the maximum number of nodes.
	 * 
	 * @param nodes
	 *            an upper limit on the number of child nodes which may be added
	 *            to this group.
	 */
	public TransformGroup(int nodes) {
		super(nodes);
	}

	/**
	 * push the new transformation onto the matrix stack and start
	 * rendering.
	 */
	public final void draw(Scene engine) {
		MatrixStack stack = engine.getMatrixStack();
		stack.push();

		// Applied in the order translate, rotate, scale, so the children are scaled first, then
		// rotated, then moved.
		stack.top().pushTranslation(translateX, translateY);
		stack.top().pushRotation(rotation);
		stack.top().pushScale(scaleX, scaleY);

	}

	/**
	 * enable linear dispatching of the children of this node.
	 * 
	 * @param out
	 *            (output) an open render queue.
	 */
	public final void dispatchFrame(Scene engine, RenderQueue out) {
		// When disabled, draw and postRender are both skipped, so push and pop stay paired; onTick
		// still runs.
		if (enabled)
			super.dispatchFrame(engine, out);
	}

	private boolean enabled = true;

	/**
	 * @param state
	 *            sets the absolute state of this group node.
	 */
	public final void setEnabled(boolean state) {
		enabled = state;
	}

	/**
	 * pop this node's transformation from the matrix stack.
	 */
	public void postRender(Scene engine, RenderQueue out) {
		MatrixStack stack = engine.getMatrixStack();
		stack.pop();
	}

	/**
	 * @return get the absolute state of this node.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

}
