/*
 * Scene object factory keyed by group: 1900 and 1901 create the close and init scenes, and 1906
 * wraps the ScreenParams in a SceneHolder. A holder for screen 521, the default screen for
 * BaseGameScreen.showGameOver, gets mode (566, 0) and starts suspended. Every other group goes to
 * the base factory.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.engine.core.BaseScene;
import com.nornetor.engine.core.ScreenManager;
import com.nornetor.engine.core.ScreenParams;

public final class ScreenStateFactory extends ScreenManager {
    
    public ScreenStateFactory(BaseScene scene) {
        super(scene);
    }

    @Override
    protected Object createObject(int group, int kind, Object data) {
        Object result;
        switch (group) {
        case 1900:
            result = new AppCloseScene(this, group, kind, (ScreenParams)data);
            break;
        case 1901:
            result = new AppInitScene(this, group, kind, (ScreenParams)data);
            break;
        case 1906:
            // For groups 1900, 1901 and 1906, data must be a ScreenParams or the cast throws.
            ScreenParams pane = (ScreenParams)data;
            SceneHolder holder = new SceneHolder(this, group, kind, pane, pane.getScreenId(), pane.getFlags());
            if (pane.getScreenId() == 521) {
                holder.setMode(566, 0);
                holder.setSuspended(true);
            }
            result = holder;
            break;
        default:
            result = super.createObject(group, kind, data);
        }
        return result;
    } //createObject

} //ScreenStateFactory
