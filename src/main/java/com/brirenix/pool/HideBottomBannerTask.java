/*
 * UI-thread task that hides the bottom banner with GONE, so it also gives up its layout space.
 */
package com.brirenix.pool;

import android.view.View;

final class HideBottomBannerTask implements Runnable {
	private AdViewController outer;
	
	HideBottomBannerTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.bottomBanner.setVisibility(View.GONE);
	}
}
