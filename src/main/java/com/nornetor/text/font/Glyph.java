/*
 * Base font that holds a name, scale, advance, height and character source, and collects text
 * given through accept and appendChars into a pending string. flushText hands either the pending
 * text or the source to the subclass hooks acceptText and acceptSource. setSource discards pending
 * text, so a source set after text was accepted drops that text. measureChar goes through
 * measureChars with a one-character buffer unless a subclass overrides it.
 */
package com.nornetor.text.font;

import com.nornetor.charset.CharSet;
import com.nornetor.d.node.Node;
import com.nornetor.d.text.StringListener;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.ElementCounter;

public abstract class Glyph extends Node implements StringListener {

    /**
     * Name of this font
     */
    private String name;

    /**
     * The source of the font
     */
    private CharSet source;

    /**
     * Text collected by accept and appendChars, handed to acceptText when flushed.
     */
    private String pendingText;

    /**
     * The current text being used.
     */
    protected String text;

    /**
     * The advance of this instance.
     */
    protected float advance;

    /**
     * The height of this font.
     */
    protected float height;

    /**
     * The scale of this font.
     */
    protected float scale = 1f;

    /**
     * Reused by every measureChar call, so concurrent calls on one glyph share this buffer.
     */
    protected char[] charBuf = new char[1];

    protected Glyph(FontManager model, String name, int style) {
        super(model, 103);
        setName(name);
        addFlags(style);
    }

    public final FontManager getFont() {
        return (FontManager) getModel();
    }

    protected void setName(String value) {
        name = value;
    }

    public final String getName() {
        return name;
    }

    protected void setHeight(float value) {
        height = value;
    }

    public final float getHeight() {
        return height;
    }

    protected static float computeAdvance(float sc, float bitmapAdvance, float left, float right) {
        // Example: sc 10, bitmapAdvance 2, left 1, right 1 gives 10 * 3 / 4 = 7.5.
        return (sc * (bitmapAdvance + right)) / (bitmapAdvance + left + right);
    }

    protected void setAdvance(float value) {
        advance = value;
    }

    public final float getAdvance() {
        return advance;
    }

    protected void setScale(float value) {
        scale = value;
    }

    public final float getScale() {
        return scale;
    }

    /**
     * Set the current text to use.
     */
    public void setText(String value) {
        this.text = value;
        // Flag 1024 tracks whether text is non-null.
        if (value != null) {
            addFlags(1024);
        } else {
            removeFlags(1024);
        }
    }

    public final String getText() {
        return text;
    }

    public float measureChar(char s) {
        charBuf[0] = s;
        return measureChars(charBuf, 0, 1);
    }

    public abstract float measureChars(char[] s, int offset, int length);

    @Override
    public void accept(String s) {
        // Merges with earlier pending text through StringUtils.union and keeps it until the next
        // flush.
        pendingText = StringUtils.union(pendingText, s);
    }

    public void appendChars(char[] chars, int offset, int len) {
        pendingText = StringUtils.union(pendingText, new String(chars, offset, len));
    }

    /**
     * Lets the counter count this glyph
     */
    public void accept(ElementCounter ctr) {
        ctr.visit(this);
    }

    public void setSource(CharSet src) {
        // Pending text is dropped so that the next flush passes on the new source.
        pendingText = null;
        this.source = src;
    }

    public void clearText() {
        setSource(StringUtils.printableAscii);
    }

    public void copyFrom(Glyph other) {
        // Only a BitmapFont with a non-null source changes this glyph; otherwise the source stays
        // as it is.
        if (other instanceof BitmapFont) {
            CharSet src = ((BitmapFont) other).getSource();
            if (src != null) {
                setSource(src);
            }
        }
    }

    protected boolean acceptSource(CharSet src) {
        return true;
    }

    protected boolean acceptText(char[] text) {
        return true;
    }

    public void flushText() {
        // Pending text takes priority and is consumed, while the source stays for later flushes;
        // the hooks' return values are ignored.
        if (pendingText != null) {
            acceptText(pendingText.toCharArray());
            pendingText = null;
        } else if (source != null) {
            acceptSource(source);
        }
    }

    public abstract TextLayout newEntry(int style, float scale);
}
