/*
 * Describes a run of cells in a texture grid, with a start cell, a cell count, a size multiplier
 * and a rotation. The secondary grid addresses the texture and the primary grid supplies the
 * layout sizes. When no primary is given, a secondary whose wrap flag is 1 serves as the primary,
 * and prepare() falls back to the secondary in any case. subFragment, cell and split cut new
 * fragments from this one and carry over the rotation and multiplier. Size and aspect queries read
 * the primary grid and swap axes when LayoutUtil reports the rotation as flipped.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bounds.HasAspectRatio;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.log.Logger;

public class ImageFragment implements HasAspectRatio, Copyable {

    private Grid primaryRegion;
    private Grid secondaryRegion;
    private int count;
    private int startIndex;
    private float alpha = 1;
    private int rotation = 0;

    /**
     * If both grids are given, primary is used for the layout dimensions, secondary
     * is used to access the texture.
     * @param primaryRegion if not null, its wrap flag must be 1
     */
    public ImageFragment(Grid secondaryRegion, Grid primaryRegion, int startIndex, int count) {
        this.startIndex = startIndex;
        this.count = count;
        // A primary with any other wrap flag fails the assertion. Without a primary, the secondary
        // is reused as primary only when its own wrap flag is 1; otherwise primaryRegion stays
        // null until prepare().
        if (primaryRegion != null) {
            Logger.assertTrue("ImageFragment", "<init>",
                    primaryRegion.getWrapFlag() == 1);
            this.primaryRegion = primaryRegion;
        } else if (secondaryRegion!= null &&
                secondaryRegion.getWrapFlag() == 1) {
            this.primaryRegion = secondaryRegion;
        }
        this.secondaryRegion = secondaryRegion;
    }

    public ImageFragment(ImageFragment proto) {
        copyFrom(proto);
    }

    public ImageFragment(Grid secondar, Grid primary) {
        // Covers every cell of the secondary grid from index 0. A null secondary throws here
        // because getCount is called on it.
        this(secondar, primary, 0, secondar.getCount());
    }

    /**
     *
     * @param xFactor factor applied to the cell width
     * @param yFactor factor applied to the cell height
     */
    public ImageFragment(Grid g0, int xFactor, int yFactor) {
        // The secondary is g0 scaled per axis and g0 itself is the primary, so g0 must have wrap
        // flag 1 to pass the constructor's assertion.
        this(g0.scaledByFactors(xFactor, yFactor), g0);
    }

    public ImageFragment(Grid g0, int factor) {
        // g0 is again the primary here, so it must likewise have wrap flag 1.
        this(g0.scaled(factor), g0);
    }

    @Override
    public Object copy() {
        return new ImageFragment(this);
    }

    public ImageFragment subFragment(int offset, int count) {
        // The secondary is indexed from startIndex, but the primary is cut at the raw offset. For
        // startIndex 3 and offset 2, the secondary sub-grid starts at cell 5 and the primary at
        // cell 2.
        int index = indexAt(offset);
        Grid st = secondaryRegion.subGrid(index, count);
        Grid lt = primaryRegion == null ? null : primaryRegion.subGrid(offset, count);
        // The new fragment starts at 0 because its sub-grids already begin at the chosen cell. If
        // lt is null, the constructor may reuse st as the primary.
        ImageFragment out = new ImageFragment(st, lt, 0, count);
        out.setRotation(rotation);
        // scaled only stores the value, so this copies the multiplier rather than compounding it.
        out.scaled(alpha);
        return out;
    }

    public final ImageFragment cell(int offset) {
        return subFragment(offset, 1);
    }

    /**
     * Each element is a one-cell fragment, in order. A count of 0 yields an empty array.
     */
    public ImageFragment[] split() {
        int count = getCount();
        ImageFragment[] out = new ImageFragment[count];
        for (int i=0; i<count; i++) {
            out[i] = cell(i);
        }
        return out;
    }

    /**
     * Grids are shared by reference, so the copy and the source point at the same Grid objects.
     */
    public void copyFrom(ImageFragment source) {
        primaryRegion = source.primaryRegion;
        secondaryRegion = source.secondaryRegion;
        startIndex = source.startIndex;
        count = source.count;
        alpha = source.alpha;
        rotation = source.rotation;
    }

    public void setSecondaryRegion(Grid secondary) {
        this.secondaryRegion = secondary;
    }

    public final Grid getSecondaryRegion() {
        return secondaryRegion;
    }

    public final Grid getPrimaryRegion() {
        return primaryRegion;
    }

    public final int getCount() {
        return count;
    }

    public final int getStartIndex() {
        return startIndex; 
    }

    public final int indexAt(int offset) {
        return getStartIndex() + offset;
    }

    /**
     * Overwrites the multiplier and returns this same fragment, not a new one.
     */
    public ImageFragment scaled(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public final float getAlpha() {
        return alpha;
    }

    public ImageFragment setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public final int getRotation() {
        return rotation;
    }

    /**
     * Readies the fragment for size queries: without a primary grid the secondary gives the sizes.
     */
    public final void prepare() {
        // Must run before the size and aspect methods whenever the constructor left primaryRegion
        // null, or those methods throw NullPointerException.
        if (primaryRegion == null) {
            primaryRegion = secondaryRegion;
        }
    }

    /**
     * Example: a 32x16 cell with multiplier 2 gives width 64 unrotated. When the rotation is
     * flipped it gives 32, because the cell height is used instead.
     */
    public final float getWidth() {
        return (LayoutUtil.isFlipped(rotation) ?
                primaryRegion.getCellHeight() : primaryRegion.getCellWidth())
                * alpha;
    }

    public final float getHeight() {
        return (LayoutUtil.isFlipped(rotation) ?
                primaryRegion.getCellWidth() : primaryRegion.getCellHeight())
                * alpha;
    }

    @Override
    public final float getAspectRatio() {
        // A flipped rotation swaps the axes, so the primary's inverse ratio is returned.
        if (LayoutUtil.isFlipped(rotation)) {
            return primaryRegion.getInverseAspectRatio();
        } else {
            return primaryRegion.getAspectRatio();
        }
    }

    @Override
    public final float getInverseAspectRatio() {
        if (LayoutUtil.isFlipped(rotation)) {
            return primaryRegion.getAspectRatio();
        } else {
            return primaryRegion.getInverseAspectRatio();
        }
    }
}
