/*
 * Tracks one clock for the update loop and one for the draw loop. Each advance call samples the
 * wall clock, stores the time since startTime, and stores the step from the previous call in
 * milliseconds and in seconds. FpsCounter reads the stored times.
 */
package com.privalor.basket;

/**
 * This global singleton provides a delta-time value for both the draw and
 * logic-update processing loops.
 * 
 * 
 */
public final class FrameClock {
	protected static long updateTime = 0;
	private static long wallUpdate = 0, prevUpdate = 0;
	private static int updateDelta = 0;
	private static float updateDeltaSeconds = 0,
			drawDeltaSeconds = 0;

	private static long wallDraw = 0, prevDraw = 0;
	protected static long drawTime = 0;
	private static int drawDelta = 0;
	private static long startTime = 0;
	private static boolean frozen = false;

	protected static void advanceUpdate() {
		prevUpdate = updateTime;
		wallUpdate = System.currentTimeMillis();
		if (!frozen) {
			updateTime = wallUpdate - startTime;
			// There is no delta on the first call, while the previous time is still zero; two
			// calls 16 ms apart give a delta of 16 and 0.016 seconds.
			if (prevUpdate != 0) {
				updateDelta = (int) (updateTime - prevUpdate);
				updateDeltaSeconds = ((float) updateDelta) / 1000.0f;
			}
		}
	}

	protected static void advanceDraw() {
		prevDraw = drawTime;
		wallDraw = System.currentTimeMillis();
		if (!frozen) {
			drawTime = wallDraw - startTime;
			if (prevDraw != 0) {
				drawDelta = (int) (drawTime - prevDraw);
				drawDeltaSeconds = ((float) drawDelta) / 1000.0f;
			}
		}
	}
}
