/*
 * Keeps a preallocated array of matrices whose top is the current transform, starting from
 * identity.
 */
package com.privalor.basket.util;

import com.privalor.basket.math.Matrix;

public final class MatrixStack {
    private int depth = 0;
    private Matrix[] stack;

    public MatrixStack() {
        this(32);
    }

    public MatrixStack(int maxDepth) {
    	stack = new Matrix[maxDepth];
    	for (int i = 0; i < maxDepth; i++)
    		stack[i] = new Matrix();
    	reset();
    }

    public final void reset() {
        depth = 1;
        stack[0].loadIdentity();
    }

    /**
     * Copies the current top one level up, so edits to the new top are undone by pop.
     */
    public final void push() {
    	stack[depth - 1].copyTo(stack[depth]);
        depth++;
    }

    public final void pop() {
        depth--;
        // Popping the last level restores depth 1 with identity instead of going empty.
        if (depth == 0) {
            depth = 1;
            stack[0].loadIdentity();
        }
    }

    public final Matrix top() {
        return stack[depth - 1];
    }
}
