/*
 * Copies arrays element by element through Copyable.copy, writing n entries from srcIndex into
 * dest starting at destIndex. dest must have room, or the write throws
 * ArrayIndexOutOfBoundsException.
 */
package com.nornetor.d.listeners;

public abstract class ObjectArrayUtil {
  public static Object copy(Copyable item) { return item == null ? null : item.copy(); }

  public static Copyable[] copyTo(Copyable[] src, int srcIndex, Copyable[] dest, int destIndex, int n) {
    int stopIndex = srcIndex + n;

    while (srcIndex < stopIndex) {
      Copyable ds = src[srcIndex];
      if (ds != null) {
        dest[destIndex] = (Copyable)ds.copy();
        ++destIndex;
      }
      else {
        // A null source slot writes null, so the target slot is always overwritten.
        dest[destIndex] = null;
        ++destIndex;
      }
      ++srcIndex;
    }

    return dest;
  }

  public static Object[] copyTo(Object[] src, int srcIndex, Object[] dest, int destIndex, int n) {
    int stopIndex = srcIndex + n;

    while (srcIndex < stopIndex) {
      Object os = src[srcIndex];
      if (os instanceof Copyable) {
        dest[destIndex] = ((Copyable)os).copy();
        ++destIndex;
      }
      else {
        // Entries that are not Copyable, not only nulls, become null in dest.
        dest[destIndex] = null;
        ++destIndex;
      }
      ++srcIndex;
    }

    return dest;
  }

  public static Copyable[] copyAll(Copyable[] src, Copyable[] dest) { return copyTo(src, 0, dest, 0, src.length); }

}
