/*
 * Abstract scaled fixture that subclasses must make switchable through setActive; both
 * constructors just forward to ScaledFixture, and it adds a check for scales below 0.75 and a
 * child lookup cast to Renderable.
 */
package com.game.blocks;

import com.nornetor.d.n.texture.Renderable;
import com.nornetor.actor.ScaledFixture;
import com.nornetor.d.scene.BaseScene;

public abstract class ActivatableElement extends ScaledFixture implements Activatable
{
   public ActivatableElement(BaseScene scene, int id, int type)
   {
      super(scene, id, type);
   }

   public ActivatableElement(ActivatableElement buttonFixture)
   {
      super(buttonFixture);
   }

   public final boolean isBelowThreshold()
   {
      return getScale() < 0.75f;
   }

   protected final Renderable getRenderableChild(int n)
   {
      return (Renderable)getChild(n);
   }
}
