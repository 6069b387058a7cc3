/*
 * UI-thread task for REQUEST_AD that delegates to the controller's loadWallAdNow.
 */
package com.brirenix.pool;

final class OpenWallAdTask implements Runnable {
	private AdViewController outer;
	
	OpenWallAdTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.loadWallAdNow();
	}
}
