package com.nornetor.scene.mesh;

import com.nornetor.d.game.GameSession;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.OrientedBox;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;

/**
 * A scene node that views its scene through a camera node held as its first
 * child.
 */
public class CameraView extends SceneNode {
	/**
	 * The four corners read from the 2D filter in applyFilterTo.
	 */
	private final static int[] CORNER_INDEXES = {
		0, 1, 2, 3
	};

	/**
	 * Holds moves queued by updatePending. onKindSet applies the total once and then zeroes it.
	 */
	private Vector3 pendingOffset = new Vector3();
	private final EntityScene scene;

	public CameraView(BaseScene model, int mode, int attribs,
				EntityScene scene) {
		super(model, mode, attribs);
		this.scene = scene;
		initChildrenWithFlag(1, false);
	}

	@Override
	public final EntityScene getRoot() {
		return scene;
	}
	public final GameSession getWorld() {
		return (GameSession) scene;
	}
	/**
	 * Attaches the camera node this view looks through.
	 */
	public void attachCamera(CameraNode camera) {
		setChild(0, camera);
	}

	public final CameraNode getCamera() {
		// Casts child 0, so anything other than a CameraNode there throws ClassCastException.
		return (CameraNode) getChild(0);
	}

	/**
	 * @return The parent of the given camera if it is a camera view, or null.
	 */
	public static CameraView fromCamera(CameraNode cameraNode) {
		final SceneNode parent = cameraNode.getParent();
		if (parent instanceof CameraView) {
			return (CameraView) parent;
		}
		return null;
	}
	@Override
	protected void onKindSet(int mode) {
		super.onKindSet(mode);
		if (!pendingOffset.isZero()) {
			translate(pendingOffset.x, pendingOffset.y, pendingOffset.z);
			pendingOffset.setZero();
		}
	}
	protected void applyMatrix(Vector3 vector) {
		// A pooled copy lets onDraw change the position without touching the caller's vector. Each
		// obtain here is matched by one release.
		Vector3 test = Vector3.obtain();
		test.set(vector);
		onDraw(test);
		applyTransform(test);
		Vector3.release();
	}
	/**
	 * Applies the given position to this node's transform.
	 */
	protected void applyTransform(Vector3 position) {
		getValidTransform().setPositionVector(position);
	}
	/**
	 * Offsets the position of this node and applies it.
	 */
	protected void translateAndApply(float x, float y, float z) {
		Vector3 t = Vector3.obtain();
		// Reads the position from getTransform, but applyTransform writes through
		// getValidTransform.
		getTransform().getVector(t);
		t.add(x, y, z);
		applyMatrix(t);
		Vector3.release();
	}
	/**
	 * Moves this camera by a given delta to view something at that position.
	 */
	protected void translate(float dx, float dy, float dz) {
		translateAndApply(dx, dy, dz);
	}

	/**
	 * Moves the view at once when the scene allows it; otherwise keeps the
	 * offset until the kind is set, unless the state is 103.
	 */
	public void updatePending(float dx, float dy, float dz) {
		EntityScene scene = getRoot();
		// With observers present but nothing active, the move is dropped rather than queued.
		if (scene.hasObservers()) {
			if (scene.hasActive()) {
				translate(dx, dy, dz);
			}
		} else if (getState() != 103) {
			pendingOffset.add(dx, dy, dz);
		}
	}
	/**
	 * Moves the view along the camera's axes.
	 */
	public void translateBy(float dx, float dy, float dz) {
		Vector3 t = Vector3.obtain();
		applyShift(dx, dy, dz, t, 0, false);
		updatePending(t.x, t.y, t.z);
		Vector3.release();
	}
	public void applyShift(float dx, float dy, float dz, Vector3 first, int model, boolean in) {
		Matrix4 test = (Matrix4) getCamera().getWorldTransform();
		// A zero delta skips its axis: getAxes receives null for it, and nothing is added.
		Vector3 v0 = (dx == 0 ? null : Vector3.obtain());
		Vector3 v1 = (dy == 0 ? null : Vector3.obtain());
		Vector3 v2 = (dz == 0 ? null : Vector3.obtain());
		test.getAxes(v0, v1, v2, 0, true);

		// model 0 makes the result a pure offset. Any other value starts from the camera's world
		// position.
		if (model == 0) {
			first.setZero();
		} else {
			test.getVector(first);
		}
		if (v2 != null) {
			// dz is negated, so a positive dz moves against the camera's z axis.
			first.addScaled(v2, -dz);
			Vector3.release();
		}
		if (v1 != null) {
			first.addScaled(v1, dy);
			Vector3.release();
		}
		if (v0 != null) {
			first.addScaled(v0, dx);
			Vector3.release();
		}
	}
	public void applyCameraShift(Vector3 shift, Vector3 worldPosition) {
		CameraNode cn = getCamera();
		// shift is a screen fraction with 0.5 as the centre. For example, (1, 0.5) gives dx =
		// widthFactor(0.5, dd) and dy = 0.
		float dd = getLabels() - getOrigin();
		float dx = cn.widthFactor(shift.x - 0.5f, dd);
		float dy = cn.heightFactor(-(shift.y - 0.5f), dd);
		applyShift(dx, dy, dd, worldPosition, 1, false);
	}
	public void applyFilterTo(BoundingBox2 filter, BoundingBox box) {
		Vector3 vec0 = Vector3.obtain();
		Vector3 vec1 = Vector3.obtain();

		// Restarts the box, then grows it by each corner mapped to a world position.
		box.begin();
		for (int i = 0; i < CORNER_INDEXES.length; i++) {
			filter.getPoint(CORNER_INDEXES[i], vec0);
			applyCameraShift(vec0, vec1);
			box.addVector(vec1);
		}
		Vector3.releaseAll(2);
	}
	public BoundingVolume setEntry(BoundingBox2 region) {
		final CameraNode cam = getCamera();
		// The box is obtained from the pool and is not released here. Trimming happens in camera
		// space, before the world transform is applied.
		final OrientedBox hit = OrientedBox.obtain();
		cam.onServiceEvent(hit);
		hit.trimTo(region);
		hit.transform(cam.getWorldTransform());
		return hit;
	}
	public float getCameraOriginX() {
		return getCamera().getDepth();
	}
	public float getCameraOffset() {
		return getCamera().getLabels();
	}

	/**
	 * Gets the distance of the given node's position along the camera's
	 * view axis.
	 */
	public float distanceTo(SceneNode source) {
		Matrix4 cm = (Matrix4) getCamera().getWorldTransform();
		
		Vector3 zNormal = Vector3.obtain();
		cm.getAxes(null, null, zNormal, 0, true);
		// Passing this view uses the camera's own transform. The result is a dot product with the
		// camera's z axis, so it can be negative.
		final Transform tx = source != this ? source.getWorldTransform() : cm;
		final Vector3 ov = Vector3.obtain();
		tx.getVector(ov);
		float lb = ov.dot(zNormal);
		Vector3.releaseAll(2);
		return lb;
	}
	public float getLabels() {
		return distanceTo(this);
	}
	public float getExtent() {
		// getOrigin returns 0 here, so this equals the camera depth unless a subclass overrides
		// getOrigin.
		return getCameraOriginX() - getOrigin();
	}
	public float getRange() {
		return getLabels() - getOrigin();
	}
	/**
	 * Called from {@link #applyMatrix(Vector3)} before the position is applied.
	 */
	protected void onDraw(Vector3 worldPosition) {
	}
	/**
	 * Hook for subclasses.
	 */
	public void onPrepare(Vector3 position) {
	}
	/**
	 * Moves the camera
	 */
	public void moveBy(Vector3 offset, float distance) {
		// UNIT_Y cannot serve as the reference axis when offset is exactly UNIT_Y or NEG_UNIT_Y,
		// so NEG_UNIT_Z replaces it. A nearly parallel offset still gets UNIT_Y.
		Vector3 rightAngle = !Vector3.NEG_UNIT_Y.equals(offset) && !Vector3.UNIT_Y.equals(offset)
			? Vector3.UNIT_Y : Vector3.NEG_UNIT_Z;
		Vector3 position = Vector3.obtainCopy(offset);
		final Transform lt = getTransform();
		// Places the view at -distance along offset. For example, (0, 0, 1) with distance 5 gives
		// (0, 0, -5).
		position.scale(-distance);
		lt.setPositionVector(position);
		getValidTransform().computeBounds(offset, rightAngle);
		Vector3.release();
	}
	/**
	 * Gets the origin of this camera view.
	 */
	public float getOrigin() {
		return 0;
	}

}
