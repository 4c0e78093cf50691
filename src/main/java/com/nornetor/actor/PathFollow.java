/*
 * Moves its owner along a path found by name in the scene root, starting at a fraction of the path
 * length and running at speed times the root's unit size. On the first tick it places the owner at
 * the start point. Each tick after that it computes how far along the path the owner should be
 * from elapsed time, wraps or ping-pongs that distance when looping, and gives the scroller a
 * velocity toward the matching point. The settings persist as string properties.
 */
package com.nornetor.actor;

import com.nornetor.bounds.Spline;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.PolygonNode;

/**
 * Behavior that moves its owner along a path with a start offset, a speed
 * and optional looping.
 */
public class PathFollow extends Behavior {

  // in strict mode the owner only gets a velocity when both axes changed
  public static void enableStrictMode() {
    strictMode = true;
  }

  public PathFollow() {
    super("PATH_FOLLOW");
    setSpeed(1);
  }

  /**
   * The resolved path and the placed flag are not copied, so a copy looks up its path and places
   * itself again on its first tick.
   */
  public PathFollow(PathFollow i) {
    super(i);
    pathId = i.pathId;
    speed = i.speed;
    startOffset = i.startOffset;
    loop = i.loop;
  }

  @Override
  public Object copy() {
    return new PathFollow(this);
  }
  /**
   * Static, so enabling strict mode affects every instance, and no code shown turns it off.
   */
  private static boolean strictMode;
  /**
   * Scratch buffers shared by all instances, overwritten on each evaluation and each velocity
   * update.
   */
  private static final float[] scratchPosition = new float[3];
  private static final Vector3 scratchVector = new Vector3();
  private Spline path;
  private String pathId;
  private boolean placed;
  private float speed;
  private float startOffset;
  private boolean loop;

  // RUNTIME METHODS
  /**
   * Looks up the polygon node named by the path id in the owner's root.
   */
  protected PolygonNode findPathById() {
    return pathId != null
            ? (PolygonNode) NodeUtils.findByName(getOwner().getRoot(), pathId) : null;
  }

  public void setPath(Spline spline) {
    this.path = spline;
  }

  public Spline getPath() {
    // When the lookup fails, path stays null and the search runs again on the next call.
    if (path == null) {
      PolygonNode polygonNode = findPathById();
      if (polygonNode != null) {
        Transform source = polygonNode.getTransform();
        setPath(polygonNode.toPolyline(2));
        // The polyline is moved by the node's transform so that it lines up with where that node
        // sits.
        path.transform(source);
      }
    }
    return path;
  }

  public void setPathId(String pathId) {
    this.pathId = pathId;
  }

  final public String getPathId() {
    return pathId;
  }

  public void setSpeed(float speed) {
    this.speed = speed;
  }

  final public float getSpeed() {
    return speed;
  }

  /**
   * Used as a fraction of the path length: 0.25 on a path of length 200 starts at 50.
   */
  public void setStartOffset(float startPercent) {
    this.startOffset = startPercent;
  }

  final public float getStartOffset() {
    return startOffset;
  }

  public void setLoop(boolean loop) {
    this.loop = loop;
  }

  final public boolean isLoop() {
    return loop;
  }

  // UPDATE
  @Override
  protected void onTick(int fixture) {
    super.onTick(fixture);
    if (!placed) {
      placeAtStart();
    }
    moveAlongPath();
  }

  public void placeAtStart() {
    if (getPath() != null) {
      path.evaluate(startOffset * path.getLength(), scratchPosition, null);
      getOwner().getValidTransform().setPositionFromArray(scratchPosition);
    }
    // Set even when no path was found, so a path that appears later does not reposition the owner.
    placed = true;
  }

  protected void moveAlongPath() {
    SceneNode actor = getOwner();
    BaseBody root = (BaseBody) actor.getRoot();
    Controller2 scroller = actor.getFilter();
    Spline path = getPath();
    if (scroller == null || scroller.getTarget() == null || path == null) {
      return;
    }
    float pathLength = path.getLength();
    float moveVelocity = speed * root.getUnitSize();
    // Elapsed milliseconds are turned into seconds: length 100, offset 0.5, 2000 ms, speed 1 and
    // unit size 20 give t = 50 + 2*20 = 90.
    float t = startOffset * pathLength + ((actor.getElapsed() / 1000f) * moveVelocity);
    boolean stop;
    if (pathLength == 0) {
      stop = false;
      t = 0;
    } else if (t <= pathLength) {
      stop = false;
    } else if (loop) {
      stop = false;
      // With length 100, t of 250 is in pass 2 and stays 50, while t of 150 is in pass 1, an odd
      // pass, so an open path gives 100-50=50.
      float value = (t % pathLength);
      // open paths run back and forth on every odd pass
      if (!path.isClosed() && ((int) (t / pathLength) & 1) == 1) {
        value = pathLength - value;
      }
      t = value;
    } else {
      // A non-looping path stops once t passes its length, and the scroller axis is set to zero.
      stop = true;
    }
    if (stop) {
      scroller.setAxis(Vector3.ZERO);
    } else {
      path.evaluate(t, scratchPosition, null);
      float dx = scratchPosition[0];
      float dy = scratchPosition[1];
      Transform transform = actor.getValidTransform();
      transform.getVector(scratchPosition);
      dx -= scratchPosition[0];
      dy -= scratchPosition[1];
      // Without strict mode, checking for a nonzero delta keeps the length below from being zero
      // before the division.
      if ((!strictMode && (dx != 0 || dy != 0))
              || (strictMode && dx != 0 && dy != 0)) {
        float length = Vector2.length(dx, dy);
        Vector3 v = scratchVector;
        // The direction to the path point is normalized and scaled, so the owner heads toward it
        // at moveVelocity whatever the distance.
        v.x = (dx / length) * moveVelocity;
        v.y = (dy / length) * moveVelocity;
      } else {
        Vector3 v = scratchVector;
        v.x = 0;
        v.y = 0;
      }

      scroller.setAxis(scratchVector);
    }
  }
  // MODEL PERSISTENCE

  @Override
  public void save(PropertyAccessor w) {
    super.save(w);
    String pathId = this.pathId;
    if (pathId != null) {
      PropertyHelper.setString(w, "pathID", pathId);
    }
    // Loop is written only when true, and the path id only when set.
    if (loop) {
      PropertyHelper.setString(w, "loop", "TRUE");
    }
    PropertyHelper.setString(w, "speed", Float.toString(speed));
    PropertyHelper.setString(w, "startOffset", Float.toString(startOffset));
  }

  @Override
  public void load(PropertyReader r) {
    super.load(r);
    pathId = PropertyHelper.getString(r, "pathID");
    // Any stored loop value, whatever its text, sets loop to true; if it is absent, the current
    // value stays.
    if (PropertyHelper.getString(r, "loop") != null) {
      loop = true;
    }
    String speedString = PropertyHelper.getString(r, "speed");
    if (speedString != null) {
      // Float.parseFloat throws NumberFormatException on text it cannot parse.
      speed = Float.parseFloat(speedString);
    }
    String startOffsetString = PropertyHelper.getString(r, "startOffset");
    if (startOffsetString != null) {
      startOffset = Float.parseFloat(startOffsetString);
    }
  }

  @Override
  public void applySuffix(String suffix) {
    super.applySuffix(suffix);
    if (pathId != null) {
      // Only the id changes; a path that was already resolved stays cached.
      pathId += suffix;
    }
  }
}
