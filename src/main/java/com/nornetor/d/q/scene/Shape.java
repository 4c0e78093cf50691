package com.nornetor.d.q.scene;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.GeometryUtil;
import com.nornetor.bounds.Ray3D;
import com.nornetor.bounds.BoundingSphere;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.listeners.Copyable;

/**
 * 
 * Bounds, with 1st child at same spot, 2nd where it's moved by transform.
 * 
 *
 */
public class Shape extends FlagHolder implements Copyable
{

   /**
    * Created and dropped only through selectChild(1, ...), which keeps flag bit 1 in step with
    * whether this is null.
    */
   protected BoundingSphere firstChild; // first sub-shape
   protected BoundingSphere secondChild;
   protected BoundingBox bounds;

   public Shape()
   {
      // Mask 7 is bits 1, 2 and 4, so a default Shape starts with firstChild, secondChild and
      // bounds allocated.
      this(7);
   }

   protected Shape(int flags)
   {
      // Only bits 1, 2 and 4 of newMask take effect here; any other bits in it are not applied.
      setMask(flags);
   }

   // copy constructor
   public Shape(Shape source)
   {
      copyFrom(source);
      addFlags(source.getFlags());
   }

   // make a deep copy of the instance
   @Override
   public Object copy()
   {
      return new Shape(this);
   }

   private void copyFrom(Shape src)
   {
      firstChild = (BoundingSphere) BoundingSphere.copyInto(src.firstChild, firstChild);
      secondChild = (BoundingSphere) BoundingSphere.copyInto(src.secondChild, secondChild);
      bounds = (BoundingBox) BoundingBox.copyInto(src.bounds, bounds);
   }

   public void setMask(int newMask)
   {
      int oldMask = getFlags();

      // The comparison covers the whole mask, so a change in any bit, even one not handled below,
      // re-runs all three selectChild calls.
      if (oldMask != newMask)
      {
         selectChild(1, FlagUtils.hasAllFlags(newMask, 1));
         selectChild(2, FlagUtils.hasAllFlags(newMask, 2));
         selectChild(4, FlagUtils.hasAllFlags(newMask, 4));
      }
   }

   public final BoundingSphere getSecondChild()
   {
      return secondChild;
   }

   /**
    * Allocates only when missing and drops only when present, and the flag bit changes only on
    * those transitions, so repeating a call is a no-op.
    */
   private BoundingVolume updateChild(final BoundingVolume value, boolean register, int flag, int type)
   {
      BoundingVolume test = value;

      if (register)
      {
         if (null == test)
         {
            test = GeometryUtil.create(type, 4);
            addFlags(flag); // bit on
         }
      }
      else
      {
         if (null != test)
         {
            test = null;
            removeFlags(flag); // bit off
         }
      }
      return test;
   }

   /**
    * 2 selects secondChild, 4 selects bounds, and any other index selects firstChild. Returns the
    * child as it stands afterwards, or null when it was dropped.
    */
   protected BoundingVolume selectChild(int index, boolean register)
   {
      BoundingVolume retVal;

      switch (index)
      {

         case 2:
            secondChild = (BoundingSphere) updateChild(secondChild, register, 2, 0);
            retVal = secondChild;
            break;
         case 4:
            bounds = (BoundingBox) updateChild(bounds, register, 4, 1);
            retVal = bounds;
            break;
         default:
            firstChild = (BoundingSphere) updateChild(firstChild, register, 1, 0);
            retVal = firstChild;
            break;

      }
      return retVal;
   }

   /**
    * set the value of the bounds - make new bounds, if necessary.
    * 
    * if <code>value</code> is null, the bounds are cleared, or dropped when flag 16 is set.
    * 
    * @param value
    *           new bounds for this instance. Null means 'clear the bounds'
    */
   public void setBounds(final BoundingBox value)
   {
      BoundingBox test = bounds;
      if (null == value)
      { // clear bounds
         // With flag 16 the box is dropped and bit 4 cleared; without it, the existing box is
         // zeroed in place.
         if (hasAnyFlag(16))
         {
            selectChild(4, false);
         }
         else
         {
            test.clear(); // set all bounds to 0.
         }
      }
      else
      {
         // With flags 8 and 16 both set, a value whose outcode has bit 1 drops the bounds instead
         // of storing them.
         if (hasAnyFlag(8) && (0 != (value.outcode() & 1)) && hasAnyFlag(16))
         {
            selectChild(4, false);
            return;
         }
         // make data storage for bounds!
         if (null == test)
         {
            test = (BoundingBox) selectChild(4, true);
         }
         // Only the contents of value are copied; value itself is never kept by this Shape.
         test.set(value);
      }
   }

   public final BoundingBox getBounds()
   {
      return bounds;
   }

   /**
    * firstChild follows bounds: it is dropped when bounds is null and otherwise refitted from the
    * box.
    */
   public void updateFirstChild()
   {
      if (null == bounds)
      {
         selectChild(1, false);
      }
      else
      {
         if (null == firstChild)
         {
            selectChild(1, true);
         }
         applyBounds(firstChild, bounds);
      }
   }

   public void setBoundsAndUpdate(final BoundingBox value)
   {
      setBounds(value);
      // Runs after setBounds so firstChild is fitted to the new bounds, not the old ones.
      updateFirstChild();
   }

   // apply transform to get secondChild
   public void applyTransform(Transform trans)
   {
      // secondChild exists exactly when firstChild does. With a null trans it ends up equal to
      // firstChild.
      if (null == firstChild)
      {
         if (null != secondChild)
         {
            selectChild(2, false);
         }
      }
      else
      {
         if (null == secondChild)
         {
            selectChild(2, true);
         }
         // Fields are copied, not the reference, so the offset below moves only secondChild.
         secondChild.centerX = firstChild.centerX;
         secondChild.centerY = firstChild.centerY;
         secondChild.centerZ = firstChild.centerZ;
         secondChild.radius = firstChild.radius;
         if (null != trans)
         {
            trans.setOffset(secondChild);
         }
      }
   }

   // sets the bounds of some object based on the Shape's bounds.
   protected void applyBounds(BoundingSphere target, BoundingBox src)
   {
      target.setFromBox(src);
   }

   /**
    * @param ray
    *           -in model (not world) coordinates
    * @return distance to the hit, or Float.MAX_VALUE on a miss
    */
   public float intersectDistance(Ray3D ray)
   {

      float retVal;
      // Check sphere first!
      if (null != firstChild)
      {
         // distance to the contact point, measured in terms of Ray direction. Float.MAX_VALUE on miss.
         retVal = firstChild.intersectRay(ray, null);
         // A sphere miss returns Float.MAX_VALUE without testing the box. On a sphere hit, the box
         // distance, when there is a box, replaces the sphere distance.
         if ((Float.MAX_VALUE != retVal) && (null != bounds))
         {
            retVal = bounds.intersectRay(ray, null);
         }
      }
      else if (null != bounds)
      {
         retVal = bounds.intersectRay(ray, null);
      }
      else
      {
         retVal = Float.MAX_VALUE;
      }
      return retVal;
   }
}
