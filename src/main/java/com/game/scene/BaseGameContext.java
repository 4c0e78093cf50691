/*
 * Scene class that adds nothing of its own and passes the engine straight to MoreGamesPromptRules.
 */
package com.game.scene;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.c.scenes.MoreGamesPromptRules;

public class BaseGameContext extends MoreGamesPromptRules {
    public BaseGameContext(GameEngine engine) {
        super(engine);
    }
}
