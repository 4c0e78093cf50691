/*
 * Default allocator: allocate returns a new direct buffer of the requested size and ignores the
 * name. free and dispose do nothing, and track is left to subclasses.
 */
package com.nornetor.d.buffer;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Disposable;

import java.nio.ByteBuffer;

public abstract class BaseBufferAllocator implements BufferAllocator, Disposable {
  private ObjectArray directPool;
  private ObjectArray stagingPool;

  public BaseBufferAllocator() {
    this.directPool = new ObjectArray(256);
    this.stagingPool = new ObjectArray(256);
  }

  @Override
  public ByteBuffer allocate(int size, String name) { return ByteBuffer.allocateDirect(size); }
  @Override
  public void free(ByteBuffer item) { }
  @Override
  public void dispose() { }
}
