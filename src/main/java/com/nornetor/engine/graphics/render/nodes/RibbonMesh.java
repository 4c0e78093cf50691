/*
 * Builds a jittered ribbon of textured quads along a line and rebuilds it on every behaviour pass.
 * computeBehaviorBound reads vertex data from the material's first attribute, regenerates
 * positions through rebuild and buildRibbon, then writes them back. buildRibbon cuts the line from
 * start to center into equal segments. Each segment emits three pieces: a head cap, a middle and a
 * tail cap, each drawn as two perpendicular quads. The write helpers fill positions, UVs and
 * indices in matching order. The static scratch vectors are shared by all instances, so only one
 * build may run at a time.
 */
package com.nornetor.engine.graphics.render.nodes;

import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.scene.mesh.Model;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.VertexAttrib;
import com.nornetor.math.MathUtil;
import com.nornetor.d.q.vecmath.Vector3;

public class RibbonMesh extends Model
{
	/**
	 * Shared scratch vectors, meaningful only within one buildRibbon call.
	 */
	private static final Vector3 tangentScratch = new Vector3();
	private static final Vector3 normalScratch = new Vector3();
	private static final Vector3 offsetScratch = new Vector3();
	private static final Vector3 sideScratch = new Vector3();
	private static final Vector3 upScratch = new Vector3();
	private static final Vector3 cornerScratch = new Vector3();
	private static final Vector3 leftScratch = new Vector3();
	private static final Vector3 rightScratch = new Vector3();

	/**
	 * Interleaved xyz positions, 24 vertices per segment; the array length alone sets the segment
	 * count.
	 */
	private float[] vertices;
	/**
	 * Two floats per vertex, so 48 per segment.
	 */
	private float[] uvs;
	/**
	 * Six quads of six indices each give 36 per segment. Indices are shorts, so the highest vertex
	 * index must stay within 32767, which is at most 1365 segments.
	 */
	private short[] indices;
	private float width;
	private ImageFragment path;
	private Vector3 start = new Vector3();
	private Vector3 center = new Vector3();
	private Vector3 end = new Vector3();

	public RibbonMesh(RenderFactory nodes, int flags, int depth)
	{
		super(nodes, flags, depth, 1);
	}

	@Override
	protected int computeBehaviorBound(int time)
	{
		VertexAttrib attrib = getMaterial().getFirstAttribute();
		float[] data = this.vertices;
		int count = data.length / 3;
		// The array is loaded from the attribute before rebuilding and written back afterwards;
		// the method always returns Integer.MAX_VALUE instead of a computed bound.
		attrib.readFloatData(data, 0, count);
		this.rebuild();
		attrib.writeFloatData(0, this.vertices, 0, count);
		return Integer.MAX_VALUE;
	}

	protected void rebuild()
	{
		// start and center are the ribbon's two ends, and end is passed as the axis that both
		// cross products use.
		this.buildRibbon(this.start, this.center, this.end, this.width, this.path, this.vertices, this.uvs, this.indices);
	}

	/**
	 * For example, 288 vertex floats give 288 / 3 / 24 = 4 segments.
	 */
	protected void buildRibbon(Vector3 from, Vector3 to, Vector3 axis, float ribbonWidth, ImageFragment fragment, float[] vertexData, float[] uvData, short[] indexData)
	{
		// each segment takes 24 vertices of 3 floats
		int segments = vertexData.length / 3 / 24;
		// divisor equals segments, so segment i spans fractions i/segments to (i+1)/segments of
		// the line; with 4 segments, segment 1 spans 0.25 to 0.5.
		int pointCount = segments + 1;
		Grid grid = fragment.getSecondaryRegion();
		float u0 = grid.getX(0);
		float u1 = grid.getRight(0);
		// uMid splits the region: the head cap maps u0 to uMid, the tail cap maps uMid to u1, and
		// the middle piece samples the uMid column only.
		float uMid = (u0 + u1) / 2.0F;
		float v0 = grid.getY(0);
		float v1 = grid.getBottom(0);
		Vector3 tangent = tangentScratch;
		Vector3 segmentStart = normalScratch;
		Vector3 segmentEnd = offsetScratch;
		Vector3 side = sideScratch;
		Vector3 up = upScratch;
		Vector3 corner = cornerScratch;
		Vector3 left = leftScratch;
		Vector3 right = rightScratch;
		tangent.setDifference(to, from);
		// randomFloat() is scaled by these factors, so with width 0.5 the x jitter factor is 1.5
		// and the z factor is 1.0.
		float jitterX = ribbonWidth * 3.0F;
		float jitterZ = ribbonWidth * 2.0F;
		int indexPos = 0;
		// Starting at zero leaves the very first segment start unjittered.
		float prevJitterX = 0.0F;
		float prevJitterZ = 0.0F;
		int vertexPos = 0;
		int uvPos = 0;
		int next;
		for (int segment = 0; segment < segments; segment = next)
		{
			float divisor = pointCount - 1;
			next = segment + 1;
			segmentStart.set(from);
			segmentStart.addScaled(tangent, segment / divisor);
			segmentEnd.set(from);
			segmentEnd.addScaled(tangent, next / divisor);
			// the start follows the previous segment's jittered end
			segmentStart.x += prevJitterX;
			segmentStart.z += prevJitterZ;
			prevJitterX = MathUtil.randomFloat() * jitterX;
			prevJitterZ = MathUtil.randomFloat() * jitterZ;
			segmentEnd.x += prevJitterX;
			segmentEnd.z += prevJitterZ;
			side.setDifference(segmentEnd, segmentStart);
			float halfWidth = ribbonWidth / 2.0F;
			// up is perpendicular to both the segment and the axis and has length halfWidth.
			// writeQuad offsets by plus and minus up, so each quad is exactly ribbonWidth thick.
			up.setCross(side, axis);
			up.normalize();
			up.scale(halfWidth);
			// overlap is width divided by segment length, capped at 0.5. Width 1 on a length-4
			// segment gives 0.25, so the head starts 0.125 of the segment before its start and the
			// tail ends at 1.125.
			float overlap = Math.min(ribbonWidth / side.length(), 0.5F);
			left.set(segmentStart);
			left.addScaled(side, -overlap / 2.0F);
			right.set(segmentStart);
			right.addScaled(side, 0.0F);
			float tailEnd = overlap / 2.0F + 1.0F;
			// The six quads of segment s use vertices s*24 to s*24+23 in steps of four; segment 2
			// uses 48 to 71.
			int baseIndex = segment * 24;
			int quadPos1 = writeQuad(vertexData, vertexPos, left, right, up);
			int uvPos1 = writeUvs(uvData, uvPos, u0, uMid, v0, v1);
			int indexPos1 = writeIndices(indexData, indexPos, baseIndex);
			// corner is perpendicular to both the segment and up, so each piece's second quad lies
			// at right angles to its first.
			corner.setCross(side, up);
			corner.normalize();
			corner.scale(halfWidth);
			int quadPos2 = writeQuad(vertexData, quadPos1, left, right, corner);
			int uvPos2 = writeUvs(uvData, uvPos1, u0, uMid, v0, v1);
			int base2 = baseIndex + 4;
			int indexPos2 = writeIndices(indexData, indexPos1, base2);
			left.set(segmentStart);
			left.addScaled(side, 0.0F);
			right.set(segmentStart);
			right.addScaled(side, 1.0F);
			int quadPos3 = writeQuad(vertexData, quadPos2, left, right, up);
			// The middle piece has the same u at all four vertices, so the texture is stretched
			// along its length from a single column.
			int uvPos3 = writeUvs(uvData, uvPos2, uMid, uMid, v0, v1);
			int base3 = base2 + 4;
			int indexPos3 = writeIndices(indexData, indexPos2, base3);
			int quadPos4 = writeQuad(vertexData, quadPos3, left, right, corner);
			int uvPos4 = writeUvs(uvData, uvPos3, uMid, uMid, v0, v1);
			int base4 = base3 + 4;
			int indexPos4 = writeIndices(indexData, indexPos3, base4);
			left.set(segmentStart);
			left.addScaled(side, 1.0F);
			right.set(segmentStart);
			right.addScaled(side, tailEnd);
			int quadPos5 = writeQuad(vertexData, quadPos4, left, right, up);
			int uvPos5 = writeUvs(uvData, uvPos4, uMid, u1, v0, v1);
			int base5 = base4 + 4;
			int indexPos5 = writeIndices(indexData, indexPos4, base5);
			// After the last quad, vertexPos has advanced 72 floats, uvPos 48 and indexPos 36 per
			// segment.
			vertexPos = writeQuad(vertexData, quadPos5, left, right, corner);
			uvPos = writeUvs(uvData, uvPos5, uMid, u1, v0, v1);
			indexPos = writeIndices(indexData, indexPos5, base5 + 4);
		}
	}

	/**
	 * Vertices 0 and 1 straddle first and vertices 2 and 3 straddle second; writeUvs and
	 * writeIndices assume this order. Returns offset + 12.
	 */
	protected int writeQuad(float[] target, int offset, Vector3 first, Vector3 second, Vector3 extent)
	{
		int pos = offset;
		target[pos++] = first.x - extent.x;
		target[pos++] = first.y - extent.y;
		target[pos++] = first.z - extent.z;
		target[pos++] = first.x + extent.x;
		target[pos++] = first.y + extent.y;
		target[pos++] = first.z + extent.z;
		target[pos++] = second.x - extent.x;
		target[pos++] = second.y - extent.y;
		target[pos++] = second.z - extent.z;
		target[pos++] = second.x + extent.x;
		target[pos++] = second.y + extent.y;
		target[pos++] = second.z + extent.z;
		return pos;
	}

	/**
	 * Vertices 0 and 2 get vTop and 1 and 3 get vBottom, matching writeQuad's minus/plus order.
	 * Returns offset + 8.
	 */
	protected int writeUvs(float[] target, int offset, float uStart, float uEnd, float vTop, float vBottom)
	{
		int pos = offset;
		target[pos++] = uStart;
		target[pos++] = vTop;
		target[pos++] = uStart;
		target[pos++] = vBottom;
		target[pos++] = uEnd;
		target[pos++] = vTop;
		target[pos++] = uEnd;
		target[pos++] = vBottom;
		return pos;
	}

	// two triangles over the four vertices starting at baseIndex
	protected int writeIndices(short[] target, int offset, int baseIndex)
	{
		// The triangles are (b+2, b, b+1) and (b+2, b+1, b+3); for b = 8 that is 10,8,9 and
		// 10,9,11. Returns offset + 6.
		int pos = offset;
		int third = baseIndex + 2;
		short firstIndex = target[pos++] = (short) third;
		target[pos++] = (short) baseIndex;
		short secondIndex = target[pos++] = (short) (baseIndex + 1);
		target[pos++] = firstIndex;
		target[pos++] = secondIndex;
		target[pos++] = (short) (third + 1);
		return pos;
	}

	@Override
	protected boolean hasBehavior()
	{
		// Returns true unconditionally, so this mesh always reports behaviour.
		return true;
	}
}
