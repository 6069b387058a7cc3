package com.brirenix.pool.ball;

import com.brirenix.pool.Main;
import com.privalor.basket.RenderQueue;
import com.privalor.basket.SizedGroup;
import com.privalor.basket.TransformGroup;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

/** 
 * Sets the scissor test bounds for its child nodes. The region
 * is given by posX, posY, width and height in the viewport's
 * coordinates and can be changed at runtime.
 */
public class ScissorNode extends TransformGroup {

	/** The X coordinate of the scissoring region's origin. */
	public float posX;

	/** The Y coordinate of the scissoring region's origin. */
	public float posY;

	/** The size of scissoring region. */
	public float width, height;
	
	public SizedGroup viewport;
	
	/** Create a new scissor node. */
	public ScissorNode (SizedGroup viewport) {
		super(100);
		this.viewport = viewport;
	}

	/**
	 * Each frame's snapshot is a ScissorRect that acceptSnapshot fills in pixels.
	 */
	@Override
	protected final Object createSnapshot () {
		return new ScissorRect();
	}

	@Override
	public final void dispatchTo (Gl10Object gl, Object data) {
		// A null payload comes from postRender and turns scissoring off once the children are
		// drawn.
		if (data == null) {
			gl.glDisable(Gl10Object.GL_SCISSOR_TEST);
		} else {
			ScissorRect rect = (ScissorRect) data;
			gl.glScissor(rect.x, rect.y, rect.width, rect.height);
			gl.glEnable(Gl10Object.GL_SCISSOR_TEST);
		}
	}

	@Override
	public final void dispatchTo (Gl20Object gl, Object data) {
		if (data == null) {
			gl.glDisable(Gl10Object.GL_SCISSOR_TEST);
		} else {
			ScissorRect rect = (ScissorRect) data;
			gl.glScissor(rect.x, rect.y, rect.width, rect.height);
			gl.glEnable(Gl10Object.GL_SCISSOR_TEST);
		}
	}

	

	/**
	 * Maps the region from viewport units to screen pixels; with no viewport nothing is queued.
	 */
	@Override
	public final boolean acceptSnapshot (Scene scene, Object data) {
		if (viewport == null)
			return false;
		ScissorRect rect = (ScissorRect) data;
		
		float sw = Main.screenWidth / viewport.width;
		// Negative, so the scene's downward y axis becomes GL's upward pixel axis measured from the
		// viewport bottom.
		float sh = -Main.screenHeight / viewport.height;
		
		// Gives the viewport's left and bottom edges (y points down), taking halfWidth and
		// halfHeight as its centre.
		float left = viewport.halfWidth - viewport.width / 2;
		float top = viewport.halfHeight + viewport.height / 2;
		
		rect.x = (int) ((posX - left) * sw);
		rect.y = (int) ((posY - top) * sh);
		rect.width = (int) (sw * width);
		rect.height = (int) (sh * height);
		// A negative scale or size makes a negative extent; the origin is moved to the low corner
		// so glScissor gets a non-negative size.
		if (rect.width < 0) {
			rect.x += rect.width;
			rect.width = -rect.width;
		}
		if (rect.height < 0) {
			rect.y += rect.height;
			rect.height = -rect.height;
		}
		// One pixel is added so truncation does not clip the last row or column.
		rect.width += 1;
		rect.height += 1;
		return true;
	}
	

	/**
	 * Queued after the children, so the scissor test ends before later siblings draw.
	 */
	@Override
	public final void postRender (Scene scene, RenderQueue renderQueue) {
		super.postRender(scene, renderQueue);
		renderQueue.addCommand(this, null);
	}
}
