/*
 * Axis-aligned box kept as six public floats (min and max per axis) that serves as a bounding
 * volume. It is grown by calling begin() and then addPoint, union or the extend methods. It can be
 * queried for size, centre, corners and faces, tested against other boxes and rays, and mapped
 * through transforms. Most queries write into caller-supplied Vector3 objects or float arrays
 * instead of allocating. intersectRay keeps its working values in static scratch vectors shared by
 * every instance, and obtain and obtainCopy hand out boxes from a static ObjectPool.
 */
package com.nornetor.bounds;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.q.vecmath.Vector3;

public class BoundingBox extends Mesh
{
   /**
    * Shared instance with every field zero; the fields are public, so writing to it changes it for
    * every caller.
    */
   public static final BoundingBox EMPTY = new BoundingBox();
   /**
    * Shared box spanning 0 to 1 on all three axes.
    */
   public static final BoundingBox UNIT = newUnit();

   /**
    * Six unit normals of three floats each, in the order -X, +X, -Y, +Y, -Z, +Z; face i starts at
    * index 3 * i, matching the row order of FACE_VERTICES.
    */
   private static final float [] FACE_NORMALS = new float [ ] { -1 ,0 ,0 ,1 ,0 ,0 ,0 ,-1 ,0 ,0 ,1 ,0 ,0 ,0 ,-1 ,0 ,0 ,1 };
   private static final float [] IDENTITY = new float [ ] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
   /**
    * Each row holds four corner numbers as getCorner numbers them, one row per face. Row 0
    * {0,4,2,6} are all corners with x = minX, row 1 all have maxX, row 2 minY, row 3 maxY, row 4
    * minZ and row 5 maxZ.
    */
   private static final int [] [] FACE_VERTICES = new int [] [] { { 0, 4, 2, 6 }, { 5, 1, 7, 3 },
      { 0, 1, 4, 5 }, { 6, 7, 2, 3 }, { 1, 0, 3, 2 }, { 4, 5, 6, 7 } };
  
   /**
    * Scratch vectors used by intersectRay; being static, they are shared by all boxes and all
    * threads.
    */
   private static final Vector3 tmpHit = new Vector3 ();
   private static final Vector3 tmpPoint = new Vector3 ();
   private static final Vector3 tmpA = new Vector3();
   private static final Vector3 tmpB = new Vector3();
   
   /**
    * Pool behind obtain, obtainCopy, clearPool and ensureCapacity.
    */
   private static ObjectPool POOL = new ObjectPool (16);

   /**
    * Values are stored exactly as given and never reordered; begin() leaves every min above its
    * max until the first point is added.
    */
   public float minX, minY, minZ, maxX, maxY, maxZ;
   
   public BoundingBox()
   {
   }

   /**
    * Arguments are taken in min-then-max order without sorting, so passing a max before its min
    * yields an inverted box that outcode reports with bit 4.
    */
   public BoundingBox (float x0, float y0, float z0, float x1, float y1, float z1)
   {
      set (x0, y0, z0, x1, y1, z1);
   }

   /**
    * Builds a flat box through setRect, with z fixed to the 0 to 0.1 slab.
    */
   public BoundingBox (float x0, float y0, float x1, float y1)
   {
      setRect (x0, y0, x1, y1);
   }
   
   public BoundingBox (BoundingBox other)
   {
      this.minX = other.minX;
      this.minY = other.minY;
      this.minZ = other.minZ;
      this.maxX = other.maxX;
      this.maxY = other.maxY;
      this.maxZ = other.maxZ;
   }
   
   public static BoundingBox copyOf (BoundingBox c)
   {
      // Null-tolerant copy that allocates a new box; obtainCopy is the pooled counterpart.
      return c == null ? null : new BoundingBox (c);
   }

   public static BoundingBox newUnit()
   {
      BoundingBox rslt = new BoundingBox();
      rslt.setUnit();
      return rslt;
   }
   
   @Override
   public final Object copy()
   {
      return new BoundingBox (this);
   }

   public final int outcode()
   {
      // Same flags as outcodeOf, computed from this box's fields.
      return outcodeOf (minX, minY, minZ, maxX, maxY, maxZ);
   }
   
   // 16: invalid min, 4: inverted on some axis, 2: touches the sentinel value, 1: degenerate to a point
   public static int outcodeOf (float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
   {
      // Only minX is tested for NaN or negative infinity; when it matches, the inversion test is
      // skipped and the base code is 16. Example: right after begin() the mins are MAX_VALUE and
      // the maxes -MAX_VALUE, so the result is 4, then OR 2 from the next test, giving 6.
      int rslt;
      if (!Float.isNaN (minX) && minX != Float.NEGATIVE_INFINITY)
         rslt = minX > maxX || minY > maxY || minZ > maxZ ? 4 : 0;
      else
         rslt = 16;

      // After begin() only the min fields hold +MAX_VALUE (the maxes hold -MAX_VALUE), so bit 2
      // marks a box that has not received any point on that side.
      if (minX == Float.MAX_VALUE || maxX == Float.MAX_VALUE || minY == Float.MAX_VALUE || maxY == Float.MAX_VALUE
         || minZ == Float.MAX_VALUE || maxZ == Float.MAX_VALUE)
         rslt |= 2;

      // Bit 1 is added on top of any other bits. A box from (1,1,1) to (1,1,1) gives 0 | 1 = 1.
      if (minX == maxX && minY == maxY && minZ == maxZ)
         rslt |= 1;
      return rslt;
   }
   
   public final void clear()
   {
      minX = 0;
      minY = 0;
      minZ = 0;
      maxX = 0;
      maxY = 0;
      maxZ = 0;
   }
   
   public final boolean isZero()
   {
      // Uses float ==, so -0.0f also counts as zero.
      return minX == 0 && minY == 0 && minZ == 0 && maxX == 0 && maxY == 0 && maxZ == 0;
   }

   public final boolean isUnit()
   {
      return minX == 0 && minY == 0 && minZ == 0 && maxX == 1 && maxY == 1 && maxZ == 1;
   }

   public final void set (float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
   {
      this.minX = minX;
      this.minY = minY;
      this.minZ = minZ;
      this.maxX = maxX;
      this.maxY = maxY;
      this.maxZ = maxZ;
   }

   public final void set (BoundingBox other)
   {
      minX = other.minX;
      minY = other.minY;
      minZ = other.minZ;
      maxX = other.maxX;
      maxY = other.maxY;
      maxZ = other.maxZ;
   }
   
   public final void setFromFractions (BoundingBox other, float minFx, float minFy, float minFz, float maxFx, float maxFy, float maxFz)
   {
      // Maps each fraction through other's extent, extrapolating outside 0..1; with other x from
      // 10 to 20, minFx = 0.25 gives 12.5. Fields are written as they go, so when other is this
      // box the max values are computed from the already updated mins.
      minX = other.pointAtX (minFx);
      minY = other.pointAtY (minFy);
      minZ = other.pointAtZ (minFz);
      maxX = other.pointAtX (maxFx);
      maxY = other.pointAtY (maxFy);
      maxZ = other.pointAtZ (maxFz);
   }

   public final void setFromFractions (BoundingBox other, BoundingBox fractions)
   {
      minX = other.pointAtX (fractions.minX);
      minY = other.pointAtY (fractions.minY);
      minZ = other.pointAtZ (fractions.minZ);
      maxX = other.pointAtX (fractions.maxX);
      maxY = other.pointAtY (fractions.maxY);
      maxZ = other.pointAtZ (fractions.maxZ);
   }

   /**
    * Produces a cube of edge 2 * halfSize; centre (5,0,0) with halfSize 2 gives x from 3 to 7.
    */
   public final void setCentered (float x, float y, float z, float halfSize)
   {
      minX = x - halfSize;
      minY = y - halfSize;
      minZ = z - halfSize;
      maxX = x + halfSize;
      maxY = y + halfSize;
      maxZ = z + halfSize;
   }

   @Override
   public final void copyFrom (BoundingVolume other)
   {
      // Non-box volumes are handled by the superclass.
      if (other instanceof BoundingBox)
         set ((BoundingBox)other);
      else
         super.copyFrom (other);
   }

   // set this to a flat (z0 = 0) bounding box based on a rect
   public final void setFromRect (BoundingBox2 rect)
   {
      minX = rect.minX;
      minY = rect.minY;
      minZ = 0;
      maxX = rect.maxX;
      maxY = rect.maxY;
      maxZ = 0;
   }
   
   /**
    * Same as setFromRect except maxZ is 0.1, which gives the box a non-zero depth.
    */
   public final void setFromRectFlat (BoundingBox2 rect)
   {
      minX = rect.minX;
      minY = rect.minY;
      minZ = 0;
      maxX = rect.maxX;
      maxY = rect.maxY;
      maxZ = 0.1f;
   }

   public final void setFromRectSize (Rect2D rect)
   {
      // Converts origin and size to corners; x = 2 with width 3 gives x from 2 to 5.
      minX = rect.x;
      minY = rect.y;
      minZ = 0;
      maxX = rect.x + rect.width;
      maxY = rect.y + rect.height;
      maxZ = 0.1f;
   }
   
   public final void setRect (float x0, float y0, float x1, float y1)
   {
      minX = x0;
      minY = y0;
      minZ = 0;
      maxX = x1;
      maxY = y1;
      maxZ = 0.1f;
   }
   
   public final void setFlatZ()
   {
      // Leaves x and y alone and sets the same thin 0 to 0.1 slab used by setRect and resetFlat.
      minZ = 0;
      maxZ = 0.1f;
   }

   public final void setUnit()
   {
      set (0, 0, 0, 1, 1, 1);
   }
   
   @Override
   public final float getX()
   {
      // Midpoint of the x extent; the same pattern applies to y and z.
      return (minX + maxX) * 0.5f;
   }

   @Override
   public final float getY()
   {
      return (minY + maxY) * 0.5f;
   }

   @Override
   public final float getZ()
   {
      return (minZ + maxZ) * 0.5f;
   }

   public final float getMinX()
   {
      return minX;
   }

   public final float getMaxX()
   {
      return maxX;
   }

   public final float getMaxY()
   {
      return maxY;
   }

   public final float getMinZ()
   {
      return minZ;
   }
   
   public final void inflateAxis (int axis, float width)
   {
      // s is half the gap between the wanted and the current size, added on both sides so the
      // centre does not move. Example: x from 0 to 4 with width 10 gives s = 3 and x from -3 to 7;
      // a smaller width shrinks the box.
      float s = (width - getSize (axis)) / 2;
      switch (axis)
      {
      // Any axis other than 1 or 2 falls through to X, matching getSize.
      default:
         minX -= s;
         maxX += s;
         break;
      case 1:
         minY -= s;
         maxY += s;
         break;
      case 2:
         minZ -= s;
         maxZ += s;
         break;
      }
   }
   
   @Override
   public final float getWidth()
   {
      return maxX - minX;
   }

   @Override
   public final float getHeight()
   {
      return maxY - minY;
   }

   @Override
   public final float getDepth()
   {
      return maxZ - minZ;
   }

   public final void getCenter (Vector3 rslt)
   {
      // Writes the centre into the caller's vector instead of allocating one.
      rslt.x = (minX + maxX) * 0.5f;
      rslt.y = (minY + maxY) * 0.5f;
      rslt.z = (minZ + maxZ) * 0.5f;
   }

   public final void getHalfSize (Vector3 rslt)
   {
      rslt.x = (maxX - minX) / 2;
      rslt.y = (maxY - minY) / 2;
      rslt.z = (maxZ - minZ) / 2;
   }
   
   public final void setMin (int axis, float s)
   {
      // Axis 1 selects Y, 2 selects Z, and any other value, including 0, selects X; setMax,
      // getMin, getMax and getSize use the same mapping.
      switch (axis)
      {
         default: minX = s; break;
         case 1: minY = s; break;
         case 2: minZ = s; break;
      }
   }

   public final void setMax (int axis, float s)
   {
      switch (axis)
      {
      default: maxX = s; break;
      case 1: maxY = s; break;
      case 2: maxZ = s; break;
      }
   }
   
   public final float getMin (int axis)
   {
      switch (axis)
      {
         case 0: return minX;
         case 1: return minY;
         case 2: return minZ;
         default: return minX;
      }
   }

   public final float getMax (int axis)
   {
      switch (axis)
      {
         case 0: return maxX;
         case 1: return maxY;
         case 2: return maxZ;
         default: return maxX;
      }
   }

   public final float getSize (int axis)
   {
      switch (axis)
      {
         case 0: return maxX - minX;
         case 1: return maxY - minY;
         case 2: return maxZ - minZ;
         default: return maxX - minX;
      }
   }

   public final float fractionX (float x)
   {
      // Inverse of pointAtX; a zero-width axis returns 0 instead of dividing by zero. With x from
      // 10 to 20, x = 15 gives 0.5.
      return minX == maxX ? 0 : (x - minX) / (maxX - minX);
   }

   public final float fractionY (float y)
   {
      return minY == maxY ? 0 : (y - minY) / (maxY - minY);
   }
   
   public final float pointAtX (float fx)
   {
      // 0 gives minX and 1 gives maxX; with 10 to 20, fx = 0.5 gives 15.
      return minX + (maxX - minX) * fx;
   }

   public final float pointAtY (float fy)
   {
      return minY + (maxY - minY) * fy;
   }

   public final float pointAtZ (float fz)
   {
      return minZ + (maxZ - minZ) * fz;
   }
   
   public final float lerpX (float t)
   {
      return lerp (minX, maxX, t);
   }

   public final float lerpY (float t)
   {
      return lerp (minY, maxY, t);
   }
   
   public final boolean isSame (BoundingBox b)
   {
      // Exact float comparison; a NaN field never matches, not even against the same box.
      return minX == b.minX && minY == b.minY && minZ == b.minZ
         && maxX == b.maxX && maxY == b.maxY && maxZ == b.maxZ;
   }

   @Override
   public final void begin()
   {
      // Sets every min above every max so that the first addPoint sets both min and max to that
      // point. Example: begin() then addPoint(2,3,4) gives min = max = (2,3,4).
      minX = minY = minZ = Float.MAX_VALUE;
      maxX = maxY = maxZ = -Float.MAX_VALUE;
   }

   public final void resetFlat()
   {
      // Like begin() for x and y, but z is set straight to the flat 0 to 0.1 slab instead of being
      // grown.
      minX = minY = Float.MAX_VALUE;
      maxX = maxY = -Float.MAX_VALUE;
      minZ = 0.0f;
      maxZ = 0.1f;
   }
   
   @Override
   public final boolean isEmpty()
   {
      return minX != Float.MAX_VALUE;
   }
   
   @Override
   public final void addPoint (float x, float y, float z)
   {
      // The min and max checks are independent rather than else-if, because right after begin() a
      // single point must update both sides.
      if (x < minX)
         minX = x;
      if (y < minY)
         minY = y;
      if (z < minZ)
         minZ = z;
      if (x > maxX)
         maxX = x;
      if (y > maxY)
         maxY = y;
      if (z > maxZ)
         maxZ = z;
   }

   /**
    * Only grows the box and never shrinks it.
    */
   public final void extendCorners (float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
   {
      if (minX < this.minX) this.minX = minX;
      if (minY < this.minY) this.minY = minY;
      if (minZ < this.minZ) this.minZ = minZ;
      if (maxX > this.maxX) this.maxX = maxX;
      if (maxY > this.maxY) this.maxY = maxY;
      if (maxZ > this.maxZ) this.maxZ = maxZ;
   }
   
   public final void union (BoundingBox other)
   {
      // Merging into a box fresh from begin() copies other exactly.
      if (other.minX < minX) minX = other.minX;
      if (other.minY < minY) minY = other.minY;
      if (other.minZ < minZ) minZ = other.minZ;
      if (other.maxX > maxX) maxX = other.maxX;
      if (other.maxY > maxY) maxY = other.maxY;
      if (other.maxZ > maxZ) maxZ = other.maxZ;
   }
   
   public final void setTransformed (BoundingBox box, Transform xform)
   {
      // Adds to the current extents rather than replacing them, so callers start from begin() to
      // get only the mapped box. A zero result from reset() merges box unchanged. Otherwise the
      // centre is mapped through addVector with weight 1, the half sizes are scaled only when bit
      // 2 or bit 4 is set, and the two opposite corners are added.
      int affine = xform.reset();
      if (affine == 0)
         union (box);
      else
      {
         box.getCenter (tmpVecA);
         box.getHalfSize (tmpVecB);
         
         xform.addVector (tmpVecA, 1);
         if ((affine & 6) != 0)
            xform.scaleByVector (tmpVecB);
         addPoint (tmpVecA.x - tmpVecB.x, tmpVecA.y - tmpVecB.y, tmpVecA.z - tmpVecB.z);
         addPoint (tmpVecA.x + tmpVecB.x, tmpVecA.y + tmpVecB.y, tmpVecA.z + tmpVecB.z);
      }
   }

   public final void extendSphere (float x, float y, float z, float radius)
   {
      // Encloses the sphere in an axis-aligned cube; centre (0,0,0) with radius 2 adds -2 to 2 on
      // every axis.
      extendCorners (x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
   }
   
   public final void setFromSphere (BoundingSphere sphere)
   {
      // Extends the current extents rather than resetting them, so call begin() first to bound the
      // sphere alone.
      extendSphere (sphere.centerX, sphere.centerY, sphere.centerZ, sphere.radius);
   }
   
   @Override
   public final void include (BoundingVolume other)
   {
      // Volumes other than boxes and spheres are ignored.
      if (other instanceof BoundingBox)
         union ((BoundingBox) other);
      else if (other instanceof BoundingSphere)
         setFromSphere ((BoundingSphere) other);
   }
   
   @Override
   public final void fillFromBytes (short [] index, byte [] data, int lo, int hi, int offset, int count)
   {
      // Reads each vertex from lo up to hi - 1, taking its slot from index when that is given and
      // from lo otherwise. The vertex starts at slot * count, so count = 4 and vertex 2 start at
      // 8. Z is read only when offset is at least 3 and stays 0 otherwise. Bytes are signed, so
      // coordinates range from -128 to 127.
      float x = 0, y = 0, z = 0;
      for (; lo < hi; lo++)
      {
         int j = (index == null ? lo : index [lo]) * count;
         x = data [j++];
         y = data [j++];
         if (offset >= 3)
            z = data [j++];
         addPoint (x, y, z);
      }
   }
   
   @Override
   public final void fillFromShorts (short [] index, short [] data, int lo, int hi, int offset, int count)
   {
      float x = 0, y = 0, z = 0;
      for (; lo < hi; lo++)
      {
         int j = (index == null ? lo : index [lo]) * count;
         x = data [j++];
         y = data [j++];
         if (offset >= 3)
            z = data [j++];
         addPoint (x, y, z);
      }
   }
   
   // values are 16.16 fixed point
   @Override
   public final void fillFromInts (short [] index, int [] data, int lo, int hi, int offset, int count)
   {
      float x = 0, y = 0, z = 0;
      for (; lo < hi; lo++)
      {
         int j = (index == null ? lo : index [lo]) * count;
         // Dividing by 65536 turns 16.16 values into floats: 65536 becomes 1.0 and 98304 becomes
         // 1.5.
         x = data [j++] * 1.5258789e-05f;
         y = data [j++] * 1.5258789e-05f;
         if (offset >= 3)
            z = data [j++] * 1.5258789e-05f;
         addPoint (x, y, z);
      }
   }

   @Override
   public void fillBounds (BoundingSphere bounds)
   {
      bounds.setFromBox (this);
   }
   
   public final void clampPoint (Vector3 v)
   {
      v.x = MathUtil.clampFloat (v.x, minX, maxX);
      v.y = MathUtil.clampFloat (v.y, minY, maxY);
      v.z = MathUtil.clampFloat (v.z, minZ, maxZ);
   }
   
   public final boolean intersects (BoundingBox b)
   {
      // The comparisons are not symmetric. With this box from 0 to 1 and b from 1 to 2 they
      // intersect, because maxX == b.minX passes. With this box from 1 to 2 and b from 0 to 1 they
      // do not, because minX >= b.maxX.
      return !(minX >= b.maxX
            || maxX < b.minX
            || minY >= b.maxY
            || maxY < b.minY
            || minZ >= b.maxZ
            || maxZ < b.minZ);
   }
   
   public final boolean intersectWith (BoundingBox other)
   {
      // Clips this box to the overlap only when the boxes intersect; otherwise it is left
      // unchanged and false is returned.
      if (!intersects (other))
         return false;
      else
      {
         minX = minX > other.minX ? minX : other.minX;
         minY = minY > other.minY ? minY : other.minY;
         minZ = minZ > other.minZ ? minZ : other.minZ;
         maxX = maxX < other.maxX ? maxX : other.maxX;
         maxY = maxY < other.maxY ? maxY : other.maxY;
         maxZ = maxZ < other.maxZ ? maxZ : other.maxZ;
         return true;
      }
   }
   
   @Override
   public final boolean intersects (BoundingVolume g)
   {
      // For boxes this goes through intersectWith, so a successful test also clips this box to the
      // overlap.
      if (g instanceof BoundingBox)
         return intersectWith ((BoundingBox) g);
      else
         return super.intersects (g);
   }
   
   // 0: disjoint, 1: r spans this box on at least one axis, 2: overlapping otherwise
   public int relation (BoundingBox r)
   {
      int rslt = 0;
      // x and y overlap is tested first with closed bounds. Spanning on any axis, z included,
      // gives 1, and z being disjoint resets the result to 0. Example: this box from 0 to 10 on
      // every axis and r with x from -1 to 11 and y and z from 2 to 3 gives 1.
      if (!(maxX < r.minX || r.maxX < minX || maxY < r.minY || r.maxY < minY))
      {
         rslt = r.minX <= minX && r.maxX >= maxX ? 1 : 2;
         if (r.minY <= minY && r.maxY >= maxY)
            rslt = 1;
         if (!(maxZ < r.minZ || r.maxZ < minZ))
         {
            if (r.minZ <= minZ && r.maxZ >= maxZ)
               rslt = 1;
         }
         else
            rslt = 0;
      }
      return rslt;
   }

   /**
    * increases coordinates by the specified offsets.
    * @param dx amount to increase minx and maxx by
    * @param dy amount to increase miny and maxy by
    */
   @Override
   public final void translate (float dx, float dy, float dz)
   {
      // dz is applied to minZ and maxZ in the same way.
      minX += dx;
      minY += dy;
      minZ += dz;
      maxX += dx;
      maxY += dy;
      maxZ += dz;
   }

   /**
    * scales the coordinates <i>about the origin</i> by the specified factors.
    * @param fx scaling factor for x axis
    * @param fy scaling factor for y axis
    */
   public final void scale (float fx, float fy, float fz)
   {
      // A negative factor flips the order: minX = 1 and maxX = 2 with fx = -1 give minX = -1 and
      // maxX = -2.
      minX *= fx;
      minY *= fy;
      minZ *= fz;
      maxX *= fx;
      maxY *= fy;
      maxZ *= fz;
   }

   @Override
   public final void transform (Transform xform)
   {
      // Uniform-scale transforms are applied directly to the six fields; every other transform
      // goes to the superclass.
      if (xform instanceof TransformUniformScale)
         transformWith ((TransformUniformScale)xform);
      else
         super.transform (xform);
   }

   public final void transformWith (TransformUniformScale xform)
   {
      // Example: s = 2 and offsetX = 1 map x from 0 to 3 onto 1 to 7. A negative s inverts the
      // box, as scale does.
      float s = xform.scale;
      minX = s * minX + xform.offsetX;
      maxX = s * maxX + xform.offsetX;
      minY = s * minY + xform.offsetY;
      maxY = s * maxY + xform.offsetY;
      minZ = s * minZ + xform.offsetZ;
      maxZ = s * maxZ + xform.offsetZ;
   }
   
   // stores the min and max of the corners projected onto the given axis in range [0] and range [1]
   @Override
   public void project (float ax, float ay, float az, float [] range)
   {
      // range is reset first, so its earlier contents are discarded. Each of the eight corner sums
      // is the dot product of that corner with the axis; axis (1,0,0) gives minX to maxX.
      range [0] = Float.MAX_VALUE;
      range [1] = -Float.MAX_VALUE;
      float x0 = minX * ax;
      float y0 = minY * ay;
      float z0 = minZ * az;
      float x1 = ax * maxX;
      float y1 = ay * maxY;
      float z1 = az * maxZ;
      float x0y0 = x0 + y0;
      GeometryUtil.extendRange (range, x0y0 + z0);
      float x1y0 = y0 + x1;
      GeometryUtil.extendRange (range, x1y0 + z0);
      float x1y1 = x1 + y1;
      GeometryUtil.extendRange (range, x1y1 + z0);
      float x0y1 = x0 + y1;
      GeometryUtil.extendRange (range, z0 + x0y1);
      GeometryUtil.extendRange (range, x0y0 + z1);
      GeometryUtil.extendRange (range, x1y0 + z1);
      GeometryUtil.extendRange (range, x1y1 + z1);
      GeometryUtil.extendRange (range, x0y1 + z1);
   }
   
   public void negate()
   {
      // Mirrors x and y through the origin and swaps min and max so the order is kept: x from 1 to
      // 3 becomes -3 to -1. Z is not changed.
      float swap = minX;
      minX = -maxX;
      maxX = -swap;
      
      swap = minY;
      minY = -maxY;
      maxY = -swap;
   }
   
    public void getCorner(int i, Vector3 rslt)
      {
         // For 0 to 7, bit 0 picks maxX, bit 1 maxY and bit 2 maxZ. Cases 8 to 19 are the
         // midpoints of the twelve edges. Any other i leaves rslt unchanged.
         switch (i)
         {
            case 0: rslt.x = minX; rslt.y = minY; rslt.z = minZ; break;
            case 1: rslt.x = maxX; rslt.y = minY; rslt.z = minZ; break;
            case 2: rslt.x = minX; rslt.y = maxY; rslt.z = minZ; break;
            case 3: rslt.x = maxX; rslt.y = maxY; rslt.z = minZ; break;
            case 4: rslt.x = minX; rslt.y = minY; rslt.z = maxZ; break;
            case 5: rslt.x = maxX; rslt.y = minY; rslt.z = maxZ; break;
            case 6: rslt.x = minX; rslt.y = maxY; rslt.z = maxZ; break;
            case 7: rslt.x = maxX; rslt.y = maxY; rslt.z = maxZ; break;
            case 8: rslt.x = minX; rslt.y = getY(); rslt.z = minZ; break;
            case 9: rslt.x = maxX; rslt.y = getY(); rslt.z = minZ; break;
            case 10: rslt.x = getX(); rslt.y = minY; rslt.z = minZ; break;
            case 11: rslt.x = getX(); rslt.y = maxY; rslt.z = minZ; break;
            case 12: rslt.x = minX; rslt.y = minY; rslt.z = getZ(); break;
            case 13: rslt.x = maxX; rslt.y = minY; rslt.z = getZ(); break;
            case 14: rslt.x = minX; rslt.y = maxY; rslt.z = getZ(); break;
            case 15: rslt.x = maxX; rslt.y = maxY; rslt.z = getZ(); break;
            case 16: rslt.x = minX; rslt.y = getY(); rslt.z = maxZ; break;
            case 17: rslt.x = maxX; rslt.y = getY(); rslt.z = maxZ; break;
            case 18: rslt.x = getX(); rslt.y = minY; rslt.z = maxZ; break;
            case 19: rslt.x = getX(); rslt.y = maxY; rslt.z = maxZ; break;
         }
      }
      
      public int writeCorners (int [] which, float [] rslt, int i)
      {
         // Writes three floats per entry of which starting at i and returns the next free index,
         // so rslt needs 3 * which.length slots from i. The obtain and release calls come as a
         // pair around the loop.
         Vector3 v = Vector3.obtain();
         for (int j = 0; j < which.length; j++)
         {
            getCorner (which [j], v);
            rslt [i++] = v.x;
            rslt [i++] = v.y;
            rslt [i++] = v.z;
         }
         Vector3.release();
         return i;
      }
      
      public int writeFace (int face, float [] rslt, int i)
      {
         // A face has four corners, so this writes 12 floats.
         return writeCorners (FACE_VERTICES [face], rslt, i);
      }
      
      public static void getFaceNormal (int face, Vector3 rslt)
      {
         // face must be 0 to 5, indexing the -X, +X, -Y, +Y, -Z, +Z table.
         rslt.x = FACE_NORMALS [3 * face];
         rslt.y = FACE_NORMALS [3 * face + 1];
         rslt.z = FACE_NORMALS [3 * face + 2];
      }

      public static int writeFaceNormal (int face, float [] rslt, int i)
      {
         rslt [i++] = FACE_NORMALS [3 * face];
         rslt [i++] = FACE_NORMALS [3 * face + 1];
         rslt [i++] = FACE_NORMALS [3 * face + 2];
         return i;
      }
      
      @Override
      public float [] getSeparationVector (BoundingVolume other)
      {
         return IDENTITY;
      }
      
      @Override
      public int getPointCount()
      {
         return IDENTITY.length / 3;
      }

   // returns the distance along the ray to the first hit, 0 if the origin is inside, Float.MAX_VALUE on a miss
   public final float intersectRay (Ray3D ray, Vector3 rslt)
   {
      // t first holds the near-face coordinate on each axis where the origin lies outside the
      // slab; this is later copied for the entry axis.
      Vector3 t = tmpPoint;
      int samePlane = 0;

      boolean inside = true;
      
      // Each axis is classified separately; an origin inside the slab sets that axis's samePlane
      // bit, and that axis cannot be the entry plane.
      if (ray.x < minX)
      {
         t.x = minX;
         scratchIndices [0] = 1;
         inside = false;
      }
      else if (ray.x > maxX)
      {
         t.x = maxX;
         scratchIndices [0] = 0;
         inside = false;
      }
      else
      {
         scratchIndices [0] = 2;
         samePlane |= 1;
      }

      if (ray.y < minY)
      {
         t.y = minY;
         scratchIndices [1] = 1;
         inside = false;
      }
      else if (ray.y > maxY)
      {
         t.y = maxY;
         scratchIndices [1] = 0;
         inside = false;
      }
      else
      {
         scratchIndices [1] = 2;
         samePlane |= 2;
      }

      if (ray.z < minZ)
      {
         t.z = minZ;
         scratchIndices [2] = 1;
         inside = false;
      }
      else if (ray.z > maxZ)
      {
         t.z = maxZ;
         scratchIndices [2] = 0;
         inside = false;
      }
      else
      {
         scratchIndices [2] = 2;
         samePlane |= 4;
      }

      // An origin inside the box counts as a hit at parameter 0 at the origin itself.
      if (inside)
      {
         if (rslt != null)
            rslt.set (ray.x, ray.y, ray.z);
         return 0;
      }
      
      int qualifyingPlane = -1;
      float n = 0.0f;
      // A zero direction component can never reach that axis's near plane, so the axis is skipped,
      // which also avoids dividing by zero.
      if ((samePlane & 1) == 0 && ray.dx != 0.0f)
      {
         qualifyingPlane = 0;
         n = (t.x - ray.x) / ray.dx;
      }
      
      if ((samePlane & 2) == 0 && ray.dy != 0.0f)
      {
         float lambda = (t.y - ray.y) / ray.dy;
         // The entry plane is the one reached last, so the largest parameter wins. Example: box
         // from 0 to 1, origin (-1, 0.5, 0.5), direction (1, 0, 0) gives n = 1 on x.
         if (qualifyingPlane == -1 || lambda > n)
         {
            n = lambda;
            qualifyingPlane = 1;
         }
      }

      if ((samePlane & 4) == 0 && ray.dz != 0.0f)
      {
         float lambda = (t.z - ray.z) / ray.dz;
         if (qualifyingPlane == -1 || lambda > n)
         {
            n = lambda;
            qualifyingPlane = 2;
         }
      }

      // An entry plane behind the origin means the box lies behind the ray.
      if (qualifyingPlane == -1 || n < 0)
         return Float.MAX_VALUE;
      else
      {
         // The entry-axis coordinate is copied from tmpPoint because the hit lies exactly on that
         // plane. The other two axes are computed at n and rejected if they fall outside the box;
         // the example above hits at (0, 0.5, 0.5).
         t = tmpHit;
         if (qualifyingPlane != 0)
         {
            t.x = ray.x + ray.dx * n;
            if (t.x < minX || t.x > maxX)
               return Float.MAX_VALUE;
         }
         else
            t.x = tmpPoint.x;

         if (qualifyingPlane != 1)
         {
            t.y = ray.y + ray.dy * n;
            if (t.y < minY || t.y > maxY)
               return Float.MAX_VALUE;
         }
         else
            t.y = tmpPoint.y;

         if (qualifyingPlane != 2)
         {
            t.z = ray.z + ray.dz * n;
            if (t.z < minZ || t.z > maxZ)
               return Float.MAX_VALUE;
         }
         else
            t.z = tmpPoint.z;
      }
      
      // n is a ray parameter, equal to a distance only for a unit-length direction; the static
      // tmpHit is copied out here.
      if (rslt != null)
         rslt.set (t);
      
      return n;
   }
   
   @Override
   public final float getMeasure()
   {
      // Width times height times depth; 2 by 3 by 4 gives 24, and an inverted axis makes it
      // negative.
      return scaleVolume (maxX - minX, maxY - minY, maxZ - minZ);
   }
   
   public final float getFootprint()
   {
      return getWidth() * getHeight();
   }

   public final float getAspect()
   {
      // Height over width; a zero width gives an infinite or NaN result under float division.
      return getHeight() / getWidth();
   }

   @Override
   public void interpolate (BoundingVolume concrete, BoundingBox starting, BoundingBox ending)
   {
      // concrete must be a BoundingBox2 or the cast throws. The seed rect is mapped from the
      // starting frame into the ending frame: starting x from 0 to 10, ending x from 0 to 20 and
      // seed x from 2 to 4 give 4 to 8. Z is not touched.
      BoundingBox2 seed = (BoundingBox2) concrete;
      float scaleX = ending.getWidth() / starting.getWidth(),
         scaleY = ending.getHeight() / starting.getHeight();
      minX = ending.minX + scaleX * (seed.minX - starting.minX);
      minY = ending.minY + scaleY * (seed.minY - starting.minY);
      maxX = ending.minX + scaleX * (seed.maxX - starting.minX);
      maxY = ending.minY + scaleY * (seed.maxY - starting.minY);
   }
   
   @Override
   public boolean randomPoint (Vector3 rslt)
   {
      // Each coordinate is placed through pointAt at an independent random fraction.
      rslt.x = pointAtX (MathUtil.randomFloat());
      rslt.y = pointAtY (MathUtil.randomFloat());
      rslt.z = pointAtZ (MathUtil.randomFloat());
      return true;
   }
   
   public static BoundingBox obtain()
   {
      // When the pool returns null, a new box is created and passed through putBack, and the
      // result of that call is returned.
      BoundingBox rslt = (BoundingBox) POOL.acquire();
      return rslt == null ? (BoundingBox) POOL.putBack (new BoundingBox()) : rslt;
   }
   
   public static void clearPool()
   {
      POOL.pop();
   }
   
   public static void ensureCapacity (int amount)
   {
      POOL.popMany (amount);
   }
   
   protected final float lerp (float v0, float v1, float f)
   {
      return f < 0 ? f * v0 : f * v1;
   }
   
   public final float scaleVolume (float width, float height, float depth)
   {
      return width * height * depth;
   }
   
   public static BoundingBox obtainCopy (BoundingBox src)
   {
      // Pooled, null-tolerant counterpart of copyOf.
      if (src == null)
         return null;
      else
      {
         BoundingBox rslt = BoundingBox.obtain();
         rslt.set (src);
         return rslt;
      }
   }
   
   @Override
   public void release()
   {
      clearPool();
   }
   
   @Override
   public Shape3D transformedCopy (Transform xform)
   {
      Shape3D rslt;
      // With bit 4 of reset() set, the box is turned into a pooled BoxFaces and transformed as a
      // general shape; otherwise a pooled copy of the box is transformed. This box is left
      // unchanged in both cases.
      if ((xform.reset() & 4) != 0)
      {
         rslt = BoxFaces.obtain();
         ((BoxFaces)rslt).setFromBox (this);
         rslt.transform (xform);
      }
      else
      {
         rslt = BoundingBox.obtainCopy (this);
         rslt.transform (xform);
      }
      
      return rslt;
   }
}
