/*
 * Holds a 2D polygon as packed x,y float pairs and derives edge normals, corner bisector normals,
 * area and centroid from them on demand. Each cached result has its own dirty flag: the mutating
 * methods raise it, and the matching getter recomputes and clears it. getSeparationVector hands
 * out the edge normals, and project gives the min/max extent along an axis. A per-edge bit mask in
 * flags lets clipAgainst mark edges shared with neighbouring polygons. Temporary instances come
 * from a static pool through obtain and are returned in bulk with releaseAll, and several static
 * scratch arrays are shared by all instances.
 */
package com.nornetor.bounds;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.FloatArray;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.log.Logger;

public class Polygon2D extends Shape2D
{
  private static final float [] scratch6 = new float [6];
  private static final float [] scratch2 = new float [2];
  private static final ObjectArray pool8x8 = new ObjectArray(8,8);
  private static final IntArray pool8 = new IntArray(8,8);
  private static final FloatArray pool16 = new FloatArray(16,16);
  private static final PooledVector pointPool = new PooledVector();
  private static final PooledVector linePool = new PooledVector();
  private static ObjectPool polygonPool = new ObjectPool (8);
  // pre-fill the polygon pool
  static
  {
    // Pre-fills the pool: obtain creates a 4-vertex polygon each time acquire returns null and
    // passes it through putBack. The second loop then calls pop eight times through releaseAll.
    for (int i = 0; i < 8; i++)
    {
      obtain ();
    }
    for (int i = 0; i < 8; i++)
    {
      releaseAll ();
    }
  }
  private int vertexCount;
  /**
   * One bit per edge, where bit i stands for the edge that starts at vertex i; setVertexCount sets
   * all of them, so a count of 4 gives 0b1111.
   */
  private long flags;
  private float[] vertices, edgeNormals, vertexNormals;
  private float area, centroidX, centroidY;
  private float [] tmpVertices;
  /**
   * Each flag guards one lazily built cache: edge normals, vertex normals, and area with centroid.
   */
  private boolean edgeNormalsDirty = true, vertexNormalsDirty = true,
      dirty = true, areaDirty = true;

  public Polygon2D (Polygon2D b1)
  {

    copyFrom (b1);
  }

  /**
   * offset and count are in vertices, not floats, so offset 1 and count 3 copy verts[2..7].
   */
  public Polygon2D (float[] verts, int offset, int count)
  {
    int size = count * 2;
    setVertexCount (count);
    setVertices (new float [size]);
    System.arraycopy (verts, offset * 2, vertices, 0, size);
  }

  public Polygon2D (float[] verts)
  {
    this (verts, 0, verts.length / 2);
  }

  public Polygon2D (int count)
  {
    this (new float [count * 2]);
  }

  @Override
  public Object copy ()
  {
    return new Polygon2D (this);
  }

  private final void setVertices (float[] arr)
  {
    vertices = arr;
  }

  /**
   * Returns the live vertex array itself, so writes through it change this polygon without raising
   * any dirty flag.
   */
  @Override
  public final float[] getCenter ()
  {
    return vertices;
  }

  protected void setVertexCount (int count)
  {
    vertexCount = count;
    flags = (1L << count) - 1;
  }

  @Override
  public final int getStride ()
  {
    return vertexCount;
  }

  public static int totalVertexCount (Polygon2D[] poly)
  {
    int result = 0;
    for (int i = 0; i < poly.length; i++)
      result += poly [i].getStride ();
    return result;
  }

  @Override
  public float[] getSeparationVector (BoundingVolume v2)
  {
    return getEdgeNormals ();
  }

  @Override
  public int getPointCount ()
  {
    return vertexCount;
  }

  /**
   * Copies the cached normals, area and centroid along with their dirty flags, so the copy can
   * reuse them without recomputing.
   */
  public final void copyFrom (Polygon2D a1)
  {
    vertexCount = a1.vertexCount;
    vertices = (float[]) ArrayUtils.cloneArray (a1.vertices);
    flags = a1.flags;
    edgeNormals = (float[]) ArrayUtils.cloneArray (a1.edgeNormals);
    edgeNormalsDirty = a1.edgeNormalsDirty;
    vertexNormals = (float[]) ArrayUtils.cloneArray (a1.vertexNormals);
    vertexNormalsDirty = a1.vertexNormalsDirty;
    area = a1.area;
    centroidX = a1.centroidX;
    centroidY = a1.centroidY;
    areaDirty = a1.areaDirty;
  }

  /**
   * The rectangle's edge normals, area and centroid are known in closed form, so they are filled
   * in directly and marked clean. Vertex normals are dropped and rebuilt on the next
   * getVertexNormals.
   */
  public final void setFromRect (BoundingBox2 point)
  {
    setVertexCount (4);
    int size = vertexCount * 2;
    if (vertices.length < size)
    {
      setVertices (new float [size]);
    }
    point.fillCorners (vertices);
    if (edgeNormals == null || edgeNormals.length < size)
    {
      edgeNormals = new float [size];
    }
    System.arraycopy (BoundingBox2.edgeNormals, 0, edgeNormals, 0, size);
    edgeNormalsDirty = false;
    vertexNormals = null;
    vertexNormalsDirty = true;
    area = point.getWidth () * point.getHeight ();
    centroidX = point.getCenterX ();
    centroidY = point.getCenterY ();
    areaDirty = false;
  }

  @Override
  public final void copyFrom (BoundingVolume volume)
  {
    if (volume instanceof Polygon2D)
      copyFrom ((Polygon2D) volume);
    else if (volume instanceof BoundingBox2)
    {
      setFromRect ((BoundingBox2) volume);
    }
    else if (volume instanceof BoundingBox)
    {
      // setFromRect must read the converted box before BoundingBox2.releaseAll runs.
      setFromRect (BoundingBox2.fromMatrix ((BoundingBox) volume));
      BoundingBox2.releaseAll ();
    }
    else
    {
      super.copyFrom (volume);
    }
  }

  /**
   * z is ignored. A shift leaves edge directions unchanged, so only the area/centroid cache is
   * invalidated.
   */
  @Override
  public void translate (float x, float y, float z)
  {
    for (int pos = 0, c = vertexCount * 2; pos < c;)
    {
      vertices [pos++] += x;
      vertices [pos++] += y;
    }
    areaDirty = true;
    dirty = true;
  }

  @Override
  public void transform (Transform m2)
  {
    // Vertices pass 1 as the fourth argument while edge normals pass 0, the same split Ray3D uses
    // between origin and direction.
    m2.offsetVertices2D (vertices, 0, vertexCount, 1, 2);
    // When bit 4 of reset() is set, the normals are updated. With bit 2 also set, the edge normals
    // are rebuilt later; otherwise already valid edge normals go through the same call. Without
    // bit 4, the normals are kept.
    if (0 != (m2.reset () & 4))
    {
      if (0 != (m2.reset () & 2))
        edgeNormalsDirty = true;
      else if (!edgeNormalsDirty)
        m2.offsetVertices2D (edgeNormals, 0, vertexCount, 0, 2);
      vertexNormalsDirty = true;
    }
    areaDirty = true;
    dirty = true;
  }

  @Override
  public void draw (BoundingBox2 b3)
  {
    b3.addVertices (null, vertices, 0, vertexCount, 2, 2);
  }

  @Override
  public void fillBounds (BoundingSphere sphere)
  {
    Logger.unimplemented ("Polygon2D", "getSphereBounding");
  }

  /**
   * Uses exact float equality and returns the first matching index, or -1 when there is none.
   */
  public final int indexOfVertex (float x, float y)
  {
    for (int i = 0, pos = 0; i < vertexCount; i++, pos += 2)
    {
      if (vertices [pos + 0] == x && vertices [pos + 1] == y)
        return i;
    }
    return -1;
  }

  public final float[] getEdgeNormals ()
  {
    if (edgeNormalsDirty)
      computeEdgeNormals ();
    return edgeNormals;
  }

  public void computeEdgeNormals ()
  {
    int size = vertexCount * 2;
    if (edgeNormals == null || edgeNormals.length < size)
    {
      edgeNormals = new float [size];
    }
    computeNormals (vertices, edgeNormals, vertexCount);
    edgeNormalsDirty = false;
  }

  /**
   * Edge i runs from vertex i to vertex i+1, and the last edge wraps back to vertex 0. Its normal
   * is the edge vector rotated clockwise and normalized, (dy, -dx)/len, so the edge (0,0)->(1,0)
   * gives (0,-1). A zero-length edge gets (1,0) instead of dividing by zero.
   */
  public static float[] computeNormals (float[] vertices, float[] edgeNormals,
      int vertexCount)
  {
    if (edgeNormals == null)
      edgeNormals = new float [vertexCount * 2];
    for (int i = 0, pos = 0; i < vertexCount; i++, pos += 2)
    {
      float x1 = vertices [pos + 0];
      float y1 = vertices [pos + 1];
      float x2, y2;
      if (i < vertexCount - 1)
      {
        int npos = pos + 2;
        x2 = vertices [npos + 0];
        y2 = vertices [npos + 1];
      }
      else
      {
        x2 = vertices [0];
        y2 = vertices [1];
      }
      x2 -= x1;
      y2 -= y1;
      float len = Vector2.length (x2, y2);
      if (len == 0f)
      {
        edgeNormals [pos + 0] = 1f;
        edgeNormals [pos + 1] = 0f;
      }
      else
      {
        edgeNormals [pos + 0] = y2 / len;
        edgeNormals [pos + 1] = -x2 / len;
      }
    }
    return edgeNormals;
  }

  public final float[] getVertexNormals ()
  {
    if (vertexNormalsDirty)
      computeVertexNormals ();
    return vertexNormals;
  }

  public void computeVertexNormals ()
  {
    int size = vertexCount * 2;
    if (vertexNormals == null || vertexNormals.length < size)
    {
      vertexNormals = new float [size];
    }
    computeBisectors (vertices, vertexNormals, vertexCount);
    vertexNormalsDirty = false;
  }

  /**
   * Each corner's direction is the normalized sum of the unit vectors from its next and previous
   * neighbours toward it. The direction is negated when the corner turns clockwise, so corners of
   * a counterclockwise polygon point outward. For the square (0,0),(1,0),(1,1),(0,1), vertex (1,0)
   * gives (0.707,-0.707). A repeated vertex or a straight corner makes a length zero and yields
   * NaN.
   */
  public static float[] computeBisectors (float[] vertices,
      float[] vertexNormals, int vertexCount)
  {
    if (vertexNormals == null)
      vertexNormals = new float [vertexCount * 2];
    for (int i = 0, pos = 0; i < vertexCount; i++, pos += 2)
    {
      float x = vertices [pos + 0];
      float y = vertices [pos + 1];
      float u2x, u2y, u1x, u1y;
      if (i < vertexCount - 1)
      {
        int npos = pos + 2;
        u2x = x - vertices [npos + 0];
        u2y = y - vertices [npos + 1];
      }
      else
      {
        u2x = x - vertices [0];
        u2y = y - vertices [1];
      }
      if (i > 0)
      {
        int npos = pos - 2;
        u1x = x - vertices [npos + 0];
        u1y = y - vertices [npos + 1];
      }
      else
      {
        int npos = (vertexCount - 1) * 2;
        u1x = x - vertices [npos + 0];
        u1y = y - vertices [npos + 1];
      }
      float len1 = Vector2.length (u2x, u2y);
      float len2 = Vector2.length (u1x, u1y);
      u2x /= len1;
      u2y /= len1;
      u1x /= len2;
      u1y /= len2;
      x = u2x + u1x;
      y = u2y + u1y;
      len1 = Vector2.length (x, y);
      x /= len1;
      y /= len1;
      // should the normal be inverted?
      if (isConvexTurn (u1x, u1y, - u2x, - u2y))
      {
        x = - x;
        y = - y;
      }
      vertexNormals [pos + 0] = x;
      vertexNormals [pos + 1] = y;
    }
    return vertexNormals;
  }

  @Override
  public final float getArea ()
  {
    if (areaDirty)
      computeArea ();
    return area;
  }

  /**
   * Goes through the static scratch2 buffer shared by all instances, then copies the centroid out
   * of it.
   */
  private final void computeArea ()
  {
    area = computeAreaAndCentroid (vertices, vertexCount, 2, scratch2);
    centroidX = scratch2 [0];
    centroidY = scratch2 [1];
    areaDirty = false;
  }

  /**
   * Shoelace formula. For the square (0,0),(1,0),(1,1),(0,1) the cross terms sum to 2, so A is 1,
   * and cx = cy = 3/(6*1) = 0.5. The centroid divides by the signed A, so it does not depend on
   * winding; only the returned area is made positive. A zero area makes the centroid divide by
   * zero.
   */
  public static float computeAreaAndCentroid (float[] vertices, int vertexCount,
      int stride, float[] centroid)
  {
    float A = 0f, cy = 0f, cx = 0f;
    for (int i = 0, pos = 0; i < vertexCount; i++, pos += stride)
    {
      float x1 = vertices [pos + 0];
      float y1 = vertices [pos + 1];
      float x2, y2;
      if (i < vertexCount - 1)
      {
        int npos = pos + stride;
        x2 = vertices [npos + 0];
        y2 = vertices [npos + 1];
      }
      else
      {
        x2 = vertices [0];
        y2 = vertices [1];
      }
      float a2 = x1 * y2 - x2 * y1;
      A += a2;
      cx += (x1 + x2) * a2;
      cy += (y1 + y2) * a2;
    }
    A *= 0.5;
    if (centroid != null)
    {
      cx /= 6 * A;
      cy /= 6 * A;
      centroid [0] = cx;
      centroid [1] = cy;
    }
    return Math.abs (A);
  }

  /**
   * Fan triangles (v0, v[i+1], v[i+2]) give vertexCount-2 areas written to result[0..]. With four
   * vertices these are (v0,v1,v2) and (v0,v2,v3).
   */
  public static float computeTriangleAreas (float[] vertices, int vertexCount,
      int stride, float[] result)
  {
    float totalArea = 0f;
    int last = vertexCount - 1;
    int pos = 0;
    // triangle fan around the first vertex
    float px = vertices [pos + 0];
    float py = vertices [pos + 1];
    pos += stride;
    float x = vertices [pos + 0];
    float y = vertices [pos + 1];
    for (int i = 0; i < last - 1; i++)
    {
      pos += stride;
      float nx = vertices [pos + 0];
      float ny = vertices [pos + 1];
      float area = result [i] = TriangleUtil.triangleAreaFromVertices (px, py, x,
          y, nx, ny);
      x = nx;
      y = ny;
      totalArea += area;
    }
    return totalArea;
  }

  protected final int getInnerVertexCount ()
  {
    int c = vertexCount;
    if (c == 0)
      return 0;
    return c - 2;
  }

  protected static void copyTriangle (float[] vertices, int pos, int stride,
      float[] result)
  {
    // Fan triangle pos uses vertex 0 and vertices pos+1 and pos+2, so pos 1 with stride 2 reads
    // offsets 0, 4 and 6.
    int p2 = (pos + 1) * stride;
    int p3 = p2 + stride;
    result [0] = vertices [0];
    result [1] = vertices [1];
    result [2] = vertices [p2 + 0];
    result [3] = vertices [p2 + 1];
    result [4] = vertices [p3 + 0];
    result [5] = vertices [p3 + 1];
  }

  /**
   * The per-triangle area buffer is reused while its length still matches, so the array returned
   * is overwritten by the next call on this polygon.
   */
  protected float[] getInnerVertices ()
  {
    getArea ();
    int c = getInnerVertexCount ();
    float[] verts = tmpVertices;
    if (verts == null || verts.length != c)
    {
      verts = new float [c];
      tmpVertices = verts;
    }
    computeTriangleAreas (vertices, vertexCount, 2, verts);
    return verts;
  }

  /**
   * Gives the [min, max] of the dot products of the vertices with (x, y); z is ignored. The unit
   * square on axis (1,0) gives [0, 1], and no vertices leave min at Float.MAX_VALUE.
   */
  @Override
  public void project (float x, float y, float z, float[] result)
  {
    float[] verts = vertices;
    float min = Float.MAX_VALUE, max = - Float.MAX_VALUE;
    for (int pos = 0, i = 0; i < vertexCount; i++, pos += 2)
    {
      float dot = verts [pos + 0] * x + verts [pos + 1] * y;
      if (dot < min)
        min = dot;
      if (dot > max)
        max = dot;
    }
    result [0] = min;
    result [1] = max;
  }

  @Override
  public final void interpolate (BoundingVolume src, BoundingBox r1,
      BoundingBox r2)
  {
    Polygon2D b = (Polygon2D) src;
    float scaleX = r2.getWidth () / r1.getWidth ();
    float scaleY = r2.getHeight () / r1.getHeight ();
    PointArrays.transformPointsBetweenMatrices (b.vertices, vertices, 2, r1, r2);
    // A non-uniform scale changes edge directions, so the normals must be rebuilt; a uniform scale
    // keeps them. For example, widths 2 to 4 with heights 2 to 2 give scaleX 2 and scaleY 1.
    if (scaleX != scaleY)
    {
      vertexNormalsDirty = true;
      edgeNormalsDirty = true;
    }
    areaDirty = true;
    dirty = true;
  }

  /**
   * Reversing the order flips the winding, so both normal sets are rebuilt. The area cache stays
   * valid because the area is returned as an absolute value and the centroid uses the signed area.
   */
  public final void flipNormals ()
  {
    PointArrays.reversePointRange (vertices, 0, vertexCount, 2);
    if (edgeNormals != null)
      PointArrays.reversePointRange (edgeNormals, 0, vertexCount, 2);
    edgeNormalsDirty = true;
    if (vertexNormals != null)
      PointArrays.reversePointRange (vertexNormals, 0, vertexCount, 2);
    vertexNormalsDirty = true;
  }

  /**
   * Looks only at the corner at vertex 1 and returns 1 when it turns clockwise. Returns 0
   * otherwise, or with fewer than three vertices.
   */
  public final int getWinding ()
  {
    if (vertexCount > 2)
    {
      float []verts = vertices;
      if (isConvexTurn (verts [2] - verts [0], verts [3] - verts [1],
          verts [4] - verts [2], verts [5] - verts [3]))
        return 1;
    }
    return 0;
  }

  @Override
  public void setDetail (int detail)
  {
    if (detail != getWinding ())
      flipNormals ();
  }

  /**
   * Returns null when no entry is a Polygon2D, and uses a bulk copy when every entry is one.
   * Otherwise the order is kept.
   */
  public static Polygon2D[] filterPolygons (Shape2D[] shapes)
  {
    Polygon2D[] result = null;
    int ct = 0, length = shapes.length;
    for (int i = 0; i < length; i++)
    {
      if (shapes [i] instanceof Polygon2D)
        ct++;
    }
    if (ct == 0)
      return null;
    else
    {
      result = new Polygon2D [ct];
      if (ct == length)
        System.arraycopy (shapes, 0, result, 0, length);
      else
      {
        for (int pos = 0, i = 0; i < length; i++)
        {
          if (shapes [i] instanceof Polygon2D)
            result [pos++] = (Polygon2D) shapes [i];
        }
      }
    }
    return result;
  }

  /**
   * Java masks a long shift count to 6 bits, so index 64 would change bit 0.
   */
  public void setFlag (int index, boolean state)
  {
    if (state)
      flags = flags | (1L << index);
    else
      flags = flags & ~ (1L << index);
  }

  /**
   * Swaps roles so that the polygon with fewer vertices drives the loop. The swapped call cannot
   * swap back.
   */
  public void clipAgainst (Polygon2D edges)
  {
    if (vertexCount > edges.vertexCount)
      edges.clipAgainst (this);
    else
    {
      int spos = 0;
      for (int i = 0; i < vertexCount; i++, spos += 2)
      {
        int epos = edges.indexOfVertex (vertices [spos + 0], vertices [spos + 1]);
        if (epos != - 1)
        {
          // A shared edge runs in opposite directions in the two polygons. If this polygon's next
          // vertex equals the other polygon's previous vertex, both edge bits are cleared. For the
          // squares A (0,0),(1,0),(1,1),(0,1) and B (1,0),(2,0),(2,1),(1,1), this clears bit 1 of
          // A and bit 3 of B.
          int i2 = i < vertexCount - 1 ? i + 1 : 0;
          int epos2 = epos > 0 ? epos - 1 : edges.vertexCount - 1;
          int spos2 = i2 * 2;
          epos2 *= 2;

          // does this edge match ?
          if (vertices [spos2 + 0] == edges.vertices [epos2 + 0]
              && vertices [spos2 + 1] == edges.vertices [epos2 + 1])
          {
            setFlag (i, false);
            edges.setFlag (epos2 /2, false);
          }
        }
      }
    }
  }

  /**
   * Visits each unordered pair exactly once.
   */
  public static void clipAll (Polygon2D[] polys)
  {
    int c = polys.length;
    for (int i = 0; i < c - 1; i++)
    {
      int e = i + 1;
      for (int j = e; j < c; j++)
      {
        polys [i].clipAgainst (polys [j]);
      }
    }
  }

  @Override
  public boolean randomPoint (Vector3 result)
  {
    // Picks a fan triangle weighted by its area, then samples a point inside it through the shared
    // scratch6 and scratch2 buffers. z is set to 0 and the result is true.
    int pos = MathUtil.pickWeighted (getInnerVertices (), getArea ());
    copyTriangle (vertices, pos, 2, scratch6);
    TriangleUtil.randomPointInTriangle (scratch6 [0], scratch6 [1], scratch6 [2],
        scratch6 [3], scratch6 [4], scratch6 [5], scratch2);
    result.x = scratch2 [0];
    result.y = scratch2 [1];
    result.z = 0f;
    return true;
  }

  /**
   * True when the cross product dx1*dy2 - dy1*dx2 is negative, meaning a clockwise turn with y up.
   * (1,0) followed by (0,-1) gives 1 > 0; collinear input gives false.
   */
  public static boolean isConvexTurn (float dx1, float dy1, float dx2,
      float dy2)
  {
    float result = dx1 * - dy2 + dy1 * dx2;
    return result > 0f;
  }

  public static Polygon2D obtain ()
  {
    Polygon2D result = (Polygon2D) polygonPool.acquire ();
    if (result == null)
      result = (Polygon2D) polygonPool.putBack (new Polygon2D (4));
    return result;
  }

  public static void releaseAll ()
  {
    polygonPool.pop ();
  }

  /**
   * Acts on the whole static pool through releaseAll, not on this instance alone.
   */
  @Override
  public void release ()
  {
    releaseAll ();
  }

  /**
   * The result comes from the static pool, so a later releaseAll also affects it.
   */
  @Override
  public BoundingVolume transformedCopy (Transform m)
  {
    Polygon2D result = obtain ();
    result.copyFrom (this);
    result.transform (m);
    return result;
  }

}
