/*
 * Holds one animation frame built from TransformHolder parts: their combined bounds, a translation
 * and stretch, an optional shader polygon and texture grid, and a separate transform rectangle.
 * Geometry changes go through applyTransform, which updates the parts, shader, bounds, visible
 * rect, translation and stretch together. centerPivot, fitToRect and the scaling constructor each
 * build a transform and pass it there. resize is a later step: it turns the translation into view
 * units, lays out the parts and texture for a w by h view, and reduces the transform rectangle to
 * fractions of the view, mirrored vertically while flipY is set.
 */
package com.nornetor.actor;

import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.GeometryUtil;
import com.nornetor.bounds.Polygon2D;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.scene2.PropertyHolder;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformUniformScale;
import com.nornetor.d.q.stack.Translation;
import com.nornetor.d.n.texture.Grid;

/**
 * A PropertyHolder of one or more parts with an optional shader and texture,
 * used as a frame of a 2D animation.
 */
public class AnimatedSprite extends PropertyHolder {

  /**
   * Static buffer shared by every instance; applyTransform uses it to push the translation point
   * through an operation.
   */
  private static final float[] scratch = new float[2];
  /**
   * resize multiplies these by the view size, so they act as fractions of the view: translateX
   * 0.25 with a width of 800 gives 200.
   */
  private float translateX;
  private float translateY;
  /**
   * Starts at 1 and is multiplied by each operation's per-axis scale, so scaling by 2 and then by
   * 0.5 returns it to 1.
   */
  private float stretchX = 1;
  private float stretchY = 1;
  /**
   * Never changed in the code shown; while true, resize mirrors Y against the view height and
   * fillFrameRect swaps the top and bottom edges.
   */
  private boolean flipY = true;
  private final TransformHolder[] parts;
  private Polygon2D shader;
  private boolean cacheable;
  // bounds of all parts
  private final BoundingBox2 bounds;
  /**
   * Starts as a copy of the part bounds; only flips, resize and the copy constructor change it, so
   * the operations in applyTransform do not move it.
   */
  private final BoundingBox2 transform;
  private float viewWidth;
  private float viewHeight;
  private Grid texture;
  /**
   * Stays null until resize finds a texture whose wrap flag is 1.
   */
  private BoundingBox2 visibleRect;
  /**
   * Built lazily by getMeshes and left null by the copy constructor, so each copy rebuilds its
   * own.
   */
  private Shape2D[] meshCache;

  @Override
  public BoundingVolume[] getChildren() {
    return getMeshes();
  }

  /**
   * Copies parts, shader, bounds, transform, stretch, view size, texture and visible rect; the
   * translation and mesh cache are not copied.
   */
  protected AnimatedSprite(AnimatedSprite i) {
    super(i);
    this.parts = (TransformHolder[]) ObjectArrayUtil.copyAll(i.parts, new TransformHolder[i.parts.length]);
    this.shader = (Polygon2D) BoundingVolume.copyOf(i.shader);
    this.cacheable = i.cacheable;
    this.bounds = BoundingBox2.copyOf(i.bounds);
    this.stretchX = i.stretchX;
    this.stretchY = i.stretchY;
    this.transform = BoundingBox2.copyOf(i.transform);
    this.viewWidth = i.viewWidth;
    this.viewHeight = i.viewHeight;
    this.texture = (Grid) ObjectArrayUtil.copy(i.texture);
    this.visibleRect = BoundingBox2.copyOf(i.visibleRect);
  }

  public AnimatedSprite(TransformHolder[] parts) {
    this.parts = parts;
    this.bounds = new BoundingBox2();
    // The box is reset before appendTransforms grows it over every part; the transform rectangle
    // then starts as a copy of the result.
    bounds.begin();
    TransformHolder.appendTransforms(bounds, this.parts);
    transform = new BoundingBox2(bounds);
    cacheable = true;
  }

  /**
   * Runs the copy constructor first so the uniform scale by f changes only the new sprite.
   */
  protected AnimatedSprite(AnimatedSprite i, float f) {
    this(i);
    TransformUniformScale scale = new TransformUniformScale();
    scale.setUniformScale(f);
    applyTransform(scale);
  }

  @Override
  public Object copy() {
    return new AnimatedSprite(this);
  }

  /**
   * The argument goes to the scaling constructor, so the copy is scaled uniformly by that value.
   */
  public AnimatedSprite withRotation(float degrees) {
    return new AnimatedSprite(this, degrees);
  }

  /**
   * Returns a fitted copy when anyScaling is set or GeometryUtil.fitInto accepts the bounds for
   * the target; otherwise it returns this instance itself, so callers cannot assume a new object.
   */
  public AnimatedSprite transformedCopy(BoundingBox2 to, boolean anyScaling) {
    if (anyScaling || GeometryUtil.fitInto(getBounds(), to)) {
      AnimatedSprite copy = (AnimatedSprite) copy();
      copy.fitToRect(to);
      return copy;
    } else {
      return this;
    }

  }

  public void setTexture(Grid texture) {
    this.texture = texture;
  }

  public Grid getTexture() {
    return texture;
  }

  final public TransformHolder getPart(int i) {
    return parts[i];
  }

  @Override
  final public int getChildCount() {
    return parts.length;
  }

  @Override
  final public BoundingVolume getChildAt(int i) {
    return getPart(i).getOrigin();
  }

  final public BoundingBox2 getBounds() {
    return bounds;
  }

  /**
   * Builds a new flat 3D box from the 2D bounds on every call.
   */
  @Override
  public BoundingBox getRootGroup() {
    BoundingBox box = new BoundingBox();
    box.setFromRectFlat(getBounds());
    return box;
  }

  /**
   * The cache is filled once with each part's origin; any polygons among them are clipped at that
   * moment and the array is never rebuilt later.
   */
  final public Shape2D[] getMeshes() {
    if (meshCache == null) {
      int len = parts.length;
      meshCache = new Shape2D[len];
      for (int i = 0; i < len; i++) {
        meshCache[i] = parts[i].getOrigin();
      }
      Polygon2D[] debugPolys = Polygon2D.filterPolygons(meshCache);
      if (debugPolys != null) {
        Polygon2D.clipAll(debugPolys);
      }
    }
    return meshCache;
  }

  /**
   * Moves the bounds centre to the origin, so bounds (10,20)-(30,60) with centre (20,40) become
   * (-10,-20)-(10,20).
   */
  public void centerPivot() {
    BoundingBox2 bounds = getBounds();
    Translation translate = new Translation();
    translate.setPosition(-bounds.getCenterX(), -bounds.getCenterY(), 0);
    applyTransform(translate);
    // The texture is read after applyTransform, so it is the grid that operation may already have
    // replaced.
    Grid texture = getTexture();

    // The texture must be set before this call. Its anchor moves to the middle of the cell.
    setTexture(texture.offset(texture.getCellWidth() / 2, texture.getCellHeight() / 2));
  }

  /**
   * Moves and scales all parts so that the current bounds fill <code>target</code>.
   * @param target
   */
  public void fitToRect(BoundingBox2 target) {
    BoundingBox2 src = getBounds();
    Matrix4 matrix = new Matrix4();
    matrix.setPosition(-src.minX, -src.minY, 0);
    // Per-axis factors are the ratio of target size to source size, so widths 20 and 100 give 5; a
    // source of zero width or height divides by zero and yields an infinite or NaN factor.
    matrix.scaleVector(1, target.getWidth() / src.getWidth(), target.getHeight() / src.getHeight(), 1);
    matrix.translateVector(1, target.minX, target.minY, 0);
    applyTransform(matrix);
  }

  /**
   * Applies the operation to every part, the shader, the bounds, the visible
   * rect and the translation and stretch values.
   *
   * @param operation
   */
  public void applyTransform(Transform operation) {
    // Parts are updated before the bounds, and the bounds are normalized again after each
    // transform.
    for (int i = 0; i < parts.length; i++) {
      parts[i].apply(operation);
    }
    if (shader != null) {
      shader.transform(operation);
    }
    bounds.transform(operation);
    bounds.normalize();
    if (visibleRect != null) {
      visibleRect.transform(operation);
      visibleRect.normalize();
    }
    // The translation is handled as a single point, so it follows the operation just like the
    // geometry.
    scratch[0] = translateX;
    scratch[1] = translateY;
    operation.offsetVertices2D(scratch, 0, 1, 1, 2);
    translateX = scratch[0];
    translateY = scratch[1];
    stretchX *= operation.getScale(0);
    stretchY *= operation.getScale(1);
    // When component 0 is set, the transform rectangle is flipped on axis 0 and the texture moves
    // by one cell.
    if (operation.isComponentSet(0)) {
      transform.flip(0);
      if (texture != null) {
        this.texture = texture.offsetByCell();
      }
    }
  }

  final public void setTranslation(float tx, float ty) {
    this.translateX = tx;
    this.translateY = ty;
  }

  final public float getTranslateX() {
    return translateX;
  }

  final public float getTranslateY() {
    return translateY;
  }

  final public BoundingBox2 getTransform() {
    return transform;
  }

  final public BoundingBox2 getVisibleRect() {
    return visibleRect;
  }

  /**
   * Uses exact float comparison, so any nonzero value, however small, counts as a translation.
   */
  final public boolean hasTranslation() {
    return translateX != 0f || translateY != 0f;
  }

  /**
   * Each call translates, mirrors and scales the same transform box again, so repeated calls add
   * up instead of starting fresh.
   */
  final public void resize(float w, float h) {
    viewWidth = w;
    viewHeight = h;
    float tx = translateX * w;
    float ty = translateY * h;
    for (int i = 0; i < parts.length; i++) {
      parts[i].applyView(w, h, tx, ty);
    }
    if (texture != null && texture.getWrapFlag() == 1) {
      float minX = texture.getMinX(0) - tx;
      float minY = texture.getMinY(0) - ty;
      visibleRect = new BoundingBox2(minX, minY, 
              texture.cellWidth + minX, texture.cellHeight + minY);
      // Mirrors within height h after shifting by twice ty: with h 100, ty 10 and Y 5..25, this
      // gives maxY 100-(5+20)=75 and minY 100-(25+20)=55.
      if (flipY) {
        float my = visibleRect.maxY;
        float doubleTy = 2 * ty;
        float newMaxY = h - (visibleRect.minY + doubleTy);
        float newMinY = h - (my + doubleTy);
        visibleRect.minY = newMinY;
        visibleRect.maxY = newMaxY;
      }
      // The view size is cast to int here, so fractional parts are dropped.
      texture = new Grid(texture, (int) w, (int) h);
    }
    transform.translate(tx, ty, 0);
    // Each Y edge becomes h minus itself without being normalized, so minY 10 and maxY 30 with h
    // 100 become 90 and 70.
    if (flipY) {
      transform.minY = h - transform.minY;
      transform.maxY = h - transform.maxY;
    }
    // A width or height of zero gives an infinite scale factor.
    transform.scale(1 / w, 1 / h);
  }

  /**
   * Fills <code>out</code> with the rectangle of the texture cell at the
   * given index, with the vertical edges swapped when flipped.
   */
  final public void fillFrameRect(int ix, BoundingBox2 out) {
    // The texture must be set; when flipped, the bottom edge is passed where the top edge goes
    // otherwise.
    if (flipY) {
      out.set(texture.getX(ix), texture.getBottom(ix), texture.getRight(ix), texture.getY(ix));
    } else {
      out.set(texture.getX(ix), texture.getY(ix), texture.getRight(ix), texture.getBottom(ix));
    }
  }
}
