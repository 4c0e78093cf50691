/*
 * Adds a timestamp to each FloatSlots value, stored at the same slot. averageRecent walks the
 * slots newest first and averages the values stamped less than 200 before time; when none qualify,
 * 0f/0 gives NaN.
 */
package com.nornetor.d.buffer3;

public class TimedFloatSlots extends FloatSlots
{

  private final long[] timestamps;

  public TimedFloatSlots( int capacity )
  {
    super(capacity);
    timestamps = new long[capacity];
  }

  final public int addTimed(
      final float value,
      final long timestamp)
  {
    final int slot = add(value);
    timestamps[slot] = timestamp;
    return slot;
  }

  public float averageRecent(final long time)
  {
    final int iLen = indexer.getSize();
    float sum = 0f;
    int count = 0;
    for (int i = 0; i < iLen; ++i)
    {
      final int slot = indexer.toPhysicalIndex(i);
      // Timestamps later than time give a negative difference and are counted too.
      if ((int)(time - timestamps[slot])<200)
      {
        sum += values[slot];
        ++count;
      }
    }
    return sum / count;
  }

}

// ======================================================================================================
