/*
 * Close hook that DisposeUtil.closeRange calls, optionally nulling the slot.
 */
package com.nornetor.d.listeners;

public interface Closeable {
  void close();
}
