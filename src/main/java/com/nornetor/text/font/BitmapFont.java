package com.nornetor.text.font;

import com.nornetor.bitpack.BitUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.charset.CharSet;

/** A font whose characters are quads on one image. */
public class BitmapFont extends Glyph {

    public BitmapFont(FontManager model, String name, int style) {
        super(model, name, style);
        // Flag 32768 makes newEntry create a ScaledTextRenderer instead of a PlainTextRenderer.
        addFlags(32768);
    }

    protected BitmapFont(FontManager model, String name, int style, float advance) {
        this(model, name, style);
        setAdvance(advance);
    }

    public BitmapFont(FontManager model, String name, int style, Bitmap2 raster, float scale, CharSet source, TextQuad[] t) {
        // Flag 0x20 is always added, and the value named scale becomes the advance.
        this(model, name, style | 0x20, scale);
        setImage(raster);
        setSourceAndGlyphs(source, t);
    }

    @Override
    public TextLayout newEntry(int orientation, float scale) {
        TextLayout entry;
        if (hasFlag(32768)) {
            entry = new ScaledTextRenderer(orientation, scale);
        } else {
            entry = new PlainTextRenderer(orientation, scale);
        }
        entry.setGlyph(this);
        return entry;
    }

    Bitmap2 image;

    /** The image holding the characters. */
    protected void setImage(Bitmap2 value) {
        image = value;
    }

    public Bitmap2 getImage() {
        return image;
    }

    protected final Bitmap2 getImageInternal() {
        return image;
    }

    /**
     * quads with their attributes (TextQuad)
     */
    private TextQuad[] charInfos;

    /** The char set referenced by the atlas */
    private CharSet fontSource;

    protected final CharSet getSource() {
        return fontSource;
    }

    protected final int getCharIndex(char c) {
        return fontSource.indexOf(c);
    }

    /**
     * Calculate row and column data for characters.
     * 
     * @param out
     *            0: the real image width 1: the real image height
     * @param maxWidth
     *            the starting image width; zero starts at 1 and grows up to the largest image size
     * @param maxHeight
     *            the image height; zero computes it from the rows
     * @return TextQuad for each char on the image
     */
    protected TextQuad[] layoutGlyphs(CharSet glyphs, float adv, int[] out, int startX, int startY, int maxWidth,
            int maxHeight, int bmpAdvance, int bmpMargin) {
        int limit;
        // A zero maxWidth starts the image one pixel wide and lets it double up to the largest
        // image size; a given maxWidth is also the limit.
        if (maxWidth == 0) {
            limit = getFont().getMaxImageSize();
            maxWidth = 1;
        } else {
            limit = maxWidth;
        }
        // With flag 16, every character takes the width of a space.
        final boolean fixed = hasFlag(16);
        final int charCount = glyphs.length();
        int w = fixed ? (int) Math.ceil(measureChar(' ')) : 0;
        // Each row is adv rounded up in height, and rows sit bottom + bmpMargin apart.
        final int bottom = (int) Math.ceil(adv);
        TextQuad[] cinfo = new TextQuad[charCount];

        for (int i = 0; i < charCount; i++) {
            if (!fixed) {
                w = (int) Math.ceil(measureChar(glyphs.charAt(i)));
            }

            // widen the image up to the limit, then go on in the next row
            while (startX + w > maxWidth) {
                if (maxWidth == limit) {
                    if (startX == 0) {
                        // a character wider than the limit cannot fit any row
                        break;
                    }
                    startY += bottom + bmpMargin;
                    startX = 0;
                } else {
                    maxWidth <<= 1;
                }
            }

            final float cw = w;
            // The width also serves as the advance of the quad.
            cinfo[i] = new TextQuad(startX, startY, cw, bottom, cw);

            // Characters in a row are bmpAdvance apart.
            startX += w + bmpAdvance;
        }
        if (maxHeight == 0) {
            // e.g. two rows with adv 20 and margin 2 end at 22 + 20 = 42, which is passed to
            // nextPowerOfTwo.
            maxHeight = BitUtil.nextPowerOfTwo((int) Math.ceil((float) (startY + bottom)));
        }
        if (out != null) {
            out[0] = maxWidth;
            out[1] = maxHeight;
        }
        return cinfo;
    }

    protected void setSourceAndGlyphs(CharSet source, TextQuad[] quads) {
        fontSource = source;
        setCharInfos(quads);
    }

    protected void setCharInfos(TextQuad[] q) {
        charInfos = q;
    }

    protected final TextQuad[] getCharInfos() {
        return charInfos;
    }

    public TextQuad getCharInfo(char s) {
        // A source must be set first; characters missing from it give null.
        final int index = getCharIndex(s);
        return index == -1 ? null : charInfos[index];
    }

    private int fixedAdvance;

    @Override
    public float measureChar(char c) {
        // A positive fixedAdvance overrides the quads, and characters without a quad measure 0.
        if (fixedAdvance > 0) {
            return fixedAdvance;
        }
        TextQuad t = getCharInfo(c);
        if (t != null) {
            return t.width;
        }
        return 0.0F;
    }

    @Override
    public float measureChars(char[] s, int offset, int length) {
        if (fixedAdvance > 0) {
            return fixedAdvance * length;
        }
        // when i < last we use the quad's advance, when i == last we use the quad's width
        final int last = offset + length - 1;
        // A length of 0 gives 0, and characters without a quad add nothing. For example, advances
        // 10 and 12 with widths 9 and 11 measure "ab" as 10 + 11 = 21.
        float x = 0f;
        TextQuad t;
        for (int i = offset; i <= last; i++) {
            t = getCharInfo(s[i]);
            if (t != null) {
                x += i < last ? t.advance : t.width;
            }
        }
        return x;
    }
}
