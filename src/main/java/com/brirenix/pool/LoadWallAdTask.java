/*
 * UI-thread task for LOAD_WALL_AD; it calls AdUtils.loadWallAd(true) without reading the
 * controller.
 */
package com.brirenix.pool;

import com.dordavex.ad.AdUtils;

final class LoadWallAdTask implements Runnable {
	private AdViewController outer;
	
	LoadWallAdTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		AdUtils.loadWallAd(true);
	}
}
