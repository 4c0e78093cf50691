/*
 * Ordering hook that ComparisonUtil reads as 0 equal, 1 less, 2 greater, -1 mismatch.
 */
package com.nornetor.d.listeners;

public interface Hasher {
  int hash(Object otherItem);
}
