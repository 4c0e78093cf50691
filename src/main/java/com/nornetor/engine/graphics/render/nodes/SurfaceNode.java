/*
 * Paint node that pushes its computed value and flags into the renderer, then paints an optional
 * overlay sprite sized to the renderer's root. sample handles key 20 when the superclass declines
 * it: the values become overlay bounds, limited by the source bitmap's size. attach and detach
 * only move a lock counter, so callers must pair them.
 */
package com.nornetor.engine.graphics.render.nodes;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.scene.mesh.AbstractRenderer;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.Sprite;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.attach.Attachable;
import com.nornetor.d.listeners.ObjectArrayUtil;

public class SurfaceNode extends ValueNode implements Painter, Attachable
{
	private int originX = 0;
	private int originY = 0;
	private byte lockCount;
	private int flags;
	private Bitmap2 source;
	private Sprite overlay;

	protected SurfaceNode(SurfaceNode other)
	{
		super(other);
		lockCount = other.lockCount;
		flags = other.flags;
		this.source = other.source;
		originX = other.originX;
		originY = other.originY;
		this.overlay = (Sprite) ObjectArrayUtil.copy(other.overlay);
	}

	public SurfaceNode(RenderFactory nodes)
	{
		super(nodes, 413, 0, 0);
	}

	@Override
	public Object copy()
	{
		return new SurfaceNode(this);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		Sprite overlay = this.overlay;
		if (overlay != null)
		{
			overlay.setRect(x, y, width, height);
		}
	}

	public final boolean getTitle()
	{
		return FlagUtils.hasAnyFlag(this.flags, 1);
	}

	@Override
	public boolean sample(int key, float[] values)
	{
		boolean handled = super.sample(key, values);
		if (!handled && key == 20)
		{
			// values holds x and y, and with exactly four entries also width and height. These are
			// clamped to the source: width 500 on a 256-wide source gives 256, and -3 gives 0. Any
			// other length uses the full source size, and the source must be set.
			int x = (int) values[0];
			int y = (int) values[1];
			int width = source.getWidth();
			int height = source.getHeight();
			if (values.length == 4)
			{
				width = MathUtil.clampInt((int) values[2], 0, width);
				height = MathUtil.clampInt((int) values[3], 0, height);
			}
			this.setBounds(x, y, width, height);
			// Key 20 is reported as handled even without an overlay, when setBounds changes
			// nothing.
			handled = true;
		}
		return handled;
	}

	@Override
	public void paint(Gfx gfx, Transform transform, int state)
	{
		AbstractRenderer renderer = (AbstractRenderer) gfx;
		Sprite overlay = this.overlay;
		int currentFlags = this.flags;
		int stateFlags = overlay == null && this.getTitle() ? currentFlags | 1 : currentFlags;
		renderer.applyState(computeValue(), stateFlags);
		if (overlay != null)
		{
			// The overlay is resized to the renderer root on every paint, after the renderer state
			// is applied, so it always covers the current root size.
			overlay.setSize(renderer.getRootWidth(), renderer.getRootHeight());
			overlay.paint(renderer, transform, state);
		}
	}

	@Override
	public final void attach(Object owner)
	{
		// A byte holds the counter, and no code here checks its value.
		++lockCount;
	}

	@Override
	public final void detach(Object owner)
	{
		--lockCount;
	}
}
