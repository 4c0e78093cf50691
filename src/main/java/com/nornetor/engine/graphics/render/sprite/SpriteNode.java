/*
 * Quad sprite that forwards every draw command to an owned Geometry while keeping a 2D bounds box
 * of what was drawn. paint sets colour from the computed value and draws that geometry. setBounds
 * tracks animation frames through passIndex and extentY: it shifts the geometry by the grid offset
 * between frames and clips it when the rectangle changes. setMode and flush reset this tracking.
 * combine merges several sprites' geometries and bounds into this sprite. The geometry is disposed
 * when replaced and on release.
 */
package com.nornetor.engine.graphics.render.sprite;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.QuadSprite;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.NodeBase;
import com.nornetor.scene.mesh.NodeProvider;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.gfx.mesh.pool.NodePool;
import com.nornetor.d.listeners.PooledValue;

public class SpriteNode extends QuadSprite implements NodeProvider
{
	/**
	 * Shared by every instance. Their contents are only meaningful inside a single drawFrameQuad
	 * call.
	 */
	private static final BoundingBox2 scratchA = new BoundingBox2();
	private static final BoundingBox2 scratchB = new BoundingBox2();

	/**
	 * Owned by this sprite: the copy constructor copies it, and setGeometry and onRelease dispose
	 * it.
	 */
	private Geometry geometry;

	/**
	 * Count of setBounds calls since the last resetPass; 0 marks the first call of a pass.
	 */
	private int passIndex;

	public SpriteNode(RenderFactory nodes, int flags)
	{
		super(nodes, flags);
		setGeometry(nodes.createGeometry(0, SpriteHelper.geometryType(flags, false)));
		geometry.setAppearance(nodes.createBuffer(flags));
		bounds.clear();
		this.addFlagsAt(3, 4 | 8 | 2);
		// Bit 0x40 of the constructor flags starts the sprite hidden.
		this.setHidden((flags & 0x40) != 0);
	}

	public SpriteNode(SpriteNode other)
	{
		super(other);
		setGeometry((Geometry) other.geometry.copy());
	}

	@Override
	public Object copy()
	{
		return new SpriteNode(this);
	}

	@Override
	protected void onRelease()
	{
		super.onRelease();
		geometry.dispose();
	}

	@Override
	public void setLabel(String label)
	{
		super.setLabel(label);
	}

	protected void setGeometry(Geometry newGeometry)
	{
		Geometry old = geometry;
		if (old != null)
		{
			old.dispose();
		}
		geometry = newGeometry;
	}

	protected void setHidden(boolean hidden)
	{
		// Visible sets bit 256 of flag word 2 and hidden clears it; drawSelf tests the same bit.
		this.setFlagAt(2, 256, !hidden);
	}

	@Override
	public void setMode(int mode)
	{
		super.setMode(mode);
		// Geometry mode is half the sprite mode rounded up: 0 gives 0, 1 and 2 give 1, and 3 and 4
		// give 2.
		geometry.setMode((mode + 1) / 2);
		this.resetPass();
	}

	@Override
	public void flush()
	{
		super.flush();
		geometry.markDirty();
		this.resetPass();
	}

	/**
	 * Drops the frame tracking and bounds so the following draws and setBounds calls rebuild
	 * them.
	 */
	private void resetPass()
	{
		passIndex = 0;
		extentY = 0;
		bounds.clear();
		markDirty();
		this.addFlagsAt(3, 2);
	}

	@Override
	protected void setTexture(Bitmap2 texture)
	{
		super.setTexture(texture);
		geometry.bindTransform(texture);
		this.addFlagsAt(3, 2);
	}

	@Override
	public void placeTexture(Bitmap2 texture, int width, int height)
	{
		super.placeTexture(texture, width, height);
		if (texture != null)
		{
			geometry.getAppearance().getSlot(0).setBlendAB(width, height);
		}
	}

	@Override
	public final void addTriangle(float x1, float y1, float z1, float w1, float x2, float y2, float z2, float w2, float x3, float y3, float z3, float w3)
	{
		geometry.addTriangle(x1, y1, z1, w1, x2, y2, z2, w2, x3, y3, z3, w3);
		// Only x and y of each vertex grow the 2D bounds.
		bounds.includePoint(x1, y1);
		bounds.includePoint(x2, y2);
		bounds.includePoint(x3, y3);
	}

	@Override
	public final void addQuad(float x1, float y1, float v1, float v2, float v3, float v4, float x2, float y2, float v5, float v6, float v7, float v8, float x3, float y3, float v9, float v10, float v11, float v12)
	{
		geometry.addQuad(x1, y1, v1, v2, v3, v4, x2, y2, v5, v6, v7, v8, x3, y3, v9, v10, v11, v12);
		// Only the three (x, y) pairs grow the bounds; the other values go only to the geometry.
		bounds.includePoint(x1, y1);
		bounds.includePoint(x2, y2);
		bounds.includePoint(x3, y3);
	}

	@Override
	public final void drawFrameQuad(float left, float top, float right, float bottom, float anchorX, float anchorY, float u0, float v0, float u1, float v1, int layoutFlags)
	{
		// Bit 8 is stripped for the geometry but still reaches LayoutUtil below. drawMapped sets
		// it.
		geometry.setQuad(left, top, right, bottom, anchorX, anchorY, u0, v0, u1, v1, layoutFlags & ~8);
		BoundingBox2 laidOut = scratchA;
		BoundingBox2 rect = scratchB;
		rect.set(left, top, right, bottom);
		// The laid-out rectangle grows the bounds rather than the raw one, so anchors and layout
		// flags shift the box.
		LayoutUtil.layoutRect(rect, laidOut, anchorX, anchorY, layoutFlags);
		bounds.includeBox(laidOut);
	}

	@Override
	public final void drawMapped(BoundingBox2 rect, BoundingBox2 uvRect, BoundingBox2 layer, int layoutFlags)
	{
		if (layer != null)
		{
			// The optional layer box goes to the geometry before the quad is set.
			geometry.add(1, false, layer.minX, layer.minY, layer.maxX, layer.maxY, layoutFlags);
		}
		// Mapped quads always use anchor 0,0.
		this.drawFrameQuad(rect.minX, rect.minY, rect.maxX, rect.maxY, 0.0F, 0.0F, uvRect.minX, uvRect.minY, uvRect.maxX, uvRect.maxY, layoutFlags | 8);
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox first, BoundingBox second)
	{
		// Once anything has been drawn, the sprite's own bounds win and the result is null; only
		// an empty sprite defers to the superclass.
		if (!bounds.isEmpty())
		{
			return null;
		}
		return super.combineBounds(first, second);
	}

	@Override
	protected void onAction(BoundingBox box)
	{
		// The geometry fills the box unless bit 4 of word 2 is set and no setBounds call has
		// happened yet in this pass.
		if (!this.hasFlagWord(2, 4) || passIndex != 0)
		{
			geometry.fillBounds(box);
		}
	}

	@Override
	public void paint(Gfx gfx, Transform transform, int state)
	{
		AbstractRenderer renderer = (AbstractRenderer) gfx;
		renderer.setColorWithAlpha(computeValue(), state);
		geometry.draw(renderer, transform, state);
	}

	@Override
	public void setBounds(int frame, int span, float left, float top, float right, float bottom, float extra1, float extra2)
	{
		Grid grid = getRegion();
		// Work happens only with a grid, and only on the first call of a pass or when the frame
		// changes. For example, with offset 2, previous frame 3 and new frame 5, the shift runs
		// from grid cell 5 to cell 7. On the first call it runs from cell 0.
		boolean first = passIndex == 0;
		int fromIndex = 0;
		if (grid != null && (frame != extentY || first))
		{
			int offset = getLabels();
			if (!first)
			{
				fromIndex = extentY + offset;
			}
			int toIndex = offset + frame;
			Bitmap2 texture = getTitle();
			float fromX = grid.getX(fromIndex);
			float fromY = grid.getY(fromIndex);
			float toX = grid.getX(toIndex);
			float toY = grid.getY(toIndex);
			float deltaX = toX - fromX;
			float deltaY = toY - fromY;
			if (deltaX != 0.0F || deltaY != 0.0F)
			{
				// grid coordinates are in pixels, scale them to texture space
				if (grid.getWrapFlag() == 1)
				{
					deltaX /= texture.getWidth();
					deltaY /= texture.getHeight();
				}
				geometry.translate(deltaX, deltaY);
			}
			// Clipping runs only after the first call and only when the new rectangle differs from
			// the accumulated bounds. setPoolSize(2) follows the two obtain calls, as in combine.
			if (!first && !bounds.isSame(left, top, right, bottom))
			{
				BoundingBox2 oldRect = BoundingBox2.obtain();
				BoundingBox2 newRect = BoundingBox2.obtain();
				oldRect.setFromBox(bounds);
				newRect.set(left, top, right, bottom);
				geometry.setClip(oldRect, newRect);
				BoundingBox2.setPoolSize(2);
			}
		}
		// setFrame, the counter and extentY update even without a grid or a frame change, so the
		// next call compares against this frame. extentY is stored as a short.
		this.setFrame(span);
		++passIndex;
		extentY = (short) frame;
	}

	@Override
	public void drawSelf(Ray3D ray, float distance, PooledValue result)
	{
		// While bit 256 of word 2 is set, the hit is reported at the given distance without
		// testing the geometry. Otherwise a hit is reported only when computeArea returns
		// something other than Float.MAX_VALUE.
		if (this.hasFlagWord(2, 256))
		{
			RenderHelper.drawPrimitive(this, Vector3.UNIT_Z, distance, result, 0);
		}
		else
		{
			float hit = geometry.computeArea(ray);
			if (hit != Float.MAX_VALUE)
			{
				RenderHelper.drawPrimitive(this, Vector3.UNIT_Z, hit, result, 0);
			}
		}
	}

	@Override
	public boolean onServiceEvent(SceneNode node)
	{
		if (!super.onServiceEvent(node))
		{
			return false;
		}
		SpriteNode other = (SpriteNode) node;
		if (!geometry.isEquivalentTo(other.geometry))
		{
			return false;
		}
		return true;
	}

	public void combine(SpriteNode[] sprites, Transform[] transforms)
	{
		// When transforms is given, it must be at least as long as sprites, and each part's bounds
		// pass through its matching transform. An empty sprites array leaves the bounds cleared.
		int count = sprites.length;
		Geometry[] parts = new Geometry[count];
		BoundingBox2 total = BoundingBox2.obtain();
		BoundingBox2 part = BoundingBox2.obtain();
		total.clear();
		for (int index = 0; index < count; index++)
		{
			part.setFromBox(sprites[index].bounds);
			if (transforms != null)
			{
				total.includeStroked(part, transforms[index]);
			}
			else
			{
				total.includeBox(part);
			}
			parts[index] = sprites[index].geometry;
		}
		bounds.setFromBox(total);
		BoundingBox2.setPoolSize(2);
		// setGeometry disposes this sprite's previous geometry before the combined one built from
		// the parts takes its place.
		setGeometry(new Geometry(parts, transforms));
		addFlags(0);
		markDirty();
	}

	@Override
	public boolean isAcceptable(SceneNode node)
	{
		if (!super.isAcceptable(node))
		{
			return false;
		}
		if (node instanceof NodeProvider)
		{
			if (!NodeBase.areEquivalent(this, (NodeProvider) node))
			{
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void onChildrenAdded(SceneNode[] children)
	{
		// Added children are released to NodePool at once. The array cast needs the runtime array
		// type to be a ValueNode array.
		NodePool.release((ValueNode[]) children);
	}

	@Override
	public final NodeBase getNode()
	{
		return geometry;
	}

	@Override
	public void setRoot(EntityScene root)
	{
		super.setRoot(root);
		// Suspended only when a root is set and flag 1024 is present.
		geometry.setSuspended(root != null && hasFlag(1024));
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Suspension is set straight from visible, replacing whatever setRoot last set.
		geometry.setSuspended(visible);
	}
}
