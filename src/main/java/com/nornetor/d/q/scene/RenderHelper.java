package com.nornetor.d.q.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.ContactFinder;
import com.nornetor.bounds.Ray3D;
import com.nornetor.bounds.Scratch2D;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.listeners.PooledValue;

/**
 * Static helpers for drawing, picking and measuring Drawables.
 */
public class RenderHelper
{
	/**
	 * Number of pool slots in use; 0 means no drawNode call is in progress. It is shared by all
	 * callers.
	 */
	private static int stackDepth;

	// pool of scratch rays, one per nesting level
	private static final Ray3D[] pool = new Ray3D[16];

   private static final TransformSRT scratch = new Matrix4();

   /**
    * Slot 0 gets the distance; slots 1 and up get the origin for Scratch2D visitors.
    */
   private static final float[] tmpPoint = new float[4];

	static
	{
		// Slot 0 holds the root ray, so at most 15 nested transformed drawNode calls can hold
		// slots at once.
		for (int i = 0; i < 16; ++i)
		{
			pool[i] = new Ray3D();
		}
	}


	/**
	 * Draw a Drawable with the view ray brought into its space.
	 *
	 * @param drawable thing to render
	 * @param transform how runs animate. Can be null, for static draws
	 * @param ray - normal view ray - set it and forget it!
	 * @param visitor drawing will typically use a visitor or filter
	 */
	public static void drawNode(
	      final Drawable drawable,
	      final Transform transform,
	      final Ray3D ray,
	      final PooledValue visitor
	)
	{
		// use the root ray unchanged if there is no transform, or pushCopy() reports true
		boolean doPop = (null == transform) || transform.pushCopy();
		// start pool, if this is root
		boolean isRoot = false;
		// Only the outermost call copies the caller's ray into slot 0; nested calls reuse it and
		// leave isRoot false.
		if (0 == stackDepth)
		{
			// starting stack, set root ray.
			pool[0].copyFrom(ray);
			++stackDepth;
			isRoot = true;
		}
		final Ray3D viewRay;
		if (doPop)
		{
			viewRay = pool[0];
		}
		else
		{
			// Takes the next free slot and transforms a copy of the root ray, leaving pool[0] and
			// the caller's ray as they were.
			viewRay = pool[stackDepth++];
			viewRay.copyFrom(pool[0]);
         final TransformSRT trans = scratch;
			trans.concat(transform);
			trans.negate();
			viewRay.transform(trans); // original ray always unaltered
		}

		drawable.render(viewRay, visitor);

		// Slots are released in reverse order of taking, so stackDepth is back to 0 after the
		// outermost call returns.
		if (!doPop)
		{
			--stackDepth;
		}
		if (isRoot)
		{
			--stackDepth;
		}

	}

   // hands a visible drawable to the visitor; contact finders also get the distance (and origin)
	public static void drawPrimitive(Drawable drawer, final Vector3 origin, float dist, PooledValue visitor, final int flags)
	{
      if (drawer.isVisible())
      {
         if (visitor instanceof ContactFinder)
         {
            // tmpPoint is one shared array, so its contents are only valid until the next
            // drawPrimitive call.
            tmpPoint[0] = dist;
            if (visitor instanceof Scratch2D)
            {
               origin.writeTo(tmpPoint, 1);
            }
            ((ContactFinder) visitor).findNearest(drawer, tmpPoint);
         }
         else
         {
            visitor.store(drawer);
         }
      }
	}

	public static void addRect(Drawable target, float minX, float minY, float width, float height)
	{
      final BoundingBox useBox = BoundingBox.obtain();
		// A width or height of Float.MAX_VALUE keeps that max edge at exactly Float.MAX_VALUE.
		// Otherwise max is min plus size: minX 2 and width 5 give maxX 7.
		useBox.setRect(minX, minY, (Float.MAX_VALUE == width) ? Float.MAX_VALUE : minX + width,
					      (Float.MAX_VALUE == height) ? Float.MAX_VALUE : height + minY);

		target.setBounds(useBox);
      // useBox goes back to the pool here, so setBounds must copy its values rather than keep
      // the box.
      BoundingBox.clearPool();
	}

	public static void addBounds(Drawable target, BoundingBox2 bounds)
	{
      final BoundingBox useBox = BoundingBox.obtain();
		useBox.setFromRectFlat(bounds);
		target.setBounds(useBox);
      BoundingBox.clearPool();
   }

   /**
    * i walks raw slots and j counts the Drawables seen. Returns the slot of the first Drawable
    * with the largest size above 0 on axisIndex, or -1 if there is none.
    */
   public static int findMaxIndex(final ObjectArray src, final int axisIndex)
	{
		final int count = src.getNonNullCount();
		int retVal = -1;
      float tempValue = 0f;

		for (int i = 0, j=0; j < count; i++)
		{
         Object third = src.elementAt(i);
			if (third instanceof Drawable)
			{
            BoundingBox todo = ((Drawable) third).getBounds();

				if (null != todo)
				{
					float tmp = todo.getSize(axisIndex);
					if (tmp > tempValue)
					{
						tempValue = tmp;
						retVal = i;
					}
				}
            ++j;
			}
      }
      return retVal;
	}
	public static float getMaxValue(final ObjectArray src, final int axisIndex)
	{
      final int index = findMaxIndex(src, axisIndex);
      // Reports 0 when no Drawable has a positive size on this axis.
      return (index != -1) ? (((Drawable) src.elementAt(index)).getBounds()).getSize(axisIndex) : 0f;
   }

   /**
    * Drawables without bounds add nothing; with none at all the sum is 0.
    */
   public static float sumValues(final ObjectArray src, final int axisIndex)
	{
		final int count = src.getNonNullCount();
		float retVal = 0f;

		for (int i = 0, j=0; j < count; i++)
		{
         Object third = src.elementAt(i);
			if (third instanceof Drawable)
			{
            BoundingBox todo = ((Drawable) third).getBounds();

				if (null != todo)
				{
					retVal += todo.getSize(axisIndex);
				}
            ++j;
			}
      }
      return retVal;
	}

}
