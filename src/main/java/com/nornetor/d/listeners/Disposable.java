/*
 * Teardown hook that BaseFactory and BaseBufferAllocator implement and that DisposeUtil calls in
 * bulk.
 */
package com.nornetor.d.listeners;

public interface Disposable {
  void dispose();
}
