/*
 * Configures a scene title bar with extra flags and a fixture region. When layout finds purchases
 * available, it fetches two effect nodes and applies them together after post-layout. The overlay
 * menu is always the fallback.
 */
package com.game.scene;

import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.SceneTitle;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.a.scene.SocialScene;

public class TwinPaddle extends SceneTitle {
   private static final PairSet fixtureShape = new PairSet(new int[]{0x01fc,75, 0x01fc,83});
   /**
    * Both stay null unless purchases are available at layout, in which case onPostLayout applies
    * nothing.
    */
   private SceneNode leftFixture, rightFixture;
public TwinPaddle(SocialScene inParent, int inCoordIndex, int inDataIndex, ViewConfig viewConfig) {
   super(inParent, inCoordIndex, inDataIndex, viewConfig);
   resetDivider();
   resetOpenerType();
   clearBackground();
   addFlagsAt(3, 0xc0);
   // Not a pick target (SceneTitle makes one): taps go on to the views under the bar.
   removeFlagsAt(2, 0x100);
   addFlagsAt(3, 0x18004);
   // Merges the fixture pairs into region 0 through a new PairSet built from the shared static
   // one.
   mergeRegion(0, new PairSet(fixtureShape));
   setOpenerType(4);
   }
@Override
protected void onLayout() {
   super.onLayout();
   if(SceneEffects.isPurchaseAvailable(getGame())) {
      leftFixture = SceneEffects.getBoxEffect(this);
      rightFixture = SceneEffects.getIacEffect(this);
      }
   }
@Override
protected Dispatcher createOverlayMenu() {
   return(getOverlayFallback());
   }
@Override
public void onPostLayout() {
   super.onPostLayout();
   if(leftFixture != null || rightFixture != null) {
      SceneEffects.applyCombinedEffect(this, leftFixture, rightFixture);
      }
   }
}
