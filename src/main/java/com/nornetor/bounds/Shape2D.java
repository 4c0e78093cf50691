/*
 * Adds the 2D side of the bounding-volume contract. Dimension 2 makes separation axes two floats
 * long with z taken as 0, depth is always 0, and measure means area. Subclasses supply drawing
 * into a BoundingBox2, a flat center array and its stride.
 */
package com.nornetor.bounds;

public abstract class Shape2D extends BoundingVolume {

  public static Shape2D[] castArray(BoundingVolume[] b) {
    Shape2D[] result;
    if (b == null) {
      result = null;
    } else {
      result = new Shape2D[b.length];
      // System.arraycopy throws ArrayStoreException if an element is not a Shape2D; null elements
      // copy as null.
      System.arraycopy(b, 0, result, 0, b.length);
    }
    return result;
  }

  //------------------------------------------------
  public abstract void draw(BoundingBox2 b);

  //-------------------------------------
  @Override
  protected final int getDimension() {
    return 2;
  }

  //-----------------------------------------------
  public void setDetail(int detail) {
  }

  //-----------------------------------------------
  public abstract float getArea();

  //-----------------------------------------------
  @Override
  public final float getMeasure() {
    return getArea();
  }

  //-----------------------------------------------
  public static float sumMeasure(Shape2D[] b) {
    float result = 0;
    for (int i = 0; i < b.length; i++) {
      // An empty array gives 0.
      result += b[i].getArea();
    }
    return result;
  }

  //-----------------------------------------------
  public abstract float[] getCenter();

  //-----------------------------------------------
  public abstract int getStride();

  //--------------------------------------------------
  @Override
  public final float getDepth() {
    return 0;
  }
}
