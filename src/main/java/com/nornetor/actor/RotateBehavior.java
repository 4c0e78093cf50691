/*
 * Spins its owner by setting the scroller's frame to a per-second angle step signed by a
 * direction. It only sets the frame when there is a target and the frame is still 0.
 */
package com.nornetor.actor;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;

public class RotateBehavior extends Behavior {

  public RotateBehavior() {
    super("ROTATE");
  }

  /**
   * Copies the direction and step so the copy rotates the same way.
   */
  public RotateBehavior(RotateBehavior i) {
    super(i);
    direction = i.direction;
    angleStep = i.angleStep;
  }

  @Override
  public Object copy() {
    return new RotateBehavior(this);
  }
  private int direction = 0;
  private float angleStep = 0.3926991F;

  public void setDirection(int direction) {
    this.direction = direction;
  }

  final public int getDirection() {
    return direction;
  }

  public void setAngleStep(float radiansPerSecond) {
    this.angleStep = radiansPerSecond;
  }

  final public float getAngleStep() {
    return angleStep;
  }

  @Override
  protected void onTick(int fixture) {
    super.onTick(fixture);
    Controller2 scroller = ((TargetActor) getOwner()).getFilter();
    // Only a frame of 0 is replaced, so a nonzero frame stays as it is.
    if (scroller.getTarget() != null && scroller.getFrame() == 0) {
      float f = MathUtil.applySign(angleStep, direction);
      scroller.setFrame(f);
    }
  }

  // MODEL PERSISTENCE  
  @Override
  public void save(PropertyAccessor w) {
    super.save(w);
    // The step and direction are saved together as one signed angular velocity.
    float angle = MathUtil.applySign(angleStep, direction);
    PropertyHelper.setString(w, "angularVelocity", Float.toString(angle));
  }

  @Override
  public void load(PropertyReader r) {
    super.load(r);
    String angleStepString = PropertyHelper.getString(r, "angularVelocity");
    if (angleStepString != null) {
      float angle = Float.parseFloat(angleStepString);
      // Splits the stored value into a sign and a magnitude, the reverse of what save does when it
      // combines them.
      direction = MathUtil.signBit(angle);
      angleStep = MathUtil.absValue(angle);
    }
  }
}
