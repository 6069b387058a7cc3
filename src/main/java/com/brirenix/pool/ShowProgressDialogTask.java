package com.brirenix.pool;

import android.app.ProgressDialog;

/**
 * Shows the "submitting" progress dialog and starts the score submission, unless one is running.
 */
final class ShowProgressDialogTask implements Runnable {
	private AdViewController outer;

	ShowProgressDialogTask(AdViewController outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		if (outer.submitTask == null) {
			outer.progressDialog = ProgressDialog.show(outer.activity, null,
					outer.activity.getString(R.string.submitting), true);
			outer.submitTask = new ScoreSubmitTask(outer);
			outer.submitTask.execute();
		}
	}
}
