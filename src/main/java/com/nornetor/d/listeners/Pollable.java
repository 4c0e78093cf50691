/*
 * Readiness query extended with isComplete, for work that can finish.
 */
package com.nornetor.d.listeners;

public interface Pollable extends Readiness {
  boolean isComplete();
}
