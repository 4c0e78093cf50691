package com.nornetor.actor;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

/**
 * This class draws a meter into space using methods supplied by {@link Camera}
 */
public class MeterNode extends AnimatedNode
{
	public MeterNode(GameEntityFactory factory, int drawId, int order,
		Camera c, ElementGroup group)
	{
		super(factory, drawId, order, c, group);
		// Reserves one child slot per element. The first updateElements pass fills every empty
		// slot.
		initChildrenWithFlag(group.size(), false);
		addFlagsAt(2, 128);
		updateElements(false);
	}

	public void refreshElements() {
		updateElements(true);
	}

	private void updateElements(boolean clearFlags) {
		Camera t = getTitle();
		ElementGroup group = getGroup();
		int n = group.size();
		// The distance is read once, so every element in a pass uses the same value.
		float distance = t.getDistance();
		for (int i = 0; i < n; i++) {
			updateElement(distance, i, clearFlags);
		}
	}

	/**
	 * Creates the node of the specified element when it is missing, otherwise
	 * rebuilds its geometry; then positions the node
	 * 
	 * @param distance
	 *            the camera zoom distance
	 * @param which index of the element
	 * @param createNodes currently ignored
	 */
	private void updateElement(float distance, int which, boolean createNodes) {
		float elementSpan = computeOffset(which);
		Camera t = getTitle();
		GameEntityFactory factory = (GameEntityFactory)getModel();
		ElementGroup group = getGroup();
		MeterElement element = group.getElement(which);
		SceneNode child = getChild(which);
		// Element flags 1 and 2 are copied onto the node as 65536 and 131072 only when it is
		// created. Later passes rebuild the geometry instead.
		if (child == null) {
			child = element.createNode(factory);
			child.setLabel(element.getName());
			if (element.hasAnyFlag(1))
				child.addFlags(65536);
			if (element.hasAnyFlag(2))
				child.addFlags(131072);
			setChild(which, child);
		} else {
			BoundingBox fillBounds = new BoundingBox();
			BoundingBox2 cameraBounds = t.getTarget();
			BoundingBox2 target = new BoundingBox2();
			float fillFactor = t.normalizeX(elementSpan);
			target.minX = cameraBounds.minX;
			// The lower edge comes from the camera zoom rather than from the camera target box.
			target.minY = t.getZoom();
			target.maxX = cameraBounds.maxX;
			target.maxY = cameraBounds.maxY;
			target.scaleUniform(fillFactor);
			fillBounds.setFromRect(target);
			float scale = getTitle().normalizeX(elementSpan);
			fillBounds.translate(scale * element.getWidth(), 
					scale * element.getHeight(), 
					0);
			// Geometry is attached only while the node is empty. After that, updates go to
			// attachChildrenHook.
			if (child.getChildCount() == 0) {
				element.attachNodes(factory, child, fillBounds, scale);
			} else {
				attachChildrenHook(element, child, fillBounds);
			}
		}
		Vector3 p = new Vector3();
		p.x = t.getTarget().getCenterX();
		p.y = t.getTarget().getCenterY();
		// After creation or rebuild, the node is always positioned at the camera target.
		applyElementTransform(child, p, 1.3333334F, distance, elementSpan);
	}

	@Override
	protected void applyProgress(Vector3 transform, float distance) {
		float z = transform.z - getTitle().getOffsetX();
		int n = getGroup().size();
		for (int i = 0; i < n; i++) {
			drawElement(i, transform, distance, z);
		}
	}

	/**
	 * Updates the transform of the specified child
	 * 
	 * @param i index of the element
	 * @param transform the reference position
	 * @param widescreen value passed on to chain layouts
	 * @param z depth relative to the camera offset
	 */
	private void drawElement(int i, Vector3 transform, float widescreen, float z)
	{
		SceneNode child = getChild(i);
		if (child == null)
			return;
		float elementOffset = computeOffset(i);
		applyElementTransform(child, transform, widescreen, z, 
			elementOffset);
	}

	private void applyElementTransform(SceneNode entity, Vector3 transform, 
		float widescreen, float z, float elementOffset)
	{
		Camera t = getTitle();
		Transform childTransform = entity.getValidTransform();
		float d = t.getDefaultDistance() - z;
		// Worked example: defaultDistance 10 and z 2 give d = 8. An offset of 12 then gives f = 2,
		// so y = transform.y + 2 * (zoom - transform.y). A z of 0 gives an infinite or NaN f.
		float f = (elementOffset - d) / z;
		float y = transform.y + f * (t.getZoom() - transform.y);
		// Chain nodes do their own layout, so y is used only for other nodes.
		if (entity instanceof ChainNode) {
			ChainNode chain = (ChainNode)entity;
			chain.layoutChain(transform, widescreen, z, t);
		} else {
			childTransform.setPosition(0, y,
					t.mirrorX(elementOffset));
		}
	}

	/**
	 * Returns the offset of an element, interpolated between the camera's
	 * default distance and its view span by the element's scale
	 * 
	 * @param which sequential element ID
	 * @return the offset of the element
	 */
	private float computeOffset(int which) {
		Camera t = getTitle();
		float a = t.getDefaultDistance();
		// A scale of 0 gives the default distance and 1 gives the view span. With 10 and 30, a
		// scale of 0.5 gives 20.
		return a + (t.getViewSpan() - a) * 
				getGroup().getElement(which).getScale();
	}

	/**
	 * Hook method called when the node of an element already has children;
	 * the default implementation does nothing
	 * 
	 * @param element
	 * @param node the root node of the element
	 * @param bounds of the updated frame
	 */
	protected void attachChildrenHook(MeterElement element, SceneNode node, 
		BoundingBox bounds)
	{
	}
}
