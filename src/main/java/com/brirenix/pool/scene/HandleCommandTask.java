package com.brirenix.pool.scene;

import android.widget.Toast;

import com.brirenix.pool.R;

/**
 * The foul notice, on the UI thread: 0 the computer fouled, 1 the player fouled, 2 and 3 player 1 or
 * player 2 fouled.
 */
final class HandleCommandTask implements Runnable {
	private final GameScene scene;
	private final int notice;

	HandleCommandTask(GameScene scene, int notice) {
		this.scene = scene;
		this.notice = notice;
	}

	@Override
	public void run() {
		Toast.makeText(scene.main, scene.main.getResources().getStringArray(R.array.foul_notices)[notice],
				Toast.LENGTH_SHORT).show();
	}
}
