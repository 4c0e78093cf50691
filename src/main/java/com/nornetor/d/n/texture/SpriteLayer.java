/*
 * Draws a sub-rectangle of a bitmap into a destination rectangle, using a frame code that may flip
 * the axes. The source is given either as UV coordinates or as a grid cell. Most placement calls
 * end in setUvRegion, many of them through setBounds, which works out the source rectangle from
 * the grid or the texture. setUvRegion stores the source rectangle, recomputes the transform, and
 * marks the layer dirty when it changed. Its first call also fixes uvTransform and the clip
 * region, which paint and scrollTexture reuse later. paint chooses between a stretched and an
 * unstretched drawRegion call by comparing destination and source sizes.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutUtil;

public class SpriteLayer extends ImageLayer {
    /**
     * One box shared by every SpriteLayer as scratch space. setUvRegion fills it, then copies it
     * into this layer's transform only when the values differ.
     */
    private static final BoundingBox2 defaultTransform = new BoundingBox2();
    /**
     * Destination rectangle recorded by the first setUvRegion call. paint draws into it unless
     * flag word 3 selects bounds-based placement.
     */
    private BoundingBox2 uvTransform = new BoundingBox2();

    /**
     * Source rectangle inside the texture. A uvWidth of 0 makes setBounds fall back to the whole
     * texture when there is no grid.
     */
    private float uvX, uvY, uvWidth, uvHeight;
    /**
     * Null until resetClipRegion creates it; setUvRegion fills it only on its first call.
     */
    private BoundingBox2 clipRegion;
    /**
     * Set by the first setUvRegion call. After that, setUvRegion no longer updates uvTransform or
     * clipRegion.
     */
    private boolean clipInitialized;

    protected SpriteLayer(ImageLoader model, int kind, int id, int flags) {
        super(model, kind, id, flags);
        addFlagsAt(2, 260);
        // Mode 0 makes the inherited combineBounds use the transform directly.
        setFitMode(0);
    }

    public SpriteLayer(SpriteLayer source) {
        super(source);
        uvX = source.uvX;
        uvY = source.uvY;
        uvWidth = source.uvWidth;
        uvHeight = source.uvHeight;
        clipRegion = BoundingBox2.copyOf(source.clipRegion);
        uvTransform = BoundingBox2.copyOf(source.uvTransform);
        clipInitialized = source.clipInitialized;
    }

    @Override
    public Object copy() {
        return new SpriteLayer(this);
    }

    /**
     *
     * @param aux image that contains this sprite
     * @param uvX x of the source region
     * @param uvY y of the source region
     * @param uvWidth width of the source region
     * @param uvHeight height of the source region
     * @param frame flip/rotation
     * @param destX x of the render region
     * @param destY y of the render region
     * @param destWidth width of the render region
     * @param destHeight height of the render region
     */
    public void setUvRegion(
            Bitmap2 aux, float uvX, float uvY, float uvWidth, float uvHeight, int frame,
            float destX, float destY, float destWidth, float destHeight, float width, float height) {
        setTexture(aux);
        this.uvX = uvX;
        this.uvY = uvY;
        this.uvWidth = uvWidth;
        this.uvHeight = uvHeight;
        setFrame(frame);
        // Only the first call records the clip and destination rectangles. Later calls with other
        // destinations leave uvTransform at its first value.
        if (!clipInitialized) {
            clipInitialized = true;
            if (clipRegion != null) {
                clipRegion.minX = uvX;
                clipRegion.minY = uvY;
                clipRegion.maxX = uvX + uvWidth;
                clipRegion.maxY = uvY + uvHeight;
            }
            uvTransform.minX = destX;
            uvTransform.minY = destY;
            uvTransform.maxX = destX + destWidth;
            uvTransform.maxY = destY + destHeight;
        }
        // placeRect computes the placed rectangle for this frame into the shared scratch box.
        LayoutUtil.placeRect(destX, destY, destWidth, destHeight,
                width, height, frame, defaultTransform);
        // Without bit 4 of flag word 4 the box is mirrored; combineBounds negates the bounds under
        // the same test.
        if (!hasFlagWord(4, 4)) {
            defaultTransform.mirror();
        }
        // markDirty runs only when the transform actually changes.
        if (!transform.isSame(defaultTransform)) {
            transform.setFromBox(defaultTransform);
            markDirty();
        }
        // The last two arguments are kept in anchorX and anchorY. paint passes them on as the
        // destination size, and setIndex uses them as multipliers.
        this.anchorX = width;
        this.anchorY = height;
    }

    public void setScaledFrame(Bitmap2 bitmap, int frame, float scale, float width, float height) {
        // The whole bitmap is the source. A 64x32 bitmap at scale 0.5 is placed in a 32x16
        // destination at the origin.
        setUvRegion(bitmap,
                0, 0,
                bitmap.width, bitmap.height,
                frame,
                0, 0,
                bitmap.width * scale, bitmap.height * scale,
                width, height);
    }

    @Override
    public void setFitMode(int flags) {
        super.setFitMode(flags);
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox src, BoundingBox dest) {
        BoundingBox temp = super.combineBounds(src, dest);
        if (temp != null) {
            // Matches the mirroring in setUvRegion. A null result from the base class passes
            // through unchanged.
            if (!hasFlagWord(4, 4)) {
                temp.negate();
            }
        }
        return temp;
    }

    @Override
    public void paint(Gfx gc, Transform local, int pass) {
        float w, h;
        float destX, destY;
        float destWidth, destHeight;
        boolean stretch;
        // A flipped frame swaps which source axis the destination width and height correspond to.
        boolean flipped = LayoutUtil.isFlipped(frame);

        // When bit 1 of flag word 3 is set, the position is the local transform's components plus
        // the bounds' minimum corner. The size comes from getBounds and the destination size is
        // zero; null bounds give a zero size.
        if (hasFlagWord(3, 1)) {
            BoundingBox bounds = getBounds();
            destWidth = 0;
            destHeight = 0;
            destX = local.getComponent(0);
            destY = local.getComponent(1);
            if (bounds == null) {
                w = 0;
                h = 0;
            } else if (flipped) {
                destX += bounds.minX;
                destY += bounds.minY;
                w = bounds.maxY - bounds.minY;
                h = bounds.maxX - bounds.minX;
            } else {
                destX += bounds.minX;
                destY += bounds.minY;
                w = bounds.maxX - bounds.minX;
                h = bounds.maxY - bounds.minY;
            }
        } else {
            // Otherwise the recorded uvTransform is the destination, and the anchors serve as the
            // destination size.
            destX = uvTransform.minX;
            destY = uvTransform.minY;
            w = uvTransform.maxX - uvTransform.minX;
            h = uvTransform.maxY - uvTransform.minY;
            destWidth = this.anchorX;
            destHeight = this.anchorY;
        }

        // Example: a 32x16 source drawn with a flipped frame into w 16 and h 32 is not a stretch;
        // unflipped, the same call would be a stretch.
        if (flipped) {
            stretch = w != uvHeight || h != uvWidth;
        } else {
            stretch = w != uvWidth || h != uvHeight;
        }
        // Only the stretched path passes w and h to drawRegion.
        if (stretch) {
            gc.drawRegion(texture, uvX, uvY, uvWidth, uvHeight, frame, destX, destY, w, h,
                    destWidth, destHeight);
        } else {
            gc.drawRegion(texture, uvX, uvY, uvWidth, uvHeight, frame, destX, destY,
                    destWidth, destHeight);
        }
    }

    @Override
    public void setBounds(int offset, int frame, float x, float y,
                          float width, float height, float anchorX, float anchorY) {
        float ox, oy, ow, oh;

        // Without a grid, the source is the current UV rectangle, or the whole texture when none
        // has been set yet.
        if (region == null) {
            if (uvWidth == 0) {
                ow = texture.getWidth();
                oh = texture.getHeight();
                oy = ox = 0;
            } else {
                ox = uvX;
                oy = uvY;
                ow = uvWidth;
                oh = uvHeight;
            }
        } else {
            // The requested row is stored before offsetX is added, so sample compares against the
            // caller's offset rather than the absolute cell.
            extentY = (short) offset;
            offset += offsetX;
            ox = region.getX(offset);
            oy = region.getY(offset);
            ow = region.cellWidth;
            oh = region.cellHeight;
            // Wrap flag 0 means the grid holds fractions of the texture. For example, x 0.25 on a
            // texture 256 pixels wide becomes 64.
            if (region.getWrapFlag() == 0) {
                int bx = texture.getWidth();
                int by = texture.getHeight();
                ox *= bx;
                oy *= by;
                ow *= bx;
                oh *= by;
            }
        }
        // x, y, width and height are treated as corners: x 10 with width 50 gives a destination 40
        // wide.
        setUvRegion(texture, ox, oy, ow, oh, frame, x, y, width - x, height - y, anchorX, anchorY);
    }

    public void setIndex(int offset) {
        // Moves the layer to another cell while keeping its box. With a transform from 0 to 10 and
        // anchorX 0.5, refWidth is 5, so setBounds gets corners 5 and 15 and the destination stays
        // 10 wide.
        float x = transform.minX;
        float y = transform.minY;
        float width = transform.maxX;
        float height = transform.maxY;
        float refWidth = (transform.maxX - transform.minX) * this.anchorX;
        float refHeight = (transform.maxY - transform.minY) * this.anchorY;
        setBounds(offset, frame, x + refWidth, y + refHeight, width + refWidth, height + refHeight,
                this.anchorX, this.anchorY);
    }

    public void setTextureRegion(Bitmap2 bitmap, int frame, Grid grid, int index,
                                 BoundingBox2 uv, float scale, float width, float height) {
        // With no grid, the whole bitmap is the source. With no uv box, the destination is the
        // bitmap size times scale.
        if (grid == null) {
            if (uv == null) {
                setScaledFrame(bitmap, frame, scale, width, height);
            } else {
                setUvRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), frame,
                        uv.minX * scale, uv.minY * scale,
                        uv.getWidth() * scale, uv.getHeight() * scale,
                        width, height);
            }
        } else {
            // The chosen cell becomes a one-cell region, so setBounds addresses it with offset 0.
            setRegion(bitmap, grid, index, 1);
            if (uv == null) {
                setBounds(0, frame,
                        0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale,
                        width, height);
            } else {
                setBounds(0, frame,
                        uv.minX * scale, uv.minY * scale, uv.maxX * scale, uv.maxY * scale,
                        width, height);
            }
        }
    }

    public void setFragment(Bitmap2 bitmap, ImageFragment fragment, int index, int nSteps, BoundingBox2 dst) {
        Grid grid = fragment.getSecondaryRegion();
        // index becomes an absolute cell of the secondary grid. When nSteps differs from the
        // grid's count, a sub-grid starting at that cell replaces the grid and the index resets to
        // 0.
        index = fragment.indexAt(index);
        if (nSteps != grid.getCount()) {
            grid = grid.subGrid(index, nSteps);
            index = 0;
        }
        setRegion(bitmap, grid);
        // The fragment's rotation is used as the frame, and both anchors are 0.
        setBounds(index, fragment.getRotation(),
                dst.minX, dst.minY, dst.maxX, dst.maxY, 0, 0);
    }

    public final void setFragment(Bitmap2 bitmap, ImageFragment fragment, BoundingBox2 dst) {
        setFragment(bitmap, fragment, 0, fragment.getCount(), dst);
    }

    public final void setFragment(Bitmap2 bitmap, ImageFragment fragment, int index, int nSteps, float scale) {
        // temp is a pooled box, returned with BoundingBox2.releaseAll once setFragment has
        // consumed it.
        BoundingBox2 temp = BoundingBox2.obtain();
        Grid primary = fragment.getPrimaryRegion();
        // The fragment's multiplier and the caller's scale combine, so 2 and 0.5 place the cell at
        // its own size. A null primary grid throws in fillCellBounds, so call prepare() on the
        // fragment first when needed.
        fillCellBounds(primary, fragment.getRotation(), fragment.getAlpha() * scale, temp);
        setFragment(bitmap, fragment, index, nSteps, temp);
        BoundingBox2.releaseAll();
    }

    public final void setFragment(Bitmap2 bitmap, ImageFragment fragment, float scale) {
        setFragment(bitmap, fragment, 0, fragment.getCount(), scale);
    }

    public void fillCellBounds(Grid primaryRegion, int rotation, float scale, BoundingBox2 dst) {
        // The grid's layout width and height serve as the top-left corner and the cell size as the
        // extent. Layout 10x20, cell 8x4 and scale 2 give corners 20,40 and 36,48.
        float x0 = primaryRegion.getLayoutWidth();
        float y0 = primaryRegion.getLayoutHeight();
        dst.set(x0 * scale, y0 * scale,
                (x0 + primaryRegion.getCellWidth()) * scale,
                (y0 + primaryRegion.getCellHeight()) * scale);
    }

    public final void applyUvTransform(BoundingBox2 dst) {
        dst.setFromBox(uvTransform);
    }

    @Override
    public void onFloat(float value) {
        int count = getCount();
        // Maps value onto a cell. With 4 cells, 0.6 gives cell 2, and any value of 1 or more gives
        // the last cell, 3. Negative values are not clamped.
        int offset = value < 1 ? (int) (value * (float) count) : count - 1;
        // The current transform corners are passed as x, y, width and height, which setBounds
        // treats as corners again.
        setBounds(offset, frame, transform.minX, transform.minY,
                transform.maxX, transform.maxY, anchorX, anchorY);
    }

    public void resetClipRegion() {
        // Builds a fresh box from the current UV rectangle. scrollTexture reads clipRegion, so
        // this must run first.
        clipRegion = new BoundingBox2();
        clipRegion.minX = uvX;
        clipRegion.minY = uvY;
        clipRegion.maxX = uvX + uvWidth;
        clipRegion.maxY = uvY + uvHeight;
    }

    public void scrollTexture(float dx, float dy) {
        BoundingBox2 rect = BoundingBox2.obtain();
        // This local box shadows the transform field inside this method.
        BoundingBox2 transform = BoundingBox2.obtain();
        rect.setFromBox(clipRegion);
        // The source box's maxX moves to pointAtX(dx) and its minY to pointAtY(1 - dy); the
        // destination box is adjusted the same way.
        rect.maxX = rect.pointAtX(dx);
        rect.minY = rect.pointAtY(1f - dy);

        transform.setFromBox(uvTransform);
        transform.maxX = transform.pointAtX(dx);
        transform.minY = transform.pointAtY(1f - dy);

        // Frame and anchors are reset to 0. Because clipRegion and uvTransform keep their first
        // values, each call works from the same base rather than from the previous scroll.
        setUvRegion(getTitle(), rect.minX, rect.minY, rect.getWidth(), rect.getHeight(),
                0,
                transform.minX, transform.minY, transform.getWidth(), transform.getHeight(),
                0, 0
        );
        BoundingBox2.setPoolSize(2);
    }
}
