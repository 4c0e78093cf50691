/*
 * Fills BufferedMesh records with rectangles. addSegment writes box positions around a point,
 * addVertices writes matching texture coordinates into the attribute pairs at writeOffset, and
 * addStroke does both for one grid cell. Lists (type 3) take six vertices per rectangle; strips
 * (type 4) take four, plus two repeated vertices linking each rectangle to the one before. Texture
 * coordinates are multiplied by scaleX and scaleY, and prevX, prevY and prevZ carry the last
 * corner between segments for the strip links.
 */
package com.nornetor.scene.mesh;

import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.Grid;

public class QuadMesh extends BufferedMesh {

	private float scaleX = 1;
	private float scaleY = 1;
	/**
	 * Last corner of the previous segment, repeated by addSegment to begin the strip link.
	 */
	private float prevX, prevY, prevZ;

	public QuadMesh(QuadMesh source) {
		super(source);
		this.scaleX = source.scaleX;
		this.scaleY = source.scaleY;
		this.prevX = source.prevX;
		this.prevY = source.prevY;
		this.prevZ = source.prevZ;
	}

	public QuadMesh(RenderFactory render, int mode) {
		super(render, mode);
	}
	
	@Override
	public Object copy() {
		return new QuadMesh(this);
	}

	public void setTexture(Bitmap2 texture, int addressMode) {
		bindTransform(texture);
		// Mode 1 takes texel coordinates and scales them by the texture size
		if (addressMode == 1) {
			// E.g. a 256-wide texture gives scaleX 1/256, so texel 128 maps to 0.5.
			scaleX = 1f / texture.getWidth();
			scaleY = 1f / texture.getHeight();
		} else {
			scaleX = scaleY = 1;
		}
	}
	
	/**
	 * Rewinds writeOffset and writes the same rectangle once per mode unit, then flags vertices
	 * for upload; positions are not touched.
	 */
	public void drawRepeated(float originX, float originY, float contentWidth,
			float contentHeight, int corner) {
		writeOffset = initialPos;
		for (int i = 0; i < currentMode; i++) {
			addVertices(originX, originY, contentWidth, contentHeight, corner);
		}
		flags |= 0x200;
	}

	/**
	 * With p = direction*thickness and n = normal*outset the corners are o+n-p, o-n-p, o+n+p and
	 * o-n+p. Example: o (0,0), direction (1,0), thickness 2, normal (0,1), outset 1 give (-2,1),
	 * (-2,-1), (2,1), (2,-1).
	 */
	public void addSegment(float ox, float oy, float oz, float thickness, float outset, Vector3 direction, Vector3 normal) {
		final float px = direction.x * thickness;
		final float py = direction.y * thickness;
		final float nx = normal.x * outset;
		final float ny = normal.y * outset;
		final float dx = nx - px;
		final float dy = ny - py;
		final float x0 = ox + dx;
		final float y0 = oy + dy;
		float[] array = vertices;
		int idx = writePos;
		// Floats to skip after the position to reach the next vertex
		int padding = stride - baseSize;
		if (baseSize == 2) {
			// Strip primitives: degenerate vertices join this segment to the previous one
			if (typeId == 4 && writePos > 0) {
				array[idx++] = prevX;
				array[idx++] = prevY;
				idx += padding;
				array[idx++] = x0;
				array[idx++] = y0;
				idx += padding;
			}
			array[idx++] = x0;
			array[idx++] = y0;
			idx += padding;
			float ax = ox - (nx + px);
			float ay = oy - (ny + py);
			array[idx++] = ax;
			array[idx++] = ay;
			idx += padding;
			float bx = ox + (nx + px);
			float by = oy + (ny + py);
			array[idx++] = bx; 
			array[idx++] = by;
			idx += padding;
			// Lists repeat b and a to start the second triangle.
			if (typeId == 3) {
				array[idx++] = bx; 
				array[idx++] = by;
				idx += padding;
				array[idx++] = ax; 
				array[idx++] = ay;
				idx += padding;
			}
			array[idx++] = prevX = ox - dx; 
			array[idx++] = prevY = oy - dy;
			idx += padding;
		} else {
			// Z uses the same sums with normal.z and direction.z.
			float thickness2 = normal.z * outset;
			float outset2 = direction.z * thickness;
			float dz2 = thickness2 - outset2;
			float z02 = oz + dz2;
			if (typeId == 4 && writePos > 0) {
				array[idx++] = prevX;
				array[idx++] = prevY;
				array[idx++] = prevZ;
				idx += padding;
				array[idx++] = x0;
				array[idx++] = y0;
				array[idx++] = z02;
				idx += padding;
			}
			array[idx++] = x0;
			array[idx++] = y0;
			array[idx++] = z02;
			idx += padding;
			float ax = ox - (nx + px);
			float ay = oy - (ny + py);
			float az = oz - (thickness2 + outset2);
			array[idx++] = ax;
			array[idx++] = ay;
			array[idx++] = az;
			idx += padding;
			float bx = ox + (nx + px);
			float by = oy + (ny + py);
			float bz = oz + (thickness2 + outset2);
			array[idx++] = bx; 
			array[idx++] = by;
			array[idx++] = bz;
			idx += padding;
			if (typeId == 3) {
				array[idx++] = bx; 
				array[idx++] = by;
				array[idx++] = bz;
				idx += padding;
				array[idx++] = ax; 
				array[idx++] = ay;
				array[idx++] = az;
				idx += padding;
			}
			array[idx++] = prevX = ox - dx; 
			array[idx++] = prevY = oy - dy;
			array[idx++] = prevZ = oz - dz2;
			idx += padding;

		}
		writePos = idx;
	}
	
	/**
	 * Writes into the two floats at each record's attribute position from writeOffset and leaves
	 * writeOffset at the next record's pair.
	 */
	private void addVertices(float originX, float originY, float contentWidth,
			float contentHeight, int corner) {
		final float x = originX * scaleX;
		final float y = originY * scaleY;
		final float rightX = x + contentWidth * scaleX;
		final float topY = y + contentHeight * scaleY;
		int idx = writeOffset;
		int padding = stride - 2;
		float[] array = vertices;
		// Strip links here are zero pairs, written only after a rectangle since the last rewind.
		if (typeId == 4 && idx > initialPos) {
			array[idx++] = 0;
			array[idx++] = 0;
			idx += padding;
			array[idx++] = 0;
			array[idx++] = 0;
			idx += padding;
		}
		// Corner 0 order is (x,y), (x,top), (right,y), then (right,top); lists insert (right,y)
		// and (x,top) before the last.
		if (corner == 0) {
			array[idx++] =  x;
			array[idx++] =  y;
			idx += padding;
			array[idx++] =  x;
			array[idx++] =  topY;
			idx += padding;
			array[idx++] =  rightX;
			array[idx++] =  y;
			idx += padding;
			if (typeId == 3) {
				array[idx++] =  rightX;
				array[idx++] =  y;
				idx += padding;
				array[idx++] =  x;
				array[idx++] =  topY;
				idx += padding;
			}
			array[idx++] =  rightX;
			array[idx++] =  topY;
			writeOffset = idx+padding;
		} else {
			// Rotated or mirrored corners place the four corners in a different vertex order
			int[] order = quadIndices[corner];
			int xIndex = order[0] * stride + idx;
			array[xIndex] =  x;
			array[xIndex+1] =  y;
			xIndex =  order[1] * stride + idx;
			array[xIndex] =  rightX;
			array[xIndex+1] =  y;
			xIndex =  order[2] * stride + idx;
			array[xIndex] =  rightX;
			array[xIndex+1] =  topY;
			xIndex =  order[3] * stride + idx;
			array[xIndex] =  x;
			array[xIndex+1] =  topY;
			// Lists widen four slots to six: slot 5 takes slot 3 before slot 3 takes slot 2, and
			// slot 4 takes slot 1, giving order 0,1,2,2,1,3 as corner 0 uses.
			if (typeId == 3) {
				idx += stride;
				int idx0 = idx + stride;
				int idx1 = idx0 + stride;
				int idx2 = idx1 + stride;
				int idx3 = idx2 + stride;
				array[idx3] = array[idx1]; 
				array[idx3+1] = array[idx1+1]; 
				array[idx1] = array[idx0]; 
				array[idx1+1] = array[idx0+1]; 
				array[idx2] = array[idx]; 
				array[idx2+1] = array[idx+1]; 
				idx += stride;
			}
			// idx sits at slot 2 for lists and slot 0 for strips, so this lands after slot 5 or
			// slot 3.
			writeOffset = idx+stride*4;
		}
	}

	/**
	 * The cell's layout rectangle, scaled by contentAspect with y negated, becomes a segment
	 * centred off the origin along direction and normal; the cell's texture rectangle follows with
	 * orientation as corner. Example: layoutWidth 10, cellWidth 4, contentAspect 1 give left 10,
	 * right 14, centre x 12, half width 2.
	 */
	public void addStroke(float originX, float originY, float originZ, Vector3 direction, Vector3 normal, Grid grid, int vertexIndex, int orientation, float contentAspect) {
		final float contentWidth = grid.cellWidth;
		final float contentHeight = grid.cellHeight;
		final float layoutWidth = grid.getLayoutWidth();
		final float layoutHeight = grid.getLayoutHeight();
		final float left = layoutWidth * contentAspect;
		final float bottom = -(layoutHeight + contentHeight) * contentAspect;
		final float right = (layoutWidth + contentWidth) * contentAspect;
		final float top = -layoutHeight * contentAspect;
		float x, y, w, h;
		if (orientation == 0) {
			x = (left + right) / 2;
			y = (bottom + top) / 2;
			w = right - left;
			h = top - bottom;
		} else {
			// Other orientations measure the rectangle after LayoutUtil.rotateRect, using the
			// static scratch boxes.
			BoundingBox2 r = tmpRectA;
			r.minX = left;
			r.minY = bottom;
			r.maxX = right;
			r.maxY = top;
			LayoutUtil.rotateRect(r, orientation, tmpRectB);
			x = (tmpRectB.minX + tmpRectB.maxX) / 2;
			y = -(tmpRectB.minY + tmpRectB.maxY) / 2;
			w = tmpRectB.maxX - tmpRectB.minX;
			h = tmpRectB.maxY - tmpRectB.minY;
		}
		addSegment(x * direction.x + originX + y * normal.x, 
				originY + x * direction.y + y * normal.y, 
				originZ + x * direction.z + y * normal.z, 
				w / 2, h / 2, direction, normal);
		addVertices(grid.getX(vertexIndex), grid.getY(vertexIndex), contentWidth, contentHeight, orientation);
	}

	/**
	 * Scratch rectangles shared by all instances for addStroke.
	 */
	private static final BoundingBox2 tmpRectA = new BoundingBox2();
	private static final BoundingBox2 tmpRectB = new BoundingBox2();
	
	/**
	 * Only another QuadMesh can match; it must also pass the base check and have the same stride,
	 * which fixes the vertex layout.
	 */
	@Override
	public boolean isEquivalentTo(NodeBase node) {
		if (node instanceof QuadMesh) {
			return isSameKind((QuadMesh)node);
		}
		return false;
	}

	public boolean isSameKind(QuadMesh node) {
		if (!super.isEquivalentTo(node)) {
			return false;
		}
		if (stride != node.stride) {
			return false;
		}
		return true;
	}

}
