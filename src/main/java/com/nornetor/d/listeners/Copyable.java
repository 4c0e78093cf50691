/*
 * Copy hook that ObjectArrayUtil uses for element-wise array copies.
 */
package com.nornetor.d.listeners;

public interface Copyable {
  Object copy();
}
