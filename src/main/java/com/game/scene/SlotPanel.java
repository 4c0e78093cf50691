package com.game.scene;

import com.nornetor.d.l.d.c.result.TrajectoryScreen;
import com.nornetor.d.al.animation.ViewConfig;

public class SlotPanel extends TrajectoryScreen {
    public SlotPanel(LevelSelectScene s, int sceneId, int siblingIndex,
            ViewConfig params) {
        super(s, sceneId, siblingIndex, params);
        // Slots 2 and 3, the level's sound and jingle channels (LevelSounds types 2 and 3), take
        // the inherited primary sound slot (0, the default voice): slot 1 is 0 here, which would
        // clear the jingle channel that the level's sounds load into.
        setSlot(2, getSlot(0));
        setSlot(3, getSlot(0));
    }

}
