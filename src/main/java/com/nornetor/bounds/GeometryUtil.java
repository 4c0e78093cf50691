/*
 * Collects static helpers for the bounding code. It holds a factory keyed by a dimension code and
 * a point count, and the axis-by-axis overlap test behind BoundingVolume.distance. It also grows
 * projection ranges, interpolates arrays of volumes between two layout boxes and fits a
 * BoundingBox2 to a container. Lookup tables map integer codes 0 to 19 to class 0, 1 or 2 per
 * pass, or to a partner code.
 */
package com.nornetor.bounds;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.base.Node;
import com.nornetor.d.q.matrix.Matrix4;
import com.nornetor.d.q.vecmath.Vector3;

public class GeometryUtil {
  static final Node defaultTransform =
    MathUtil.defaultPool;
  static final Matrix4 defaultContext = MathUtil.getProvider();
  private static final float[] tempArray = new float[3];
  //------------------------------
  public static BoundingVolume create(int dim, int points) {
    // Only a point count of 4 creates anything. Codes 3 and 4 both give an OrientedBox, and any
    // other pair returns null.
    BoundingVolume result = null;
    switch (dim) {
      case 0: {
        switch (points) {
          case 4:
            result = new BoundingSphere();
            break;
        }
        break;
      }
      case 1: {
        switch (points) {
          case 4:
            result = new BoundingBox();
            break;
        }
        break;
      }
      case 3: {
        switch (points) {
          case 4:
            result = new OrientedBox();
            break;
        }
        break;
      }
      case 4: {
        switch (points) {
          case 4:
            result = new OrientedBox();
            break;
        }
        break;
      }
    }
    return result;
  }
  //------------------------------------------------
  public static float computeSeparation(Projectable a, float[] ap,
                                        int apCount, int apDim, Projectable b, Vector3 axis) {
    // ap holds apCount axes of apDim floats each; a 2D axis gets z = 0.
    int axisCount = apCount * apDim;
    float ax = 0;
    float ay = 0;
    float az = 0;
    float As;
    float Bs;
    float dA;
    float dB;
    float smin = Float.MAX_VALUE;
    float[] v = tempArray;
    for (int i = 0; i < axisCount; ) {
      ax = ap[i++];
      ay = ap[i++];
      if (apDim == 2) {
        az = 0;
      } else {
        az = ap[i++];
      }
      a.project(ax, ay, az, v);
      As = v[0];
      Bs = v[1];
      b.project(ax, ay, az, v);
      // dA is a.min − b.max and dB is b.min − a.max. Either above zero means a gap on this axis,
      // so 0 is returned at once.
      dA = As - v[1];
      dB = v[0] - Bs;
      if (dA > 0 || dB > 0) {
        smin = 0;
        break;
      } else {
        float s1;
        // Otherwise the overlap depth is the smaller of the two distances; e.g. a on [0, 4] and b
        // on [3, 6] give dA −6, dB −1 and an overlap of 1.
        if (dA < 0 && dB < 0) {
          s1 = -Math.max(dA, dB);
        } else if (dA < 0) {
          s1 = -dA;
        } else {
          s1 = -dB;
        }
        // Keeps the axis with the least overlap. axis may be null when only the depth is wanted.
        if (s1 < smin) {
          if (axis != null) {
            axis.x = ax;
            axis.y = ay;
            axis.z = az;
          }
          smin = s1;
        }
      }
    }
    return smin;
  }
  //------------------------------------
  public static void extendRange(float[] range, float value) {
    // With a range starting at [MAX_VALUE, −MAX_VALUE], the first value sets both ends.
    if (value < range[0]) {
      range[0] = value;
    }
    if (value > range[1]) {
      range[1] = value;
    }
  }
  //----------------------------------
  public static BoundingVolume[] transformAll(BoundingVolume[] src,
                                              BoundingBox oldBounds, BoundingVolume[] dest, BoundingBox newBounds) {
    int size = src.length;
    // dest must hold at least src.length entries. Empty slots get a copy of the source volume
    // before interpolate overwrites its geometry.
    if (dest == null) {
      dest = new BoundingVolume[size];
    }
    for (int i = 0; i < size; i++) {
      BoundingVolume targetBB = dest[i];
      if (targetBB == null) {
        targetBB = (BoundingVolume) src[i].copy();
        dest[i] = targetBB;
      }
      targetBB.interpolate(src[i], oldBounds, newBounds);
    }
    return dest;
  }
  //-----------------------------------------------
  public static boolean fitInto(BoundingBox2 container, BoundingBox2 b) {
    // A non-empty b is replaced by the container and false is returned.
    if (!b.isEmpty()) {
      b.setFromBox(container);
      return false;
    }
    if (b.isUnset(0)) {
      // Set the limits along X:
      float containerW = container.getHeight();
      float scale = b.getHeight() / containerW;
      float anchor;
      // When b.minX is 0 the range is anchored at the container's left edge, otherwise at its
      // center.
      if (b.minX == 0) {
        anchor = container.minX;
      } else {
        anchor = container.getCenterX();
      }
      b.minX = (container.minX - anchor) * scale;
      b.maxX = (container.maxX - anchor) * scale;
    } else if (b.isUnset(1)) {
      // Set the limits along Y:
      float containerH = container.getWidth();
      float scale = b.getWidth() / containerH;
      float anchor;
      if (b.minY == 0) {
        anchor = container.minY;
      } else {
        anchor = container.getCenterY();
      }
      b.minY = (container.minY - anchor) * scale;
      b.maxY = (container.maxY - anchor) * scale;
    }
    // Returns true only when the adjusted b does not intersect the container.
    return !b.intersects(container);
  }
  //----------------------------------------
  public static final int classify(int pass, int l) {
    // Passes 0 and 1 choose their own tables, and every other pass uses classifyC. For example
    // classify(1, 9) returns 1.
    int result;
    if (pass == 0) {
      result = classifyA(l);
    } else if (pass == 1) {
      result = classifyB(l);
    } else {
      result = classifyC(l);
    }
    return result;
  }
  //---------------------------------
  public static final int classifyA(int l) {
    int result;
    // Codes not listed, including any above 19, map to 0.
    switch (l) {
      case 10:
      case 11:
      case 18:
      case 19:
        result = 1;
        break;
      case 1:
      case 3:
      case 5:
      case 7:
      case 9:
      case 13:
      case 15:
      case 17:
        result = 2;
        break;
      default:
        result = 0;
    }
    return result;
  }
  //---------------------------------
  public static final int classifyB(int l) {
    int result;
    switch (l) {
      case 8:
      case 9:
      case 16:
      case 17:
        result = 1;
        break;
      case 2:
      case 3:
      case 6:
      case 7:
      case 11:
      case 14:
      case 15:
      case 19:
        result = 2;
        break;
      default:
        result = 0;
    }
    return result;
  }
  //---------------------------------
  public static final int classifyC(int l) {
    int result;
    switch (l) {
      case 12:
      case 13:
      case 14:
      case 15:
        result = 1;
        break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 16:
      case 17:
      case 18:
      case 19:
        result = 2;
        break;
      default:
        result = 0;
    }
    return result;
  }
  //---------------------------------
  public static int permuteCode(int l) {
    int result;
    // The table pairs codes: 1 to 7 map to 7 − l, and 8↔17, 9↔16, 10↔19, 11↔18, 12↔15 and 13↔14
    // swap. 0 and any unlisted value map to 7, so applying it twice returns any code from 0 to 19.
    switch (l) {
      case 1:
        result = 6;
        break;
      case 2:
        result = 5;
        break;
      case 3:
        result = 4;
        break;
      case 4:
        result = 3;
        break;
      case 5:
        result = 2;
        break;
      case 6:
        result = 1;
        break;
      case 7:
        result = 0;
        break;
      case 8:
        result = 17;
        break;
      case 9:
        result = 16;
        break;
      case 10:
        result = 19;
        break;
      case 11:
        result = 18;
        break;
      case 12:
        result = 15;
        break;
      case 13:
        result = 14;
        break;
      case 14:
        result = 13;
        break;
      case 15:
        result = 12;
        break;
      case 16:
        result = 9;
        break;
      case 17:
        result = 8;
        break;
      case 18:
        result = 11;
        break;
      case 19:
        result = 10;
        break;
      default:
        result = 7;
    }
    return result;
  }
}
