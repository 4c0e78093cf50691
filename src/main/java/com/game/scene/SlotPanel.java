package com.game.scene;

import com.nornetor.d.l.d.c.result.TrajectoryScreen;
import com.nornetor.d.al.animation.ViewConfig;

public class SlotPanel extends TrajectoryScreen {
    public SlotPanel(LevelSelectScene s, int sceneId, int siblingIndex,
            ViewConfig params) {
        super(s, sceneId, siblingIndex, params);
        // Slots 2 and 3 take the inherited primary and secondary sound slots (0 and 1).
        setSlot(2, getSlot(0));
        setSlot(3, getSlot(1));
    }

}
