package com.nornetor.text.font;

import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.charset.CharSet;

/**
 * A font that draws the characters of a text layout into its own image and renders from that image.
 */
public class ProxyFont extends TextBox implements CharHolder {

    /**
     * Creates the character images
     */
    private ImageLoader imageFactory;

    /**
     * The entry whose glyph draws the characters.
     */
    private TextLayout entry;

    protected ProxyFont(FontManager model, ImageLoader imageFactory, TextLayout entry) {
        // setEntry must run before the setColor calls, since the override reads the entry's color
        // count.
        super(model, entry.getFont().getName(), 0x00);
        this.imageFactory = imageFactory;
        setEntry(entry);
        addFlags(6144);
        // These run after setEntry, so they replace any colors taken from a TextBox glyph.
        setColor(0, 0xff00ff);
        setColor(1, -1);
    }

    /**
     * Use the entry, taking over its size, style and colors.
     */
    @Override
    public void setEntry(TextLayout entry) {
        final float sz = entry.resolveSize();
        final Glyph glyph = entry.getFont();
        // Nothing is copied when the entry, the pixel size and the glyph name are all unchanged.
        if (this.entry != entry || advance != sz || !glyph.getName().equals(getName())) {
            this.entry = entry;
            // The entry's pixel size becomes this font's advance.
            setAdvance(sz);
            setHeight(glyph.height);
            FontFactory.copyStyle(this, glyph);
            if (glyph instanceof TextBox) {
                TextBox t = (TextBox) glyph;
                // super.setColor keeps the glyph's colors from being written back into the entry.
                super.setColor(0, t.getColor(0));
                super.setColor(1, t.getColor(1));
            }
        }
    }

    @Override
    public final TextLayout getEntry() {
        return entry;
    }

    @Override
    public void setColor(int index, int color) {
        // Only indexes the entry has are passed to it; every index is kept here.
        if (index < entry.getCharCount()) {
            entry.onResize(index, color);
        }
        super.setColor(index, color);
    }

    @Override
    protected boolean acceptText(char[] text) {
        // The entry's glyph gets the text first, because it is the one that draws the characters.
        entry.getFont().acceptText(text);
        return super.acceptText(text);
    }

    /**
     * Without character quads the entry measures the character
     */
    @Override
    public final float measureChar(char current) {
        return getCharInfos() == null ? entry.measureChar(current) : super.measureChar(current);
    }

    /**
     * Likewise for a run of characters: until the text is flushed into quads the entry measures it.
     */
    @Override
    public final float measureChars(char[] s, int offset, int length) {
        return getCharInfos() == null ? entry.measureChars(s, offset, length) : super.measureChars(s, offset, length);
    }

    protected void relayout() {
        Bitmap2 canv = getImageInternal();
        final int cw = lookupValue(0), ch = lookupValue(1);

        // An image of the wrong size is dropped, and one of the right size is reused.
        if (canv != null && (canv.getWidth() != cw || canv.getHeight() != ch)) {
            setImage(null);
            canv = null;
        }
        if (cw != 0) {
            canv = createCharImage(canv, cw, ch, getSource(), getCharInfos());
            if (canv != getImageInternal()) { // if it changed
                setImage(canv);
            }
        }
        // Flag 131072 is cleared even when no image was drawn.
        removeFlags(131072);
    }

    /**
     * Draws each character of the char set at its quad.
     * 
     * @return the image with the characters
     */
    protected Bitmap2 createCharImage(Bitmap2 image, final int width, final int height, CharSet cs, TextQuad[] cinfo) {
        // cinfo needs a quad for every character of cs.
        if (image == null) {
            image = imageFactory.createBitmap(width, height);
        }
        image.setLabel("ProxyImageFont.createCharImagesFromBitmapData");
        final Gfx graphics = image.acquireGfx();
        TextLayout entry = this.entry;
        hasFlag(16);
        final int count = cs.length();
        final int fillColor = getColor(0);
        final int textColor = getColor(1);
        graphics.applyColor(fillColor);
        graphics.setColor(textColor);
        TextQuad cq;
        float x, y;
        for (int i = 0; i < count; i++) {
            cq = cinfo[i];
            x = (int) cq.x;
            y = (int) cq.y;
            // Each quad is filled with color 0 before its character is drawn in color 1.
            graphics.fillRect(x, y, (int) cq.width, (int) cq.height);
            entry.drawChar(graphics, cs.charAt(i), x, y, 9);
        }
        graphics.detachModule();

        // Without image flag 32, a fill color whose component 0 is not 255 yields a masked copy,
        // and the drawn image is released.
        if (image.hasFlag(32)) {
            if (!hasFlag(16384)) {
                image.addFlags(128);
            }
        } else {
            int alpha = PixelUtil.getChannel(fillColor, 0);
            if (alpha != 255) {
                Bitmap2 mask = imageFactory.applyColor(image, fillColor, alpha);
                image.dispose();
                image = mask;
            }
        }
        return image;
    }
}
