/*
 * Holds the state shared by image-drawing layers: a bitmap, an optional grid region with a start
 * offset and cell count, a current row, a frame, and a box used as the drawing transform.
 * setRegion fills the texture and region fields that subclasses read when placing the image.
 * sample reacts to kind 10 by moving to a new row through setIndex. combineBounds derives bounds
 * from the source bounds and the transform according to the fit mode in flags, and returns null
 * while no texture is set.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.gfx.SceneLayer;
import com.nornetor.d.listeners.FloatListener;

public abstract class ImageLayer extends PositionedSprite implements Renderable, Painter,
        FloatListener {
    /**
     * Passed on as the frame when drawing; SpriteLayer tests it with LayoutUtil.isFlipped to
     * decide whether the axes swap.
     */
    int frame = 0;
    /**
     * Current destination box. The copy constructor fills this layer's own box from the source's
     * box.
     */
    protected BoundingBox2 transform = new BoundingBox2();

    Bitmap2 texture;
    Grid region;
    /**
     * First cell of the region and the number of cells. Both are stored as short, so larger values
     * wrap when set.
     */
    short offsetX;
    short extentX;
    /**
     * Row last passed to setBounds by subclasses; sample compares against it to skip redundant
     * updates.
     */
    protected short extentY;

    /**
     * Fit mode read by combineBounds. Modes 0 through 4 are handled, and any other value yields
     * null bounds.
     */
    private int flags;

    public ImageLayer(ImageLayer source) {
        super(source);
        texture = source.texture;
        frame = source.frame;
        region = source.region;
        offsetX = source.offsetX;
        extentX = source.extentX;
        extentY = source.extentY;
        transform.setFromBox(source.transform);
        flags = source.flags;
    }

    public ImageLayer(SceneLayer model, int kind, int id, int flags) {
        super(model, kind, id, flags);
    }

    protected void setTexture(Bitmap2 bitmap) {
        texture = bitmap;
    }

    public final Bitmap2 getTitle() {
        return texture;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return frame;
    }

    public void setRegion(Bitmap2 bitmap, Grid grid, int offset, int count) {
        setTexture(bitmap);
        region = grid;
        offsetX = (short) offset;
        extentX = (short) count;
    }

    /**
     * Covers every cell of the grid starting at cell 0.
     */
    public void setRegion(Bitmap2 bitmap, Grid grid) {
        setRegion(bitmap, grid, 0, grid.getCount());
    }

    public final Grid getRegion() {
        return region;
    }

    @Override
    public final int getCount() {
        // Without a region, the layer counts as a single cell.
        if (region == null) return 1;
        return extentX;
    }

    protected final int getLabels() {
        return offsetX;
    }

    @Override
    public final int getRows() {
        return extentY;
    }

    @Override
    public boolean sample(int kind, float[] args) {
        boolean handled = super.sample(kind, args);

        // Runs only when the superclass did not handle the event. args[0] is truncated to an int
        // row, and the event counts as handled even when the row is unchanged.
        if (!handled && kind == 10) {
            int rows = (int) args[0];
            if (rows != extentY) {
                setIndex(rows);
            }
            handled = true;
        }
        return handled;
    }

    public void setFitMode(int flags) {
        this.flags = flags;
    }

    public final int getFitMode() {
        return flags;
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox src, BoundingBox dest) {
        if (texture == null) {
            return null;
        }
        // flags selects how the transform is fitted to the source bounds
        switch (flags) {
            case 0:
                // Mode 0 ignores src and uses the transform as it is.
                dest.setFromRectFlat(transform);
                break;

            case 1:
                // Mode 1 scales the transform so its size matches src. For a transform 0..10 wide
                // and src 20 wide, wx is 2 and the x range becomes 0..20. A zero-size transform
                // gives infinite or NaN factors.
                float sx = transform.maxX - transform.minX;
                float sy = transform.maxY - transform.minY;
                float wx = src.getWidth() / sx;
                float wy = src.getHeight() / sy;
                dest.setRect(
                        transform.minX * wx, transform.minY * wy,
                        transform.maxX * wx, transform.maxY * wy);
                break;

            case 2:
                // Mode 2 keeps src's x range and gives it the transform's height-to-width ratio,
                // centred vertically on src.getY(). A src 100 wide with a 40x20 transform gives
                // height 50, so y spans getY() minus 25 to getY() plus 25.
                float by = src.getY();
                float h2 = ((src.maxX - src.minX) * (transform.maxY - transform.minY))
                        / (transform.maxX - transform.minX);
                h2 *= 0.5f;
                dest.set(src);
                dest.minY = by - h2;
                dest.maxY = by + h2;
                break;

            case 3:
                // Mode 3 mirrors mode 2 on the other axis: it keeps src's y range and centres the
                // width derived from the transform's ratio on src.getX().
                float bx = src.getX();
                float w2 = ((src.maxY - src.minY) * (transform.maxX - transform.minX))
                        / (transform.maxY - transform.minY);
                w2 *= 0.5f;
                dest.set(src);
                dest.minX = bx - w2;
                dest.maxX = bx + w2;
                break;

            case 4:
                // Mode 4 takes src's rectangle unchanged.
                dest.setRect(src.minX, src.minY, src.maxX, src.maxY);
                break;

            default:
                // Unknown modes produce null, as does a missing texture.
                dest = null;
        }
        return dest;
    }

    @Override
    public Bitmap2 getShape() {
        return texture;
    }
}
