/*
 * Stores floats in a fixed array whose slots come from a RingIndexer, so once full each add
 * overwrites the oldest value; add returns the slot it used.
 */
package com.nornetor.d.buffer3;

public class FloatSlots
{

  final RingIndexer indexer;
  float[] values;


  public FloatSlots( int capacity )
  {
    indexer = new RingIndexer(capacity);
    values = new float[capacity];
  }

  public int add(final float value)
  {
    final int slot = indexer.push();
    values[slot] = value;
    return slot;
  }

}

// ======================================================================================================
