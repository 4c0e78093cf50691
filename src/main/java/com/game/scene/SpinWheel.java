package com.game.scene;

import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.engine.ui.list.scene.ButtonNode;
import com.nornetor.d.al.a.scene.SocialScene;

public class SpinWheel extends ButtonNode {
public SpinWheel(SocialScene inParent, int inCoordIndex, int inDataIndex, ViewConfig viewConfig) {
   super(inParent, inCoordIndex, inDataIndex, viewConfig, true);
   addFlagsAt(3, 8);
   setValue(568, 0);
   }
@Override
public void setup() {
   // The superclass setup runs first so the highlight is applied to a fully set-up button.
   super.setup();
   SceneEffects.applyHighlight(this);
   }
}
