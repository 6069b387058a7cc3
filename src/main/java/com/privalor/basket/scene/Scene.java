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
	 MatrixStack getTimeline();

	/**
	 * adds a visitor to the scene
	 * 
	 * @param evt
	 *            the visitor to be added
	 */
	void addListener(GlVisitor evt);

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
	 * Takes a texture as its input; what the scene does with it is up to the implementation.
	 */
	void handleInput(Texture pct);

}
