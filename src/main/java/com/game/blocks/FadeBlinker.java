package com.game.blocks;

import com.nornetor.d.n.animation.CurveSet;
import com.nornetor.d.n.animation.Sampler;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.Renderable;
import com.nornetor.actor.DecorStyle;
import com.nornetor.actor.TargetActor;
import com.nornetor.math.MathUtil;
import com.nornetor.d.scene.GroupNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.shape.ShapeHolder;

/**
 * Animation curve that makes its target blink at random intervals, either through
 * {@link Activatable} or by switching the frame index of a {@link Renderable}.
 */
public class FadeBlinker extends CurveSet
{
   /**
    * 300 means idle; any value below it means a blink is running.
    */
   private int fade_time = 300;
   /**
    * A random start keeps separate blinkers out of step.
    */
   private int blink_interval = MathUtil.randomInt(2000);
   /**
    * Sentinel for "not yet evaluated".
    */
   private int lastTime = Integer.MIN_VALUE;
   private int baseColor;
   private int altColor;

   public FadeBlinker(int baseColor, int altColor)
   {
      this.baseColor = baseColor;
      this.altColor = altColor;
   }

   /**
    * Timing fields are not copied: the copy restarts idle with a new random interval.
    */
   public FadeBlinker(FadeBlinker blinker)
   {
      super(blinker);
      baseColor = blinker.baseColor;
      altColor = blinker.altColor;
   }

   public FadeBlinker()
   {
      this(0, 0);
   }

   @Override
   public Object copy()
   {
      return new FadeBlinker(this);
   }

   @Override
   public int evaluate(Sampler image, int runTime)
   {
      int animTime = super.evaluate(image, runTime);

      // The first evaluation counts as zero elapsed time.
      int timeSteps = lastTime == Integer.MIN_VALUE ? 0 : runTime - lastTime;

      if (fade_time < 300)
      {
         /*
          * Blink in progress
          */
         fade_time += timeSteps;

         if (fade_time >= 300)
         {
            /*
             * Blink finished: back to the inactive state
             */
            fade_time = 300;
            setStateColor(image, false);

            /*
             * Restart blinker control
             */
            blink_interval = 0;
         }
      }
      else if (blink_interval > 2000 && MathUtil.randomInt(50) == 0)
      {
         /*
          * Start a new blink
          */
         setStateColor(image, true);
         fade_time = 0;
      }
      else
         blink_interval += timeSteps;

      lastTime = runTime;
      return animTime;
   }

   private void setStateColor(Sampler image, boolean on)
   {
      if (image instanceof Activatable)
      {
         ((Activatable)image).setActive(on);
      }
      else
      {
         // Anything that is not Activatable must be a GroupNode, otherwise this cast throws.
         SceneNode render = ((GroupNode)image).getCurrentFrame();

         Renderable frameImg = null;

         /*
          * See if we recognize the currentFrame() of the image itself
          */
         if (render instanceof Renderable)
            frameImg = (Renderable)render;
         else
         {
            /*
             * else, see if we recognize the first child in its child list
             */
            if (render.getChildCount() > 0)
            {
               SceneNode firstChild = render.getChild(0);

               if (firstChild != null && (firstChild instanceof Renderable))
               {
                  frameImg = (Renderable)firstChild;
               }
            }
         }

         if (frameImg != null)
         {
            int numFrames = frameImg.getCount();

            // A single-frame image always stays on baseColor.
            if (on && numFrames != 1)
            {
               // The offset is resolved on the first blink and kept in the field, so later frame
               // counts do not change it; e.g. 4 frames with baseColor 0 show index 2.
               if (altColor == 0)
               {
                  /*
                  * Default offset: 1 for two frames, 2 otherwise
                  */
                  altColor = numFrames != 2 ? 2 : 1;
               }

               frameImg.setIndex(baseColor + altColor);
            }
            else
               frameImg.setIndex(baseColor);
         }
      }
   }

   /**
    * Returns {@code true} if the {@code scenenode} parameter is something that can blink
    *
    * @param scenenode the node to test
    * @return {@code true} if the {@code sceneNode} can blink, {@code false} otherwise
    */
   public static boolean canBlink(SceneNode scenenode)
   {
      if (scenenode instanceof Activatable)
         /*
          * Class has its own set active interface
          */
         return true;

      if (scenenode instanceof TargetActor)
      {
         SceneNode frameNode = ((GroupNode)scenenode).getCurrentFrame();

         ImageFragment iFrag = null;

         // Nodes whose current frame toggles itself are excluded here.
         if (frameNode instanceof Activatable)
            return false;

         DecorStyle style = (DecorStyle)((ShapeHolder)scenenode).getNode();
         // A null style leaves iFrag null, and the method returns false.
         if (style != null)
            iFrag = style.getNode();

         if (iFrag != null)
         {
            int frames = iFrag.getCount();

            /*
             * Needs more than one frame and a matching flag or type
             */
            return frames > 1 && (scenenode.hasFlag(0x04000000) || scenenode.getX() == 2011);
         }
      }

      return false;
   }
}
