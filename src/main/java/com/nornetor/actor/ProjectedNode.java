/*
 * Projects the scene through the camera that BaseBody supplies: positions are clamped to the
 * camera's view before drawing and put at the scene depth when prepared. After the base transform,
 * the same position goes to the background and foreground layers along with the camera aspect
 * ratio. Shift vectors and flat entry bounds use the camera world transform and the scene depth.
 */
package com.nornetor.actor;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.CameraView;

public class ProjectedNode extends CameraView {

  public ProjectedNode(GameEntityFactory root, int w, int h) {
    super(root, w, h, root.getLevel());
  }

  final protected BaseBody getScene() {
    return (BaseBody) getRoot();
  }

  final protected Camera getTitle() {
    return getScene().getBodyConfig();
  }

  final protected AnimatedNode getBorderX() {
    return (AnimatedNode) getScene().getBackgroundLayer();
  }
  final protected AnimatedNode getBorderY() {
    return (AnimatedNode) getScene().getForegroundLayer();
  }

  @Override
  protected void onDraw(Vector3 position) {
    getTitle().clampToView(position);
  }

  @Override
  protected void applyTransform(Vector3 position) {
    super.applyTransform(position);
    AnimatedNode left = getBorderX();
    AnimatedNode right = getBorderY();
    float w = getCamera().getAspectRatio();
    if (left != null) {
      left.applyProgress(position, w);
    }
    if (right != null) {
      right.applyProgress(position, w);
    }
  }

  @Override
  public void applyShift(float x, float y, float z, Vector3 out, int axis, boolean fixedAngle) {
    // Axis 0 starts from zero; any other axis starts from the camera world position. Z is then
    // negated, so adding (3,4,5) on axis 0 gives (3,4,-5).
    if (axis == 0) {
      out.setZero();
    } else {
      ((Matrix4) getCamera().getWorldTransform()).getVector(out);
    }
    out.add(x, y, -z);
    // Axis 1, or a fixed angle, replaces z with the scene depth.
    if (axis == 1 || fixedAngle) {
      out.z = getOrigin();
    }
  }

  /**
   * Applies the view transform to the given rectangle and returns the
   * resulting flat bounds.
   * @return 
   */
  @Override
  public BoundingVolume setEntry(BoundingBox2 out) {
    BoundingBox transform = BoundingBox.obtain();
    applyFilterTo(out, transform);
    // The pooled box is turned into flat bounds before the pool is cleared.
    BoundingBox2 bounds = BoundingBox2.fromMatrix(transform);
    BoundingBox.clearPool();
    return bounds;
  }

  @Override
  public void onPrepare(Vector3 position) {
    position.z = getOrigin();
  }

  @Override
  public float getCameraOriginX() {
    return getTitle().getOriginY();
  }

  @Override
  public float getCameraOffset() {
    return getTitle().getDistance();
  }

  @Override
  public float getOrigin() {
    return (getScene().getDepth());
  }

  @Override
  public float getLabels() {
    return getTransform().getComponent(2);
  }
}
