/*
 * Adds settings entries to a menu layout. When OPTIONS_SCREEN_ENABLED is set, a single button
 * requests screen 551. Otherwise, if audio is enabled, one or two audio controls are added.
 * BaseGameScreen's defaults set OPTIONS_SCREEN_ENABLED, so the options button is what its screens
 * get.
 */
package com.nornetor.d.c.scenes;

import com.nornetor.text.font.TextLayout;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.a.scene.BaseNode;

public abstract class OptionsMenuBuilder extends BaseNode {

    public static void addMenuButtons(BaseScene parent, ItemContainer layout, TextLayout style) {
        ListScene dir = parent.getApp();
        PropertySet options = dir.getContext().getBaseScene().getOptions();
        if (options.getBoolean("OPTIONS_SCREEN_ENABLED")) {
            StateNode next = parent.addEntityWith(31, dir.newRefAt(1869640809), style);
            // The button's component carries a screen request for 551 with arguments 2 and 0.
            BaseScene.sendScreenRequest(next.peekComponent(), 2, 551, 0);
            layout.add(next);
        } else {
            if (options.getBoolean("AUDIO_ENABLED")) {
                boolean isSingle = options.getBoolean("AUDIO_CONTROL_SINGLE");
                if (isSingle) {
                    // A single audio control is entity 46 when the parent's x is 536 and entity 19
                    // otherwise; separate controls are entities 20 and 21.
                    layout.add((parent.getX() == 536)
                        ? parent.addBlankEntity(46)
                        : parent.addBlankEntity(19));
                } else {
                    layout.add(parent.addBlankEntity(20));
                    layout.add(parent.addBlankEntity(21));
                }
            } //if (AUDIO_ENABLED)
        }
    }
}
