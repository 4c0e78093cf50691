/*
 * Carries out BufferedTile drawing on an Android Canvas supplied through bindModule. One Paint
 * carries the current color to every draw call. Scratch rectangles and a bounding box are reused,
 * so drawing allocates nothing. setClipBounds saves canvas state and counts the saves, so
 * detachModule can unwind them before dropping the canvas. Drawing is only valid between
 * bindModule and detachModule, because the canvas is null outside that span.
 */
package com.nornetor.android.view.canvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Rect2D;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.BufferedTile;
import com.nornetor.d.n.texture.ImageSurface;

/**
 * Renderer that draws to an android canvas.
 */
public class CanvasRenderer extends BufferedTile
{
	private Canvas canvas;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private RectF dstRectF = new RectF();
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	private int[] offset = new int[2];
	private BoundingBox2 point = new BoundingBox2();

	public CanvasRenderer(ImageSurface surface)
	{
		super(surface);
	}

	@Override
	public void bindModule(Module owner, Object binding)
	{
		super.bindModule(owner, binding);
		// The binding must be a Canvas, or the cast throws.
		setCanvas((Canvas) binding);
	}

	@Override
	public void detachModule()
	{
		super.detachModule();
		// Unwinds every save made by setClipBounds, leaving the canvas as it was bound.
		while (saveCount > 0)
			{
			saveCount--;
			canvas.restore();
			}
		// Resetting the depth makes the first clip on the next canvas open a fresh save level.
		clipDepth = 0;
		setCanvas(null);
	}

	private void setCanvas(Canvas canvas)
	{
		this.canvas = canvas;
	}

	public final Canvas getCanvas()
	{
		return canvas;
	}

	@Override
	public void applyState(int stateVector, int changeVector)
	{
		Canvas canvas = this.canvas;
		// Bit 1 of changeVector triggers a fill. A zero value in channel 0 clears the whole
		// canvas; any other value fills the current clip rectangle with that color.
		boolean type = (changeVector & 1) != 0;
		if (type)
			{
			int alpha = PixelUtil.getChannel(stateVector, 0);
			if (alpha == 0)
				{
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				}
			else
				{
				setColor(stateVector);
				drawFrame(clipX, clipY, clipWidth, clipHeight);
				}
			}
	}

	@Override
	public void fillRect(float x1, float y1, float x2, float y2)
	{
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	@Override
	public void drawRect(float x, float y, float w, float h)
	{
		RectF rr = dstRectF;
		rr.left = x;
		rr.top = y;
		rr.right = x + w;
		rr.bottom = y + h;
		// STROKE draws only the outline, while drawFrame switches the shared paint back to FILL.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rr, paint);
	}

	@Override
	public void drawFrame(float x, float y, float width, float height)
	{
		RectF rr = dstRectF;
		rr.left = x;
		rr.right = x + width;
		rr.top = y;
		rr.bottom = y + height;
		paint.setStyle(Paint.Style.FILL);
		this.canvas.drawRect(rr, paint);
	}

	@Override
	public void drawRegion(Bitmap2 bitmap, float srcX, float srcY,
        float srcWidth, float srcHeight,
        int srcOrientation, float destX, float destY,
        float anchorX, float anchorY)
	{
		Rect srcr = srcRect;
		RectF dstr = dstRectF;
		// The source rectangle is truncated to ints while the destination keeps floats at the same
		// size, so no scaling occurs; srcX 2.7 with width 10 gives left 2 and right 12.
		srcr.left = (int) srcX;
		srcr.top = (int) srcY;
		srcr.right = (int) (srcX + srcWidth);
		srcr.bottom = (int) (srcY + srcHeight);

		dstr.left = destX;
		dstr.top = destY;
		dstr.right = destX + srcWidth;
		dstr.bottom = destY + srcHeight;

		// With no anchor and orientation 0, the bitmap is copied straight to the destination.
		boolean transforming = (anchorX != 0) || (anchorY != 0) || (srcOrientation != 0);

		Canvas canvas = this.canvas;
		boolean rotated = srcOrientation != 0;
		if (transforming)
			{
			if (rotated)
				{
				// Save and restore confine the translate, rotate and scale calls to this one draw.
				canvas.save();
					{
					if ((anchorX != 0) || (anchorY != 0))
						{
						LayoutUtil.placeRect(0, 0, srcWidth, srcHeight,
							anchorX, anchorY, srcOrientation, point);
						canvas.translate(point.minX, point.minY);
						}
					LayoutUtil.setRotatedSize(srcWidth, srcHeight, srcOrientation, point);
					canvas.translate(-point.minX, -point.minY);

					// radians to degrees
					float rotation = LayoutUtil.rotationRadians(srcOrientation) * 57.295776F;
					if (rotation != 0)
						{
						canvas.rotate(rotation, destX, destY);
						}

					boolean mirrored = LayoutUtil.isMirrored(srcOrientation);
					if (mirrored)
						{
						canvas.translate(-destX, 0);
						canvas.scale(-1f, 1f);
						canvas.translate(-3 * destX, 0);
						}

					canvas.drawBitmap(((BitmapImage) bitmap).bitmap, srcr, dstr, paint);
					}
				canvas.restore();
				}
			else
				{
				// Without rotation, an anchor only shifts the destination by the placed
				// rectangle's offset.
				LayoutUtil.placeRect(0, 0, srcWidth, srcHeight,
					anchorX, anchorY, srcOrientation, point);

				dstr.offset(point.minX, point.minY);

				canvas.drawBitmap(((BitmapImage) bitmap).bitmap, srcr, dstr, paint);
				}
			}
		else
			{
			canvas.drawBitmap(((BitmapImage) bitmap).bitmap, srcr, dstr, paint);
			}
	}

	/**
	 * Number of setClipBounds calls since the last detach.
	 */
	private int clipDepth;

	/**
	 * Saves pushed by setClipBounds and not yet restored.
	 */
	private int saveCount;

	@Override
	public void setClipBounds(float x, float y, float width, float height)
	{
		Rect2D clip = getRootClip();
		// This is read before super updates clipWidth and clipHeight, so it describes the previous
		// clip.
		boolean fullScreen = (clip.width == clipWidth) && (clip.height == clipHeight);

		super.setClipBounds(x, y, width, height);

		// While a non-full-screen clip is active, restore then save replaces that clip instead of
		// intersecting with it, and the save count is unchanged; otherwise a new save level is
		// pushed and counted.
		if (clipDepth != 0 && !fullScreen)
			{
			canvas.restore();
			canvas.save();
			}
		else
			{
			canvas.save();
			saveCount++;
			}
		canvas.clipRect(x, y, x + width, y + height);
		clipDepth++;
	}

	@Override
	public void setColor(int color)
	{
		super.setColor(color);
		// Keeps the paint in step with the base color used by the fill and draw calls.
		paint.setColor(color);
	}
}
