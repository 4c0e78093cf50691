/*
 * Models a camera aimed at a target rectangle, with a field of view in radians, a sensor width and
 * a horizontal offset. The viewing distance is computed once in the constructor from the target
 * width and also becomes the initial scale. Later queries build view rectangles, convert between
 * world widths and depths, and clamp positions into the range the target allows.
 */
package com.nornetor.actor;

import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.CameraNode;

public class Camera {

  private BoundingBox2 target;
  private float zoom;
  private final float sensorWidth;
  private final float offsetX;
  private final float fov;       // field of view angle, in radians
  private float viewportWidth;
  private float viewportHeight;
  /**
   * Fixed at construction; changing the target later does not recompute it.
   */
  private final float distance;    // distance at which the target width fills the field of view
  private float scale;
  private float originY;
  private final float shiftY;
  private float rotation;
  private float density = 1f;

  /**
   * Creates a camera looking at the given target bounds.
   *
   * @param fieldOfViewY the field of view angle, in radians
   * @param viewportWidth the viewport width
   * @param viewportHeight the viewport height
   */
  public Camera(BoundingBox2 target, float sensorWidth,
      float offsetX, float shiftY, float fieldOfViewY, float viewportWidth, float viewportHeight) {
    this.target = target;
    this.sensorWidth = sensorWidth;
    this.offsetX = offsetX;
    this.fov = fieldOfViewY;
    this.viewportWidth = viewportWidth;
    this.viewportHeight = viewportHeight;
    distance = computeDistance(this.target.getWidth());
    setScale(distance);
    this.shiftY = shiftY;
    setOriginY(shiftY);
  }

  public Camera(BoundingBox2 target, float sensorWidth, float originY) {
    // The offset X is 0, the shift and the origin Y take the same value, and the field of view is
    // 1.5707964 radians.
    this(target, sensorWidth,
        0,        // offset X (none)
        originY,    // projection plane shift
        1.5707964F,
        4f / 3f,
        2.1653333F);
  }

  final public BoundingBox2 getTarget() {
    return target;
  }

  final public float getOffsetX() {
    return offsetX;
  }

  public float getFov() {
    return fov;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  final public float getRotation() {
    return rotation;
  }

  protected float computeDistance(float width) {
    // Half the width divided by the tangent of half the angle: a width of 10 with a fov of pi/2
    // gives 5, because tan(pi/4) is 1.
    return (width / 2f) / (float)Math.tan(fov / 2f);
  }

  final public float getDistance() {
    return distance;
  }

  public void setOriginY(float originY) {
    this.originY = originY;
  }

  final public float getOriginY() {
    return originY;
  }

  final public float getShiftY() {
    return shiftY;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  final public float getScale() {
    return scale;
  }

  final public float toWorldWidth(float z) {
    // With sensor width 2 and distance 5, a depth of 10 gives a width of 4.
    return (sensorWidth / distance) * z;
  }

  /**
   * Fills <code>out</code> with a centered rectangle whose width is the world
   * width seen at the origin distance and whose height follows from the
   * viewport width ratio.
   */
  final public void fillViewport(BoundingBox2 out) {
    float w = toWorldWidth(getOriginY());
    // Divides by the viewport width field, which acts as the aspect ratio here: a width of 4 over
    // 4/3 gives a height of 3 and a rectangle of (-2,-1.5,2,1.5).
    float h = w / getViewportWidth();
    out.set(-w / 2, -h / 2, w / 2, h / 2);
  }

  final public float getViewportWidth() {
    return viewportWidth;
  }

  final public float getViewportHeight() {
    return viewportHeight;
  }

  final public float getDefaultDistance() {

    // Recomputed on every call, and used by getViewSpan, mirrorX and normalizeX; a sensor width of
    // 0 makes normalizeX divide by zero.
    return computeDistance(sensorWidth);
  }

  public float getViewSpan() {
    return getDefaultDistance() * 2;
  }

  public void fillRect(float depth, float aspect, BoundingBox2 out) {
    float z = getDistance();
    // Scales the target width by depth over distance: width 10, distance 5 and depth 5 give 10,
    // and an aspect of 2 then gives a height of 5.
    float w = target.getWidth() * depth / z;
    float h = w / aspect;
    out.set(-w / 2, -h / 2, w / 2, h / 2);
  }

  final public float toLocalX(float x) {
    return x - offsetX;
  }

  final public float mirrorX(float x) {
    return (offsetX + getDefaultDistance()) - x;
  }

  final public float normalizeX(float x) {
    return x / getDefaultDistance();
  }

  public void clampToView(Vector3 position) {
    float offset = getOffsetX();
    // The margin comes from the z before clamping, and it narrows the allowed X range by that
    // amount on both sides.
    float m = .5f * CameraNode.extentForDistance(position.z - offset, getFov());
    float minX = target.minX + m;
    float maxX = target.maxX - m;
    // Z is clamped between originY plus the offset and the distance plus the offset.
    float z = originY + offset;
    float w = offset + distance;
    position.x = MathUtil.clampFloat(position.x, minX, maxX);
    position.z = MathUtil.clampFloat(position.z, z, w);
  }

  public void setZoom(float zoom) {
    this.zoom = zoom;
  }

  final public float getZoom() {
    return zoom;
  }

  public void setDensity(float density) {
    this.density = density;
  }

  final public float getDensity() {
    return density;
  }

  final public float getZoomGap() {
    return zoom - getTarget().minY;
  }
}
