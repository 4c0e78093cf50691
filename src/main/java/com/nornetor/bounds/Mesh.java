/*
 * Lets subclasses take vertex data in several element types: fillVertices picks a fill method from
 * a numeric format code, and transform moves the mesh by the offset a Transform gives its current
 * position. The static scratch vectors belong to the class, not to an instance, so every mesh uses
 * the same ones.
 */
package com.nornetor.bounds;

import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.q.stack.Transform;

/**
 * Geometry whose vertices can be filled from byte, short, float or fixed-point arrays.
 *
 */
public abstract class Mesh extends Shape3D
{
   public abstract float getX();

   public abstract float getY();

   public abstract float getZ();

   public abstract void fillFromBytes(final short[] indices, final byte[] vertsFrom, int primitive, int vmin, int count, int xyzIndex);

   public abstract void fillFromInts(final short[] indices, final int[] vertsFrom, int primitive, int vmin, int count, int xyzIndex);

   public abstract void fillFromShorts(final short[] indices, final short[] vertsFrom, int primitive, int vmin, int count, int xyzIndex);


   /**
    * Shared scratch storage: whatever is written here lasts only until the next call that uses it.
    */
   protected static final int[] scratchIndices = new int[3];
   protected static final Vector3 tmpVecA = new Vector3();
   protected static final Vector3 tmpVecB = new Vector3();
   private static final Vector3 tmpVecC = new Vector3();

   /**
    * Format 0 expects byte[], 1 short[], 4 float[] (handed to addVertices) and 66 int[]. An array
    * of the wrong type fails the cast, and any other code returns without filling anything.
    */
   public void fillVertices(final short[] indices, Object verts, final int primitive, final int vmin, final int format, final int count, final int xyzIndex)
   {
      // dispatch on the element type of the vertex array
      switch(format)
      {
         case 0:
            fillFromBytes(indices, (byte[]) verts, primitive, vmin, count, xyzIndex);
            break;
         case 1:
            fillFromShorts(indices, (short[]) verts, primitive, vmin, count, xyzIndex);
            break;
         case 4:
            addVertices(indices, (float[]) verts, primitive, vmin, count, xyzIndex);
            break;
         case 66:
            fillFromInts(indices, (int[]) verts, primitive, vmin, count, xyzIndex);
            break;
         default:
            // other formats are ignored
      }
   }

	@Override
	public void transform(Transform trans)
	{
		// If the transform turns the position (1,2,3) into (4,2,3), the mesh is translated by
		// (3,0,0).
		float tempX = getX();
      float tempY = getY();
      float tempZ = getZ();
      final Vector3 temp = tmpVecC;
      temp.x = tempX;
      temp.y = tempY;
      temp.z = tempZ;
		trans.addVector(temp, 1);
      translate(temp.x - tempX, temp.y - tempY, temp.z - tempZ); // move by how far the transform shifted the position
   }

}
