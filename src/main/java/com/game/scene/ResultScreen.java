package com.game.scene;

import com.nornetor.ads.AdSpec;
import com.nornetor.ads.AdUnit;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.c.result.TrajectoryShot;

public class ResultScreen extends TrajectoryShot {
    public ResultScreen(GameEngine engine, AdSpec[] adSpecs) {
        super(engine, adSpecs);
    }

    @Override
    protected void onReady() {
        super.onReady();
        AdUnit ad = findUnit(1612);
        // The ad is shown only after the parent has readied content, and only when unit 1612
        // exists and a purchase manager is set.
        if (ad != null && getAdvertConfig() != null) {
            addLevelSetKeys(ad, BaseLevel.getStride(), BaseLevel.getSlotCount());
        }
    }
}
