/*
 * Static buffer helpers in which every allocation goes through one shared allocator. setAllocator
 * must install it before allocate, allocateElements, copy or free are used, or those calls throw
 * NullPointerException. The put and get methods copy strided records between Java arrays and NIO
 * buffers, and viewAs reads a byte buffer as shorts, ints or floats.
 */
package com.nornetor.d.buffer;

import com.nornetor.bitpack.ArrayUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BufferUtil {
    private static BufferAllocator allocator;

  public static void setAllocator(BufferAllocator allocator) {
    BufferUtil.allocator = allocator;
  }

  /**
   * track runs on every buffer handed out here, so the allocator can account for it until free is
   * called.
   */
  public static ByteBuffer allocate(int size, String name) {
    ByteBuffer result = allocator.allocate(size, name);
    allocator.track(result);
    return result;
  }

  /**
   * The byte size is count times the element size for the format, so 10 elements of a 4-byte type
   * ask for 40 bytes.
   */
  public static ByteBuffer allocateElements(int format, int count, String name) {
    return allocate(count * ArrayUtil.elementSizeOf(format), name);
  }

  public static void free(ByteBuffer bb) {
    allocator.free(bb);
  }

  public static ByteBuffer copy(ByteBuffer src, String name) {
    if (src == null) {
      return null;
    }

    // The copy is sized by capacity, but put moves only src's bytes from 0 up to its limit, so a
    // src with a lower limit leaves the rest of the copy unwritten.
    ByteBuffer result = allocate(src.capacity(), name);
    src.rewind();
    result.put(src);
    result.rewind();
    // Both buffers end at position 0, so src loses whatever position it had before the call.
    src.rewind();
    return result;
  }

  /**
   * Strides and offsets are counted in elements. Equal strides mean one bulk put of count*stride
   * elements. Otherwise each record of srcStride elements goes to destOffset, and both offsets
   * advance by their own stride: srcStride 3, destStride 4 and count 2 write data[o..o+3) at d and
   * data[o+3..o+6) at d+4, leaving d+3 untouched. The buffer's position is left just after the
   * last record.
   */
  public static void putBytes(ByteBuffer destBuffer, byte[] data, int srcOffset, int srcStride, int destStride, int destOffset, int count) {
    if (destStride == srcStride) {
      destBuffer.position(destOffset);
      destBuffer.put(data, srcOffset, count * srcStride);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        destBuffer.position(destOffset);
        destBuffer.put(data, srcOffset, srcStride);
        srcOffset += srcStride;
        destOffset += destStride;
      }
    }
  }

  /**
   * Uses the same record layout as putBytes, counted in shorts.
   */
  public static void putShorts(ShortBuffer destBuffer, short[] data, int srcOffset, int srcStride, int destStride, int destOffset, int count) {
    if (destStride == srcStride) {
      destBuffer.position(destOffset);
      destBuffer.put(data, srcOffset, count * srcStride);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        destBuffer.position(destOffset);
        destBuffer.put(data, srcOffset, srcStride);
        srcOffset += srcStride;
        destOffset += destStride;
      }
    }
  }

  /**
   * Uses the same record layout as putBytes, counted in ints.
   */
  public static void putInts(IntBuffer destBuffer, int[] data, int srcOffset, int srcStride, int destStride, int destOffset, int count) {
    if (destStride == srcStride) {
      destBuffer.position(destOffset);
      destBuffer.put(data, srcOffset, count * srcStride);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        destBuffer.position(destOffset);
        destBuffer.put(data, srcOffset, srcStride);
        srcOffset += srcStride;
        destOffset += destStride;
      }
    }
  }

  /**
   * Uses the same record layout as putBytes, counted in floats.
   */
  public static void putFloats(FloatBuffer destBuffer, float[] data, int srcOffset, int srcStride, int destStride, int destOffset, int count) {
    if (destStride == srcStride) {
      destBuffer.position(destOffset);
      destBuffer.put(data, srcOffset, srcStride * count);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        destBuffer.position(destOffset);
        destBuffer.put(data, srcOffset, srcStride);
        srcOffset += srcStride;
        destOffset += destStride;
      }
    }
  }

  /**
   * Mirrors putBytes with the destination arguments first. Each record reads destStride elements
   * at srcOffset into dest, so srcStride 4 and destStride 3 pack 4-element records into 3-element
   * ones.
   */
  public static void getBytes(ByteBuffer srcBuffer, byte[] dest, int destOffset, int destStride, int srcStride, int srcOffset, int count) {
    if (destStride == srcStride) {
      srcBuffer.position(srcOffset);
      srcBuffer.get(dest, destOffset, count * destStride);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        srcBuffer.position(srcOffset);
        srcBuffer.get(dest, destOffset, destStride);
        destOffset += destStride;
        srcOffset += srcStride;
      }
    }
  }

  /**
   * Works as getBytes does, counted in shorts.
   */
  public static void getShorts(ShortBuffer srcBuffer, short[] dest, int destOffset, int destStride, int srcStride, int srcOffset, int count) {
    if (destStride == srcStride) {
      srcBuffer.position(srcOffset);
      srcBuffer.get(dest, destOffset, count * destStride);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        srcBuffer.position(srcOffset);
        srcBuffer.get(dest, destOffset, destStride);
        destOffset += destStride;
        srcOffset += srcStride;
      }
    }
  }

  /**
   * Works as getBytes does, counted in ints.
   */
  public static void getInts(IntBuffer srcBuffer, int[] dest, int destOffset, int destStride, int srcStride, int srcOffset, int count) {
    if (destStride == srcStride) {
      srcBuffer.position(srcOffset);
      srcBuffer.get(dest, destOffset, count * destStride);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        srcBuffer.position(srcOffset);
        srcBuffer.get(dest, destOffset, destStride);
        destOffset += destStride;
        srcOffset += srcStride;
      }
    }
  }

  /**
   * Works as getBytes does, counted in floats.
   */
  public static void getFloats(FloatBuffer srcBuffer, float[] dest, int destOffset, int destStride, int srcStride, int srcOffset, int count) {
    if (destStride == srcStride) {
      srcBuffer.position(srcOffset);
      srcBuffer.get(dest, destOffset, count * destStride);
    }

    else {
      // could optimize to # units?

      for (int n = 0; n < count; ++n) {
        srcBuffer.position(srcOffset);
        srcBuffer.get(dest, destOffset, destStride);
        destOffset += destStride;
        srcOffset += srcStride;
      }
    }
  }

  /**
   * Codes 1, 2 and 4, after stripFlags, give short, int and float views, and any other code
   * returns src itself. The views share src's content, start at its current position and use its
   * byte order.
   */
  public static Buffer viewAs(ByteBuffer src, int format) {
    int e = ArrayUtil.stripFlags(format);
    Buffer result;

    switch (e) {
    case 1:
      result = src.asShortBuffer();
      break;

    case 2:
      result = src.asIntBuffer();
      break;

    case 4:
      result = src.asFloatBuffer();
      break;

    default:
      result = src;
      break;
    }

    return result;
  }
}
