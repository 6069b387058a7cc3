/*
 * Computes aiming solutions for a computer-controlled pool player and records turn and game-end
 * changes on a GameState. Each aim method takes the ball array with the cue ball at index 0 and
 * tests candidate paths with a ray-versus-circle solver. It writes its chosen angle, power,
 * ghost-ball point or cut cosine into instance fields and returns a path length, or -1 when no
 * shot is found. Bank and kick searches mirror the cue ball across one line per wall and briefly
 * move it there, restoring it before the next wall. Table geometry comes from fixed pocket and
 * wall arrays.
 */
package com.brirenix.pool.ai;

import android.util.Log;

import com.brirenix.pool.ball.BallMotion;
import com.brirenix.pool.ball.BallSprite;
import com.brirenix.pool.ball.GameState;
import com.privalor.basket.math.MathUtil;

/**
 * 台球 AI 规则基类
 * 负责瞄准计算（直球、切球、库边球）与胜负记录
 */
public class ShotPlanner extends PoolRules {

    /**
     * Created once in the constructor with this planner passed in, and returned unchanged by
     * getMotion.
     */
    private BallMotion policy;

    public ShotPlanner() {
        policy = new AiPlayer(this);
    }

    // 瞄准结果
    float aimAngle, aimPower, targetX, targetY, cutRatio;
    
    // 分组界限：编号小于该值的球属于第 0 组
    public static int sideLimit = 2;
    
    // ============================================================
    // 几何工具
    // ============================================================
    
    private static float circleHitDistance(float dx, float dy,
                                            float ox, float oy, float radius) {
        // Gives the distance along a ray from the origin (direction dx,dy, expected to be unit
        // length) to first touching a circle centred at (ox,oy), or -1 if the centre is behind the
        // ray or the ray misses. It takes the smaller root of a·s² − 2t·s + c = 0; e.g. direction
        // (1,0), centre (10,0), radius 4: t=10, c=84, disc=64, result (20−8)/2 = 6.
        float t = ox * dx + oy * dy;
        if (t < 0) return -1;
        float a = dx * dx + dy * dy;
        float b2 = t * 2;
        float c = ox * ox + oy * oy - radius * radius;
        float disc = b2 * b2 - 4 * a * c;
        if (disc < 0) return -1;
        return (b2 - MathUtil.sqrt(disc)) / (2 * a);
    }
    
    private static boolean isPathClear(BallSprite[] balls, float tx, float ty,
                                        int targetIdx, float dist) {
        // Casts from the target ball toward (tx,ty) and fails if any other active ball except
        // index 0 would be touched before dist. The contact radius is twice the cue ball's radius,
        // so every ball is treated as that size; dist divides the direction and must be non-zero.
        float dx = tx - balls[targetIdx].offsetX, dy = ty - balls[targetIdx].offsetY;
        float ratio = dx / dist, dyr = dy / dist;
        float r = balls[0].radius * 2;
        for (int i = 1; i < balls.length; i++) {
            if (i == targetIdx || !balls[i].active) continue;
            float hit = circleHitDistance(ratio, dyr,
                balls[i].offsetX - balls[targetIdx].offsetX, balls[i].offsetY - balls[targetIdx].offsetY, r);
            if (hit > 0 && hit < dist) return false;
        }
        return true;
    }
    
    /**
     * Set only when isPositionClear rejects a path because of a ball; a bounds failure returns
     * earlier and leaves the previous index. aimAtBall reads it right after a failed check.
     */
    private int blockerIndex;

    /**
     * 检查主球能否走到目标位置
     * 检查：(1) 是否越出台面  (2) 到目标位置的连线是否被其他球阻挡
     * 台面范围: [-1225,1217] × [-605,625]
     */
    private boolean isPositionClear(BallSprite[] balls, float x, float y,
                                     int skipIdx, float dist) {
        // Casts from the cue ball to (x,y); dist divides the direction, so it must be non-zero. A
        // skipIdx of -1 excludes no ball, and index 0 is never tested because the loop starts at
        // 1.
        float dxR = x - balls[0].offsetX, dyR = y - balls[0].offsetY;
        float rx = dxR / dist, ry = dyR / dist;

        // 边界检查：球体完全在台面内（球心到边的距离 >= 半径）
        float r0 = balls[0].radius;
        if (x - r0 < -1225 || x + r0 > 1217 ||
            y - r0 < -605  || y + r0 > 625) return false;

        float rSum = r0 * 2;
        for (int i = 1; i < balls.length; i++) {
            if (i == skipIdx || !balls[i].active) continue;
            float hit = circleHitDistance(rx, ry,
                balls[i].offsetX - balls[0].offsetX, balls[i].offsetY - balls[0].offsetY, rSum);
            if (hit > 0 && hit < dist) { blockerIndex = i; return false; }
        }
        return true;
    }
    
    // ============================================================
    // 瞄准方法
    // ============================================================

    // 主球经一次库边反弹后击中目标球（镜像法）
    protected final float aimKickShot(BallSprite[] balls, int targetBall) {
        boolean found = false; float best = 0;
        
        // Tries each of four walls, mirroring the cue ball across a fixed vertical line (walls 0
        // and 2) or horizontal line (walls 1 and 3). The straight line from the mirror image to
        // the target crosses that line at the bounce point (wx,wy).
        for (int iw = 0; iw < 4; iw++) {
            float cx0 = balls[0].offsetX, cy0 = balls[0].offsetY;
            float rx, ry;
            switch (iw) {
                case 0: rx = -2355.7f - cx0; ry = cy0; break;
                case 1: rx = cx0; ry = -1115.7f - cy0; break;
                case 2: rx = 2339.7f - cx0; ry = cy0; break;
                default: rx = cx0; ry = 1155.7f - cy0; break;
            }
            float ex = balls[targetBall].offsetX - rx, ey = balls[targetBall].offsetY - ry;
            float wx, wy;
            switch (iw) {
                case 0: case 2: wx = (cx0 + rx) / 2; wy = ry + (ey / ex) * (wx - rx); break;
                case 1: case 3: wy = (cy0 + ry) / 2; wx = rx + (ex / ey) * (wy - ry); break;
                default: wx = 0; wy = 0; break;
            }
            // 反弹点离袋口太近则放弃
            int k = 0;
            // A bounce point whose squared distance to any of the six pockets is below 16167.123
            // rejects this wall.
            for (; k < 6; k++) {
                float ddx = pockets[k * 2] - wx, ddy = pockets[k * 2 + 1] - wy;
                if (ddx * ddx + ddy * ddy < 16167.123f) break; }
            if (k < 6) continue;
            float len = MathUtil.sqrt(ex * ex + ey * ey);
            if (!isPositionClear(balls, wx, wy, -1, len)) continue;
            // The cue ball is moved to its mirror image so the second leg can be checked as a
            // straight path to the target; it is put back at the end of this iteration.
            balls[0].offsetX = rx; balls[0].offsetY = ry;
            if (isPositionClear(balls, balls[targetBall].offsetX, balls[targetBall].offsetY, targetBall, len)
                    && (!found || len < best)) {
                // Negating the component across the wall turns the direction from the mirror image
                // into the real cue direction toward the bounce point; only the shortest clear
                // mirror path sets aimAngle.
                switch (iw) { case 0: case 2: ex = -ex; break;
                    case 1: case 3: ey = -ey; break; default: break; }
                aimAngle = MathUtil.atan2(ey, ex);
                best = len; found = true;
            }
            balls[0].offsetX = cx0; balls[0].offsetY = cy0;
        }
        return found ? best : -1;
    }
    
    /**
     * Aims the cue ball straight at the target. Without checkPath it only sets aimAngle and
     * returns the centre distance. With checkPath, a blocked line is rotated in 0.1 rad steps away
     * from the blocker until an angle still grazes the target with nothing in between. It then
     * returns the contact distance, or -1 once the rotation misses the target.
     */
    protected final float aimAtBall(BallSprite[] balls, int targetBall, boolean checkPath) {
        float dx = balls[targetBall].offsetX - balls[0].offsetX;
        float dy = balls[targetBall].offsetY - balls[0].offsetY;
        float dist = MathUtil.sqrt(dx * dx + dy * dy);
        if (checkPath) {
            aimAngle = MathUtil.atan2(dy, dx);
            if (!isPositionClear(balls, balls[targetBall].offsetX, balls[targetBall].offsetY,
                                  targetBall, dist)) {
                // 遮挡检测：旋转 ±0.1rad 扫描自由角度
                float bx = balls[blockerIndex].offsetX - balls[0].offsetX;
                float by = balls[blockerIndex].offsetY - balls[0].offsetY;
                float cross = by * dx - bx * dy;
                // cross is the 2D cross product of the aim line and the cue-to-blocker vector; a
                // positive value steps by −0.1 rad, turning the aim away from the blocker's side.
                float step = cross > 0 ? -0.1f : 0.1f;
                float r = balls[0].radius * 2;
                while (true) {
                    aimAngle += step;
                    float rx = MathUtil.cos(aimAngle), ry = MathUtil.sin(aimAngle);
                    dist = circleHitDistance(rx, ry,
                        balls[targetBall].offsetX - balls[0].offsetX,
                        balls[targetBall].offsetY - balls[0].offsetY, r);
                    // Once the steps turn the ray off the target, the method gives up with -1.
                    if (dist <= 0) return -1;
                    int i = 1;
                    for (; i < balls.length; i++) {
                        if (i == targetBall || !balls[i].active) continue;
                        float hit = circleHitDistance(rx, ry,
                            balls[i].offsetX - balls[0].offsetX, balls[i].offsetY - balls[0].offsetY, r);
                        if (hit >= 0 && hit < dist) break;
                    }
                    if (i == balls.length) return dist;
                }
            }
        } else {
            aimAngle = MathUtil.atan2(dy, dx);
        }
        return dist;
    }
    
    /**
     * Plans a straight pot of the target into pocket pocketIdx. After the target-to-pocket lane is
     * checked, it looks backwards from the target, away from the pocket, for the nearest ball or
     * wall. It places a cue target point behind the ball from that gap and sets power from the
     * combined distance. Returns the target-to-pocket distance or -1.
     */
    protected final float aimAtPocket(BallSprite[] balls, int targetBall, int pocketIdx) {
        BallSprite ball = balls[targetBall];
        float px = pockets[pocketIdx * 2], py = pockets[pocketIdx * 2 + 1];
        float dx = px - ball.offsetX, dy = py - ball.offsetY;
        float dist = MathUtil.sqrt(dx * dx + dy * dy);
        if (!isPathClear(balls, px, py, targetBall, dist)) return -1;
        
        // Unit vector from the pocket through the target, pointing behind the ball.
        float dirX = -dx / dist, dirY = -dy / dist;
        float r = balls[0].radius * 2;
        
        // 1. 球间遮挡（本球直接障碍物）
        float nearest = -1;
        for (int i = 1; i < balls.length; i++) {
            if (i == targetBall || !balls[i].active) continue;
            float t = circleHitDistance(dirX, dirY,
                balls[i].offsetX - balls[targetBall].offsetX, balls[i].offsetY - balls[targetBall].offsetY, r);
            if (t > 0 && (nearest < 0 || t < nearest)) nearest = t;
        }
        
        // 2. 库边遮挡：球边缘沿 dir 方向到各库边线段的距离
        float bR = balls[0].radius;
        // wallSegments holds four numbers per segment, so this visits each of the four walls.
        for (int i = 0; i < wallSegments.length / 4; i++) {
            float wx1 = wallSegments[i * 4 + 0], wy1 = wallSegments[i * 4 + 1];
            float wx2 = wallSegments[i * 4 + 2], wy2 = wallSegments[i * 4 + 3];
            
            float wdx = wx2 - wx1, wdy = wy2 - wy1;
            float wlen = wdx + wdy;
            float nx = wdy / wlen, ny = -wdx / wlen;  // 法线
            float ox = nx * bR, oy = ny * bR;
            // The normal offset is flipped to the side facing dir, so the test starts from the
            // ball's edge nearest the wall being approached.
            if (ox * dirX + oy * dirY < 0) { ox = -ox; oy = -oy; }
            
            // 球边缘上朝向 dir 一侧的点
            float ex1 = ball.offsetX + ox, ey1 = ball.offsetY + oy;
            
            // 射线与库边线段求交
            float rx = wx1 - ex1, ry = wy1 - ey1;
            // Ray-line intersection: t is the signed distance along dir to the wall's line. Nearly
            // parallel rays (|denom| < 0.001) and hits behind the ball are dropped.
            float denom = nx * dirX + ny * dirY;
            float numer = rx * nx + ry * ny;
            float t;
            if (Math.abs(denom) < 0.001) t = -1;
            else {
                t = numer / denom;
                if (t <= 0) t = -1;
                else {
                    float interX = t * dirX - rx;
                    float interY = t * dirY - ry;
                    // toEnd is the hit's position along the segment measured from its first
                    // endpoint; hits outside 0..wlen are dropped.
                    float toEnd = interY * nx - interX * ny;
                    if (0 <= toEnd && toEnd <= wlen) { } else t = -1;
                }
            }
            if (t > 0 && (nearest < 0 || t < nearest)) nearest = t;
        }
        // Rejects a gap smaller than the combined radius, and also the case where nothing behind
        // the target was found, since nearest is then still -1.
        if (nearest < r) return -1;
        
        aimAngle = MathUtil.atan2(-dirY, -dirX);
        // Half the gap, clamped to [r, 5r]. With r = 40, dist = 600 and nearest = 200: ghostDist
        // 100, total 700, power sqrt(700·2000) ≈ 1183, under the 4000 cap.
        float ghostDist = nearest * 0.5f;
        if (ghostDist > r * 5) ghostDist = r * 5;
        if (ghostDist < r) ghostDist = r;
        targetX = balls[targetBall].offsetX + ghostDist * dirX;
        targetY = balls[targetBall].offsetY + ghostDist * dirY;
        // 力度与总距离的平方根成正比
        float totalDist = dist + ghostDist;
        aimPower = MathUtil.sqrt(totalDist * 100 * 20);
        if (aimPower > 4000) aimPower = 4000;
        return dist;
    }
    
    /**
     * Plans a cut shot: the ghost point is the cue ball centre at contact, the sum of both radii
     * back from the target along the pocket line. cos is the cosine between the pocket direction
     * and the cue-to-ghost direction; below 0.1 the cut is refused. Power grows as cos shrinks,
     * and unlike aimAtPocket it is rejected rather than capped above 4000. E.g. total 1000 and cos
     * 0.5 give sqrt(4,000,000) = 2000. Returns pocket plus cue path length, or -1.
     */
    protected final float aimPocketCut(BallSprite[] balls, int targetBall, int pocketIdx) {
        BallSprite ball = balls[targetBall];
        float px = pockets[pocketIdx * 2], py = pockets[pocketIdx * 2 + 1];
        float dx = px - ball.offsetX, dy = py - ball.offsetY;
        float totalLen = MathUtil.sqrt(dx * dx + dy * dy);
        if (!isPathClear(balls, px, py, targetBall, totalLen)) return -1;
        
        float minDist = balls[targetBall].radius + balls[0].radius;
        float ghostX = ball.offsetX - (dx / totalLen) * minDist;
        float ghostY = ball.offsetY - (dy / totalLen) * minDist;
        float ex = ghostX - balls[0].offsetX, ey = ghostY - balls[0].offsetY;
        float eLen = MathUtil.sqrt(ex * ex + ey * ey);
        float cos = (dx * ex + dy * ey) / totalLen / eLen;
        if (cos < 0.1) return -1;
        if (!isPositionClear(balls, ghostX, ghostY, targetBall, eLen)) return -1;
        
        aimAngle = MathUtil.atan2(ey, ex);
        float total = totalLen + eLen;
        cutRatio = cos;
        aimPower = MathUtil.sqrt(total * 100 * 20 / cos);
        // aimAngle and cutRatio are already written when this rejects, so the fields are only
        // consistent after a non-negative return.
        if (aimPower > 4000) return -1;
        return total;
    }
    
    /**
     * Combines the ghost point of aimPocketCut with the mirror search of aimKickShot. For each
     * wall it mirrors the cue ball and rejects thin cuts, bounce points near a pocket and blocked
     * legs. It keeps the shortest total, with power sqrt(total·3000/cos) up to 4000. aimAngle,
     * aimPower and cutRatio are written only for the kept candidate.
     */
    protected final float aimBankShot(BallSprite[] balls, int targetBall, int pocketIdx) {
        BallSprite ball = balls[targetBall];
        float px = pockets[pocketIdx * 2], py = pockets[pocketIdx * 2 + 1];
        float dx = px - ball.offsetX, dy = py - ball.offsetY;
        float totalLen = MathUtil.sqrt(dx * dx + dy * dy);
        if (!isPathClear(balls, px, py, targetBall, totalLen)) return -1;
        
        float minDist = balls[targetBall].radius + balls[0].radius;
        float ghostX = ball.offsetX - (dx / totalLen) * minDist;
        float ghostY = ball.offsetY - (dy / totalLen) * minDist;
        boolean found = false; float best = 0;
        
        for (int iw = 0; iw < 4; iw++) {
            float cx0 = balls[0].offsetX, cy0 = balls[0].offsetY;
            float rx, ry;
            switch (iw) {
                case 0: rx = -2355.7f - cx0; ry = cy0; break;
                case 1: rx = cx0; ry = -1115.7f - cy0; break;
                case 2: rx = 2339.7f - cx0; ry = cy0; break;
                default: rx = cx0; ry = 1155.7f - cy0; break;
            }
            float ex = ghostX - rx, ey = ghostY - ry;
            float cos = (dx * ex + dy * ey) / totalLen / MathUtil.sqrt(ex * ex + ey * ey);
            if (cos < 0.1) continue;
            float wx, wy;
            switch (iw) {
                case 0: case 2: wx = (cx0 + rx) / 2; wy = ry + (ey / ex) * (wx - rx); break;
                case 1: case 3: wy = (cy0 + ry) / 2; wx = rx + (ex / ey) * (wy - ry); break;
                default: wx = 0; wy = 0; break;
            }
            int k = 0;
            for (; k < 6; k++) {
                float ddx = pockets[k * 2] - wx, ddy = pockets[k * 2 + 1] - wy;
                if (ddx * ddx + ddy * ddy < 16167.123f) break; }
            if (k < 6) continue;
            if (!isPositionClear(balls, wx, wy, -1, MathUtil.sqrt(ex * ex + ey * ey))) continue;
            float aext, aeyt;
            // The cue ball is moved to the mirror image for the second-leg check and restored on
            // both the failing and passing branch before anything else runs.
            balls[0].offsetX = rx; balls[0].offsetY = ry;
            if (!isPositionClear(balls, ghostX, ghostY, targetBall, MathUtil.sqrt(ex * ex + ey * ey))) {
                balls[0].offsetX = cx0; balls[0].offsetY = cy0; continue; }
            balls[0].offsetX = cx0; balls[0].offsetY = cy0;
            float total = totalLen + MathUtil.sqrt(ex * ex + ey * ey);
            // Flipping the component across the wall turns the mirror-image direction into the
            // real cue direction toward the bounce point.
            switch (iw) { case 0: case 2: aext = -ex; aeyt = ey; break;
                case 1: case 3: aext = ex; aeyt = -ey; break; default: aext = ex; aeyt = ey; }
            float angle = MathUtil.atan2(aeyt, aext);
            float power = MathUtil.sqrt(total * 100 * 30 / cos);
            if (power > 4000) continue;
            if (!found || total < best) { best = total; aimAngle = angle; aimPower = power; cutRatio = cos; found = true; }
        }
        return found ? best : -1;
    }
    
    // ============================================================
    // PoolRules 方法实现
    // ============================================================

    protected boolean canStrike(GameState gs) {
        return false;
    }

    protected static void switchTurn(GameState gs) {
        // Maps player 0 to 1 and 1 to 0.
        gs.currentPlayer = 1 - gs.currentPlayer;
    }

    protected static void recordWin(GameState gs) {
        Log.d("Pool", "Player " + gs.currentPlayer + " win.");
        // Phase 4 is set by both recordWin and recordLoss together with winner; here the winner is
        // the current player, in recordLoss it is the other player.
        gs.phase = 4;
        gs.winner = gs.currentPlayer;
    }

    protected static void recordLoss(GameState gs) {
        Log.d("Pool", "Player " + gs.currentPlayer + " losed.");
        gs.phase = 4;
        gs.winner = 1 - gs.currentPlayer;
    }

    @Override
    public final void resetTable(GameState gs) {
        // Only sets phase 2; ball positions are not touched here.
        gs.phase = 2;
    }

    @Override
    public final int getFrameCount() {
        return 2;
    }

    @Override
    public final BallMotion getMotion() {
        return policy;
    }

    // ============================================================
    // 袋口坐标与库边线段
    // ============================================================

    static final float[] pockets = {
        -1225, -605, -1225,  625,    0, -605,    0,  625, 1217, -605, 1217,  625
    };
    /**
     * Four segments of x1,y1,x2,y2 on the same rectangle as the pockets above, whose six x,y pairs
     * are the four corners and two points at x = 0.
     */
    private static float[] wallSegments = {
        -1225, -605, -1225,  625,
        -1225, -605, 1217, -605,
         1217, -605, 1217,  625,
        -1225,  625, 1217,  625,
    };

    // ============================================================
    // 球的分组判定
    // ============================================================

    @Override
    public final int getColor(int ballId) {
		// sideLimit is public and static, so changing it affects every planner. With the default
		// 2, ids 0 and 1 give group 0 and all others group 1.
		return ballId < sideLimit ? 0 : 1;
	}
}
