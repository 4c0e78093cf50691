/*
 * Decodes one sprite record from a packed short array and draws its frames through a PolyMesh
 * shared by all sprites of a sheet. The constructor reads a fixed header, then builds the key
 * table of frame offsets, spaced either by a fixed step or by each frame's own size. createSprites
 * splits a ShortArrayList laid out as buildData produces it into polygon data, polygon indices and
 * sprite records. setHeaderValue patches one header value in the first two slots.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bitpack.ShortArrayList;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.n.animation.KeyTable;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.engine.naming.FourCc;

/**
 * Encapsulates graphics parameters of the sprite object.
 *
 */
public class Sprite extends KeyTable {
    /**
     * Record layout from offset: two halves of the id, mode, max value, frame count, frame step,
     * then one entry per frame. With stride 2 an entry holds a frame id followed by its size; with
     * stride 1 it holds just the id.
     */
    private short[] indices;
    private int offset;
    private PolyMesh mesh;
    private int stride;

    public Sprite(short[] indices, int offset, PolyMesh mesh) {
        super(1);
        this.indices = indices;
        this.offset = offset;
        this.mesh = mesh;
        setMode(this.indices[offset + 2]);

        int n = frameCount();
        int frameSize = frameStep();
        allocate(n);
        // A step of -2 means each frame has its own size, so each entry takes two shorts. stride
        // must be set before the loop because frameSize reads it.
        if (frameSize != -2) {
            stride = 1;
        } else {
            stride = 2;
        }

        // key offsets accumulate the fixed step, or each frame's own size when the step is -2
        int ptr = 0;
        // Step 4 with three frames gives keys 0, 4 and 8. Step -2 with sizes 3 and 5 gives keys 0
        // and 3.
        for (int i=0; i<n; i++) {
            keys[i] = ptr;
            if (frameSize != -2) {
                ptr += frameSize;
            } else {
                ptr += frameSize(i);
            }
        }
        setMaxValue(readMaxValue());
        setKind(readId());
    }

    private int readId() {
        // Joins the first two shorts of the record into one id via FourCc.packHalves.
        return FourCc.packHalves(indices[offset], indices[offset + 1]);
    }

    private final int frameCount() {
        return indices[offset + 4];
    }

    private int readMaxValue() {
        return indices[offset + 3];
    }

    private final int frameStep() {
        return indices[offset + 5];
    }

    private final int frameSize(int index) {
        // Reads the short after the frame id, which is only meaningful in the two-short layout.
        return indices[1 + offset + 6 + index * stride];
    }

    private final int frameId(int index) {
        return indices[offset + 6 + index * stride];
    }

    public final void addFrameRect(int frame, Rect2D dst) {
        // Adds the mesh rectangles for this frame's id to dst.
        mesh.addRects(frameId(frame), dst);
    }

    public void draw(Gfx gfx, ResourceBank resources, int frame, float x, float y) {
        int i = frameId(frame);
        mesh.drawCells(gfx, resources, i, x, y);
    }

    public static Sprite[] createSprites(ShortArrayList data) {
        short[] polys = data.getShorts(1);
        short[] indices = data.getShorts(2);
        short[] spriteOffsets = data.getShorts(3);

        PolyMesh mesh = new PolyMesh(indices, polys);
        // spriteOffsets[0] holds the sprite count, and spriteOffsets[i + 1] holds the start of
        // sprite i within that same array.
        Sprite[] out = new Sprite[spriteOffsets[0]];
        for (int i=0; i<out.length; i++) {
            out[i] = new Sprite(spriteOffsets, spriteOffsets[i + 1], mesh);
        }
        return out;
    }

    public static ShortArrayList buildData(
            short[] globalParams,
            short[] polys,
            short[] polyIndices,
            short[] spriteLocalParams) {
        ShortArrayList out = new ShortArrayList();
        // Slot order matters: createSprites reads slots 1, 2 and 3, and setHeaderValue writes
        // slots 0 and 1.
        out.addShorts(globalParams);
        out.addShorts(polys);
        out.addShorts(polyIndices);
        out.addShorts(spriteLocalParams);
        return out;
    }

    public static void setHeaderValue(ShortArrayList data, int index) {
        short[] buf = data.getShorts(0);
        short[] buf2 = data.getShorts(1);
        // Element 1 of both the global parameters and the polygon data gets the same value,
        // truncated to a short.
        buf[1] = (short) index;
        buf2[1] = buf[1];
    }
}
