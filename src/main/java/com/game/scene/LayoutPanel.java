/*
 * Item group whose next target is set to 568, 0 at construction, and which calls
 * SceneEffects.applyHighlight on itself after the inherited onEnter.
 */
package com.game.scene;

import com.nornetor.d.l.d.c.result.ItemGroup;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.SocialScene;

public class LayoutPanel extends ItemGroup {
    public LayoutPanel(SocialScene s, int ns, int si, 
            ViewConfig layoutVar, int offset, int variant) {
        super(s, ns, si, 
                layoutVar, offset, variant);
        setNext(
                568, 0
                );
    }
    
    @Override
    public void onEnter() {
        super.onEnter();
        SceneEffects.applyHighlight(this);
    }
}
