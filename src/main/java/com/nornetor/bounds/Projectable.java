/*
 * One-method interface: project takes a 3D direction and fills a result array.
 */
package com.nornetor.bounds;

public interface Projectable
{
  public void project (float x, float y, float z, float[] result);
}
