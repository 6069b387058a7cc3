package com.privalor.basket;

/**
 * measures the speed of the update and draw frame-rates.
 * 
 * 
 */
final class FpsCounter {

	// frame counting over fixed intervals.
	private static int updateFrames = 0, drawFrames = 0;
	/**
	 * Interval is 5000 ms and the cycle is 5, so fps equals the frames counted per 5 seconds
	 * divided by 5.
	 */
	private static long updateStart = 0, drawStart = 0, interval = 5000,
			updateCycle = 5, drawCycle = 5;
	private static float updateFps = 0.0f, drawFps = 0.0f;

	protected static void tickUpdate() {
		if (updateStart == 0) {
			// first frame starts the measuring interval
			updateStart = FrameClock.updateTime;
			updateFrames++;
		} else {
			// count frames until the interval has elapsed
			updateFrames++;

			if ((FrameClock.updateTime - updateStart) >= interval) {
				// Adding the interval rather than resetting to now keeps the windows aligned even
				// when a check comes late.
				updateStart += interval;
				// Integer division: 149 frames over 5 gives 29, not 29.8.
				updateFps = updateFrames / updateCycle;
				updateFrames = 0;
			}
		}
	}

	// Analyze draw frame rate.
	protected static void tickDraw() {
		if (drawStart == 0) {
			// first frame starts the measuring interval
			drawStart = FrameClock.drawTime;
			drawFrames++;
		} else {
			drawFrames++;
			if ((FrameClock.drawTime - drawStart) >= interval) {
				drawStart += interval;
				drawFps = drawFrames / drawCycle;
				drawFrames = 0;
			}
		}
	}

}
