package com.nornetor.text.font;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.CompositeCharSet;

/**
 * Utility functions to work with image typefaces
 */
public abstract class FontFactory {

    protected static void copyStyle(Glyph f, Glyph g) {
        // Bits 0x47f0 (18416) are replaced by those of g; all other flags of f stay.
        f.removeFlags(18416);
        f.addFlags(0x47f0 & g.getFlags());
        f.setText(g.text);
        f.setName(g.getName());
        // copyFrom runs before flushText, so the flush sees any source taken from g.
        f.copyFrom(g);
        f.flushText();
    }

    /**
     * Create a bitmap font whose characters are quads on the raster.
     * 
     * @param page
     *            the raster width is divided by this to get the character width
     */
    public final static BitmapFont createBitmapFont(FontManager model, String name, Bitmap2 raster, int page, float[] a,
            float[] v, float[][][] coords, float flg, float lineHt, float bitmapAdvance, float left, float right,
            CharSet cs, CharSet cs2, CharSet cs3) {
        final float width = raster.getWidth();
        // e.g. a raster 512 wide with page 16 gives 32 per character.
        final float charWidth = width / page;

        TextQuad[] t = TextQuad.buildAllQuads(cs, a, v, coords, flg, lineHt, bitmapAdvance, charWidth, left);

        CharSet cs4 = cs;
        if (cs2 != null) {
            t = TextQuad.appendQuads(t, cs, cs2, cs3);
            // The combined set holds cs and cs3; cs2 only feeds appendQuads.
            cs4 = new CompositeCharSet(new CharSet[] { cs, cs3 });
        }
        // e.g. flg 1, bitmapAdvance 0.1 and charWidth 32 give an advance of 25.6.
        BitmapFont sampleBitmap = model.newBitmapFont(name, 0x00, raster, (flg - 2.0F * bitmapAdvance) * charWidth, cs4, t);
        sampleBitmap.setScale(right);
        return sampleBitmap;
    }
}
