/*
 * Tracks an offset, length and Voice handle; release marks the handle finished, drops it and
 * zeroes both numbers.
 */
package com.nornetor.audio;

class CacheSlot {
  public int offset;
  public int length;
  public Voice handle;

  public final boolean isLoaded() {
    Voice v = this.handle;
    return ((v != null) && (v.getState() == 2));
  }

  public void release() {
    if (this.handle != null) {
      this.handle.markFinished();
      this.handle = null;
    }
    this.offset = 0;
    this.length = 0;
  }
}
