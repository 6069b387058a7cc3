package com.privalor.basket.opengl;

import javax.microedition.khronos.opengles.GL;

/**
 * Supplies the GL object the render thread wraps.
 */
public interface GlProvider {
	/**
	 * returns gl object
	 */
	GL getGL();	
}
