package com.game.scene;

import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.MainScene;
import com.nornetor.d.al.a.scene.SocialScene;

public class SpinWheel extends MainScene {
public SpinWheel(SocialScene inParent, int inCoordIndex, int inDataIndex, ViewConfig viewConfig) {
   super(inParent, inCoordIndex, inDataIndex, viewConfig, true);
   addFlagsAt(3, 8);
   setNext(568, 0);
   }
@Override
public void onPostLayout() {
   // The superclass setup runs first so the highlight is applied to a fully set-up button.
   super.onPostLayout();
   SceneEffects.applyHighlight(this);
   }
}
