/*
 * Picks the computer's shot. collide scans the reachable object balls through a fixed ladder of
 * stages: cut into a pocket, bank into a pocket, direct hit, kick off a cushion, defensive
 * contact, then a random angle. It stops at the first stage that yields any candidate and records
 * that stage's rank in plan. After each aim call on the ShotPlanner, it copies the planner's
 * aimAngle, aimPower and cutRatio when that call's candidate wins. resolveCollision handles ball
 * in hand: it first tries pots from the current spot when canStrike allows, then moves the cue
 * ball to random legal spots, reruns collide at each, and keeps the best plan. The BallMotion
 * getters expose the result.
 */
package com.brirenix.pool.ai;

import android.util.Log;

import com.brirenix.pool.ball.BallMotion;
import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.GameState;

final class AiPlayer implements BallMotion {
	private float angle;
	/**
	 * Cut ratio of the accepted pot; it survives the call so resolveCollision can rank equal
	 * plan-2 trials, higher being better.
	 */
	private float bestScore;
	/**
	 * Estimate of the accepted direct or kick hit (plan 1); lower is better when resolveCollision
	 * compares trials.
	 */
	private float hitDistance;
	/**
	 * During the ball-in-hand search, this holds the best plan found so far, so collide can skip
	 * stages that could not beat it; it is -1 otherwise.
	 */
	private int level;

	/**
	 * Rank of the shot collide settled on: 3 cut pot, 2 bank pot, 1 direct or kick hit, 0
	 * defensive contact, -1 nothing found or pruned.
	 */
	private int plan;

	/**
	 * Suppresses collide's per-stage logging while resolveCollision runs many trial placements.
	 */
	private boolean quiet;

	private ShotPlanner rules;

	private int targetBall;
	/**
	 * Cue-ball spot chosen for ball in hand, reported through getWidth and getHeight.
	 */
	private float targetX;
	private float targetY;
	private float power;

	AiPlayer(ShotPlanner _rules) {
		rules = _rules;
		quiet = false;
	}

	/**
	 * Runs only when rules.mode is 0. It shifts the angle by a uniform amount in [-0.5, 0.5) and
	 * raises power by 40%, capped at 4000; e.g. 2500 becomes 3500 and 3000 becomes 4000.
	 */
	private void jitterAngle() {
		// 扰乱一次瞄准线
		angle += PoolRules.random.nextFloat() * 1f - 0.5f;

		// 扰乱一次力度
		power *= 1.4f;
		if (power > 4000f)
			power = 4000f;
	}

	/**
	 * The getters carry the decision out: getX is the aim angle, getY the power, and getWidth and
	 * getHeight the chosen cue-ball spot.
	 */
	@Override
	public float getX() {
		return this.angle;
	}

	@Override
	public float getY() {
		return this.power;
	}

	@Override
	public float getWidth() {
		return this.targetX;
	}

	@Override
	public float getHeight() {
		return this.targetY;
	}

	@Override
	public void collide(GameState gameState, BallSprite[] ball) {
		int i;

		Log.d("Basket", "Thinking for shoot");

		int reachedBall = 0;
		// Stays true until a candidate is accepted, so the first valid candidate always wins and
		// later ones must beat it.
		boolean sharpAngle = true;
		int targetHole = 0;
		float bestEstimate = 0f;
		// Power kept by the hit and defensive stages, which set only an angle.
		power = 4000f;
		for (i = 1; i < ball.length; ++i) {
			if (ball[i].active == false)
				continue;
			if (!rules.isHitting(gameState, ball, i))
				continue;

			// n号球可以碰到
			for (int hole = 0; hole < ShotPlanner.pockets.length / 2; ++hole) {
				// 尝试打进去
				float estimate = rules.aimPocketCut(ball, i, hole);
				// 使用估计分
				if (estimate < 0)
					continue;
				// 看看是否有更好的
				if (sharpAngle || bestScore < rules.cutRatio) {
					// 设置最佳的
					power = rules.aimPower;
					// Among pots, a higher cutRatio wins; power and angle are taken from the
					// planner together with it.
					angle = rules.aimAngle;
					bestScore = rules.cutRatio;
					bestEstimate = estimate; // 使用估计分作为球的标准
					sharpAngle = false;

					reachedBall = i;
					targetHole = hole;
				}
			}
		}

		// A cut pot was found, so it is rank 3 and every later stage is skipped.
		if (!sharpAngle) {
			plan = 3;
			targetBall = reachedBall;

			if (!quiet)
				Log.d("Pool", "Try potting ball " + reachedBall + "into hole"
						+ targetHole);

			if (rules.mode == 0)
				jitterAngle();
			return;
		}
		// No cut pot here; if the search already holds a rank-3 result, nothing below can beat it,
		// so -1 is reported.
		if (level >= 3) {
			plan = -1;
			return;
		}

		// ======================================================
		// blocked, try block shot ball to a hole; 乘积角尝试
		if (rules.mode >= 2) { // basic difficulty
			// Bank stage, run only for mode 2 or more; candidates compete on cutRatio as cut pots
			// do.
			for (i = 1; i < ball.length; ++i) {
				if (ball[i].active == false)
					continue;
				if (!rules.isHitting(gameState, ball, i))
					continue;

				// n号球可以碰到
				for (int hole = 0; hole < ShotPlanner.pockets.length / 2; ++hole) {
					// 尝试打进去
					float estimate = rules.aimBankShot(ball, i, hole);
					// 使用估计分
					if (estimate < 0)
						continue;
					// 看看是否有更好的
					if (sharpAngle || bestScore < rules.cutRatio) {
						// 设置最佳的
						reachedBall = i;
						targetHole = hole;// 记录下准备好的袋口
						power = rules.aimPower;
						angle = rules.aimAngle;
						bestScore = rules.cutRatio;
						bestEstimate = estimate; // 使用估计分作为球的标准
						sharpAngle = false;
					}
				}
			}

			if (!sharpAngle) {
				plan = 2;
				targetBall = reachedBall; // 记录下目标球

				if (rules.mode == 0)
					jitterAngle();

				if (!quiet)
					Log.d("Pool", "Try potting ball " + reachedBall
							+ "into hole" + targetHole + " by hit block once.");

				return;
			}
		}
		// Same pruning: once a bank pot is held, hits cannot improve on it.
		if (level >= 2) {
			plan = -1;
			return;
		}

		// ======================================================
		// blocked, simple hit ,不考虑袋口
		for (i = 1; i < ball.length; ++i) {
			if (ball[i].active == false)
				continue;
			if (!rules.isHitting(gameState, ball, i))
				continue;

			// n号球可以碰到
			float estimate = rules.aimAtBall(ball, i, true);
			// 使用估计分
			if (estimate <= 0)
				continue;

			// Direct hits compete on the estimate from aimAtBall(…, true), lower winning; power
			// stays at its default.
			if (sharpAngle || estimate < bestEstimate) {
				// 设置最佳的
				angle = rules.aimAngle;
				bestEstimate = estimate; // 使用估计分作为球的标准
				sharpAngle = false;
				reachedBall = i;
			}
		}

		if (!sharpAngle) {
			plan = 1;
			// Keeps the winning estimate so resolveCollision can compare it across trial
			// placements.
			hitDistance = bestEstimate;
			targetBall = reachedBall; // 记录下目标球
			if (rules.mode == 0)
				jitterAngle();

			if (!quiet)
				Log.d("Pool", "Try hitting ball " + reachedBall + " directly");

			return;
		}

		// ======================================================
		// blocked, try block shot; 乘积角尝试
		if (rules.mode >= 2) { // basic difficulty
			// Kick stage, again only for mode 2 or more, ranked like direct hits using
			// aimKickShot's estimate.
			for (i = 1; i < ball.length; ++i) {
				if (ball[i].active == false)
					continue;
				if (!rules.isHitting(gameState, ball, i))
					continue;

				// n号球可以碰到
				float estimate = rules.aimKickShot(ball, i);
				// 使用估计分
				if (estimate <= 0)
					continue;

				if (sharpAngle || estimate < bestEstimate) {
					// 设置最佳的
					angle = rules.aimAngle;
					bestEstimate = estimate; // 使用估计分作为球的标准
					sharpAngle = false;
					reachedBall = i; // 记录下目标球
				}
			}

			if (!sharpAngle) {
				plan = 1;
				hitDistance = bestEstimate;
				targetBall = reachedBall; // 记录下目标球
				if (rules.mode == 0)
					jitterAngle();

				if (!quiet)
					Log.d("Pool", "Try hitting ball " + reachedBall
							+ " by hit block once.");

				return;
			}
		}

		// Defensive contact and the random fallback rank below 1, so any positive level prunes
		// them.
		if (level > 0) {
			plan = -1;
			return;
		}

		// ======================================================
		plan = 0;
		// 部署防守
		for (i = 1; i < ball.length; ++i) {
			if (ball[i].active == false)
				continue;
			if (!rules.isHitting(gameState, ball, i))
				continue;

			// n号球可以碰到
			float estimate = rules.aimAtBall(ball, i, false);
			// 使用估计分
			if (estimate <= 0)
				continue;

			// Same lower-is-better choice using aimAtBall(…, false); on success the plan stays 0
			// and no jitter is applied.
			if (sharpAngle || estimate < bestEstimate) {
				// 设置最佳的
				angle = rules.aimAngle;
				bestEstimate = estimate; // 使用估计分作为球的标准
				sharpAngle = false;
				reachedBall = i;
			}
		}

		if (!sharpAngle) {
			Log.d("Pool", "Try hitting ball " + reachedBall);

			return;
		}

		// ======================================================
		plan = -1;
		// random aiming angle
		angle = PoolRules.random.nextFloat() * 360;
		Log.d("Pool", "No available target, Random click");
	}

	/**
	 * Ball in hand: first a pot from the current cue position, then a random search over
	 * placements.
	 */
	@Override
	public void resolveCollision(GameState gameState, BallSprite[] ball) {
		Log.d("Basket", "Thinking for freeball");
		power = 4000f;

		// 首先检查是否可以出进球
		boolean sharpAngle = true;
		// This local shadows the field and only feeds the final log.
		int targetBall = 0;

		float estimate;
		// Here pots compete on aimAtPocket's estimate with lower winning, unlike collide's
		// cutRatio.
		float best = 0;
		if (rules.canStrike(gameState)) {
			int bestBall = 0;
			for (int i = 1; i < ball.length; ++i) {
				if (ball[i].active == false)
					continue;

				if (!rules.isHitting(gameState, ball, i))
					continue;

				// n号球可以碰到
				for (int hole = 0; hole < ShotPlanner.pockets.length / 2; ++hole) {
					// 尝试打进去
					estimate = rules.aimAtPocket(ball, i, hole);
					// 使用估计分
					if (estimate < 0)
						continue;
					// 看看是否有更好的
					if (sharpAngle || estimate < best) {
						// 设置最佳的
						bestBall = i;
						power = rules.aimPower;
						angle = rules.aimAngle;
						// The planner's target point becomes the reported cue-ball spot.
						targetX = rules.targetX;
						targetY = rules.targetY;

						best = estimate;
						sharpAngle = false;
					}
				}
			}

			if (!sharpAngle) {
				Log.d("Pool", "Try potting ball " + bestBall);
				return;
			}
		}

		// ======================================================
		// try random cue ball positions
		int test = 0;
		// Starting at -1 makes the first trial always better and lets collide run every stage.
		this.level = -1; // failed level
		float x, y;
		float savedX = ball[0].offsetX;
		float savedY = ball[0].offsetY;
		float bestPower = 0, bestAngle = 0, bestCutRatio = 0;
		// x is drawn in [-1170, 1162), or in [-1170, -625) when canStrike holds; y is drawn in
		// [-550, 570). Points that fail containsPoint are redrawn.
		float width = 2332f;
		if (rules.canStrike(gameState)) {
			width = 545f;
		}
		quiet = true;
		while (true) {
			do {
				x = PoolRules.random.nextFloat() * width - 1170f;
				y = PoolRules.random.nextFloat() * 1120f - 550f;
			} while (!rules.containsPoint(ball, 0, x, y));

			// decide position
			ball[0].offsetX = x;
			ball[0].offsetY = y;

			// collide reads the cue ball from ball[0], so the trial spot must be written there
			// first; plan, bestScore and hitDistance then describe this placement.
			collide(gameState, ball);

			boolean better = false;
			// A higher plan always wins. On an equal plan, plan 2 compares cut ratio (higher wins)
			// and plan 1 compares distance (lower wins); equal plans 3, 0 or -1 keep the earlier
			// one.
			if (sharpAngle || plan > level) {
				better = true;
			} else if (plan == level) {
				// test a better level
				if (plan == 2) {
					if (bestScore > bestCutRatio) {
						better = true;
					}
				} else if (plan == 1) { // hit directly
					if (hitDistance < best) {
						better = true;
					}
				}
			}

			if (better) {
				sharpAngle = false;
				// 设置最佳的
				level = plan;
				bestCutRatio = bestScore;
				best = hitDistance;
				bestPower = power;
				bestAngle = angle;
				targetBall = this.targetBall;
				targetX = x;
				targetY = y;

				Log.d("Pool", "angle=" + angle);
				// Each improvement resets the counter, so the search ends after 30 consecutive
				// trials without gain.
				test = 0;
			} else if (++test >= 30) {
				break;
			}
		}

		// 如果过了一段时间，还是没有发现更好的方案就停止寻找
		power = bestPower * 1.25f;
		// Trial calls overwrote angle and power, so the best ones are put back; the kept power is
		// raised by 25%, e.g. 3200 becomes 4000.
		angle = bestAngle;
		this.quiet = false;

		// restore the cue ball position
		ball[0].offsetX = savedX;
		// The cue ball returns to where it was; only targetX and targetY report the chosen spot.
		ball[0].offsetY = savedY;
		Log.d("Pool", "Freeball got level " + level);
		if (level == 1) {
			Log.d("Pool", "Try hitting ball " + targetBall);
		} else if (level >= 2) {
			Log.d("Pool", "Try potting ball " + targetBall);
		}
		// Reset so later plain collide calls are not pruned.
		this.level = -1;
	}
}
