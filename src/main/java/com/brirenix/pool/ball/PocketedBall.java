package com.brirenix.pool.ball;

import com.brirenix.pool.BodyCache;
import com.brirenix.pool.R;
import com.privalor.basket.util.Util;

/**
 * A potted ball shown in a player's row beside the table.
 */
public final class PocketedBall extends BallDrawable {
	public PocketedBall(int number) {
		super(BodyCache.get(number == 0 ? R.drawable.body_billiard_table : Util.context.getResources()
				.getIdentifier("body_billiard_ball_" + number, "drawable", Util.context.getPackageName())));
	}
}
