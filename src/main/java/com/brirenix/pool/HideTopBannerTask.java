/*
 * UI-thread task that hides the top banner with GONE, so it also gives up its layout space.
 */
package com.brirenix.pool;

import android.view.View;

final class HideTopBannerTask implements Runnable {
	private AdViewController outer;
	
	HideTopBannerTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.topBanner.setVisibility(View.GONE);
	}
}
