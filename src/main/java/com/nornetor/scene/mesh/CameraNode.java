/*
 * Camera node that builds its matrix lazily from stored angle, height, depth and offset values,
 * and derives pick rays and a cached frustum box from it. Setters store values, pick a mode and
 * call markDirty, which raises flags in word 7. getTitle rebuilds the matrix only while flag 1 is
 * set, getProjectionMatrix refreshes its negated copy on flag 2, and getFrustum refills the cached
 * box on flag 4. Mode 1 uses setOrtho, mode 2 setPerspective and mode 3 a frustum builder. The
 * static scratch arrays are shared by all instances.
 */
package com.nornetor.scene.mesh;

import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.HasAspectRatio;
import com.nornetor.bounds.OrientedBox;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.q.vecmath.Vector4;

/**
 * A node that sets a given projection matrix.
 */
public class CameraNode extends SceneNode implements HasAspectRatio {
	private final static TransformSRT DEFAULT_SRT = new Matrix4();
	/**
	 * Scratch homogeneous points filled and overwritten by each pickRay call.
	 */
	private final static float[] nearPoint = Vector4.create();
	private final static float[] farPoint = Vector4.create();
	private static final float[] floatBuffer = new float[20];
	/**
	 * Cached view frustum, rebuilt when flag 4 of word 7 is set. Null while
	 * caching is disabled.
	 */
	private OrientedBox frustumCache;
	/**
	 * zoomY and zoomX hold the separation and focal arguments passed last to the mode 3 matrix
	 * builders.
	 */
	private float zoomY;
	private float zoomX;
	private Matrix4 modelMatrix = new Matrix4();
	/**
	 * The camera's projection matrix, inverted.
	 */
	private Matrix4 projMatrix = new Matrix4();
	/**
	 * Selects how {@link #getTitle()} builds the projection matrix.
	 */
	protected int mode = 0;
	private final FovAngles fov = new FovAngles();
	private float height;
	private float depth;
	private float offset;
	/**
	 * Kept in step with angle and height by setAngle; extentAtFar passes it to extentForDistance
	 * in place of an angle.
	 */
	private float tanHalfFov;
	private float angle;

	public CameraNode(CameraNode copyFrom) {
		super(copyFrom);
		this.mode = copyFrom.mode;
		
		height = copyFrom.height;
		depth = copyFrom.depth;
		offset = copyFrom.offset;
		tanHalfFov = copyFrom.tanHalfFov;
		angle = copyFrom.angle;
		zoomX = copyFrom.zoomX;
		zoomY = copyFrom.zoomY;
		fov.copyFrom(copyFrom.fov);
		// A cache box is made for the copy only when the source had one.
		setCached(copyFrom.frustumCache != null);
		
		modelMatrix.concat((Transform) copyFrom.modelMatrix);
		projMatrix.concat((Transform) copyFrom.projMatrix);
	}

	protected CameraNode(RenderFactory allocator, int mode) {
		super(allocator, 402, mode);
		// A new camera starts with flag 4 in word 2 and flag 64 in word 7; setCached(true) then
		// creates the box and requests its first fill.
		addFlagsAt(2, 4);
		addFlagsAt(7, 64);
		setCached(true);
	}
	protected CameraNode(RenderFactory allocator) {
		this(allocator, 0);
	}

	@Override
	public Object copy() {
		return new CameraNode(this);
	}

	public final Matrix4 getTitle() {
		// Repeated calls return the same matrix until markDirty raises flag 1 again; a mode
		// outside 1 to 3, such as the default 0, leaves the matrix unchanged but still clears the
		// flag.
		if (hasFlagWord(7, 1)) {
			switch (mode) {
			case 1:
				modelMatrix.setOrtho(angle, height, depth, offset);
				break;
			case 2:
				modelMatrix.setPerspective(angle, height, depth, offset);
				break;
			case 3:
				// A nonzero left plus right span selects the four explicit angles; all-zero
				// FovAngles fall back to the angle and height builder.
				if (fov.getHorizontalSpan() != 0) {
					modelMatrix.setFrustumFov(
						fov.left, fov.right, fov.top, fov.bottom, depth, offset, zoomX, zoomY
					);
				} else {
					modelMatrix.setPerspectiveFov(angle, height, depth, offset, zoomX, zoomY);
				}
				break;
			}
			removeFlagsAt(7, 1);
		}
		return modelMatrix;
	}
	public final TransformSRT getProjectionMatrix() {
		// getTitle runs first so the negated copy is made from the current matrix.
		final Matrix4 modelMatrix = getTitle();
		if (hasFlagWord(7, 2)) {
			projMatrix.copyFrom(modelMatrix);
			projMatrix.negate();
			removeFlagsAt(7, 2);
		}
		return projMatrix;
	}
	public void setOrthographic(float fov, float height, float depth, float offset) {
		setAngle(fov, height);
		setDepth(depth);
		setOffset(offset);
		mode = 2;
		// Passing 7 raises flags 1, 2 and 4 together, so the matrix, its negated copy and the
		// frustum box are all rebuilt on their next access.
		markDirty(7);
	}
	public void setFrustumWithDepth(float fovY, float aspect, float depth, float offset,
					float separation, float focalPoint) {
		setAngle(fovY, aspect);
		setDepth(depth);
		setOffset(offset);
		zoomX = separation;
		zoomY = focalPoint;
		mode = 3;
		markDirty(7);
	}
	public void setFovFrustum(FovAngles fov, float aspect, float depth, float offset,
			float separation, float focalPoint) {
		setAngle(fov.getVerticalSpan(), aspect);
		setFov(fov);
		setDepth(depth);
		setOffset(offset);
		zoomX = separation;
		zoomY = focalPoint;
		mode = 3;
		markDirty(7);
	}
	public void setPerspective(float originX, float originY, float width, float height, 
					float angle, float dz, float depth, float offset) {
		// Float.MAX_VALUE asks for the angle to be derived from the viewport as 2·atan2(height/2,
		// dz); for example height 2 at dz 1 gives 2·atan2(1, 1) = π/2.
		if (angle == Float.MAX_VALUE) {
			setAngle(2 * (float) MathUtil.atan2(height / 2, dz), width/height);
			
		} else {
			setAngle(angle, width / height);
		}
		setDepth(depth);
		setOffset(offset);
		mode = 2;
		applyFlip(originX, originY, width, height, dz);
		markDirty(7);
	}
	private void applyFlip(float originX, float originY, float width, float height, float dz) {
		final Transform wTx = getValidTransform();
		wTx.push();
		// Pushes the transform, gives slot 1 the value π with axis (1, 0, 0), then moves slot 1 to
		// the viewport centre at -dz.
		wTx.setVector4(1, 3.1415927F, 1, 0, 0);
		// For example origin (0, 0) and size 800×600 give the centre (400, 300).
		float dx = (originX + width / 2);
		float dy = (originY + height / 2);
		wTx.translateVector(1, dx, dy, -dz);
	}
	protected void markDirty(int types) {
		addFlagsAt(7, types);
		addFlags(2);
	}
	@Override
	protected int defaultWordCount() {
		return 8;
	}

	@Override
	public boolean sample(int property, float[] values) {
		final boolean handled = super.sample(property, values);
		if (!handled) {
			// Property 104 sets the offset, 105 the angle from degrees while keeping the current
			// height, and 108 the depth; each marks the matrix, its copy and the frustum dirty.
			if (property == 104) {
				setOffset(values[0]);
				markDirty(7);
				addFlags(2);
				return true;
			} else if (property == 105) {
				// degrees to radians
				setAngle(values[0] * 0.017453292F, height);
				markDirty(7);
				addFlags(2);
				return true;
			} else if (property == 108) {
				setDepth(values[0]);
				markDirty(7);
				addFlags(2);
				return true;
			}
		}
		return handled;
	}

	protected void setDepth(float depth) {
		this.depth = depth;
	}
	public final float getDepth() {
		return depth;
	}
	protected void setOffset(float offset) {
		this.offset = offset;
	}
	public final float getLabels() {
		return offset;
	}
	private void setAngle(float angle, float height) {
		this.angle = angle;
		this.height = height;
		tanHalfFov = MathUtil.halfTanTimes(angle, height);
	}
	public final float getAngle() {
		return angle;
	}

	private void setFov(FovAngles fov) {
		this.fov.copyFrom(fov);
	}
	@Override
	public final float getAspectRatio() {
		// The height field serves as the aspect ratio, so a height of zero makes the inverse
		// infinite.
		return height;
	}
	
	@Override
	public final float getInverseAspectRatio() {
		return 1f / height;
	}
	/**
	 * Returns the aspect ratio, halved while flag 8 of word 7 is set.
	 */
	protected float getHalfHeight() {
		// StereoCamera raises this flag on both eye cameras when stereo3DType is 4.
		if (hasFlagWord(7, 8)) {
			return height / 2f;
		}
		return height;
	}
	public final float getOriginX() {
		return getTitle().getScale(0);
	}

	public final float transformDepth(float depth) {
		return getTitle().getFrustumWidth(depth);
	}

	/**
	 * This transforms the given point in screen dimension into a 3D point
	 * stored in the given result.
	 */
	public final void writeScreenPoint(final float screenX, final float screenY,
					final float screenW, final float depth, final Vector3 result) {
		// The screen point is scaled by depth/screenW; for example x 100 at width 800 and depth 4
		// gives 0.5.
		final float s = depth / screenW;
		result.set(screenX * s, screenY * s, depth);
	}
	/**
	 * Calculates the distance from the camera at which the given extent
	 * fills the given field of view.
	 */
	public static float distanceForExtent(final float extent, final float fovY) {
		// For example extent 2 with fovY π/2 gives 1 / tan(π/4) = 1.
		return (extent / 2f) / (float) Math.tan(fovY * 0.5f);
	}
	/**
	 * Calculates the extent covered by the given angle at the given distance
	 * from the camera.
	 */
	public static float extentForDistance(final float distance, final float angle) {
		// For example distance 1 at angle π/2 gives 2·tan(π/4) = 2.
		return distance * 2f * (float) Math.tan(angle * 0.5f);
	}
	
	/**
	 * Gets the extent at the given distance using the angle derived from the
	 * field of view and aspect ratio.
	 */
	public final float extentAtFar(float distance) {
		return extentForDistance(distance, tanHalfFov);
	}
	/**
	 * Gets the extent at the given distance using the instance field of view.
	 */
	public final float extentAtFov(float distance) {
		return extentForDistance(distance, angle);
	}

	public final float widthFactor(float unit, float distance) {
		// The unit is scaled by the extent at the stored depth, then by distance/depth; a depth of
		// zero makes the result infinite or NaN.
		return (unit * extentAtFar(depth) * distance) / depth;
	}

	public final float heightFactor(float height, float dist) {
		return (height * extentAtFov(depth) * dist) / depth;
	}
	/**
	 * @param worldMatrix The matrix containing the transform 
	 */
	public void pickRay(final float px, final float py, Transform worldMatrix, final Ray3D result) {
		// Both points share the converted screen position; z of -1 and +1 select the near and far
		// planes of normalized device space, and w of 1 makes them homogeneous.
		nearPoint[0] = LayoutUtil.toSignedUnit(px);
		nearPoint[1] = LayoutUtil.invertSignedUnit(py);
		nearPoint[2] = -1f;
		nearPoint[3] = 1f;
		farPoint[0] = LayoutUtil.toSignedUnit(px);
		farPoint[1] = LayoutUtil.invertSignedUnit(py);
		farPoint[2] = +1f;
		farPoint[3] = 1f;
		final TransformSRT title = getTitle();
		// offset/depth, or zero when depth is zero; only a ratio above 100000 shifts the far z by
		// matrix element 11.
		final float near = (depth != 0 ? offset / depth : 0);
		if (near > 100000) {
			farPoint[2] += title.getElement(11);
		}
		final TransformSRT projMatrix = getProjectionMatrix();
		// Both points pass through the negated matrix and are homogenized, so the ray starts at
		// the near point and its direction reaches the far point.
		projMatrix.offsetVertices(nearPoint, 0, 1, 4);
		projMatrix.offsetVertices(farPoint, 0, 1, 4);
		Vector4.homogenize(nearPoint);
		Vector4.homogenize(farPoint);
		float x = nearPoint[0];
		float y = nearPoint[1];
		float z = nearPoint[2];
		float vx = farPoint[0] - nearPoint[0];
		float vy = farPoint[1] - nearPoint[1];
		float vz = farPoint[2] - nearPoint[2];
		result.set(x, y, z, vx, vy, vz);
		// The world transform is applied only when one is given and pushCopy returns false.
		if (worldMatrix != null && !worldMatrix.pushCopy()) {
			result.transform(worldMatrix);
		}
	}

	/**
	 * If true, this box can be used for hit tests.
	 */
	public void setCached(boolean enable) {
		if (!enable) {
			// With caching off, getFrustum has no box to refill and returns null.
			frustumCache = null;
		} else {
			if (frustumCache == null) {
				frustumCache = new OrientedBox();
			}
			addFlagsAt(7, 4);
		}
	}

	public final OrientedBox getFrustum() {
		if (hasFlagWord(7, 4)) {
			// onServiceEvent may be overridden to fill the box; clearing flag 4 afterwards lets
			// later calls reuse it until markDirty runs again.
			onServiceEvent(frustumCache);
			removeFlagsAt(7, 4);
		}
		return frustumCache;
	}
	public void onServiceEvent(final OrientedBox box) {
		box.setOrientation(getOriginX(), 1f / height, depth, offset);
	}

	public void reset() {
	}
}
