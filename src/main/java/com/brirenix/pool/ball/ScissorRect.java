package com.brirenix.pool.ball;

/**
 * Scissor box in whole pixels, filled per frame by ScissorNode.
 */
final class ScissorRect {
	public int x, y;

	public int width, height;
}
