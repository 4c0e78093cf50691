package com.nornetor.d.buffer3;

import com.nornetor.d.flags.FlagUtils;

/**
 * Hands out physical slot indices for a fixed-capacity ring buffer. The caller owns the storage
 * array, and this class tracks only positions and count.
 */
public class RingIndexer
{

  private int size;
  private int writeIndex;
  private int readIndex;
  private int capacity;
  private int flags;


  public RingIndexer( final int capacity )
  {
    this.capacity = capacity;
    flags = 0;
    reset();
  }

  public void reset()
  {
    // Equal read and write indices mean either empty or full. The size field tells the two apart.
    readIndex = writeIndex = size = 0;
  }

  /**
   * Push an index value into the next location.
   *
   * If the buffer is full, the oldest index is reused, or -1 is returned when rejecting.
   *
   * @return the next physical index
   */
  public int push()
  {
    int index = writeIndex;
    // A full buffer has the write index caught up with the read index. Size is checked because an
    // empty buffer has the same positions.
    if (index == readIndex  &&  size != 0)
    {
      if ((flags & REJECT_WHEN_FULL) != 0)
      {
        index = -1;
      }
      else
      {
        // Bump the start position because we only return 'size' elements
        ++readIndex;
        if (readIndex == capacity)
          readIndex = 0;
        // Drops the oldest entry so the increment below leaves size at capacity.
        --size;
      }
    }

    // A rejected push leaves every position and the size unchanged.
    if (index != -1)
    {
      ++writeIndex; // Always increment
      if (writeIndex == capacity)
        writeIndex = 0;
      ++ size; // Always increment
    }

    return index;
  }

  /**
   * Removes the oldest entry and returns its physical index, or -1 when empty.
   */
  public int pop()
  {
    int index;

    if (size > 0)
    {
      index = readIndex;
      ++ readIndex;

      if (readIndex == capacity)
        readIndex = 0;

      -- size;
    }
    else
    {
      index = -1;
    }

    return index;
  }

  public final int getSize()
  {
    return size;
  }

  public final int getCapacity()
  {
    return capacity;
  }

  /**
   * Resets the indexer to hold 'size' elements, starting at physical index 0.
   */
  public void configure(final int capacity, final int size)
  {
    this.capacity = capacity;

    this.size = size;
    // Entries occupy physical 0..size-1, so the next write follows the last one. Flags are left as
    // they were.
    writeIndex = (size == capacity) ? 0 : size;
    readIndex = 0;
  }

  /**
   * Returns the physical index of the element at 'index' within the queue, or -1 if out of range.
   * Need  the physical index to be able to reference the element within the queue's
   * internal array
   */
  public final int toPhysicalIndex(final int index)
  {
    int i;
    if (index >= size)
    {
      i = -1;
    }
    else
    {
      // Counts back from the newest entry. With capacity 4, writeIndex 1 and index 2, this gives
      // 1-2-1 = -2, which wraps to 2.
      i = writeIndex - index - 1;
      while (i < 0)
        i+= capacity;
    }
    return i;
  }

  /**
   * push checks this flag to choose between dropping the oldest index and returning -1.
   */
  public void setRejectWhenFull(final boolean value)
  {
    flags = FlagUtils.testFlag(flags, REJECT_WHEN_FULL, value);
  }


  // .................................  Implementation  .............................................


  private static final int REJECT_WHEN_FULL = 1;

}

// ======================================================================================================
