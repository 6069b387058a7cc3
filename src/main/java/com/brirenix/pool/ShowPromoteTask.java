/*
 * Like ShowPromoteDialogTask, records the time and opens dialog 980002 when UserData says a
 * promotion is due. When none is due, it makes the top banner visible instead.
 */
package com.brirenix.pool;

import android.view.View;

import com.doodlemobile.gamecenter.data.UserData;

import java.util.Date;

final class ShowPromoteTask implements Runnable {
	private AdViewController outer;
	
	ShowPromoteTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		Date now = new Date();
		if (UserData.isPromoteDue(now.getTime())) {
			UserData.markPromoteShown(now.getTime());
			outer.activity.showDialog(980002);
		} else {
			outer.topBanner.setVisibility(View.VISIBLE);
		}
	}
}
