/*
 * Turns a drag on one of its corner handles into a resize of the title scene node, while a drag on
 * the node itself stays a LayoutNode move. consume passes the handle kind, or -2 for the node, to
 * applyState. commitState then splits the movement per axis, builds and optionally proportions the
 * new bounds, and applies them. It also re-lays the handles through onAction and reports scale
 * changes to the render listener.
 */
package com.nornetor.d.al.layout;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.GeometryUtil;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.input.event.GestureEvent;
import com.nornetor.input.event.Pointer;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.scene.NodeUtils;

/**
 * Adds resize event dispatch to layout nodes for resize by handle.
 */
public class EdgeResizeNode extends LayoutNode {
	/**
	 * Handle kinds 0 to 7, one per corner; onAction places only children with these kinds.
	 */
	private static final int [] defaultAxes
										= {0, 1, 2, 3, 4, 5, 6, 7};
	private static final int [] cornerAxes
										= {0, 1, 2, 3, 4, 5, 6, 7};
	/**
	 * Shared by all instances as scratch for commitState, so those calls must not overlap.
	 */
	private static final int [] axisScratch = new int [3];

	private boolean customBoundsSet;

	/**
	 * Bounds the handles were last laid out for; render re-lays them only when the bounds differ
	 * from these.
	 */
	private BoundingBox baseBounds
										= new BoundingBox();
	/**
	 * Pointer kind of the last resize, or -1; that pointer no longer falls back to the plain move
	 * in commitState.
	 */
	private int lastHandle = -1;

	/**
	 * Minimum unioned into every resized box; when customBoundsSet is true it also sets the
	 * proportions kept during a resize.
	 */
	private BoundingBox customBounds;

	public EdgeResizeNode(BaseScene stage, int kind) {
		super(stage, kind);

		addHandles(defaultAxes);

		if (kind == 4)
			addHandles(cornerAxes);
		}

	public EdgeResizeNode(EdgeResizeNode other) {
		super(other);
		baseBounds.set(other.baseBounds);
		customBounds = BoundingBox.copyOf(other.customBounds);
		customBoundsSet = other.customBoundsSet;
	}

	@Override
	public Object copy() {
		return new EdgeResizeNode(this);
	}

	@Override
	public void setParent(SceneNode parent) {
		super.setParent(parent);

		int n = getChildCount();

		for (int i = 0; i < n; i++) {
			Node node = (Node)getChild(i);
			node.setParent(this);
			node.setFlagState(false);
		}
	}

	/**
	 * Each handle gets its entry as kind and this node as listener, so its events reach consume
	 * with the handle as caller.
	 */
	protected void addHandles(int [] axesList) {
		final BaseScene stage = getStage();

		for (int i = 0; i < axesList.length; i++) {
			final Node node =
					(Node)stage.newObjectNoData(10, 5);
			node.setKind(axesList[i]);
			node.setListener(this);
			node.setLayer(944);
			addChild(node);
		}
	}

	public void setCustomBounds(BoundingBox value,
								boolean required) {
		if (customBounds == null)
			customBounds = new BoundingBox();
		customBounds.set(value);
		customBoundsSet = required;
	}

	// --------------------------------------------------------------------

	/** Updates handles. */
	@Override
	protected void onAction(BoundingBox bounds) {
		// Each handle box spans 20% of the bounds per axis at the corner given by its kind; for x
		// from 0 to 10, insetX is 2, so left handles cover 0 to 2 and right ones 8 to 10.
		BoundingBox box = BoundingBox.obtain();
		float insetX = bounds.getWidth() * .2f,
				insetY = bounds.getHeight() * .2f,
				insetZ = bounds.getDepth() * .2f;
		int n = getChildCount();

		for (int i = 0; i < n; i++) {
			Node handle = (Node)getChild(i);

			switch (handle.getKind()) {
				case 0: {		// left, bottom, back
					box.set(bounds.minX, bounds.minY, bounds.minZ,
							bounds.minX + insetX,
							bounds.minY + insetY,
							bounds.minZ + insetZ);
					}
					break;
				case 1: {		// right, bottom, back
					box.set(bounds.maxX - insetX,
							bounds.minY,
							bounds.minZ,
							bounds.maxX,
							bounds.minY + insetY,
							bounds.minZ + insetZ);
					}
					break;
				case 2: {		// left, top, back
					box.set(bounds.minX,
							bounds.maxY - insetY,
							bounds.minZ,
							bounds.minX + insetX,
							bounds.maxY,
							bounds.minZ + insetZ);
					}
					break;
				case 3: {		// right, top, back
					box.set(bounds.maxX - insetX,
							bounds.maxY - insetY,
							bounds.minZ,
							bounds.maxX,
							bounds.maxY,
							bounds.minZ + insetZ);
					}
					break;

				case 4: {		// left, bottom, front
					box.set(bounds.minX,
							bounds.minY,
							bounds.maxZ - insetZ,
							bounds.minX + insetX,
							bounds.minY + insetY,
							bounds.maxZ);
					}
					break;
				case 5: {		// right, bottom, front
					box.set(bounds.maxX - insetX,
							bounds.minY,
							bounds.maxZ - insetZ,
							bounds.maxX,
							bounds.minY + insetY,
							bounds.maxZ);
					}
					break;
				case 6: {		// left, top, front
					box.set(bounds.minX,
							bounds.maxY - insetY,
							bounds.maxZ - insetZ,
							bounds.minX + insetX,
							bounds.maxY,
							bounds.maxZ);
					}
					break;
				case 7: {		// right, top, front
					box.set(bounds.maxX - insetX,
							bounds.maxY - insetY,
							bounds.maxZ - insetZ,
							bounds.maxX,
							bounds.maxY,
							bounds.maxZ);
					}
					break;

				default:
					handle = null;
				}

			if (handle != null)
				handle.setBounds(box);
			}

		BoundingBox.clearPool();
		baseBounds.set(bounds);
	}

	@Override
	public void render(final Ray3D ray,
						 final PooledValue value) {
		BoundingBox bb = getBounds();
		// Handles are re-laid before drawing only when the flag is set and the bounds have
		// changed.
		if (hasFlag(2097152)
				&& !bb.isSame(baseBounds))
			onAction(bb);

		super.render(ray, value);
	}

	/**
	 * Sets children enabled flag as necessary.
	 */
	@Override
	public void reapplyState(int state) {
		super.reapplyState(state);

		if ((state & 2) == 0)
			NodeUtils.setEnabledAll(getChildList(),
									(state & 1) != 0);
	}

	@Override
	public void consume(Poolable event, Node caller) {
		super.consume(event, caller);
		// Events already pooled, or whose index has no bit of 0x1bf0, are left to the LayoutNode
		// handling.
		if (event.pooled)
			return;

		if ((event.index & 0x1bf0) == 0)
			return;

		Pointer pointer = ((GestureEvent)event).getPointer();

		if ((event.index & 0xb0) != 0) {
			if (event.index == 128
					&& hasFlag(2097152)
					&& setBehavior(pointer)) {
				// -2 marks the node itself, which commitState treats as a move; a handle made by
				// addHandles passes its kind 0 to 7.
				int code =
						caller
							== this ?
									-2
									: caller
												.getKind();
				applyState(pointer, code);
				}
			event.setData(caller);
			}
	}

	@Override
	protected void commitState(Pointer p,
							   int alteredIndex,
							   Vector3 ptPixels) {
		SceneNode entity = getTitle();
		int id = p.getKind();

		// Resizes only when the entity has the flag word and a handle is dragged by a pointer that
		// did not last move the node; otherwise a pointer that did not last resize falls back to
		// the LayoutNode move.
		if (entity.hasFlagWord(2, 16384)
				&& alteredIndex != -2
				&& id != getLastState()) {
			Transform work = entity.getTransform();

			// Apply the inverted transform to the point
			Vector3 moved = Vector3.obtain();
			Transform temp = work.obtain(1);
			temp.concat(work);
			temp.negate();
			moved.set(ptPixels);
			temp.addVector(moved, 0);
			work.release(1);

			BoundingBox startBounds =
					BoundingBox.obtainCopy(entity.getBounds());
			BoundingBox tempBounds =
					BoundingBox.obtain();
			tempBounds.set(startBounds);

			int [] froozen = axisScratch;
			float f;
			Vector3 delta = Vector3.obtain();
			delta.setZero();

			// split the movement per axis
			for (int i = 0; i < 3; i++) {
				// Class 1 leaves an axis alone; otherwise half the movement goes to delta, negated
				// for class 0, and moved keeps the other half as a centre shift. Example: x
				// movement 4 with class 2 gives delta 2, growing each side by 2 and shifting by 2,
				// so min stays and max moves 4; class 0 shrinks each side by 2, so min moves 4 and
				// max stays.
				froozen[i] =
							GeometryUtil.classify(i, alteredIndex);
				if (froozen[i] != 1) {
					f = 0.5f * moved.getComponent(i);
					moved.setComponent(i, f);
					if (froozen[i] == 0)
						f = -f;
					delta.setComponent(i, f);
					}
				}

			if (!delta.isZero()) {
				// grow or shrink the bounds by the delta
				for (int i = 0; i < 3; i++) {
					f = delta.getComponent(i);
					tempBounds.setMin(i,
							tempBounds.getMin(i) - f);
					tempBounds.setMax(i,
							tempBounds.getMax(i) + f);
					}

				BoundingBox refBounds = null;
				BoundingBox custom =
				customBounds;
				// Custom bounds set a minimum and, when customBoundsSet is true, the proportion
				// reference; otherwise startBounds is the reference if the pointer owner has all
				// the flags, and with neither the axes stay independent.
				if (custom != null) {
					tempBounds.union(custom);
					if (customBoundsSet)
						refBounds = customBounds;
				}

				if (refBounds == null
						&& p.getOwner()
							.hasAllFlags(-2147483645))
					refBounds = startBounds;

				if (refBounds != null) {
					// The axis where moved is largest keeps its requested size and the others
					// follow the reference ratio: a 10 by 5 reference gives ratio 2, so a new x of
					// 14 makes y 7, and against a start y of 5 moved.y becomes -1 for class 0 or 1
					// for class 2.
					int fixed = moved.dominantAxis();

					// maintain realtive size of parts that
					// are not directly user defined.
					for (int i = 0; i < 3; i++)
						if (i != fixed) {
							float ratio =
									refBounds
										.getSize(fixed)
										/ refBounds.getSize(i);
							float size =
									tempBounds.getSize(fixed)
										/ ratio;
							float change = size
									- startBounds.getSize(i);

							// update for movement
							if (froozen[i] == 0)
								moved.setComponent(i, -change
										/ 2f);
							else if (froozen[i] == 2)
								moved.setComponent(i, change
										/ 2f);

							tempBounds.inflateAxis(i, size);
							}
					}

				if (tempBounds.outcode() == 0) {
					NodeUtils.dispatchToTree(entity, 2, 1);

					// Update the handles
					onAction(tempBounds);

					// bounds may be changed, so we have to make
					// sure moved matches requested bounds
					entity.setBounds(tempBounds);
					// Axes where the entity ended with a different size lose their shift and take
					// the entity's extent, so the scale reported below matches the applied bounds.
					final BoundingBox bb = entity.getBounds();
					for (int i = 0; i < 3; i++) {
						float a = bb.getSize(i),
								b = tempBounds.getSize(i);
						if (b != a) {
							moved.setComponent(i, 0);
							tempBounds.setMin(i, bb.getMin(i));
							tempBounds.setMax(i, bb.getMax(i));
						}
					}
				}
			}

			Vector3.release();

			if (!moved.isZero()) {
				RenderListener listener = getListener();
				if (listener != null) {
					Vector3 scale = Vector3.obtain();
					Vector3 scale1 = Vector3.obtain();
					final Vector3 pivotPt = Vector3.obtain();

					scale.setZero();
					scale1.setZero();

					// Calculate scale change.
					for (int i = 0; i < 3; i++) {
						// For example 12 over 10 minus 1 puts 0.2 in the growth vector and 8 over
						// 10 puts -0.2 in the shrink vector; each non-zero vector is reported in
						// its own call.
						float relativeChange =
								tempBounds.getSize(i)
									/ startBounds.getSize(i)
									-1;

						if (relativeChange > 0)
							scale.setComponent(i, relativeChange);
						else if (relativeChange < 0)
							scale1.setComponent(i, relativeChange);
					}

					// Both changes pivot on the start-bounds corner that permuteCode picks from
					// the handle code.
					startBounds.getCorner(
							GeometryUtil.permuteCode(
								alteredIndex),
							pivotPt);

					if (!scale.isZero())
						listener.layerChanged(entity, pivotPt, scale,
											true);
					if (!scale1.isZero())
						listener.layerChanged(entity, pivotPt, scale1,
											false);

					Vector3.releaseAll(3);
					}

				Vector3 pos = Vector3.obtain();

				pos.set(moved);
				work.addVector(pos, 0);
				entity.getValidTransform()
						.setPositionAt(1, pos);

				Vector3.release();
				}

			Vector3.release();

			BoundingBox.ensureCapacity(2);

			// Later commits by this pointer now never fall back to the plain move.
			lastHandle = p.getKind();
			}
		else if (id != getLastHandle())
			super.commitState(p, alteredIndex, ptPixels);
		}

	protected final int getLastHandle() {
		return lastHandle;
	}
	}
