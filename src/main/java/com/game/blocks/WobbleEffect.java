/*
 * Launcher2 effect that wobbles its current frame for a fixed lifetime, cycles*1000/4 = 750 with
 * the defaults. On each onKindSet call with kind 0 at elapsed 0, or with state 100, applyWobble
 * scales the frame around a pivot near its bottom. The pivot is 0.7 times the minimum Y of its
 * bounds. The amount is a sine over each cycle period, with an amplitude that shrinks linearly to
 * zero over the lifetime.
 */
package com.game.blocks;

import com.nornetor.actor.SpriteState;
import com.nornetor.d.l.d.actor.Launcher2;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;

public class WobbleEffect extends Launcher2
{
   private int cycles = 3;
   private float amplitude = 0.1f;

   public WobbleEffect(WobbleEffect wobbleEffect)
   {
      super(wobbleEffect);
   }

   public WobbleEffect(
         SpriteLayerBase layer,
         int spriteId,
         int kind,
         SpriteState state,
         SceneNode dispStyle)
   {
      super(layer, spriteId, kind, state, dispStyle);

      setLifetime(cycles*1000/4);
   }

   @Override
   public Object copy()
   {
      return new WobbleEffect(this);
   }

   protected SceneNode getDisplayElement()
   {
      return getCurrentFrame();
   }

   protected void applyWobble()
   {
      SceneNode childNode = getDisplayElement();
      BoundingBox outerBounds = childNode.getBounds();

      int lifetime = getLifetime();
      // getLifetime() must be at least cycles, otherwise period is 0 and the modulo below throws.
      int period = lifetime/cycles;
      int elapsed = getElapsed();
      // Example with lifetime 750 and 3 cycles: period is 250; at elapsed 300, localTime is 0.2,
      // totalTime is 0.4 and the amplitude is 0.06.
      float localTime = (float)(elapsed%period)/period;
      float totalTime = (float)elapsed/lifetime;

      // Amplitude decays linearly over the lifetime
      float thisTotalAmp = amplitude*(1-totalTime);
      // The phase is shifted by pi; at localTime 0.2 the sine is about -0.951, which gives
      // skewAngle of about -0.057.
      float skewAngle = thisTotalAmp*(float)Math.sin(localTime*6.2831855f + 3.1415927f);
      // scaleA has the opposite sign to skewAngle and grows with the height-to-width ratio, so one
      // axis stretches while the other shrinks.
      float scaleA = thisTotalAmp*-skewAngle*outerBounds.getHeight()/outerBounds.getWidth();

      Transform chTransform = childNode.getValidTransform();
      float bottom = 0.70f*outerBounds.minY;

      // The translate, scale and translate steps scale about the bottom pivot rather than the
      // origin; release(1) at the end pairs with obtain(1).
      Transform vTransform = chTransform.obtain(1);
      vTransform.push();
      vTransform.translateVector(1, 0, -bottom, 0);
      vTransform.scaleVector(1, 1+scaleA, 1+skewAngle, 1);
      vTransform.translateVector(1, 0, bottom, 0);

      chTransform.applyDelta(0, vTransform);

      chTransform.release(1);
   }

   @Override
   public void onKindSet(int kind)
   {
      super.onKindSet(kind);
      // By Java precedence this reads as (kind == 0 && elapsed == 0) || state == 100.
      if (kind == 0 && getElapsed() == 0 || state == 100)
      {
         applyWobble();
      }
   }
}
