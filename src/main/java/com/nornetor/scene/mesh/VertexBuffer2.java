/*
 * Collects line segments as pairs of 2D or 3D points in a float array and uploads them to a
 * geometry buffer when drawn. setVariant builds the geometry and calls updateArrays to size the
 * array, and markDirty rewinds the write position. putVertex then appends segments, and render
 * uploads the points written since the last rewind before drawing. draw feeds the same points into
 * a bounding box, and computeDistance measures a ray against them.
 */
package com.nornetor.scene.mesh;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.LineSegment3D;
import com.nornetor.bounds.Ray3D;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.arrays.ArrayUtils;

public class VertexBuffer2 extends NodeBase {
    /**
     * Starts at -1 so the first setVariant call, even with 0, builds or clears the geometry.
     */
    private short currentVariant = -1;
    private int componentCount;

    protected float[] vertices;
    protected int offset;
    protected short stride;

    public VertexBuffer2(RenderFactory factory, int format) {
        super(factory, 1);
        // Bit 0x40 of format selects three components per point; otherwise points are 2D.
        if ((format & 0x40) == 0) {
            this.componentCount = 2;
        } else {
            this.componentCount = 3;
        }
    }

    public VertexBuffer2(VertexBuffer2 source) {
        super(source);
        this.currentVariant = source.currentVariant;
        this.componentCount = source.componentCount;
        this.vertices = ArrayUtils.copyExact(source.vertices, this.vertices);
        // The copy keeps the source's points but starts writing from the beginning.
        this.offset = 0;
        this.stride = source.stride;
    }

    @Override
    public Object copy() {
        return new VertexBuffer2(this);
    }

    public final void setVariant(int variant) {
        if (variant != this.currentVariant) {
            this.currentVariant = (short) variant;

            if (variant == 0) {
                setGeometry((VertexBuffer) null);
            } else {
                setGeometry(scene.createVertexBuffer(64));
                bindTexture(variant);
                if (!geometry.isDirectMapped()) {
                    geometry.setInterleaved();
                }
            }

            // The array is resized only when the variant changes, while markDirty below runs on
            // every call.
            updateArrays();
        }

        markDirty();
    }

    protected void bindTexture(int base) {
        geometry.reset();
        geometry.setAttributeAt(1,
                scene.createVertexBuffer(1,
                        4,
                        componentCount,
                        getStride(base),
                        getName())
        );
    }

    @Override
    protected final int getKind() {
        // offset / stride is the number of points written so far.
        return offset / stride;
    }

    public void markDirty() {
        this.offset = 0;
        // Bit 1 makes the next render upload the array again.
        this.flags |= 1;
    }

    protected void updateArrays() {
        // Stride equals the component count, so points are packed with no padding.
        this.stride = (short) getComponents();
        int size = getArraySize(this.currentVariant);
        if (size == 0) {
            this.vertices = null;
        } else {
            if ((this.vertices == null) || (this.vertices.length != size)) {
                this.vertices = new float[size];
            }
        }
    }

    protected final int getComponents() {
        return this.componentCount;
    }

    protected final int getStride(int base) {
        // Type 1 doubles the base, other types add one: base 4 gives 8 points or 5, and with 3
        // components getArraySize returns 24 or 15.
        if (this.typeId == 1) {
            return base << 1;
        }

        return base + 1;
    }

    protected final int getArraySize(int base) {
        return getStride(base) * getComponents();
    }

    protected final int getVertexIndex(int offset) {
        return offset / 2;
    }

    // Writes one segment: its start point, then its end point one stride later.
    public final void putVertex(float x0, float y0, float z0, float x1, float y1, float z1) {
        float[] vertices = this.vertices;
        int stride = this.stride;

        int pos0 = this.offset;
        int pos1 = pos0 + stride;

        vertices[pos0 + 0] = x0;
        vertices[pos0 + 1] = y0;

        vertices[pos1 + 0] = x1;
        vertices[pos1 + 1] = y1;

        if (this.componentCount == 3) {
            vertices[pos0 + 2] = z0;
            vertices[pos1 + 2] = z1;
        }

        // Advances by one stride per point; writing past the array sized by updateArrays throws
        // ArrayIndexOutOfBoundsException.
        this.offset += stride + stride;
    }

    public void render(AbstractRenderer renderer, Transform current, int mode) {
        int count = this.offset / this.stride;
        // Upload happens only when the dirty bit is set and points exist, and the bit is cleared
        // afterward.
        if (((this.flags & 1) != 0) && count > 0) {
            geometry.setData(0, this.vertices, 0, count);
            flags &= ~1;
        }

        this.appearance.applySlotState(renderer, mode);
        renderer.setMatrix(current);
        renderer.drawBatch(this.geometry);
        renderer.drawPrimitives((int) this.typeId, (VertexAttrib) null, (short[]) null);
    }

    public void draw(BoundingBox target) {
        // When nothing has been written, the target is cleared instead of filled.
        int count = getKind();
        if (count > 0) {
            target.begin();
            target.addVertices(null,
                    this.vertices,
                    0,
                    count,
                    this.componentCount,
                    this.stride);
        } else {
            target.clear();
        }
    }

    public float computeDistance(Ray3D ray) {
        // The point count is halved by getVertexIndex, giving whole segments; 6 points become 3.
        int offset = getVertexIndex(this.offset / this.stride);
        float dist = LineSegment3D.minDistanceToRays(this.vertices,
                offset,
                this.componentCount,
                this.stride,
                ray);
        return dist;
    }
}
