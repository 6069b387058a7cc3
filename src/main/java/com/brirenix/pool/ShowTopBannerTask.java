/*
 * UI-thread task that makes the top banner visible again.
 */
package com.brirenix.pool;

import android.view.View;

final class ShowTopBannerTask implements Runnable {
	private AdViewController outer;
	
	ShowTopBannerTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.topBanner.setVisibility(View.VISIBLE);
	}
}
