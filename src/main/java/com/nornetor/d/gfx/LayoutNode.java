/*
 * Renders a scene-node tree while narrowing a clip shape for each node. render builds an overlay
 * and sets the layer state; renderNode then recurses through children, multiplying opacity and
 * intersecting the overlay with each node's bounds. Narrowed overlays come from a per-instance
 * pool used like a stack: applyFilter takes a slot and renderNode gives it back after the subtree.
 * The static mask cycled by cycleMask and read by testMask is shared by every instance.
 */
package com.nornetor.d.gfx;

import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagUtils;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.GeometryUtil;
import com.nornetor.bounds.Ray3D;
import com.nornetor.bounds.Rect2D;
import com.nornetor.bounds.Shape3D;
import com.nornetor.d.q.stack.Paints;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.node.Node;
import com.nornetor.d.scene.SceneNode;

public abstract class LayoutNode extends Node implements CoordinateMapper, ClipSetter {

	private static final int[] maskOptions = new int[] {
		0, 16, 4, 8, 3, 31
	};

	private static int maskIndex = 0;
	protected static int currentMask = maskOptions[maskIndex];
	protected static ListScene renderer;

	protected boolean hasOverlay;
	private final Rect2D bounds = new Rect2D();
	private int layerId = 0;
	private Shape3D overlay;
	private int overlayUsed;
	private BoundingBox tmpMatrix = new BoundingBox();
	/**
	 * The pool starts with 16 shapes, and overlayUsed counts how many are taken.
	 */
	private Shape3D[] overlayPool = ensurePool(null, 16);

	protected LayoutNode(SceneLayer layer, int structureId, int initialFlags) {
		super(layer, structureId, initialFlags);
		// Registering as a clip setter lets the context's setClip calls land in these bounds.
		layer.getContext().addClipSetter(this);
	}

	protected LayoutNode(SceneLayer layer) {
		this(layer, 105, 0);
	}

	public void setBounds(int x, int y, int width, int height) {
		bounds.set(x, y, width, height);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public final Rect2D getBounds(){
		return bounds;
	}

	public void render(Gfx gfx, SceneNode source, int parentOpacity, int stateFlags) {
		// Page mode still builds the overlay but then drops it, so the tree renders without a
		// clip.
		boolean inPageMode = (stateFlags & 1) != 0;
		if (inPageMode || source.hasFlag(1024)) {
			overlay = buildOverlay(gfx, source, parentOpacity);
			if (inPageMode) overlay = null;
			hasOverlay = hasFlag(64) && overlay != null;
			// Layer flags come from flag word 1, plus bit 1 when stateFlags bit 2 is set;
			// applyState is skipped when the result is 0.
			int requiredLayer = getFlagWord(1);
			if ((stateFlags & 2) != 0) requiredLayer |= 1; 
			if (requiredLayer != 0) setLayer(gfx, requiredLayer);
			beginRender(gfx);
			renderNode(gfx, source, overlay, parentOpacity);
		}
	}

	protected void beginRender(Gfx gfx) {
	}

	@Override
	protected int defaultWordCount() {
		return 2;
	}

	protected abstract Shape3D buildOverlay(Gfx gfx, SceneNode source, int parentOpacity);

	protected void setLayer(Gfx gfx, int layerFlags){
		gfx.applyState(layerId, layerFlags);
	}

	private void renderNode(Gfx gfx, SceneNode source, Shape3D overlay, int parentOpacity) {
		Transform worldTransform = source.getWorldTransform();
		if (worldTransform == null) worldTransform = Paints.DEFAULT;
		Shape3D filteredOverlay;
		// A missing overlay, or a node with anyFlagWord(2, 8), passes the overlay through instead
		// of narrowing it.
		if (overlay == null || source.anyFlagWord(2, 8)) filteredOverlay = overlay;
		else {
			filteredOverlay = applyFilter(source, worldTransform, overlay);
		}
		// A null result from a non-null overlay means the node's bounds miss the clip, so the
		// whole subtree is skipped.
		if (filteredOverlay != null || overlay == null) {
			if (hasOverlay) gfx.setClipShape(filteredOverlay);
			int sourceOpacity = source.getAlpha();
			int opacity;
			// Opacity runs 0 to 255: parent 200 with source 128 gives 200 * 128 / 255 = 100 in
			// integer division.
			if (sourceOpacity == 255) opacity = parentOpacity;
			else opacity = (parentOpacity * sourceOpacity) / 255;
			if (source instanceof Painter) {
				Painter painter = (Painter)source;
				painter.paint(gfx, worldTransform, opacity);
			}
			ObjectArray children = source.getChildList();
			if (children != null) {
				int nonNullCount = children.getNonNullCount();
				if (nonNullCount > 0) {
					SceneNode[] childArray = (SceneNode[])children.getArray();
					int childIndex = 0;
					int arrayIndex = 0;
					// The array may hold gaps, so the loop stops after nonNullCount non-null
					// entries, and only children with flag 1024 are drawn.
					do {
						SceneNode child = childArray[arrayIndex];
						if (child != null) {
							if (child.hasFlag(1024)) renderNode(gfx, child, filteredOverlay, opacity);
							++childIndex;
						}
						++arrayIndex;
					} while (childIndex < nonNullCount);
					// Children may have set their own clip shape, so this node's shape is restored
					// afterwards.
					if (hasOverlay) gfx.setClipShape(filteredOverlay);
				}
			}
			// A differing result is a pool slot taken by applyFilter; releasing it here keeps the
			// pool in stack order for sibling subtrees.
			if (filteredOverlay != overlay) --overlayUsed;
		}
	}

	private Shape3D obtainOverlay(){
		// When every slot is taken the pool grows, and only the new slots get fresh shapes.
		if (overlayUsed == overlayPool.length) overlayPool = ensurePool(overlayPool, ArrayUtils.newCapacity(overlayPool.length));
		return overlayPool[overlayUsed++];
	}

	protected Shape3D applyFilter(SceneNode source, Transform worldTransform, Shape3D sourceOverlay){
		BoundingBox sourceBounds = source.getBounds();
		Shape3D overlay;
		if (sourceBounds == null) overlay = sourceOverlay;
		else {
			BoundingBox nodeBounds;
			// When pushCopy returns true the source bounds are used as they are; otherwise they
			// are copied into tmpMatrix and transformed, leaving the node's bounds untouched.
			if (worldTransform.pushCopy()) nodeBounds = sourceBounds;
			else {
				nodeBounds = tmpMatrix;
				nodeBounds.set(sourceBounds);
				nodeBounds.transform(worldTransform);
			}
			Shape3D nodeOverlay = obtainOverlay();
			// The clip is copied into a pool slot, so narrowing never changes the caller's shape.
			nodeOverlay.copyFrom(sourceOverlay);
			if (!nodeOverlay.intersects(nodeBounds)) {
				// With no intersection the slot is returned at once, and null tells renderNode to
				// skip the subtree.
				--overlayUsed;
				overlay = null;
			} else {
				overlay = nodeOverlay;
			}
		}
		return overlay;
	}

	protected static Shape3D createMatrix() {
		final int modelMode = 1;
		final int dbl = MathUtil.getProvider().getColumns();
		Shape3D result = (Shape3D)GeometryUtil.create(modelMode, dbl);
		return result;
	}

	private Shape3D[] ensurePool(BoundingVolume[] current, int targetSize) {
		// Existing entries are copied and only slots from the old length up are filled, so a null
		// current fills every slot.
		int start = current == null ? 0 : current.length;
		Shape3D[] result = (Shape3D[])ArrayUtils.copy(current, new Shape3D[targetSize]);
		for (; start<targetSize; ++start) {
			result[start] = createMatrix();
		}
		return result;
	}

	/**
	 * Only type 4 with keyCode 35 advances the mask, wrapping to the first option.
	 */
	public static void cycleMask(DelayedEvent event) {
		if (event.index == 4 && event.keyCode == 35) {
			++maskIndex;
			if (maskIndex == maskOptions.length) maskIndex = 0;
			currentMask = maskOptions[maskIndex];
		}
	}

	public static boolean testMask(int mask) {
		return FlagUtils.hasAnyFlag(currentMask, mask);
	}

	public static void setRenderer(ListScene renderer) {
		LayoutNode.renderer = renderer;
	}

	public void applyViewMatrix(float x, float y, Ray3D dest) {
		x -= bounds.x;
		y -= bounds.y;
		dest.set(x, y, 1, 0, 0, -1);
	}

	@Override
	public final float toPixelX(float unitX) {
		// Returns a fraction of the bounds width measured from the left edge. With x 100 and width
		// 200, 150 maps to 0.25, while toUnitX(150) gives 0.75 because it does not subtract the
		// origin.
		return LayoutUtil.normalizeX(bounds, unitX);
	}

	@Override
	public final float toPixelY(float unitY) {
		return LayoutUtil.normalizeY(bounds, unitY);
	}

	@Override
	public final float toUnitX(float pixelX) {
		return pixelX / bounds.width;
	}

	@Override
	public final float toUnitY(float pixelY) {
		return pixelY / bounds.height;
	}

	public int toFlag(boolean include) {
		return include ? 1 : 0;
	}
}
