package com.nornetor.d.n.texture;

import com.nornetor.bounds.HasAspectRatio;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.node.Node;

/**
 * Represents a graphic image with few features.
 */
public abstract class Bitmap2 extends Node implements HasAspectRatio {

    /** Incremented each time a Gfx is acquired for this bitmap. */
    private short usage;

	protected int width, height;
    private int id;

    protected Bitmap2(ImageLoader model, int kind) {
        // The node kind is always 102; the kind argument is stored as the id instead.
        super(model, 102);
        setId(kind);
    }

    /**
     * The usage count is not copied and starts again at 0.
     */
    protected Bitmap2(Bitmap2 source) {
        super(source);
        width = source.width;
        height = source.height;
        id = source.id;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

	protected final ImageLoader getLoader() {
		return (ImageLoader) getModel();
    }

    protected void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    @Override
    public final float getAspectRatio() {
        // A zero height gives an infinite or NaN ratio; getInverseAspectRatio does the same for a
        // zero width.
        return ((float) width) / height;
    }

    @Override
    public final float getInverseAspectRatio() {
        return ((float) height) / width;
    }

    /**
     * Increments the usage count and returns this bitmap's Gfx.
     */
    public Gfx acquireGfx() {
        incrementUsage();
        return getGfx();
    }

    protected abstract Gfx getGfx();

	/**
	 * Returns the pixels from getArgb(), with alpha premultiplied when requested.
	 * 
	 * @param format not used by this implementation
	 * @param trueColor whether RGB channels should be multiplied by the alpha channel.
	 */
	public int[] getIntPixels(int format, boolean trueColor) {
        int[] data = getArgb();
        if (trueColor) {
            // Premultiplies the array returned by getArgb in place; no copy is made here.
            PixelUtil.premultiplyAlpha(data);
        }
        return data;
	}

    /**
     * Returns the pixels of getIntPixels() packed into bytes of the given format.
     *
     * @param format byte format
     * @param trueColor use premultiplied channels
     */
    public final byte[] getBytePixels(int format, boolean trueColor) {
        int[] out = getIntPixels(format, trueColor);
        // Format 2 is packed raw, and any other format goes through intsToBytes with that format.
        if (format == 2) {
            return PixelUtil.intsToRawBytes(out);
        } else {
            return PixelUtil.intsToBytes(out, format);
        }
    }

    /**
     * Returns the pixels as ints.
     */
    abstract public int[] getArgb();

    /**
     * Returns the graphics data as bytes; this implementation returns null.
     */
    public byte[] getPixels() {
        return null;
    }

    protected void setId(int kind) {
        this.id = kind;
    }

    public int getId() {
        return id;
    }

    public boolean isReusable() {
        return true;
    }

    public Bitmap2 getSelf() {
        return this;
    }

    public final boolean isOpaque() {
        // Opaque unless flag 32 is set without flag 128.
        return !hasFlag(32) || hasFlag(128);
    }

    /**
     * Reverses the order of the rows in place.
     *
     * @param data pixels
     * @param width width
     * @param height height
     * @param bytesPerPixel bytes per pixel
     */
    public static void flipRows(byte[] data, int width, int height, int bytesPerPixel) {
        // data must hold width * height * bytesPerPixel bytes. Heights 0 and 1 leave it unchanged.
        int offset0 = width * bytesPerPixel;
        byte[] rowBuffer = new byte[offset0];

        int top = 0;
        int bottom = (height - 1) * offset0;
        // Rows are swapped in pairs from the outside in; with an odd height the middle row stays.
        // For example, height 5 swaps 0 with 4 and 1 with 3.
        for (int i=0; i<height/2; i++) {
            System.arraycopy(data, top, rowBuffer, 0, offset0);
            System.arraycopy(data, bottom, data, top, offset0);
            System.arraycopy(rowBuffer, 0, data, bottom, offset0);

            top += offset0;
            bottom -= offset0;
        }
    }

    public void incrementUsage() {
        // usage is a short, so it wraps to negative after 32767.
        usage++;
    }

    public final int getUsage() {
        return usage;
    }
}
