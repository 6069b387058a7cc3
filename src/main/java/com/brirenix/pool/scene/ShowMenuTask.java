package com.brirenix.pool.scene;

import android.app.AlertDialog;

import com.brirenix.pool.R;

/**
 * Asks on the UI thread whether to leave the game for the menu; yes hands the scene command 11.
 */
final class ShowMenuTask implements Runnable {
	private final GameScene scene;

	ShowMenuTask(GameScene scene) {
		this.scene = scene;
	}

	@Override
	public void run() {
		new AlertDialog.Builder(scene.main).setTitle(R.string.confirm_title)
				.setMessage(R.string.confirm_backtomenu)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> scene.cmd = 11)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
