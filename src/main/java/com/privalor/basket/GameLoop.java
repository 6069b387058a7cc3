/*
 * Runs updates on its own thread until the manager is finished, pacing them about 16 ms apart and
 * blocking while the manager is paused.
 */
package com.privalor.basket;

import android.os.SystemClock;

final class GameLoop implements Runnable {
	GameLoop(GameManager host) {
		this.host = host;
	}

	private GameManager host;

	public final void run() {
		while (!host.finished) {
			long uptime = SystemClock.uptimeMillis();
			long delta = uptime - host.lastTick;
			// A turn is skipped when 12 ms or less has passed; otherwise the time since lastTick
			// is passed on as the update time.
			if (delta > 12) {

				host.lastTick = uptime;

				host.updateFrame(delta);

				Thread.yield();
				
				// pace the updates to about one every 16 ms
				long elapsed = SystemClock.uptimeMillis() - uptime;
				if (elapsed < 16) {
					try {
						Thread.sleep(16 - elapsed);
					} catch (Exception e) {
					}
				}
			}
			
			synchronized (GameManager.pauseLock) {
				while (GameManager.paused) {
					try {
						GameManager.pauseLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
