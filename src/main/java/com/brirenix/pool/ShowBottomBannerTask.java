/*
 * UI-thread task that makes the bottom banner visible again.
 */
package com.brirenix.pool;

import android.view.View;

final class ShowBottomBannerTask implements Runnable {
	private AdViewController outer;
	
	ShowBottomBannerTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.bottomBanner.setVisibility(View.VISIBLE);
	}
}
