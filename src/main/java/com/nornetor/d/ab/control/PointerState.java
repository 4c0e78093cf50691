/*
 * Per-pointer motion data that CameraController fills from events and reads on each tick.
 */
package com.nornetor.d.ab.control;

import com.nornetor.input.event.Pointer;

class PointerState {
  public Pointer owner;
  float lastX;
  float lastY;
  float deltaX;
  float deltaY;
  float accumX;
  float accumY;
  long timestamp;
}
