/*
 * Allocation contract that BufferUtil calls: allocate, then track, and later free.
 */
package com.nornetor.d.buffer;

import java.nio.ByteBuffer;

public interface BufferAllocator {
  ByteBuffer allocate(int size, String name);
  void track(ByteBuffer item);
  void free(ByteBuffer item);

}
