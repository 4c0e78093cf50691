/*
 * An empty abstract subclass of Shape3D with only a no-argument constructor.
 */
package com.nornetor.bounds;

public abstract class AbstractShape2D extends Shape3D
{
  public AbstractShape2D()
  {
  }


}
