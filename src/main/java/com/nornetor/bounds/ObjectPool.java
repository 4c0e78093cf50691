/*
 * Keeps a growable stack of reusable BoundingVolume objects with a count of slots in use. acquire
 * hands out the slot at the count, which is null until putBack fills it. pop and popMany release
 * the newest slots.
 */
package com.nornetor.bounds;

import com.nornetor.arrays.ArrayUtils;

//-------------------------------------
public class ObjectPool {
  private final int capacity;
  private BoundingVolume[] items;
  private int count = 0;
  //------------------------------
  public ObjectPool(int size) {
    capacity = size;
  }
  //------------------------------
  public BoundingVolume putBack(BoundingVolume g) {
    // Stores into the slot the last acquire returned.
    items[count - 1] = g;
    return g;
  }
  //------------------------------
  public BoundingVolume acquire() {
    if (items == null || items.length == count) {
      if (items == null) {
        items = new BoundingVolume[capacity];
      } else {
        // Doubles when full: eight slots grow to sixteen.
        items = (BoundingVolume[]) ArrayUtils.copy(items,
          new BoundingVolume[items.length * 2]);
      }
    }
    return items[count++];
  }
  //------------------------------
  public void pop() {
    count--;
  }
  //------------------------------
  public void popMany(int m) {
    count -= m;
  }
  //------------------------------
}
//-------------------------------------
