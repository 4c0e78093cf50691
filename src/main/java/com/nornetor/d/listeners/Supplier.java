/*
 * No-argument source that hands back an object through get.
 */
package com.nornetor.d.listeners;

public interface Supplier {
  Object get();
}
