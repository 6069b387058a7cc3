/*
 * Double-buffers draw commands between the update thread and the GL thread. Holding this queue's
 * monitor, the update thread calls executeCommands to hand each argument drawn last frame back to
 * its command, refills the queue with addCommand and notifies. swapBuffers then swaps the filled
 * arrays into the spare slot, which drawing reads through the getSpare accessors. Texture releases
 * are collected from any thread and run on the GL thread.
 */
package com.privalor.basket;

import com.privalor.basket.resource.Texture;
import com.privalor.basket.scene.EventHandler;
import com.privalor.basket.util.GlContextHolder;

public final class RenderQueue {
	private boolean frameReady=true;
	private EventHandler[] commands=new EventHandler[2048];
	private EventHandler[] spareCommands=new EventHandler[2048];
	private Object[] args=new Object[2048];
	private Object[] spareArgs=new Object[2048];
	private int count=0, spareCount=0;
	public boolean cancelled=false;
	
	private Texture[] releasedTextures=new Texture[1000];
	private int releasedCount=0;
	private byte[] releaseLock=new byte[0];
	
	public final void releaseTextures() {
		synchronized(releaseLock) {
			for(int d=0; d < releasedCount; d++) {
				releasedTextures[d].release(GlContextHolder.currentContext);
			}
			releasedCount=0;
		}
	}
	
	public final void releaseTexture(Texture texture) {
		synchronized(releaseLock) {
			releasedTextures[releasedCount++]=texture;
		}
	}
	
	public final void addCommand(EventHandler callback, Object arg) {
		commands[count]=callback;
		args[count]=arg;
		++count;
	}
	
	public final void executeCommands() {
		// Clearing the flag marks a new frame as filling, which lets a waiting swapBuffers proceed
		// once notified.
		frameReady=false;
		for(int c=0; c < count; c++) {
			commands[c].handle(args[c]);
			commands[c]=null;
			args[c]=null;
		}
		count=0;
	}
	
	public final boolean swapBuffers() {
		synchronized(this) {
			while(frameReady) {
				try {
					wait();
				} catch (InterruptedException e) {}
				// Only a cancel ends the wait early, returning false so no frame is drawn.
				if(cancelled) {
					return false;
				}
			}
			frameReady=true;
			EventHandler[] preserve=commands;
			commands=spareCommands;
			spareCommands=preserve;
			Object[] preserveSet=args;
			args=spareArgs;
			spareArgs=preserveSet;
			int preserveCount=count;
			count=spareCount;
			spareCount=preserveCount;
			return true;
		}
	}

	public final EventHandler[] getSpareCommands() {
		return spareCommands;
	}

	public final Object[] getSpareArgs() {
		return spareArgs;
	}

	public final int getSpareCount() {
		return spareCount;
	}
}
