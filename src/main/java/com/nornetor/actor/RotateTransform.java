/*
 * Rotates its owner's component 2 on each tick from accumulated elapsed time. With no range set,
 * it turns continuously from the angle it captured on the first tick. With a range set, it swings
 * back and forth between the limits, moving linearly or on a sine ease.
 */
package com.nornetor.actor;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;

public class RotateTransform extends Behavior {
  
  public RotateTransform() {
    super("ROTATE_TRANSFORM");
  }
  
  /**
   * Elapsed time and the captured angle are copied as well, so a copy carries on from the same
   * point.
   */
  public RotateTransform(RotateTransform i) {
    super(i);
    angularSpeed = i.angularSpeed;
    rangeMin = i.rangeMin;
    rangeMax = i.rangeMax;
    angle = i.angle;
    smooth = i.smooth;
    elapsed = i.elapsed;
  }
  
  @Override
  public Object copy() {
    return new RotateTransform(this);
  }
  private float angularSpeed = 0.3926991F;
  /**
   * Float.MAX_VALUE means not set: with no range the rotation runs continuously, and with no angle
   * the start angle is read on the first tick.
   */
  private float rangeMin = Float.MAX_VALUE;
  private float rangeMax = Float.MAX_VALUE;
  private float angle = Float.MAX_VALUE;
  private boolean smooth;
  private int elapsed;
  
  public void setAngularSpeed(float angularSpeed) {
    this.angularSpeed = angularSpeed;
  }
  
  public void setRange(float min, float max) {
    this.rangeMin = min;
    this.rangeMax = max;
  }
  
  public void setSmooth(boolean smooth) {
    this.smooth = smooth;
  }
  
  @Override
  protected void onTick(int fixture) {
    super.onTick(fixture);
    SceneNode owner = getOwner();
    if (owner.getRoot() != null) {
      Transform transform = owner.getValidTransform();
      if (angle == Float.MAX_VALUE) {
        angle = transform.getDelta(2);
      }
      // Elapsed time is in milliseconds, so the value grows by angularSpeed per second.
      elapsed += fixture;
      float value = (elapsed / 1000f) * angularSpeed;
      if (rangeMin != Float.MAX_VALUE) {
        // swings back and forth between the range limits
        float range = rangeMax - rangeMin;
        // With range 0..1, a value of 2.5 is in pass 2, which runs forward, giving 0.5; a value of
        // 1.25 is in pass 1, which runs backward, giving 1-0.25=0.75. A range of zero makes p
        // infinite or NaN.
        float p = value / range;
        int interval = (int) p;
        float weight = p - interval;
        boolean forward = interval % 2 == 0;
        if (forward) {
          value = smooth
                  ? MathUtil.easeInOutSine(rangeMin, rangeMax, weight)
                  : rangeMin + (range * weight);
        } else {
          value = smooth
                  ? MathUtil.easeInOutSine(rangeMin, rangeMax, 1 - weight)
                  : rangeMax - (range * weight);
        }
      } else {
        // The captured start angle is added only in continuous mode; range mode ignores it.
        value += angle;
      }
      transform.setScaleComponent(2, value);
    }
  }
}
