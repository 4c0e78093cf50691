/*
 * Wraps an Android Bitmap as a Bitmap2 owned by an ImageLoader. The constructor copies the size
 * and adds flag 16 for mutable bitmaps and 32 for bitmaps with alpha. getGfx returns a
 * CanvasRenderer that draws into this bitmap, and onRelease recycles the pixels.
 */
package com.nornetor.android.view.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.d.n.texture.ImageSurface;
import com.nornetor.d.n.texture.PlaceholderFragment;

/**
 * Image backed by an android bitmap.
 */
public class BitmapImage extends Bitmap2
{
	/**
	 * Package-private so CanvasRenderer can read it directly; null after release.
	 */
	Bitmap bitmap;

	public BitmapImage(Bitmap bitmap, ImageLoader loader)
	{
		super(loader, getConfigFlag(bitmap));
		this.bitmap = bitmap;
		setSize(bitmap.getWidth(), bitmap.getHeight());
		boolean mutable = bitmap.isMutable();
		if (mutable)
			{
			addFlags(16);
			}
		boolean hasAlpha = bitmap.hasAlpha();
		if (hasAlpha)
			{
			addFlags(32);
			}
	}

	@Override
	public void onRelease()
	{
		super.onRelease();
		Bitmap bitmap = this.bitmap;
		if (bitmap != null)
			{
			// After recycling, getBitmap returns null and the pixels cannot be drawn.
			bitmap.recycle();
			this.bitmap = null;
			}
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	@Override
	protected Gfx getGfx()
	{
		ImageSurface is = getLoader().getImageSurface();
		CanvasRenderer renderer = new CanvasRenderer(is);
		Canvas cc = new Canvas(bitmap);
		renderer.bindModule(new PlaceholderFragment(is, this), cc);
		// Bounds cover the whole image, so drawing is clipped to the bitmap.
		renderer.setBounds(0, 0, width, height);
		return renderer;
	}

	@Override
	public int[] getArgb()
	{
		int w = getWidth();
		int h = getHeight();
		// Row-major with stride w; for a 4x3 image the array holds 12 ints, and pixel (x, y) sits
		// at y*4+x.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	public static final int getConfigFlag(Bitmap bitmap)
	{
		Bitmap.Config config = bitmap.getConfig();
		// Returns 1 for every bitmap.
		return 1;
	}
}
