package com.nornetor.android.view.font;

import android.graphics.Paint;

import com.nornetor.android.view.canvas.CanvasRenderer;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.text.font.Glyph;
import com.nornetor.text.font.LeafText;

/**
 * Text run that is drawn to an android canvas.
 */
public class AndroidTextRun extends LeafText
{
	/**
	 * One scratch box is shared by all runs so alignment allocates nothing; drawGlyphs calls must
	 * not overlap.
	 */
	private static final BoundingBox2 sharedMetrics = new BoundingBox2();

	public AndroidTextRun(int finalFlags, float defaultFontScale)
	{
		super(finalFlags, defaultFontScale);
	}

	/**
	 * Constructs a text run using the specified source one as a template.
	 *
	 * @param ser source run used as source
	 */
	public AndroidTextRun(AndroidTextRun ser)
	{
		super(ser);
	}

	@Override
	public Object copy()
	{
		return new AndroidTextRun(this);
	}

	@Override
	public void drawGlyphs(Gfx g, char[] chars, int start, int offset, float x, float y,
		int alignment)
	{
		Glyph font = this.font;
		// alignment 9 draws at the given position
		if (alignment != 9)
			{
			// Aligns a box as wide as the measured text and as tall as the advance. Its top-left
			// becomes the draw position.
			float advance = font.measureChars(chars, start, offset);
			LayoutUtil.alignRect(x, y,
				advance, font.getAdvance(),
                alignment, 0,
                sharedMetrics);
			x = sharedMetrics.minX;
			y = sharedMetrics.minY;
			}

		AndroidFont tf = (AndroidFont) font;
		Paint paint = tf.paint;
		// The paint is shared per font, so the color is set on every draw.
		paint.setColor(g.getColor());
		CanvasRenderer cr = (CanvasRenderer) g;
		// Canvas positions text by its baseline, so the font height is added to the top y.
		cr.getCanvas().drawText(chars, start, offset, x, y + font.getHeight(),
			paint);
	}
}
