package com.nornetor.bounds;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * All intersection methods share these static vectors, so each call overwrites what the previous
 * one left in them.
 */
public class TriangleUtil
{

   // All the variables below are used by the intersection functions
   private static final Vector3[] vertexScratch = new Vector3[3];

   static
   {
      for (int i = 0; i < vertexScratch.length; ++i)
      {
         vertexScratch[i] = new Vector3();
      }
   }

   private static final Vector3 boundsMin = new Vector3();
   private static final Vector3 boundsMax = new Vector3();

   private static final Vector3 edge1 = new Vector3();
   private static final Vector3 edge2 = new Vector3();
   private static final Vector3 pvec = new Vector3();
   private static final Vector3 dirCrossEdge2 = new Vector3();
   private static final Vector3 qvec = new Vector3();

   /**
    * manually calculate the distance to the intersection point.
    * 
    * @param order
    *           vertex indices, or null for sequential vertices
    * @param counts
    *           vertex counts per strip, or null for plain triangles
    * @param vertices
    *           list of vertex
    * @param count
    *           number of strips or triangles (or -1, to derive it)
    * @param format
    *           element type of <code>vertices</code>
    * @param dim
    *           components per vertex
    * @param stride
    *           between vertices
    * @param ray
    *           ray3d incoming, model coordinates
    * @return distance along the ray to the nearest surface, or Float.MAX_VALUE on a miss
    */
   public static float intersectMesh
         (
               final short[] order,
               final short[] counts,
               final Object vertices,
               int count,
               final int format,
               final int dim,
               final int stride, // vertex format
               final Object normals, // per-vertex normals- may be null
               final Ray3D ray,
               final Vector3 point,
               final Vector3 normal)
   {
      final boolean hasZ = dim >= 3;

      // boundsMin and boundsMax serve as the ray origin and direction in every intersectTriangle
      // call below.
      ray.getOrigin(boundsMin);
      ray.getDirection(boundsMax);

      byte[] bytes = null;
      float[] floats = null;
      int[] fixeds = null;
      short[] shorts = null;

      // With count -1, strips give counts.length and indexed triangles give order.length / 3.
      // Otherwise the count comes from the vertex array below, e.g. 36 floats with stride 3 give
      // 12 vertices, so 4 triangles.
      if (count == -1)
      {
         if (counts != null)
         {
            count = counts.length;
         }
         else if (order != null)
         {
            count = order.length / 3;
         }
      }

      // pick the array matching the vertex format
      switch (format)
      {
         // A format code not listed leaves all four arrays null.
         case 66:
            fixeds = (int[]) vertices;
            if (count == -1)
            {
               count = fixeds.length / stride / 3;
            }
            break;
         case 4:
            floats = (float[]) vertices;
            if (count == -1)
            {
               count = floats.length / stride / 3;
            }
            break;
         case 1:
            shorts = (short[]) vertices;
            if (count == -1)
            {
               count = shorts.length / stride / 3;
            }
            break;
         case 0:
            bytes = (byte[]) vertices;
            if (count == -1)
            {
               count = bytes.length / stride / 3;
            }
            break;
      }

      int pos = 0;
      // Without counts each pass is a single triangle. With counts, a strip of n vertices holds n
      // - 2 triangles, e.g. counts[i] 5 gives 3.
      int intersectCount = 1;
      int v0, v1;
      float dist;
      float finalDist = Float.MAX_VALUE;

      for (int i = 0; i < count; ++i)
      {
         if (counts != null)
         {
            intersectCount = counts[i] - 2;
         }

         // the first two vertices go into slots 1 and 2
         if (order == null)
         {
            // pos runs across all strips: each strip takes two vertices here plus one per
            // triangle, so plain triangles use 3 each.
            v0 = pos++;
            v1 = pos++;
         }
         else
         {
            v0 = order[pos++];
            v1 = order[pos++];
         }

         // stride counts array elements per vertex. Only x and y are read, plus z when dim is at
         // least 3.
         v0 *= stride;
         // fill up the triangles vec for first two...
         switch (format)
         {
            case 4:
               float tmpX = floats[v0++];
               float tmpY = floats[v0++];
               float tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = floats[v0];
               }
               vertexScratch[1].set(tmpX, tmpY, tmpZ);

               int secondoffset = v1 * stride;

               tmpX = floats[secondoffset++];
               tmpY = floats[secondoffset++];
               tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = floats[secondoffset];
               }
               vertexScratch[2].set(tmpX, tmpY, tmpZ);
               break;
            case 0:
               tmpX = bytes[v0++];
               tmpY = bytes[v0++];
               tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = bytes[v0];
               }
               vertexScratch[1].set(tmpX, tmpY, tmpZ);
               secondoffset = v1 * stride;

               tmpX = bytes[secondoffset++];
               tmpY = bytes[secondoffset++];
               tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = bytes[secondoffset];
               }
               vertexScratch[2].set(tmpX, tmpY, tmpZ);
               break;
            case 1:
               tmpX = shorts[v0++];
               tmpY = shorts[v0++];
               tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = shorts[v0];
               }
               vertexScratch[1].set(tmpX, tmpY, tmpZ);
               secondoffset = v1 * stride;

               tmpX = shorts[secondoffset++];
               tmpY = shorts[secondoffset++];
               tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = shorts[secondoffset];
               }
               vertexScratch[2].set(tmpX, tmpY, tmpZ);
               break;
            case 66:
               // Multiplying by 1.5258789e-05F maps an int of 65536 to 1.0f.
               tmpX = fixeds[v0++] * 1.5258789e-05F;
               tmpY = fixeds[v0++] * 1.5258789e-05F;
               tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = fixeds[v0] * 1.5258789e-05F;
               }
               vertexScratch[1].set(tmpX, tmpY, tmpZ);
               secondoffset = v1 * stride;

               tmpX = fixeds[secondoffset++] * 1.5258789e-05F;
               tmpY = fixeds[secondoffset++] * 1.5258789e-05F;
               tmpZ = 0f;
               if (hasZ)
               {
                  tmpZ = fixeds[secondoffset] * 1.5258789e-05F;
               }
               vertexScratch[2].set(tmpX, tmpY, tmpZ);
               break;
         }

         // slots of the new vertex, the apex and the previous vertex; they rotate each step
         int v0s = 0;
         int v1s = 1;
         int v2s = 2;

         // now walk the triangles of the strip
         for (int t = 0; t < intersectCount; ++t)
         {
            // get the next index into the triangle strip
            if (order == null)
            {
               v0 = pos++;
            }
            else
            {
               v0 = order[pos++];
            }

            // get the data for the next point

            v0 *= stride;

            switch (format)
            {
               case 4:
                  vertexScratch[v0s].set(floats[v0], floats[v0 + 1], (hasZ) ? floats[v0 + 2] : 0f);
                  break;
               case 0:
                  vertexScratch[v0s].set(bytes[v0], bytes[v0 + 1], (hasZ) ? bytes[v0 + 2] : 0f);
                  break;
               case 1:
                  vertexScratch[v0s].set(shorts[v0], shorts[v0 + 1], (hasZ) ? shorts[v0 + 2] : 0f);
                  break;
               case 66:
                  vertexScratch[v0s].set(fixeds[v0] * 1.5258789e-05F,
                        fixeds[v0 + 1] * 1.5258789e-05F,
                        (hasZ) ? fixeds[v0 + 2] * 1.5258789e-05F : 0f);
                  break;
            }

            // Reverse every other triangle to keep CW or CCW winding
            Vector3 tmpVecA;
            Vector3 tmpVecB;
            if ((t & 1) == 0)
            {
               tmpVecA = vertexScratch[v2s];
               tmpVecB = vertexScratch[v0s];
            }
            else
            {
               tmpVecA = vertexScratch[v0s];
               tmpVecB = vertexScratch[v2s];
            }

            // vertexScratch[v1s] is always the first vertex passed; the other two swap order on
            // odd t.
            dist = intersectTriangle(vertexScratch[v1s], tmpVecA, tmpVecB, boundsMin, boundsMax, point);

            if (dist < finalDist)
            {

               finalDist = dist;

               if (normal != null && normals != null)
               {

                  // v0 here is the new vertex's offset already multiplied by stride. Normals that
                  // are not byte[] are read as short[].
                  if (normals instanceof byte[])
                     normal.setFromNormalizedBytes((byte[]) normals, v0);
                  else
                     normal.setFromNormalizedShorts((short[]) normals, v0);
               }
            }
            // The slot of the oldest vertex becomes the next write target. For strip A,B,C,D the
            // triangles tested are A,B,C and then B,D,C, the second reversed by the odd-t swap.
            int freeSlot = v0s;
            v0s = v1s;
            v1s = v2s;
            v2s = freeSlot;

         }
         // done!
      }
      return finalDist;
   }

   /**
    * Swaps the first two indices of each triple, so (0,1,2) becomes (1,0,2). The length must be a
    * multiple of 3.
    */
   public static void flipWinding(short[] triangles)
   {
      for (int i = 0, len = triangles.length; i < len; i += 3)
      {
         short tmp = triangles[i];
         triangles[i] = triangles[i + 1];
         triangles[i + 1] = tmp;
      }
   }


   /**
    * reverse triangle winding AND normals! If the normals are *INSIDE*, maybe you want this.
    * 
    * @param triangles
    * @param normals
    */
   public static void flipWindingAndNormals(short[] triangles, float[] normals)
   {
      flipWinding(triangles);
      if (null != normals)
      {
         // Every normal component changes sign, so the normals point the other way to match the
         // flipped winding.
         ArrayUtils.negate(normals, 0, normals.length);
      }
   }

   /**
    * Heron's formula from the three side lengths: sides 3, 4 and 5 give s = 6 and sqrt(6*3*2*1) =
    * 6. Lengths that cannot form a triangle make the product negative, and Math.sqrt then returns
    * NaN.
    */
   public static float triangleArea(float a, float b, float c)
   {
      float s = (a + b + c) / 2;
      return (float) Math.sqrt((s - a) * s * (s - b) * (s - c));
   }

   /**
    * Works in 2D only: it builds the three side lengths and hands them to triangleArea.
    */
   public static float triangleAreaFromVertices(float ax, float ay, float bx, float by, float cx, float cy)
   {

      float tmpX = bx - ax;
      float tmpY = by - ay;
      float a = (float) Math.sqrt(tmpX * tmpX + tmpY * tmpY);
      tmpX = cx - bx;
      tmpY = cy - by;
      float b = (float) Math.sqrt(tmpX * tmpX + tmpY * tmpY);
      tmpX = ax - cx;
      tmpY = ay - cy;
      float c = (float) Math.sqrt(tmpX * tmpX + tmpY * tmpY);

      return triangleArea(a, b, c);
   }


   public static void randomPointInTriangle(float ax, float ay, float bx, float by, float cx, float cy, float[] retVec)
   {

      float r1 = MathUtil.randomFloat();
      float r2 = MathUtil.randomFloat();

      // find out the sqrt
      float r1sqrt = (float) Math.sqrt(r1);

      float coeff1 = 1f - r1sqrt;
      float coeff2 = (1f - r2) * r1sqrt;
      float coeff3 = r2 * r1sqrt;

      retVec[0] = ax * coeff1 + bx * coeff2 + cx * coeff3;
      // retVec needs at least two elements.
      retVec[1] = ay * coeff1 + by * coeff2 + cy * coeff3;
   }

   /**
    * intersect the triangle, given the parameters
    * 
    * @param v0
    * @param v1
    * @param v2
    * @param rayOrigin
    * @param rayDirection
    * @param t
    *           receives the hit point, may be null
    * @return distance along the ray, or Float.MAX_VALUE on a miss
    */
   public static float intersectTriangle(
         final Vector3 v0, final Vector3 v1, final Vector3 v2,
         final Vector3 rayOrigin, final Vector3 rayDirection, Vector3 t)
   {

      // find vectors for two edges sharing vert 0
      edge1.setDifference(v1, v0);
      // v0 is the shared corner, so u weights edge1 and v weights edge2 below.
      edge2.setDifference(v2, v0);

      // Begin calculating determinant -- also used for the u parameter
      dirCrossEdge2.setCross(rayDirection, edge2);

      // if the determinant is too small, the ray misses or runs parallel
      float det = edge1.dot(dirCrossEdge2);

      // This also rejects negative determinants, so a triangle facing away from the ray never
      // reports a hit.
      if (det < 1e-06F)
      {
         return Float.MAX_VALUE;
      }

      // calculate distance from v0 to ray origin
      pvec.setDifference(rayOrigin, v0);

      // calculate u parameter and test bound
      float u = pvec.dot(dirCrossEdge2);

      // Check bounds, so we dont waste time...
      if ((u < 0) || (u > det))
      {
         return Float.MAX_VALUE;
      }

      // prepare to test V parameter
      qvec.setCross(pvec, edge1);

      // calculate v parameter and test bound
      float v = rayDirection.dot(qvec);
      // u and v are still scaled by det, so they are bounded by det instead of 1 and no division
      // happens before a miss.
      if (v < 0 || u + v > det)
      {
         return Float.MAX_VALUE;
      }

      // After scaling, u and v are in 0..1 with u + v <= 1.
      float id = 1f / det;
      u *= id;
      v *= id;
      // The distance is in multiples of the length of rayDirection; with a unit direction it is
      // the distance along the ray.
      float retVal = edge2.dot(qvec);
      if (retVal < 0)
      {
         return Float.MAX_VALUE;
      }

      retVal *= id;
      if (t != null)
      {
         // The hit point is v0 + u*edge1 + v*edge2.
         t.set(v0);
         t.addScaled(edge1, u);
         t.addScaled(edge2, v);
      }

      return retVal;
   }

}
