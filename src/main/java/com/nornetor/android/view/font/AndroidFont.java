package com.nornetor.android.view.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.Glyph;
import com.nornetor.text.font.TextLayout;

/**
 * Font that uses the android font api to draw.
 */
public class AndroidFont extends Glyph
{
	/** paint used with this font */
	Paint paint;

	/**
	 * Reused by every applyPaint so a size change allocates no metrics object.
	 */
	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private Typeface typeface;

	/**
	 * Constructs a font.
	 *
	 * @param typeface typeface used for this font
	 * @param registry registry to which this font is registered
	 * @param styleFlags style/render flags
	 * @param advance default advance used for this font
	 * @param fontName name of this font
	 */
	public AndroidFont(Typeface typeface, FontManager registry, int styleFlags,
		float advance, String fontName)
	{
		super(registry, fontName, styleFlags);
		this.typeface = typeface;
		addFlags(8192);
		// setAdvance creates the paint, so measuring and drawing work only after this call.
		setAdvance(advance);
	}

	/**
	 * Returns a newly constructed text run for this font. sub-classes can override
	 * to return other, more specialized types of runs
	 *
	 * @param flags finalFlags associated with this text run
	 * @param size default font size used with the text run
	 *
	 * @return newly constructed text run
	 */
	@Override
	public TextLayout newEntry(int flags, float size)
	{
		AndroidTextRun run = new AndroidTextRun(flags, size);
		run.setGlyph(this);
		return run;
	}

	/**
	 * Returns the typeface style (bold, italic) for the font flags specified.
	 */
	public static int toFontFlags(int androidFlags)
	{
		int flags = 0;
		boolean bold = FlagUtils.hasAnyFlag(androidFlags, 128);
		if (bold)
			{
			flags |= 1;
			}
		if (FlagUtils.hasAnyFlag(androidFlags, 256))
			{
			flags |= 0x2;
			}
		if (flags == 0)
			{
			flags = 0;
			}
		return flags;
	}

	@Override
	protected void setAdvance(float advance)
	{
		super.setAdvance(advance);
		// Reuses the existing paint; a new one is made only on the first call.
		Paint p = paint;
		if (p == null)
			{
			p = new Paint();
			}
		applyPaint(p);
	}

	@Override
	public final float measureChars(char[] charBuf, int start, int length)
	{
		return paint.measureText(charBuf, start, length);
	}

	@Override
	public final float measureChar(char ch)
	{
		// Reuses the inherited buffer so measuring one character allocates no array.
		charBuf[0] = ch;
		return paint.measureText(charBuf, 0, 1);
	}

	private void applyPaint(Paint p)
	{
		paint = p;
		// The advance is the text size in pixels. Height is derived from ascent, negated because
		// Android reports it as negative, plus descent and leading.
		float advance = getAdvance();
		p.setTextSize(advance);
		p.setTypeface(typeface);
		p.getFontMetrics(fontMetrics);
		advance = computeAdvance(advance, -fontMetrics.ascent,
			fontMetrics.descent, fontMetrics.leading);
		setHeight(advance);
	}
}
