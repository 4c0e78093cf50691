/*
 * Turns its owner toward the heading of its predicted trajectory. It samples two nearby points on
 * that path and gives the scroller a turn rate that closes the gap from the current angle over the
 * sampling time.
 */
package com.nornetor.actor;

import com.nornetor.math.MathUtil;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Trajectory;
import com.nornetor.d.q.vecmath.Vector3;

public class RotateToVelocity extends Behavior {

  public RotateToVelocity() {
    super("PATH_ROTATE_TO_VELOCITY");
  }

  @Override
  public Object copy()
  {
    // There are no fields, so a fresh instance is enough as a copy.
    return new RotateToVelocity();
  }
  
  // UPDATE
  @Override
  protected void onTick(int fixture) {
    super.onTick(fixture);
    TargetActor actor = (TargetActor)getOwner();
    Controller2 scroller = actor.getFilter();
    // Returns before Vector3.obtain, so every obtain below is matched by the release at the end.
    if (scroller.getTarget() == null || actor.hasFlag(2097152)) {
      return;
    }
    Vector3 vector = Vector3.obtain();
    scroller.setScaleVector(vector);
    float a = scroller.getFrame();
    a = actor.getTransform().getDelta(2);
    float h = actor.getBody().getHeight();
    float d = 1.9f;
    float x1 = vector.x * (d + 0f);
    // Both X samples come from vector.x at times 1.9 and 2.0, 0.1 apart.
    float y1 = vector.x * (d + .1f);
    float z1 = Trajectory.positionAt(0, vector.y, h, d + 0f);
    float z2 = Trajectory.positionAt(0, vector.y, h, d + .1f);
    // heading between two nearby points of the predicted trajectory
    float nextAngle = MathUtil.atan2Degrees(y1-x1, z2-z1);
    float turnAmount = MathUtil.angleDifference(a, nextAngle);
    // Dividing by d spreads the turn over the 1.9 sampling time.
    scroller.setFrame(turnAmount / d);
    Vector3.release();
  }
}
