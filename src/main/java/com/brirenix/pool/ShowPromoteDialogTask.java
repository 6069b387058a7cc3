/*
 * On the UI thread, asks UserData whether a promotion is due now. If it is, the task records the
 * time as shown, then opens activity dialog 980002; otherwise it does nothing.
 */
package com.brirenix.pool;

import com.doodlemobile.gamecenter.data.UserData;

import java.util.Date;

final class ShowPromoteDialogTask implements Runnable {
	private AdViewController outer;
	
	ShowPromoteDialogTask(AdViewController outer) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		Date now = new Date();
		if (UserData.isPromoteDue(now.getTime())) {
			UserData.markPromoteShown(now.getTime());
			outer.activity.showDialog(980002);
		}
	}
}
