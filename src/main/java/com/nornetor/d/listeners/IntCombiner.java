/*
 * Callback that merges a mask and an increment into one int.
 */
package com.nornetor.d.listeners;

public interface IntCombiner {
  int combine(int mask, int increment);
}
