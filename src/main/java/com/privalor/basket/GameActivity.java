package com.privalor.basket;

import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.privalor.basket.scene.EventHandler;
import com.privalor.basket.scene.Scene;
import com.privalor.basket.sound.SoundManager;
import com.privalor.basket.opengl.Gl10Object;
import com.privalor.basket.opengl.Gl20Object;

/**
 * Hosts the engine and the current scene; the engine is created once in onCreate and released in
 * onDestroy.
 */
public class GameActivity extends Activity {

	public Scene engine;
	
	protected EventHandler scene = null;
	
	public void onTap(int pointer) {}
	
	public final void updateScene(long update) {
		// Read the field once so a concurrent setScene cannot turn it null between the check and
		// the call.
		EventHandler scene=this.scene;
		if(scene!=null) scene.onTick(update);
	}

	public final void setScene(EventHandler scene) {
		this.scene=scene;
	}
	public final void renderScene(RenderQueue queue) {
		// Same single read as in updateScene; this runs on the update thread, inside the render
		// queue lock.
		EventHandler scene=this.scene;
		if(scene!=null) scene.dispatchFrame(engine, queue);
	}
	
	/**
	 * Called by the game engine on each frame, before the queued draw commands
	 * are rendered, on a device using GL1.0.
	 */
	public void onSurfaceCreated(Gl10Object gl) {};

	/**
	 * Called by the game engine when the size of the OpenGl screen has changed
	 * on GL1.0 platform.
	 */
	public void onSurfaceChanged(Gl10Object gl, int width, int height) {
		// disable old-school triangle culling
		gl.glDisable(GL10.GL_CULL_FACE);

		// enable premultiplied alpha blending
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
	};

	/**
	 * Called by the game engine on each frame, before the queued draw commands
	 * are rendered, on a device using GL2.0.
	 */
	public void onSurfaceCreated(Gl20Object gl) {};

	/**
	 * Called by the game engine when the size of the OpenGl screen has changed
	 * on GL2.0 platform.
	 */
	public void onSurfaceChanged(Gl20Object gl, int width, int height) {
		//disable old-school triangle culling
		gl.glDisable(GL10.GL_CULL_FACE);

		//enable premultiplied alpha blending
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
	};
	
	@Override
	/**
	 * Called by the android activity manager when the activity is created.
	 */
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// Guards against a second engine when onCreate runs again on the same instance.
		if(engine==null) {
			engine=GameManager.create(this);
		}
	}
	
	/**
	 * Called by the android activity manager when the activity is destroyed.
	 */
	public void onDestroy() {
		if(engine!=null) {
			// onDestroy ends the loop and detaches the view, so the reference is cleared right
			// after.
			engine.onDestroy();			
			engine = null;
		}
		super.onDestroy();
	}	

	/**
	 * Called by the android activity manager when the activity is paused by the device.
	 */
	public void onPause() {
		if(engine!=null) {
			// onStop pauses the surface view and the update loop before the sound is paused.
			engine.onStop();
		}
		SoundManager.pauseAll();
		super.onPause();
	}
	
	/**
	 * Called by the android activity manager when the activity is resumed by the
	 * device.
	 */
	public void onResume() {
		if(engine!=null) {
			// onStart resumes the surface view and wakes the paused update loop.
			engine.onStart();
		}

		super.onResume();
	}
	
	/**
	 * forwards screen-touch events to the touch input system.
	 * 
	 * @return always false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		TouchInput.onTouchEvent(event);
		// Returning false leaves the event unconsumed for the rest of the view hierarchy.
		return false;
	};
}
