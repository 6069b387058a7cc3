package com.privalor.basket.scene;

import com.privalor.basket.resource.Texture;
import com.privalor.basket.util.MatrixStack;

/**
 * class for managing entities and providing event traversing
 * 
 */
public interface Scene {


	/**
	 * gets the scene matrix stack
	 * 
	 * @return the scene matrix stack
	 */
	 MatrixStack getMatrixStack();

	/**
	 * sets the visitor of the scene
	 * 
	 * @param visitor
	 *            the visitor to be set
	 */
	void setVisitor(GlVisitor visitor);

	/**
	 * called when scene is no longer used temporarily
	 */
	void onStop();

	/**
	 * called when scene is no longer going to be used
	 */
	void onDestroy();

	/**
	 * called when scene becomes active
	 */
	void onStart();

	/**
	 * Releases a texture on the GL thread, before the next frame is drawn.
	 */
	void releaseTexture(Texture texture);

}
