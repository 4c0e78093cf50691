/*
 * Extends ContactFinder with arguments (4, 4), two vectors and an index starting at -1.
 */
package com.nornetor.bounds;

import com.nornetor.d.q.vecmath.Vector3;

public class Scratch2D extends ContactFinder
{
  private final Vector3 first = new Vector3 (), second = new Vector3 ();
  private int index = -1;
  
  public Scratch2D()
  {
    super(4,4);
  }
}
