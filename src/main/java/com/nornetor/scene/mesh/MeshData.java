package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.TriangleUtil;
import com.nornetor.d.q.vecmath.Vector3;

/**
 * Raw material for building a mesh-based node: vertex attribute streams
 * plus the draw calls that render them (one {@link PrimitiveStripNode}
 * paired with one {@link AbstractSlotNode}, i.e. material slot values, per
 * primitive). Consumed by {@link Model#applyMeshData}.
 */
public class MeshData {
	/**
	 * Vertex streams. normals, colors and extraAttributes may be null; positions is always set by
	 * the builders below.
	 */
	public VertexAttrib		positions;
	public VertexAttrib		normals;
	public VertexAttrib		colors;
	public VertexAttrib[]	extraAttributes;
	/**
	 * primitives[i] is drawn with renderStates[i], so both arrays have the same length.
	 */
	public PrimitiveStripNode[]		primitives;
	public AbstractSlotNode[]		renderStates;

	public MeshData(
		VertexAttrib			positions,
		VertexAttrib			normals,
		VertexAttrib			colors,
		VertexAttrib[]	extraAttributes,
		PrimitiveStripNode[]			primitives,
		AbstractSlotNode[] 	renderStates)
	{
		this.positions = positions;
		this.normals = normals;
		this.colors = colors;
		// A null extraAttributes list stays null rather than becoming an empty array.
		if (extraAttributes != null)
			this.extraAttributes = (VertexAttrib[])ArrayUtils.copy(extraAttributes, new VertexAttrib[extraAttributes.length]);
		// The primitive count sizes both copies, which pairs renderStates with primitives index by
		// index. A null primitives array throws here.
		final int count = primitives.length;
		this.primitives = (PrimitiveStripNode[])ArrayUtils.copy(primitives, new PrimitiveStripNode[count]);
		this.renderStates = (AbstractSlotNode[])ArrayUtils.copy(renderStates, new AbstractSlotNode[count]);
	}

	/** Single-primitive convenience: wraps the given {@link VertexAttrib}/{@link PrimitiveStripNode}/{@link AbstractSlotNode}
	 *  as the only entries of the extra attribute and primitive lists. */
	public MeshData(
		VertexAttrib			positions,
		VertexAttrib			normals,
		VertexAttrib			colors,
		VertexAttrib			extraAttributes,
		PrimitiveStripNode			primitive,
		AbstractSlotNode	 	renderState)
	{
		this(
			positions,
			normals,
			colors,
			extraAttributes == null ? null : (new VertexAttrib[] { extraAttributes }),
			new PrimitiveStripNode[] { primitive },
			new AbstractSlotNode[] { renderState });
	}

	/**
	 * Builds a {@link MeshData} from raw source arrays: creates the vertex
	 * attributes through {@code rf}, the primitive for {@code shape} and a
	 * fresh render state, optionally holding {@code textureData} in slot 0.
	 *
	 * @param rf                Render factory creating attributes, primitive and render state
	 * @param xyz               Position source (required)
	 * @param nxyz              Normal source, or null
	 * @param rgba              Color source, or null
	 * @param rgbaDataPixFormat Format of {@code rgba}, handed to the renderer's conversion
	 * @param st                Texcoord source in {@code [u,v,u,v,...]} form, or null
	 * @param strides           Vertex count
	 * @param shape             Primitive shape
	 * @param indices           Index list, or null
	 * @param textureData       Optional texture for slot 0 of the render state
	 * @return the assembled MeshData
	 */
	public static MeshData createMesh(
		RenderFactory	rf,
		Object				xyz,
		Object				nxyz,
		Object				rgba,
		int					rgbaDataPixFormat,
		Object				st,
		int					strides,
		int					shape,
		short[]				indices,
		Bitmap2				textureData)
	{
		// Positions and normals use 3 components per vertex and texcoords use 2. strides is the
		// vertex count for every stream.
		final VertexAttrib positions = rf.createVertexBufferFromData(
			1, xyz, 3, strides, null);

		final VertexAttrib normals = (nxyz == null) ? null
			: rf.createVertexBufferFromData(2, nxyz, 3, strides, null);

		final VertexAttrib texcoords = (st == null) ? null
			: rf.createVertexBufferFromData(5, st, 2, strides, null);

		final VertexAttrib colors;
		if (rgba != null) {
			final RenderPass rd = rf.getRenderer();
			// The color component count follows the renderer's configured vertex color format.
			// rgbaDataPixFormat only describes the input to convertValue.
			final int vertexColorBytesPerPixel = rd.getConfig().getInt("vertexColorFormat");
			final Object colorVertexData = rd.convertValue(rgba, rgbaDataPixFormat);
			final int bytesPerVertexColor = PixelUtil.bytesPerPixel(vertexColorBytesPerPixel);
			colors = rf.createVertexBufferFromData(
				3, colorVertexData, bytesPerVertexColor, strides, null);
		} else {
			colors = null;
		}

		final PrimitiveStripNode primitive;
		if (shape == 4) {
			// Shape 4 takes a single strip length: the index count, or the vertex count when unindexed
			final short[] stripLengths = (indices != null)
				? (new short[] { (short) indices.length })
				: (new short[] { (short) strides });
			// The strip length is cast to short, so counts above 32767 wrap.
			primitive = rf.createPrimitiveStrip(shape, indices, stripLengths);
		} else {
			primitive = rf.createPrimitiveStrip(shape, indices, null);
		}

		// Each call builds its own render state, so meshes created here never share one.
		final AbstractSlotNode material = (AbstractSlotNode)rf.newObjectOfType(412);
		if (textureData != null)
			material.setSlot(0, rf.createMaterial(textureData));

		return new MeshData(positions, normals, colors, texcoords, primitive, material);
	}

	/** Convenience for meshes without vertex colors; the vertex count is
	 *  derived from the position array. */
	public static MeshData createMeshFromIndices(
		RenderFactory	rf,
		Object				xyz,
		Object				nxyz,
		Object				st,
		int					shape,
		short[]				indices,
		Bitmap2				textureData)
	{
		// There are three floats per vertex, so a 24-float position array gives 8 vertices.
		final int strides = ArrayUtils.getLength(xyz) / 3;
		// rgba is null, so the -1 pixel format is never read.
		return createMesh(rf, xyz, nxyz, null, -1, st, strides, shape, indices, textureData);
	}

	/**
	 * Builds one quad (4 vertices / 2 triangles) per requested face of
	 * {@code bb}, with optional per-face normals and texture rectangles
	 * taken from {@code uvRects}. Set {@code reverseWinding = 1} to flip
	 * the triangles and normals.
	 */
	public static MeshData createQuads(
		RenderFactory	rf,
		BoundingBox		bb,
		int[]			faces,
		BoundingBox2[]	uvRects,
		int				reverseWinding,
		boolean			makeNormals,
		boolean			makeTexcoords)
	{
		// Each face has 4 vertices and 2 triangles. For 6 faces that is 24 vertices, 72 position
		// floats and 36 indices.
		final int N = faces.length;
		final int vA = N * 4;
		final int faceFloats = vA * 3;
		final int indices = N * 2 * 3;

		float[] xyz = new float[faceFloats];
		float[] nxyz = makeNormals ? (new float[faceFloats]) : null;
		float[] st = makeTexcoords ? (new float[vA * 2]) : null;
		short[] ix = new short[indices];

		int px = 0, px2 = 0, pi = 0, pn = 0;
		for (int i = 0; i < N; i++) {
			final int f = faces[i];
			// writeFace returns the advanced write offset.
			px = bb.writeFace(f, xyz, px);
			// The face normal is written once per corner, so all 4 vertices share it.
			if (nxyz != null)
				for (int k = 0; k < 4; k++)
					pn = BoundingBox.writeFaceNormal(f, nxyz, pn);
			if (st != null) {
				// uvRects needs an entry for every face whenever texcoords are requested.
				final BoundingBox2 r = uvRects[i];
				st[px2++] = r.minX; st[px2++] = r.minY;  // TL
				st[px2++] = r.maxX; st[px2++] = r.minY;  // TR
				st[px2++] = r.minX; st[px2++] = r.maxY;  // BL
				st[px2++] = r.maxX; st[px2++] = r.maxY;  // BR
			}
			final int v = i * 4;
			// Corners are TL, TR, BL, BR, matching the st order above. The two triangles are
			// TL-TR-BR and BL-TL-BR.
			ix[pi++] = (short)(v + 0); ix[pi++] = (short)(v + 1); ix[pi++] = (short)(v + 3);
			ix[pi++] = (short)(v + 2); ix[pi++] = (short)(v + 0); ix[pi++] = (short)(v + 3);
		}
		// Only the value 1 flips the winding; any other value keeps it.
		if (reverseWinding == 1)
			TriangleUtil.flipWindingAndNormals(ix, nxyz);
		return createMeshFromIndices(rf, xyz, nxyz, st, 3, ix, null);
	}

	/**
	 * Cylinder along Y centred at the origin, without texture coordinates
	 * and without an angular offset.
	 */
	public static MeshData createCylinderBasic(
		RenderFactory	rf,
		float			height,
		float			radius,
		int				segments,
		int				reverseWinding,
		boolean			makeNormals)
	{
		return createCylinder(
			rf,
			height,
			radius,
			segments,
			reverseWinding,
			makeNormals,
			false,
			0);
	}
	
	/**
	 * Cylinder along Y centred at the origin: {@code segments} side quads
	 * plus a triangle fan on the top and bottom caps. With {@code createUv}
	 * the seam column is duplicated so u runs from 0 to 1 around the side.
	 */
	public static MeshData createCylinder(
		RenderFactory	rf,
		float			height,
		float			radius,
		int				segments,
		int				reverseWinding,
		boolean			makeNormals,
		boolean			createUv,
		float			offsetTurns) 
	{
		// Layout is the top ring [0, sideSeams), then the bottom ring [sideSeams, 2*sideSeams),
		// then the top and bottom cap centers. segments = 8 gives 18 vertices, or 20 with UVs.
		final int sideSeams = createUv ? (segments + 1) : segments;
		final int sideTopRing = 0;
		final int sideBottomRing = sideTopRing + sideSeams;
		final int centerTop = sideBottomRing + sideSeams;
		final int centerBottom = centerTop + 1;
		final int N = centerBottom + 1;
		final int vCenterTop = centerTop * 3;
		final int vCenterBottom = centerBottom * 3;
		final int faceFloats = N * 3;
		final int sideBottomRegister = sideBottomRing * 3;
		float[] xyz = new float[faceFloats];
		float[] nxyz = null;
		if (makeNormals)
		{
			nxyz = new float[faceFloats];
		}
		float[] st = null;
		if (createUv)
		{
			st = new float[N * 2];
		}
		// offsetTurns is in full turns (6.2831855 is 2π as a float), so 0.25 rotates the seam a
		// quarter turn.
		final float deltaAngle = offsetTurns * 6.2831855f;
		final float halfHeight = height * 0.5f;
		xyz[vCenterTop + 1] = halfHeight;
		xyz[vCenterBottom + 1] = -halfHeight;
		if (nxyz != null) {
			// Cap centers face straight up and down. Ring vertices get radial normals and are
			// shared by the side and cap triangles.
			nxyz[vCenterTop + 1] = 1;
			nxyz[vCenterBottom + 1] = -1;
		}
		if (st != null) {
			// Cap centers sit at u 0.5, with v 0 on top and v 1 at the bottom.
			final int vulnerableCenterTop = centerTop * 2;
			st[vulnerableCenterTop + 0] = 0.5f;
			st[vulnerableCenterTop + 1] = 0;
			final int vulnerableCenterBottom = centerBottom * 2;
			st[vulnerableCenterBottom + 0] = 0.5f;
			st[vulnerableCenterBottom + 1] = 1;
		}
		// Top ring starts at index 0, bottom ring right after it
		int px, pxd, pn, pud;
		// pn is used only as the texcoord cursor of the top ring; normals reuse px and pxd.
		px = pn = 0;
		pxd = sideBottomRegister;
		pud = sideBottomRing * 2;
		float faceFloat, segmentsFloat;
		for (int i = 0; i < sideSeams; i++) {
			faceFloat = i;
			segmentsFloat = segments;
			// sin gives x and cos gives z, so column 0 lies on +Z before the offset is added.
			double angle = deltaAngle + (faceFloat * 6.2831855f / segmentsFloat);
			float x = (float)Math.sin(angle);
			float z = (float)Math.cos(angle);
			float rx = x * radius;
			float rz = z * radius;
			xyz[px + 0] = rx;
			xyz[px + 1] = halfHeight;
			xyz[px + 2] = rz;
			xyz[pxd + 0] = rx;
			xyz[pxd + 1] = -halfHeight;
			xyz[pxd + 2] = rz;
			if (nxyz != null) {
				nxyz[px + 0] = x;
				nxyz[px + 1] = 0;
				nxyz[px + 2] = z;
				nxyz[pxd + 0] = x;
				nxyz[pxd + 1] = 0;
				nxyz[pxd + 2] = z;
			}
			if (st != null) {
				// With UVs, the last column (i == segments) lands on column 0's position but with
				// u = 1.
				float u = faceFloat / segmentsFloat;
				st[pn + 0] = u;
				// Side texcoords span v 0.1 at the top to 0.9 at the bottom.
				st[pn + 1] = 0.1f;
				st[pud + 0] = u;
				st[pud + 1] = 0.9f;
				pn += 2;
				pud += 2;
			}
			px += 3;
			pxd += 3;
		}
		// Each segment has 4 triangles: two for the side quad and one per cap.
		final int indices = (segments * 4) * 3;
		short[] ix = new short[indices];
		int pi = 0;
		for (int i = 0; i < segments; i++) {
			// Without UVs the last segment wraps to column 0. With UVs, ni reaches the duplicated
			// seam column and never wraps.
			int ni = (i + 1) % sideSeams;
			ix[pi++] = (short)(sideTopRing + ni);
			ix[pi++] = (short)(sideTopRing + i);
			ix[pi++] = (short)(sideBottomRing + i);
			ix[pi++] = (short)(sideBottomRing + ni);
			ix[pi++] = (short)(sideTopRing + ni);
			ix[pi++] = (short)(sideBottomRing + i);
			// The top cap triangle comes first, then the bottom cap triangle with the opposite
			// orientation.
			ix[pi++] = (short)(sideTopRing + ni);
			ix[pi++] = (short)centerTop;
			ix[pi++] = (short)(sideTopRing + i);
			ix[pi++] = (short)(sideBottomRing + i);
			ix[pi++] = (short)centerBottom;
			ix[pi++] = (short)(sideBottomRing + ni);
		}
		if (reverseWinding == 1)
			TriangleUtil.flipWindingAndNormals(ix, nxyz);
		return createMeshFromIndices(rf, xyz, nxyz, st, 3, ix, null);
	}
	
	/**
	 * UV sphere with {@code longitudes / 2} latitude bands.
	 */
	public static MeshData createSphereAuto(
		RenderFactory	rf,
		float			radius,
		int				longitudes,
		int				reverseWinding,
		boolean			makeNormals,
		boolean			makeTexcoords,
		float			offsetTurns)
	{
		// This uses integer division, so 9 longitudes give 4 latitudes. Fewer than 4 longitudes
		// give fewer than 2 latitudes.
		return createSphere(rf, radius, longitudes, longitudes / 2, reverseWinding,
			makeNormals, makeTexcoords, offsetTurns);
	}
	
	/**
	 * UV sphere centred at the origin: {@code latitudes - 1} rings of
	 * vertices between a north and a south pole vertex. With
	 * {@code makeTexcoords} the seam column is duplicated.
	 */
	public static MeshData createSphere(
		RenderFactory	rf,
		float			radius,
		int				longitudes,
		int				latitudes,
		int				reverseWinding,
		boolean			makeNormals,
		boolean			makeTexcoords,
		float			offsetTurns)
	{
		// Layout is intermLatitude rings of longSeams vertices, north to south, then the north
		// pole (centerAll) and the south pole (southAll). With 8 longitudes and 4 latitudes: 3
		// rings of 8 plus 2 poles = 26 vertices.
		final int longSeams = makeTexcoords ? (longitudes + 1) : longitudes;
		// latitudes must be at least 2. With 1 there are no rings and intermLatitudesAll becomes
		// negative.
		final int intermLatitude = latitudes - 1;
		final int center = 0;
		final int centerAll = intermLatitude * longSeams; 
		final int intermLatitudeMax = intermLatitude - 1;
		// This is the start index of the southernmost ring, used by the south cap.
		final int intermLatitudesAll = intermLatitudeMax * longSeams;
		final int southAll = centerAll + 1;
		final int N = southAll + 1;
		final int vCenter = centerAll * 3;
		final int vFinal = southAll * 3;
		final int faceFloats = N * 3;
		float[] xyz = new float[faceFloats];
		float[] nxyz = null;
		if (makeNormals)
		{
			nxyz = new float[faceFloats];
		}
		float[] st = null;
		if (makeTexcoords)
		{
			st = new float[N * 2];
		}
		final float deltaAngle = offsetTurns * 6.2831855f;
		// Same value as radius; the name mirrors createCylinder.
		final float halfHeight = radius;
		xyz[vCenter + 1] = halfHeight;
		xyz[vFinal + 1] = -halfHeight;
		if (nxyz != null) {
			nxyz[vCenter + 1] = 1;
			nxyz[vFinal + 1] = -1;
		}
		if (st != null) {
			final int vulnerableCenterTop = centerAll * 2;
			st[vulnerableCenterTop + 0] = 0.5f;
			st[vulnerableCenterTop + 1] = 0;
			final int vulnerableCenterBottom = southAll * 2;
			st[vulnerableCenterBottom + 0] = 0.5f;
			st[vulnerableCenterBottom + 1] = 1;
		}
		int px, n, u;
		px = n = u = 0;
		float ringFloat, seamFloat;
		for (int j = 0; j < intermLatitude; j++) {
			n = j + 1;
			ringFloat = n;
			seamFloat = intermLatitude + 1;
			// Ring j sits at fraction t = (j+1)/latitudes from north to south, which leaves out
			// the poles. With 4 latitudes, t = 0.25, 0.5, 0.75 and y ≈ 0.707, 0, -0.707.
			final float unittestFloat = ringFloat / seamFloat;
			double unittest = 1.5707964f - 3.1415927f * unittestFloat;
			float y = (float)Math.sin(unittest);
			// s scales the ring's radius.
			float s = (float)Math.cos(unittest);
			for (int i = 0; i < longSeams; i++) {
				ringFloat = i;
				seamFloat = longitudes;
				final double angle = deltaAngle + (ringFloat * 6.2831855f / seamFloat);
				final float x = (float)Math.sin(angle) * s;
				final float z = (float)Math.cos(angle) * s;
				// (sin·s, y, cos·s) is already unit length, so normalising only removes rounding
				// error.
				final float std = 1f / Vector3.length(x, y, z);
				float nx = x * std;
				float ny = y * std;
				float nz = z * std;
				float rx = nx * radius;
				float rz = nz * radius;
				xyz[px + 0] = rx;
				xyz[px + 1] = ny * halfHeight;
				xyz[px + 2] = rz;
				if (nxyz != null) {
					nxyz[px + 0] = nx;
					nxyz[px + 1] = ny;
					nxyz[px + 2] = nz;
				}
				if (st != null) {
					// u = i/longitudes gives the duplicated seam column u = 1. v equals t.
					final float c = i / seamFloat;
					st[u++] = c;
					st[u++] = unittestFloat;
				}
				px += 3;
			}
		}
		// Each longitude has (intermLatitude - 1) quads plus 2 cap triangles. With 8 longitudes
		// and 4 latitudes that is 48 triangles and 144 indices.
		final int indices = (intermLatitude * longitudes * 2) * 3;
		short[] ix = new short[indices];
		int pi = 0;
		int el, el1;
		for (int i = 0; i < longitudes; i++) {
			int ni = (i + 1) % longSeams;
			// el and el1 are the first vertices of ring j and ring j+1.
			el = 0;
			el1 = longSeams;
			for (int j = 0; j < intermLatitudeMax; j++) {
				ix[pi++] = (short)(el + ni);
				ix[pi++] = (short)(el + i);
				ix[pi++] = (short)(el1 + i);
				ix[pi++] = (short)(el1 + ni);
				ix[pi++] = (short)(el + ni);
				ix[pi++] = (short)(el1 + i);
				el += longSeams;
				el1 += longSeams;
			}
			// The north cap joins ring 0 to the north pole; the south cap joins the last ring to
			// the south pole.
			ix[pi++] = (short)(center + ni);
			ix[pi++] = (short)centerAll;
			ix[pi++] = (short)(center + i);
			ix[pi++] = (short)(intermLatitudesAll + i);
			ix[pi++] = (short)southAll;
			ix[pi++] = (short)(intermLatitudesAll + ni);
		}
		if (reverseWinding == 1)
			TriangleUtil.flipWindingAndNormals(ix, nxyz);
		return createMeshFromIndices(rf, xyz, nxyz, st, 3, ix, null);
	}
}
