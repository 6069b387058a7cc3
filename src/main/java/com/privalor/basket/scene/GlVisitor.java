package com.privalor.basket.scene;

import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

/**
 * Visitors get a begin/end pair for each GL flavour, so one visitor can serve both the ES 1.0 and
 * ES 2.0 paths.
 */
public interface GlVisitor {

	/**
	 * A GL Visitor must implement these methods
	 */
	void beginRender(Gl10Object gl);
	void endRender(Gl10Object gl);
	void beginRender(Gl20Object gl);
	void endRender(Gl20Object gl);

}
