/*
 * Single query telling whether something is ready; Pollable builds on it.
 */
package com.nornetor.d.listeners;

public interface Readiness {
  boolean isReady();
}
