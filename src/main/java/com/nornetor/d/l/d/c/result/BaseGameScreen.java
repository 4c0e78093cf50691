/*
 * Game screen base that sets a screen id, adds a localization key and fixes this game's option
 * values after the superclass sets its own. After the superclass init it gives the engine's list
 * scene the purchase manager, when the engine has one, and the HUD manager as its sprite layer.
 * Each level start re-renders that list scene, so onInit, startLevel and refreshLayout all need
 * the list scene to be a LevelScene.
 */
package com.nornetor.d.l.d.c.result;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.l.d.actor.BaseLevel;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.inapp.PurchaseManager;
import com.nornetor.d.properties.PropertySet;

/**
 * Registers the P2DLText asset for every game screen.
 */
public abstract class BaseGameScreen extends com.nornetor.d.c.scenes.BaseGameScreen {
    public BaseGameScreen(GameEngine engine) {
        super(engine);
        setScreenId(543);
        engine.getLocalization().addKey("P2DLText");
    }

    @Override
    protected void initOptions(PropertySet options) {
        super.initOptions(options);
        // Stereo 3D is forced off only when the engine has no renderer; otherwise the value left
        // by super.initOptions stays.
        if (!getEngine().hasRenderer()) {
            options.setBoolean("STEREO_3D_ENABLED", false);
        }
        options.setBoolean("OPTIONS_RESET_TO_DEFAULTS_ENABLED", false);
        options.setBoolean("AUDIO_CONTROL_SINGLE", true);
        options.setBoolean("OPTIONS_SCREEN_ENABLED", false);
        options.setBoolean("SETTINGS_SCREEN_ENABLED", true);
        options.setBoolean("TUTORIAL_ENABLED", true);
        options.setBoolean("DEMO_WORLD_ENABLED", true);
        options.setInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 5);
    }

    @Override
    protected void onInit() {
        super.onInit();
        GameEngine engine = getEngine();
        LevelScene scene = (LevelScene) engine.getListScene();
        PurchaseManager purchases = engine.getPurchases();
        if (purchases != null) {
            scene.setPurchaseManager(purchases);
        }
        scene.setupLayer((SpriteLayerBase) getHudManager());
    }

    @Override
    protected SaveGame startLevel(int index) {
        BaseLevel level = (BaseLevel) super.startLevel(index);
        refreshLayout();
        return level;
    }

    /**
     * The engine's list scene must be a LevelScene.
     */
    public void refreshLayout() {
        ((LevelScene) getEngine().getListScene()).renderAll();
    }
}
