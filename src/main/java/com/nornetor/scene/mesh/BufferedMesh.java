/*
 * Builds interleaved float vertex data for batches of primitives and uploads it to a VertexBuffer
 * for drawing. setMode sizes the float array and the per-vertex byte array for six vertices per
 * mode unit and creates matching geometry. Writers then fill positions at writePos, two-float
 * attribute pairs at writeOffset and per-vertex bytes in normals at normalWrite. Flag bits 1,
 * 0x200 and 0x400 record what must be uploaded. draw either uploads everything at offset zero or
 * appends into a shared geometry with the transform baked in, and mergeBuffers lets several meshes
 * share one buffer as a chain.
 */
package com.nornetor.scene.mesh;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.PointArrays;
import com.nornetor.bounds.Ray3D;
import com.nornetor.bounds.TriangleUtil;
import com.nornetor.d.q.stack.Paints;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.TriangleSink;

public abstract class BufferedMesh extends NodeBase implements TriangleSink {
	
	
	/**
	 * Eight corner orderings: row r gives the vertex slot (0-3) that receives the corners (x,y),
	 * (right,y), (right,top) and (x,top), in that order. Row 0, {0,2,3,1}, reproduces the
	 * unrotated order, so (x,y) goes to slot 0 and (right,top) to slot 3.
	 */
	protected static final int [][] quadIndices = {
			{0, 2, 3, 1}, 
			{1, 0, 2, 3}, 
			{3, 1, 0, 2}, 
			{2, 3, 1, 0}, 
			{2, 0, 1, 3}, 
			{0, 1, 3, 2}, 
			{1, 3, 2, 0}, 
			{3, 2, 0, 1}
	}; 
	
	/**
	 * One-element count array shared by all meshes and passed to drawPrimitives; draw stores the
	 * vertex count in it as a short, so counts above 32767 wrap.
	 */
	protected static short [] indexCount = new short[1];
	/**
	 * Static scratch for transformVertices; when too small it is replaced by one twice the needed
	 * size, and its contents are overwritten on each call.
	 */
	private static float[] scratch = new float[1024];
	/**
	 * Starts at -1, so the first setMode, even setMode(0), counts as a change and allocates.
	 */
	protected int currentMode = -1;
	
	protected final short baseSize;
	/**
	 * Interleaved records of stride floats each, with positions written at writePos and attribute
	 * pairs at writeOffset.
	 */
	protected float[] vertices;
	/**
	 * Float index of the next position; writePos / stride is the vertex count used by getKind and
	 * draw.
	 */
	protected int writePos;
	protected short stride;
	/**
	 * Start float index for attribute pairs, set from attribute 5 padding when flag 16 is present;
	 * markDirty and QuadMesh.drawRepeated rewind writeOffset to it.
	 */
	protected short initialPos;
	protected int writeOffset;
	/**
	 * Per-vertex bytes, vertexSize each, filled by setBytes and uploaded to attribute 3;
	 * normalWrite is the next byte index.
	 */
	protected byte[] normals;
	protected int normalWrite;
    protected Bitmap2 transform;

	/**
	 * Copies state from another mesh; the Bitmap2 reference is shared by both meshes.
	 */
	public BufferedMesh(BufferedMesh source) {
		super(source);
		this.baseSize = source.baseSize;
		this.currentMode = source.currentMode;
		this.vertices = ArrayUtils.copyExact(source.vertices, this.vertices);
		this.writePos = source.writePos;
		this.stride = source.stride;
		this.initialPos = source.initialPos;
		this.writeOffset = source.writeOffset;
		this.normals = ArrayUtils.copy(source.normals, this.normals);
		this.normalWrite = source.normalWrite;
		this.transform = source.transform;
	}

	/**
	 * Flag 1 is always added to the given flags. The vertex color format is read from the renderer
	 * config only on the first construction and kept in static fields used by every instance.
	 */
	public BufferedMesh(RenderFactory render, int flags) {
		// Flag 0x100 selects primitive type 4, otherwise type 3
		super(render, (flags & 0x100) != 0 ? 4 : 3);
		if (colorBytes == null) {
			colorAttribute = render.getRenderer().getConfig().getInt("vertexColorFormat"); 
			vertexSize = PixelUtil.bytesPerPixel(colorAttribute);
			colorBytes = new byte[vertexSize];
		}
		int fl = flags;
		addFlags(fl|1);
		// Flag 0x40 selects three-component positions
		if ((flags & 0x40) == 0) {
			baseSize = 2;
		} else {
			baseSize = 3;
		}
		computeStride();
	}

	private static byte[] colorBytes;
	private static int colorAttribute;
	private static int vertexSize;
	
	/**
	 * Adds one float for flag 8 and two for each of flags 16 and 32, also raising 1024 or 512 so
	 * those channels upload; e.g. 2D positions with flags 8 and 16 give stride 2+1+2 = 5.
	 */
	protected void computeStride() {
		short s = baseSize;
		if (hasFlag(8)) {
			s++;
			addFlags(1024);
		}
		if (hasFlag(16)) {
			s+=2;
			addFlags(512);
		}
		if (hasFlag(32)) {
			s+=2;
			addFlags(512);
		}
		stride = s;
	}

	/**
	 * A new mode creates fresh geometry (none for 0) sized for mode*6 vertices and resizes the
	 * arrays; repeating the current mode only rewinds the write cursors through markDirty.
	 */
	public final void setMode(int mode) {
		if (mode != currentMode) {
			currentMode = mode;
			VertexBuffer b = null;
			b = mode == 0 ? null : createBufferForCount(mode);
			setGeometry(b);
			allocate(mode);
		} else {
			markDirty();
		}
	}


	public final int getMode() {
		return currentMode;
	}

	/**
	 * Sizes vertices to stride*6*mode floats, e.g. stride 4 and mode 10 give 240. Arrays already
	 * of the right length are kept, so writePos is reset only on reallocation.
	 */
	protected void allocate(int mode) {
		int s = stride;
		int num = s * 6 * mode;
		if (num == 0) {
			vertices = null;
			writePos = 0;
		} else if (vertices == null || vertices.length != num) {
			vertices = new float[num];
			writePos = 0;
			if (hasFlag(16)) {
				// Relies on geometry having been set by setMode just before this call.
				initialPos = (short) (geometry.getAttribute(5).getPadding()/4);
				writeOffset = initialPos;
			}
		}
		if (hasFlag(8)) {
			int numN = vertexSize * 6 * mode;
			if (normals == null || normals.length != numN) {
				normals = new byte[numN];
				normalWrite = 0;
			}
		}
	}
	
	/**
	 * Rewinds all three write cursors and raises flags 1, 0x200 and 0x400, so the next uploadRange
	 * resends vertices and bytes.
	 */
	public void markDirty() {
		writePos = 0;
		flags |= 1;
		writeOffset = initialPos;
		flags |= 0x200;
		normalWrite = 0;
		flags |= 0x400;
	}
	

	/**
	 * Vertices written so far, e.g. writePos 30 with stride 5 gives 6.
	 */
	@Override
	protected final int getKind() {
		return (writePos) / stride;
	}

	/**
	 * Attributes are attached before setInterleaved, which is applied only to buffers that are not
	 * direct mapped.
	 */
	private VertexBuffer createBuffer(int count) {
		VertexBuffer b = scene.createVertexBuffer(64);
		writeAttributes(b, count);
		if (!b.isDirectMapped()) {
			b.setInterleaved();
		}
		return b;
	}

	protected VertexBuffer createBufferForCount(int mode) {
		return createBuffer(mode * 6);
	}
	
	/**
	 * Attribute 1 holds baseSize position floats; flag 8 adds byte attribute 3 of vertexSize;
	 * flags 16 and 32 add two-float attribute 5 at indices 0 and 1. Each gets count entries tagged
	 * with the node name.
	 */
	protected void writeAttributes(VertexBuffer v, int count) {
		String tag = getName();
		v.setAttributeAt(1, scene.createVertexBuffer(1, 4, baseSize, count, tag));
		if (hasFlag(8)) {
			v.setAttributeAt(3, scene.createVertexBuffer(3, 128, vertexSize, count, tag));
		}
		if (hasFlag(16)) {
			v.setAttribute(5, 0, scene.createVertexBuffer(5, 4, 2, count, tag));
		}
		if (hasFlag(32)) {
			v.setAttribute(5, 1, scene.createVertexBuffer(5, 4, 2, count, tag));
		}
	}
	
	public static final int totalCount(BufferedMesh[] min) {
		int n = 0;
		for (int i = 0; i < min.length; i++) {
			n += min[i].getMode();
		}
		return n;
	}

	/**
	 * On first use creates the slot 0 material, choosing blend setup A or B by acceptsHolder;
	 * later calls only retarget the existing material when the bitmap differs.
	 */
	public void bindTransform(Bitmap2 texture) {
		transform = texture;
		Material mat = appearance.getSlot(0);
		if (mat == null) {
			mat = scene.createMaterial(texture);
			appearance.setSlot(0, mat);
			if (acceptsHolder(texture)) {
				mat.resetBlendA();
			} else {
				mat.resetBlendB();
			}
		} else if (mat.getFrame() != texture) {
			mat.setFrame(texture);
		}
	}

	public final Bitmap2 getTransform() {
		return transform;
	}


	/**
	 * Needs a non-empty array; the first mesh builds the buffer for the summed modes. Every mesh
	 * gets flags 0x201 so its vertices upload, each points to the next, only the last is active,
	 * and the buffer's listener head is the first.
	 */
	public static void mergeBuffers(BufferedMesh[] full) {
		
		// Map a set of meshes to one common buffer and chain them
		int len = full.length;
		int n = 0; 
		for (int i = 0; i < len; i++) {
			n += full[i].getMode();
		}
		VertexBuffer v = full[0].createBufferForCount(n);
		for (int i = 0; i < len; i++) {
			BufferedMesh m = full[i];
			m.setGeometry(v);
			m.flags |= 0x201;
			if (i < len-1) {
				m.setActive(false);
				m.setNext(full[i+1]);
			} else {
				m.setActive(true);
				m.setNext(null);
			}
		}
		v.setListenerHead(full[0]);
	}

	/**
	 * Transforms a copy in the shared scratch and leaves the mesh's own array untouched; the
	 * returned array is that scratch, so it must be used before the next call.
	 */
	protected float[] transformVertices(float [] array, int count, Transform transform) {
		int s = stride;
		int num = s * count;
		if (scratch.length < num) {
			scratch = new float[num * 2];
		}
		System.arraycopy(array, 0, scratch, 0, num);
		if (baseSize == 2) {
			transform.offsetVertices2D(scratch, 0, count, 1, s);
		} else {
			transform.offsetVertices3D(scratch, 0, count, 1, s);
		}
		return scratch;
	}

	/**
	 * Either bit 1 or 0x200 triggers a vertex upload, and both are then cleared. The transform is
	 * applied to a copy unless it is null or pushCopy returns true. The byte flag clears only once
	 * bytes exist, e.g. normalWrite 24 with vertexSize 4 sends 6 vertices.
	 */
	protected void uploadRange(int writePos, int count, Transform transform) {
		if ((flags & 0x201) != 0) {
			float[] array = vertices;
			if (transform != null && !transform.pushCopy()) {
				array = transformVertices(array, count, transform);
			}
			geometry.setData(writePos, array, 0, count);
			flags &= ~0x201;
		}
		if ((flags & 0x400) != 0) {
			int num = normalWrite / vertexSize;
			if (num > 0) {
				geometry.findAttribute(3, 0).writeByteData(writePos, normals, 0, num);
				flags &= ~0x400;
			}
		}
	}

	/**
	 * Geometry without flag 256 gets this mesh's data at offset zero and is drawn with the
	 * transform as matrix. Geometry with flag 256 gets the data appended at the offset from
	 * getByteSizeIfFits with the transform baked in, using its own vertex count when nothing was
	 * written or the data does not fit.
	 */
	public void draw(AbstractRenderer render, Transform transform, int viewport) {
		
		int n = this.writePos/stride;
		if (geometry == null || !geometry.hasFlag(256)) {
			if (n > 0) {
				uploadRange(0, writePos/stride, null);
			}
			render.setMatrix(transform);
		} else {
			if (n == 0) {
				n = geometry.getVertexCount();
			} else {
				int offset = geometry.getByteSizeIfFits(n);
				if (offset == -1) {
					n = geometry.getVertexCount();
				} else {
					uploadRange(offset, n, transform);
					flags |= 1;
					n = geometry.addVertices(n);
				}
			}
			// On the flag-256 path a draw happens only with flag 4, under Paints.DEFAULT as
			// matrix.
			if ((flags & 4) != 0) {
				render.setMatrix(Paints.DEFAULT);
			} else {
				n = 0;
			}
		}
		if (n > 0) {
			appearance.applySlotState(render, viewport);
			render.drawBatch(geometry);
			indexCount[0] = (short) n;
			render.drawPrimitives(typeId, null, indexCount);
		}
		
	}

	/**
	 * Starting at float 1, each written vertex's second component becomes 2*originY - y; e.g.
	 * originY 5 turns 3 into 7.
	 */
	public final void setGeometryScale(float originY) {
		int sz = getKind();
		if (sz > 0) {
			float[] v = vertices;
			int s = stride;
			int ix = 1;
			int max = (sz)*s + ix;
			// Mirror each y coordinate about originY
			for (; ix < max; ix += s) {
				float val = -v[ix];
				val += originY;
				val += originY;
				v[ix] = val;
			}
		}
	}

	/**
	 * Transforms the first baseSize floats of each written vertex in place and flags the vertices
	 * for upload.
	 */
	public final void transform(BoundingBox bounds) {
		int sz = getKind();
		if (sz > 0) {
			float[] v = vertices;
			PointArrays.transformPoints(v, v, 0, sz, baseSize, stride, bounds);
			addFlags(1);
		}
	}

	public float computeArea(Ray3D ray) {
		int sz = getKind();
		// Strip meshes pass their own vertex count and one primitive. Triangle lists pass one
		// primitive per three vertices.
		boolean ix = typeId == 4; 
		return TriangleUtil.intersectMesh(null, ix ? new short[] {(short) sz} : null, vertices, ix ? 1 : sz/3, 4, baseSize, stride, null, ray, null, null);
	}

	/**
	 * Offsets count vertices from start in place, 2D or 3D by baseSize, then flags them for
	 * upload.
	 */
	public final void applyTransform(Transform transform, int start, int count) {
		if (baseSize == 2) {
			transform.offsetVertices2D(vertices, start, count, 1, stride);
		} else {
			transform.offsetVertices3D(vertices, start, count, 1, stride);
		}
		addFlags(1);
	}


	/**
	 * Shifts the two floats right after each position (record indices baseSize and baseSize+1) by
	 * x and y, then raises 512 so vertices upload again; needs stride of at least baseSize+2.
	 */
	public final void translate(float x, float y) {
		int num = writePos/stride;
		if (num > 0) {
			float[] v = vertices;
			int ix = baseSize;
			int s = stride;
			int max = (num)*s + ix;
			for (; ix < max; ix += s) {
				v[ix] += x;
				v[ix+1] += y;
			}
			addFlags(512);
		}
	}

	/**
	 * Writes one primitive's worth of the same bytes: six copies for lists (type 3), and for
	 * strips (type 4) four plus two leading copies for the joining vertices once bytes exist,
	 * matching the vertex counts QuadMesh writes.
	 */
	public void setBytes(byte[] color, int offset) {
		byte[] n = normals;
		int size = typeId == 4 && normalWrite > 0 ? 2 : 0;
		for (int i = 0; i < size; i++) {
			System.arraycopy(color, offset, n, normalWrite, vertexSize);
			normalWrite += vertexSize;
		}
		System.arraycopy(color, offset, n, normalWrite, vertexSize);
		normalWrite += vertexSize;
		System.arraycopy(color, offset, n, normalWrite, vertexSize);
		normalWrite += vertexSize;
		System.arraycopy(color, offset, n, normalWrite, vertexSize);
		normalWrite += vertexSize;
		if (typeId == 3) {
			System.arraycopy(color, offset, n, normalWrite, vertexSize);
			normalWrite += vertexSize;
			System.arraycopy(color, offset, n, normalWrite, vertexSize);
			normalWrite += vertexSize;
		}
		System.arraycopy(color, offset, n, normalWrite, vertexSize);
		normalWrite += vertexSize;
	}

	/**
	 * Fills all currentMode*6 vertex slots with the pattern and marks bytes for upload; e.g. mode
	 * 2 fills 12 vertices.
	 */
	public void setBytes(byte[] array) {
		int n = currentMode*6;
		ArrayUtils.fillPattern(normals, array, 0, n);
		normalWrite = n*vertexSize;
		flags |= 0x400;
	}

	/**
	 * Encodes c in the configured color format into the shared static bytes, then fills every
	 * vertex with them.
	 */
	public void setColor(int c) {
		PixelUtil.writeColorBytes(c, colorAttribute, colorBytes, 0);
		setBytes(colorBytes);
	}

	/**
	 * Setting currentMode to -1 makes setMode treat the same mode as new, so geometry and arrays
	 * are rebuilt for the wider stride.
	 */
	public void enableNormals() {
		if (!hasFlag(8)) {
			addFlags(8);
			computeStride();
			if (currentMode > 0) {
				int mode = currentMode;
				currentMode = -1;
				setMode(mode);
			}
			markDirty();
		}
	}

	/**
	 * Writes only the first two floats of three consecutive records from writePos and advances
	 * writePos by three strides.
	 */
	public final void addVertex(float sx, float sy, float shiftX, float shiftY, float shiftZ, float shiftW) {
		float[] array = vertices;
		int s = stride;
		array[writePos] = sx;
		array[writePos+1] = sy;
		writePos += s;
		array[writePos] = shiftX;
		array[writePos+1] = shiftY;
		writePos += s;
		array[writePos] = shiftZ;
		array[writePos+1] = shiftW;
		writePos += s;
	}

	/**
	 * The position pairs go through writePos; the other three pairs go to the attribute pair at
	 * writeOffset.
	 */
	@Override
	public final void addTriangle(float sx, float sy, float shiftX, float shiftY, float shiftZ, float shiftW, float trim0, float trim1, float escape0, float escape1, float arc0, float arc1) {
		addVertex(sx, sy, shiftZ, shiftW, escape0, escape1);
		addVertexPair(0, true, shiftX, shiftY, trim0, trim1, arc0, arc1);
	}
	
	/**
	 * Writes three vertices, each with a position and two attribute pairs. The phase 1 pair, two
	 * floats past writeOffset, must come before phase 0, because only the phase 0 call advances
	 * writeOffset.
	 */
	@Override
	public final void addQuad(float sx, float sy, float shiftX, float shiftY, float shiftZ, float shiftW, float trim0, float trim1, float escape0, float escape1, float arc0, float arc1, float arc2, float arc3, float offset0, float offset1, float offset2, float offset3) {
		addVertex(sx, sy, trim0, trim1, arc2, arc3);
		addVertexPair(1, false, shiftZ, shiftW, arc0, arc1, offset2, offset3);
		addVertexPair(0, true, shiftX, shiftY, escape0, escape1, offset0, offset1);
	}

	/**
	 * Writes three pairs one stride apart from writeOffset + 2*phase; with incrementWrite,
	 * writeOffset moves to the record after the third.
	 */
	public final void addVertexPair(int phase, boolean incrementWrite, float shiftX, float shiftY, float shiftZ, float shiftW, float shift0, float shift1) {
		float[] array = vertices;
		int s = stride;
		int idx = writeOffset+phase*2;
		array[idx] = shiftX;
		array[idx+1] = shiftY;
		idx += s;
		array[idx] = shiftZ;
		array[idx+1] = shiftW;
		idx += s;
		array[idx] = shift0;
		array[idx+1] = shift1;
		if (incrementWrite) {
			writeOffset = idx+s;
		}
	}

	/**
	 * Copies the other mesh's written floats after this mesh's data, optionally transforms those
	 * vertices, then advances writePos; vertices must have room, and the byte channel is not
	 * copied.
	 */
	public final void append(BufferedMesh settings, Transform transform) {
		float[] array = vertices;
		float[] otherVerts = settings.vertices;
		System.arraycopy(otherVerts, 0, array, writePos, settings.writePos);
		int count = settings.getKind();
		if (transform != null) {
			applyTransform(transform, writePos, count);
		}
		writePos += settings.writePos;
	}
	
}
