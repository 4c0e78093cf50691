package com.nornetor.engine.graphics.render.sprite;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.QuadMesh;
import com.nornetor.scene.mesh.RenderFactory;

/**
 * The mesh a SpriteNode draws into: textured quads (two triangles each) with a first pair of
 * texture coordinates for the image and a second one for the layer (alpha map) box. Positions are
 * two floats, laid out as LayoutUtil lays out the sprite's rectangles.
 */
public class Geometry extends QuadMesh
{
	/**
	 * Shared by every instance; only meaningful inside one setQuad call.
	 */
	private static final BoundingBox2 rect = new BoundingBox2();
	private static final BoundingBox2 placed = new BoundingBox2();

	public Geometry(RenderFactory factory, int flags)
	{
		super(factory, flags);
	}

	public Geometry(Geometry source)
	{
		super(source);
	}

	/**
	 * One mesh holding the quads of all parts, each moved by its transform (transforms may be
	 * null). The parts must be equivalent, so they share the first part's layout.
	 */
	public Geometry(Geometry[] parts, Transform[] transforms)
	{
		super(parts[0].scene, parts[0].flags);
		setAppearance(parts[0].getAppearance());
		transform = parts[0].getTransform();
		setMode(totalCount(parts));
		for (int i = 0; i < parts.length; i++)
		{
			append(parts[i], transforms == null ? null : transforms[i]);
		}
	}

	@Override
	public Object copy()
	{
		return new Geometry(this);
	}

	/**
	 * Writes the rectangle (left, top)..(right, bottom), placed by the anchor and layout flags as
	 * LayoutUtil.layoutRect places it, as one quad with texture coordinates (u0, v0)..(u1, v1).
	 */
	public void setQuad(float left, float top, float right, float bottom, float anchorX, float anchorY,
			float u0, float v0, float u1, float v1, int layoutFlags)
	{
		rect.set(left, top, right, bottom);
		LayoutUtil.layoutRect(rect, placed, anchorX, anchorY, layoutFlags);
		float halfWidth = (placed.maxX - placed.minX) / 2;
		float halfHeight = (placed.maxY - placed.minY) / 2;
		// addSegment writes the corners (min, max), (min, min), (max, max), (max, max), (min, min),
		// (max, min); the first pair follows that order.
		addSegment(placed.minX + halfWidth, placed.minY + halfHeight, 0, halfWidth, halfHeight,
				Vector3.UNIT_X, Vector3.UNIT_Y);
		add(0, true, u0, v0, u1, v1, layoutFlags);
	}

	/**
	 * Writes the box (x0, y0)..(x1, y1) as texture pair phase (0 or 1) of the next quad, in the
	 * corner order of setQuad. advance moves the pair cursor past the quad; the second pair is
	 * written first, without advancing, as addQuad does.
	 */
	public void add(int phase, boolean advance, float x0, float y0, float x1, float y1, int layoutFlags)
	{
		float[] array = vertices;
		int s = stride;
		int idx = writeOffset + phase * 2;
		float[] corners = { x0, y1, x0, y0, x1, y1, x1, y1, x0, y0, x1, y0 };
		for (int i = 0; i < corners.length; i += 2)
		{
			array[idx] = corners[i];
			array[idx + 1] = corners[i + 1];
			idx += s;
		}
		if (advance)
		{
			writeOffset += 6 * s;
		}
		flags |= 0x200;
	}

	/**
	 * The box around the written positions.
	 */
	public void fillBounds(BoundingBox box)
	{
		box.begin();
		int n = getKind();
		float[] v = vertices;
		for (int i = 0, idx = 0; i < n; i++, idx += stride)
		{
			box.addPoint(v[idx], v[idx + 1], 0);
		}
	}

	/**
	 * Moves the written positions from oldRect to newRect, scaling them with the rectangle.
	 */
	public void setClip(BoundingBox2 oldRect, BoundingBox2 newRect)
	{
		float oldWidth = oldRect.maxX - oldRect.minX;
		float oldHeight = oldRect.maxY - oldRect.minY;
		float scaleX = oldWidth == 0 ? 1 : (newRect.maxX - newRect.minX) / oldWidth;
		float scaleY = oldHeight == 0 ? 1 : (newRect.maxY - newRect.minY) / oldHeight;
		int n = getKind();
		float[] v = vertices;
		for (int i = 0, idx = 0; i < n; i++, idx += stride)
		{
			v[idx] = newRect.minX + (v[idx] - oldRect.minX) * scaleX;
			v[idx + 1] = newRect.minY + (v[idx + 1] - oldRect.minY) * scaleY;
		}
		flags |= 1;
	}
}
