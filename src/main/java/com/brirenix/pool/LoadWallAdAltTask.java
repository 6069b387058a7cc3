/*
 * UI-thread task for LOAD_WALL_AD_DELAYED; it calls AdUtils.loadWallAd(true) and never reads the
 * controller.
 */
package com.brirenix.pool;

import com.dordavex.ad.AdUtils;

final class LoadWallAdAltTask implements Runnable {
    private AdViewController outer;

    LoadWallAdAltTask(AdViewController outerClass) {
        outer = outerClass;
    }

    @Override
    public final void run() {
        AdUtils.loadWallAd(true);
    }
}
