package com.privalor.basket;

import com.privalor.basket.scene.Scene;

/**
 * A node which dispatches the update and frame calls to any attached Node,
 * recursively.
 * 
 * 
 */
public class NodeGroup extends Node {
	/**
	 * Fixed capacity set by the constructor; addChild does not grow the array.
	 */
	private Node[] children;
	private int childCount;

	public NodeGroup(final int nodes) {
		children = new Node[nodes];
		childCount = 0;
	}

	/**
	 * causes all of the children of this node to be updated.
	 */
	public void onTick(final long update) {
		super.onTick(update);
		for (int id = 0; id < childCount; id++) {
			children[id].onTick(update);
		}
	}

	/**
	 * causes all of the children of this node to be dispatched.
	 */
	public void dispatchFrame(Scene engine, RenderQueue out) {
		// Order matters: draw sets up local state, the snapshot is queued, the children run, then
		// postRender unwinds it.
		draw(engine);
		applySnapshot(engine, out);
		for (int id = 0; id < childCount; id++) {
			children[id].dispatchFrame(engine, out);
		}
		postRender(engine, out);
	}

	/**
	 * adds a child to this group node.
	 * 
	 * @param view
	 *            the number of children must not exceed the specified bound set
	 *            for this group.
	 */
	public final void addChild(Node view) {
		// Adding more than the constructor's bound throws ArrayIndexOutOfBoundsException.
		children[childCount++] = view;
	}

	/**
	 * remove all child nodes from this node.
	 */
	public void clearChildren() {
		// Slots are nulled so the removed nodes are not held by the array.
		for (int id = 0; id < childCount; id++)
			children[id] = null;
		childCount = 0;
	}

	/**
	 * @return the current number of children attached to this group node
	 * through {@link #addChild(Node)}
	 */
	public final int getChildCount() {
		return childCount;
	}

}
