/*
 * Reset hook that BaseFactory calls on new objects when flag 1 is set.
 */
package com.nornetor.d.listeners;

public interface Resettable {
  void reset();

}
